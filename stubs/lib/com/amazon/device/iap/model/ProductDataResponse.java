// Stand-in for Amazon's In-App Purchasing SDK ProductDataResponse (com.amazon.device.iap.model),
// which is not served here. The app never asks for product data, so it is only the type of a
// PurchasingListener callback that is never called.
package com.amazon.device.iap.model;

public final class ProductDataResponse {
    private ProductDataResponse() {
    }
}
