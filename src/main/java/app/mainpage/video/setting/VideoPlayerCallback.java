package app.mainpage.video.setting;

import android.graphics.Bitmap;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

/**
 * Callbacks a player screen gives to whoever drives playback and the video list.
 */
public interface VideoPlayerCallback {

    VideoItem getCurrentVideo();

    void onFrameCaptured(Bitmap bitmap);

    void onPlayVideo(VideoItem item);

    void onDeleteVideo(VideoItem item);

    void onNextVideo();

    void onFavorite(VideoItem item);

    void onRetry();

    void onPause3();

    void onResume2();

}
