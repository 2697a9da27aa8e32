/*
 * Sends messages to Android's Log under one tag. Each level method prints when its priority
 * reaches the level field, or when Log.isLoggable enables that priority for the tag. getInstance
 * always returns the one shared DEFAULT_LOGGER, and each single-argument method forwards to its
 * two-argument form with a null throwable.
 */
package unnamed;

import android.util.Log;

public class CrashlyticsLogger
{
  public static final CrashlyticsLogger DEFAULT_LOGGER = new CrashlyticsLogger("FirebaseCrashlytics");
  
  public final String tag;
  /**
   * Compared with Android priorities, from 2 for verbose up to 6 for error; at the default of 4,
   * debug and verbose print only if the system enables them for the tag.
   */
  public int level;
  
  public CrashlyticsLogger(String tag)
  {
    this.tag = tag;
    this.level = 4;
  }
  
  public static CrashlyticsLogger getInstance()
  {
    return DEFAULT_LOGGER;
  }
  
  public final boolean isLoggable(int priority)
  {
    if (level <= priority) {
      return true;
    }
    return Log.isLoggable(tag, priority);
  }
  
  public void debug(String message)
  {
    debug(message, null);
  }
  
  public void debug(String message, Throwable throwable)
  {
    if (isLoggable(3)) {
      Log.d(tag, message, throwable);
    }
  }
  
  public void error(String message)
  {
    error(message, null);
  }
  
  public void error(String message, Throwable throwable)
  {
    if (isLoggable(6)) {
      Log.e(tag, message, throwable);
    }
  }
  
  public void info(String message)
  {
    info(message, null);
  }
  
  public void info(String message, Throwable throwable)
  {
    if (isLoggable(4)) {
      Log.i(tag, message, throwable);
    }
  }
  
  public void verbose(String message)
  {
    verbose(message, null);
  }
  
  public void verbose(String message, Throwable throwable)
  {
    if (isLoggable(2)) {
      Log.v(tag, message, throwable);
    }
  }
  
  public void warn(String message)
  {
    warn(message, null);
  }
  
  public void warn(String message, Throwable throwable)
  {
    if (isLoggable(5)) {
      Log.w(tag, message, throwable);
    }
  }
}
