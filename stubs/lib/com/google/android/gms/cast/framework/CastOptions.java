// Stand-in for the Google Cast SDK's CastOptions (play-services-cast-framework), which is not
// served here: the options CastOptionsProvider builds for CastContext.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private final CastMediaOptions castMediaOptions;

    private CastOptions(Builder builder) {
        castMediaOptions = builder.castMediaOptions;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    public static class Builder {
        private CastMediaOptions castMediaOptions;

        /** No receiver application runs here: the stand-in device plays what it is loaded with. */
        public Builder setReceiverApplicationId(String receiverApplicationId) {
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            this.castMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(this);
        }
    }
}
