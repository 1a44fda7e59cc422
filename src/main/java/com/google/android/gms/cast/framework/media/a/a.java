/*
 * Base holder for a view's controller: a(session) caches the session's media client or null, b()
 * drops it, and c() and d() are empty hooks.
 */
package com.google.android.gms.cast.framework.media.a;

import com.google.android.gms.cast.framework.e;
import com.google.android.gms.cast.framework.media.f;

public class a {
    private f a;

    public f a() {
        return this.a;
    }

    public void a(e session) {
        this.a = session != null ? session.a() : null;
    }

    public void b() {
        this.a = null;
    }

    public void c() {
    }

    public void d() {
    }
}
