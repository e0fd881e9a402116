/*
 * Chooses Android audio settings for meeting calls. The audio mode comes from the SDK level, and
 * the stream type comes from the device brand and model, both with spaces stripped and lowercased
 * under Locale.US.
 */
package com.calvodor.multiVoice.util;

import android.media.AudioManager;
import android.os.Build;

import java.util.Locale;

public class MeetingAudioUtils {

	/**
	 * 获取系统版本号
	 */
	public static int getAndroidSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static int getAudioMode() {
		// SDK levels 11 and above get MODE_IN_COMMUNICATION; levels 10 and below get MODE_IN_CALL.
		return getAndroidSDKVersion() > 10 ? AudioManager.MODE_IN_COMMUNICATION
				: AudioManager.MODE_IN_CALL;
	}

	/**
	 * 获取品牌
	 */
	public static String getBrand() {
		String brand = android.os.Build.BRAND.replaceAll(" +", "");
		return null != brand ? brand.toLowerCase(Locale.US) : "unknown";
	}

	/**
	 * 获取系统机型
	 */
	public static String getDeviceModel() {
		String model = android.os.Build.MODEL.replaceAll(" +", "");
		return null != model ? model.toLowerCase(Locale.US) : "unknown";
	}

	/**
	 * 根据品牌和机型获取音频流类型
	 */
	public static int getStreamType() {
		String model = getDeviceModel();
		String brand = getBrand();

		// The first brand matches on any model, while the other two match only together with the
		// exact listed model; every other device gets STREAM_VOICE_CALL.
		if (("xiaomi".equals(brand)) || ("sony".equals(brand) && "l36h".equals(model))
				|| ("huawei".equals(brand) && "huaweig520-0000".equals(model))) {
			return AudioManager.STREAM_MUSIC;
		} else {
			return AudioManager.STREAM_VOICE_CALL;
		}
	}
}
