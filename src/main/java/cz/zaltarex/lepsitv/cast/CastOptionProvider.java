/*
 * Supplies the Cast framework configuration: the receiver application id, a media notification
 * with toggle-playback and stop-casting actions whose tap opens PlayerActivity, and an image
 * picker for artwork. The framework creates this provider and calls getCastOptions. It then asks
 * MediaImagePicker for an image whenever media artwork is needed.
 */
package cz.zaltarex.lepsitv.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import cz.zaltarex.lepsitv.PlayerActivity;

import java.util.Arrays;
import java.util.List;

public final class CastOptionProvider implements OptionsProvider {
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // Returning null adds no session providers beyond the default Cast one.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context appContext) {
        // The index array {0, 1} puts both actions, toggle playback and stop casting, into the
        // compact notification view.
        NotificationOptions notificationOptions = new NotificationOptions.Builder().setActions(Arrays.asList(new String[]{"com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK", "com.google.android.gms.cast.framework.action.STOP_CASTING"}), new int[]{0, 1}).setTargetActivityClassName(PlayerActivity.class.getName()).build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder().setImagePicker(new MediaImagePicker()).setNotificationOptions(notificationOptions).build();
        // The receiver id string is passed as written, and the media options carry both the image
        // picker and the notification settings.
        return new CastOptions.Builder().setReceiverApplicationId("CAST_RECEIVER_APP_ID").setCastMediaOptions(mediaOptions).build();
    }

    public static final class MediaImagePicker extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints hints) {
            WebImage webImage;
            // Metadata that is null or has no images gives no artwork.
            if (mediaMetadata == null || !mediaMetadata.hasImages()) {
                return null;
            }
            List<WebImage> images = mediaMetadata.getImages();
            // A single image serves every request; with more, a hint type of 0 takes the first image and
            // any other value takes the second.
            if (images.size() == 1) {
                webImage = images.get(0);
            } else if (hints.getType() == 0) {
                webImage = images.get(0);
            } else {
                webImage = images.get(1);
            }
            return webImage;
        }
    }
}
