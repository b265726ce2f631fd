/*
 * Drives a USB-attached printer through the Android USB host API by writing command byte sequences
 * to it. usbOpen must run first: it maps a model string to a product id, finds the matching
 * attached device, claims its interface 0 and keeps the device and connection in fields that later
 * calls share. Each command method fills an int array with byte values and hands it to
 * sendCommand, which narrows every entry to a byte and bulk-writes it to endpoint 0. The calls
 * that expect a reply read one byte back through receiveCommand, from endpoint 1 or 2 depending on
 * the product id. usbClose releases the interface and clears both fields, after which the public
 * command methods return -1.
 */
package com.velvitia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.regex.Pattern;

public class HW_API {

	/**
	 * Context passed to usbOpen; it is used only there, to look up the USB system service.
	 */
	Context m_ctx;
	/**
	 * Device picked by usbOpen. Most command methods check it and return -1 when it is null.
	 */
	private UsbDevice mDevice;
	/**
	 * Open connection whose interface 0 has been claimed. sendCommand checks this field, not
	 * mDevice, and returns -10 when it is null.
	 */
	private UsbDeviceConnection mConnection;

	private static final String TAG = "HW_API";

	/**
	 * Used as a regular expression and matched against the decimal string of each device's vendor
	 * id, so it must hold only digits to match literally.
	 */
	private static final String VELVITIA_VENDOR_ID = "6";
	/**
	 * Static, so it is shared by every instance. usbOpen sets it from the model name before it
	 * scans for devices, even when no device is then found; receiveCommand reads it to pick the
	 * reply endpoint.
	 */
	private static int product_id = 0;

	private static final byte CMD_DLE = 0x10;
	private static final byte CMD_ESC = 0x1B;
	private static final byte CMD_GS = 0x1D;
	private static final byte CMD_FS = 0x1C;
	private static final byte CMD_SUB = 0x1A;
	/**
	 * Number of bitmap rows that printImage packs and sends per raster block.
	 */
	private static final int MAX_IMAGE_LINE = 64;

	/**
	 * Sentinel that makes bcode_height and bcode_width send their built-in defaults instead of the
	 * caller's value.
	 */
	public static final int DEFAULT = 400;
	/**
	 * Sentinel that makes textLinespace send its two-byte form without a spacing value.
	 */
	public static final int ROW_DEFAULT = 300;

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	public static final int LANG_EN = 0;
	public static final int LANG_FR = 1;
	public static final int LANG_DE = 2;
	public static final int LANG_GB = 3;
	public static final int LANG_DM = 4;
	public static final int LANG_SW = 5;
	public static final int LANG_IT = 6;
	public static final int LANG_SP = 7;
	public static final int LANG_JA = 8;
	public static final int LANG_NO = 9;
	public static final int LANG_DM2 = 10;
	public static final int LANG_SP2 = 11;
	public static final int LANG_LA = 12;
	public static final int LANG_KO = 13;

	public static final int FONT_KR24_EN24 = 0;
	public static final int FONT_KR16_EN24 = 1;
	public static final int FONT_JP24_EN24 = 2;
	public static final int FONT_CN24_EN24 = 3;
	public static final int FONT_KR24_EN16 = 4;
	public static final int FONT_KR16_EN16 = 5;
	public static final int FONT_JP24_EN16 = 6;
	public static final int FONT_CN24_EN16 = 7;
	
	public static final int TRUE = 1;
	public static final int FALSE = 0;

	public static final int FULL = 0;
	public static final int PARTIAL = 1;
	public static final int BM_CUT = 2;

	public static final int CURRENT = 400;

	public static final int CODE_PC437 = 0;
	public static final int CODE_KANA = 1;
	public static final int CODE_PC850 = 2;
	public static final int CODE_PC860 = 3;
	public static final int CODE_PC863 = 4;
	public static final int CODE_PC865 = 5;
	public static final int CODE_1250 = 6;
	public static final int CODE_1251 = 7;
	public static final int CODE_1252 = 8;
	public static final int CODE_PC866 = 9;
	
	public static final int DRAWER_1 = 0;
	public static final int DRAWER_2 = 1;
	
	public static final int PULSE_100 = 0;
	public static final int PULSE_200 = 1;
	public static final int PULSE_300 = 2;
	public static final int PULSE_400 = 3;
	public static final int PULSE_500 = 4;

	/* Barcode Format */
	public static final int BARCODE_UPC_A = 0;
	public static final int BARCODE_UPC_E = 1;
	public static final int BARCODE_EAN13 = 2;
	public static final int BARCODE_EAN8 = 3;
	public static final int BARCODE_CODE39 = 4;
	public static final int BARCODE_ITF = 5;
	public static final int BARCODE_CODABAR = 6;
	public static final int BARCODE_CODE93 = 7;
	public static final int BARCODE_CODE128A = 8;
	public static final int BARCODE_CODE128B = 9;
	public static final int BARCODE_CODE128C = 10;

	/* Barcode HRI */
	public static final int HRI_NONE = 0;
	public static final int HRI_ABOVE = 1;
	public static final int HRI_BELOW = 2;
	public static final int HRI_BOTH = 3;

	/* Barcode HRI Font */
	public static final int BARCODE_FONT_A = 0;
	public static final int BARCODE_FONT_B = 1;

	/* 2D Codes */
	public static final int PDF417 = 1;
	public static final int QRCODE = 2;
	public static final int DATAMATRIX = 3;

	/* QR Code */
	public static final int QR_VER_1 = 1;
	public static final int QR_VER_3 = 3;
	public static final int QR_VER_5 = 5;
	public static final int QR_VER_9 = 9;

	/* DataMatrix Code */
	public static final int DM_20x20 = 20;
	public static final int DM_24x24 = 24;
	public static final int DM_36x36 = 36;
	public static final int DM_44x44 = 44;

	/* Line space */
	public static final int LINESPC_DEFAULT = 32;

