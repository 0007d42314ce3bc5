/*
 * Shows a Playlist's tracks, sends play, pause, stop and skip requests to AudioService as start
 * intents, and mirrors the service's state in the buttons, seek bar, time labels and shuffle and
 * repeat indicators. The playlist is either built from resources in onCreate or, when it is
 * expandable, loaded or expanded by Audio42989_PlaylistManager. PlaylistManagerReceiver turns that
 * manager's broadcasts into syncServicePlaylist and bindPlaylistToList calls. onStart binds the
 * audio and cache services and registers three receivers, and onStop unbinds and unregisters them,
 * so the two must stay paired. Shuffle and repeat modes persist in shared preferences, scroll
 * position in the activity's own preferences, and track info state in the instance bundle.
 */
package com.evvora.ethionews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * AudioServiceReceiver, PlaylistManagerReceiver and the other helpers built with this activity
 * read and write its package-private fields directly, so hiding or renaming those fields affects
 * those classes too. As the OnClickListener, onClick gets the clicks from the control buttons and
 * the two indicator boxes that onCreate wires up.
 */
public class Audio42989 extends SherlockListActivity implements View.OnClickListener {
    static boolean defaultAutoStart = true;

    /**
     * One resolver is shared by all instances; onCreate asks it for the value passed to the action
     * bar setup.
     */
    private static ThemeResolver sThemeResolver = new ThemeResolver();
    /**
     * -1 means not yet resolved. onCreate fills it from ActivityHelper only while it is still -1.
     * The value then styles the action bar and names the app in the fallback share text.
     */
    int themeId = -1;

    // Views
    private View trackInfoView;
    /**
     * setCurrentTimeText looks this up lazily, and stopTimeBlink makes it visible again in case a
     * blink step left it hidden.
     */
    TextView timeCurrent;
    private TextView timeTotal;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private TextView trackTitleView;
    /**
     * Every refreshPlaybackUi call finds this again and onStop sets it to null, so every user,
     * AudioServiceReceiver included, checks it for null first.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;

    // Services
    AudioService audioService;
    /**
     * Null until the cache connection supplies it. While it is null, the download and delete menu
     * actions fall back to start intents for AudioCacheService.
     */
    AudioCacheService cacheService;
    /**
     * Together with bindRequested, this decides whether onStart and playTrackAt bind again and
     * whether onStop unbinds.
     */
    boolean serviceConnected = false;
    boolean cacheServiceConnected;
    /**
     * Set as soon as bindService is called, before the connection arrives, so that a second
     * onStart does not bind twice; onStop clears it after unbinding.
     */
    private boolean bindRequested = false;

    // Background tasks
    private CancellableTask infoTask;
    /**
     * onStart registers this for the ringtone service's result and error broadcasts, and onStop
     * unregisters it and sets it to null.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    // Playlist management
    Playlist playlist;
    CacheStore playlistLoader;
    private PlaylistManagerReceiver playlistManagerReceiver;

    // Dialogs
    boolean showingTrackInfo;
    /**
     * The item whose info lookup is queued or running for dialog 3. It goes into the instance
     * bundle, so a lookup cut short by recreation starts again, and onDestroy clears it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * onPrepareDialog shows these track info strings in dialog 2, and they are written to and
     * restored from the instance bundle; a null or empty one hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Description of the item whose info is loading; the info callbacks show it as
     * trackInfoDescription.
     */
    String trackInfoExtra;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState captures it only while the
     * dialog is showing, and onCreate restores it.
     */
    int trackInfoScrollY;

    // Preferences
    String statusText;
    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * When true, bindPlaylistToList starts track 0 through autoPlay once both the playlist and the
     * service exist, then clears the flag; onCreate resets it to false.
     */
    boolean pendingAutoPlay;
    /**
     * True when Playlist.isExpandable reported that the manager supplies the playlist. It decides
     * whether onStop saves and onRestart reloads, and it survives recreation through the bundle.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh action in the options menu; when it is false, onCreateOptionsMenu removes
     * the item.
     */
    private boolean needRefreshAction;
    /**
     * Set when showRefreshProgress runs before the menu exists, so that onCreateOptionsMenu starts
     * the spinner later. It is saved in the bundle, so a recreated activity still shows the
     * spinner.
     */
    private boolean progressPending;
    /**
     * The refresh menu item, or null while the menu is not yet built or has no refresh action;
     * both progress methods check it.
     */
    private MenuItem refreshItem;
    /**
     * The track info lookup in flight. resumeTrackInfo starts a new one only while this is null,
     * and onDestroy cancels it.
     */
    CancellableTask currentTask;

