/*
 * create wraps the default upstream source in a CacheDataSource backed by one SimpleCache under
 * cacheDir/exoplayer, which evicts least-recently-used content once it holds more than 256 MiB.
 * noCachePlayer keeps the builder's default media source. Both builders take the application
 * context, so a player holds no reference to the calling Activity.
 */
package li.etc.media.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Builds the app's players. Players from create share one disk cache, so a video watched again
 * is read from disk; noCachePlayer reads straight from the source.
 */
public final class ExoPlayerFactory {
	/**
	 * 256 × 1024 × 1024 = 268,435,456 bytes.
	 */
	private static final long MAX_CACHE_BYTES = 256L * 1024 * 1024;

	/**
	 * A cache folder may be opened by only one SimpleCache at a time, so it is made once.
	 */
	private static SimpleCache cache;

	private ExoPlayerFactory() {
	}

	public static SimpleExoPlayer create(Context context) {
		Context appContext = context.getApplicationContext();
		CacheDataSource.Factory dataSourceFactory = new CacheDataSource.Factory()
				.setCache(getCache(appContext))
				.setUpstreamDataSourceFactory(new DefaultDataSourceFactory(appContext));
		return new SimpleExoPlayer.Builder(appContext)
				.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
				.build();
	}

	public static SimpleExoPlayer noCachePlayer(Context context) {
		return new SimpleExoPlayer.Builder(context.getApplicationContext()).build();
	}

	/**
	 * Synchronized, so two threads calling create at once cannot each open a SimpleCache on the
	 * same folder; once made, the cache is kept for the life of the process and this class never
	 * releases it.
	 */
	private static synchronized SimpleCache getCache(Context appContext) {
		if (cache == null) {
			cache = new SimpleCache(new File(appContext.getCacheDir(), "exoplayer"),
					new LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES), new ExoDatabaseProvider(appContext));
		}
		return cache;
	}
}
