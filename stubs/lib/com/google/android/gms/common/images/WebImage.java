// Stand-in for Google Play services' WebImage (play-services-basement), which is not served here:
// an image a cast device fetches by its URL. Nothing here shows a media image, so it keeps none.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    public WebImage(Uri url) {
        if (url == null)
            throw new IllegalArgumentException("url is null");
    }
}
