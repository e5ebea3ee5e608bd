/*
 * Keeps ad settings in a private SharedPreferences file: an enabled flag, plus a start position
 * and frequency each for thread ads and feed ads. savePreferences copies a server configuration
 * into the file through one editor, and the getters fall back to defaults when a key is absent.
 * Ads count as enabled until a configuration or setAdEnabled says otherwise.
 */
package com.cydanix.commons.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydanix.api.model.config.WikiConfigurationResponse;

import org.jetbrains.annotations.Nullable;

public class AdPreferences {

	private final static String AD_CONFIG = "ad_config";

	private final static String KEY_AD_ENABLED = "key_ad_enabled";

	private final static String KEY_THREADS_AD_START_POSITION = "key_threads_ad_start";
	private final static String KEY_THREADS_AD_FREQUENCY = "key_threads_ad_frequency";

	private final static String KEY_FEED_AD_START_POSITION = "key_feed_ad_start";
	private final static String KEY_FEED_AD_FREQUENCY = "key_feed_ad_frequency";

	private final static int DEFAULT_THREAD_START_POSITION = 4;
	/**
	 * The one default frequency serves both thread ads and feed ads.
	 */
	private final static int DEFAULT_FREQUENCY = 30;

	private final static int DEFAULT_FEED_START_POSITION = 5;

	private final SharedPreferences preferences;

	public AdPreferences(Context context) {
		preferences = context.getSharedPreferences(AD_CONFIG, Context.MODE_PRIVATE);
	}

	public boolean isAdEnabled() {
		return preferences.getBoolean(KEY_AD_ENABLED, true);
	}

	/**
	 * A null configuration leaves the stored values untouched; otherwise the flag and all four
	 * numbers are written through one editor and applied asynchronously.
	 */
	public void savePreferences(@Nullable WikiConfigurationResponse.Variables adsConfiguration) {
		if (adsConfiguration == null) {
			return;
		}

		SharedPreferences.Editor editor = preferences
			.edit()
			.putBoolean(KEY_AD_ENABLED, adsConfiguration.isAdEnabled());

		saveInt(editor, KEY_THREADS_AD_START_POSITION, adsConfiguration.getThreadsAdStartPosition());
		saveInt(editor, KEY_THREADS_AD_FREQUENCY, adsConfiguration.getThreadsAdFrequency());

		saveInt(editor, KEY_FEED_AD_START_POSITION, adsConfiguration.getFeedAdStartPosition());
		saveInt(editor, KEY_FEED_AD_FREQUENCY, adsConfiguration.getFeedAdFrequency());

		editor.apply();
	}

	/**
	 * A null or non-positive value removes the key instead of storing it, so the getter returns
	 * its default; for example, a feed frequency of 0 reads back as 30.
	 */
	private void saveInt(SharedPreferences.Editor editor, String key, @Nullable Integer value) {
		if (value != null && value > 0) {
			editor.putInt(key, value);
		} else {
			editor.remove(key);
		}
	}

	public void setAdEnabled(boolean isAdEnabled) {
		preferences.edit().putBoolean(KEY_AD_ENABLED, isAdEnabled).apply();
	}

	public int getThreadsAdStartPosition() {
		return preferences.getInt(KEY_THREADS_AD_START_POSITION, DEFAULT_THREAD_START_POSITION);
	}

	public int getThreadsAdFrequency() {
		return preferences.getInt(KEY_THREADS_AD_FREQUENCY, DEFAULT_FREQUENCY);
	}

	public int getFeedAdStartPosition() {
		return preferences.getInt(KEY_FEED_AD_START_POSITION, DEFAULT_FEED_START_POSITION);
	}

	public int getFeedAdFrequency() {
		return preferences.getInt(KEY_FEED_AD_FREQUENCY, DEFAULT_FREQUENCY);
	}
}
