/*
 * Stand-in for a Velvitia USB receipt printer under Robolectric. It is not the printer: plugIn
 * lists a printer with vendor id 6 in the app's UsbManager, and as the shadow of
 * UsbDeviceConnection (given with @Config(shadows = UsbPrinterStandIn.class)) it keeps every byte
 * sent to it and answers each read with the status byte that a test sets. Like a device, its
 * interface is held by one connection at a time, from claimInterface until release or close.
 */
package com.velvitia;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;

@Implements(UsbDeviceConnection.class)
public class UsbPrinterStandIn {

	private static ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
	private static byte mStatus = 0;
	private static UsbPrinterStandIn mHolder = null;

	/* Interface 0: endpoint 0 bulk OUT, endpoints 1 and 2 bulk IN */
	public static void plugIn(Context ctx, int productId) {
		UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		intf.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "printer", 0x80, 50);
		config.setInterfaces(new UsbInterface[] { intf });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + productId, 6, productId,
				0, 0, 0, "Velvitia", "receipt printer", "1.0", new UsbConfiguration[] { config },
				"0001", false, false, false, false, false).build(new IUsbSerialReader.Default());

		UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
		ShadowUsbManager shadowManager = Shadow.extract(manager);
		shadowManager.addOrUpdateUsbDevice(device, true);
		mReceived = new ByteArrayOutputStream();
		mStatus = 0;
		mHolder = null;
	}

	public static byte[] received() {
		return mReceived.toByteArray();
	}

	public static void setStatus(int status) {
		mStatus = (byte) status;
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		if(mHolder != null && mHolder != this) {
			return false;
		}
		mHolder = this;
		return true;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf) {
		if(mHolder != this) {
			return false;
		}
		mHolder = null;
		return true;
	}

	@Implementation
	protected void close() {
		releaseInterface(null);
	}

	/**
	 * Timeout is ignored and every IN read returns 1 with the status byte, unlike a real
	 * connection, which returns what the device sends or a negative value.
	 */
	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if(endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			mReceived.write(buffer, 0, length);
			return length;
		}
		buffer[0] = mStatus;
		return 1;
	}
}
