/*
 * Connects Amazon in-app purchasing to the PluginBase option interface. supportsSource starts a
 * purchase and supportsTarget starts a receipt query; each remembers the SKU and the request id
 * returned. The inner listener receives the service's replies and checks receipts against that id
 * and SKU through handleReceipt. It then confirms fulfillment to the service and reports the
 * outcome to the owner callback under the SKU. Only one SKU and request id pair is kept, so a
 * second call before the reply replaces them.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

class AmazonBillingProvider extends PluginBase {
    private PurchaseListener listener = new PurchaseListener();
    private String sku = null;
    private RequestId requestId = null;

    /**
     * Returns 0 only when three conditions hold: the reply belongs to the remembered request, the
     * receipt's SKU matches ignoring case, and the receipt is not canceled. That receipt is marked
     * FULFILLED. A receipt for another SKU is marked UNAVAILABLE and gives 1. A canceled matching
     * receipt, or a reply to another request, gives 1 with no notification.
     */
    private int handleReceipt(RequestId responseId, Receipt receipt, RequestId requestId, String aSku) {
        if (requestId.equals(responseId)) {
            if (aSku.equalsIgnoreCase(receipt.getSku())) {
                if (!receipt.isCanceled()) {
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    return 0;
                }
            } else {
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
            }
        }
        return 1;
    }

    @Override
    public boolean isAvailable() {
        // The parent's answer is ignored, and this provider always reports itself available.
        super.isAvailable();
        return true;
    }

    @Override
    public boolean initialize(Context aContext, OptionCallback aOwner) {
        super.initialize(aContext, aOwner);
        PurchasingService.registerListener(aContext, listener);
        // Enabling the owner runs on AsyncTask's executor rather than on the calling thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (owner != null)
                    owner.setEnabled(true);
            }
        });
        return true;
    }

    @Override
    public boolean supportsSource(String aSku) {
        sku = aSku;
        // Starts the purchase itself. True means only that the service accepted the request and
        // returned an id; the outcome arrives later in onPurchaseResponse.
        requestId = PurchasingService.purchase(aSku);
        return requestId != null;
    }

    @Override
    public boolean supportsTarget(String aSku) {
        sku = aSku;
        // Asks for all purchase updates from the start, since reset is true; the receipts arrive
        // in onPurchaseUpdatesResponse.
        requestId = PurchasingService.getPurchaseUpdates(true);
        return requestId != null;
    }

    public class PurchaseListener implements PurchasingListener {

        @Override
        public void onProductDataResponse(ProductDataResponse productDataResponse) {

        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            purchaseResponse.getRequestId().toString();
            PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
            // 0: fulfilled, 1: failed, 3: already purchased
            int purchaseResult;
            switch (status) {
                case SUCCESSFUL:
                    Receipt receipt = purchaseResponse.getReceipt();
                    purchaseResult = handleReceipt(purchaseResponse.getRequestId(), receipt, requestId, sku);
                    break;
                case ALREADY_PURCHASED:
                    purchaseResult = 3;
                    break;

                default:
                    purchaseResult = 1;
                    break;
            }
            // Every status reaches the owner as an int value under the remembered SKU, so failures
            // are reported as well as successes.
            if (owner != null)
                owner.setIntValue(sku, purchaseResult, 0);
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
            boolean completed = true;
            boolean found = false;
            switch (status) {
                case SUCCESSFUL:
                    for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        if (0 == handleReceipt(purchaseUpdatesResponse.getRequestId(), receipt, requestId, sku)) {
                            found = true;
                            break;
                        }
                    }
                    // not found yet, ask for the next batch of updates
                    if (purchaseUpdatesResponse.hasMore() && !found) {
                        PurchasingService.getPurchaseUpdates(false);
                        completed = false;
                    }
                    break;
                default:
                    break;
            }
            // The flag is set only when no further batch was requested. A status other than
            // success leaves completed true and reports found as false.
            if (owner != null && completed)
                owner.setFlag(sku, found);
        }

        @Override
        public void onUserDataResponse(UserDataResponse userDataResponse) {

        }
    }
}
