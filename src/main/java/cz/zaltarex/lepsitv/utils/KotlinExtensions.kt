/*
 * Two helpers: a stream copy that suspends between chunks, and a check whether the app's own
 * package info lists a permission among its requested ones.
 */
package cz.zaltarex.lepsitv.utils

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.yield
import java.io.InputStream
import java.io.OutputStream

// Copies chunk by chunk, yielding between chunks so the coroutine can be cancelled.
suspend fun InputStream.cancelableCopyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    val buffer = ByteArray(bufferSize)
    var read = read(buffer)
    var copied = 0L
    while (read >= 0) {
        // A cancelled job makes yield throw, leaving already-written chunks in out.
        yield()
        out.write(buffer, 0, read)
        copied += read
        read = read(buffer)
    }
    return copied
}

fun Context.hasPermission(permission: String): Boolean {
    // Any lookup exception, or a null package info or permission list, yields false.
    return runCatching {
        packageManager.getPackageInfo(applicationContext.packageName, PackageManager.GET_PERMISSIONS)
            ?.requestedPermissions
            ?.find { it == permission }?.let { true} ?: false
    }.getOrDefault(false)

}
