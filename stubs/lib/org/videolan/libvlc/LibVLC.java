// Stand-in for LibVLC's LibVLC (org.videolan.libvlc). The served libvlc carries only Android
// native libraries, which cannot load in this JVM host. Here it is the renderer instance that
// players and media are made from; its options (verbosity, deinterlacing) are kept as given, with
// no picture to apply them to and nothing native to free on release.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = new ArrayList<>(options);
    }

    public void release() {
    }
}
