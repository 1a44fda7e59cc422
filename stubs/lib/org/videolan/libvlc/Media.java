// Stand-in for LibVLC's Media (org.videolan.libvlc); the served libvlc carries only Android native
// libraries, which cannot load in this JVM host. A media is the URI to play. No real stream is
// opened here, so what the stream would tell VLC is fixed: it lasts defaultLength milliseconds
// (one hour unless a test sets it to the length of the item it plays), has one audio track and no
// subtitles, and these are known once the media is parsed or has started playing.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public static long defaultLength = 60 * 60 * 1000L;

    private final long length;
    boolean parsed = false;

    public Media(LibVLC libVlc, Uri uri) {
        this.length = defaultLength;
    }

    /** No stream is decoded here, so there is no decoder to choose. */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /** Options such as ":network-caching=1000" would tune the stream, which is not opened here. */
    public void addOption(String option) {
    }

    public boolean parse() {
        parsed = true;
        return true;
    }

    /** The player keeps its own reference, so the caller may release its one after setMedia. */
    public void release() {
    }

    /** The length in milliseconds, or -1 while the media is not parsed. */
    public long getDuration() {
        return parsed ? length : -1;
    }

    long getLength() {
        return length;
    }
}
