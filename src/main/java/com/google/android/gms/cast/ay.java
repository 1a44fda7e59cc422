/*
 * Forwards a boolean and JSON to owner.k.a while holding owner's j monitor, setting owner.l to the
 * given client before the call and clearing it after.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class ay extends q.g {
    private com.google.android.gms.common.api.i client;
    private boolean flag;
    private JSONObject json;
    private q owner;

    ay(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, boolean flag, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.client = client;
        this.flag = flag;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            this.owner.l.a(this.client);
            try {
                this.owner.k.a(this.a, this.flag, this.json);
            } catch (IOException | hg e) {
                // IOException and hg are not rethrown; the request completes with a Status of code
                // 2100.
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