	/* Send Data */
	private int sendCommand(UsbDevice device, int[] mIntBuf, int mDataCnt) {

		// Converts the first mDataCnt ints to bytes and writes them in one bulk transfer to
		// endpoint 0 of interface 0. The (byte) cast keeps the low 8 bits, so 0xAA (170) goes out
		// as the same bit pattern. mDataCnt must not exceed mIntBuf.length. A timeout of 0 makes
		// bulkTransfer wait with no limit. The result is bulkTransfer's own, a byte count or a
		// negative value on failure, or -10 when no connection is open.
		if(mConnection != null) {
			UsbInterface intf = device.getInterface(0);

			UsbEndpoint ep = intf.getEndpoint(0);

			byte[] mByteBuf = new byte[mDataCnt];
			for(int i = 0; i < mDataCnt; i++) {
				mByteBuf[i] = (byte) mIntBuf[i];
			}
			return mConnection.bulkTransfer(ep, mByteBuf, mDataCnt, 0);
		}
		else{
			return -10;
		}
	}
	
	/**
	 * Reads a single reply byte, waiting up to 1000 ms, and stores it in mIntBuf[0]. If the read
	 * gets nothing, the zeroed buffer makes the stored value 0. With no connection the caller's
	 * array is left unchanged.
	 */
	private void receiveCommand(UsbDevice device, int[] mIntBuf) {
		int usb_ep;
		byte[] mByteBuf = new byte[10];

		if(mConnection != null) {
			UsbInterface intf = device.getInterface(0);
			
			// Product ids 12 and 15 read their replies from the endpoint at index 1; every other
			// product id uses index 2.
			if((product_id == 12) || (product_id == 15))
			{
				usb_ep = 1;
			}
			else
			{
				usb_ep = 2;
			}

			UsbEndpoint ep = intf.getEndpoint(usb_ep);
			mConnection.bulkTransfer(ep, mByteBuf, 1, 1000);
			// The byte is sign-extended into the int, so a reply of 0x81 arrives as -127.
			mIntBuf[0] = mByteBuf[0];
		}
	}

	/**
	 * Encodes the text as EUC-KR and sends the raw bytes. Storing the signed bytes in ints and
	 * casting them back in sendCommand leaves them unchanged. It returns 0 whenever a device is
	 * set, whatever the transfer result is.
	 */
	public int sendStr(String mStr) {
		byte[] mByteBuf = mStr.getBytes(Charset.forName("EUC-KR"));
		int mDataCnt = mByteBuf.length;
		int mIntBuf[] = new int[mDataCnt];

		for(int i = 0; i < mDataCnt; i++) {
			mIntBuf[i] = mByteBuf[i];
		}
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else
		{
			return -1;
		}

		return 0;
	}
	
	/**
	 * Sends the whole array, one byte per entry. Only the low 8 bits of each value reach the
	 * printer.
	 */
	public int sendCmd(int[] mIntBuf) {

		int mDataCnt = mIntBuf.length;
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else
		{
			return -1;
		}

		return 0;
	}
	
	/**
	 * Sends a single byte made from the low 8 bits of mInt, so 0x141 goes out as 0x41.
	 */
	public int sendCmd(int mInt) {

		int mDataCnt = 1;
		int[] mIntBuf = new int[mDataCnt];
		mIntBuf[0] = mInt;
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else
		{
			return -1;
		}

		return 0;
	}

	
	/**
	 * Byte-array counterpart of sendCommand that needs no int-to-byte conversion. Same endpoint,
	 * no timeout, and -10 without a connection.
	 */
	private int firm_transfer(UsbDevice device, byte[] mByteBuf, int mDataCnt) {

		if(mConnection != null)  {
			UsbInterface intf = device.getInterface(0);

			UsbEndpoint ep = intf.getEndpoint(0);

			return mConnection.bulkTransfer(ep, mByteBuf, mDataCnt, 0);
		}
		else
			return -10;

	}
	
	/**
	 * Two-step exchange. It first sends the same three-byte query that idCheck uses, then waits 1
	 * ms and reads one byte. Only when that byte is 0x22 does it send the 9-byte frame carrying
	 * mInt. A result of 1 means the frame was written out, not that the printer accepted it.
	 */
	private int firm_comm(int mInt) {

		int mCnt = 9;
		int mIntBuf[] = new int[mCnt];
		int mRcvBuf[] = new int[5];
		int mID;
		int mResult;

		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x49;
		mIntBuf[2] = 0x55;
		sendCommand(mDevice,mIntBuf, 3);
		sleep(1);
		
		receiveCommand(mDevice, mRcvBuf);
		mID = mRcvBuf[0];
		if(mID == 0x22) {
			mIntBuf[0] = CMD_SUB;
			mIntBuf[1] = 0x75;
			mIntBuf[2] = 0xAA;
			mIntBuf[3] = 0x55;
			mIntBuf[4] = 0x80;
			// mInt is split into four bytes, low byte first. For example 0x00012345 gives 0x45,
			// 0x23, 0x01, 0x00. When the top bit is set the last division yields a negative
			// number, such as -128 for 0x80000000, and the byte cast in sendCommand turns that
			// back into 0x80.
			mIntBuf[5] = mInt & 0xFF;
			mIntBuf[6]= (mInt & 0xFF00) / 256;
			mIntBuf[7]= (mInt & 0xFF0000) / 65536;
			mIntBuf[8]= (mInt & 0xFF000000) / 16777216;
			sendCommand(mDevice, mIntBuf, mCnt);
			mResult = 1;
		} else {
			mResult = -1;
		}
		return mResult;
	}
	
	/**
	 * Same handshake as firm_comm, followed by an 8-byte frame that has a different second byte
	 * and no fixed 0x80 byte before the four little-endian bytes of mInt.
	 */
	private int font_comm(int mInt) {

		int mCnt = 8;
		int mIntBuf[] = new int[mCnt];
		int mRcvBuf[] = new int[5];
		int mID;
		int mResult;

		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x49;
		mIntBuf[2] = 0x55;
		sendCommand(mDevice,mIntBuf, 3);
		sleep(1);
		
		receiveCommand(mDevice, mRcvBuf);
		mID = mRcvBuf[0];
		if(mID == 0x22) {
			mIntBuf[0] = CMD_SUB;
			mIntBuf[1] = 0x66;
			mIntBuf[2] = 0xAA;
			mIntBuf[3] = 0x55;
			mIntBuf[4] = mInt & 0xFF;
			mIntBuf[5]= (mInt & 0xFF00) / 256;
			mIntBuf[6]= (mInt & 0xFF0000) / 65536;
			mIntBuf[7]= (mInt & 0xFF000000) / 16777216;
			sendCommand(mDevice, mIntBuf, mCnt);
			mResult = 1;
		} else {
			mResult = -1;
		}
		return mResult;
	}

