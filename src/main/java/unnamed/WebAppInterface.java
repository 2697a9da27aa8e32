/*
 * Bridges a WebView page to the Android host: the @JavascriptInterface methods are callable from
 * the page's script, and EventBus subscribers push player events back into the page by evaluating
 * `classSystem.*` scripts on the PlayerActivity. The page can query device state (network,
 * display, volume, orientation, versions, identifiers), open other apps, settings or share sheets,
 * control volume and picture-in-picture, and read or write a key/value store. UI-touching calls
 * are posted to the activity's UI thread, since bridge calls arrive on a WebView background
 * thread. The activity must call registerEventBus for the subscribers to receive events, and
 * unregisterEventBus to stop them.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import cz.zaltarex.lepsitv.PlayerActivity;
import cz.zaltarex.lepsitv.core.PlayerService;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WebAppInterface {
   /**
    * Host activity: receives every UI action, script evaluation and PiP call made through this
    * bridge.
    */
   public final PlayerActivity activity;
   /**
    * Application context, used where no activity is needed (permissions, services, storage,
    * analytics), so those calls don't depend on the activity's window.
    */
   public final Context appContext;
   /**
    * Volume captured by VolumeSetMute(true) and restored by VolumeSetMute(false); starts at 0.
    */
   public int savedVolume;
   /**
    * Holds the ClassSystemLocalStorage built by createStorage on the first getStorage call;
    * kotlin's default lazy is synchronized, so concurrent first calls still build it once.
    */
   public final Lazy storageLazy;
   /**
    * Set only by SetVolumeButtonDisable; read back through both getVolumeButtonDisabled and
    * IsVolumeButtonDisabled.
    */
   public boolean volumeButtonDisabled;

   public WebAppInterface(PlayerActivity activity) {
      this.activity = activity;
      Context applicationContext = activity.getApplicationContext();
      this.appContext = applicationContext;
      // Storage is not created here, only on first use through getStorage.
      this.storageLazy = LazyKt.lazy(() -> createStorage(this));
   }

   /**
    * Fallback for devices below API 23, which lack getActiveNetwork; a null or disconnected
    * NetworkInfo gives "NONE", and any type other than the three checked gives "UNKNOWN".
    */
   public final String getLegacyConnectionType(ConnectivityManager manager) {
      NetworkInfo networkInfo = manager.getActiveNetworkInfo();
      String type;
      if (networkInfo != null && networkInfo.isConnected()) {
         if (networkInfo.getType() == 1) {
            type = "wifi";
         } else if (networkInfo.getType() == 0) {
            type = "cellular";
         } else if (networkInfo.getType() == 9) {
            type = "wired";
         } else {
            type = "UNKNOWN";
         }
      } else {
         type = "NONE";
      }

      return type;
   }

   /**
    * Every local-storage bridge method goes through here, so the storage is first created by
    * whichever of them runs first.
    */
   public final ClassSystemLocalStorage getStorage() {
      return (ClassSystemLocalStorage)this.storageLazy.getValue();
   }

   /**
    * Pre-API-30 path of GetRefreshRate, reading the rate from the WindowManager's default display.
    */
   public final float getWindowRefreshRate() {
      Object systemService = this.activity.getSystemService("window");
      return ((WindowManager)systemService).getDefaultDisplay().getRefreshRate();
   }

   /**
    * Hashes the UTF encoding given by xq.b and hex-encodes each byte of the 16-byte digest; since
    * bytes are unpadded the result is 16 to 32 characters. Example: byte -85 becomes 171 after &
    * 255 and appends "ab", while byte 5 appends just "5". Returns "" if MD5 is unavailable.
    */
   public final String md5Hex(String value) {
      try {
         MessageDigest digest = MessageDigest.getInstance("MD5");
         digest.update(value.getBytes(xq.b));
         byte[] hash = digest.digest();
         StringBuilder builder = new StringBuilder();
         // Bytes are appended without zero padding
         for (byte hashByte : hash) {
            builder.append(Integer.toHexString(hashByte & 255));
         }

         return builder.toString();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Guarded by isRegistered so repeated calls register once; after registration the sticky
    * onNewTokenEvent gets the last token posted even if it was posted earlier.
    */
   public final void registerEventBus() {
      Logger.debug("WebAppInterfaceSystem.initEventBus()");
      EventBus eventBus = EventBus.getDefault();
      if (!eventBus.isRegistered(this)) {
         eventBus.register(this);
      }

   }

   /**
    * Guarded so calling it when not registered does nothing.
    */
   public final void unregisterEventBus() {
      Logger.debug("WebAppInterfaceSystem.initEventBus()");
      EventBus eventBus = EventBus.getDefault();
      if (eventBus.isRegistered(this)) {
         eventBus.unregister(this);
      }

   }

   public final boolean getVolumeButtonDisabled() {
      return this.volumeButtonDisabled;
   }

   @JavascriptInterface
   public final void BackToExit() {
      Logger.debug("WebAppInterfaceSystem.BackToExit()");
      this.Exit();
   }

   @JavascriptInterface
   public final void ChangeUserKey(String newUserKey) {
      Logger.debug("WebAppInterfaceSystem.ChangeUserKey()");
      AnalyticsManager.INSTANCE.setUserKey(newUserKey);
   }

   @JavascriptInterface
   public final void Exit() {
      Logger.debug("WebAppInterfaceSystem.Exit()");
      // The exit work is posted to the UI thread because bridge calls do not run on it; the method
      // returns before the activity finishes.
      this.activity.runOnUiThread(() -> exitOnUi(this));
   }

   @JavascriptInterface
   public final boolean ForceUpdateAPK(String arg) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.ForceUpdateAPK(");
      message.append(arg);
      message.append(')');
      Logger.debug(message.toString());
      // The install permission is checked only on API 26 and above; below that the update always
      // starts.
      if (Build.VERSION.SDK_INT >= 26 && !PermissionUtils.hasPermission(this.appContext, "android.permission.REQUEST_INSTALL_PACKAGES")) {
         Logger.warn("WebAppInterfaceSystem.ForceUpdateAPK(), mot possible because of missing permission");
         return false;
      } else {
         // Throws NullPointerException if the activity has no web view yet, rather than returning
         // false.
         UpdateApp updateApp = new UpdateApp(this.appContext, Objects.requireNonNull(this.activity.getWebView()));
         updateApp.startUpdate(arg);
         return true;
      }
   }

   @JavascriptInterface
   public final String GetAppLibVersion() {
      return "1.2.35";
   }

   @JavascriptInterface
   public final String GetConnectionType() {
      Object systemService = this.appContext.getSystemService("connectivity");
      ConnectivityManager manager = (ConnectivityManager)systemService;
      String type;
      // getActiveNetwork and NetworkCapabilities need API 23, so older devices use the NetworkInfo
      // path.
      if (Build.VERSION.SDK_INT < 23) {
         type = this.getLegacyConnectionType(manager);
      } else {
         NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
         if (capabilities == null) {
            type = "NONE";
         } else if (capabilities.hasTransport(1)) {
            type = "wifi";
         } else if (capabilities.hasTransport(0)) {
            type = "cellular";
         } else if (capabilities.hasTransport(3)) {
            type = "wired";
         } else if (capabilities.hasTransport(10)) {
            type = "satellite";
         } else {
            type = "UNKNOWN";
         }
      }

      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.GetConnectionType(): ");
      message.append(type);
      Logger.debug(message.toString());
      return type;
   }

   @JavascriptInterface
   public final float GetRefreshRate() {
      float fallback = 0.0F;

      try {
         // Activity.getDisplay exists from API 30; a null display there gives 0 rather than
         // falling back to the WindowManager.
         if (Build.VERSION.SDK_INT >= 30) {
            Display display = this.activity.getDisplay();
            return display != null ? display.getRefreshRate() : fallback;
         }

         return this.getWindowRefreshRate();
      } catch (Exception e) {
         Logger.error("WebAppInterfaceSystem.GetRefreshRate()");
         return 0.0F;
      }
   }

   @JavascriptInterface
   public final String GetScreenOrientationSensor() {
      // Reads the current configuration, not the orientation last requested by
      // SetScreenOrientationSensor; values other than portrait or landscape give "".
      int orientation = this.activity.getResources().getConfiguration().orientation;
      String result;
      if (orientation != 1) {
         if (orientation != 2) {
            result = "";
         } else {
            result = "landscape";
         }
      } else {
         result = "portrait";
      }

      Logger.debug("WebAppInterfaceSystem.GetScreenOrientationSensor(): ".concat(result));
      return result;
   }

   @JavascriptInterface
   public final boolean GetSettingAccelerometerRotation() {
      Logger.debug("WebAppInterfaceSystem.GetSettingAccelerometerRotation()");
      boolean enabled;
      // A missing setting defaults to 0, so it reads as false.
      if (android.provider.Settings.System.getInt(this.activity.getApplicationContext().getContentResolver(), "accelerometer_rotation", 0) == 1) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   @JavascriptInterface
   public final String GetVerzeAPK() {
      String versionName;
      try {
         versionName = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         Logger.warn("WebAppInterfaceSystem.GetVerzeAPK()", (Throwable)e);
         versionName = "";
      }

      return versionName;
   }

   @JavascriptInterface
   public final String Indetification() {
      // DeviceIdentifier's value is MD5-hashed then URI-encoded; hex digits pass through encoding
      // unchanged, so this only matters for the "" failure case, which stays "".
      return Uri.encode(this.md5Hex(DeviceIdentifier.get(this.appContext)));
   }

   @JavascriptInterface
   public final boolean IsPiPAvailable() {
      boolean available = PipSupport.INSTANCE.isAvailable(this.appContext);
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.IsPiPAvailable(): ");
      message.append(available);
      Logger.debug(message.toString());
      return available;
   }

   @JavascriptInterface
   public final boolean IsPip() {
      Logger.debug("WebAppInterfaceSystem.IsPip()");
      // Returns false without asking the activity when PiP is unavailable.
      return PipSupport.INSTANCE.isAvailable(this.appContext) ? this.activity.isInPictureInPictureMode() : false;
   }

   @JavascriptInterface
   public final boolean IsVolumeButtonDisabled() {
      return this.volumeButtonDisabled;
   }

   @JavascriptInterface
   public final boolean Market(String arg) {
      try {
         // Only a missing handler yields false; other exceptions from startActivity reach the
         // caller.
         this.activity.startActivity(new Intent("android.intent.action.VIEW", (Uri)Objects.requireNonNull(Uri.parse("market://details?id=" + arg))));
         return true;
      } catch (ActivityNotFoundException e) {
         return false;
      }
   }

   @JavascriptInterface
   public final boolean OpenDeeplink(String packageName, String arg) {
      boolean opened = true;

      try {
         // setPackage limits resolution to the named app, so if it is absent or cannot handle the
         // URI the call throws ActivityNotFoundException and the store page is tried.
         Intent intent = new Intent("android.intent.action.VIEW", (Uri)Objects.requireNonNull(Uri.parse(arg)));
         intent.addFlags(67108864);
         intent.setPackage(packageName);
         this.activity.startActivity(intent);
         return true;
      } catch (ActivityNotFoundException e) {
         // Returns false only when both the deep link and the store fallback find no activity.
         try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", (Uri)Objects.requireNonNull(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))));
         } catch (ActivityNotFoundException storeException) {
            opened = false;
         }

         return opened;
      }
   }

   @JavascriptInterface
   public final boolean OpenHBOMAX(String arg) {
      boolean opened = true;

      try {
         // Same two-step pattern as OpenDeeplink, with the target package and store link fixed.
         Intent intent = new Intent("android.intent.action.VIEW", (Uri)Objects.requireNonNull(Uri.parse(arg)));
         intent.addFlags(268468224);
         intent.setPackage("com.hbo.hbonow");
         this.activity.startActivity(intent);
         return true;
      } catch (ActivityNotFoundException e) {
         try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", (Uri)Objects.requireNonNull(Uri.parse("https://play.google.com/store/apps/details?id=com.hbo.hbonow"))));
         } catch (ActivityNotFoundException storeException) {
            opened = false;
         }

         return opened;
      }
   }

   @JavascriptInterface
   public final boolean OpenURLBrowser(String arg) {
      try {
         this.activity.startActivity(new Intent("android.intent.action.VIEW", (Uri)Objects.requireNonNull(Uri.parse(arg))));
         return true;
      } catch (ActivityNotFoundException e) {
         return false;
      }
   }

   @JavascriptInterface
   public final boolean PipOpen() {
      Logger.debug("WebAppInterfaceSystem.PipOpen()");
      Object result;
      try {
         Activity pipActivity = this.activity;
         PipApiGuard.check();
         // A false return from enterPictureInPictureMode ends with false at once; a Throwable from
         // the guard or the call is caught so it never reaches the page.
         result = rq2.b(pipActivity.enterPictureInPictureMode(PipParamsFactory.createBuilder().build()));
         if (!(Boolean) result) {
            return false;
         }
      } catch (Throwable e) {
         result = rq2.b(uq2.a(e));
      }

      Throwable failure = rq2.e(result);
      if (failure != null) {
         Logger.warn("WebAppInterfaceSystem.PipOpen() failed", failure);
         return false;
      }

      return true;
   }

   @JavascriptInterface
   public final void SetScreenOrientationSensor(String arg) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.SetScreenOrientationSensor(");
      message.append(arg);
      message.append(')');
      Logger.debug(message.toString());
      // Any value other than "landscape" or "portrait", including null, selects full-user
      // orientation, as the log lines name.
      if (Intrinsics.areEqual(arg, "landscape")) {
         this.activity.setRequestedOrientation(6);
         Logger.debug("WebAppInterfaceSystem - SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
      } else if (Intrinsics.areEqual(arg, "portrait")) {
         this.activity.setRequestedOrientation(12);
         Logger.debug("WebAppInterfaceSystem - SCREEN_ORIENTATION_USER_PORTRAIT");
      } else {
         this.activity.setRequestedOrientation(13);
         Logger.debug("WebAppInterfaceSystem - SCREEN_ORIENTATION_FULL_USER");
      }
   }

   @JavascriptInterface
   public final void SetVolumeButtonDisable(boolean disabled) {
      this.volumeButtonDisabled = disabled;
   }

   @JavascriptInterface
   public final void ShareContent(String title, String body) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.ShareContent(");
      message.append(title);
      message.append(", ");
      message.append(body);
      message.append(')');
      Logger.debug(message.toString());
      Intent intent = new Intent();
      intent.setAction("android.intent.action.SEND");
      intent.putExtra("android.intent.extra.TEXT", body);
      intent.setType("text/plain");
      // The chooser wraps the send intent so the user picks the target app; title labels the
      // chooser and body is sent as plain text.
      this.activity.startActivity(Intent.createChooser(intent, (CharSequence)title));
   }

   @JavascriptInterface
   public final void SwitchPlayer(String player) {
   }

   @JavascriptInterface
   public final void SyncCookie() {
      // Writes in-memory WebView cookies to persistent storage so they survive the process.
      CookieManager.getInstance().flush();
   }

   @JavascriptInterface
   public final void UpdateAPK() {
      Logger.debug("WebAppInterfaceSystem.UpdateAPK() - deprecated - do nothing now");
   }

   @JavascriptInterface
   public final int VolumeGet() {
      // All volume methods act on audio stream 3, so VolumeGet, VolumeGetMax and VolumeSet agree
      // on one stream.
      Object systemService = this.activity.getSystemService("audio");
      AudioManager manager = (AudioManager)systemService;
      StringBuilder message = new StringBuilder("VolumeGet ");
      message.append(manager.getStreamVolume(3));
      Logger.debug(message.toString());
      return manager.getStreamVolume(3);
   }

   @JavascriptInterface
   public final int VolumeGetMax() {
      Object systemService = this.activity.getSystemService("audio");
      return ((AudioManager)systemService).getStreamMaxVolume(3);
   }

   @JavascriptInterface
   public final void VolumeSet(int volume) {
      Object systemService = this.activity.getSystemService("audio");
      ((AudioManager)systemService).setStreamVolume(3, volume, 0);
      StringBuilder message = new StringBuilder("VolumeSet ");
      message.append(volume);
      Logger.debug(message.toString());
   }

   @JavascriptInterface
   public final void VolumeSetMute(boolean mute) {
      StringBuilder message = new StringBuilder("VolumeSetMute ");
      String flag;
      if (mute) {
         flag = "1";
      } else {
         flag = "0";
      }

      message.append(flag);
      Logger.debug(message.toString());
      // Example: at volume 7, muting saves 7 and sets 0; unmuting sets 7 again. Muting twice saves
      // 0 on the second call, so unmuting then sets 1 instead of leaving the stream silent.
      if (mute) {
         this.savedVolume = this.VolumeGet();
         this.VolumeSet(0);
      } else {
         int saved = this.savedVolume;
         int volume;
         // Unmuting never restores 0; the remembered value is also raised to 1.
         if (saved == 0) {
            volume = 1;
            this.savedVolume = 1;
         } else {
            volume = saved;
         }

         this.VolumeSet(volume);
      }

   }

   @JavascriptInterface
   public final boolean controlSystemUI(final boolean visible, final boolean persistent) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.controlSystemUi(");
      message.append(visible);
      message.append(", ");
      message.append(persistent);
      message.append(')');
      Logger.debug(message.toString());
      // Returns true before the bars change, since the change runs later on the UI thread.
      this.activity.runOnUiThread(() -> showSystemUi(this, visible, persistent));
      return true;
   }

   @JavascriptInterface
   public final void deleteLocalStorage(String key) {
      // A null key is ignored; a refused delete and an exception are both only logged.
      if (key != null) {
         try {
            if (!this.getStorage().delete(key)) {
               Logger.error("WebAppInterfaceSystem.deleteLocalStorage was not accepted");
            }
         } catch (Exception e) {
            Logger.error("WebAppInterfaceSystem.deleteLocalStorage failed", (Throwable)e);
            return;
         }
      }

   }

   @JavascriptInterface
   public final void firebaseLogEvent(String name, Object params) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.firebaseSetUser(");
      message.append(name);
      message.append(". ");
      message.append(params);
      message.append(')');
      Logger.debug(message.toString());
   }

   @JavascriptInterface
   public final void firebaseSetConsent(boolean analytics, boolean ads, boolean adUserData, boolean adPersonalization) {
      Logger.debug("WebAppInterfaceSystem.firebaseSetConsent()");
      AnalyticsManager.INSTANCE.setConsent(analytics, ads, adUserData, adPersonalization);
   }

   @JavascriptInterface
   public final void firebaseSetUserId(String arg) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.firebaseSetUser(");
      message.append(arg);
      message.append(')');
      Logger.debug(message.toString());
      AnalyticsManager.INSTANCE.setUserId(arg);
   }

   @JavascriptInterface
   public final void firebaseSetUserProperty(String name, String arg) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.firebaseSetUser(");
      message.append(name);
      message.append(", ");
      message.append(arg);
      message.append(')');
      Logger.debug(message.toString());
      AnalyticsManager.INSTANCE.setUserProperty(name, arg);
   }

   @JavascriptInterface
   public final String getAdvertisingID() {
      try {
         return AdvertisingIdClient.getAdvertisingIdInfo(this.appContext).getId();
      } catch (Throwable e) {
         // Any failure, including calling on the main thread where the advertising-ID client
         // refuses, yields null to the page.
         Throwable failure = rq2.e(rq2.b(uq2.a(e)));
         if (failure != null) {
            Logger.error("WebAppInterfaceSystem.getAdvertisingID failed", failure);
         }

         return null;
      }
   }

   @JavascriptInterface
   public final String getDeviceBuildInfo() throws IllegalAccessException {
      Field[] fields = Build.class.getFields();
      // One map entry per public field of Build, in the order getFields returns them; the capacity
      // is never below 16.
      int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(fields.length), 16);
      Map map = new LinkedHashMap<>(capacity);

      for (Field field : fields) {
         // Build's fields are static, so the argument to get() is ignored
         l82 entry = tg3.a(field.getName(), field.get(field.getName()));
         map.put(entry.c(), entry.d());
      }

      // The map is serialized with org.json into a single JSON object string.
      return (new JSONObject(map)).toString();
   }

   @JavascriptInterface
   public final String getFirebaseAppInstanceId() {
      Logger.debug("WebAppInterfaceSystem.getFirebaseAppInstanceId()");
      return AnalyticsManager.INSTANCE.getAppInstanceId();
   }

   /**
    * Returns JSON text so the page can parse it: a stored value hello comes back as "hello" with
    * quotes and escapes, and a null key, missing value or read failure comes back as null.
    */
   @JavascriptInterface
   public final String getLocalStorage(String key) {
      String value = null;
      if (key != null) {
         try {
            value = this.getStorage().getString(key);
         } catch (Exception e) {
            Logger.error("WebAppInterfaceSystem.getLocalStorage failed", (Throwable)e);
         }
      }

      String result;
      if (value != null) {
         result = JSONObject.quote(value);
         if (result == null) {
            result = JSONObject.NULL.toString();
         }
      } else {
         result = JSONObject.NULL.toString();
      }

      return result;
   }

   @JavascriptInterface
   public final boolean hasLocalStorage(String key) {
      // Null keys and storage errors both report false, so the page can't tell a failure from an
      // absent key.
      if (key == null) {
         return false;
      } else {
         try {
            return this.getStorage().contains(key);
         } catch (Exception e) {
            Logger.error("WebAppInterfaceSystem.hasLocalStorage failed", (Throwable)e);
            return false;
         }
      }
   }

   @JavascriptInterface
   public final boolean hasNotificationPermission() {
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.appContext);
      return notificationManager.areNotificationsEnabled();
   }

   @JavascriptInterface
   public final void keepScreenOn(final boolean enabled) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.keepScreenOn(");
      message.append(enabled);
      message.append(')');
      Logger.debug(message.toString());
      // Window flag changes are posted to the UI thread, where applyKeepScreenOn runs.
      this.activity.runOnUiThread(() -> applyKeepScreenOn(enabled, this));
   }

   @JavascriptInterface
   public final String listLocalStorage() {
      JSONArray array = new JSONArray();

      try {
         // On a failure midway, the keys added before it are still returned; an empty store or an
         // immediate failure gives "[]".
         String[] keys = this.getStorage().getKeys();
         for (String key : keys) {
            array.put(key);
         }
      } catch (Exception e) {
         Logger.error("WebAppInterfaceSystem.listLocalStorage failed", (Throwable)e);
      }

      return array.toString();
   }

   /**
    * Sticky, so a token posted before registerEventBus is still passed on when registration
    * happens.
    */
   @Subscribe(
      sticky = true
   )
   public final void onNewTokenEvent(NewTokenEvent event) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.onNewTokenEvent('");
      message.append(event.getToken());
      message.append("')");
      Logger.debug(message.toString());
      PlayerActivity playerActivity = this.activity;
      // The token is inserted between single quotes, so the page receives it as a string literal
      // argument.
      StringBuilder script = new StringBuilder("classSystem.onNewToken('");
      script.append(event.getToken());
      script.append("')");
      playerActivity.evaluateScript(script.toString(), (ValueCallback<String>)WebAppInterface::onNewTokenResult);
   }

   @Subscribe
   public final void onPlayerPauseEvent(PlayerPauseEvent event) {
      // Pause is forwarded to the page only on API 26+ and only while in PiP; outside PiP the
      // event is ignored here.
      if (Build.VERSION.SDK_INT >= 26 && this.activity.isInPictureInPictureMode()) {
         Logger.debug("WebAppInterfaceSystem.PipPause()");
         this.activity.evaluateScript("classSystem.PipPause()", (ValueCallback<String>)WebAppInterface::onPipPauseResult);
      }

   }

   @Subscribe
   public final void onPlayerPipCloseEvent(final PlayerPipCloseEvent event) {
      Logger.debug("WebAppInterfaceSystem.PipClose()");
      PlayerActivity playerActivity = this.activity;
      StringBuilder script = new StringBuilder("classSystem.PipClose(");
      // The value is inserted without quotes, so its string form becomes a script expression, e.g.
      // true gives classSystem.PipClose(true).
      script.append(event.getValue());
      script.append(')');
      playerActivity.evaluateScript(script.toString(), (ValueCallback<String>)(result -> onPipCloseResult(event, result)));
   }

   @Subscribe
   public final void onPlayerPlayEvent(PlayerPlayEvent event) {
      // Mirrors onPlayerPauseEvent: forwarded only on API 26+ while in PiP.
      if (Build.VERSION.SDK_INT >= 26 && this.activity.isInPictureInPictureMode()) {
         Logger.debug("WebAppInterfaceSystem.PipPlay()");
         this.activity.evaluateScript("classSystem.PipPlay()", (ValueCallback<String>)WebAppInterface::onPipPlayResult);
      }

   }

   @Subscribe
   public final void onPlayerSkipToNextEvent(PlayerSkipToNextEvent event) {
      Logger.debug("WebAppInterfaceSystem.onPlayerSkipToNextEvent()");
      this.activity.evaluateScript("classSystem.NextPorad()", (ValueCallback<String>)WebAppInterface::onNextPoradResult);
   }

   @Subscribe
   public final void onPlayerSkipToPreviousEvent(PlayerSkipToPreviousEvent event) {
      Logger.debug("WebAppInterfaceSystem.onPlayerSkipToPreviousEvent()");
      this.activity.evaluateScript("classSystem.PrevPorad()", (ValueCallback<String>)WebAppInterface::onPrevPoradResult);
   }

   @JavascriptInterface
   public final void openNotificationPreferences() {
      Logger.debug("WebAppInterfaceSystem.openNotificationPreferences()");

      try {
         Intent intent;
         // API 26+ opens the app's notification settings screen by package extra; older devices
         // open the app details screen through a package: URI.
         if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", this.appContext.getPackageName());
         } else {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:" + this.appContext.getPackageName());
            intent.setData(uri);
         }

         this.activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
         // A missing settings activity is logged and otherwise ignored.
         Logger.error("WebAppInterfaceSystem.openNotificationPreferences() - Activity not found", (Throwable)e);
         return;
      }
   }

   @JavascriptInterface
   public final void requestNotificationPermission(final boolean skipRationale) {
      // The notification runtime permission exists only from API 33, so older devices return
      // without requesting.
      if (Build.VERSION.SDK_INT < 33) {
         return;
      }

      this.activity.runOnUiThread(() -> requestNotificationPermissionOnUi(this, skipRationale));
   }

   @JavascriptInterface
   public final void setErrorScreenEnabled(boolean enabled) {
      AppSettings.getInstance(this.appContext).setErrorScreenEnabled(enabled);
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.setErrorScreenEnabled(");
      message.append(enabled);
      message.append(')');
      Logger.debug(message.toString());
   }

   @JavascriptInterface
   public final boolean setLocalStorage(String key, String value) {
      // A null key or value returns false without touching storage; otherwise the storage's own
      // result is returned.
      if (key != null && value != null) {
         try {
            return this.getStorage().put(key, value);
         } catch (Exception e) {
            Logger.error("WebAppInterfaceSystem.setLocalStorage failed", (Throwable)e);
            return false;
         }
      }

      return false;
   }

   @JavascriptInterface
   public final void setPipEnabled(boolean enabled) {
      StringBuilder message = new StringBuilder("WebAppInterfaceSystem.setPipEnabled(");
      message.append(enabled);
      message.append(')');
      Logger.debug(message.toString());
      // Only forwards the flag; whether PiP is then allowed is decided by the activity.
      this.activity.setPipAllowed(enabled);
   }

   public static void showSystemUi(WebAppInterface webAppInterface, boolean visible, boolean persistent) {
      webAppInterface.activity.setBarsVisibility(visible, persistent);
   }

   public static void onPipPauseResult(String result) {
      Logger.debug("classSystem.PipPause()");
   }

   /**
    * Does nothing if already granted (0 is PackageManager's granted result). If rationale is not
    * skipped and the system says one is due, the page is asked to show it and no request is made;
    * otherwise the system dialog is requested with code 1001, answered through the activity.
    */
   public static void requestNotificationPermissionOnUi(WebAppInterface webAppInterface, boolean skipRationale) {
      if (ContextCompat.checkSelfPermission(webAppInterface.appContext, "android.permission.POST_NOTIFICATIONS") != 0) {
         if (!skipRationale && ActivityCompat.shouldShowRequestPermissionRationale(webAppInterface.activity, "android.permission.POST_NOTIFICATIONS")) {
            if (AnalyticsManager.INSTANCE.isDebugEnabled()) {
               // The toast shows only when AnalyticsManager reports debug enabled.
               Toast.makeText(webAppInterface.appContext, "Notification permission rationale required", 0).show();
            }

            webAppInterface.activity.evaluateScript("classSystem.showNotificationPermissionRationale(); ", (ValueCallback<String>)null);
            return;
         }

         ActivityCompat.requestPermissions(webAppInterface.activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
      }
   }

   public static void onNewTokenResult(String result) {
      Logger.debug("WebAppInterfaceSystem.onNewToken() - DONE");
   }

   public static void exitOnUi(WebAppInterface webAppInterface) {
      // The player service, if bound, is stopped before the activity finishes, so playback does
      // not outlive it.
      PlayerService service = webAppInterface.activity.getPlayerService();
      if (service != null) {
         service.stop();
      }

      Activity exitingActivity = webAppInterface.activity;
      exitingActivity.setResult(0, exitingActivity.getIntent());
      // finishAndRemoveTask also removes the task from the recent apps list.
      webAppInterface.activity.finishAndRemoveTask();
   }

   public static void onNextPoradResult(String result) {
      Logger.debug("classSystem.NextPorad()");
   }

   public static void onPipPlayResult(String result) {
      Logger.debug("classSystem.PipPlay()");
   }

   /**
    * Target of storageLazy; built from the application context, so the storage does not keep the
    * activity alive.
    */
   public static ClassSystemLocalStorage createStorage(WebAppInterface webAppInterface) {
      return ClassSystemLocalStorage.Companion.getInstance(webAppInterface.appContext);
   }

   public static void onPrevPoradResult(String result) {
      Logger.debug("classSystem.PrevPorad()");
   }

   public static void applyKeepScreenOn(boolean enabled, WebAppInterface webAppInterface) {
      if (enabled) {
         // Window flag 128 is added while enabled and cleared otherwise; both run on the UI thread
         // via keepScreenOn.
         webAppInterface.activity.getWindow().addFlags(128);
         return;
      }

      webAppInterface.activity.getWindow().clearFlags(128);
   }

   public static void onPipCloseResult(PlayerPipCloseEvent event, String result) {
      Logger.debug("classSystem.PipClose(" + event.getValue() + ")");
   }
}
