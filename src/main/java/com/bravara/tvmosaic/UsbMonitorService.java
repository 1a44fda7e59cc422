/*
 * Runs the native DVBLinkServer core as a started service and hands it the USB devices it
 * recognises. On the first start command it reads the two directory extras, registers one receiver
 * for attach, detach, permission and screen broadcasts, applies stored live files, starts the core
 * and begins polling. Each probed device is opened and its file descriptor registered with the
 * native side, and the open connection is kept in devices, keyed by device id, until detach. A
 * background thread checks the core every second and reapplies stored live files every fourth
 * pass. onDestroy stops polling, unregisters the receiver and shuts the core down.
 */
package com.bravara.tvmosaic;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.util.Log;

import com.bravara.dvblink_common.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UsbMonitorService extends Service
{

	private static final String LOG_TAG = "UsbListenerService";
	private final static String ACTION_USB_PERMISSION = "com.bravara.tvmosaic.USB_PERMISSION";
	/**
	 * True between onCreate and the end of the first onStartCommand, so setup runs once per
	 * service instance and later start commands return at once.
	 */
	private boolean created = false;
	private String sharedDir;
	private String privateDir;
	private UsbManager usbManager;
	private PendingIntent permissionIntent;
	/**
	 * Used as a set of action names that count as device attach.
	 */
	private HashMap<String, String> attachActions = new HashMap<String, String>();
	private GoogleBillingChecker helper = new GoogleBillingChecker();
	private Thread worker = null;

	/**
	 * Keyed in devices by deviceId; connection is set by attachDevice, and detachDevice closes it
	 * when it is set.
	 */
	private class UsbDeviceInfo
	{
		int vendorId;
		int productId;
		int deviceId;
		String deviceName;
		UsbDeviceConnection connection;
	};
	
	private HashMap<Integer,UsbDeviceInfo> devices = new HashMap<Integer,UsbDeviceInfo>();
	
    /**
     * Returns true only when a valid descriptor was opened, the device id was not already tracked
     * and the native side accepted it. In every other case the connection is closed, so only
     * tracked devices hold one open.
     */
    private boolean attachDevice(UsbDevice device)
    {
    	boolean bRet = false;
    	
    	UsbDeviceConnection connection = usbManager.openDevice(device);
    	if(connection != null)
    	{
    		int fd = connection.getFileDescriptor();
    		if(fd > 0)
    		{
        		UsbDeviceInfo devInfo = new UsbDeviceInfo();
        		devInfo.vendorId = device.getVendorId();
        		devInfo.productId = device.getProductId();
        		devInfo.deviceId = device.getDeviceId();
        		devInfo.deviceName = device.getDeviceName();
        		devInfo.connection = connection;
        		
        		if(!devices.containsKey(devInfo.deviceId))
        		{
        			if(DVBLinkServer.onetvAddDevice(devInfo.vendorId, devInfo.productId, devInfo.deviceId, devInfo.deviceName, fd))
        			{
        				bRet = true;
        				devices.put(devInfo.deviceId, devInfo);
        			}
        		}
    		}
    		
    		if(!bRet)
    			connection.close();
    	}
    	
		return bRet;    	
    }
    
    /**
     * Always tells the native side to remove the device, then closes the connection stored under
     * its id. The info passed in may lack a connection, as when it comes from a detach broadcast.
     */
    private boolean detachDevice(UsbDeviceInfo devInfo)
    {
		DVBLinkServer.onetvRemoveDevice(devInfo.vendorId, devInfo.productId, devInfo.deviceId, devInfo.deviceName);
		if(devices.containsKey(devInfo.deviceId))
		{
			UsbDeviceConnection connection = devices.get(devInfo.deviceId).connection;
			devices.remove(devInfo.deviceId);
			if (connection != null)
				connection.close();
		}
		
		return true;    	
    }
    
    private void scanDevices()
    {
		// Devices that pass the probe are attached if permission is held; otherwise a permission
		// request is sent, and the answer arrives as the permission broadcast.
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext())
		{
			UsbDevice device = deviceIterator.next();
			if (DVBLinkServer.onetvProbeDevice(device.getVendorId(), device.getProductId()))
			{
				if(usbManager.hasPermission(device))
				{
					attachDevice(device);
				}
				else
				{
					usbManager.requestPermission(device, permissionIntent);
				}
			}
		}	
    }
    
    private void detachAll()
    {
    	// Copies the values first because detachDevice removes entries from devices, which would
    	// break iteration over the map itself.
    	ArrayList<UsbDeviceInfo> devInfo = new ArrayList<UsbDeviceInfo>();
    	for(UsbDeviceInfo dev : devices.values())
    	{
    		devInfo.add(dev);
    	}
    	
    	for(UsbDeviceInfo dev : devInfo)
    	{
    		detachDevice(dev);
    	}    	
    }
    
	private void startCore() 
	{
        // Devices are registered before the core is initialised and started; stopCore stops the
        // core before detaching them.
        DVBLinkServer.onetvInitialize();
        scanDevices();
		DVBLinkServer.dvblexCoreInitialize(privateDir, sharedDir);
		DVBLinkServer.dvblexCoreStart();
	}
	
	private void stopCore()
	{
		DVBLinkServer.dvblexCoreStop();
		detachAll();
		DVBLinkServer.dvblexCoreCleanup();
		DVBLinkServer.onetvCleanup();
	}

	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			
			String action = intent.getAction();
			
			Log.d(LOG_TAG, "onReceive: " + action);
			
			// Device broadcasts without a device extra are ignored; screen broadcasts are handled
			// below regardless.
			if (device != null) 
			{
				if(attachActions.containsKey(action))
				{
					Log.d(LOG_TAG, "ACTION_USB_DEVICE_ATTACHED");
					if(DVBLinkServer.onetvProbeDevice(device.getVendorId(), device.getProductId()))
					{
						if(!usbManager.hasPermission(device))
						{
							usbManager.requestPermission(device, permissionIntent);
						}
						else
						{						
							attachDevice(device);							
						}
					}
				}
				else
				{	
					if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
					{
						// Only the identifiers are needed here; detachDevice finds the open
						// connection by device id.
						UsbDeviceInfo devInfo = new UsbDeviceInfo();
						devInfo.vendorId = device.getVendorId();
						devInfo.productId = device.getProductId();
						devInfo.deviceId = device.getDeviceId();
						devInfo.deviceName = device.getDeviceName();
						
						detachDevice(devInfo);
					}
					else if (ACTION_USB_PERMISSION.equals(action) && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					{
						// Reached only when permission was granted; a denied request leaves the
						// device unattached.
						attachDevice(device);						
					} 
				}
			}			
			
			// Screen on/off resumes or suspends the core only on tablet layouts; it rescans
			// devices on resume and releases all of them on standby.
			if(Intent.ACTION_SCREEN_ON.equals(action))
			{
				if(DateTimeUtils.isTabletLayout(context))
				{
					DVBLinkServer.dvblexCoreResume();
					scanDevices();
				}
			}
			else if(Intent.ACTION_SCREEN_OFF.equals(action))
			{
				if(DateTimeUtils.isTabletLayout(context))
				{
					DVBLinkServer.dvblexCoreStandby();
					detachAll();
				}
			}
		}
	};

	protected void startPolling()
	{
		worker = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				boolean bKill = false; 
				// Countdown for the live-file reapply: passes one to three lower it to 3, 2 and 1,
				// and the fourth reaches 0, reapplies and resets it to 4, so the reapply runs
				// about every four seconds.
				int nCountDownToAPL = 4;
				
				while(!bKill)
				{
					try
					{
						Thread.sleep(1000);
						DVBLinkServer.dvblexCoreCheck();
						
						--nCountDownToAPL;
						if(nCountDownToAPL <= 0)
						{
							nCountDownToAPL = 4;
							ArrayList<String> liveFiles = LiveFileStore.listStoredNames(getBaseContext());
							for(int i = 0 ; i < liveFiles.size(); ++i)
								DVBLinkServer.dvblexApl(liveFiles.get(i));
							
						}
						
					}
					catch(Exception ex)
					{
						// Any exception ends the loop, including the InterruptedException that
						// stopPolling triggers by interrupting the sleep.
						bKill=true;
					}
				}
			}
		});
		
		worker.start();
	}
	
	public void stopPolling()
	{
		if(worker != null)
		{
			worker.interrupt();
			worker = null;
		}
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Returns null, so the service cannot be bound and runs only through start commands.
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		Log.d(LOG_TAG, "onCreate()");
		created = true;
		super.onCreate();
	}
	
	@Override
	public void onDestroy() 
	{
		Log.d(LOG_TAG, "onDestroy()");
		// Polling is interrupted, not joined, before the receiver is removed and the core stopped.
		stopPolling();
		unregisterReceiver(usbReceiver);
		stopCore();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d(LOG_TAG, "onStartCommand()");
		
		if(created == false) return START_REDELIVER_INTENT;
		
		sharedDir = intent.getStringExtra("app_shared_dir");
		privateDir = intent.getStringExtra("app_private_dir");
		
		
		Log.d(LOG_TAG, "app_shared_dir='" + sharedDir + "'");
		Log.d(LOG_TAG, "app_private_dir='" + privateDir + "'");
		usbManager = (UsbManager)this.getSystemService(USB_SERVICE);

		// Permission answers come back as a broadcast with this custom action, which the receiver
		// registered below handles.
		permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
		registerReceiver(usbReceiver, new IntentFilter("com.bravara.ACTION_USB_DEVICE_ATTACHED"));
		attachActions.put("com.bravara.ACTION_USB_DEVICE_ATTACHED", "com.bravara.ACTION_USB_DEVICE_ATTACHED");
		//for Amazon
		if(StoreUtils.isInstalledFromAmazon(this))
		{
			// The system attach broadcast is listened for only on Amazon installs; otherwise only
			// the custom attach action counts.
			registerReceiver(usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
			attachActions.put(UsbManager.ACTION_USB_DEVICE_ATTACHED, UsbManager.ACTION_USB_DEVICE_ATTACHED);
		}
		
		registerReceiver(usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
			
		registerReceiver(usbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
		registerReceiver(usbReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(usbReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		
		// Stored live files are applied once before the core starts, and then periodically by the
		// poll thread.
		ArrayList<String> liveFiles = LiveFileStore.listStoredNames(getBaseContext());
		for(int i = 0 ; i < liveFiles.size(); ++i)
			DVBLinkServer.dvblexApl(liveFiles.get(i));

		startCore();
		startPolling();
		
		created = false;
		return START_REDELIVER_INTENT;
	}
}
