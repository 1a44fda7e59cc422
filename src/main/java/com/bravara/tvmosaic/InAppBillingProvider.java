package com.bravara.tvmosaic;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Purchases run through the Play in-app billing service. Results reach the owner as
 * AmazonBillingProvider reports them: setIntValue(sku, 0 fulfilled / 1 failed / 2 canceled /
 * 3 already purchased, response code) for a purchase, setFlag(sku, found) for a restore. The store's
 * answers to both are handed on through the main looper, as the Amazon SDK answers, so they arrive
 * after the caller has shown its progress.
 */
class InAppBillingProvider extends PluginBase {
    /**
     * Lets handleActivityResult pick out the purchase screen's answer among other activity
     * results.
     */
    private static final int REQUEST_PURCHASE = 1001;

    private final Activity activity;
    private IInAppBillingService service = null;
    /**
     * Holds the last SKU passed to either call, so handleActivityResult reports the purchase under
     * whichever SKU was asked for most recently.
     */
    private String sku = null;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            // The option is enabled only once a binder has actually connected.
            if (owner != null)
                owner.setEnabled(service != null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public InAppBillingProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean initialize(Context aContext, OptionCallback aOwner) {
        super.initialize(aContext, aOwner);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // True means binding has started, not that the service is there; until onServiceConnected
        // runs, both calls return false.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Starts the purchase of aSku; false when the store can't be asked. */
    @Override
    public boolean supportsSource(final String aSku) {
        // Recorded before the service check, so a later purchase result is reported under this SKU
        // even if this call fails.
        sku = aSku;
        if (service == null)
            return false;
        try {
            // Billing API version 3, managed ("inapp") items, and no developer payload.
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), aSku, "inapp", null);
            final int code = buy.getInt("RESPONSE_CODE");
            if (code == GoogleBillingChecker.RESPONSE_OK) {
                PendingIntent intent = buy.getParcelable("BUY_INTENT");
                // The answer comes back to the activity as an activity result, which goes through
                // handleActivityResult.
                activity.startIntentSenderForResult(intent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
            } else {
                // Posted, not called, so the failure arrives after the caller has seen true and
                // shown its progress.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.setIntValue(aSku, code == GoogleBillingChecker.RESPONSE_ITEM_ALREADY_OWNED ? 3 : 1, code);
                    }
                });
            }
            // True means an answer will follow through the owner.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Looks for aSku among the owned items; false when the store can't be asked. */
    @Override
    public boolean supportsTarget(final String aSku) {
        sku = aSku;
        if (service == null)
            return false;
        try {
            Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
            ArrayList<String> skus = owned.getInt("RESPONSE_CODE") == GoogleBillingChecker.RESPONSE_OK
                    ? owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") : null;
            // A non-OK response counts as not owned.
            final boolean found = skus != null && skus.contains(aSku);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    owner.setFlag(aSku, found);
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE || owner == null)
            return;
        // A missing result or missing code counts as an error.
        int code = data == null ? GoogleBillingChecker.RESPONSE_ERROR
                : data.getIntExtra("RESPONSE_CODE", GoogleBillingChecker.RESPONSE_ERROR);
        // Only a RESULT_OK screen that also carries an OK code counts as fulfilled.
        if (resultCode == Activity.RESULT_OK && code == GoogleBillingChecker.RESPONSE_OK)
            owner.setIntValue(sku, 0, code);
        else
            owner.setIntValue(sku, code == GoogleBillingChecker.RESPONSE_USER_CANCELED ? 2 : 1, code);
    }
}
