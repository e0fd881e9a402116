package d.e0.signal.listener;

import app.http.model.HttpProgress;

import app.conference.error.ErrorCode;

/**
 * Callback for asynchronous requests; each request ends in either onSuccess or onError, and
 * progress may arrive before that.
 */
public interface ResultCallback2 {

    /**
     * 异步结果回调
     *
     * @param result
     */
    void onSuccess(Object result);

    /**
     * 进度
     * @param progress
     */
    void onEventReceived(final HttpProgress progress);

    /**
     * 异步失败回调
     *
     * @param retCode
     */
    void onError(ErrorCode retCode);

}
