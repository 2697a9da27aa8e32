/*
 * Lets any Context fetch AppSettings, passing its application context.
 */
package cz.zaltarex.lepsitv

import android.content.Context

fun<T: Context> T.getSettings() = AppSettings.get(this.applicationContext)
