/*
 * Video player for attachments, built on the danmu player. It adds a settings dialog behind the
 * more button, a center row of previous, play and next buttons, and optional extra content in the
 * top bar. init finds the center views and copies the base class's surface, control and bottom
 * views into this class's own field names, and the other methods rely on those fields. Fullscreen
 * goes through startWindowFullscreen or createFullscreenPlayer. Both build a second
 * AttachmentVideoPlayer and copy parameters into it; createFullscreenPlayer also makes the copy
 * the video manager's listener and keeps this player as the last listener. restoreFromFullscreen
 * reverses that hand-over.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import lib.media.video.api.listener.PlayerListener;
import lib.media.video.api.listener.VideoPlaybackListener;
import app.video.player.widget.SettingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件当中的视频播放器
 */
public class AttachmentVideoPlayer extends ExtendVideoPlayer {
    public ImageView centerPlayPreView;
    public ImageView centerPlayNextView;
    public View centerControlView;
    public SettingDialog settingDialog;
    /**
     * Stored so that resolveNormalVideoShow can reapply it when the normal view is shown again,
     * not only when setShowMoreButton is called.
     */
    public boolean showMoreButton = true;
    // 控制层控件在本类中使用的名称
    public ViewGroup imageGrid;       // surfaceContainer
    public ViewGroup controlPanel;    // controlRoot
    public View portBottomView;       // bottomLayoutPort
    public View landBottomView;       // bottomLayoutLand
    // 顶栏右侧的附加内容（文字或自定义控件）
    public TextView extraTextView;
    public View extraView;
    // 中间控制区的上一个、播放、下一个
    public View firstView;
    public View secondView;
    public View thirdView;

    public AttachmentVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public AttachmentVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentVideoPlayer(Context context) {
        super(context);
    }

