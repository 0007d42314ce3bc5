package com.evvora.ethionews;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that owns the audio cache and implements CacheStore by delegating to the map in cache.
 * Loading, saving and downloading run in separate services, and their results arrive through the
 * three receivers registered in onCreate.
 */
public class AudioCacheService extends Service implements CacheStore {
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Replaced by the deserialized map when a load finishes, and set to null in onDestroy, after
	 * which the delegating methods return defaults.
	 */
	CacheStore cache = new AudioCacheMap();
	CacheListener listener;
	/**
	 * pendingSaveName is the cache file last loaded, which is saved before another file is loaded
	 * and again on destroy. pendingLoadName is a load deferred until that save ends. An empty
	 * string means none.
	 */
	String pendingLoadName = "", pendingSaveName = "";
	/**
	 * Name of the file the saver or loader is working on, or "" when idle. Results for any other
	 * name are ignored by the receivers.
	 */
	String savingFileName, loadingFileName;
	boolean saving, loading;
	private final Handler handler = new Handler();
	/**
	 * Starts the {@link AudioCacheLoader} service to load and deserialize the
	 * audio cache from the filesystem.
	 *
	 * @param filename the name of the file from which the cache will be loaded
	 */
	final void loadCache(String filename) {
		// An empty name, or a service already destroyed, starts no load.
		if (filename == null || filename.length() <= 0 || cache == null)
			return;
		// A second request for the file already loading is dropped, so only one loader runs per
		// file.
		if (filename.equals(loadingFileName))
			return;
		
		Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
		loaderIntent.putExtra("com.evvora.ethionews.extra.FILENAME", filename);
		// State is set before the loader starts, so its result broadcast finds loadingFileName
		// matching.
		loading = true;
		loadingFileName = filename;
		startService(loaderIntent);
		// A deferred load for this file is now running, so it must not be started again by the
		// saver receiver.
		if (filename.equals(pendingLoadName))
			pendingLoadName = "";
	}
	/**
	 * Broadcasts an {@link Intent} to broadcast receivers that the cache has
	 * been successfully loaded and deserialized from the filesystem.
	 *
	 * @param filename the name of the file from which the cache was loaded
	 */
	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.evvora.ethionews.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.evvora.ethionews.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	/**
	 * Broadcasts an {@link Intent} to broadcast receivers that the current
	 * operation on the audio cache has been cancelled.
	 *
	 * @param filename the name of the file for which the operation was
	 * cancelled
	 */
	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.evvora.ethionews.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.evvora.ethionews.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	/**
	 * Broadcasts an {@link Intent} to broadcast receivers that an error has
	 * occurred.
	 *
	 * @param filename the value sent as the file of the error
	 */
	final void broadcastFileError(String filename) {

		Intent intent = new Intent();
		intent.setAction("com.evvora.ethionews.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.evvora.ethionews.extra.FILE", filename);
		sendBroadcast(intent);
	}
	/**
	 * Serializes the audio cache and writes it to the specified file in the
	 * filesystem.
	 * @param filename the filename to which the cache will be saved
	 */
	private void saveCache(String filename) {
		if (filename == null || filename.length() <= 0 || cache == null)
			return;
		// Drops a request for the file already being saved. Saving a different file concurrently
		// is not blocked.
		if (filename.equals(savingFileName))
			return;
		
		Intent saverIntent = new Intent(this, AudioCacheSaver.class);
		// The whole map travels as a Parcelable extra, so cache must be an AudioCacheMap here or
		// the cast throws.
		saverIntent.putExtra("com.evvora.ethionews.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		saverIntent.putExtra("com.evvora.ethionews.extra.FILENAME", filename);
		saving = true;
		savingFileName = filename;
		startService(saverIntent);
	}
	/**
	 * Broadcasts an {@link Intent} to broadcast receivers that the cache has
	 * been successfully saved, serialized, and written to the filesystem.
	 *
	 * @param filename the name of the file to which the serialized cache was
	 * saved
	 */
	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.evvora.ethionews.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.evvora.ethionews.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	/**
	 * Downloads the specified audio file into the cache directory. If the
	 * audio file is already in the cache and the file exists at the cached
	 * path, then a broadcast is sent indicating that the file is already
	 * downloaded.
	 *
	 * @param url the URL of the audio file to be downloaded
	 * @param overwrite true indicates that any existing file should be
	 * overwritten
	 * @param autoPlay true indicates that the file should be played 
	 * automatically when the download is complete
	 * @return true if the file is already cached or the download was
	 * initiated; false otherwise
	 */
	public final boolean downloadAudio(String url, boolean overwrite, boolean autoPlay) {
		if (cache == null || url == null || url.length() <= 0)
			return false;

		// The file on disk is checked as well as the cached flag. A cached entry whose file is
		// gone falls through and is downloaded again.
		if (!overwrite && cache.isCached(url)) {
			String destPath = cache.getPath(url);
			// check just to make sure
			if (new File(destPath).exists()) {
				// item already exists in cache, mark it as ready
				cache.setStatus(url, CacheStatus.READY);
				Intent intent = new Intent();
				intent.setAction("com.evvora.ethionews.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.evvora.ethionews.extra.FROM_URI", url);
				intent.putExtra("com.evvora.ethionews.extra.TO_PATH", destPath);
				intent.putExtra("com.evvora.ethionews.extra.AUTOPLAY", autoPlay);
				sendBroadcast(intent);
				// don't attempt to re-download
				return true;
			}
		}

		// Without a network nothing is queued and the item's status is left as it was.
		if (NetworkChecker.isAvailable()) {
			// item is not in the cache, its file is missing, or overwrite was requested
			cache.setStatus(url, CacheStatus.QUEUED);
			// The cache directory must exist before a path inside it is handed to the downloader.
			new File(cache.getCachePath()).mkdirs();
			// The path is stored in the cache before the downloader starts, so later broadcasts
			// for this URL find the entry via hasItem.
			String destPath = cache.createPath(url);
			cache.setPath(url, destPath);
			Intent dlIntent = new Intent(this, FileDownloader.class);
			dlIntent.putExtra("com.evvora.ethionews.extra.FROM_URI", url);
			dlIntent.putExtra("com.evvora.ethionews.extra.TO_PATH", cache.getPath(url));
			dlIntent.putExtra("com.evvora.ethionews.extra.ACCEPT_HEADER", "audio/*");
			dlIntent.putExtra("com.evvora.ethionews.extra.AUTOPLAY", autoPlay);
			dlIntent.putExtra("com.evvora.ethionews.extra.OVERWRITE", false);
			// Lists text/html as unacceptable, so an HTML response is not stored as the audio
			// file.
			ArrayList<String> badMimeTypes = new ArrayList<String>();
			badMimeTypes.add("text/html");
			dlIntent.putStringArrayListExtra("com.evvora.ethionews.extra.UNACCEPTABLE_MIME_TYPES", badMimeTypes);
			startService(dlIntent);
		}
		else {
			return false;
		}
		return true;
	}
	/**
	 * Returns a {@link ServiceBinder} for this service when it is bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// A new binder is created on each bind, wrapping this service.
		return new ServiceBinder(this);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes Android call onRebind when a client binds again after all clients
		// unbound.
		return true;
	}
	/**
	 * When the service is created, registers the necessary broadcast receivers
	 * and sets up its internal state for downloading, saving, and loading
	 * the audio cache.
	 * @see FileDownloader
	 * @see AudioCacheSaver
	 * @see AudioCacheLoader
	 */
	@Override
	public void onCreate() {
		// The network check and the map's download folder need a context, which exists from here.
		NetworkChecker.context = getApplicationContext();
		AudioCacheMap.cacheDir = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getPath();
		// Replaces a missing or shared EMPTY map, since listeners and paths are written into this
		// map.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		cache.setListener(new ServiceCacheListener(this));
		
		// download item receiver
		if (downloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter("com.evvora.ethionews.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.evvora.ethionews.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.evvora.ethionews.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.evvora.ethionews.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, downloaderFilter);
			}
		}
		// save cache receiver
		if (saverReceiver == null) {
			IntentFilter saverFilter = new IntentFilter("com.evvora.ethionews.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.evvora.ethionews.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.evvora.ethionews.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, saverFilter);
				// Resetting the save state together with registration keeps a stale savingFileName
				// from blocking the first save.
				saving = false;
				savingFileName = "";
			}
		}
		// load cache receiver
		if (loaderReceiver == null) {
			IntentFilter loaderFilter = new IntentFilter("com.evvora.ethionews.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.evvora.ethionews.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.evvora.ethionews.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, loaderFilter);
				loading = false;
				loadingFileName = "";
			}
		}	
	}
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it. Earlier versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
	final void broadcastDownloaded(String url, String path, boolean autoPlay) {
		Intent i = new Intent();
		i.setAction("com.evvora.ethionews.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.evvora.ethionews.extra.FROM_URI", url);
		i.putExtra("com.evvora.ethionews.extra.TO_PATH", path);
		i.putExtra("com.evvora.ethionews.extra.AUTOPLAY", autoPlay);
		sendBroadcast(i);
	}
	final void broadcastStatusChange(String file, CacheStatus status) {
		Intent i = new Intent();
		i.setAction("com.evvora.ethionews.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as its enum name. Receivers turn it back with CacheStatus.valueOf.
		i.putExtra("com.evvora.ethionews.extra.STATUS", status.name());
		i.putExtra("com.evvora.ethionews.extra.FILE", file);
		sendBroadcast(i);
	}
	final void broadcastDownloading(String url, String path) {
		Intent i = new Intent();
		i.setAction("com.evvora.ethionews.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.evvora.ethionews.extra.FROM_URI", url);
		i.putExtra("com.evvora.ethionews.extra.TO_PATH", path);
		sendBroadcast(i);
	}
	final void broadcastDeleted(String url, String path) {
		Intent i = new Intent();
		i.setAction("com.evvora.ethionews.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.evvora.ethionews.extra.FROM_URI", url);
		i.putExtra("com.evvora.ethionews.extra.TO_PATH", path);
		sendBroadcast(i);
	}
	final void broadcastGenericError() {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.evvora.ethionews.AudioCache.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// FILE is always present, here as "", so receivers can read it without a null check.
		errorIntent.putExtra("com.evvora.ethionews.extra.FILE", "");
		sendBroadcast(errorIntent);
	}
	final void broadcastErrorMessage(String filename, String msg) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.evvora.ethionews.AudioCache.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.evvora.ethionews.extra.ERROR_MESSAGE", msg);
		errorIntent.putExtra("com.evvora.ethionews.extra.FILE", filename);
		sendBroadcast(errorIntent);
	}
	/**
	 * Saves the current session's cache into the filesystem and unregisters
	 * the various broadcast receivers. Frees references to all service
	 * objects.
	 * @see FileDownloader
	 * @see AudioCacheSaver
	 * @see AudioCacheLoader
	 */
	@Override
	public void onDestroy() {
		// Receivers go first, so no saver, loader or downloader result reaches a service whose
		// cache is about to be cleared.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			// Clearing savingFileName keeps the save below from being dropped as a duplicate of a
			// save still in progress.
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// Saves the last loaded file. If none was loaded, pendingSaveName is "" and nothing is
		// saved. This must run before cache is cleared, because saveCache returns on a null cache.
		saveCache(pendingSaveName);
		if (cache != null)
			cache.setListener(null);
		cache = null;
	}
	/**
	 * Called when the class receives an {@link Intent}. Executes the appropriate
	 * action based upon the intent.
	 *
	 * @return Returns {@link #START_NOT_STICKY}
	 */
	@Override
	public int onStartCommand(Intent i, int flags, int id) {
		String action = i.getAction();
		// START only brings the service up. Every other action needs the service running to
		// receive it.
		if (action.equals("com.evvora.ethionews.AudioCache.action.START")) {
			// starting the service is all this action does
		}
		else if (action.equals("com.evvora.ethionews.AudioCache.action.SAVE_CACHE")) {
			String filename = i.getStringExtra("com.evvora.ethionews.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "com.evvora.ethionews_cache.dat";
			saveCache(filename);
		}
		else if (action.equals("com.evvora.ethionews.AudioCache.action.LOAD_CACHE")) {
			String filename = i.getStringExtra("com.evvora.ethionews.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "com.evvora.ethionews_cache.dat";
			loadCache(filename);
		}
		else if (action.equals("com.evvora.ethionews.AudioCache.action.SET_ITEM")) {
			// not handled
		}
		else if (action.equals("com.evvora.ethionews.AudioCache.action.DOWNLOAD")) {
			String url = i.getStringExtra("com.evvora.ethionews.extra.FROM_URI");
			boolean overwrite = i.getBooleanExtra("com.evvora.ethionews.extra.OVERWRITE", false);
			boolean autoplay = i.getBooleanExtra("com.evvora.ethionews.extra.AUTOPLAY", false);
			downloadAudio(url, overwrite, autoplay);
		}
		else if (action.equals("com.evvora.ethionews.AudioCache.action.DELETE")) {
			String url = i.getStringExtra("com.evvora.ethionews.extra.FROM_URI");		
			deleteAudio(url);
		}
		// The service is not restarted after being killed unless start commands are still pending.
		return START_NOT_STICKY;
	}
	/**
	 * Loads the cache from the specified file. If another cache file is
	 * currently in use, that cache is saved first and the load is deferred
	 * until the save has finished. Requesting the file already in use does
	 * nothing.
	 *
	 * @param filename the filename to load from
	 */
	public final void requestLoad(String filename) {
		if (filename == null || filename.length() <= 0)
			return;
		// pendingSaveName empty means no cache file is loaded yet, so there is nothing to save
		// first.
		if (pendingSaveName == null || pendingSaveName.length() == 0) {
			loadCache(filename);
		}
		else if (!filename.equals(pendingSaveName)) {
			// save the current cache first; the saver receiver starts the load
			pendingLoadName = filename;
			// The load is started by the saver receiver once the save ends, whether it succeeded,
			// was cancelled or failed.
			saveCache(pendingSaveName);
		}
		else {
			// The requested file is already the loaded one, so any deferred load is dropped.
			pendingLoadName = "";
		}
	}
	@Override
	public final boolean isCached(String from_uri) {
		// Each delegating method below returns a neutral default once cache is null after
		// onDestroy.
		if (cache != null)
			return cache.isCached(from_uri);
		return false;
	}
	@Override
	public final boolean hasItem(String from_uri) {
		if (cache != null)
			return cache.hasItem(from_uri);
		return false;
	}
	@Override
	public final String getCachePath() {
		if (cache != null)
			return cache.getCachePath();
		return "";
	}
	@Override
	public final CacheItem getCacheItem(String from_uri) {
		if (cache != null)
			return cache.getCacheItem(from_uri);
		return CacheItem.empty();
	}
	/**
	 * Returns the status for the cached URI, {@link CacheStatus#NONE} if
	 * there is no cache.
	 *
	 * @param from_uri the URI used as a key to find the internal cache item
	 * @return the status of the cached item with the specified URI
	 * @see	CacheStatus
	 */
	@Override
	public final CacheStatus getStatus(String from_uri) {		
		if (cache != null)
			return cache.getStatus(from_uri);
		return CacheStatus.NONE;
	}
	@Override
	public final String getPath(String from_uri) {
		if (cache != null)
			return cache.getPath(from_uri);
		return "";
	}
	@Override
	public final String createPath(String from_uri) {
		if (cache != null)
			return cache.createPath(from_uri);
		return "";
	}
	@Override
	public final String getItemName(String from_uri) {
		if (cache != null)
			return cache.getItemName(from_uri);
		return "";
	}
	@Override
	public final void setProgressAndStatus(String from_uri, int progress, CacheStatus status) {
		if (cache != null)
			cache.setProgressAndStatus(from_uri, progress, status);		
	}
	@Override
	public final void setProgress(String from_uri, int progress) {
		if (cache != null)
			cache.setProgress(from_uri, progress);		
	}
	@Override
	public final void setCached(String from_uri, boolean isCached) {
		if (cache != null)
			cache.setCached(from_uri, isCached);
	}
	@Override
	public final void setStatus(String from_uri, CacheStatus status) {
		if (cache != null)
			cache.setStatus(from_uri, status);	
	}
	@Override
	public final void setPath(String from_uri, String path) {
		if (cache != null)
			cache.setPath(from_uri, path);	
	}
	@Override
	public final void setListener(CacheListener listener) {
		// Only stored on the service, not passed to the map, whose listener is set in onCreate and
		// after each load.
		this.listener = listener;
	}
	public final void cancelDownload(String from_uri) {
		if (cache == null || from_uri == null || from_uri.length() <= 0)
			return;
		CacheStatus status = cache.getStatus(from_uri);
		// Only a running download is cancelled. QUEUED and every other status get no request.
		if (status == CacheStatus.QUEUED) {
			// queued downloads are left alone
		}
		else if (status == CacheStatus.DOWNLOADING) {
			Intent cancelDownloadIntent = new Intent("com.evvora.ethionews.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
 			cancelDownloadIntent.putExtra("com.evvora.ethionews.extra.FROM_URI", from_uri);
			startService(cancelDownloadIntent);
		}
	}
	/**
	 * Returns true when the file delete was started or the entry was cleared. Returns false with
	 * no network, an empty URL or an uncached item.
	 */
	public final boolean deleteAudio(String from_uri) {
		if (cache == null || from_uri == null || from_uri.length() <= 0)
			return false;
		if (!NetworkChecker.isAvailable())
			return false;
		if (!cache.isCached(from_uri))
			return false;
		String destPath = cache.getPath(from_uri);
		// A cached item with no path is treated as already deleted, and its entry is not changed.
		if (destPath == null || destPath.length() <= 0)
			return true;
		// The delete runs in a background task, which updates the cache when it finishes.
		if (new File(destPath).exists()) {
			// file exists, delete it
			new FileDeleteTask(new FileDeleteAction(this, from_uri, destPath)).execute(destPath);		
		}
		else {
			// The file is already gone, so the entry is marked uncached at once.
			cache.setCached(from_uri, false);
			cache.setStatus(from_uri, CacheStatus.READY);

		}		
		return true;
	}
}
