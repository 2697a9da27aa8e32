/*
 * Binds the four required child views of the activity_play layout to final fields, so callers
 * reach them without their own lookups. Both inflate overloads end in bind, and bind can also be
 * called on a root that was inflated elsewhere. A missing child is logged through DebugLog and
 * then thrown, so a returned binding always has every field set.
 */
package cz.zaltarex.lepsitv.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.zaltarex.lepsitv.lib.R;

import cz.alrino.android.fw.DebugLog;

public final class ActivityPlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PlayerView videoView;

  @NonNull
  public final WebView webView;

  private ActivityPlayBinding(@NonNull RelativeLayout rootView,
      @NonNull MediaRouteButton mediaRouteButton, @NonNull ProgressBar progressBar,
      @NonNull PlayerView videoView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.mediaRouteButton = mediaRouteButton;
    this.progressBar = progressBar;
    this.videoView = videoView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; the parent, when given, only supplies layout
    // params, and the root is attached by hand below. Passing attachToParent as true therefore
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.media_route_button;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.videoView;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast holds only when the layout's root element is a RelativeLayout, matching the type
      // that getRoot returns.
      return new ActivityPlayBinding((RelativeLayout) rootView, mediaRouteButton, progressBar,
          videoView, webView);
    }
    // Turns the numeric id of the first missing child into its resource name, in package:type/name
    // form, for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    DebugLog.e("Missing required view with ID: ".concat(missingId));
    // Reached only when a required child is missing, which the caller cannot bind without.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
