/*
 * Downloads an APK from a URL and hands it to the system installer. startUpdate runs
 * downloadAndInstall on the IO dispatcher in the lifecycle owner's scope. That method fetches the
 * response, streams the body into a fixed file under external storage, checks that it opens as a
 * jar, and then calls installApk. installApk builds an install intent suited to the platform
 * version. Failures are logged and reported as false rather than thrown.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.util.concurrent.CancellationException
import java.util.jar.JarFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response

class UpdateApp(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
) {

    @WorkerThread
    private suspend fun downloadToFile(response: Response): File {
        val path = AppDirs().extStorage(context)
        path.mkdirs()
        // The file name is fixed, so each download replaces the previous one, and any old file is
        // deleted first.
        val file = File(path, "tvp-downloadAndInstallUpdate.apk")
        if (file.exists()) {
            file.delete()
        }
        try {
            file.outputStream().use { outputStream ->
                response.body.byteStream().use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        } catch (e: CancellationException) {
            // A cancelled copy leaves a partial file, so it is removed before the cancellation is
            // rethrown.
            file.delete()
            throw e
        }
        return file
    }

    @WorkerThread
    suspend fun downloadAndInstall(url: String): Boolean {
        try {
            Logger.d("UpdateApp.downloadAndInstallUpdate($url)")
            val client = Http.client()
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            // use closes the response on every path, including the early return of true from
            // inside the block.
            return response.use { r ->
                if (r.isSuccessful && r.isValid()) {
                    Awaiter.await()
                    val file = downloadToFile(r)
                    Awaiter.await()
                    try {
                        // Opening the download as a jar fails if the archive is damaged
                        JarFile(file.absoluteFile).close()
                        Logger.d(
                            "UpdateApp.downloadAndInstallUpdate($url)" +
                                    ", path: ${file.absoluteFile}, size:${file.length()}",
                        )
                        installApk(file)
                        return true
                    } catch (t: Throwable) {
                        Logger.e("UpdateApp.downloadAndInstallUpdate($url) file corrupted", t)
                    }
                    // This is reached only when the jar check or the install throws; the error is
                    // logged and the downloaded file stays in place.
                    false
                } else {
                    false
                }
            }
        } catch (e: Exception) {
            // Request, network and I/O failures, including a failed execute, are caught here and
            // yield false.
            Logger.e("UpdateApp.downloadAndInstallUpdate($url) failed", e)
        }
        return false
    }

    @MainThread
    fun startUpdate(url: String) {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            downloadAndInstall(url = url)
        }
    }

    fun installApk(file: File) {
        // From API 24 (N), the file is shared through a FileProvider whose authority is the
        // application id plus ".provider", and read permission is granted on the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.getUriForFile(
                context,
                "${Http.applicationId()}.provider",
                file,
            )
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            intent.data = uri
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        } else {
            // Older versions let the installer read the file by its path, so the file is made
            // readable by all first.
            file.setReadable(true, false)
            val intent = Intent(Intent.ACTION_VIEW)
            val path = "file://${file.absoluteFile}"
            val uri = Uri.parse(path)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

}
