/*
 * Defines a preferences facade over an abstract typed key-value store: subclasses supply putValue,
 * getValue and loadSettings, and every getter and setter here goes through them with a key
 * constant and, for reads, a default. Server settings are kept as XML strings made and parsed by
 * XmlSerializer: a single entry under "server_settings", and a list under "server_settings_list"
 * handled by ServerSettingsList. refresh reloads the backing store through loadSettings. Each
 * instance also carries a list of three-letter language codes, filled when it is constructed.
 */
package com.bravara.dvblink_common;

import java.util.ArrayList;

public abstract class AppPreferences {
	public static final String KEY_LANGUAGE = "language";
	
	public static final String KEY_AUDIO_TRACK = "audio_track";
	public static final String KEY_BITRATE = "bitrate";
	public static final String KEY_VIDEO_SCALING = "video_scaling";
	public static final String KEY_CHANNEL_SORT_MODE = "channel_sort_mode";
	public static final String KEY_TRANSCODING_ENABLED = "transcoding_enabled";
	public static final String KEY_SHOW_CHANNEL_NUMBER = "show_channel_number";
	public static final String KEY_USE_PROGRAM_COLORS = "use_program_colors";
	public static final String KEY_AUDIO_PASSTHROUGH = "audio_passthrough";
	public static final String KEY_DEINTERLACING_MODE = "deinterlacing_mode";
	public static final String KEY_REFRESH_RATE = "refresh_rate";
	public static final String KEY_TIME_SHIFT_SUPPORTED = "time_shift_supported";
	public static final String KEY_TIME_SHIFT_ENABLED = "time_shift_enabled";
	public static final int DEFAULT_LIMIT = 100;
	public static final String KEY_PLAY_LAST_CHANNEL_ON_START = "play_last_channel_on_start";
	public static final String KEY_PLAY_LAST_CHANNEL_ID = "play_last_channel_id";
	public static final String KEY_TVRECORDS_SORT_MODE = "tvrecords_sort_mode";	
	public static final String KEY_SHOW_SERVER_SELECTION = "show_server_selection";
	public static final String KEY_CHROMECAST_BITRATE = "chromecast_bitrate";
	public static final String KEY_START_FIRST_ACTIVITY = "start_first_activity";
	public static final int RESULT_CODE_B = 101;
	public static final int RESULT_CODE_C = 102;
	
	/**
	 * Filled in code order by the constructor. setLanguageCodes swaps in the caller's list, and
	 * getLanguageCodes hands back this same list, so edits made by one caller change what later
	 * callers see.
	 */
	private ArrayList<String> languageCodes = new ArrayList<String>();
	
	/**
	 * Each constant carries a small int in value. When nothing is stored, getChannelSortMode falls
	 * back to DEFAULT_CHANNEL_SORT_MODE, which is sort by name.
	 */
	public enum ChannelSortMode 
	{ 
		  CH_SORT_MODE_NAME(0), 
		  CH_SORT_MODE_NUMBER(1); 
		  private int value; 
		  private ChannelSortMode(int value) { 
		           this.value = value; 
		       } 
		};

		static public final String DEFAULT_LANGUAGE_NAME = "English";
		static public final boolean DEFAULT_FLAG_E = false;
		static public final String DEFAULT_LANGUAGE_CODE = "eng";
		static public final long DEFAULT_LONG_G = 1;
		static public final long DEFAULT_BUFFER_SIZE = 512;
		static public final ChannelSortMode DEFAULT_CHANNEL_SORT_MODE = ChannelSortMode.CH_SORT_MODE_NAME;
		static public final int DEFAULT_INT_J = 1;
		static public final boolean DEFAULT_FLAG_K = false;
		static public final int NO_VALUE = -1;
		static public final boolean DEFAULT_FLAG_M = false;
		static public final boolean DEFAULT_FLAG_TRUE = true;
		static public final boolean DEFAULT_FLAG_O = false;
		static public final boolean DEFAULT_FLAG_P = false;
		static public final long DEFAULT_CHUNK_SIZE = 4096;
		static public final int DEFAULT_LIMIT_R = 100;

		public static final String LANG_ELL = "ell";
		public static final String LANG_SLV = "slv";
		public static final String LANG_SLK = "slk";
		public static final String LANG_HRV = "hrv";
		public static final String LANG_HUN = "hun";
		public static final String LANG_TUR = "tur";
		public static final String LANG_ITA = "ita";
		public static final String LANG_NOR = "nor";
		public static final String LANG_NLD = "nld";
		public static final String LANG_ENG = "eng";
		public static final String LANG_FRA = "fra";
		public static final String LANG_POL = "pol";
		public static final String LANG_SPA = "spa";
		public static final String LANG_SWE = "swe";
		public static final String LANG_RUS = "rus";
		public static final String LANG_UKR = "ukr";
		public static final String LANG_BUL = "bul";
		public static final String LANG_CES = "ces";
		public static final String LANG_DAN = "dan";
		public static final String LANG_DEU = "deu";
		public static final String LANG_FIN = "fin";
		
