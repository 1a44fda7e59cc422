// Stand-in for the Google Cast SDK's ImagePicker (play-services-cast-framework), which is not
// served here: picks which of a media's images the cast notification and controllers show.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public abstract class ImagePicker {
    public abstract WebImage onPickImage(MediaMetadata mediaMetadata, int imageHint);
}