	/**
	 * Passes a raw byte chunk to firm_transfer and discards the result, so the caller cannot see a
	 * failed write.
	 */
	private void firm_update(byte[] mByteBuf, int mDataCnt) {

		firm_transfer(mDevice,mByteBuf, mDataCnt);


	}
	
	/**
	 * Same EUC-KR conversion as sendStr, but it returns the int array instead of sending it. The
	 * barcode and 2D code methods use it to build their payloads.
	 */
	private int[] strprocess(String mStr) {
		
		byte[] mByteBuf = mStr.getBytes(Charset.forName("EUC-KR"));
		int mDataCnt = mByteBuf.length;
		int mIntBuf[] = new int[mDataCnt];
		
		for(int i = 0; i < mDataCnt; i++) {
			mIntBuf[i] = mByteBuf[i];
		}
		
		return mIntBuf;
	}
	
	
	
	/**
	 * Returns the number of attached devices whose vendor and product ids match, or 0 when the
	 * model is unknown or nothing matches, -1 when endpoint 0 is not a bulk endpoint, and -2 when
	 * the device cannot be opened or claimed and no earlier connection exists. When several
	 * devices match, the last one found becomes mDevice. mDevice is not cleared before the scan,
	 * so a 0 result leaves the previous device in place.
	 */
	public int usbOpen(Context _ctx, String model)
	{
		String   VELVITIA_PRODUCT_ID;
		// Some model strings share a product id. Any string not listed maps to "0", which ends the
		// call before the context is stored or any device is examined.
		switch(model)
		{
		case "HMK-081": VELVITIA_PRODUCT_ID = "1"; break;
		case "HMK-080": VELVITIA_PRODUCT_ID = "2"; break;
		case "HMK-060": VELVITIA_PRODUCT_ID = "3"; break;
		case "HP-058": VELVITIA_PRODUCT_ID = "4"; break;
		case "HMK-054": VELVITIA_PRODUCT_ID = "5"; break;
		case "HP-083": VELVITIA_PRODUCT_ID = "6"; break;
		case "HP-283": VELVITIA_PRODUCT_ID = "6"; break;
		case "HPP-250": VELVITIA_PRODUCT_ID = "8"; break;
		case "HP-500": VELVITIA_PRODUCT_ID = "9"; break;
		case "HPP-240": VELVITIA_PRODUCT_ID = "10"; break;
		case "HMK-072": VELVITIA_PRODUCT_ID = "11"; break;
		case "HMK-830": VELVITIA_PRODUCT_ID = "12"; break;
		case "HP-1660": VELVITIA_PRODUCT_ID = "13"; break;
		case "HMK-056": VELVITIA_PRODUCT_ID = "14"; break;
		case "HP-380": VELVITIA_PRODUCT_ID = "15"; break;
		case "HMK-825": VELVITIA_PRODUCT_ID = "1"; break;
		default: VELVITIA_PRODUCT_ID = "0"; break;
		}
		
		if(VELVITIA_PRODUCT_ID.equals("0"))
		{
			return 0;
		}
		
		product_id = Integer.parseInt(VELVITIA_PRODUCT_ID);
		
		m_ctx = _ctx;
		
		UsbManager mUsbManager;

		char device_cnt = 0;

		mUsbManager = (UsbManager) m_ctx.getSystemService(Context.USB_SERVICE); 
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

    	int mVendorId;
    	int mProductId; 
    	boolean b;
    	
    	for(UsbDevice device : deviceList.values()) {
			mVendorId = device.getVendorId();
			mProductId = device.getProductId();
			// Both ids go through Pattern.matches on their decimal strings, so a device is taken
			// only when its whole number string matches the pattern. With the all-digit patterns
			// used here, that means exact equality.
			b = Pattern.matches(VELVITIA_VENDOR_ID, String.valueOf(mVendorId));
			if(b) {
				b = Pattern.matches(VELVITIA_PRODUCT_ID, String.valueOf(mProductId));
				if(b) {
					mDevice = device;
					device_cnt++;
				}
			}			
		}
		if(device_cnt == 0)
		{
			return 0;
		}

		if(mDevice == null) {
			//리스트에서 프린터를 찾지못함
		} else {
			UsbInterface intf = mDevice.getInterface(0);
			UsbEndpoint ep = intf.getEndpoint(0);

			// Commands are written to endpoint 0 with bulkTransfer, so any other transfer type is
			// rejected before the device is opened.
			if(ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
				return -1;
				//제품이 BULK TRANSFER 가 아님
			} 
		}

		if(mDevice != null) {

			// claimInterface with force set to true lets Android detach a kernel driver that holds
			// interface 0. Without the claim, bulk transfers on the interface are not allowed.
			UsbDeviceConnection connection = mUsbManager.openDevice(mDevice);
			if (connection != null 
					&& connection.claimInterface(mDevice.getInterface(0), true)) {
				mConnection = connection;
			}else if(mConnection == null) {
				mDevice = null;
				return -2;//PERMISSION ERROR
			}	
		}
		
		return device_cnt;
	}
	
	/**
	 * Releases interface 0 before closing the connection, then clears both fields so that later
	 * command methods return -1. product_id keeps its last value. The result is always 0.
	 */
	public int usbClose()
	{
		if(mConnection != null) {
			mConnection.releaseInterface(mDevice.getInterface(0));
			mConnection.close();
		}
		mDevice = null;
		mConnection = null;
		
		return 0;
	}
	
