/*
 * Stand-in for the Cast framework (play-services-cast-framework), which needs Google Play services
 * and a Cast device, neither of which can be had here: only the members the app calls.
 */
package com.google.android.gms.cast.framework.media;

public final class CastMediaOptions {
    private final ImagePicker imagePicker;
    private final NotificationOptions notificationOptions;

    private CastMediaOptions(Builder builder) {
        imagePicker = builder.imagePicker;
        notificationOptions = builder.notificationOptions;
    }

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public static final class Builder {
        private ImagePicker imagePicker;
        private NotificationOptions notificationOptions;

        public Builder setImagePicker(ImagePicker imagePicker) {
            this.imagePicker = imagePicker;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
