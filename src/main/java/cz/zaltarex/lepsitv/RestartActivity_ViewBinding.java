/*
 * Binds RestartActivity's retry button, error text and connection-setup button fields to views
 * found by id, searching the window's decor view unless another root is given. Each lookup is
 * required, so a missing view or a wrong type fails construction. unbind nulls those fields and
 * its own target reference, and a second unbind throws IllegalStateException.
 */
package cz.zaltarex.lepsitv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RestartActivity_ViewBinding implements Unbinder {
  private RestartActivity target;

  @UiThread
  public RestartActivity_ViewBinding(RestartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RestartActivity_ViewBinding(RestartActivity target, View source) {
    this.target = target;

    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'btnRetry'", Button.class);
    target.vTxtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'vTxtError'", TextView.class);
    target.vBtnSetupConnection = Utils.findRequiredViewAsType(source, R.id.btnSetupConnection, "field 'vBtnSetupConnection'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RestartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeat call hits the check above.
    this.target = null;

    target.btnRetry = null;
    target.vTxtError = null;
    target.vBtnSetupConnection = null;
  }
}
