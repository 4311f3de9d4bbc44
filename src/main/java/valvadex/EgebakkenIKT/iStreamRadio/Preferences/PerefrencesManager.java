/*
 * Reads and writes the player's settings in a private file named player_preferences, one key per
 * setting. Each setter saves with apply(), so later reads see the value at once while the disk
 * write happens later. When nothing is stored, the getters return no buffer delay, ad status 1,
 * the channels list, shuffle off and scroll position 0.
 */
package valvadex.EgebakkenIKT.iStreamRadio.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings, kept in shared preferences.
 */
public class PerefrencesManager {
    /**
     * These values are what setLastSongList stores to record which list last played; LIST_CHANNELS
     * is also the default.
     */
    public static final String LIST_CHANNELS = "list_channels";
    public static final String LIST_FAVOURITES = "list_favourites";
    public static final String LIST_RECORDINGS = "list_recordings";

    private static final String BUFFER_TIME = "buffer_time";
    private static final String AD_STATUS = "ad_status";
    private static final String LAST_SONG_LIST = "last_song_list";
    private static final String SHUFFLE = "shuffle";
    private static final String LIST_SCROLL_POSITION = "list_scroll_position";

    private final SharedPreferences preferences;

    public PerefrencesManager(Context context) {
        // This file is separate from the default shared preferences, where the current country is
        // kept.
        preferences = context.getSharedPreferences("player_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Seconds the player waits before it starts a stream.
     */
    public float getBufferTime() {
        return preferences.getFloat(BUFFER_TIME, 0);
    }

    public void setBufferTime(float seconds) {
        preferences.edit().putFloat(BUFFER_TIME, seconds).apply();
    }

    /**
     * 0 once ads are removed.
     */
    public int getAdStatus() {
        return preferences.getInt(AD_STATUS, 1);
    }

    public void setAdStatus(int status) {
        preferences.edit().putInt(AD_STATUS, status).apply();
    }

    public String getLastSongList() {
        return preferences.getString(LAST_SONG_LIST, LIST_CHANNELS);
    }

    public void setLastSongList(String list) {
        preferences.edit().putString(LAST_SONG_LIST, list).apply();
    }

    public boolean isShuffleON() {
        return preferences.getBoolean(SHUFFLE, false);
    }

    public void shuffleON(boolean on) {
        preferences.edit().putBoolean(SHUFFLE, on).apply();
    }

    public int getListScrollPosition() {
        return preferences.getInt(LIST_SCROLL_POSITION, 0);
    }

    public void setListScrollPosition(int position) {
        preferences.edit().putInt(LIST_SCROLL_POSITION, position).apply();
    }
}
