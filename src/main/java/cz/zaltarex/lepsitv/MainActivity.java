/*
 * Hosts the TV web page in a WebView layered with a video container, and links the two. onCreate
 * selects the native player, wires page-load and error callbacks, exposes the classPlayer and
 * classSystem Java objects to the page, loads the page and schedules an hourly silent update
 * check. The public methods setpos, SetLayout, switchPlayer and stopurl move, size or swap the
 * video view and player, posting view changes to the UI thread. Key presses and pause/resume are
 * forwarded to the page through classSystem calls. Load failures hand over to RestartActivity, and
 * a page found not ready after an activity result is reloaded.
 */
package cz.zaltarex.lepsitv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cz.zaltarex.lepsitv.utils.DebugLog;
import cz.zaltarex.lepsitv.utils.Player;
import cz.zaltarex.lepsitv.utils.Player_ExoPlayer;
import cz.zaltarex.lepsitv.utils.Player_VideoView;
import cz.zaltarex.lepsitv.utils.SilentUpdateAppTask;
import cz.zaltarex.lepsitv.utils.VolumeReceiver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

/**
 * Hlavní aktivita aplikace
 *
 */

public class MainActivity extends ProjectBaseActivity {

    WebView webView;
    /**
     * Chooses which branch of onCreate sets up the WebView: the full client with JavaScript
     * bridges when true, a bare chrome client otherwise.
     */
    boolean useOnlineUrl = true;

    /**
     * Stav pripravenosti webstranky (-1 nezjisteno, 0 nepripravena, 1 pripravena)
     */
    int readyState = -1;


    /**
     * Player
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerType {}

    /**
     * Values accepted by switchPlayer; PlayerType marks such int parameters, but with SOURCE
     * retention it leaves no trace at run time.
     */
    public static final int PLAYER_NATIVE = 0;
    public static final int PLAYER_EXO = 1;

    private ViewGroup vVideoView;
    /**
     * Current player; switchPlayer replaces it, and it is released in onStop and before each
     * replacement.
     */
    Player player;

    /**
     * Runs the hourly update check; onDestroy removes it.
     */
    private final Handler handler = new Handler();

    /**
     * Indikace, že délaný init přehrávače (v onStart aktivitu)
     */
    private boolean mPlayerDelayedInit;

    /**
     * Replaced with a new receiver bound to the WebView each time a page finishes loading.
     */
    VolumeReceiver mVolumeReceiver;

    String layoutMode;
    /**
     * Video rectangle in pixels, computed by setpos and read later by its UI-thread runnable.
     */
    int videoLeft;
    int videoTop;
    int videoWidth;
    int videoHeight;

    ProgressBar vProgress;


