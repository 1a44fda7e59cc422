/*
 * Calls owner.k.a while holding owner's j monitor with the constants 0, -1L, null, 0, then the
 * stored target, then the JSON, keeping owner.l set to the given client during the call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class ao extends q.g {
    private com.google.android.gms.common.api.i client;
    private int target;
    private JSONObject json;
    private q owner;

    ao(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, int target, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.client = client;
        this.target = target;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            this.owner.l.a(this.client);
            try {
                // Integer.valueOf boxes target because this slot takes a reference type; the al
                // and am requests pass null here.
                this.owner.k.a(this.a, 0, -1L, null, 0, Integer.valueOf(this.target), this.json);
            } catch (IOException | hg e) {
                // IOException and hg end the request with a Status of code 2100.
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
