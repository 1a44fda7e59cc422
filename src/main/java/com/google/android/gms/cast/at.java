/*
 * Follows the same flow as the as request but calls owner.k.b with the inherited a field and the
 * JSON, holding owner's j monitor and binding owner.l to the client for the call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class at extends q.g {
    private com.google.android.gms.common.api.i client;
    private JSONObject json;
    private q owner;

    at(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, JSONObject json) {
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
                this.owner.k.b(this.a, this.json);
            } catch (IOException | hg e) {
                // Either failure ends the request with a Status of code 2100 instead of an
                // exception.
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
