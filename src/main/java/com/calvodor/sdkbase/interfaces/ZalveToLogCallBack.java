package com.calvodor.sdkbase.interfaces;

/**
 * Receives every log line of the SDK, for an app that keeps its own log.
 */
public interface ZalveToLogCallBack {

    /**
     * @param level an android.util.Log priority such as Log.DEBUG
     */
    void onLog(int level, String tag, String msg);
}