    /**
     * Spusteni aplikace
     */
    public static void call(Activity fromActivity) {
        // CLEAR_TOP brings an existing MainActivity in the task forward and closes the activities
        // above it, instead of stacking another copy.
        Intent intent = new Intent(fromActivity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromActivity.startActivity(intent);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableFullScreen();
        setContentView(R.layout.activity_main);

        // Container that switchPlayer fills with the inflated player layout, so it must be looked
        // up before that call below.
        this.vVideoView = (ViewGroup)findViewById(R.id.videoView);

        this.webView = (WebView)findViewById(R.id.webView);

        vProgress = (ProgressBar) findViewById(R.id.progressBar);
        vProgress.setVisibility(View.GONE);

        // Vychozi typ prehravace je natimvy
        switchPlayer(PLAYER_NATIVE);

        // Bug 5497
        AndroidBug5497Workaround.assistActivity(this);

        if(useOnlineUrl) {
            webView.setWebViewClient(new WebViewClient() {

                /**
                 * aktualni stav webstranky
                 */
                boolean pageReady = false;

                // Each finished load resets pageReady and asks the page whether it is ready; the
                // progress bar is hidden only on a true answer. evaluateJavascript passes the
                // result as JSON text, so only a JavaScript boolean true yields the string true.
                @Override
                public void onPageFinished(WebView view, String url) {
                    DebugLog.d("MainActivity.vWebview.onPageFinished");

                    mVolumeReceiver = new VolumeReceiver(MainActivity.this.webView);

                    pageReady = false;

                    // Overeni pripravenosti
                    try {
                        webView.evaluateJavascript("(function() { return classSystem.Ready(); })()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                pageReady = value.equals("true");
                                DebugLog.d("Nacteno classReady " + value + " = " + pageReady);
                                if (pageReady) {
                                    vProgress.setVisibility(View.GONE);
                                } else {
                                    DebugLog.d("MainActivity.vWebview.evaluateJavascript - not ready");
                                }
                            }
                        });
                    }
                    catch(Exception e) {
                        // If the script cannot even be submitted, the activity gives way to
                        // RestartActivity.
                        DebugLog.d("MainActivity.vWebview.evaluateJavascript - not ready");
                        RestartActivity.call(MainActivity.this);
                    }
                }

                // Callback for main-page load failures; each call restarts through
                // RestartActivity.
                @Override
                public void onReceivedError(final WebView view, final int errorCode, final String description, String failingUrl) {
                    DebugLog.e("MainActivity.vWebview.onReceivedError:  " + errorCode + " " + description + " " + failingUrl);
                    RestartActivity.call(MainActivity.this);
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(final WebView view, final WebResourceRequest req, final WebResourceError rerr) {
                    // Only main-frame failures are forwarded, so a broken image or script inside
                    // the page does not trigger a restart.
                    if (req.isForMainFrame()) onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }

                @Override
                public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    DebugLog.e("MainActivity.vWebview.onReceivedHttpError: " + errorResponse.getStatusCode());
                    // Only a 5xx status on the main frame restarts; 4xx responses and subresource
                    // errors are just logged.
                    if(errorResponse.getStatusCode() >= 500 && request.isForMainFrame()) {
                        RestartActivity.call(MainActivity.this);
                    }
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    DebugLog.v("MainActivity.vWebview.shouldInterceptRequest() - " + url);
                    // Logs each requested URL and leaves loading to the default handling.
                    return super.shouldInterceptRequest(view, url);
                }
            });

            // Javascript a ostatni pro komunikaci
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // Compatibility mode lets the HTTPS page load some plain HTTP content instead of
            // blocking all of it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Both objects become globals named classPlayer and classSystem in the page's
            // JavaScript, and each is given this activity.
            webView.addJavascriptInterface(new WebAppInterface_classPlayer(this), "classPlayer");
            webView.addJavascriptInterface(new WebAppInterface_classSystem(this), "classSystem");

            // Online verze
            // + detekce tv nebo mobil
            UiModeManager uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
            getApplicationContext();

            if("release".contentEquals("galaxy")) {
                String udid = "";
                String promoakce = "galaxy";

                webView.loadUrl(
                    "https://www.streaming.example/onlinetv/" +
                    "?zarizeni=" +  (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION ? "androidtv" : "android") +
                    "&promoakce=" + promoakce +
                    "&s=" +
                    "&tmp=" + Uri.encode(String.valueOf(System.currentTimeMillis())) +
                    "&zarizeni_id=" + udid +
                    "&token=" + md5("1" + udid + "tv")
                );
            }
            else {
                // The device parameter is androidtv when the UI mode manager reports a television
                // and android otherwise; tmp carries the current time, so each load has a distinct
                // URL.
                webView.loadUrl(
                    "https://www.streaming.example/onlinetv/" +
                    "?zarizeni=" +  (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION ? "androidtv" : "android") +
                    "&s=" +
                    "&tmp=" + Uri.encode(String.valueOf(System.currentTimeMillis())) +
                    "&zarizeni_id=" + ""
                );
            }

            // A transparent page background lets a video view behind the WebView show through.
            webView.setBackgroundColor(0); // Transparent

            // Kresleni videa na android >= 4.4
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        }
        else {
            // Fallback setup with no error handling, bridges or ready check, only JavaScript and a
            // chrome client.
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("http://iptv.streaming.example/?tmp=" + Uri.encode(String.valueOf(System.currentTimeMillis())));
        }


        // nastavení fokusu
        webView.requestFocus();

