/*
 * Base activity that follows network connectivity while it is in the foreground and schedules a
 * delayed recheck after the connection drops. onPostResume sets this activity as the listener of
 * the shared NetworkStateReceiver and enables it, and onPause clears the listener and disables it.
 * onDisconnected posts message 1 to the main-thread handler with a 15 second delay, handleMessage
 * turns that message into recheckConnection, and onConnected or onStop remove it. The restarting
 * flag is set in onRestart and cleared in onPostResume, so one restart reports the offline state
 * once rather than twice.
 */
package cz.zaltarex.lepsitv;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import unnamed.DebugFlags;
import unnamed.Logger;
import unnamed.NetworkStateReceiver;
import unnamed.bu3;
import unnamed.cd1;
import unnamed.cv3;
import unnamed.d7;
import unnamed.eu3;
import unnamed.ko3;
import unnamed.nb0;

public abstract class OnlineStatusActivity extends d7 implements NetworkStateReceiver.Listener, Handler.Callback {
    public static final Companion companion = new Companion(null);
    /**
     * The handler is bound to the main looper with this activity as its callback, so handleMessage
     * runs on the UI thread; onDisconnected, onConnected and onStop all act on its queue.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Set by onRestart and read then cleared by the onPostResume that follows it.
     */
    public boolean restarting;

    // Pads the view by the system bar insets and consumes them
    public static eu3 applyInsetsPadding(View v, eu3 insets) {
        cd1 systemBarInsets = insets.f(eu3.m.e());
        v.setPadding(systemBarInsets.a, systemBarInsets.b, systemBarInsets.c, systemBarInsets.d);
        return eu3.b;
    }

    /**
     * Each flag separately chooses which of the two controller calls gets its type mask, so the
     * system bars and the keyboard can be set apart; the final b(2) call runs whatever the flags
     * are.
     */
    public final void setBarsVisibility(boolean systemVisible, boolean keyboardVisible) {
        cv3 controller = bu3.a(getWindow(), getWindow().getDecorView());
        if (systemVisible) {
            controller.c(eu3.m.d() | eu3.m.a());
        } else {
            controller.a(eu3.m.d() | eu3.m.a());
        }
        if (keyboardVisible) {
            controller.c(eu3.m.c());
        } else {
            controller.a(eu3.m.c());
        }
        controller.b(2);
    }

    /**
     * Reached through handleMessage 15 seconds after a disconnection; it reads the receiver's
     * current state and logs it, making no other change.
     */
    public final void recheckConnection() {
        NetworkStateReceiver instance = NetworkStateReceiver.instance;
        Context applicationContext = getApplicationContext();
        Logger.debug("ProjectBaseActivity.onOfflineLater(), is connection already: " + instance.isNetworkConnected(applicationContext));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A started activity that returns result code 10 also closes this one; any other code
        // leaves it open.
        if (resultCode == 10) {
            finish();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Below API level 35 no inset listener is attached, so the content view keeps its own
        // padding.
        if (Build.VERSION.SDK_INT >= 35) {
            ko3.Y(findViewById(android.R.id.content), OnlineStatusActivity::applyInsetsPadding);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared before the receiver is disabled, so a paused activity gets no
        // connectivity callbacks.
        NetworkStateReceiver instance = NetworkStateReceiver.instance.setListener(null);
        Context applicationContext = getApplicationContext();
        instance.enable(applicationContext, false);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        NetworkStateReceiver instance = NetworkStateReceiver.instance;
        NetworkStateReceiver receiver = instance.setListener(this);
        Context applicationContext = getApplicationContext();
        receiver.enable(applicationContext, true);
        // After a restart the offline state was already reported in onRestart()
        if (!instance.isNetworkConnected(getApplicationContext()) && !this.restarting) {
            onDisconnected();
        }
        // Cleared after every resume. After stop, restart and resume while offline, onRestart
        // reports the drop and this check is skipped; after a plain pause and resume, restarting
        // is false and the check here reports it.
        this.restarting = false;
    }

    @Override
    public void onRestart() {
        Logger.debug("ProjectBaseActivity.onRestart()");
        super.onRestart();
        NetworkStateReceiver instance = NetworkStateReceiver.instance;
        Context applicationContext = getApplicationContext();
        if (!instance.isNetworkConnected(applicationContext)) {
            onDisconnected();
        }
        // Set after the check, so the onPostResume that follows this restart skips its own offline
        // report.
        this.restarting = true;
    }

    @Override
    public void onStart() {
        Logger.debug("ProjectBaseActivity.onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping every pending message cancels a scheduled recheck, so it cannot fire while the
        // activity is stopped.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message code 1 starts a recheck; every message is reported as handled by returning
        // true.
        if (msg.what == 1) {
            recheckConnection();
        }
        return true;
    }

    @Override
    public void onDisconnected() {
        Logger.debug("ProjectBaseActivity.onOffline()");
        if (DebugFlags.instance.isEnabled()) {
            Toast.makeText(this, "OFFLINE", 0).show();
        }
        Handler handler2 = this.handler;
        // Each disconnection queues another message, so two quick drops give two rechecks;
        // onConnected removes all of them at once.
        handler2.sendMessageDelayed(handler2.obtainMessage(1), 15000L);
    }

    @Override
    public void onConnected() {
        Logger.debug("ProjectBaseActivity.onOnline()");
        if (DebugFlags.instance.isEnabled()) {
            Toast.makeText(this, "ONLINE", 0).show();
        }
        this.handler.removeMessages(1);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(nb0 constructorMarker) {
            this();
        }
    }
}
