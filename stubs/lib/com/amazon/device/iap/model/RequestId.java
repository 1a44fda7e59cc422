// Stand-in for Amazon's In-App Purchasing SDK RequestId (com.amazon.device.iap.model), which is not
// served here: the id of one request to PurchasingService, which its answer carries.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestId && ((RequestId) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
