/*
 * Builds call ids from the user id, the current time in milliseconds and a rolling two-digit
 * counter, and reports whether a camera is present.
 */
package com.calvodor.av.util;

import android.content.pm.PackageManager;

import com.calvodor.sdkbase.ZalveTo;

import java.util.Locale;

public class Util {
    public static int callIdIndex = 0;
    
    /**
     * Synchronized so that concurrent callers get distinct counter values; the counter goes 1..99
     * and then wraps, so after 99 the next value is 100, which resets to 0 and gives "-00", and 5
     * gives "-05".
     */
    public synchronized static String createNewCallId() {
    	callIdIndex++;
    	
    	if(callIdIndex >= 100) {
    		callIdIndex = 0;
    	}
    	
    	if(callIdIndex < 10) {
    		return String.format(Locale.US, "%s-%s-0%d", ZalveTo.getUid(), System.currentTimeMillis(), callIdIndex);
    	}
    	
    	return String.format(Locale.US, "%s-%s-%d", ZalveTo.getUid(), System.currentTimeMillis(), callIdIndex);
    }
    
	/**
	 * Returns false when no context is available.
	 */
	public static boolean checkCameraHardware() {        
		return (null != ZalveTo.getContext() && ZalveTo.getContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA));
	}
}