	/**
	 * Adds the 21 language constants sorted by code, bul through ukr, and getLanguageCodes returns
	 * them in this order.
	 */
	public AppPreferences(){
		languageCodes.add(LANG_BUL);
		languageCodes.add(LANG_CES);
		languageCodes.add(LANG_DAN);
		languageCodes.add(LANG_DEU);
		languageCodes.add(LANG_ELL);
		languageCodes.add(LANG_ENG);
		languageCodes.add(LANG_FIN);
		languageCodes.add(LANG_FRA);
		languageCodes.add(LANG_HRV);
		languageCodes.add(LANG_HUN);
		languageCodes.add(LANG_ITA);
		languageCodes.add(LANG_NLD);
		languageCodes.add(LANG_NOR);
		languageCodes.add(LANG_POL);
		languageCodes.add(LANG_RUS);
		languageCodes.add(LANG_SLK);
		languageCodes.add(LANG_SLV);
		languageCodes.add(LANG_SPA);
		languageCodes.add(LANG_SWE);
		languageCodes.add(LANG_TUR);
		languageCodes.add(LANG_UKR);
	}
	
	/**
	 * Stores value under key. The boolean result comes from the subclass, and none of the setters
	 * here use it.
	 */
	protected abstract <T> boolean putValue(String key, T value);
	
	/**
	 * Returns the value stored for key, or default_value when there is none. The default's type
	 * fixes T, so getString asks with "" and getLanguage asks with DEFAULT_LANGUAGE_NAME.
	 */
	protected abstract <T> T getValue(String key, T default_value);
	
	protected abstract void loadSettings();
	
	/**
	 * A missing key yields "" as the default. The XML readers below cannot parse that, so fromXml
	 * returns null and they build a fresh object instead.
	 */
	public String getString(String key) {
		return getValue(key, "");
	}
	
	public void refresh() {
		loadSettings();
	}
	
	public String getLanguage() {
		return getValue(KEY_LANGUAGE, DEFAULT_LANGUAGE_NAME);
	}
	
	public void setLanguage(String language) {
		putValue(KEY_LANGUAGE, language);
	}

	public ChannelSortMode getChannelSortMode() {
		return getValue(KEY_CHANNEL_SORT_MODE, DEFAULT_CHANNEL_SORT_MODE);
	}
	
	public void setChannelSortMode(ChannelSortMode sm) {
		putValue(KEY_CHANNEL_SORT_MODE, sm);
	}
	
	/**
	 * Reads the XML saved by setServerSettings. When nothing is stored or parsing fails, fromXml
	 * returns null and a ServerSettings with its declared defaults is returned instead, so callers
	 * get an object in either case.
	 */
	public ServerSettings getServerSettings() {
		String s = getString("server_settings");
		ServerSettings ss = XmlSerializer.fromXml(s, ServerSettings.class);
		if (ss == null)
			ss = new ServerSettings();
		return ss;
	}
	
	/**
	 * toXml returns null when serialization fails, and that null is passed on to setString.
	 */
	public void setServerSettings(ServerSettings ss) {
		setString("server_settings", XmlSerializer.toXml(ss));
	}	
	
	/**
	 * Uses the same fallback as getServerSettings: an absent or unparsable list becomes an empty
	 * ServerSettingsList.
	 */
	public ServerSettingsList getServerSettingsList() {
		ServerSettingsList sl = ServerSettingsList.load(this);
		if (sl == null)
			sl = new ServerSettingsList();
		return sl;
	}
	
	/**
	 * Writes the whole list as one XML string, replacing the earlier value stored under the list
	 * key.
	 */
	public void setServerSettingsList(ServerSettingsList list) {
		list.saveTo(this);
	}
	
	public void setTvRecordsSortMode(String sort) {
		setString(KEY_TVRECORDS_SORT_MODE, sort);
	}
	
	/**
	 * Returns "" when no sort mode has been saved.
	 */
	public String getTvRecordsSortMode() {
		return getString(KEY_TVRECORDS_SORT_MODE);
	}	
	
	public void setString(String key, String value) {
		putValue(key, value);
	}

	/**
	 * Passes any object to putValue, so whether the value can be kept depends on the subclass.
	 */
	public void setObject(String key, Object value) {
		putValue(key, value);
	}
	
	public void setLanguageCodes(ArrayList<String> codes)
	{
		languageCodes = codes;
	}
	
	/**
	 * Exposes getValue publicly for keys that have no typed accessor here.
	 */
	public <T>  T getOrDefault(String key, T defaultVAlue)
	{
		return getValue(key,defaultVAlue);
	}
	
	public ArrayList<String> getLanguageCodes()
	{
		return languageCodes;
	}
}