	/**
	 * FULL and PARTIAL share the ESC prefix and differ only in the second byte; BM_CUT uses a
	 * different first byte. An unrecognised type leaves both bytes 0, and those two zero bytes are
	 * still sent.
	 */
	public int cut(int type)
	{
		int mDataCnt = 2;
		int mIntBuf[] = new int[mDataCnt];

		switch(type) {
		case FULL:
			mIntBuf[0] = CMD_ESC;
			mIntBuf[1] = 0x69;
			break;
		case PARTIAL:
			mIntBuf[0] = CMD_ESC;
			mIntBuf[1] = 0x6D;
			break;
		case BM_CUT:
			mIntBuf[0] = 0x13;
			mIntBuf[1] = 0x69;
			break;
		default:
			break;
		}
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	private int cr() {
		
		int mDataCnt = 1;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = 0x0D;
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	/**
	 * Sends one 0x0A byte per line, each in its own transfer, so feedLine(3) makes three
	 * transfers. A count of zero or below sends nothing but still returns 0.
	 */
	public int feedLine(int line) {

		int mDataCnt = 1;
		int mIntBuf[] = new int[mDataCnt];

		mIntBuf[0] = 0x0A;
		if(mDevice != null) {
			for(int i = 0; i < line; i++)
				sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	private int can() {
		
		int mDataCnt = 1;
		int mIntBuf[] = new int[mDataCnt];

		mIntBuf[0] = 0x18;
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	private int tab() {
		
		int mDataCnt = 1;
		int mIntBuf[] = new int[mDataCnt];

		mIntBuf[0] = 0x09;
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	public int ff() {
		
		int mDataCnt = 1;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = 0x0C;
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	/**
	 * Three-byte SUB command whose last byte is 1 for TRUE and 0 otherwise. Any other flag leaves
	 * the zero-initialised byte, which acts like FALSE. offline, textBox and textBold follow the
	 * same pattern with different second bytes.
	 */
	public int ext_asc(int flag) {
		
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_SUB;
		mIntBuf[1] = 0x78;
		
		switch(flag) {
		case FALSE:
			mIntBuf[2] = 0;
			break;
		case TRUE:
			mIntBuf[2] = 1;
			break;
		default:
			break;
		}
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	private int offline(int flag) {
		
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_SUB;
		mIntBuf[1] = 0x70;
		
		switch(flag) {
		case FALSE:
			mIntBuf[2] = 0;
			break;
		case TRUE:
			mIntBuf[2] = 1;
			break;
		default:
			break;
		}
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	public int textBox(int flag) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_SUB;
		mIntBuf[1] = 0x52;
		
		switch(flag) {
		case FALSE:
			mIntBuf[2] = 0;
			break;
		case TRUE:
			mIntBuf[2] = 1;
			break;
		default:
			break;
		}
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * The margin goes out as two bytes, low byte first. For example 300 gives 44 and 1. The high
	 * byte is not masked, so margins of 65536 and above lose their upper bits in the byte cast.
	 */
	public int textLmargin(int margin) {


		int mDataCnt = 4;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x4C;
		mIntBuf[2] = margin & 0xFF;
		mIntBuf[3] = margin / 256;

		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	/**
	 * Styles 0 to 7 are sent unchanged as the third byte and anything else sends 0. under_as sends
	 * the same values behind an ESC prefix instead of FS. textStyle calls both.
	 */
	public int under_ko(int style) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_FS;
		mIntBuf[1] = 0x2D;
		
		switch(style) {
		case FALSE:
			mIntBuf[2] = 0;
			break;
		case TRUE:
			mIntBuf[2] = 1;
			break;
		case 2:
			mIntBuf[2] = 2;
			break;
		case 3:
			mIntBuf[2] = 3;
			break;
		case 4:
			mIntBuf[2] = 4;
			break;
		case 5:
			mIntBuf[2] = 5;
			break;
		case 6:
			mIntBuf[2] = 6;
			break;
		case 7:
			mIntBuf[2] = 7;
			break;
		default:
			mIntBuf[2] = 0;
			break;
		}

		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}

	public int under_as(int style) {
		
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x2D;
		
		switch(style) {
		case FALSE:
			mIntBuf[2] = 0;
			break;
		case TRUE:
			mIntBuf[2] = 1;
			break;
		case 2:
			mIntBuf[2] = 2;
			break;
		case 3:
			mIntBuf[2] = 3;
			break;
		case 4:
			mIntBuf[2] = 4;
			break;
		case 5:
			mIntBuf[2] = 5;
			break;
		case 6:
			mIntBuf[2] = 6;
			break;
		case 7:
			mIntBuf[2] = 7;
			break;
		default:
			mIntBuf[2] = 0;
			break;

		}
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}

	/**
	 * ROW_DEFAULT (300) sends only the two-byte ESC 0x32 form, shrinking mDataCnt to 2 so the
	 * unused third slot is not sent. Any other value sends ESC 0x33 with its low byte, so 32 goes
	 * out as 32 and 256 goes out as 0.
	 */
	public int textLinespace(int linespc) {
		
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		

		if(linespc == ROW_DEFAULT) {
			mDataCnt = 2;
			mIntBuf[0] = CMD_ESC;
			mIntBuf[1] = 0x32;
		} else {
			mIntBuf[0] = CMD_ESC;
			mIntBuf[1] = 0x33;
			mIntBuf[2] = linespc & 0xFF;
		}
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}
	
	private int reset() {

		int mDataCnt = 2;
		int mIntBuf[] = new int[mDataCnt];

		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x40;

		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}
	
	public int textBold(int flag) {
		
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x45;
		
		switch(flag) {
		case FALSE:
			mIntBuf[2] = 0;
			break;
		case TRUE:
			mIntBuf[2] = 1;
			break;
		default:
			break;
		}
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	/**
	 * Flags 0 and 1 go through as-is; any other flag sends 0x26 as the third byte instead of 0.
	 */
	private int reverse(int flag) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x42;
		
		switch(flag) {
		case FALSE:
			mIntBuf[2] = 0;
			break;
		case TRUE:
			mIntBuf[2] = 1;
			break;
		default:
			mIntBuf[2] = 0x26;
			break;
		}
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	/**
	 * Flags other than 0 and 1 send nothing. This method does not check mDevice; it depends only
	 * on sendCommand's connection check.
	 */
	private void twice(int flag) {
		
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		if(flag == 0) {
			
			mIntBuf[0] = CMD_ESC;
			mIntBuf[1] = 0x47;
			mIntBuf[2] = 0;
			sendCommand(mDevice, mIntBuf, mDataCnt);
		
		} else if(flag == 1) {
			
			mIntBuf[0] = CMD_ESC;
			mIntBuf[1] = 0x47;
			mIntBuf[2] = 1;
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
	}
	
	/**
	 * Only the low byte of unit is sent, so 260 feeds the same amount as 4.
	 */
	public int feedUnit(int unit) {
		
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x4A;
		mIntBuf[2] = unit & 0xFF;
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);           
		}
		else{
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * The byte values follow a pattern: each *_EN16 constant sends one more than its *_EN24
	 * counterpart, for example FONT_JP24_EN16 sends 33 against 32 for FONT_JP24_EN24. Unknown
	 * styles fall back to 0, the value for FONT_KR24_EN24.
	 */
	public int textFont(int style) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x4D;
		
		switch(style) {
		case FONT_KR24_EN24:
			mIntBuf[2] = 0;
			break;
		case FONT_KR16_EN24:
			mIntBuf[2] = 16;
			break;
		case FONT_JP24_EN24:
			mIntBuf[2] = 32;
			break;
		case FONT_CN24_EN24:
			mIntBuf[2] = 48;
			break;
		case FONT_KR24_EN16:
			mIntBuf[2] = 1;
			break;
		case FONT_KR16_EN16:
			mIntBuf[2] = 17;
			break;
		case FONT_JP24_EN16:
			mIntBuf[2] = 33;
			break;
		case FONT_CN24_EN16:
			mIntBuf[2] = 49;
			break;
		default:
			mIntBuf[2] = 0;
			break;
		}
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	/**
	 * LANG_* constants map one-to-one onto 0 to 13. An unknown region sends 0xd, the same value as
	 * LANG_KO.
	 */
	public int inter_font(int region) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x52;
		
		switch(region) {
		case LANG_EN:
			mIntBuf[2] = 0;
			break;
		case LANG_FR:
			mIntBuf[2] = 1;
			break;
		case LANG_DE:
			mIntBuf[2] = 2;
			break;
		case LANG_GB:
			mIntBuf[2] = 3;
			break;
		case LANG_DM:
			mIntBuf[2] = 4;
			break;
		case LANG_SW:
			mIntBuf[2] = 5;
			break;
		case LANG_IT:
			mIntBuf[2] = 6;
			break;
		case LANG_SP:
			mIntBuf[2] = 7;
			break;
		case LANG_JA:
			mIntBuf[2] = 8;
			break;
		case LANG_NO:
			mIntBuf[2] = 9;
			break;
		case LANG_DM2:
			mIntBuf[2] = 0xa;
			break;
		case LANG_SP2:
			mIntBuf[2] = 0xb;
			break;
		case LANG_LA:
			mIntBuf[2] = 0xc;
			break;
		case LANG_KO:
			mIntBuf[2] = 0xd;
			break;
		default:
			mIntBuf[2] = 0xd;
			break;
		}
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Alignment constants are sent as their own values; anything unrecognised aligns left.
	 */
	public int textAlign(int align) {
		
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];

		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x61;
		
		switch(align) {
		case ALIGN_LEFT:
			mIntBuf[2] = 0;
			break;
		case ALIGN_CENTER:
			mIntBuf[2] = 1;
			break;
		case ALIGN_RIGHT:
			mIntBuf[2] = 2;
			break;
		default:
			mIntBuf[2] = 0;
			break;
		}
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	private int rotate(int rotate) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x7B;
		
		switch(rotate) {
		case FALSE:
			mIntBuf[2] = 0;
			break;
		case TRUE:
			mIntBuf[2] = 1;
			break;
		default:
			mIntBuf[2] = 0;
			break;
		}

		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * The first six constants go through unchanged, while CODE_1250 to CODE_PC866 jump to 14 to
	 * 17. For example CODE_1251 sends 15. Unknown codes send 0, the same as CODE_PC437.
	 */
	public int codePage(int code) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];

		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x74;

		switch(code) {
		case CODE_PC437:
			mIntBuf[2] = 0;
			break;
		case CODE_KANA:
			mIntBuf[2] = 1;
			break;
		case CODE_PC850:
			mIntBuf[2] = 2;
			break;
		case CODE_PC860:
			mIntBuf[2] = 3;
			break;
		case CODE_PC863:
			mIntBuf[2] = 4;
			break;
		case CODE_PC865:
			mIntBuf[2] = 5;
			break;
		case CODE_1250:
			mIntBuf[2] = 14;
			break;
		case CODE_1251:
			mIntBuf[2] = 15;
			break;
		case CODE_1252:
			mIntBuf[2] = 16;
			break;
		case CODE_PC866:
			mIntBuf[2] = 17;
			break;
		default:
			mIntBuf[2] = 0;
			break;
		}

		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Five-byte command: the drawer byte is 1 only for DRAWER_2, and any other drawer value is
	 * sent as 0, like DRAWER_1. The fourth byte is 50 times (time + 1), so PULSE_300 (2) sends
	 * 150, and an unknown time sends 50. The fifth byte is 250 in every case.
	 */
	public int pulse(int drawer, int time) {

		int mDataCnt = 5;
		int mIntBuf[] = new int[mDataCnt];

		mIntBuf[0] = CMD_ESC;
		mIntBuf[1] = 0x70;
		
		if(drawer == DRAWER_1) {
			mIntBuf[2] = 0;
 
			switch(time) {
			case PULSE_100:
				mIntBuf[3] = 50;
				mIntBuf[4] = 250;
				break;
			case PULSE_200:
				mIntBuf[3] = 100;
				mIntBuf[4] = 250;
				break;
			case PULSE_300:
				mIntBuf[3] = 150;
				mIntBuf[4] = 250;
				break;
			case PULSE_400:
				mIntBuf[3] = 200;
				mIntBuf[4] = 250;
				break;
			case PULSE_500:
				mIntBuf[3] = 250;
				mIntBuf[4] = 250;
				break;
			default:
				mIntBuf[3] = 50;
				mIntBuf[4] = 250;
				break;
			}
			
		} else if(drawer == DRAWER_2) {
			mIntBuf[2] = 1;

			switch(time) {
			case PULSE_100:
				mIntBuf[3] = 50;
				mIntBuf[4] = 250;
				break;
			case PULSE_200:
				mIntBuf[3] = 100;
				mIntBuf[4] = 250;
				break;
			case PULSE_300:
				mIntBuf[3] = 150;
				mIntBuf[4] = 250;
				break;
			case PULSE_400:
				mIntBuf[3] = 200;
				mIntBuf[4] = 250;
				break;
			case PULSE_500:
				mIntBuf[3] = 250;
				mIntBuf[4] = 250;
				break;
			default:
				mIntBuf[3] = 50;
				mIntBuf[4] = 250;
				break;
			}
		} else {
			mIntBuf[2] = 0;

			switch(time) {
			case PULSE_100:
				mIntBuf[3] = 50;
				mIntBuf[4] = 250;
				break;
			case PULSE_200:
				mIntBuf[3] = 100;
				mIntBuf[4] = 250;
				break;
			case PULSE_300:
				mIntBuf[3] = 150;
				mIntBuf[4] = 250;
				break;
			case PULSE_400:
				mIntBuf[3] = 200;
				mIntBuf[4] = 250;
				break;
			case PULSE_500:
				mIntBuf[3] = 250;
				mIntBuf[4] = 250;
				break;
			default:
				mIntBuf[3] = 50;
				mIntBuf[4] = 250;
				break;
			}
		}
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}
	
	/**
	 * TRUE sends ESC 0x2E; FALSE and any other value send ESC 0x26.
	 */
	public int twobyte_mode(int twobyte) {

		int mDataCnt = 2;
		int mIntBuf[] = new int[mDataCnt];

		mIntBuf[0] = CMD_ESC;

		switch(twobyte) {
		case FALSE:
			mIntBuf[1] = 0x26;
			break;
		case TRUE:
			mIntBuf[1] = 0x2E;
			break;
		default:
			mIntBuf[1] = 0x26;
			break;
		}

		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}

		return 0;
	}


	/* Composition(Level2) Functions */	

	public int textStyle(int width, int height, int under, int bold) {

		// Sends size, then underline, then bold, stopping at the first step that returns -1. Only
		// the last call's result is kept, so the under_ko result is overwritten by under_as. under
		// or bold values other than 0 and 1 skip that step. under == 1 sends style 2 to both
		// underline commands.
		int result;

		result = textSize(width, height);

		if(result != -1) {
			if(under == 0) {
				result = under_ko(0);
				result = under_as(0);
			} else if(under == 1){
				result = under_ko(2);
				result = under_as(2);
			}
		}
		if(result != -1) {
			if(bold == 0) {
				result = textBold(0);
			} else if(bold == 1) {
				result = textBold(1);
			}
		}

		return result;
	}

	/**
	 * Packs width into the high nibble and height into the low nibble, so width 1 and height 1
	 * send 17. Each value stays separate only in the range 0 to 15.
	 */
	public int textSize(int width, int height) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x21;
		mIntBuf[2] = width * 16 + height;
		
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}


	/* Barcode Functions */	

	private int bcode_hri(int position) {

		// HRI constants are sent as their own values and unknown positions send 0, the same as
		// HRI_NONE.
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x48;

		switch(position) {
		case HRI_NONE:
			mIntBuf[2] = 0;
			break;
		case HRI_ABOVE:
			mIntBuf[2] = 1;
			break;
		case HRI_BELOW:
			mIntBuf[2] = 2;
			break;
		case HRI_BOTH:
			mIntBuf[2] = 3;
			break;
		default:
			mIntBuf[2] = 0;
			break;
		}
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}

	private int bcode_hri_font(int font) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x66;

		switch(font) {
		case BARCODE_FONT_A:
			mIntBuf[2] = 0;
			break;
		case BARCODE_FONT_B:
			mIntBuf[2] = 1;
			break;

		default:
			mIntBuf[2] = 0;
			break;
		}

		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}

	/**
	 * DEFAULT (400) sends 0xA2 (162). Any other height is sent raw, so only its low 8 bits reach
	 * the printer.
	 */
	private int bcode_height(int height) {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x68;

		if(height == DEFAULT) {
			mIntBuf[2] = 0xA2;
		} else {
			mIntBuf[2] = height;
		}
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else{
			return -1;
		}
		
		return 0;
	}

	/**
	 * DEFAULT (400) sends 2; any other width is sent raw, keeping only its low 8 bits.
	 */
	private int bcode_width(int width) {
		
		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		
		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x77;
		
		if(width == DEFAULT) {
			mIntBuf[2] = 2;
		} else {
			mIntBuf[2] = width;
		}
		if(mDevice != null) {
			sendCommand(mDevice, mIntBuf, mDataCnt); 
		}
		else{
			return -1;
		}

		return 0;
	}

	/**
	 * Sends GS 0x6B with the barcode type, then the payload, then a single 0 byte that ends the
	 * data. Types 11 and above return -1 without sending anything. The result is the byte count of
	 * the header transfer, so it is 3 on success.
	 */
	private int bcode_main(int m,  String data) {

		int mDataCnt = 3;
		int result = -1;
		int mIntBuf[] = new int[mDataCnt];

		if(m < 11) {
			
			mIntBuf[0] = CMD_GS;
			mIntBuf[1] = 0x6B;
			// Math.min caps the type byte at 8, so all three CODE128 constants (8, 9, 10) send 8
			// and are told apart only by the "g", "h" or "i" prefix added to the data.
			mIntBuf[2] = Math.min(m, BARCODE_CODE128A);

			if(mDevice != null) {
				result = sendCommand(mDevice, mIntBuf, mDataCnt);
			}
			else
			{
				result = -1;
			}
			if(result != -1) {
				int mIntData[];

				switch(m) {
				case BARCODE_CODE128A:
					mIntData = strprocess("g" + data);
					break;
				case BARCODE_CODE128B:
					mIntData = strprocess("h" + data);
					break;
				case BARCODE_CODE128C:
					mIntData = strprocess("i" + data);
					break;
				default:
					mIntData = strprocess(data);
					break;
				}
				mDataCnt = mIntData.length;
				sendCommand(mDevice, mIntData, mDataCnt);
				mIntBuf[0] = 0x00;
				mDataCnt = 1;
				sendCommand(mDevice, mIntBuf, mDataCnt);
			} 

		}
		
		return result;
	}

	/**
	 * Fixed order of steps: HRI position, HRI font, height, width, then the barcode itself. Only
	 * the HRI step's result is checked and returned, so the result is 0 or -1 even when a later
	 * step or bcode_main fails.
	 */
	public int barCode(String data, int type, int hri, int font, int width, int height) {
		int result = 0;
		
		result = bcode_hri(hri);
		if(result != -1) {
			bcode_hri_font(font);
			bcode_height(height);
			bcode_width(width);
			bcode_main(type, data);
		}


		return result;
	}

	/* Status Functions */
	public int status() {
		
		// Writes a six-byte query, waits 1 ms, then reuses the same buffer for the one-byte reply.
		// A read that gets nothing returns 0, and a reply of 0x80 or above comes back negative
		// because of the sign extension in receiveCommand.
		int mDataCnt = 6;
		int mIntBuf[] = new int[mDataCnt];

		mIntBuf[0] = CMD_DLE;
		mIntBuf[1] = 0xAA;
		mIntBuf[2] = 0x55;
		mIntBuf[3] = 0x80;
		mIntBuf[4] = 0x54;
		mIntBuf[5] = 0xAB;
		
		if(mDevice != null) {
			sendCommand(mDevice,mIntBuf, mDataCnt);
			sleep(1);
			
			receiveCommand(mDevice, mIntBuf);
		}
		else {
			return -1;
		}
		
		return mIntBuf[0];
	}

	/**
	 * Same query and 0x22 test as the handshake in firm_comm and font_comm, but it waits 10 ms
	 * instead of 1. It returns 1 on a match and -1 otherwise. It does not check mDevice itself.
	 */
	private int idCheck() {

		int mDataCnt = 3;
		int mIntBuf[] = new int[mDataCnt];
		int mRcvBuf[] = new int[5];
		int mID;
		int ret;

		mIntBuf[0] = CMD_GS;
		mIntBuf[1] = 0x49;
		mIntBuf[2] = 0x55;
		sendCommand(mDevice, mIntBuf, mDataCnt);

		sleep(10);

		receiveCommand(mDevice, mRcvBuf);

		mID = mRcvBuf[0];

		if(mID == 0x22) {
			ret = 1;
		} else {
			ret = -1;
		}
		return ret;
	}

	/* 2D Codes */

	public int qrCode(String data, int version) {
		// Sends a five-byte header of SUB 0x42, the code type, the payload length and the version,
		// then sends the payload as a second transfer. The length uses a single byte, so only
		// payloads of up to 255 encoded bytes keep their true length; 300 bytes would announce 44.
		// pdf417 and dataMatrix build the same frame with their own type and last byte.
		int result;
		
		int mDataCnt = 5;
		int mIntBuf[] = new int[mDataCnt];
		
		int mIntData[] = strprocess(data);
		
		mIntBuf[0] = CMD_SUB;
		mIntBuf[1] = 0x42;
		mIntBuf[2] = QRCODE;
		// Length is counted after EUC-KR encoding, so a Korean character counts as two bytes.
		mIntBuf[3] = mIntData.length;
		mIntBuf[4] = version;

		if(mDevice != null) {
			result = sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else
		{
			result = -1;
		}
							
		if(result != -1) {
			mDataCnt = mIntData.length;
			sendCommand(mDevice, mIntData, mDataCnt);
		}
		
		return result;
	}
	
	public int pdf417(String data, int column) {
		int result;
		
		int mDataCnt = 5;
		int mIntBuf[] = new int[mDataCnt];
		
		int mIntData[] = strprocess(data);
		
		mIntBuf[0] = CMD_SUB;
		mIntBuf[1] = 0x42;
		mIntBuf[2] = PDF417;
		mIntBuf[3] = mIntData.length;
		mIntBuf[4] = column;
		
		
		if(mDevice != null) {
			result = sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else
		{
			result = -1;
		}
							
		if(result != -1) {
			mDataCnt = mIntData.length;
			sendCommand(mDevice, mIntData, mDataCnt);
		}
		
		return result;
	}
	
	public int dataMatrix(String data, int size) {
		int result;
		
		int mDataCnt = 5;
		int mIntBuf[] = new int[mDataCnt];
		
		int mIntData[] = strprocess(data);
		
		mIntBuf[0] = CMD_SUB;
		mIntBuf[1] = 0x42;
		mIntBuf[2] = DATAMATRIX;
		mIntBuf[3] = mIntData.length;
		mIntBuf[4] = size;
		
		if(mDevice != null) {
			result = sendCommand(mDevice, mIntBuf, mDataCnt);
		}
		else
		{
			result = -1;
		}
		if(result != -1) {
			mDataCnt = mIntData.length;
			sendCommand(mDevice, mIntData, mDataCnt);
		}
		
		return result;
	}
	
	/* Image Functions */
	
	public int printImage(String file) {
		
		// Returns -3 when the file cannot be decoded, -1 without a device, -2 when a converted
		// pixel is neither Color.BLACK nor Color.WHITE, and otherwise the byte count of the first
		// setup transfer. The image is sent in row blocks of up to MAX_IMAGE_LINE, each with its
		// own raster header.
		int result;
    	int i;
    	int bitToByte = 0;
    	int byteWidth;
    	char rest = 0;

    	int mIntBuf2[] = new int[128];

        Bitmap bm = BitmapFactory.decodeFile(file);
        if(bm == null) {
        	return -3;
        }
     
        bm = BitmapUtil.toGrayscale(bm, bm.getWidth(), bm.getHeight());
        bm = BitmapUtil.toOneBit(bm);
       
    	
    	int bmHeight = bm.getHeight();
    	int bmWidth = bm.getWidth();
    	
    	// Each row takes its width divided by 8, rounded up. For example width 203 gives 25 full
    	// bytes plus 3 leftover pixels, so byteWidth becomes 26 and rest is set to 1.
    	byteWidth = bmWidth / 8;
    	i = bmWidth % 8;
    	
    	if(i > 0) {
    		byteWidth++;
    		rest = 1;
    	}

    	/*
    	** Setting the Aspect Ratio
    	*/
    	
    	mIntBuf2[0] = CMD_SUB;
		// Setup command sent before any raster data; the matching command with 14 is sent after
		// the last block.
		mIntBuf2[1] = 0x73;
		mIntBuf2[2] = 7;
		
		if(mDevice != null) {
			result = sendCommand(mDevice, mIntBuf2, 3);
		}
		else
		{
			return -1;
		}
		
		
		
    	int bit_p = 0; 
    	
    	int mIntBuf[] = new int[2];
    	int j;
    	int x = 0, y = 0;
    	int prnLine;
    	int blockCnt;
    	int[] mPixels;
    	int mDataCnt;
    	// Both buffers hold one full block. mPixels receives up to 64 rows of ARGB pixels, and
    	// mIntBuf receives the packed bytes sent for that block.
    	mPixels = new int[bmWidth * MAX_IMAGE_LINE];
    	mIntBuf = new int[byteWidth * MAX_IMAGE_LINE];
  
    	// Number of blocks, rounded up. A height of 150 gives 3 blocks of 64, 64 and 22 rows.
    	blockCnt = bmHeight / MAX_IMAGE_LINE;
    	
    	if(bmHeight % MAX_IMAGE_LINE >0)
    		blockCnt += 1;
    	
    	  for(int k = 0; k < blockCnt; k++) {
    		  
    	  /*
    	  ** Get the one block pixels
    	  ** And convert the pixels to image data
    	  */
    	  
    	  if(bmHeight >= MAX_IMAGE_LINE) {
    		  // bmHeight is used up as the blocks are taken, so after the full 64-row blocks it
    		  // holds only the leftover rows for the last block.
    		  prnLine = MAX_IMAGE_LINE;
    		  bmHeight -= MAX_IMAGE_LINE;
    	  } else {
    		  prnLine = bmHeight;
    	  }
    	  // x stays 0 and y moves down by the rows already sent, so each call copies the next
    	  // strip of full-width rows.
    	  bm.getPixels(mPixels, 0, bmWidth, x, y, bmWidth, prnLine);
	      j = 0;
    	  for(i=0; i < bmWidth * prnLine; i++) {
    		  // Packs pixels most significant bit first: the pixel at bit position 0 sets 128 and
    		  // the one at position 7 sets 1. Black pixels set their bit and white ones leave it
    		  // clear.
    		  switch(bit_p % 8) {
	    		  case 0:
	    			  if(mPixels[i] == Color.BLACK) bitToByte |= 128;
	    			  if(mPixels[i] != Color.BLACK && mPixels[i] != Color.WHITE) {
	    				  // Returning here leaves any earlier blocks already sent and skips the
	    				  // closing setup command.
	    				  return -2;//"Only black and white colors can be used.";
	    			  }
	    			  break;
	    		  case 1:
	    			  if(mPixels[i] == Color.BLACK) bitToByte |= 64;
	    			  if(mPixels[i] != Color.BLACK && mPixels[i] != Color.WHITE) {
	    				  return -2;//"Only black and white colors can be used.";
	    			  }
	    			  break;
	    		  case 2:
	    			  if(mPixels[i] == Color.BLACK) bitToByte |= 32;
	    			  if(mPixels[i] != Color.BLACK && mPixels[i] != Color.WHITE) {
	    				  return -2;//"Only black and white colors can be used.";
	    			  }
	      			  break;
	    		  case 3:
	    			  if(mPixels[i] == Color.BLACK) bitToByte |= 16;
	    			  if(mPixels[i] != Color.BLACK && mPixels[i] != Color.WHITE) {
	    				  return -2;//"Only black and white colors can be used.";
	    			  }	
	    			  break;
	    		  case 4:
	    			  if(mPixels[i] == Color.BLACK) bitToByte |= 8;
	    			  if(mPixels[i] != Color.BLACK && mPixels[i] != Color.WHITE) {
	    				  return -2;//"Only black and white colors can be used.";
	    			  }	
	    			  break;
	    		  case 5:
	    			  if(mPixels[i] == Color.BLACK) bitToByte |= 4;
	    			  if(mPixels[i] != Color.BLACK && mPixels[i] != Color.WHITE) {
	    				  return -2;//"Only black and white colors can be used.";
	    			  }	
	    			  break;
	    		  case 6:
	    			  if(mPixels[i] == Color.BLACK) bitToByte |= 2;
	    			  if(mPixels[i] != Color.BLACK && mPixels[i] != Color.WHITE) {
	    				  return -2;//"Only black and white colors can be used.";
	    			  }	
	    			  break;
	    		  case 7:
	    			  if(mPixels[i] == Color.BLACK) bitToByte |= 1;
	    			  if(mPixels[i] != Color.BLACK && mPixels[i] != Color.WHITE) {
	    				  return -2;//"Only black and white colors can be used.";
	    			  }	
	    			  break;
	    		  default:
	    			  break;
    		  }  		  
    		  // After the eighth pixel the byte is complete and is stored at the next output
    		  // position.
    		  if(bit_p % 8 == 7) {
    			  mIntBuf[j] = bitToByte;
    			  bitToByte = 0;
    			  j++;
    		  }
    		  bit_p++;
    		  
    		  if((i % bmWidth) == (bmWidth - 1)) {
    			  // At the end of a row whose width is not a multiple of 8, the partial byte is
    			  // stored and bit_p restarts at 0, so the next row begins at the top bit. For
    			  // width 203, pixels 200 to 202 set 128, 64 and 32 in byte 26.
    			  if(rest == 1) {
        			  mIntBuf[j] = bitToByte;
        			  bitToByte = 0;
        			  bit_p = 0;
        			  j++;
    			  }
    		  }
    	  }
    	  
    	  /*
    	  ** Print one block
    	  */
    	  mIntBuf2[0] = CMD_GS;
    	  // Raster header: four fixed bytes, then the bytes per row and the row count, each as low
    	  // byte then high byte. For example 26 bytes by 22 rows gives 26, 0, 22, 0.
    	  mIntBuf2[1] = 0x76;
    	  mIntBuf2[2] = 0x30;
    	  mIntBuf2[3] = 0x00;
    	  mIntBuf2[4] = byteWidth % 256;
    	  mIntBuf2[5] = byteWidth / 256;
    	  mIntBuf2[6] = prnLine % 256;
    	  mIntBuf2[7] = prnLine / 256;
    	  
    	  sendCommand(mDevice,mIntBuf2, 8);
    	  mDataCnt = byteWidth * prnLine;
    	  // Sends exactly byteWidth × prnLine packed bytes, so a short last block sends only its
    	  // own rows.
    	  sendCommand(mDevice,mIntBuf, mDataCnt);
    	  
    	  y += prnLine; 
    	  }
    

    	mIntBuf2[0] = CMD_SUB;
    	mIntBuf2[1] = 0x73;
    	mIntBuf2[2] = 14;
    	sendCommand(mDevice,mIntBuf2, 3);
		
		return result;
	}
	
	/**
	 * Blocks the calling thread for the given number of milliseconds. An interrupt ends the wait
	 * early and the exception is swallowed, so callers see no error.
	 */
	public void sleep(int time) {
		  try {
		   Thread.sleep(time);
		  } catch (InterruptedException e) { }
	}
}
