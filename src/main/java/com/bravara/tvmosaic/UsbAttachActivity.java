package com.bravara.tvmosaic;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

/**
 * The app's USB attach entry point: the system starts it when a USB device is plugged in. It hands
 * the device on as com.bravara.ACTION_USB_DEVICE_ATTACHED, which UsbMonitorService listens for, and
 * finishes.
 */
public class UsbAttachActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The extra may be absent; the broadcast is still sent, with a null device.
		UsbDevice device = getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
		sendBroadcast(new Intent("com.bravara.ACTION_USB_DEVICE_ATTACHED").putExtra(UsbManager.EXTRA_DEVICE, device));
		// No layout is set, so the activity only relays the attach and closes at once.
		finish();
	}
}
