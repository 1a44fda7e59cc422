// Stand-in for the Google Cast SDK's MediaInfo (play-services-cast), which is not served here:
// what a sender hands a cast device to play. Only the members the app calls, plus the getters the
// stand-in device and the tests read back.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private final MediaMetadata metadata;

    private MediaInfo(Builder builder) {
        contentId = builder.contentId;
        metadata = builder.metadata;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {
        private final String contentId;
        private MediaMetadata metadata;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty())
                throw new IllegalArgumentException("content id is empty");
            this.contentId = contentId;
        }

        /** The stand-in device plays any content type. */
        public Builder setContentType(String contentType) {
            return this;
        }

        /** The stand-in device plays every stream as buffered. */
        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
