/*
 * Asks the update server whether a newer build exists by sending the installed version name and
 * code, and takes a non-empty response body as the download link. downloadAndInstallUpdate reads
 * the link stored by checkNewVersion, so it must follow a check that returned true. It downloads
 * to the cache directory, confirms that the file opens as a JAR and launches the system installer.
 * IOExceptions propagate from both steps.
 */
package cz.zaltarex.lepsitv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import cz.zaltarex.lepsitv.ProjectApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.jar.JarFile;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Automatické stažení a nainstalování nové verze
 */
public class UpdateApp {
    private Context mContext;
    /**
     * Set only by checkNewVersion; it is empty after a failed or empty response.
     */
    private String mNewVersionDownloadLink;
    private File mCacheDirectory;

    private static final String CHECK_URL = "https://www.tvguide.example/api/apk_verze.php";

    public class UpdateCheckFailedException extends Exception {
        public UpdateCheckFailedException(Throwable cause) {
            super(cause);
        }
    }

    public UpdateApp(Context context) {
        mContext = context;
        mCacheDirectory = new StorageUtils().getCacheDirectory(mContext);
    }

    /**
     * Returns an empty string if MD5 is unavailable; each byte is appended without zero padding.
     */
    private String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void startInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.getAbsoluteFile()),"application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public boolean checkNewVersion() throws UpdateCheckFailedException, IOException {

        try {
            // Get information about app version currently installed
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String vName = pInfo.versionName;
            int vCode = pInfo.versionCode;

            // Every parameter is URI-encoded; the current time makes each URL unique, so no cached
            // answer is reused.
            String checkUrl = CHECK_URL + "?v=" + Uri.encode(vName) + "&vc=" + Uri.encode(Integer.toString(vCode)) + "&d=" + Uri.encode(md5("")) + "&tmp=" + Uri.encode(String.valueOf(System.currentTimeMillis()));

            Request request = new Request.Builder().url(checkUrl).build();

            Response response = ProjectApp.getHttpClient().newCall(request).execute();
            // Cleared before reading, so an unsuccessful response leaves it empty and the method
            // returns false.
            mNewVersionDownloadLink = "";
            if (response.isSuccessful()) {
                 // Get answer about a new version from the server
                 mNewVersionDownloadLink = response.body().string();
            }

            DebugLog.d("UpdateApp.checkNewVersion() - check "+ checkUrl + " -> " + response.code());
            DebugLog.d("UpdateApp.checkNewVersion() - new download link: "+ mNewVersionDownloadLink);
            response.close();

            // Checking the empty server response
            return !TextUtils.isEmpty(mNewVersionDownloadLink);


        } catch (IOException e) {
            // IOExceptions are rethrown unchanged; any other failure, such as an unknown package
            // name, is logged and wrapped.
            throw e;
        } catch (Exception e) {
            DebugLog.wtf("Update check failed", e);
            throw new UpdateCheckFailedException(e);
        }
    }

    // @return: true, pokud byla updatovana aplikace, jinak false
    public boolean downloadAndInstallUpdate() throws IOException {
        try {
            URL url = new URL(mNewVersionDownloadLink);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            mCacheDirectory.mkdirs();
            File outputFile = new File(mCacheDirectory, "tvp-downloadAndInstallUpdate.apk");
            // Deletes the previous download so it cannot be installed again by mistake.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            InputStream is = c.getInputStream();

            FileOutputStream fos = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            int len1 = 0;
            try {
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                fos.close();
                is.close();
            }
            // Readable by all users, so the installer, which runs as a separate app, can read it
            // from the private cache.
            outputFile.setReadable(true, false);


            try {
                // Opening the file as a JarFile checks its zip structure: a truncated file or an
                // error page throws, and the method returns false without installing.
                new JarFile(outputFile.getAbsoluteFile()).close();
                DebugLog.d("downloadAndInstallUpdate soubor "+outputFile.getAbsoluteFile()+" "+outputFile.length());
                startInstallIntent(outputFile);
            } catch (Exception ex) {
                DebugLog.wtf("downloadAndInstallUpdate soubor poskozen "+outputFile.getAbsoluteFile()+" "+outputFile.length() ,ex);
                return false;
            }


            return  true;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Failures that are not IOExceptions are logged, and the method returns false.
            DebugLog.wtf("UpdateAPP", "Update error! " + e.getMessage());
        }
        return false;
    }
}
