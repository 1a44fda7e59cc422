/*
 * Persists app settings in a private SharedPreferences file and stores every value as a string.
 * putValue writes value.toString(). getValue converts the string back based on the runtime type of
 * the default passed in, so that default both picks the parser and covers missing or unparsable
 * entries. The constructor opens the preferences and then seeds any absent keys, including a
 * random client id that stays fixed once written. loadSettings does nothing, and every read goes
 * straight to the preferences.
 */
package com.bravara.tvmosaic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bravara.dvblink_common.AppPreferences;

import java.util.UUID;

public class AppSettings extends AppPreferences {

    public static final String CLIENT_ID_KEY = "client_id";
    public static final String CAN_RECORD_KEY = "can_record";
    public static final String DEVICE_MANAGEMENT_KEY = "device_management";
    public static final String IN_DEVELOPMENT_KEY = "in_development";
    public static final String EPG_UPDATE_TIMESTAMP_KEY = "epg_update_timestamp";
    public static final String LAST_PLAYBACK_SOURCE_KEY = "last_playback_source";
    public static final String LAST_PLAYBACK_CONTAINER_KEY = "last_playback_container";

    public static final long DEFAULT_TIMESTAMP = 0;
    public static final String DEFAULT_SOURCE = "";
    public static final String DEFAULT_CONTAINER = "";


    SharedPreferences preferences;

    public AppSettings(Activity activity) {
        preferences = activity.getSharedPreferences(AppPaths.PREFERENCES_NAME, Context.MODE_PRIVATE);
        initDefaults();
    }

    @Override
    protected void loadSettings() {
    }

    @Override
    protected boolean putValue(String key, Object value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the value can be read back right away; the method returns true without waiting for
        // the write.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value.toString());
        editor.apply();
        return true;
    }

    @Override
    protected <T> T getValue(String key, T defaultValue) {
        // A missing key and a stored empty string both come back as "" and fall through to the
        // default, so an empty stored string yields the default rather than "".
        String v = preferences.getString(key, "");
        if (v.isEmpty())
            return defaultValue;
        try {
            // The default's class picks the parser. For example, stored "512" with default 0L
            // gives 512L, while "abc" throws NumberFormatException, which the catch turns into the
            // default. Boolean.parseBoolean gives true only for "true" in any case.
            // ChannelSortMode is parsed by constant name, and any other enum default is returned
            // as is.
            if (defaultValue instanceof String)
                return (T)v;
            if(defaultValue instanceof Boolean)
                return (T)Boolean.valueOf(Boolean.parseBoolean(v));
            else if(defaultValue instanceof Long)
                return (T)Long.valueOf(Long.parseLong(v));
            else if(defaultValue instanceof Integer)
                return (T)Integer.valueOf(Integer.parseInt(v));
            else if(defaultValue instanceof ChannelSortMode)
                return (T)ChannelSortMode.valueOf(v);
            else if(defaultValue instanceof Enum)
                return defaultValue;
        }
        catch (Exception ex) {}
        return defaultValue;
    }

    public String getClientId() {
        return getValue(CLIENT_ID_KEY, "");
    }

    /**
     * Each key is written only when absent, so values set earlier survive restarts; the client id
     * UUID, for example, is generated on the first run only.
     */
    protected void initDefaults() {
        if (!preferences.contains(AppPreferences.KEY_LANGUAGE))
            putValue(AppPreferences.KEY_LANGUAGE, AppPreferences.DEFAULT_LANGUAGE_NAME);
        if (!preferences.contains(AppPreferences.KEY_AUDIO_TRACK))
            putValue(AppPreferences.KEY_AUDIO_TRACK, "eng");
        if (!preferences.contains(AppPreferences.KEY_BITRATE))
            putValue(AppPreferences.KEY_BITRATE, 512L);
        if (!preferences.contains(AppPreferences.KEY_VIDEO_SCALING))
            putValue(AppPreferences.KEY_VIDEO_SCALING, 1L);
        if (!preferences.contains(AppPreferences.KEY_CHANNEL_SORT_MODE))
            putValue(AppPreferences.KEY_CHANNEL_SORT_MODE, AppPreferences.DEFAULT_CHANNEL_SORT_MODE);
        if (!preferences.contains(EPG_UPDATE_TIMESTAMP_KEY))
            putValue(EPG_UPDATE_TIMESTAMP_KEY, DEFAULT_TIMESTAMP);
        if (!preferences.contains(LAST_PLAYBACK_SOURCE_KEY))
            putValue(LAST_PLAYBACK_SOURCE_KEY, DEFAULT_SOURCE);
        if (!preferences.contains(CLIENT_ID_KEY))
            putValue(CLIENT_ID_KEY, UUID.randomUUID().toString());
        if (!preferences.contains(AppPreferences.KEY_TRANSCODING_ENABLED))
            putValue(AppPreferences.KEY_TRANSCODING_ENABLED, false);
    }
}
