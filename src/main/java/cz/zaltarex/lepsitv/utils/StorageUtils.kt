package cz.zaltarex.lepsitv.utils

import android.content.Context
import java.io.File

class StorageUtils {
    /**
     * The app's cache directory, which the FileProvider shares (res/xml/file_paths.xml).
     */
    fun getCacheDirectory(context: Context): File = context.cacheDir
}