    public void setCenterControlVisibility(boolean isVisibility) {
        if (centerControlView != null) {
            centerControlView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getControlContainerId() {
        return R.layout.view_video_attachment_control;
    }

    @Override
    public int getTopViewId() {
        return R.layout.view_video_attachment_top;
    }

    /**
     * The flag is stored before the view is touched, so a call made while moreButton is still null
     * takes effect later in resolveNormalVideoShow.
     */
    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
        if (moreButton != null) {
            moreButton.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_port_attachement_bottom;
    }

    @Override
    public void resolveNormalVideoShow(View navigatorContainer, final ViewGroup parent, ABSVideoPlayer player) {
        super.resolveNormalVideoShow(navigatorContainer, parent, player);
        // In the normal, non-fullscreen layout the saved more-button choice is reapplied and
        // screenshots are turned off.
        moreButton.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);
        setShotscreenEnable(false);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // moreButton comes from the base class and is used here without a check, so super.init
        // must have set it before this line.
        moreButton.setOnClickListener(new MoreButtonClickListener());
        centerPlayPreView = (ImageView) findViewById(R.id.iv_center_play_pre);
        centerPlayNextView = (ImageView) findViewById(R.id.iv_center_play_next);
        centerControlView = findViewById(R.id.layout_center_control);
        // These aliases point at the same view objects the base class holds, so a visibility
        // change through either name affects the same view.
        imageGrid = surfaceContainer;
        controlPanel = controlRoot;
        portBottomView = bottomLayoutPort;
        landBottomView = bottomLayoutLand;
        extraTextView = (TextView) findViewById(R.id.tv_extra);
        extraView = findViewById(R.id.layout_extra);
        firstView = centerPlayPreView;
        secondView = findViewById(R.id.iv_center_play);
        thirdView = centerPlayNextView;
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the first two buttons, so the next button
     * stays where it was in the row.
     */
    public void showThirdViewOnly() {
        firstView.setVisibility(View.INVISIBLE);
        secondView.setVisibility(View.INVISIBLE);
        thirdView.setVisibility(View.VISIBLE);
    }

    @NBSInstrumented
    public class MoreButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Only a click on moreButton opens the settings dialog; the instrumentation enter and
            // exit calls bracket the handler either way.
            if (v == moreButton) {
                showSettingDialog();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private void showSettingDialog() {
        // The dialog is built once and then reused, so its clarity list and video list reflect the
        // video that was current when it was first opened.
        if (settingDialog == null) {
            settingDialog = new SettingDialog(getContext(), R.style.settingDialog);
            VideoItem videoItem = videoSource.getCurrentVideo();
            List<ClarityItem> clarityItems = new ArrayList<>();
            // Falls back to an empty list when the current video, its address or its clarity list
            // is missing, so the dialog never receives null.
            if (videoItem != null && videoItem.getAddress() != null && videoItem.getAddress().getCarityList() != null) {
                clarityItems = videoItem.getAddress().getCarityList();
            }
            settingDialog.setClarityList(clarityItems, videoSource.getCurrentClarity());
            settingDialog.setVideoList(getVideoList());
            settingDialog.setListener(new SettingDialog.Listener() {
                @Override
                public void onSpeedSelected(SpeedItem item) {
                    if (item == null) {
                        return;
                    }
                    setSpeed(item.getSpeed(), true);
                }

                @Override
                public void onClaritySelected(ClarityItem item) {
                    if (item == null) {
                        return;
                    }
                    switchClarity(item);
                }

                @Override
                public void onVideoSelected(VideoItem item) {
                    if (item == null) {
                        return;
                    }
                    // Switching video reuses this player's cache setting and cache path, and takes
                    // the title from the item's name.
                    setVideoSource(item, isCacheEnabled, cachePath, item.getName());
                }
            });
        }

        // The isShowing check means a second tap while the dialog is open does not call show
        // again.
        if (!settingDialog.isShowing()) {
            settingDialog.show();
        }

    }

    /**
     * Returns a list holding only the current video, or an empty list when there is none.
     */
    public List<VideoItem> getVideoList() {
        List<VideoItem> list = new ArrayList<>();
        VideoItem item = videoSource.getCurrentVideo();
        if (item != null)
            list.add(item);
        return list;
    }

    // 创建全屏播放器，并将播放交给它
    public AttachmentVideoPlayer createFullscreenPlayer(Context context) {
        prepareFullscreen();
        if (imageGrid.getChildCount() > 0) {
            imageGrid.removeAllViews();
        }
        cancelDismissTimer();
        AttachmentVideoPlayer fullscreenPlayer = new AttachmentVideoPlayer(context);
        fullscreenPlayer.isFullscreen = true;
        fullscreenPlayer.portBottomView.setVisibility(GONE);
        fullscreenPlayer.landBottomView.setVisibility(VISIBLE);
        cloneParams(this, fullscreenPlayer);
        // 配置全屏播放器的相关按钮
        fullscreenPlayer.setFullscreenButtonImage(getShrinkImageRes());
        fullscreenPlayer.addTextureView();
        fullscreenPlayer.onFullscreenChanged(true);
        this.getVideoManager().setLastListener(this);
        this.getVideoManager().setListener(fullscreenPlayer);
        hideControlUi();
        return fullscreenPlayer;
    }

    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        AttachmentVideoPlayer sf = (AttachmentVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        if (sf != null) {
            sf.setShotscreenEnable(true);
            //设置控制面板显示状态(全屏隐藏与非全屏显示一致)
            sf.controlPanel.setVisibility(controlPanel.getVisibility());
            // Fullscreen turns screenshots on and hides the more button, the reverse of what
            // resolveNormalVideoShow sets for the normal view.
            sf.moreButton.setVisibility(GONE);
            // Portrait fullscreen uses the portrait bottom bar and hides the extra top-bar
            // content. When extraTextView exists, extraView is left as it is.
            if (isPortraitFullscreen()) {
                sf.portBottomView.setVisibility(View.VISIBLE);
                if (sf.extraTextView != null) {
                    sf.extraTextView.setVisibility(GONE);
                } else if (sf.extraView != null) {
                    sf.extraView.setVisibility(GONE);
                }
            } else {
                sf.landBottomView.setVisibility(View.VISIBLE);
            }
            sf.getShotScreenButton().setVisibility(View.VISIBLE);
        }
        return sf;
    }

    /**
     * Takes back the play state stored by the video manager and copies parameters from the given
     * player into this one. It then makes the stored last listener active again and clears the
     * slot.
     */
    public void restoreFromFullscreen(AttachmentVideoPlayer smallPlayer) {
        detachFullscreen((ABSBaseVideoPlayer) smallPlayer);
        playState = getVideoManager().getLastState();
        //备份自定义Listener
        VideoPlaybackListener tempListner = this.playbackListener;
        if (smallPlayer.imageGrid.getChildCount() > 0) {
            smallPlayer.imageGrid.removeAllViews();
        }
        if (smallPlayer != null)
            this.cloneParams(smallPlayer, this);
        this.playbackListener = tempListner;
        this.addTextureView();
        // The stored last listener is read and made active before the slot is cleared; this order
        // is needed for the read to see it.
        this.getVideoManager().setListener(this.getVideoManager().lastListener());
        this.getVideoManager().setLastListener((PlayerListener) null);
        this.setStateAndUi(playState);
    }

    public ImageView getCenterPlayPre() {
        return centerPlayPreView;
    }

    public ImageView getCenterPlayNext() {
        return centerPlayNextView;
    }

    public ImageView getMoreButton() {
        return moreButton;
    }
}
