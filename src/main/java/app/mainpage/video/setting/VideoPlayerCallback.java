/*
 * Declares the callbacks a video player host implements. The host supplies the next item and
 * receives screenshots, and it reacts to share, title, note, action, preview-cancel and tip
 * clicks.
 */
package app.mainpage.video.setting;

import android.graphics.Bitmap;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

public interface VideoPlayerCallback {

    VideoItem getNextVideoItem();

    void onScreenshot(Bitmap bitmap);

    void onShareClick(VideoItem item);

    void onTitleClick(VideoItem item);

    void onWriteNoteClick(VideoItem item);

    void onFirstActionClick();

    void onPreviewCancel();

    void onTipClick();

}
