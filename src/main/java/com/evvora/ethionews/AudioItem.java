package com.evvora.ethionews;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. An asset's URI is its file name under the playlist's folder; any other
 * track's URI is its URL. The extra info is the track's description.
 */
public class AudioItem implements Parcelable {
    private final String title;
    private final String uri;
    private final String location;
    private final String locale;
    private final String year;
    private final String extraInfo;
    private final TrackType type;

    public AudioItem(String title, String uri, String location, String locale, String year,
            String extraInfo, TrackType type) {
        this.title = title;
        this.uri = uri;
        this.location = location;
        this.locale = locale;
        this.year = year;
        this.extraInfo = extraInfo;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getLocation() {
        return location;
    }

    public String getLocale() {
        return locale;
    }

    public String getYear() {
        return year;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public TrackType getType() {
        return type;
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * An asset's name means nothing outside the app, so only URLs are shared.
     */
    public boolean isUriShared() {
        return !isAsset();
    }

    /**
     * Files at a URL can be downloaded; assets and live streams can't.
     */
    public boolean isDownloadable() {
        return type == TrackType.URL;
    }

    /**
     * Two items are the same track when their type, URI and title match.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        return a.type == b.type && TextUtils.equals(a.uri, b.uri) && TextUtils.equals(a.title, b.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(uri);
        out.writeString(location);
        out.writeString(locale);
        out.writeString(year);
        out.writeString(extraInfo);
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
