package cz.alrino.android.fw

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's one logger. Writes through android.util.Log under one tag and hands every message to
 * the registered listeners; errors logged with a throwable also reach them as a [LoggedException]
 * whose stack trace shows where they were logged.
 */
object DebugLog {

    /**
     * Ordered by severity, so levels compare with < and >.
     */
    enum class Level(val priority: Int) {
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT)
    }

    interface Listener {
        fun onException(tag: String, msg: String, t: LoggedException, tr: Throwable)

        fun onMessage(lvl: Level, tag: String, msg: String)
    }

    /**
     * Created at the logging call; its cause is the logged throwable.
     */
    class LoggedException(msg: String, cause: Throwable) : Exception(msg, cause)

    @Volatile
    private var debug = true

    @Volatile
    private var tag = "DebugLog"

    private val listeners = CopyOnWriteArrayList<Listener>()

    /**
     * Without debug, VERBOSE and DEBUG messages are not written to the system log; listeners still
     * get them.
     */
    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun setTag(tag: String) {
        this.tag = tag
    }

    @JvmStatic
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun v(msg: String) = write(Level.VERBOSE, msg, null)

    @JvmStatic
    fun d(msg: String) = write(Level.DEBUG, msg, null)

    @JvmStatic
    fun log(msg: String) = write(Level.INFO, msg, null)

    @JvmStatic
    @JvmOverloads
    fun w(msg: String, tr: Throwable? = null) = write(Level.WARN, msg, tr)

    @JvmStatic
    @JvmOverloads
    fun e(msg: String, tr: Throwable? = null) = write(Level.ERROR, msg, tr)

    @JvmStatic
    fun wtf(msg: String, tr: Throwable) = write(Level.ASSERT, msg, tr)

    private fun write(level: Level, msg: String, tr: Throwable?) {
        if (debug || level >= Level.INFO) {
            Log.println(level.priority, tag, if (tr == null) msg else msg + '\n' + Log.getStackTraceString(tr))
        }
        for (listener in listeners) {
            listener.onMessage(level, tag, msg)
            if (tr != null && level >= Level.ERROR) {
                listener.onException(tag, msg, LoggedException(msg, tr), tr)
            }
        }
    }
}
