/*
 * Moves one item to a new position. While holding owner's j monitor, it finds the item's current
 * index with q.access$700, checks newIndex, and turns the target position into the id of the item
 * the moved one should precede. It then sends that id, a one-element id array and the JSON to
 * owner.k.a. A missing item or an unchanged position completes at once with a Status of code 0. A
 * negative newIndex completes with code 2001 and a message naming the value.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.f.gm;
import com.google.android.gms.f.hg;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

final class ar extends q.g {
    private int itemId;
    private int newIndex;
    private com.google.android.gms.common.api.i client;
    private JSONObject json;
    private q owner;

    ar(q owner, com.google.android.gms.common.api.i apiClient, int itemId, int newIndex, com.google.android.gms.common.api.i client, JSONObject json) {
        super(apiClient);
        this.owner = owner;
        this.itemId = itemId;
        this.newIndex = newIndex;
        this.client = client;
        this.json = json;
    }

    @Override
    protected final void a(gm impl) {
        synchronized (this.owner.j) {
            int currentIndex = q.access$700(this.owner, this.itemId);
            if (currentIndex != -1) {
                // Negative positions are rejected before any lookup; no upper bound is checked
                // here.
                if (this.newIndex < 0) {
                    a(a(new Status(2001, String.format(Locale.ROOT, "Invalid request: Invalid newIndex %d.", new Object[]{Integer.valueOf(this.newIndex)}))));
                    return;
                } else if (currentIndex == this.newIndex) {
                    a(a(new Status(0)));
                    return;
                } else {
                    // the moved item is placed before the item found at this index
                    int index;
                    // Moving forward skips one extra slot because the item still sits at its old
                    // index in the list being looked up. With currentIndex 1 and newIndex 3, the
                    // lookup uses index 4, and inserting before that entry leaves the moved item
                    // at position 3 once its old slot closes.
                    if (this.newIndex > currentIndex) {
                        index = this.newIndex + 1;
                    } else {
                        index = this.newIndex;
                    }
                    n item = this.owner.c().b(index);
                    // When owner.c().b returns null for the index, 0 is sent as beforeId.
                    int beforeId = item != null ? item.b() : 0;
                    this.owner.l.a(this.client);
                    try {
                        this.owner.k.a(this.a, new int[]{this.itemId}, beforeId, this.json);
                    } catch (IOException | hg e) {
                        // IOException and hg become a Status of code 2100.
                        a(a(new Status(2100)));
                    } finally {
                        this.owner.l.a(null);
                    }
                }
            } else {
                a(a(new Status(0)));
            }
        }
    }
}
