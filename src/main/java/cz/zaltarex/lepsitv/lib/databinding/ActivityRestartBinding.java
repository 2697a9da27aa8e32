/*
 * Holds the required views of the activity_restart layout: a LinearLayout root, three buttons and
 * an error text view. Either inflate overload ends in bind, which checks the children in a fixed
 * order and stops at the first missing one, so the error names only that id. A complete set yields
 * a binding whose fields are all non-null.
 */
package cz.zaltarex.lepsitv.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.zaltarex.lepsitv.lib.R;

import cz.alrino.android.fw.DebugLog;

public final class ActivityRestartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final Button btnSetupConnection;

  @NonNull
  public final TextView txtError;

  private ActivityRestartBinding(@NonNull LinearLayout rootView, @NonNull Button btnExit,
      @NonNull Button btnRetry, @NonNull Button btnSetupConnection, @NonNull TextView txtError) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnRetry = btnRetry;
    this.btnSetupConnection = btnSetupConnection;
    this.txtError = txtError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRestartBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach, so the root's layout params
    // stay unset.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRestartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent can only shape the layout params; the explicit addView
    // then attaches the root and needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_restart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRestartBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.btnExit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnSetupConnection;
      Button btnSetupConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnSetupConnection == null) {
        break missingId;
      }

      id = R.id.txtError;
      TextView txtError = ViewBindings.findChildViewById(rootView, id);
      if (txtError == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root class
      // fails here with a ClassCastException.
      return new ActivityRestartBinding((LinearLayout) rootView, btnExit, btnRetry,
          btnSetupConnection, txtError);
    }
    // id still holds the value set just before the failed lookup: for example R.id.btnRetry if
    // btnExit was found but btnRetry was not.
    String missingId = rootView.getResources().getResourceName(id);
    DebugLog.e("Missing required view with ID: ".concat(missingId));
    // Reached only when a required child is missing, which the caller cannot bind without.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
