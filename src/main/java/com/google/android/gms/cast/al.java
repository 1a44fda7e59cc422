/*
 * Calls owner.k.a while holding owner's j monitor with the fixed arguments 0, -1L, null, -1, null
 * plus the caller's JSON, setting owner.l to the client beforehand and back to null afterwards.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class al extends q.g {
    private com.google.android.gms.common.api.i client;
    private JSONObject json;
    private q owner;

    al(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, JSONObject json) {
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
                // This differs from the am request only in the fifth argument, which is -1 here
                // and 1 there.
                this.owner.k.a(this.a, 0, -1L, null, -1, null, this.json);
            } catch (IOException | hg e) {
                // Failures are reported as a Status of code 2100 rather than thrown.
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
