package cz.zaltarex.lepsitv.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings

object DeviceUtils {
    /**
     * A TV is a device whose UI mode is television.
     */
    fun isTV(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * The device's Android id, or "" when it has none.
     */
    fun getDeviceIdentification(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
