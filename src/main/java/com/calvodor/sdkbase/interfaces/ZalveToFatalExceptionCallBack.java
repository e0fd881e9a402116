package com.calvodor.sdkbase.interfaces;

/**
 * Told when the account can no longer be used and the SDK has uninitialized itself.
 */
public interface ZalveToFatalExceptionCallBack {

    /**
     * @param errorCode 1 logged in on another device, 2 account banned or removed
     */
    void onZalveToFatalException(int errorCode);
}
