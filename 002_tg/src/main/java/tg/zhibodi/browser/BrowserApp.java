package tg.zhibodi.browser;

import android.app.Application;
import android.content.Context;
import android.os.StatFs;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.open.tv_widget.crypto.ApiConfig;
import com.open.tv_widget.crypto.PatchUpdater;
import com.squareup.leakcanary.RefWatcher;

import java.util.TreeMap;

/**
 * The application object: start-up duties (server URLs, the downloaded patch, image pipeline) and the flags the screens share.
 */
public class BrowserApp extends Application {
	private static final long STORAGE_LOW_BYTES = 20L * 1024 * 1024;
	private static final long STORAGE_CRITICAL_BYTES = 5L * 1024 * 1024;

	private static BrowserApp instance;

	/** Set when memory runs short: screens then skip backgrounds and loading views. */
	public boolean mainProcess = false;
	/** Free internal storage is below 20 MB: features that store files are refused. */
	public boolean storageLow = false;
	/** Free internal storage is below 5 MB: the light browser page is used. */
	public boolean storageCritical = false;
	public boolean tracking = false;

	private boolean offline = false;
	private final TreeMap<String, Long> cacheTimeMap = new TreeMap<String, Long>();

	public static BrowserApp getInstance() {
		return instance;
	}

	public static RefWatcher getRefWatcher(Context context) {
		return RefWatcher.DISABLED;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ApiConfig.getInstance().initUrls();
		PatchUpdater.loadPatch(this);
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
		checkStorage();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mainProcess = true;
	}

	private void checkStorage() {
		StatFs stat = new StatFs(getFilesDir().getAbsolutePath());
		long free = stat.getAvailableBytes();
		storageLow = free < STORAGE_LOW_BYTES;
		storageCritical = free < STORAGE_CRITICAL_BYTES;
	}

	/** The splash sets it when the user enters without a network: requests then read the cache only. */
	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isOffline() {
		return offline;
	}

	/** When each cached URL was last stored (ms). */
	public TreeMap<String, Long> getCacheTimeMap() {
		return cacheTimeMap;
	}
}
