/*
 * Checks in-app purchases through the Play Store billing service. bind starts an asynchronous
 * binding, and the connection callback stores the service interface when it arrives.
 * queryOwnedItems then asks for purchases of type "inapp" and reads the parallel lists in the
 * reply. The calls must come in the order bind, wait for the connection, query, then unbind.
 */
package com.bravara.tvmosaic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class GoogleBillingChecker
{
	private static final String TAG = "GoogleBillingChecker";

	/**
	 * Compared with RESPONSE_CODE in the reply Bundle. Within this class only RESPONSE_OK is
	 * checked.
	 */
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_USER_CANCELED = 1;
	public static final int RESPONSE_SERVICE_UNAVAILABLE = 2;
	public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	public static final int RESPONSE_ITEM_UNAVAILABLE = 4;
	public static final int RESPONSE_DEVELOPER_ERROR = 5;
	public static final int RESPONSE_ERROR = 6;
	public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
	public static final int RESPONSE_ITEM_NOT_OWNED = 8;

	/**
	 * Stays null until onServiceConnected runs, and queryOwnedItems does nothing while it is null.
	 */
	private IInAppBillingService billingService = null;
	private Context context;

	ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			billingService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			billingService = null;
		}
	};

	/**
	 * The service is not yet usable when this returns, because binding completes later in
	 * onServiceConnected.
	 */
	public Boolean bind(Context context)
	{
		this.context = context;
		billingService = null;
		Intent service = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, which Android requires for bindService
		// from API 21.
		service.setPackage("com.android.vending");
		this.context.bindService(service, connection, Context.BIND_AUTO_CREATE);
		return false;
	}

	/**
	 * Needs an earlier bind, because context is only set there.
	 */
	public void unbind()
	{
		context.unbindService(connection);
	}

	public void queryOwnedItems()
	{
		try
		{
			if (billingService != null)
			{
				// Asks for billing API version 3 and item type "inapp". A null continuation token
				// requests the first page.
				Bundle items = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
				int state = items.getInt("RESPONSE_CODE");
				if (state == RESPONSE_OK)
				{
					ArrayList<String> ownedSkus = items.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = items.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					String continuationToken = items.getString("INAPP_CONTINUATION_TOKEN");

					// The three lists are parallel: index i in each describes the same purchase.
					for (int i = 0; i < purchaseDataList.size(); ++i)
					{
						String purchaseData = purchaseDataList.get(i);
						String signature = signatureList.get(i);
						String sku = ownedSkus.get(i);
					}
				}
			}
		}
		catch (Exception e)
		{
			// failures are ignored
		}
	}
}
