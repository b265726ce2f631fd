package com.velvitia;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterStandIn.class)
public class HW_APITest {

	private Context ctx;
	private HW_API printer;

	@Before
	public void plugInPrinter() {
		ctx = RuntimeEnvironment.getApplication();
		UsbPrinterStandIn.plugIn(ctx, 12);
		printer = new HW_API();
	}

	private static String received() {
		StringBuilder sb = new StringBuilder();
		for(byte b : UsbPrinterStandIn.received()) {
			// Masking with 0xFF gives 0 to 255, so each byte prints as exactly two uppercase hex
			// digits.
			sb.append(String.format(" %02X", b & 0xFF));
		}
		return sb.toString().trim();
	}

	@Test
	public void openFindsThePrinterByModelAndCloseReleasesIt() {
		assertEquals(0, printer.usbOpen(ctx, "HMK-999"));
		// An unknown model returns 0 here, and model "HP-380" returns 0 too.
		assertEquals(0, new HW_API().usbOpen(ctx, "HP-380"));
		assertEquals(1, printer.usbOpen(ctx, "HMK-830"));
		// A second open on the same object is expected to return 1 again, not to fail on its own
		// claim.
		assertEquals(1, printer.usbOpen(ctx, "HMK-830"));
		HW_API other = new HW_API();
		// The interface is held by the first connection, so the claim fails.
		assertEquals(-2, other.usbOpen(ctx, "HMK-830"));
		// A connection whose claim failed must refuse to send, returning -1.
		assertEquals(-1, other.sendStr("B"));
		assertEquals(0, printer.usbClose());
		assertEquals(-1, printer.sendStr("A"));
		assertEquals(1, other.usbOpen(ctx, "HMK-830"));
		assertEquals(0, other.sendStr("B"));
		// Only other's "B" was sent while a claim was held, so it is the one byte received.
		assertEquals("42", received());
	}

	@Test
	public void textAndRawCommandsReachThePrinter() {
		printer.usbOpen(ctx, "HMK-830");
		assertEquals(0, printer.sendStr("A가"));
		assertEquals(0, printer.sendCmd(new int[] { 0x1B, 0x40 }));
		assertEquals(0, printer.sendCmd(0xA1));
		// The Korean character is expected as two bytes, and sendCmd(0xA1) as the single byte A1.
		assertEquals("41 B0 A1 1B 40 A1", received());
	}

	@Test
	public void paperFeedsAndCuts() {
		printer.usbOpen(ctx, "HMK-830");
		assertEquals(0, printer.feedLine(2));
		assertEquals(0, printer.feedLine(0));
		assertEquals(0, printer.feedUnit(30));
		assertEquals(0, printer.ff());
		assertEquals(0, printer.cut(HW_API.FULL));
		assertEquals(0, printer.cut(HW_API.PARTIAL));
		assertEquals(0, printer.cut(HW_API.BM_CUT));
		// feedLine(0) is expected to send nothing, and feedUnit(30) sends 30 as the byte 1E.
		assertEquals("0A 0A 1B 4A 1E 0C 1B 69 1B 6D 13 69", received());
	}

	@Test
	public void textStylesSendTheirCommands() {
		printer.usbOpen(ctx, "HMK-830");
		assertEquals(0, printer.textStyle(2, 1, 1, 1));
		assertEquals(0, printer.textAlign(HW_API.ALIGN_CENTER));
		assertEquals(0, printer.textFont(HW_API.FONT_KR16_EN24));
		assertEquals(0, printer.textLinespace(HW_API.ROW_DEFAULT));
		assertEquals(0, printer.textLinespace(40));
		// 300 is 0x012C, so the expected bytes are 2C then 01, low byte first.
		assertEquals(0, printer.textLmargin(300));
		assertEquals(0, printer.codePage(HW_API.CODE_1252));
		assertEquals(0, printer.inter_font(HW_API.LANG_KO));
		assertEquals(0, printer.textBox(HW_API.TRUE));
		assertEquals(0, printer.ext_asc(HW_API.TRUE));
		assertEquals(0, printer.twobyte_mode(HW_API.TRUE));
		assertEquals("1D 21 21 1C 2D 02 1B 2D 02 1B 45 01 1B 61 01 1B 4D 10 1B 32 1B 33 28"
				+ " 1D 4C 2C 01 1B 74 10 1B 52 0D 1A 52 01 1A 78 01 1B 2E", received());
	}

