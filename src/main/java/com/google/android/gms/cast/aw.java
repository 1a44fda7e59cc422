/*
 * Passes a long time value, an int option and JSON to owner.k.a while holding owner's j monitor,
 * with owner.l set to the given client during the call and reset to null after it.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class aw extends q.g {
    private com.google.android.gms.common.api.i client;
    private long time;
    private int option;
    private JSONObject json;
    private q owner;

    aw(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, long time, int option, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.client = client;
        this.time = time;
        this.option = option;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            this.owner.l.a(this.client);
            try {
                // Neither time nor option is checked here, and an IOException or hg from this call
                // becomes a Status of code 2100.
                this.owner.k.a(this.a, this.time, this.option, this.json);
            } catch (IOException | hg e) {
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
