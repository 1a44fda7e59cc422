// Stand-in for Amazon's In-App Purchasing SDK PurchaseResponse (com.amazon.device.iap.model), which
// is not served here: the answer to PurchasingService.purchase, with the receipt when it succeeded.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus {
        /**
         * The Amazon enum's INVALID_SKU and NOT_SUPPORTED are absent.
         */
        SUCCESSFUL, FAILED, ALREADY_PURCHASED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
