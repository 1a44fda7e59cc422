/*
 * Sends the stored id array, beforeId and JSON to owner.k.a while holding owner's j monitor, with
 * owner.l pointing at the given client only for that call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class ak extends q.g {
    private com.google.android.gms.common.api.i client;
    private int[] ids;
    private int beforeId;
    private JSONObject json;
    private q owner;

    ak(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, int[] ids, int beforeId, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.client = client;
        this.ids = ids;
        this.beforeId = beforeId;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            this.owner.l.a(this.client);
            try {
                // beforeId is forwarded unchanged; nothing here checks it against the ids being
                // sent.
                this.owner.k.a(this.a, this.ids, this.beforeId, this.json);
            } catch (IOException | hg e) {
                // IOException and hg both end the request with a Status of code 2100 instead of
                // propagating.
                a(a(new Status(2100)));
            } finally {
                // Cleared in finally, so a failing call still resets owner.l.
                this.owner.l.a(null);
            }
        }
    }
}
