// Stand-in for the Hyphenate IM SDK (com.hyphenate): the callback of an asynchronous IM call that returns a value.
package com.hyphenate;

public interface EMValueCallBack<T> {

    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
