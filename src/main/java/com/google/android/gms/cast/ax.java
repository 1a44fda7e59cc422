/*
 * Sends a double level plus JSON to owner.k.a while holding owner's j monitor, with owner.l bound
 * to the given client for the call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;

import org.json.JSONObject;

final class ax extends q.g {
    private com.google.android.gms.common.api.i client;
    private double level;
    private JSONObject json;
    private q owner;

    ax(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, double level, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.client = client;
        this.level = level;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            this.owner.l.a(this.client);
            try {
                this.owner.k.a(this.a, this.level, this.json);
            } catch (IllegalArgumentException | IOException | hg e) {
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
