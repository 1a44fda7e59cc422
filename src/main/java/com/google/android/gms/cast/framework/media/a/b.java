/*
 * Binds views to holders of type a and keeps each holder in step with the current cast session's
 * media client. The constructor registers this object with the session manager for sessions of
 * type e and tries to attach to the current session. Start-type callbacks attach through c(l) and
 * end-type callbacks detach through j(). While attached, this object listens on the media client;
 * each of that client's callbacks runs k(), which calls c() on every holder, and then forwards to
 * the optional listener e. Bind methods assert the main thread and end in b(View, a), and i()
 * undoes the setup.
 */
package com.google.android.gms.cast.framework.media.a;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.ad;
import android.support.annotation.p;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.R;
import com.google.android.gms.cast.framework.e;
import com.google.android.gms.cast.framework.l;
import com.google.android.gms.cast.framework.m;
import com.google.android.gms.cast.framework.media.f;
import com.google.android.gms.cast.framework.n;
import com.google.android.gms.common.internal.aq;
import com.google.android.gms.f.eh;
import com.google.android.gms.f.ej;
import com.google.android.gms.f.el;
import com.google.android.gms.f.en;
import com.google.android.gms.f.er;
import com.google.android.gms.f.es;
import com.google.android.gms.f.et;
import com.google.android.gms.f.eu;
import com.google.android.gms.f.ex;
import com.google.android.gms.f.ez;
import com.google.android.gms.f.fa;
import com.google.android.gms.f.fc;
import com.google.android.gms.f.fe;
import com.google.android.gms.f.fg;
import com.google.android.gms.f.fi;
import com.google.android.gms.f.fj;
import com.google.android.gms.f.fk;
import com.google.android.gms.f.fl;
import com.google.android.gms.f.fm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class b implements f.a, n {
    // Bound views and the controllers attached to each of them.
    private final Map<View, List<a>> c_3 = new HashMap<>();
    // Position views that follow seek bar drags.
    final Set<fk> d = new HashSet<>();
    private final m b;
    /**
     * Media client of the attached session; it is non-null exactly while attached, which is what
     * g() tests.
     */
    private f f;
    /**
     * Single optional listener, called after each refresh; a later a(f.a) replaces it.
     */
    private f.a e;
    private final Activity a;

    /**
     * Registration comes before the attach attempt, so a session that is already running is picked
     * up at once and later sessions arrive through the callbacks.
     */
    public b(Activity activity) {
        this.a = activity;
        this.b = com.google.android.gms.cast.framework.c.a(activity).b();
        this.b.a(this, e.class);
        c(this.b.b());
    }

    /**
     * A view may carry several holders, and duplicates are kept. If already attached, the new
     * holder receives the current session, and then k() refreshes every holder, not only the new
     * one; otherwise the holder waits for c(l).
     */
    private final void b(View view, a holder) {
        List<a> list = this.c_3.get(view);
        if (list == null) {
            list = new ArrayList<>();
            this.c_3.put(view, list);
        }
        list.add(holder);
        if (g()) {
            holder.a(this.b.b());
            k();
        }
    }

    private final void c(l session) {
        // Attaches only when not yet attached, the session is an e and o() is true; a repeated
        // start callback while attached does nothing, so this listener is not added to the client
        // twice.
        if (!g() && (session instanceof e)) {
            e castSession = (e) session;
            if (castSession.o()) {
                this.f = castSession.a();
                // A null media client leaves the binder detached, and holders are not notified.
                if (this.f != null) {
                    this.f.a(this);
                    for (List<a> list : this.c_3.values()) {
                        for (a holder : list) {
                            holder.a(castSession);
                        }
                    }
                    k();
                }
            }
        }
    }

    private final void j() {
        // Holders are released first, then this listener is removed from the client and the field
        // cleared, after which g() is false; calling this again while detached does nothing.
        if (g()) {
            for (List<a> list : this.c_3.values()) {
                for (a holder : list) {
                    holder.b();
                }
            }
            this.f.b(this);
            this.f = null;
        }
    }

    private final void k() {
        for (List<a> list : this.c_3.values()) {
            for (a holder : list) {
                holder.c();
            }
        }
    }

    public void a(ImageView imageView, @ad com.google.android.gms.cast.framework.media.b params, @p int resId) {
        aq.b("Must be called from the main thread.");
        b(imageView, new el(imageView, this.a, params, resId, null));
    }

    public void a(ImageView imageView, @ad com.google.android.gms.cast.framework.media.b params, View view) {
        aq.b("Must be called from the main thread.");
        b(imageView, new el(imageView, this.a, params, 0, view));
    }

    /**
     * Deprecated overloads wrap the int in a new b(i, 0, 0) and otherwise match the overloads
     * above.
     */
    @Deprecated
    public void a(ImageView imageView, int i, @p int resId) {
        aq.b("Must be called from the main thread.");
        b(imageView, new el(imageView, this.a, new com.google.android.gms.cast.framework.media.b(i, 0, 0), resId, null));
    }

    @Deprecated
    public void a(ImageView imageView, int i, View view) {
        aq.b("Must be called from the main thread.");
        b(imageView, new el(imageView, this.a, new com.google.android.gms.cast.framework.media.b(i, 0, 0), 0, view));
    }

    public void a(@ad ImageView imageView, @ad Drawable drawable, @ad Drawable drawable2, Drawable drawable3, View view, boolean flag) {
        aq.b("Must be called from the main thread.");
        b(imageView, new ex(imageView, this.a, drawable, drawable2, drawable3, view, flag));
    }

    public void a(ImageView imageView) {
        aq.b("Must be called from the main thread.");
        b(imageView, new eu(imageView, this.a));
    }

    public void b(ImageView imageView, @ad com.google.android.gms.cast.framework.media.b params, @p int resId) {
        aq.b("Must be called from the main thread.");
        b(imageView, new ej(imageView, this.a, params, resId));
    }

    @Deprecated
    public void b(ImageView imageView, int i, @p int resId) {
        aq.b("Must be called from the main thread.");
        b(imageView, new ej(imageView, this.a, new com.google.android.gms.cast.framework.media.b(i, 0, 0), resId));
    }

    /**
     * Each session callback casts its session to e and forwards to a typed overload; a session of
     * any other type would throw ClassCastException.
     */
    @Override
    public void a(l session) {
        b((e) session);
    }

    @Override
    public void a(l session, int i) {
        d((e) session, i);
    }

    @Override
    public void a(l session, String str) {
        b((e) session, str);
    }

    @Override
    public void a(l session, boolean flag) {
        a((e) session, flag);
    }

    public boolean g() {
        aq.b("Must be called from the main thread.");
        return this.f != null;
    }

    public f h() {
        aq.b("Must be called from the main thread.");
        return this.f;
    }

    /**
     * Stores a single listener; passing null stops forwarding.
     */
    public void a(f.a listener) {
        aq.b("Must be called from the main thread.");
        this.e = listener;
    }

    @Override
    public void b(l session) {
        a((e) session);
    }

    @Override
    public void b(l session, int i) {
        c((e) session, i);
    }

    @Override
    public void b(l session, String str) {
        a((e) session, str);
    }

    public void b(TextView textView, String str) {
        aq.b("Must be called from the main thread.");
        b(textView, Collections.singletonList(str));
    }

    public void b(TextView textView, List<String> list) {
        aq.b("Must be called from the main thread.");
        b(textView, new es(textView, list));
    }

    /**
     * Negates the offset and reuses a(View, long); for example, an offset of 30000 builds an fc
     * with -30000.
     */
    public void b(View view, long offset) {
        aq.b("Must be called from the main thread.");
        a(view, -offset);
    }

    public void b(TextView textView) {
        aq.b("Must be called from the main thread.");
        b(textView, new fi(textView));
    }

    public void b(View view, int i) {
        aq.b("Must be called from the main thread.");
        b(view, new fg(view, i));
    }

    @Override
    public void c(l session, int i) {
        b((e) session, i);
    }

    public void a(TextView textView, List<String> list) {
        aq.b("Must be called from the main thread.");
        b(textView, new et(textView, list));
    }

    public void c(View view, int i) {
        aq.b("Must be called from the main thread.");
        b(view, new fm(view, i));
    }

    public void b(View view) {
        aq.b("Must be called from the main thread.");
        b(view, new en(view, this.a));
    }

    public void c(View view) {
        aq.b("Must be called from the main thread.");
        b(view, new eh(view, this.a));
    }

    @Override
    public void d(l session, int i) {
        a((e) session, i);
    }

    /**
     * These two typed callbacks, reached from b(l, String) and a(l, boolean), attach to the
     * session; c(l) ignores them when already attached.
     */
    public void a(e session, String str) {
        c(session);
    }

    public void b(e session, String str) {
    }

    public void a(e session, boolean flag) {
        c(session);
    }

    /**
     * Defaults the interval to 1000L, as the other short progress, seek bar and position bindings
     * do.
     */
    public void a(ProgressBar bar) {
        a(bar, 1000L);
    }

    public void a(ProgressBar bar, long interval) {
        aq.b("Must be called from the main thread.");
        b(bar, new ez(bar, interval));
    }

    public void a(TextView textView, boolean trackSeekBar) {
        a(textView, trackSeekBar, 1000L);
    }

    public void a(TextView textView, boolean trackSeekBar, long interval) {
        aq.b("Must be called from the main thread.");
        // The view receives the invalid-position text from resources. With tracking on it is also
        // added to d so seek bar drags reach it, and in either case it is bound like any other
        // holder.
        fk positionView = new fk(textView, interval, this.a.getString(R.string.cast_invalid_stream_position_text));
        if (trackSeekBar) {
            this.d.add(positionView);
        }
        b(textView, positionView);
    }

    public void a(View view, long offset) {
        aq.b("Must be called from the main thread.");
        b(view, new fc(view, offset));
    }

    public void a(View view, int i) {
        aq.b("Must be called from the main thread.");
        b(view, new fe(view, i));
    }

    public void a(View view) {
        aq.b("Must be called from the main thread.");
        b(view, new er(view));
    }

    public void a(View view, a holder) {
        aq.b("Must be called from the main thread.");
        b(view, holder);
    }

    public void a(TextView textView) {
        aq.b("Must be called from the main thread.");
        b(textView, new fj(textView, this.a.getString(R.string.cast_invalid_stream_duration_text), null));
    }

    public void a(TextView textView, View view) {
        aq.b("Must be called from the main thread.");
        b(textView, new fj(textView, this.a.getString(R.string.cast_invalid_stream_duration_text), view));
    }

    public void a(SeekBar bar) {
        a(bar, 1000L);
    }

    public void a(SeekBar bar, long interval) {
        aq.b("Must be called from the main thread.");
        // Each seek bar gets its own c listener holding this binder, which the listener uses to
        // reach d.
        c seekListener = new c(this);
        b(bar, new fa(bar, interval, seekListener));
    }

    public void a(TextView textView, String str) {
        aq.b("Must be called from the main thread.");
        a(textView, Collections.singletonList(str));
    }

    @Override
    public void e() {
        for (List<a> list : this.c_3.values()) {
            for (a holder : list) {
                holder.d();
            }
        }
        if (this.e != null) {
            this.e.e();
        }
    }

    public void i() {
        // Teardown order: detach from the media client, drop all holders, unregister from the
        // session manager, then drop the listener.
        aq.b("Must be called from the main thread.");
        j();
        this.c_3.clear();
        this.b.b(this, e.class);
        this.e = null;
    }

    public void a(e session) {
    }

    public void b(e session) {
    }

    /**
     * The int overloads b, c and a, reached from c(l, int), b(l, int) and d(l, int), all detach;
     * d(e, int) does not.
     */
    public void b(e session, int i) {
        j();
    }

    public void d(e session, int i) {
    }

    public void c(e session, int i) {
        j();
    }

    public void a(e session, int i) {
        j();
    }

    /**
     * Each media client callback refreshes every holder first, then forwards the same call to the
     * optional listener.
     */
    @Override
    public void a() {
        k();
        if (this.e != null) {
            this.e.a();
        }
    }

    @Override
    public void c() {
        k();
        if (this.e != null) {
            this.e.c();
        }
    }

    @Override
    public void f() {
        k();
        if (this.e != null) {
            this.e.f();
        }
    }

    @Override
    public void b() {
        k();
        if (this.e != null) {
            this.e.b();
        }
    }

    @Override
    public void d() {
        k();
        if (this.e != null) {
            this.e.d();
        }
    }

    /**
     * Same pattern as b(View, int) and c(View, int), with an fl holder.
     */
    public void d(View view, int i) {
        aq.b("Must be called from the main thread.");
        b(view, new fl(view, i));
    }
}
