/*
 * Runs one request while holding owner's j monitor, handing the stored id array and JSON to
 * owner.k.a with owner.l set to this request's client.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class aj extends q.g {
    private com.google.android.gms.common.api.i client;
    private int[] ids;
    private JSONObject json;
    private q owner;

    aj(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, int[] ids, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.client = client;
        this.ids = ids;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            this.owner.l.a(this.client);
            try {
                this.owner.k.a(this.a, this.ids, this.json);
            } catch (IOException | hg e) {
                // Neither failure is rethrown; the request is completed through the inherited a
                // methods with a Status of code 2100.
                a(a(new Status(2100)));
            } finally {
                // This runs in finally on success and failure alike, so owner.l does not keep this
                // client after the call.
                this.owner.l.a(null);
            }
        }
    }
}
