package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Executors;

/**
 * Holds the shared download components: cache, database, download manager, tracker and notifications.
 */
public final class DownloadModule {
    /**
     * The single shared instance. State lives in static fields, not in the instance.
     */
    public static final DownloadModule instance;

    /**
     * Whether extension renderers are enabled.
     */
    public final boolean isEnabled() {
        return false;
    }

    public static DataProvider.Factory upstreamFactory;
    public static MediaCache cache;
    public static DbProvider databaseProvider;
    public static DownloadController downloadManager;
    public static DownloadTracker downloadTracker;
    public static DownloadNotifier notificationHelper;
    public static File downloadDirectory;

    public static final RendererProvider createLoader(Context context, boolean subtitlesOnly) {
        // getClass() serves as a null check, throwing NullPointerException for null.
        context.getClass();
        // The mode is 2 for subtitles only, 1 otherwise, and 0 when extensions are off. isEnabled
        // returns false, so 0 is passed.
        int mode = instance.isEnabled() ? (subtitlesOnly ? 2 : 1) : 0;
        return (new DefaultRendererProvider(context.getApplicationContext())).setExtensionMode(mode);
    }

    /**
     * Creates the download manager and tracker on first use.
     */
    public static final synchronized void initialize(Context context) {
        // The class lock makes manager and tracker creation happen once, together.
        if (DownloadModule.downloadManager == null) {
            // The same cache-backed factory is shared by the manager and the tracker.
            CachingDataProvider.Factory downloadCache = instance.createConfigBuilder(getUpstreamFactory(context), getCache(context));
            DownloadModule.downloadManager = new DownloadController(context, instance.getDatabaseProvider(context), getCache(context),
                    downloadCache, Executors.newFixedThreadPool(1));
            DownloadController manager = DownloadModule.downloadManager;
            // Together with the single-thread executor, this limits downloads to one at a time.
            manager.setMaxParallelDownloads(1);
            DownloadModule.downloadTracker =
                    new DownloadTracker(Objects.requireNonNull(context.getApplicationContext()), downloadCache, Objects.requireNonNull(downloadManager));
        }

    }

    public static final synchronized MediaCache getCache(Context context) {
        context.getClass();
        MediaCache current = DownloadModule.cache;
        if (current == null) {
            // Runs under the class lock. getDatabaseProvider also takes the instance lock, so both
            // locks are held in that order.
            File cacheDir = new File(instance.getDownloadDirectory(context), "downloads");
            current = DownloadModule.cache = new FileMediaCache(cacheDir, new NoOpEvictor(), instance.getDatabaseProvider(context));
        }

        current.getClass();
        return current;
    }

    public static final synchronized DownloadController getDownloadManager(Context context) {
        context.getClass();
        initialize(context);
        DownloadController current = DownloadModule.downloadManager;
        current.getClass();
        return current;
    }

    public static final synchronized DownloadNotifier getNotificationHelper(Context context) {
        DownloadNotifier current = DownloadModule.notificationHelper;
        if (current == null) {
            // Notifications are posted on the "download_channel" channel.
            current = DownloadModule.notificationHelper = new DownloadNotifier(Objects.requireNonNull(context), "download_channel");
        }

        current.getClass();
        return current;
    }

    public static final synchronized DownloadTracker getDownloadTracker(Context context) {
        context.getClass();
        initialize(context);
        DownloadTracker current = DownloadModule.downloadTracker;
        if (current == null) {
            Objects2.throwUninitializedProperty("downloadTracker");
            current = null;
        }

        return current;
    }

    public static final synchronized DataProvider.Factory getUpstreamFactory(Context context) {
        context.getClass();
        DataProvider.Factory current = DownloadModule.upstreamFactory;
        if (current == null) {
            current = DownloadModule.upstreamFactory =
                    new HttpDataProvider.Factory(NetClient.INSTANCE.getHttpClient());
        }
        current.getClass();
        return current;
    }

    public final CachingDataProvider.Factory createConfigBuilder(DataProvider.Factory upstreamFacto, MediaCache cache) {
        cache.getClass();
        CachingDataProvider.Factory configBuilder =
                new CachingDataProvider.Factory()
                        .setCache(cache)
                        .setUpstreamFactory(upstreamFacto).setCacheWriteFactory(null)
                        .setFlags(2)
                        .setCacheReadFactory(new CacheReadFactory(ReadSources.Companion.create()));
        configBuilder.getClass();
        return configBuilder;
    }

    public final synchronized DbProvider getDatabaseProvider(Context context) {
        DbProvider current = DownloadModule.databaseProvider;
        if (current == null) {
            current = DownloadModule.databaseProvider = new StandaloneDbProvider(context);
        }

        current.getClass();
        return current;
    }

    public final synchronized File getDownloadDirectory(Context context) {
        File current = DownloadModule.downloadDirectory;
        if (current == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, so internal
            // files are used instead.
            current = context.getExternalFilesDir(null);
            DownloadModule.downloadDirectory = current;
            if (current == null) {
                current = context.getFilesDir();
                DownloadModule.downloadDirectory = current;
            }
        }

        return current;
    }

    static {
        instance = new DownloadModule();
    }
}
