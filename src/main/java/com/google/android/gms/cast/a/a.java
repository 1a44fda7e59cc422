/*
 * Wraps a delegate fn behind a set of request methods that each return a pending k<b> result or
 * pass a call through with no result. The static factory builds the delegate from a client, a
 * string and e.k, then hands a new wrapper to that delegate, which returns the k<a_2> result; with
 * the constructor private, that factory is the only way shown to get an instance. Most request
 * methods go through one private method that adds an integer code. Each overload without a string
 * argument fills the string from b(), which reads the delegate's current value.
 */
package com.google.android.gms.cast.a;

import com.google.android.gms.cast.e;
import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.q;
import com.google.android.gms.f.fn;

import org.json.JSONObject;

public final class a {
    public static final int m = 0;
    public static final int n = 1;
    public static final int o = 2;
    public static final int p = 3;
    public static final int q = 4;
    public static final int j = 0;
    public static final int k = 1;
    public static final int l = 2;
    public static final int a = 2150;
    public static final int b = 2151;
    public static final int h = 5;
    public static final int f = 3;
    public static final int g = 4;
    /**
     * Values 2 through 6 among these constants are the codes the request methods pass: e uses 2, a
     * uses 3, b uses 4, d uses 5 and c uses 6.
     */
    public static final int c = 0;
    public static final int d = 1;
    public static final int e_3 = 2;
    public static final int i = 6;
    private final fn r;

    public interface c {
        void a(String str, JSONObject json);

        void a(com.google.android.gms.cast.a.b first, com.google.android.gms.cast.a.b second);
    }

    public interface a_2 extends q {
        a a();
    }

    public interface b extends q {
        JSONObject d();

        String a();

        long c();
    }

    private a(fn delegate) {
        this.r = delegate;
    }

    public static k<a_2> a(i client, String str) {
        fn delegate = new fn(client, str, e.k);
        return delegate.a(new a(delegate));
    }

    /**
     * Single path for the coded requests; the string, code and JSON go to the delegate unchanged.
     */
    private final k<b> a(String str, int i, JSONObject json) {
        return this.r.a(str, i, json);
    }

    public final synchronized com.google.android.gms.cast.a.b a() {
        return this.r.b();
    }

    public final k<b> a(String str, JSONObject json) {
        return a(str, 3, json);
    }

    public final k<b> a(JSONObject json) {
        return a(b(), 3, json);
    }

    public final void a(c listener) {
        this.r.a(listener);
    }

    public final void a(String str) {
        this.r.b(str);
    }

    public final k<b> b(String str, JSONObject json) {
        return a(str, 4, json);
    }

    public final k<b> b(JSONObject json) {
        return a(b(), 4, json);
    }

    public final String b() {
        return this.r.c();
    }

    public final k<b> c(String str, JSONObject json) {
        return a(str, 6, json);
    }

    public final k<b> c(JSONObject json) {
        return a(b(), 6, json);
    }

    public final void c() {
        this.r.a();
    }

    public final k<b> d(String str, JSONObject json) {
        return a(str, 5, json);
    }

    public final k<b> d(JSONObject json) {
        return a(b(), 5, json);
    }

    public final boolean d() {
        return this.r.d();
    }

    public final k<b> e(String str, JSONObject json) {
        return a(str, 2, json);
    }

    public final k<b> e(JSONObject json) {
        return a(b(), 2, json);
    }

    /**
     * Unlike a through e, the f and g methods bypass the coded path and call separate delegate
     * methods, and g returns nothing.
     */
    public final k<b> f(String str, JSONObject json) {
        return this.r.b(str, json);
    }

    public final k<b> f(JSONObject json) {
        return f(b(), json);
    }

    public final void g(String str, JSONObject json) {
        this.r.a(str, json);
    }

    public final void g(JSONObject json) {
        g(b(), json);
    }
}
