// Stand-in for Amazon's In-App Purchasing SDK PurchasingService (com.amazon.device.iap), which is
// not served here. It is a store in which nothing has been paid for: a purchase fails and a
// restore finds nothing, unless a test has called recordPurchase(context, sku), which stands for
// the user paying for sku in the store. Then a purchase of sku succeeds with its receipt (once
// fulfilled, it answers ALREADY_PURCHASED) and restores list that receipt. The store's records
// belong to the application, and answers reach the registered listener on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class PurchasingService {
    private static class Store {
        final List<Receipt> receipts = new ArrayList<>();
        final Set<String> fulfilled = new HashSet<>();
    }

    private static final Map<Context, Store> stores = new WeakHashMap<>();
    private static Context registeredContext = null;
    private static PurchasingListener listener = null;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        registeredContext = context.getApplicationContext();
        listener = purchasingListener;
    }

    /** For tests: the user has paid for sku in the store. */
    public static synchronized void recordPurchase(Context context, String sku) {
        store(context.getApplicationContext()).receipts.add(new Receipt(UUID.randomUUID().toString(), sku, false));
    }

    /** Returns null when no listener is registered, as then no answer can be given. */
    public static synchronized RequestId purchase(String sku) {
        if (listener == null)
            return null;
        Store store = store(registeredContext);
        Receipt receipt = null;
        for (Receipt r : store.receipts) {
            if (r.getSku().equals(sku) && !r.isCanceled())
                receipt = r;
        }
        RequestId requestId = new RequestId();
        PurchaseResponse.RequestStatus status;
        if (receipt == null)
            status = PurchaseResponse.RequestStatus.FAILED;
        else if (store.fulfilled.contains(receipt.getReceiptId()))
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        else
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        final PurchaseResponse response = new PurchaseResponse(requestId, status,
                status == PurchaseResponse.RequestStatus.SUCCESSFUL ? receipt : null);
        final PurchasingListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    /** All receipts come in one answer, so reset makes no difference. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        if (listener == null)
            return null;
        RequestId requestId = new RequestId();
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<>(store(registeredContext).receipts), false);
        final PurchasingListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseUpdatesResponse(response);
            }
        });
        return requestId;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (registeredContext != null && result == FulfillmentResult.FULFILLED)
            store(registeredContext).fulfilled.add(receiptId);
    }

    private static Store store(Context appContext) {
        Store store = stores.get(appContext);
        if (store == null) {
            store = new Store();
            stores.put(appContext, store);
        }
        return store;
    }
}
