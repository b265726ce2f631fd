package com.velvitia;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/* Prints a receipt on the stand-in printer: mvn -q test -Dtest=ReceiptExample */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterStandIn.class)
public class ReceiptExample {

	@Test
	public void printReceipt() {
		Context ctx = RuntimeEnvironment.getApplication();
		UsbPrinterStandIn.plugIn(ctx, 12);

		HW_API printer = new HW_API();
		// Each return code is printed rather than checked, so a failing step shows as a code in
		// the output and the run continues.
		System.out.println("usbOpen: " + printer.usbOpen(ctx, "HMK-830"));
		System.out.println("textAlign: " + printer.textAlign(HW_API.ALIGN_CENTER));
		System.out.println("textStyle: " + printer.textStyle(1, 1, 0, 1));
		System.out.println("sendStr: " + printer.sendStr("VELVITIA CAFE\n"));
		System.out.println("textAlign: " + printer.textAlign(HW_API.ALIGN_LEFT));
		System.out.println("textStyle: " + printer.textStyle(0, 0, 0, 0));
		System.out.println("sendStr: " + printer.sendStr("Latte      4,500\n"));
		System.out.println("sendStr: " + printer.sendStr("감사합니다\n"));
		System.out.println("barCode: " + printer.barCode("0012345", HW_API.BARCODE_CODE128B,
				HW_API.HRI_BELOW, HW_API.BARCODE_FONT_A, HW_API.DEFAULT, HW_API.DEFAULT));
		System.out.println("qrCode: " + printer.qrCode("https://velvitia.example/r/0012345", HW_API.QR_VER_3));
		System.out.println("feedLine: " + printer.feedLine(3));
		System.out.println("cut: " + printer.cut(HW_API.PARTIAL));
		System.out.println("status: " + printer.status());
		System.out.println("usbClose: " + printer.usbClose());

		StringBuilder hex = new StringBuilder("printer received:");
		// received() still holds all bytes after usbClose, since closing only releases the
		// interface.
		for(byte b : UsbPrinterStandIn.received()) {
			hex.append(String.format(" %02X", b & 0xFF));
		}
		System.out.println(hex);
	}
}
