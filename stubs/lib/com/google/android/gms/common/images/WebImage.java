// Stand-in for Google Play services' WebImage (play-services-basement), which is not served here:
// an image a cast device fetches by its URL.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        if (url == null)
            throw new IllegalArgumentException("url is null");
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
