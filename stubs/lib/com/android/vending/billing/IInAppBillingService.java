// Stand-in for Google Play's in-app billing AIDL interface IInAppBillingService (the Play Store's
// billing service), which is not served here. There is no Play Store in this host, so binding to
// it finds no service and the app sees nothing owned. asInterface finds a service in this process
// through its binder.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    /**
     * The owned items of a type ("inapp"), in a Bundle with RESPONSE_CODE and the lists
     * INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * Starts buying sku: a Bundle with RESPONSE_CODE and, when it is 0, the PendingIntent BUY_INTENT
     * whose result carries RESPONSE_CODE and INAPP_PURCHASE_DATA.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /** The service behind binder, or null when there is none in this process. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here; generated AIDL code would wrap it in a proxy.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }
    }
}