	@Test
	public void pulseOpensEachDrawer() {
		printer.usbOpen(ctx, "HMK-830");
		assertEquals(0, printer.pulse(HW_API.DRAWER_1, HW_API.PULSE_100));
		assertEquals(0, printer.pulse(HW_API.DRAWER_2, HW_API.PULSE_500));
		assertEquals("1B 70 00 32 FA 1B 70 01 FA FA", received());
	}

	@Test
	public void barCodeSendsSettingsThenTheCode() {
		printer.usbOpen(ctx, "HMK-830");
		assertEquals(0, printer.barCode("12", HW_API.BARCODE_CODE128B, HW_API.HRI_BELOW,
				HW_API.BARCODE_FONT_B, HW_API.DEFAULT, HW_API.DEFAULT));
		assertEquals("1D 48 02 1D 66 01 1D 68 A2 1D 77 02 1D 6B 08 68 31 32 00", received());
		assertEquals(0, printer.barCode("12", 11, HW_API.HRI_NONE, HW_API.BARCODE_FONT_A, 3, 80));
		// With type 11 only the four setting commands follow the first call's bytes: width 3 as 03
		// and height 80 as 50, and no code bytes.
		assertEquals("1D 48 02 1D 66 01 1D 68 A2 1D 77 02 1D 6B 08 68 31 32 00"
				+ " 1D 48 00 1D 66 00 1D 68 50 1D 77 03", received());
	}

	@Test
	public void twoDimensionalCodesSendSymbolLengthAndData() {
		printer.usbOpen(ctx, "HMK-830");
		assertEquals(5, printer.qrCode("AB", HW_API.QR_VER_3));
		assertEquals(5, printer.pdf417("AB", 4));
		assertEquals(5, printer.dataMatrix("AB", HW_API.DM_20x20));
		// Each symbol carries 02 for the two data bytes of "AB", followed by 41 42.
		assertEquals("1A 42 02 02 03 41 42 1A 42 01 02 04 41 42 1A 42 03 02 14 41 42", received());
	}

	@Test
	public void statusReturnsThePrintersByteSignExtended() {
		printer.usbOpen(ctx, "HMK-830");
		UsbPrinterStandIn.setStatus(0x12);
		assertEquals(0x12, printer.status());
		UsbPrinterStandIn.setStatus(0x81);
		assertEquals(-127, printer.status());
		assertEquals("10 AA 55 80 54 AB 10 AA 55 80 54 AB", received());
	}

	@Test
	public void printImageSendsOneBitRowsInBlocksOf64() {
		// logo.png: 10 x 66, white but for red (255, 32, 32), light yellow (255, 255, 160), gray 127
		// and gray 128 pixels at the start of row 0, and black pixels at (9, 0) and (8, 65).
		printer.usbOpen(ctx, "HMK-830");
		String file = getClass().getResource("/logo.png").getPath();
		// As on a device, a file that does not decode gives no bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// A path that does not decode gives -3 and sends nothing.
		assertEquals(-3, printer.printImage(file + ".missing"));
		assertEquals(3, printer.printImage(file));
		// The 10-pixel width fits in 2 bytes per row and the 66 rows split into a 64-row block (40
		// 00) and a 2-row block. Red (gray 98) and gray 127 fall below 128 and set bits 0 and 2,
		// giving A0. The black pixel at x 9 gives 40.
		StringBuilder firstBlock = new StringBuilder("1A 73 07 1D 76 30 00 02 00 40 00 A0 40");
		for(int i = 0; i < 63; i++) {
			firstBlock.append(" 00 00");
		}
		// The second block holds rows 64 and 65, and the black pixel at x 8 of row 65 sets the top
		// bit, giving 80.
		assertEquals(firstBlock + " 1D 76 30 00 02 00 02 00 00 00 00 80 1A 73 0E", received());
	}

	@Test
	public void sendingCallsWithoutAPrinterReturnMinusOne() {
		assertEquals(-1, printer.sendStr("A"));
		assertEquals(-1, printer.sendCmd(new int[] { 0x1B, 0x40 }));
		assertEquals(-1, printer.sendCmd(0x0A));
		assertEquals(-1, printer.feedLine(1));
		assertEquals(-1, printer.cut(HW_API.FULL));
		assertEquals(-1, printer.textStyle(1, 1, 0, 0));
		assertEquals(-1, printer.pulse(HW_API.DRAWER_1, HW_API.PULSE_100));
		assertEquals(-1, printer.barCode("12", HW_API.BARCODE_EAN13, 0, 0, 2, 80));
		assertEquals(-1, printer.qrCode("AB", HW_API.QR_VER_1));
		assertEquals(-1, printer.printImage(getClass().getResource("/logo.png").getPath()));
		assertEquals("", received());
	}
}
