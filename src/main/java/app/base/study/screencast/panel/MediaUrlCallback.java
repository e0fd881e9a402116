package app.base.study.screencast.panel;

import com.elnoren.mobile.audioplayer.AudioExtField;

/**
 * 播放地址获取结果，startTime 和 index 用来对应请求
 */
public interface MediaUrlCallback {
    void onStart(long startTime, int index);

    void onError(long startTime, int index, Exception e, String message);

    void onSuccess(long startTime, int index, AudioExtField field);
}
