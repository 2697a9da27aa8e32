package cz.zaltarex.lepsitv.core

/**
 * Runs [onCrash] for every uncaught exception, then passes the crash on to the default handler
 * that was installed when this one was created, so the process still ends as it would have.
 */
open class CustomUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {
    private val previousHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            onCrash(t, e)
        } finally {
            previousHandler?.uncaughtException(t, e)
        }
    }

    open fun onCrash(t: Thread, e: Throwable) {
    }
}
