package cz.zaltarex.lepsitv.cast;

import android.content.Context;

import cz.zaltarex.lepsitv.PlayerActivity;

import java.util.Arrays;
import java.util.List;

import unnamed.dz2;
import unnamed.jb1;
import unnamed.lb1;
import unnamed.ss3;
import unnamed.wo;
import unnamed.x42;
import unnamed.x72;
import unnamed.xo;
import unnamed.zr1;

public final class CastOptionProvider implements x72 {
    @Override
    public List<dz2> getAdditionalSessionProviders(Context appContext) {
        // No extra session providers are supplied.
        return null;
    }

    @Override
    public xo getCastOptions(Context appContext) {
        // Indices 0 and 1 select both listed actions, in list order, for the compact notification
        // view.
        x42 notificationOptions = new x42.a().b(Arrays.asList(new String[]{"com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK", "com.google.android.gms.cast.framework.action.STOP_CASTING"}), new int[]{0, 1}).c(PlayerActivity.class.getName()).a();
        wo mediaOptions = new wo.a().b(new CompactViewActionsProvider()).d(notificationOptions).a();
        xo build = new xo.a().c("CAST_RECEIVER_APP_ID").b(mediaOptions).a();
        return build;
    }

    public static final class CompactViewActionsProvider extends lb1 {
        @Override
        public ss3 b(zr1 mediaMetadata, jb1 type) {
            ss3 webImage;
            // Missing metadata or metadata without images gives null.
            if (mediaMetadata == null || !mediaMetadata.r()) {
                return null;
            }
            List images = mediaMetadata.k();
            // A single image serves every request; with more, o() of 0 takes the first image and
            // any other value takes the second.
            if (images.size() == 1) {
                webImage = (ss3) images.get(0);
            } else if (type.o() == 0) {
                webImage = (ss3) images.get(0);
            } else {
                webImage = (ss3) images.get(1);
            }
            return webImage;
        }
    }
}
