package com.calvodor.sdkbase.interfaces;

/**
 * Result of ZalveTo.init.
 */
public interface InitCallBack {

    void onSuccess();

    /**
     * @param errorCode 1 communication error, 3 empty parameters, 1001 wrong account or password,
     *                  1003 account banned, 1004 other server error
     */
    void onFail(int errorCode);
}
