/*
 * Calls owner.k.a with only the inherited a field and no JSON, while holding owner's j monitor,
 * binding owner.l to the client for that call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;

import java.io.IOException;

final class az extends q.g {
    private q owner;
    private com.google.android.gms.common.api.i client;

    az(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client) {
        super(apiClient);
        this.owner = owner;
        this.client = client;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            this.owner.l.a(this.client);
            try {
                // Only IOException is caught and turned into a Status of code 2100; other
                // exceptions propagate after the finally block resets owner.l.
                this.owner.k.a(this.a);
            } catch (IOException e) {
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
