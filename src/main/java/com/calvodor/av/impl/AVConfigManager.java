/*
 * Keeps per-account call settings, currently the in-call and out-call ring paths, in a private
 * SharedPreferences file named from a fixed prefix plus the account. The public ring setters
 * remove the key when the path is null or empty and otherwise store the string. The getters return
 * null when nothing is stored. Each private typed helper opens a fresh editor and commits
 * synchronously, so a write has reached storage, or failed, before the call returns.
 */
package com.calvodor.av.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class AVConfigManager {
	/**
	 * Joined directly to the account to name the preferences file, so each account gets its own
	 * separate file.
	 */
	public static final String CONFIG_FILE_PREFIX = "zalveto_avsdk_";

	public static final String PLAY_INCALL_RING = "play_incall_ring";
	public static final String PLAY_OUTCALL_RING = "play_outcall_ring";

	public SharedPreferences mSp = null;

	public AVConfigManager(Context ctx, String sdkAccount) {
		// The account is appended verbatim, e.g. account "u100" gives "zalveto_avsdk_u100", and a
		// null account is formatted as the text "null".
		this.mSp = ctx.getSharedPreferences(
				String.format(Locale.US, "%s%s", CONFIG_FILE_PREFIX, sdkAccount), Context.MODE_PRIVATE);
	}

	/**
	 * 获取指定key的值
	 * 
	 * @param key
	 * @return
	 */
	private boolean getBoolean(String key, boolean defaultValue) {
		return mSp.getBoolean(key, defaultValue);
	}

	/**
	 * 获取指定key的值
	 * 
	 * @param key
	 * @return
	 */
	private float getFloat(String key, float defaultValue) {
		return mSp.getFloat(key, defaultValue);
	}
	
	/**
	 * 获取指定key的值
	 * 
	 * @param key
	 * @return
	 */
	private int getInt(String key, int defaultValue) {
		return mSp.getInt(key, defaultValue);
	}

	/**
	 * 获取指定key的值
	 * 
	 * @param key
	 * @return
	 */
	private long getLong(String key, long defaultValue) {
		return mSp.getLong(key, defaultValue);
	}

	/**
	 * 获取指定key的值
	 * 
	 * @param key
	 * @return
	 */
	private String getString(String key, String defaultValue) {
		return mSp.getString(key, defaultValue);
	}
	
	/**
	 * 设置指定key的值
	 * 
	 * @param key
	 * @param value
	 */
	private boolean put(String key, float value) {
		return mSp.edit().putFloat(key, value).commit();
	}
	
	/**
	 * 设置指定key的值
	 * 
	 * @param key
	 * @param value
	 */
	private boolean put(String key, boolean value) {
		return mSp.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * 设置指定key的值
	 * 
	 * @param key
	 * @param value
	 */
	private boolean put(String key, int value) {
		return mSp.edit().putInt(key, value).commit();
	}

	/**
	 * 设置指定key的值
	 * 
	 * @param key
	 * @param value
	 */
	private boolean put(String key, long value) {
		return mSp.edit().putLong(key, value).commit();
	}

	/**
	 * 设置指定key的值
	 * 
	 * @param key
	 * @param value
	 */
	private boolean put(String key, String value) {
		return mSp.edit().putString(key, value).commit();
	}

	/**
	 * 移除指定key
	 * 
	 * @param key
	 */
	private void remove(String key) {
		mSp.edit().remove(key).commit();
	}

	/**
	 * 将配置文件中保存的全部参数清空
	 */
	private void clear() {
		mSp.edit().clear().commit();
	}

	/**
	 * 移除所用key参数
	 */
	private void removeAll() {
		// Takes keys from the map returned by getAll and commits one removal per key, so n keys
		// cost n separate commits, where clear uses one.
		for (String key : mSp.getAll().keySet()) {
			mSp.edit().remove(key).commit();
		}
	}

	public void setInCallRing(String path) {
		// TextUtils.isEmpty treats null and "" alike, so either one removes the stored ring rather
		// than saving an empty path.
		if (TextUtils.isEmpty(path)) {
			remove(PLAY_INCALL_RING);
		} else {
			put(PLAY_INCALL_RING, path);
		}
	}

	public String getInCallRing() {
		// Null means no in-call ring is stored, which is also the state setInCallRing(null)
		// leaves.
		return getString(PLAY_INCALL_RING, null);
	}

	public void setOutCallRing(String path) {
		if (TextUtils.isEmpty(path)) {
			remove(PLAY_OUTCALL_RING);
		} else {
			put(PLAY_OUTCALL_RING, path);
		}
	}

	public String getOutCallRing() {
		// Reads mSp directly, with the same null default as getInCallRing.
		return mSp.getString(PLAY_OUTCALL_RING, null);
	}

}
