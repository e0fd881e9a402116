/*
 * Keeps manufacturer push credentials in static fields set through the two setters; getPush
 * branches on the lowercased Build.MANUFACTURER and returns a new SimplePush.
 */
package com.calvodor.sdkbase.thirdpush;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class ThirdPartPushManager {

	public static String huaweiAppId;
	public static String xiaomiAppId;
	public static String xiaomiAppKey;

	public static void setMiPushAppIdAndAppKey(String appId, String appKey) {
		xiaomiAppId = appId;
		xiaomiAppKey = appKey;
	}

	public static void setHuaweiAppId(String appId) {
		huaweiAppId = appId;
	}
	
	public static ThirdPush getPush() {
		// Locale.US keeps lowercasing independent of the device locale, such as the Turkish dotted
		// i.
		String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US).trim();
		SimplePush push = new SimplePush();
		// 小米
		if ("xiaomi".equals(manufacturer)) {
			if (TextUtils.isEmpty(xiaomiAppId)
					|| TextUtils.isEmpty(xiaomiAppKey)) {
			}
		}
		// 华为
		else if ("huawei".equals(manufacturer)) {
			if (TextUtils.isEmpty(huaweiAppId)) {
			}
		}
		return push;
	}

	/**
	 * Operations a push backend exposes: start, stop with an alias, clear notifications, pause,
	 * resume and request a token.
	 */
	public interface ThirdPush {
		
		void startPush();
		
		void stopPush(String alias);
		
		void clearNotification(Context ctx);

		void pause();

		void resume();

		void requestToken();
	}
}
