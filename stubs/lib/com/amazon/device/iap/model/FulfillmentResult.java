// Stand-in for Amazon's In-App Purchasing SDK FulfillmentResult (com.amazon.device.iap.model), which
// is not served here: whether the app delivered what a receipt paid for.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
