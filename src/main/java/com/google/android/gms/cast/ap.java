/*
 * Looks up the stored item id through q.access$700 while holding owner's j monitor. Only when that
 * lookup returns something other than -1 does it send a one-element id array and the JSON to
 * owner.k.a, with owner.l bound to the client.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class ap extends q.g {
    private int itemId;
    private com.google.android.gms.common.api.i client;
    private JSONObject json;
    private q owner;

    ap(q owner, com.google.android.gms.common.api.i apiClient, int itemId, com.google.android.gms.common.api.i client, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.itemId = itemId;
        this.client = client;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            // A -1 result skips the send and completes at once with a Status of code 0.
            if (q.access$700(this.owner, this.itemId) != -1) {
                this.owner.l.a(this.client);
                try {
                    // The single id is wrapped in a new array, the same form that aj passes for
                    // several ids.
                    this.owner.k.a(this.a, new int[]{this.itemId}, this.json);
                } catch (IOException | hg e) {
                    // IOException and hg become a Status of code 2100.
                    a(a(new Status(2100)));
                } finally {
                    this.owner.l.a(null);
                }
            } else {
                a(a(new Status(0)));
            }
        }
    }
}
