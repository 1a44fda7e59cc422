/*
 * Calls owner.k.c with the inherited a field and the JSON while holding owner's j monitor, with
 * owner.l set to the given client only for the call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class av extends q.g {
    private com.google.android.gms.common.api.i client;
    private JSONObject json;
    private q owner;

    av(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, JSONObject json) {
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
                this.owner.k.c(this.a, this.json);
            } catch (IOException | hg e) {
                // IOException and hg become a Status of code 2100, and the finally block resets
                // owner.l either way.
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
