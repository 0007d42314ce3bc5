package com.evvora.ethionews;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map from URL to CacheItem. It travels whole as a Parcelable, and
 * AudioCacheSaver/AudioCacheLoader store it in a file with writeTo and the stream constructor,
 * which the parcel uses too. The listener is neither parcelled nor stored.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    /** A shared empty map, replaced by AudioCacheService before anything is written into it. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    /** The folder downloads go into, set by AudioCacheService.onCreate. */
    static String cacheDir = "";
    final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Reads a map written by writeTo.
     */
    AudioCacheMap(DataInputStream in) throws IOException {
        for (int count = in.readInt(); count > 0; count--) {
            String url = in.readUTF();
            CacheItem item = new CacheItem();
            item.path = in.readUTF();
            item.cached = in.readBoolean();
            item.status = CacheStatus.valueOf(in.readUTF());
            item.progress = in.readInt();
            items.put(url, item);
        }
    }

    /**
     * Writes the entry count, then per entry the URL, path, cached flag, status name and progress.
     */
    void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeBoolean(item.cached);
            out.writeUTF(item.status.name());
            out.writeInt(item.progress);
        }
    }

    // Returns the URL's item, adding an empty one first if there is none.
    private CacheItem item(String from_uri) {
        CacheItem item = items.get(from_uri);
        if (item == null) {
            item = CacheItem.empty();
            items.put(from_uri, item);
        }
        return item;
    }

    @Override
    public boolean isCached(String from_uri) {
        CacheItem item = items.get(from_uri);
        return item != null && item.cached;
    }

    @Override
    public boolean hasItem(String from_uri) {
        return items.containsKey(from_uri);
    }

    @Override
    public String getCachePath() {
        return cacheDir;
    }

    @Override
    public CacheItem getCacheItem(String from_uri) {
        CacheItem item = items.get(from_uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public CacheStatus getStatus(String from_uri) {
        return getCacheItem(from_uri).status;
    }

    @Override
    public String getPath(String from_uri) {
        return getCacheItem(from_uri).path;
    }

    @Override
    public String createPath(String from_uri) {
        return new File(cacheDir, getItemName(from_uri)).getPath();
    }

    /**
     * The hash keeps different URLs apart; the URL's last segment keeps the file's extension.
     */
    @Override
    public String getItemName(String from_uri) {
        String name = Integer.toHexString(from_uri.hashCode());
        String last = Uri.parse(from_uri).getLastPathSegment();
        return last == null ? name : name + "_" + last.replaceAll("[^\\w.-]", "_");
    }

    @Override
    public void setProgressAndStatus(String from_uri, int progress, CacheStatus status) {
        item(from_uri).progress = progress;
        setStatus(from_uri, status);
    }

    @Override
    public void setProgress(String from_uri, int progress) {
        item(from_uri).progress = progress;
    }

    @Override
    public void setCached(String from_uri, boolean isCached) {
        item(from_uri).cached = isCached;
    }

    /**
     * Stores the status and tells the listener, if any.
     */
    @Override
    public void setStatus(String from_uri, CacheStatus status) {
        item(from_uri).status = status;
        if (listener != null)
            listener.onStatusChanged(from_uri, status);
    }

    @Override
    public void setPath(String from_uri, String path) {
        item(from_uri).path = path;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel carries the bytes that writeTo stores in the cache file.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeTo(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.writeByteArray(bytes.toByteArray());
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            try {
                return new AudioCacheMap(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
