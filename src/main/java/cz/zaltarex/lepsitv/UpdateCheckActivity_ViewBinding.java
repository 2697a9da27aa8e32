/*
 * Binds UpdateCheckActivity's progress bar and text view fields in the same way. The constructor
 * fills both from the decor view or a given root and fails on a missing or mismatched view. unbind
 * clears them and the target, and refuses to run twice.
 */
package cz.zaltarex.lepsitv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UpdateCheckActivity_ViewBinding implements Unbinder {
  private UpdateCheckActivity target;

  @UiThread
  public UpdateCheckActivity_ViewBinding(UpdateCheckActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateCheckActivity_ViewBinding(UpdateCheckActivity target, View source) {
    this.target = target;

    target.vProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'vProgressBar'", ProgressBar.class);
    target.vTextView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'vTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateCheckActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vProgressBar = null;
    target.vTextView = null;
  }
}
