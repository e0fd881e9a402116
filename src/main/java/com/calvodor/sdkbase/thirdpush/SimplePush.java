package com.calvodor.sdkbase.thirdpush;

import android.content.Context;

import com.calvodor.sdkbase.ZalveToLog;

/**
 * The push used when no vendor push (Xiaomi, Huawei) is set up: messages come only over the
 * SDK's own LPS connection, so there is no vendor token to request or register.
 */
public class SimplePush implements ThirdPartPushManager.ThirdPush {

    public static final String TAG = "SimplePush";

    @Override
    public void startPush() {
        ZalveToLog.d(TAG, "startPush--no vendor push, messages come over lps.");
    }

    @Override
    public void stopPush(String alias) {
        ZalveToLog.d(TAG, "stopPush--no vendor push registered, alias = " + alias);
    }

    @Override
    public void clearNotification(Context ctx) {
        // This push posts no notifications of its own, so there is none to clear.
        ZalveToLog.d(TAG, "clearNotification--nothing posted by SimplePush.");
    }

    @Override
    public void pause() {
        ZalveToLog.d(TAG, "pause--lps keeps running.");
    }

    @Override
    public void resume() {
        ZalveToLog.d(TAG, "resume--lps keeps running.");
    }

    @Override
    public void requestToken() {
        ZalveToLog.d(TAG, "requestToken--no vendor push, so no token.");
    }
}
