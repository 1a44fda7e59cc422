// Stand-in for the Google Cast SDK's CastMediaOptions (play-services-cast-framework), which is not
// served here: the media part of CastOptions that CastOptionsProvider builds.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final String expandedControllerActivityClassName;

    private CastMediaOptions(Builder builder) {
        expandedControllerActivityClassName = builder.expandedControllerActivityClassName;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static class Builder {
        private String expandedControllerActivityClassName;

        /** No notification or controller shows a media image here, so no image is picked. */
        public Builder setImagePicker(ImagePicker imagePicker) {
            return this;
        }

        /** No cast device is found on its own, so no cast notification is shown. */
        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            this.expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
