/*
 * Static helpers that read device build data and choose audio settings. Manufacturer, brand and
 * model have runs of spaces removed and are lower-cased with Locale.US, which lets getStreamType
 * compare them with fixed lowercase strings. getStreamType and getAudioMode return the stream and
 * mode to use for call audio.
 */
package com.calvodor.av.util;

import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.calvodor.sdkbase.ZalveTo;

import java.util.Locale;

public class AVAudioUtils {
	
	public static int getAndroidSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
	
	public static String getManufacturer() {
        // Only runs of plain spaces are removed: "Two Words" becomes "twowords", while tabs stay
        // in place.
        String manufacturer = android.os.Build.MANUFACTURER.replaceAll(" +", "");
        return (manufacturer != null ? manufacturer.toLowerCase(Locale.US) : "unknown");
    }
	
	public static String getBrand() {
        String brand = android.os.Build.BRAND.replaceAll(" +", "");
        return (brand != null ? brand.toLowerCase(Locale.US) : "unknown");
    }
	
	public static String getDeviceModel() {
        String model = android.os.Build.MODEL.replaceAll(" +", "");
        return (model != null ? model.toLowerCase(Locale.US) : "unknown");
    }
	
	public static boolean checkCameraHardware() {        
		return (null != ZalveTo.getContext() && ZalveTo.getContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA));
	}
	
    /**
     * Defaults to the voice-call stream; the music stream is used for every model of the first
     * brand tested and for one exact model each of two other brands.
     */
    public static int getStreamType() {
    	int streamType = AudioManager.STREAM_VOICE_CALL;
    	String model = AVAudioUtils.getDeviceModel();
    	String brand = AVAudioUtils.getBrand();
    	
    	if("xiaomi".equals(brand)) {
    		streamType = AudioManager.STREAM_MUSIC;
    	} else if(brand.equals("sony") && (model.equals("l36h") )) {
    		streamType = AudioManager.STREAM_MUSIC;
    	} else if(brand.equals("huawei") && (model.equals("huaweig520-0000") ) ) {
			streamType = AudioManager.STREAM_MUSIC;
    	}
    	
    	return streamType;
    }
    
    /**
     * SDK 11 and above gets MODE_IN_COMMUNICATION; for example, SDK 10 fails the check and gets
     * MODE_IN_CALL.
     */
    public static int getAudioMode() {
    	int androidSDKVersion = getAndroidSDKVersion();
		if (androidSDKVersion > 10) {
			return AudioManager.MODE_IN_COMMUNICATION;
		} else {
			return AudioManager.MODE_IN_CALL;
		}
    }
}