    // Life cycle
    private boolean retainingInstance;
    /**
     * The list's scroll state parcel from the saved bundle; onResume applies it once and then
     * drops it.
     */
    private Parcelable listState;
    /**
     * Offset between list rows and playlist indices. Row plus offset gives the playlist index for
     * clicks and context menus; index minus offset gives the row for goto_current_track.
     */
    private int listOffset;
    /**
     * These flags gate the context menu entries and the share action. With the values set here,
     * the ringtone, notification and alarm entries are not offered, while both share paths are.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareContextEnabled = true;
    private boolean shareActionEnabled = true;
    boolean playbackPending = false;

    // Handlers and receivers
    private final Handler handler = new Handler();
    /**
     * onStart registers this for the audio service's state, position, text, track and error
     * broadcasts, and onStop unregisters it.
     */
    private AudioServiceReceiver audioReceiver;

    private int lastRotation = -1;
    /**
     * Whether the next blink step shows the current time.
     */
    boolean blinkVisible;
    /**
     * showMessage creates this on first use and reuses it afterwards, so quick shuffle or repeat
     * toggles replace one toast's text instead of stacking new toasts.
     */
    private Toast toast = null;

    /**
     * Builds the share text for one item. It takes the title, adds a bracketed list of whichever
     * of location, locale and year are non-empty, then appends the URI if the item shares it.
     * Without a title, the URI alone is used, and a null item gives an empty description. The
     * result always goes through the listening_to format string.
     */
    private String getItemDescription(AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            description = audioItem.getTitle();
            if (description != null && description.length() > 0) {
                String location = audioItem.getLocation();
                String locale = audioItem.getLocale();
                String year = audioItem.getYear();
                boolean hasLocation = (location != null && location.length() > 0);
                boolean hasLocale = (locale != null && locale.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Commas go only between the parts that are present. For example, an item titled T
                // with no location, locale L and year Y gives "T (L, Y)"; one with only a year
                // gives "T (Y)".
                if (hasLocation || hasLocale || hasYear) {
                    description += " (";
                    if (hasLocation) {
                        description += location;
                        if (hasLocale)
                            description += ", " + locale;
                        if (hasYear)
                            description += ", " + year;
                    } else {
                        if (hasLocale) {
                            description += locale;
                            if (hasYear)
                                description += ", " + year;
                        } else if (hasYear) {
                            description += year;
                        }
                    }
                    description += ")";
                }
                if (audioItem.isUriShared())
                    description += (description.length() > 0 ? " " : "") + audioItem.getUri();
            } else {
                // With no title, the URI stands in as the description, so the shared-URI suffix is
                // not added a second time.
                String filename = audioItem.getUri();
                if (filename != null && filename.length() > 0)
                    description = audioItem.getUri();
                else
                    description = "";
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks, in order: mounted external storage, a playlist, a valid position, an item that is
     * not a live stream and, for ringtones only, telephony. Each failed check shows a long toast
     * naming the problem. An item that passes goes to SetRingtoneService, whose outcome comes back
     * as a broadcast to SetRingtoneReceiver.
     */
    private void setItemRingtone(int position, int ringtoneType) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(position) ?
                        playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(Audio42989.this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone can't be set on a device without telephony.
                        boolean isOnCellular = true;
                        // A null TelephonyManager leaves isOnCellular true, so only a reported
                        // PHONE_TYPE_NONE blocks anything.
                        TelephonyManager tm = (TelephonyManager)
                                getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                            isOnCellular = false;
                        // Devices without telephony may still set notification and alarm sounds;
                        // only the ringtone type is refused.
                        if (!isOnCellular && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(Audio42989.this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The item, the playlist folder and the ringtone type travel to
                            // SetRingtoneService as intent extras.
                            Intent intent = new Intent(Audio42989.this, SetRingtoneService.class);
                            intent.putExtra("com.evvora.ethionews.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.evvora.ethionews.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.evvora.ethionews.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(Audio42989.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio42989.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxAge as the allowed age in
     * milliseconds. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
     * PlaylistManagerReceiver answers PLAYLIST_NOT_LOADED by expanding the playlist.
     */
    private void loadPlaylistFile(long maxAge) {
        Intent intent = new Intent(
                "com.evvora.ethionews.Audio42989.PlaylistManager.action.LOAD", null, this,
                Audio42989_PlaylistManager.class);
        intent.putExtra("com.evvora.ethionews.PlaylistManager.extra.FILENAME", "Audio42989_playlist.json");
        intent.putExtra("com.evvora.ethionews.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * On the first call this creates the PlaylistAdapter; later calls swap the new playlist into
     * the existing adapter. A null list does nothing at all, not even the autoplay check.
     */
    void bindPlaylistToList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // These keys come from the activity's own preferences, which savePlaybackPosition
            // writes, so each rebinding returns to the saved first visible row and its pixel
            // offset.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Autoplay waits for both the playlist and the bound service. If either is missing,
            // the flag stays set for a later call.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                autoPlay();
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Runs a track info lookup that onPrepareDialog put off until the playlist arrived.
     */
    void resumeTrackInfo() {
        // removeDialog drops any progress dialog 3 that already exists, so showDialog creates and
        // prepares a fresh one. onPrepareDialog then starts the lookup it skipped while playlist
        // was null. Nothing happens while another lookup is running.
        if (pendingTrackInfoItem != null && currentTask == null) {
            removeDialog(3);
            showDialog(3);
        }
    }

    void autoPlay() {
        // Callers must supply both a playlist and a service, because both are dereferenced here
        // without checks.
        boolean playingPlaylist = playlist.isSameSource(audioService.getPlaylist());
        // Starts from track 0 when the service is stopped, or when it is paused on a different
        // playlist. A service paused on this same playlist stays paused, and a service that is
        // playing is left alone.
        if (audioService.isStopped() || (audioService.isPaused() && !playingPlaylist)) {
            playTrackAt(0);
        }
    }

    /**
     * Any mode other than SHUFFLE, including the default case, shows the off icon.
     */
    void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then updates the
     * indicator. It stores the mode name under PLAYLIST_MODE, where getShuffleMode reads it, and
     * shows the message if one is given. The menu paths pass null, which skips the toast.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        // Set playlist shuffle mode
        if (playlist != null) {
            playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        // Set the audio service playlist's shuffle mode
        Playlist p = null;
        if (audioService != null)
            p = audioService.getPlaylist();
        if (p != null) {
            p.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                // When the service's playlist already has the same order as the freshly shuffled
                // local one, for instance because both are the same object, it is not shuffled a
                // second time. With no local playlist, it is always shuffled.
                boolean shouldShuffle = (playlist != null) ? !p.hasSameOrder(playlist) : true;
                if (shouldShuffle)
                    p.shuffle();
            }
        }
        updateShuffleIcon(mode);
        // Save playlist mode in shared prefs
        SharedPreferences settings = getSharedPreferences("com.evvora.ethionews.AudioActivity", MODE_PRIVATE);
        // This shared file, not the activity's own preferences, is the one getShuffleMode and
        // getRepeatMode read.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showMessage(message);
    }

    void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same flow as setShuffleMode, applied to repeat: the service first, then the local playlist,
     * the icon, the REPEAT_MODE preference and the optional message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Set audio service playlist repeat mode
        if (audioService != null)
            audioService.setRepeatMode(mode);
        // Set local playlist repeat mode
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIcon(mode);
        // Save repeat mode in shared prefs
        SharedPreferences settings = getSharedPreferences("com.evvora.ethionews.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showMessage(message);
    }

    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created with empty text and given the real message below, so one
            // instance serves every call.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when playerActive is true and the
     * service is playing this activity's playlist. For example, while the service plays a
     * different playlist, the play button stays showing here.
     */
    void updatePlayPauseButtons(boolean playerActive) {
        boolean active = playerActive && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (active)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (active)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // Hands the playlist to the audio service and keeps its position if it is the same source.
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service, or a null new playlist, nothing is handed over. When the service has no
        // playlist yet, the new one is set without copying any index or state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // There are three cases. If the service's playlist matches the current local
                // playlist, its index is kept as it is. If it matches only the new one, the index
                // is remapped below. If it matches neither, the method returns and the service
                // keeps its own playlist.
                if (!servicePlaylist.isSameSource(playlist)) {
                    if (!servicePlaylist.isSameSource(newPlaylist))
                        return;
                    // Playlist has changed; update playlist index if current
                    // audio item has moved or been removed.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The index is looked up again when it is -1 or no longer points at the item
                    // the service is playing. For example, an item that moved from index 4 to 2 is
                    // found by indexOf at 2, with a URI match as the fallback.
                    if (currentIndex == -1 ||
                            !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index still at -1 fails isValidIndex, which leaves the new playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Copies the service's playback state into the new playlist, whether its index was
                // kept or remapped.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at that URI's
     * cache path.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    // Stops blinking the current time and leaves it shown.
    void stopTimeBlink() {
        if (autoHideHelper != null && timeCurrent != null) {
            AutoHideHelper helper = autoHideHelper;
            // Removing the queued blink step and clearing running lets startTimeBlink post a new
            // chain later. The view is forced visible so a blink cannot leave it hidden. Nothing
            // happens before timeCurrent has been found.
            helper.handler.removeCallbacks(helper.runnable);
            helper.running = false;
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    // Starts blinking the current time.
    void startTimeBlink() {
        if (autoHideHelper != null) {
            AutoHideHelper helper = autoHideHelper;
            // The running flag stops repeated Paused broadcasts from posting more than one blink
            // chain.
            if (!helper.running) {
                helper.handler.postDelayed(helper.runnable, helper.delay);
                helper.running = true;
            }
        }
    }

    /**
     * Marks the index as current and reads the item through the list adapter, so an adapter must
     * already be set. It then hands the playlist to the service before sending the play intent
     * with TRACK_INDEX. Nothing is sent without an item or a service.
     */
    private void playTrackAt(int index) {
        // Select the track in the playlist
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-resume is turned off for an explicit play request.
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.evvora.ethionews.extra.TRACK_INDEX", index);
            startService(intent);
            // refreshPlaybackUi sets the title only while this field is null, so clearing it makes
            // the next refresh reload the title from the service's now-playing text.
            trackTitleView = null;
            // The service reference can outlive the connection after onStop, so the activity binds
            // again with the same intent. When it is still connected, it refreshes the controls
            // straight away instead.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setTotalTimeText(String time) {
        if (timeTotal == null)
            timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setText(time);
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException; setItemRingtone passes only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    void setCurrentTimeText(String time) {
        if (timeCurrent == null)
            timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setText(time);
    }

    /**
     * statusText is stored even when the view cannot be found, so onSaveInstanceState still keeps
     * the title and the receivers can compare against it.
     */
    final void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Builds a new playlist with the same id and the current modes but, unlike onCreate, without
     * loadTracks, and puts it in the manager's static slot. The EXPAND intent passes the resource
     * arrays for files, titles, descriptions and track types, and asks for the result to be saved.
     * A later PLAYLIST_EXPANDED, or an ERROR carrying ERROR_EXPANDING, hides the spinner started
     * here.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent(
                "com.evvora.ethionews.Audio42989.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio42989_PlaylistManager.class);
        Playlist expanded = new PlaylistBuilder(this)
                .setId("Audio42989/playlist_361277_390952_42989")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        boolean ok = false;
        if (expanded != null) {
            // The manager must already hold this playlist when it handles EXPAND, so it is placed
            // in the slot before startService.
            Audio42989_PlaylistManager.setPlaylist(expanded);
            serviceIntent.putExtra("com.evvora.ethionews.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio42989_track_files);
            serviceIntent.putExtra("com.evvora.ethionews.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio42989_track_titles);
            serviceIntent.putExtra("com.evvora.ethionews.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio42989_track_descriptions);
            serviceIntent.putExtra("com.evvora.ethionews.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio42989_track_types);
            serviceIntent.putExtra("com.evvora.ethionews.PlaylistManager.extra.FILENAME", "Audio42989_playlist.json");
            serviceIntent.putExtra("com.evvora.ethionews.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            ok = true;
        }
        // If the builder returned null, a toast reports it and the current playlist is bound to
        // the list again.
        if (ok)
            showRefreshProgress();
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylistToList(getListView());
        }
    }

    /**
     * The stored preference takes priority. valueOf never returns null, so the playlist, service
     * and OFF fallbacks are reached only when getSharedPreferences returns null. The stored value
     * is the enum name that setRepeatMode wrote.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.evvora.ethionews.AudioActivity", MODE_PRIVATE);
        if (settings != null)
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the PLAYLIST_MODE preference, then the playlist, then the
     * service, then SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        SharedPreferences settings = getSharedPreferences("com.evvora.ethionews.AudioActivity", MODE_PRIVATE);
        if (settings != null)
            shuffleMode = ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.getShuffleMode();
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Saves the first visible row and its top offset so bindPlaylistToList can restore the exact
     * scroll. For example, row 12 scrolled up by 30 pixels is saved as listIndex 12 and listTop
     * -30, and an empty list saves a top of 0. With a playlist, its playback state name and
     * current index are saved too.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstItem = getListView().getChildAt(0);
        int top = (firstItem == null) ? 0 : firstItem.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares sources, not object identity, so a reloaded copy of the same playlist still counts
     * as playing.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSameSource(audioService.getPlaylist());
    }

    /**
     * Picks the text in this order: the service's now-playing text, unless it is the no_track
     * placeholder, plus a shared URI. Otherwise it uses the description of the playlist's current
     * item, and if the text is still empty, the app name. The result is a plain-text ACTION_SEND
     * intent.
     */
    private Intent createShareIntent() {
        String description = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
                description = getString(R.string.listening_to, trackTitle);
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.isUriShared())
                    description += (description.length() > 0 ? " " : "") + audioItem.getUri();
            }
        } else {
            // A current index of -1 means no item is selected, so the description stays empty and
            // the app-name fallback applies.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                description = getItemDescription(item);
            }
        }
        if (description.length() == 0) {
            String name = ActivityHelper.getAppName(this, themeId);
            description = getString(R.string.listening_to, name);
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        return intent;
    }

    /**
     * Before the options menu exists, the request is only recorded in progressPending, which
     * onCreateOptionsMenu acts on later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears the pending flag, so a menu built later does not start the spinner again.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Finds the seek bar again and disables it unless the service is playing this playlist.
     * Otherwise it loads the max, progress, times, title and play/pause state from the service.
     * While the service is playing, it posts positionUpdater one second later to keep the bar
     * moving.
     */
    final void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    // A position or duration of -1 from the service is shown as 0:00 instead of
                    // being formatted.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Keep the seek bar moving while playing.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(positionUpdater, 1000);
                } else {
                    seekBar.setProgress(0);
                }
                // Each refresh attaches a new listener, which replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist reaches the manager through its static setter; the intent carries only the file
     * name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.evvora.ethionews.Audio42989.PlaylistManager.action.SAVE", null, this,
                Audio42989_PlaylistManager.class);
        saveIntent.putExtra("com.evvora.ethionews.PlaylistManager.extra.FILENAME", "Audio42989_playlist.json");
        Audio42989_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * TrackingHelper sees the back press before the default handling, which may finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        TrackingHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the button and indicator clicks. A null view or an unknown id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the playlist to the service first, so the TRACK_INDEX sent refers
                    // to this playlist; without a playlist, index 0 is sent.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.evvora.ethionews.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.evvora.ethionews.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, the service moves the track.
                // Otherwise only the local current index moves and the list redraws to show the
                // new current row, without starting playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two modes and shows a toast; any mode other
                // than SEQUENTIAL counts as on.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                    setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                else
                    setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                // for each new mode.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Context item ids are list rows set in onCreateContextMenu, and the group id picks the
     * action. Known groups return true even when their feature flag blocks the action; unknown
     * groups and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        int rowId = item.getItemId();
        if (rowId != -1) {
            // Adding listOffset turns the row into a playlist index; for example, row 3 with an
            // offset of 2 acts on playlist index 5.
            int position = rowId + listOffset;
            switch (item.getGroupId()) {
                case 1: // Ringtone
                    if (ringtoneEnabled)
                        setItemRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: // Notification sound
                    if (notificationEnabled)
                        setItemRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: // Alarm sound
                    if (alarmEnabled)
                        setItemRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                case 4: // Share
                    // Share describes the long-pressed item, unlike createShareIntent, which
                    // prefers whatever the service is playing. An empty description falls back to
                    // the app name.
                    if (shareContextEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String description = getItemDescription(audioItem);
                                if (description.length() == 0) {
                                    String name = ActivityHelper.getAppName(this, themeId);
                                    description = getString(R.string.listening_to, name);
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // The item is stored before showDialog so that onPrepareDialog for
                            // dialog 3 knows what to look up.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Live streams are skipped. With a bound cache service the download is requested
                // directly; otherwise a DOWNLOAD intent starts AudioCacheService with AUTOPLAY
                // true. The last downloadAudio argument differs from the plain download case in
                // the same way AUTOPLAY does.
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            boolean isOnline = !audioItem.getType().isLiveStream();
                            if (isOnline) {
                                if (cacheService != null) {
                                    cacheService.downloadAudio(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.evvora.ethionews.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.evvora.ethionews.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.evvora.ethionews.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Same as download and play, except that AUTOPLAY and the last downloadAudio
                // argument are both false.
                case 12: // Download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            boolean isOnline = !audioItem.getType().isLiveStream();
                            if (isOnline) {
                                if (cacheService != null) {
                                    cacheService.downloadAudio(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.evvora.ethionews.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.evvora.ethionews.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.evvora.ethionews.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; this action has no intent fallback.
                case 13: // Cancel download
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                            cacheService.cancelDownload(audioItem.getUri());
                    }
                    break;
                // Groups 14 and 15 both play the pressed row.
                case 14:
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                // Pause and stop act only on the row the service is currently playing from this
                // playlist; other rows are ignored.
                case 16: // Pause the current track
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem =
                                (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (isCurrentItem) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17: // Stop the current track
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem =
                                (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (isCurrentItem) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the playing row, the service seeks to 0 and any cached progress is reset.
                // For other rows, only the cached progress is reset, which needs the cache
                // service. The list redraws only when something changed.
                case 18: // Rewind to the start
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem =
                                (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        boolean changed = false;
                        if (isCurrentItem) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Deletes through the bound cache service, or through a DELETE intent when none is
                // bound.
                case 19: // Remove from cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteAudio(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.evvora.ethionews.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.evvora.ethionews.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Inflates the controls, wires the buttons, themes the action bar, registers the list for
     * context menus and restores bundled state, then gets the playlist. If the manager is busy,
     * the playlist arrives later by broadcast. An expandable playlist is loaded from its file; any
     * other is built and bound at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflate music playback views
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id instead of replacing it.
            controlsStub.setInflatedId(ViewStub.NO_ID);
            View controlsView = controlsStub.inflate();
            // If inflation gives no view, the stub is hidden and the title color step is skipped.
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        String accentColor = "#bebebe";
                        String color;
                        // A short hex form of four or five characters is widened by doubling each
                        // digit, so "#abc" becomes "#aabbcc". Other lengths, such as the seven
                        // characters here, pass through unchanged.
                        if (accentColor.charAt(0) == '#') {
                            switch (accentColor.length()) {
                                case 4:
                                case 5:
                                    // Expand the short form by doubling each digit.
                                    color = "#";
                                    for (int i = 1; i < accentColor.length(); i++) {
                                        char digit = accentColor.charAt(i);
                                        color = color + digit + digit;
                                    }
                                    break;
                                default:
                                    color = accentColor;
                                    break;
                            }
                        } else {
                            color = accentColor;
                        }
                        // parseColor throws IllegalArgumentException for a color it cannot parse;
                        // the catch keeps the title at its layout color.
                        titleView.setTextColor(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        // Do nothing.
                    }
                }
            }
        }
        // Get views
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        // Each control gets the click listener only if the inflated layout contains it.
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null)
            shuffleIndicator.setOnClickListener(this);
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null)
            repeatIndicator.setOnClickListener(this);
        // Set up theming
        if (themeId == -1)
            themeId = ActivityHelper.getThemeId(this);
        // Style the action bar.
        ActionBar actionBar = getSupportActionBar();
        // The action bar is styled only when the support action bar exists; themeId must already
        // be resolved at this point.
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, sThemeResolver.resolve(this, "classic"));
            ActivityHelper.applyTheme(actionBar, themeId);
        }
        // Initialize the list.
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        // Setup background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio42989_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        // Restore state
        if (savedInstanceState != null) {
            // The bundle restores the track info dialog, any pending lookup, the title and the
            // refresh flags. The pending item and dialog flag then decide the maximum age passed
            // to loadPlaylistFile below.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Nothing auto-plays on create; autoPlay runs only after some later step sets this flag.
        pendingAutoPlay = false;
        // Attempt to load the playlist and bind its contents to the list view.
        if (!Audio42989_PlaylistManager.isWorking(this)) {
            // An expandable playlist is loaded from its saved file; otherwise it is built here.
            playlistExpandable = Playlist.isExpandable(this);
            // needRefreshAction keeps the refresh item so the user can expand the playlist again.
            if (playlistExpandable) {
                needRefreshAction = true;
                // A day's maximum age; 0 is passed instead while a track info dialog or lookup is
                // being restored.
                boolean fresh = !showingTrackInfo && pendingTrackInfoItem == null;
                loadPlaylistFile(fresh ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                // Built synchronously with its tracks and bound right away, so no manager
                // broadcast is involved.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio42989/playlist_361277_390952_42989")
                        .loadTracks(this)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                bindPlaylistToList(listView);
            }
        } else {
            // The manager's later broadcast supplies the playlist. The flags are recomputed only
            // on a fresh start, because a restored bundle already carried them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            // While the manager is expanding, the spinner is shown, or deferred until the menu
            // exists.
            if (Audio42989_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Specify that the music volume keys should affect the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        TrackingHelper.onCreate(this);
        UiHelper.apply(this);
        // Save current screen rotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }

    /**
     * Item ids are the raw list rows, and onContextItemSelected adds listOffset back. Only the
     * track info, ringtone, notification, alarm and share groups are offered here. An invalid
     * position gets neither a header nor any items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The track info entry needs a real item; a null item gets only the generic
                // header.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Offer to set playlist audio item as device's ringtone, alarm, or notification sound
            if (ringtoneEnabled)
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            // Offer to share the playlist audio item
            if (shareContextEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 3 is the cancellable spinner shown during a track
     * info lookup. Dialog 2 is the info dialog, whose view is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner goes through CancelTaskListener.
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                dialog = progressDialog;
                break;
            }
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlayingFlagClickListener(this))
                        .setOnCancelListener(new PlayingFlagCancelListener(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Gives the share provider a snapshot of createShareIntent taken when the menu is built. It
     * then keeps or removes the refresh item according to needRefreshAction, and starts a deferred
     * spinner once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider mShareActionProvider = (ShareActionProvider)item.getActionProvider();
                // The provider records its share history in this file.
                mShareActionProvider.setShareHistoryFileName("share_history.xml");
                mShareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is set here and cleared when the item is removed; showRefreshProgress and
        // hideRefreshProgress depend on that.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels an in-flight lookup and drops the service, pending item and background drawable
     * references, so the destroyed activity no longer holds them.
     */
    @Override
    protected void onDestroy() {
        TrackingHelper.onDestroy(this);
        super.onDestroy();
        // Cancel pending work and drop references
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // A row before the offset gives a negative index and is ignored.
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here return true. Shuffle items leave handled false, so ActivityHelper and the
     * superclass also see them. Repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so the rebinding after expansion can restore
                // it.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    // The service's current index is turned back into a list row. With no
                    // playlist, another playlist playing or no track, a toast says there is no
                    // current track.
                    if (isPlayingPlaylist() && service.hasTrack()) {
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
            return true;
        return false;
    }

    /**
     * Each pause saves the scroll position, which bindPlaylistToList later restores.
     */
    @Override
    protected void onPause() {
        TrackingHelper.pause();
        TrackingHelper.onPause(this);
        super.onPause();
        // Save the list position
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2, fills the info view from the trackInfo fields. The title always shows, with a
     * fallback text, while each other field shows its heading, divider and text only when
     * non-empty. For dialog 3, starts the lookup for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fields are filled only while showingTrackInfo is set and the info view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    } else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                view = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                view = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                view = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The scroll restore is posted so it runs after the view has been laid
                        // out.
                        if (scrollView != null)
                            scrollView.post(new ScrollRunnable(this, scrollView));
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams go to StreamPrepareTask, asset tracks to MetadataTask over an asset
                // file descriptor, and all others to UrlLoadTask. Each task is stored in
                // currentTask so it can be cancelled.
                boolean isStream = item.getType().isLiveStream();
                if (isStream) {
                    pendingTrackInfoItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    StreamPrepareTask task = new StreamPrepareTask(callback);
                    currentTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    MetadataCallback callback = new MetadataCallback(this, item);
                    boolean isPlaylistTrack = item.isAsset();
                    if (isPlaylistTrack) {
                        // A lookup restored with the activity can come before the expandable
                        // playlist, which names the asset folder; resumeTrackInfo runs it then.
                        if (playlist == null)
                            return;
                        MetadataTask task = new MetadataTask(callback);
                        currentTask = task;
                        try {
                            String filename = item.getUri();
                            // The playlist's folder is prefixed to the asset name; for example,
                            // folder "audio" and URI "a.mp3" open "audio/a.mp3". A null or empty
                            // folder leaves the name unchanged.
                            String apkFolder = playlist.getFolder();
                            if (apkFolder != null && !"".equals(apkFolder))
                                filename = apkFolder + "/" + filename;
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        } catch (IOException e) {
                            // When the open fails, the task and pending item are cleared before
                            // ResetTrackRunnable is posted, so resumeTrackInfo does not retry.
                            e.printStackTrace();
                            currentTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null)
                                handler.post(new ResetTrackRunnable(this, item));
                        }
                    } else {
                        UrlLoadTask task = new UrlLoadTask(callback);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, an error runnable is posted instead of any task being
                // started.
                if (handler != null)
                    handler.post(new ShowTrackErrorRunnable(this));
            }
        }
    }

    /**
     * Each time the menu is shown, checks the radio entries that match the stored shuffle and
     * repeat modes; an unexpected repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem item = subMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null)
                    item.setChecked(true);
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            int menuItemId = R.id.repeat_mode_off;
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                }
                MenuItem item = subMenu.findItem(menuItemId);
                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed. After an expansion it is expanded again, and
        // after a save it is reloaded from its file if under a day old; any other status leaves it
        // alone.
        if (playlistExpandable) {
            TrackingHelper.restart();
            // Re-expand or reload the playlist depending on the manager's state.
            PlaylistStatus playlistStatus = Audio42989_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (playlistStatus == PlaylistStatus.SAVED)
                loadPlaylistFile(DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept here and applied to the list in onResume.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore scroll position.
        if (listState != null) {
            // Applied once and then cleared, so later resumes do not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        TrackingHelper.onResume(this);
    }

    /**
     * Marks that a configuration-change instance is being retained; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the list scroll state, a pending lookup item, the dialog flag and scroll offset, the
     * info strings, the refresh flags and the title. onCreate and onRestoreInstanceState read them
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save scroll position.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Remember if we're getting track info.
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        // Remember track info dialog state.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog's view only while the dialog is showing;
        // otherwise the key is left out.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // Other state
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Runs after the binding and receiver setup, ending with refreshPlaybackUi. While audioService
     * is still null, that refresh disables the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TrackingHelper.onStart(this);
        ActivityHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // Both services are bound together, and only when the audio service is neither connected
        // nor already requested. PLAYER_TYPE 0 matches the extra the play button sends.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.evvora.ethionews.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.evvora.ethionews.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Listen for playback state changes.
        if (audioReceiver == null) {
            // Each receiver is created and registered only while its field is null. onStop sets
            // them back to null, so each start and stop pair registers once.
            IntentFilter filter = new IntentFilter("com.evvora.ethionews.broadcast.STATE_CHANGED");
            filter.addAction("com.evvora.ethionews.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.evvora.ethionews.broadcast.POSITION_CHANGED");
            filter.addAction("com.evvora.ethionews.broadcast.TRACK_CHANGED");
            filter.addAction("com.evvora.ethionews.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.evvora.ethionews.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.evvora.ethionews.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }
        // Restore playback state
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, then cancels infoTask. It
     * unbinds both services, unregisters the receivers, forgets the cached views and hides the
     * spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            boolean saving = Audio42989_PlaylistManager.isSaving(this);
            if (!saving)
                savePlaylist();
        }
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // onStart binds the cache service with the audio service, so both are unbound together,
        // connected or not.
        if (serviceConnected || bindRequested) {
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceConnected = false;
            cacheServiceConnected = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping these cached views forces the next refresh to look them up again in the current
        // layout.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        TrackingHelper.stop();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    //
    // Callbacks
    //

    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    /**
     * The same connection objects must go to bindService in onStart and playTrackAt and to
     * unbindService in onStop. Both are built during field initialization, before onCreate runs.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    // Update progress asynchronously
    Runnable positionUpdater = new ProgressUpdater(this);

    // Autohide indicator helper
    AutoHideHelper autoHideHelper = new AutoHideHelper(new BlinkRunnable(this));

}
