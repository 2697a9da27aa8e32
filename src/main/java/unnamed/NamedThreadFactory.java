package unnamed;

import android.os.Process;
import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Threads are named "<prefix> Thread #n", with n counting from 0 for each factory. For example,
 * prefix "io" gives "io Thread #0", then "io Thread #1".
 */
public class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;
    public final AtomicLong threadCount = new AtomicLong();
    public static final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    /**
     * Construct a new NamedThreadFactory with the specified {@link StrictMode.ThreadPolicy}.
     *
     * @param namePrefix   name prefix for threads
     * @param priority     the {@link Process} priority for the thread
     * @param threadPolicy the {@link StrictMode.ThreadPolicy} for the thread
     */
    public NamedThreadFactory(String namePrefix, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.namePrefix = namePrefix;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Priority and policy are set inside the new thread when it starts, because both calls
        // affect only the calling thread.
        Thread thread = defaultFactory.newThread(() -> {
            Process.setThreadPriority(priority);
            if (threadPolicy != null) {
                StrictMode.setThreadPolicy(threadPolicy);
            }
            // Runs command with the policies defined above
            r.run();
        });
        thread.setName(
                String.format(Locale.ROOT, "%s Thread #%d", namePrefix, threadCount.getAndIncrement()));
        return thread;
    }
}
