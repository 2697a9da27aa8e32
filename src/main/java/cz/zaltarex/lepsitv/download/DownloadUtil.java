/*
 * Lazily builds and keeps, in static fields, one shared set of offline-download objects: an OkHttp
 * upstream factory, a SimpleCache under a downloads folder, a database provider, a notification
 * helper, a DownloadManager and the DownloadTracker built over it. Each getter creates its object
 * on the first call and returns the same object afterward. initialize ties the pieces together.
 * The cache needs the directory and the database provider. The manager reuses that database and
 * cache through a cache data source factory, and the tracker wraps the manager. The manager and
 * tracker getters call initialize themselves, so callers need no setup order.
 */
package cz.zaltarex.lepsitv.download;

import android.content.Context;

import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;

import cz.zaltarex.lepsitv.ConfigProviderLocator;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the shared download components: cache, database, download manager, tracker and notifications.
 */
public final class DownloadUtil {
    /**
     * Single instance created in the static initializer; the static methods use it to reach the
     * instance-only helpers such as getDatabaseProvider, getDownloadDirectory and
     * createCacheDataSourceFactory.
     */
    public static final DownloadUtil instance;

    /**
     * Whether extension renderers are enabled.
     */
    public final boolean isEnabled() {
        return false;
    }

    /**
     * Each of these stays null until its getter or initialize first fills it, and is then reused
     * on every later call.
     */
    public static DataSource.Factory upstreamFactory;
    public static Cache cache;
    public static DatabaseProvider databaseProvider;
    public static DownloadManager downloadManager;
    public static DownloadTracker downloadTracker;
    public static DownloadNotificationHelper notificationHelper;
    public static File downloadDirectory;

    public static final RenderersFactory buildRenderersFactory(Context context, boolean subtitlesOnly) {
        // The mode is PREFER for subtitles only, ON otherwise, and OFF when extensions are off.
        // isEnabled returns false, so OFF is passed.
        int mode = instance.isEnabled()
                ? (subtitlesOnly ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        return (new DefaultRenderersFactory(context.getApplicationContext())).setExtensionRendererMode(mode);
    }

    /**
     * Creates the download manager and tracker on first use.
     */
    public static final synchronized void initialize(Context context) {
        // The manager marks the whole group as built, because the tracker is created in the same
        // call, so later calls do nothing.
        if (DownloadUtil.downloadManager == null) {
            // Building the cache here also resolves the directory and creates the database
            // provider, which the manager below reuses, so the cache and the download index share
            // one database.
            CacheDataSource.Factory cacheDataSourceFactory = instance.createCacheDataSourceFactory(getUpstreamFactory(context), getDownloadCache(context));
            DownloadUtil.downloadManager = new DownloadManager(context, instance.getDatabaseProvider(context), getDownloadCache(context),
                    cacheDataSourceFactory, Executors.newFixedThreadPool(1));
            // A one-thread executor together with a limit of one parallel download makes queued
            // downloads run one after another.
            DownloadUtil.downloadManager.setMaxParallelDownloads(1);
            DownloadUtil.downloadTracker =
                    new DownloadTracker(Objects.requireNonNull(context.getApplicationContext()), Objects.requireNonNull(downloadManager));
        }

    }

    /**
     * Locks the class like initialize, so concurrent first calls cannot create two SimpleCache
     * objects over the same folder; NoOpCacheEvictor removes nothing on its own, so content stays
     * until it is deleted.
     */
    public static final synchronized Cache getDownloadCache(Context context) {
        Cache current = DownloadUtil.cache;
        if (current == null) {
            File cacheDir = new File(instance.getDownloadDirectory(context), "downloads");
            current = DownloadUtil.cache = new SimpleCache(cacheDir, new NoOpCacheEvictor(), instance.getDatabaseProvider(context));
        }

        return current;
    }

    public static final synchronized DownloadManager getDownloadManager(Context context) {
        // Calling initialize first guarantees a non-null manager without the caller knowing the
        // setup order.
        initialize(context);
        return DownloadUtil.downloadManager;
    }

    public static final synchronized DownloadNotificationHelper getNotificationHelper(Context context) {
        DownloadNotificationHelper current = DownloadUtil.notificationHelper;
        if (current == null) {
            // Notifications from this helper are built for the channel id download_channel.
            current = DownloadUtil.notificationHelper = new DownloadNotificationHelper(Objects.requireNonNull(context), "download_channel");
        }

        return current;
    }

    public static final synchronized DownloadTracker getDownloadTracker(Context context) {
        initialize(context);
        DownloadTracker current = DownloadUtil.downloadTracker;
        // initialize sets the tracker in the same step as the manager, so this branch only runs if
        // it is still null afterward, and then raises Kotlin's uninitialized-property exception.
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("downloadTracker");
        }

        return current;
    }

    public static final synchronized DataSource.Factory getUpstreamFactory(Context context) {
        DataSource.Factory current = DownloadUtil.upstreamFactory;
        if (current == null) {
            // Every upstream request goes through the shared OkHttp client from
            // ConfigProviderLocator and uses its settings.
            current = DownloadUtil.upstreamFactory =
                    new OkHttpDataSource.Factory(ConfigProviderLocator.INSTANCE.getHttpClient());
        }
        return current;
    }

    public final CacheDataSource.Factory createCacheDataSourceFactory(DataSource.Factory upstreamFactory, Cache cache) {
        // FLAG_IGNORE_CACHE_ON_ERROR makes a read bypass the cache after a cache error, and cached
        // spans are read from files through FileDataSource.
        return new CacheDataSource.Factory()
                        .setCache(cache)
                        .setUpstreamDataSourceFactory(upstreamFactory).setCacheWriteDataSinkFactory(null)
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                        .setCacheReadDataSourceFactory(new FileDataSource.Factory());
    }

    public final synchronized DatabaseProvider getDatabaseProvider(Context context) {
        DatabaseProvider current = DownloadUtil.databaseProvider;
        if (current == null) {
            current = DownloadUtil.databaseProvider = new StandaloneDatabaseProvider(context);
        }

        return current;
    }

    public final synchronized File getDownloadDirectory(Context context) {
        File current = DownloadUtil.downloadDirectory;
        if (current == null) {
            // getExternalFilesDir returns null when external storage is unavailable; the internal
            // files directory is then used and stored instead, so the choice is made only once.
            current = context.getExternalFilesDir(null);
            DownloadUtil.downloadDirectory = current;
            if (current == null) {
                current = context.getFilesDir();
                DownloadUtil.downloadDirectory = current;
            }
        }

        return current;
    }

    static {
        instance = new DownloadUtil();
    }
}
