/*
 * While holding owner's j monitor, forwards a MediaInfo, a boolean, a time value, a long id array
 * and JSON to owner.k.a, with owner.l set to the given client for the call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;

import java.io.IOException;

import org.json.JSONObject;

final class an extends q.g {
    private com.google.android.gms.common.api.i client;
    private MediaInfo mediaInfo;
    private boolean flag;
    private long time;
    private long[] ids;
    private JSONObject json;
    private q owner;

    an(q owner, com.google.android.gms.common.api.i apiClient, com.google.android.gms.common.api.i client, MediaInfo mediaInfo, boolean flag, long time, long[] ids, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.client = client;
        this.mediaInfo = mediaInfo;
        this.flag = flag;
        this.time = time;
        this.ids = ids;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            this.owner.l.a(this.client);
            try {
                // The catch lists only IOException, so any other exception propagates to the
                // caller once the finally block has reset owner.l; an IOException yields a Status
                // of code 2100.
                this.owner.k.a(this.a, this.mediaInfo, this.flag, this.time, this.ids, this.json);
            } catch (IOException e) {
                a(a(new Status(2100)));
            } finally {
                this.owner.l.a(null);
            }
        }
    }
}
