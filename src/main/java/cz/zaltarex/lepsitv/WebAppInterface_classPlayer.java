/*
 * Gives page script in the WebView control over the native player held by mainActivity. Query
 * methods call the player directly and return -1 or false if the call throws. Most commands are
 * posted to the UI thread with runOnUiThread, because WebView calls these methods on a background
 * thread. The size field remembers the last value passed to Size, so that Load and SeekPercentage
 * can apply it again after a new source or a seek.
 */
package cz.zaltarex.lepsitv;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cz.zaltarex.lepsitv.utils.DebugLog;

public class WebAppInterface_classPlayer {
    private final MainActivity mainActivity;
    private final Context mContext;
    /**
     * Written only inside the runnable posted by Size, so it changes on the UI thread; until Size
     * is first called it is the empty string.
     */
    private String size = "";

    WebAppInterface_classPlayer(MainActivity activity) {
        mainActivity = activity;
        mContext = activity.getApplicationContext();
    }

    @JavascriptInterface
    public float BufferLength() {
        // Stays -1 if getBufferLength throws, so script can tell a failed read from a real buffer
        // length.
        float ret = -1;
        try {
            ret = mainActivity.player.getBufferLength();
            DebugLog.d("BuffferLength:" + ret);
        } catch(Exception e){
            DebugLog.d("BuffferLength exception");
        }
        return ret;
    }

    // Create player
    @JavascriptInterface
    public void Create(String url) {
        DebugLog.d( "create");
        // Create is Load with d set to -1 and flag set to false.
        Load(url, -1, false);
    }

    @JavascriptInterface
    public float GetCurrentTime() {
        float ret = -1;
        try {
            ret = mainActivity.player.getCurrentTime();
            DebugLog.d("getcurrenttime " + ret);
        } catch(Exception e) {
        }
        return ret;
    }

    @JavascriptInterface
    public float GetDuration() {
        float ret = -1;
        try {
            ret = mainActivity.player.getDuration();
            DebugLog.v("getduration " + ret);
        } catch(Exception e) {
        }
        return ret;
    }

    @JavascriptInterface
    public int GetVolume() {
        // Fixed at 100 whatever the device volume is; the system interface's VolumeGet reads the
        // real stream level.
        return 100;
    }

    @JavascriptInterface
    public boolean Is() {
        return true;
    }

    @JavascriptInterface
    public boolean IsPlaying() {
        boolean ret = false;
        try {
            ret = mainActivity.player.isPlaying();
        } catch(Exception e) {
            DebugLog.d("isplaying EXCEPTION: " + e.toString());
        }
        DebugLog.d("isplaying " + ret);
        return ret;
    }

    @JavascriptInterface
    public void Load(final String url, final float d, final boolean flag) {
        DebugLog.d("Load");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.player.load(url, d, flag);
                // Size posts a second runnable, so the remembered size is applied only after this
                // load runnable has finished.
                Size(size);
            }
        });
    }

    @JavascriptInterface
    public void Mute() {
        DebugLog.d("mute");
    }

    @JavascriptInterface
    public void Pause() {
        DebugLog.d("Pause");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.player.pause();
            }
        });
    }

    @JavascriptInterface
    public void Play() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Play is done as a seek with -1, not as a separate play call on the player.
                mainActivity.player.seek(-1);
            }
        });
    }

    @JavascriptInterface
    public void SeekPercentage(float f) {
        DebugLog.d("seekpercentage " + f);
        // Unlike the other commands, this seek runs on the calling thread, not through
        // runOnUiThread; the size is then reapplied on the UI thread.
        mainActivity.player.seek(f);
        Size(size);
    }

    @JavascriptInterface
    public boolean SetPositionPlayer(final int x, final int y, final int width, final int height) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.setpos(x, y, width, height);
            }
        });
        // Returns true at once, before setpos has run, so the result says nothing about whether
        // positioning worked.
        return true;
    }

    @JavascriptInterface
    public void SetVolume(Integer volume) {
        // Only shows a short toast with the requested value; the player volume is left unchanged.
        Toast.makeText(mContext, "volume " + volume, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public boolean Size(final String newsize) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                size = newsize;
                mainActivity.player.setSize(size);
            }
        });
        return true;
    }

    @JavascriptInterface
    public void Stop() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.stopurl();
            }
        });
    }

    @JavascriptInterface
    public void UnMute() {
        DebugLog.d("unmute");
    }
}
