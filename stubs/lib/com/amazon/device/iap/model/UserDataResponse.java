// Stand-in for Amazon's In-App Purchasing SDK UserDataResponse (com.amazon.device.iap.model), which
// is not served here. The app never asks for user data, so it is only the type of a
// PurchasingListener callback that is never called.
package com.amazon.device.iap.model;

public final class UserDataResponse {
    private UserDataResponse() {
    }
}
