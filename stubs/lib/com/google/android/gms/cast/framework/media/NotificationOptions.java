// Stand-in for the Google Cast SDK's NotificationOptions (play-services-cast-framework), which is
// not served here: the cast notification's actions and the activity it opens. No cast device is
// found on its own here, so no cast notification is shown and the options keep nothing.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    private NotificationOptions() {
    }

    public static class Builder {
        /** compatActionIndices pick, from actions, the ones shown in the compact notification. */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions();
        }
    }
}
