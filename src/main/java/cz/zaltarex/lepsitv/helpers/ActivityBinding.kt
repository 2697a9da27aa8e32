package cz.zaltarex.lepsitv.helpers

import android.app.Activity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

/**
 * A view binding that is inflated on first use and set as the activity's content view then.
 */
fun <T : ViewBinding> activityBinding(activity: Activity, inflate: (LayoutInflater) -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) {
        inflate(activity.layoutInflater).also { activity.setContentView(it.root) }
    }
