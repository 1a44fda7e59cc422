// Stand-in for LibVLC's LibVLC (org.videolan.libvlc). The served libvlc carries only Android
// native libraries, which cannot load in this JVM host. Here it is the renderer instance that
// players and media are made from; its options (verbosity, deinterlacing) have no picture to apply
// to, and there is nothing native to free on release.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
