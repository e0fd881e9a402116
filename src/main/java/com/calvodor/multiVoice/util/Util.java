/*
 * Checks for a camera feature through the SDK context, and builds call ids from a fixed numeric
 * prefix, the current time in milliseconds and a rolling two-digit index.
 */
package com.calvodor.multiVoice.util;

import android.content.pm.PackageManager;

import com.calvodor.sdkbase.ZalveTo;

import java.util.Locale;

public class Util {

	public static int callIdIndex = 0;

	public static boolean checkCameraHardware() {
		// Returns false when no context is available yet.
		if (null != ZalveTo.getContext() && ZalveTo.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	public static synchronized String createNewCallId() {
		StringBuilder callId = new StringBuilder();

		// The index runs from 1 to 99 and then wraps to 0, because at 99 the next call raises it
		// to 100 and resets it. Values under 10 are zero padded, so 7 becomes 07.
		callIdIndex++;
		if (callIdIndex >= 100) {
			callIdIndex = 0;
		}

		if (callIdIndex < 10) {
			callId.append(String.format(Locale.US, "%s-%s-0%d", 20180208, System.currentTimeMillis(), callIdIndex));
		} else {
			callId.append(String.format(Locale.US, "%s-%s-%d", 20180208, System.currentTimeMillis(), callIdIndex));
		}

		return callId.toString();
	}
}
