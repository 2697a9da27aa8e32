/*
 * Base for video players whose state is shown in a WebView page. Subclasses supply the media
 * operations. The shared load, pause, seek and stop methods switch the window's keep-screen-on
 * flag, and setState writes a state string into the page's classPlayer object. setWebView must be
 * called before setState, which runs script on that view.
 */
package cz.zaltarex.lepsitv.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public abstract class Player {
    Activity activity;
    WebView webView;

    public Player(Activity a) {
        activity = a;
    }

    final public void setWebView(WebView v) {
        webView = v;
    }

    abstract public void init();

    public void keepScreen(final boolean keepOn) {
        // Window flags must be changed on the UI thread, so the change is posted there and callers
        // may use any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepOn)
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Only keeps the screen on here, so a subclass override changes the flag only if it calls
     * super.
     */
    public void load(String url, float startTime, boolean autoplay) {
        keepScreen(true);
    }

    public void pause() {
        DebugLog.d("pause");
        keepScreen(false);
    }

    public void seek(float time) {
        DebugLog.d("seek " + time);
        keepScreen(true);
    }

    public void stop() {
        DebugLog.d("stop");
        keepScreen(false);
    }

    abstract public void release();

    abstract public void setVideoView(View view);

    abstract public float getCurrentTime();

    abstract public float getDuration();

    abstract public float getBufferLength();

    abstract public boolean isPlaying();

    abstract public boolean setSize(String size);

    public void setState(String state) {
        DebugLog.d("setState " + state);
        try {
            // the state is passed as a quoted JS string literal so it cannot break out of the script
            webView.evaluateJavascript("(function() { classPlayer.state = " + JSONObject.quote(String.valueOf(state)) + "; })()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } catch (Exception e) {
            // Errors are logged and swallowed, including the NullPointerException thrown when
            // setWebView has not yet been called.
            DebugLog.e("onPlayerStateChanged exception");
        }
    }


}
