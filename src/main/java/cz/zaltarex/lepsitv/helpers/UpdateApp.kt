/*
 * Downloads an APK from a URL through the shared OkHttp client, checks that it opens as a JAR
 * archive, and then starts the system installer for it. downloadAndInstallUpdate drives the flow:
 * it runs the request synchronously, calls download only for a successful response with a body,
 * and hands the saved file to startInstallIntent. downloadAndInstallUpdateAsync runs that flow on
 * the IO dispatcher in the lifecycle's coroutine scope, so the work is cancelled with that
 * lifecycle. Cancellation is rethrown at each level, while other failures are logged and reported
 * as false.
 */
package cz.zaltarex.lepsitv.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.ConfigProviderLocator
import cz.zaltarex.lepsitv.utils.StorageUtils
import cz.zaltarex.lepsitv.utils.cancelableCopyTo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.jar.JarFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.promisesBody

class UpdateApp(private val context: Context, private val lifecycle: Lifecycle) {
    @Throws(IOException::class)
    private suspend fun download(response: Response): File {
        val downloadDirectory = StorageUtils().getCacheDirectory(context)
        downloadDirectory.mkdirs()
        // The file name is fixed, so each download replaces the previous one in the cache
        // directory.
        val destinationFile = File(downloadDirectory, "tvp-downloadAndInstallUpdate.apk")
        if (destinationFile.exists()){
            destinationFile.delete()
        }
        try {
            FileOutputStream(destinationFile).use { fos ->
                response.body!!.byteStream().use { fis ->
                    fis.cancelableCopyTo(fos)
                }
            }
        } catch (e: CancellationException) {
            // a cancelled download leaves an incomplete file behind
            destinationFile.delete()
            // Rethrowing lets the cancellation reach downloadAndInstallUpdate, which also rethrows
            // it rather than returning false.
            throw e
        }
        return destinationFile
    }

    private fun startInstallIntent(apkFile: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.getUriForFile(context, "${ConfigProviderLocator.getAppPackageName()}.provider", apkFile)
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                data = uri
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
        } else {
            // Older versions take a plain file URI, so the file is made world-readable for the
            // installer.
            apkFile.setReadable(true, false)
            val uri = Uri.parse("file://${apkFile.absoluteFile}")
            @Suppress("DEPRECATION")
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    suspend fun downloadAndInstallUpdate(url: String): Boolean {
        return try {
            DebugLog.d("UpdateApp.downloadAndInstallUpdate($url)")
            val okHttpClient = ConfigProviderLocator.httpClient
            val request = Request.Builder().url(url).build()
            val response = okHttpClient.newCall(request).execute()
            response.use {
                // Only a successful response whose body promises content is downloaded; any other
                // response returns false.
                val hasBody = response.isSuccessful && response.promisesBody()
                when (hasBody) {
                    true -> {
                        // Each yield lets a pending cancellation stop the work before and after
                        // the download.
                        yield()
                        val download = download(response)
                        yield()
                        runCatching {
                            // A truncated or non-archive download throws here, so the result is
                            // false instead of an install attempt.
                            JarFile(download.absoluteFile).close()
                            DebugLog.d("UpdateApp.downloadAndInstallUpdate($url), path: ${download.absoluteFile}, size:${download.length()}")
                            startInstallIntent(download)
                            true
                        }.onFailure { e ->
                            DebugLog.wtf("UpdateApp.downloadAndInstallUpdate($url) file corrupted", e)
                        }.getOrDefault(false)
                    }
                    else -> false
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DebugLog.wtf("UpdateApp.downloadAndInstallUpdate($url) failed", e)
            false
        }
    }

    fun downloadAndInstallUpdateAsync(url: String) {
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            downloadAndInstallUpdate(url)
        }
    }
}
