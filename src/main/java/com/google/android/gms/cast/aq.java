/*
 * Checks the stored item id with q.access$700 while holding owner's j monitor. When the result is
 * not -1, it calls owner.k.a with that id, the stored time, the fixed null, 0 and null arguments,
 * and the JSON. Otherwise it completes with a Status of code 0.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class aq extends q.g {
    private int itemId;
    private com.google.android.gms.common.api.i client;
    private long time;
    private JSONObject json;
    private q owner;

    aq(q owner, com.google.android.gms.common.api.i apiClient, int itemId, com.google.android.gms.common.api.i client, long time, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.itemId = itemId;
        this.client = client;
        this.time = time;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            if (q.access$700(this.owner, this.itemId) != -1) {
                this.owner.l.a(this.client);
                try {
                    // Unlike the al, am and ao requests, the first two arguments here carry the
                    // item id and time instead of 0 and -1L.
                    this.owner.k.a(this.a, this.itemId, this.time, null, 0, null, this.json);
                } catch (IOException | hg e) {
                    // IOException and hg map to a Status of code 2100, and owner.l is still reset
                    // in finally.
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