        // Kontrola aktualizace hned a pak kazdou hodinu
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new SilentUpdateAppTask(getApplicationContext()).execute("");
                // The runnable posts itself again, so the first check runs once the message loop
                // reaches it, then every 60 minutes until onDestroy clears the handler.
                handler.postDelayed(this, TimeUnit.MINUTES.toMillis(60));
            }
        }, 0);
    }

    private void enableFullScreen() {
        // Each flag is XOR-ed into the current visibility bits, toggling it; the SDK checks limit
        // each flag to the release that introduced it.
        int uiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * MD5 hash retezce jako hex string
     */
    public final static String md5(final String s) {
        // Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
        // digits; if MD5 is unavailable, the stack trace is printed and an empty string is
        // returned.
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash.
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String.
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit bytes: toHexString gives a for 0x0A, which becomes 0a, keeping
                // two digits per byte.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void SetLayout(String newState) {
        // Stored in a field that the runnable reads only when it runs, so two quick calls both
        // apply the later mode.
        layoutMode = newState;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params;
                // Only the exact string FILL stretches the video container over the parent; any
                // other mode wraps its content, centred either way.
                if(layoutMode.equals("FILL"))
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                else
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,0,0);
                // -1 is RelativeLayout's TRUE anchor value for verb rules such as
                // CENTER_IN_PARENT.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                vVideoView.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes below 10 trigger a readiness check of the page, and others are ignored.
        // readyState is -1 while the answer is pending, then 1 or 0.
        if(resultCode < 10) {

            DebugLog.d("MainActivity.onActivityResult " + resultCode + " - RELOAD vWebview");

            readyState = -1;

            try {
                webView.evaluateJavascript("(function() { return classSystem.Ready(); })()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        DebugLog.d("MainActivity.onActivityResult ready2 html", value);
                        readyState =  value.equals("true") ? 1 : 0;
                        DebugLog.d("MainActivity.onActivityResult ready2 = " + (readyState == 1 ? "Ano" : "Ne"));

                        if(readyState == 0) {
                            // Stranka neni pripravena - znovu nacist
                            String url = webView.getUrl();
                            // Loading about:blank first forces a fresh load of the same URL; the
                            // progress bar stays up until onPageFinished sees a ready page.
                            webView.loadUrl("about:blank");
                            webView.loadUrl(url);
                            vProgress.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            catch(Exception e) {
                DebugLog.wtf("MainActivity.onActivityResult() failed", e);
            }
        }
    }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
        // Key and scan codes are kept as decimal strings, which are spliced into the script and
        // compared below.
        String keyCode = String.valueOf(event.getKeyCode());
        String scancode = String.valueOf(event.getScanCode());

        DebugLog.d("MainActivity.dispatchKeyEvent(" + keyCode + "," + scancode + " - " + (event.getAction() == KeyEvent.ACTION_UP ? "up" : "down"));

        // Odeslani udalosti
        try {
            // Every key event, down and up, goes to the page first. Any action other than up is
            // reported as keyappdown. The key code is passed as a number and the scan code as a
            // quoted string.
            webView.evaluateJavascript("(function() { classSystem.ControllerKey(" + keyCode + ", '" + (event.getAction() == KeyEvent.ACTION_UP ? "keyappup" : "keyappdown") + "', '" + scancode + "'); })()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
        catch (Exception e) { DebugLog.e("Chyba key"); }

        // Zablokovani vestavenych ovladacek
        if(keyCode.equals("164")) return true;
        // Key 164 is consumed here, and key 111 is reported unhandled without reaching the
        // activity's normal dispatch; all other keys continue to super.
        if(keyCode.equals("111")) return false;

      return super.dispatchKeyEvent(event);
    }

    /**
     * Back does nothing here, so the ControllerKey call the page already received is the only
     * reaction to it.
     */
    @Override
    public void onBackPressed() {
        // zablokovani klavesy zpet
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Tells the page that the activity went to the background; a failure to submit the
            // script is only logged.
            webView.evaluateJavascript("(function() { classSystem.Pause(); })()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    DebugLog.d("classSystem.Pause()");
                }
            });
        }
        catch (Exception e) { DebugLog.e("CHYBA pause"); }
        DebugLog.d("APP onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is reset to IDLE before the page is told to resume.
        if(player!=null) player.setState("IDLE");
        try {
            webView.evaluateJavascript("(function() { classSystem.Unpause(); })()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    DebugLog.d("classSystem.Unpause()");
                }
            });
        }
        catch (Exception e) { DebugLog.e("CHYBA unpause"); }

        DebugLog.d("APP onResume");
    }


    public void setpos(int x1, int y1, int x2, int y2) {
        DebugLog.d("density: " + getResources().getDisplayMetrics().density);
        // Page coordinates in dp are scaled to pixels and truncated, and x2 and y2 are used as
        // width and height. With density 2, (10, 20, 300, 170) gives left 20, top 43, width 600
        // and height 337, with the top moved down and the height cut by 1.5 dp.
        videoLeft = (int) (x1 * getResources().getDisplayMetrics().density);
        videoTop = (int) ((y1 + 1.5) * getResources().getDisplayMetrics().density);
        videoWidth = (int) (x2 * getResources().getDisplayMetrics().density);
        videoHeight = (int) ((y2 - 1.5) * getResources().getDisplayMetrics().density);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.d("setpos " + videoLeft + "," + videoTop + "," + videoWidth + "," + videoHeight);
                RelativeLayout.LayoutParams params;

                // A non-zero sum puts the video in front at that rectangle. An all-zero call puts
                // the WebView in front and stretches the video behind it to fill the parent.
                if(videoLeft + videoTop + videoWidth + videoHeight > 0) {
                    vVideoView.bringToFront();
                    params = new RelativeLayout.LayoutParams(videoWidth,videoHeight);
                    params.setMargins(videoLeft,videoTop, 0, 0);
                }
                else {
                    webView.bringToFront();
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(0,0,0,0);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                }

                vVideoView.setLayoutParams(params);
                DebugLog.d("setpos ok");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If a player already exists, it is initialised now; otherwise the flag asks switchPlayer
        // to initialise the next player it creates.
        boolean delayed = true;
        if (this.player != null) {
            this.player.init();
            delayed = false;
        }

        mPlayerDelayedInit = delayed;
    }

    /**
     * Zastaveni prehravani stavajiciho streamu
     */
    public void stopurl() {
        // A call made before any player exists is logged and ignored.
        if (player == null) {
            DebugLog.e("MainActivity.stopurl() called without setup player type by switchPlayer()");
            return;
        }
        player.stop();
    }

    public void switchPlayer(@PlayerType int type) {
        try {

            // The old player is released and the flag is set, so a replacement created after start
            // is initialised straight away.
            if (player != null) {
                player.release();

                // Pripravit na zpozdeny init
                mPlayerDelayedInit = true;
            }

            View fragmentView;
            if (type == PLAYER_NATIVE) {
                player = new Player_VideoView(this);
                vVideoView.removeAllViews();
                // The container is emptied first, so only one player layout lives in it. With
                // attachToRoot true, inflate returns the container, and the lookup searches the
                // fresh layout.
                fragmentView = LayoutInflater.from(this).inflate(R.layout.part_videoview, vVideoView, true);
                player.setVideoView(fragmentView.findViewById(R.id.videoPlayerView));
            } else if (type == PLAYER_EXO) {
                player = new Player_ExoPlayer(this);
                vVideoView.removeAllViews();
                fragmentView = LayoutInflater.from(this).inflate(R.layout.part_exoplayer, vVideoView, true);
                player.setVideoView(fragmentView.findViewById(R.id.videoPlayerView));
            } else {
                // This and any other failure is caught below and only logged, so callers get no
                // exception.
                throw new IllegalArgumentException("Unknown player type requested in switchPlayer() method");
            }

            if (this.mPlayerDelayedInit) {
                player.init();
            }

            player.setWebView(this.webView);

            // Po zmene playeru vratit focus do webview
            webView.requestFocus();
        }
        catch (Exception e) {
            DebugLog.wtf("MainActivity.switchPlayer() failed", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player when the activity leaves the screen; onStart initialises the same
        // instance again on return.
        if (player != null) player.release();
    }

    @Override
    protected void onDestroy() {
        // Removes the hourly update runnable and anything else queued on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
