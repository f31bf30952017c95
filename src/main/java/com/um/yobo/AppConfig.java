/*
 * Reads and writes the app's settings through one SharedPreferences object, and each setter
 * commits its own change at once. Several keys are the same ones VerUpdater and the main version
 * use, so a setting changed here is seen there. The login check alone does not use preferences; it
 * asks the web views' cookie store instead.
 */
package com.um.yobo;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.um.util.SDCardUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedList;

/**
 * Settings of the app. They live in the main version's preferences file "umplayer", under the
 * main version's keys where it has the same setting, so both versions agree; switches there are
 * ints, 1 = on. Settings only this version has use "yb_" keys in the same file.
 */
public class AppConfig {

	public static final String PREFS_NAME = "umplayer";

	private final SharedPreferences prefs;

	public AppConfig(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void putInt(String key, int value) {
		// commit writes to disk before returning, on the calling thread, so a value is stored when
		// the setter ends.
		prefs.edit().putInt(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	private void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	// splash picture of the next launch

	public String getSplashUrl() {
		return prefs.getString("yb_splash_url", "");
	}

	public void setSplashUrl(String url) {
		putString("yb_splash_url", url);
	}

	public long getSplashTime() {
		return prefs.getLong("yb_splash_time", 0L);
	}

	public void setSplashTime(long time) {
		prefs.edit().putLong("yb_splash_time", time).commit();
	}

	// the badge of the menu icon, cleared when the menu opens

	public boolean isMenuNew() {
		return prefs.getBoolean("yb_menu_new", false);
	}

	public void setMenuNew(boolean isNew) {
		putBoolean("yb_menu_new", isNew);
	}

	/** Newest first; an empty list when none is stored. */
	public LinkedList getSearchHistory() {
		LinkedList<String> list = new LinkedList<String>();
		try {
			// Stored as a JSON array of strings; a stored value that is not a JSON array gives an
			// empty list.
			JSONArray array = new JSONArray(prefs.getString("yb_search_history", "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void setSearchHistory(LinkedList history) {
		JSONArray array = new JSONArray();
		for (Object word : history) {
			// Each entry is stored as its String.valueOf, so a null entry comes back as "null".
			array.put(String.valueOf(word));
		}
		putString("yb_search_history", array.toString());
	}

	/** The folder scanned for videos; the storage root when none is stored. Never null. */
	public String getScanPath() {
		// The storage root applies only when no path is stored, and a null root becomes "".
		String path = prefs.getString("auto_search_path", SDCardUtil.getSDCardPath());
		return path == null ? "" : path;
	}

	public void setScanPath(String path) {
		putString("auto_search_path", path);
	}

	/** 1: the next video of the folder follows when one ends; 0: playback stops. */
	public int getAutoPlay() {
		// Unset counts as 1, so continuous playback is on by default.
		return prefs.getInt("continuous_playback_switch", 1);
	}

	public void setAutoPlay(int autoPlay) {
		putInt("continuous_playback_switch", autoPlay);
	}

	/** Whether a video starts where it was left. */
	public boolean isRememberPlay() {
		// Any value other than 1, not only 0, reads as off; unset reads as on.
		return prefs.getInt("memory_switch", 1) == 1;
	}

	public void setRememberPlay(boolean remember) {
		putInt("memory_switch", remember ? 1 : 0);
	}

	/** 1: a newer version found at start is offered at once. */
	public int getAutoUpgrade() {
		// VerUpdater reads this same key before showing its automatic dialog.
		return prefs.getInt("autoupdate_switch", 1);
	}

	public void setAutoUpgrade(int autoUpgrade) {
		putInt("autoupdate_switch", autoUpgrade);
	}

	/** 0 intelligent, 1 hardware, 2 software. */
	public int getDecodeModel() {
		// Unset gives 0, the intelligent mode.
		return prefs.getInt("decode_mode", 0);
	}

	public void setDecodeModel(int model) {
		putInt("decode_mode", model);
	}

	/** Written by the version check (VerUpdater keeps it as an int, 1 = newer version known). */
	public boolean hasNewVersion() {
		// It is also cleared when the update download is started from the version dialog.
		return prefs.getInt("isHasNewVer", 0) == 1;
	}

	public void setHasNewVersion(boolean hasNew) {
		putInt("isHasNewVer", hasNew ? 1 : 0);
	}

	/** Logged in when the web views hold the forum's login cookie. */
	public boolean isLoggedIn() {
		String cookie = CookieManager.getInstance().getCookie("http://tieba.baidu.com");
		// Only checks that the cookie string holds the cookie's name followed by "="; null means
		// no cookie is stored for that address.
		return cookie != null && cookie.contains("BDUSS=");
	}

	/** The last folder shown by the file browser; "" when none. */
	public String getBrowsePath() {
		return prefs.getString("yb_browse_path", "");
	}

	public void setBrowsePath(String path) {
		putString("yb_browse_path", path);
	}

	/** 0 full screen, 1 fit, 2 original size. */
	public int getScreenMode() {
		return prefs.getInt("screen_mode", 0);
	}

	public void setScreenMode(int mode) {
		putInt("screen_mode", mode);
	}

	/** The video played last. */
	public void rememberPath(String path) {
		putString("last_video", path);
	}

	public boolean shouldShowControlTips() {
		// Unset reads as true, so the tips show until setControlTipsShown(false) is called.
		return prefs.getBoolean("yb_control_tips", true);
	}

	/** false: the player's gesture tips are not shown again. */
	public void setControlTipsShown(boolean show) {
		putBoolean("yb_control_tips", show);
	}

	public boolean getFullScreen() {
		return prefs.getBoolean("yb_full_screen", true);
	}

	/** Whether leaving the remote control shows the floating-window guide first. */
	public boolean isFloatGuideEnabled() {
		return prefs.getBoolean("yb_float_guide", true);
	}

	public void setFloatGuideEnabled(boolean enabled) {
		putBoolean("yb_float_guide", enabled);
	}
}
