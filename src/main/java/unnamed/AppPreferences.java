/*
 * Static accessors over the app's default SharedPreferences, with one key constant per setting.
 * Each getter passes its own default, so a setting that was never written reads as that default.
 * Setters use apply, which updates the in-memory values at once and writes to disk in the
 * background, so a get right after a set sees the new value. No instance is held, and every call
 * looks the preferences up from the context it is given.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App settings kept in the default shared preferences: the show-guide flag, the saved activation
 * code and the player settings. Each setter writes at once.
 */
public class AppPreferences {

    /**
     * These keys are the names stored on disk; renaming one loses the value saved under the old
     * name.
     */
    private static final String SHOW_GUIDE = "show_guide";
    private static final String ACTIVATION_CODE = "activation_code";
    private static final String BUFFER_SIZE = "buffer_size";
    private static final String PLAYER_INDEX = "player_index";
    private static final String UDP_PROXY_ENABLED = "udp_proxy_enabled";
    private static final String UDP_PROXY_SERVER = "udp_proxy_server";
    private static final String AUDIO_LANGUAGE = "audio_language";
    private static final String SUBTITLE_LANGUAGE = "subtitle_language";
    private static final String HARDWARE_DECODING = "hardware_decoding";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isShowGuide(Context context) {
        // Defaults to true, so the guide shows until false is stored.
        return preferences(context).getBoolean(SHOW_GUIDE, true);
    }

    public static void setShowGuide(Context context, boolean show) {
        preferences(context).edit().putBoolean(SHOW_GUIDE, show).apply();
    }

    public static String getActivationCode(Context context) {
        // Returns an empty string rather than null when no code is stored.
        return preferences(context).getString(ACTIVATION_CODE, "");
    }

    /**
     * Buffer size in milliseconds, one of the player settings' steps (1000 by default).
     */
    public static int getBufferSize(Context context) {
        return preferences(context).getInt(BUFFER_SIZE, 1000);
    }

    public static void setBufferSize(Context context, int bufferSize) {
        // Stored as given; nothing here checks that the value is one of the steps.
        preferences(context).edit().putInt(BUFFER_SIZE, bufferSize).apply();
    }

    public static int getPlayerIndex(Context context) {
        // Reads 0 when no player was chosen.
        return preferences(context).getInt(PLAYER_INDEX, 0);
    }

    public static void setPlayerIndex(Context context, int playerIndex) {
        preferences(context).edit().putInt(PLAYER_INDEX, playerIndex).apply();
    }

    public static boolean isUdpProxyEnabled(Context context) {
        // Off by default; disabling does not clear the saved server, so it is still there when the
        // proxy is enabled again.
        return preferences(context).getBoolean(UDP_PROXY_ENABLED, false);
    }

    public static void setUdpProxyEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(UDP_PROXY_ENABLED, enabled).apply();
    }

    /**
     * The UDP proxy as host:port, "" when none was typed.
     */
    public static String getUdpProxyServer(Context context) {
        return preferences(context).getString(UDP_PROXY_SERVER, "");
    }

    public static void setUdpProxyServer(Context context, String server) {
        // Stored as typed; no host:port check is made here.
        preferences(context).edit().putString(UDP_PROXY_SERVER, server).apply();
    }

    /**
     * Three-letter language code of the preferred audio track, null for none.
     */
    public static String getAudioLanguage(Context context) {
        return preferences(context).getString(AUDIO_LANGUAGE, null);
    }

    public static void setAudioLanguage(Context context, String language) {
        // putString with null removes the key, so the getter returns null again.
        preferences(context).edit().putString(AUDIO_LANGUAGE, language).apply();
    }

    /**
     * Three-letter language code of the preferred subtitles, null for none.
     */
    public static String getSubtitleLanguage(Context context) {
        return preferences(context).getString(SUBTITLE_LANGUAGE, null);
    }

    public static void setSubtitleLanguage(Context context, String language) {
        // A null language removes the key, as for audio.
        preferences(context).edit().putString(SUBTITLE_LANGUAGE, language).apply();
    }

    public static boolean isHardwareDecodingEnabled(Context context) {
        // Defaults to on, so hardware decoding is used until it is turned off.
        return preferences(context).getBoolean(HARDWARE_DECODING, true);
    }

    public static void setHardwareDecodingEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(HARDWARE_DECODING, enabled).apply();
    }
}
