/*
 * Gives page script access to system-level actions: exiting the process, reading the app version,
 * an identifier string, choosing the player, flushing cookies, starting an update task, and the
 * music stream volume. The player choice is posted to the UI thread, while volume calls go
 * straight to AudioManager. Mute and unmute share savedVolume, so a mute stores the current level
 * and a later unmute restores it, at least 1.
 */
package cz.zaltarex.lepsitv;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import cz.zaltarex.lepsitv.utils.DebugLog;
import cz.zaltarex.lepsitv.utils.SilentUpdateAppTask;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WebAppInterface_classSystem {
    private final MainActivity mainActivity;
    WebAppInterface_classSystem(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * Hashes the default-charset bytes of text and appends each digest byte as hex from its
     * unsigned value; returns an empty string if MD5 is unavailable.
     */
    private String md5(String text) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(text.getBytes());
            byte[] digest = m.digest();
            StringBuilder hexString = new StringBuilder();
            for(int i=0; i<digest.length; i++)
                hexString.append(Integer.toHexString(0xFF & digest[i]));
            return hexString.toString();
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    @JavascriptInterface
    public void BackToExit() {
        if ("release".contentEquals("galaxy")) {
            DebugLog.d("Exit");
            System.exit(0);
        }
    }

    @JavascriptInterface
    public void Exit() {
        DebugLog.d("Exit");
        // Ends the whole process at once, without finishing the activity.
        System.exit(0);
    }

    @JavascriptInterface
    public String GetVerzeAPK() {
        try {
            // A lookup failure, such as NameNotFoundException, lands in the catch and gives an
            // empty string.
            final PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            final String version = pInfo.versionName;
            final int verCode = pInfo.versionCode;
            return version;
        }
        catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public String Indetification() {
        mainActivity.getApplicationContext();
        // The hash result is passed through Uri.encode before it is returned to script.
        return Uri.encode(md5(""));
    }

    @JavascriptInterface
    public void SwitchPlayer(String playerName) {
        Runnable runnable;
        // Only the exact, case-sensitive string exo selects player 1; any other name selects 0,
        // and a null name throws from equals.
        if (playerName.equals("exo")) {
            runnable = new Runnable() {
                public void run() {
                    mainActivity.switchPlayer(1);
                }
            };
        } else {
            runnable = new Runnable() {
                public void run() {
                    mainActivity.switchPlayer(0);
                }
            };
        }
        // switchPlayer runs later on the UI thread, so the log line below can appear before the
        // switch happens.
        mainActivity.runOnUiThread(runnable);
        DebugLog.d("SwitchPlayer " + playerName);
    }

    @JavascriptInterface
    public void SyncCookie() {
        // Writes the WebView's in-memory cookies to persistent storage.
        CookieManager.getInstance().flush();
    }

    @JavascriptInterface
    public void UpdateAPK() {
        new SilentUpdateAppTask(mainActivity.getApplicationContext()).execute("");
    }

    @JavascriptInterface
    public int VolumeGet() {
        AudioManager audio = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        DebugLog.d("VolumeGet " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Reads STREAM_MUSIC, which ranges from 0 to the value VolumeGetMax returns.
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @JavascriptInterface
    public int VolumeGetMax() {
        AudioManager audio = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @JavascriptInterface
    public void VolumeSet(final int value) {
        AudioManager audio = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        // Flags of 0 set the level without showing the system volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        DebugLog.d("VolumeSet " + value);
    }

    /**
     * Level saved by the last mute; it starts at 0, which the unmute path raises to 1.
     */
    int savedVolume = 0;

    @JavascriptInterface
    public void VolumeSetMute(boolean mute) {
        DebugLog.d("VolumeSetMute " + (mute ? "1": "0"));
        int act = 0;
        AudioManager audio = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        // Example: at level 7, a mute saves 7 and sets 0, then an unmute sets 7; a second mute in
        // a row saves 0, so the next unmute sets 1.
        if (mute)
            savedVolume = this.VolumeGet();
        else {
            // never restore to a silent volume
            if (savedVolume == 0)
                savedVolume = 1;
            act = savedVolume;
        }

        VolumeSet(act);
    }
}
