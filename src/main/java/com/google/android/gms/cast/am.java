/*
 * Has the same shape as the al request but passes 1 as the fifth argument to owner.k.a; the call
 * runs while holding owner's j monitor with owner.l bound to the given client.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class am extends q.g {
    private com.google.android.gms.common.api.i client;
    private JSONObject json;
    private q owner;

    am(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.client = client;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            this.owner.l.a(this.client);
            try {
                // Only the JSON varies from one request to the next; the other six arguments are
                // constants.
                this.owner.k.a(this.a, 0, -1L, null, 1, null, this.json);
            } catch (IOException | hg e) {
                // IOException and hg become a Status of code 2100.
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
