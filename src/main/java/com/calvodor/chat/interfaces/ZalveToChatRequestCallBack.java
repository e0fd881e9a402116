package com.calvodor.chat.interfaces;

/**
 * Answer of one request of the chat module (send, forward, download, group operations).
 */
public interface ZalveToChatRequestCallBack {

    void onSuccess(Object result);

    /**
     * @param errorCode the SDK's error code (2: network, 3: bad parameter, 4: not signed in, ...)
     */
    void onFailed(int errorCode, Object object);

    void onProgress(int value);
}
