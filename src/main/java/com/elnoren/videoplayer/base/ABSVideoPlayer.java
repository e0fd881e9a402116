package com.elnoren.videoplayer.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.videoplayer.R;

import media.utils.VideoUtils;

/**
 * 标准播放控件的基类：列表/菜单容器、暂停封面，以及播放器控件沿用的控件名
 */
public abstract class ABSVideoPlayer extends ABSBaseVideoPlayer {

    // 清晰度/倍速/语言等列表的容器
    public ViewGroup listContainer;
    // 更多菜单的容器
    public ViewGroup menuContainer;
    // 暂停时显示的封面
    public ImageView pauseCoverView;

    // 以下为控制层控件的另一组名称，与 ABSVideoControlView 中的控件是同一对象
    public TextView tvClarity;        // clarityButton
    public TextView tvSpeed;          // speedButton
    public View shotScreenView;       // shotScreenButton
    public ImageView lockScreenView;  // lockButton
    public SeekBar portSeekBar;       // progressBar
    public SeekBar landSeekBar;       // landProgressBar
    public RelativeLayout thumbContainer;   // thumbLayout
    public RelativeLayout upperContainer;   // upperView
    public TextView portTotalTime;    // totalTimeText
    public TextView portCurrentTime;  // currentTimeText
    public TextView landTotalTime;    // landTotalTimeText
    public TextView landCurrentTime;  // landCurrentTimeText
    public View portStartButton;      // bottomStartButton

    public ABSVideoPlayer(Context context) {
        super(context);
    }

    public ABSVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ABSVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ABSVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setUpViews(Context context) {
        super.setUpViews(context);
        listContainer = (ViewGroup) findViewById(R.id.list_container);
        menuContainer = (ViewGroup) findViewById(R.id.menu_container);
        tvClarity = clarityButton;
        tvSpeed = speedButton;
        shotScreenView = shotScreenButton;
        lockScreenView = lockButton;
        portSeekBar = progressBar;
        landSeekBar = landProgressBar;
        thumbContainer = thumbLayout;
        upperContainer = upperView;
        portTotalTime = totalTimeText;
        portCurrentTime = currentTimeText;
        landTotalTime = landTotalTimeText;
        landCurrentTime = landCurrentTimeText;
        portStartButton = bottomStartButton;
    }

    /**
     * 与 setViewVisibility 相同
     */
    public void setViewShowState(View view, int visibility) {
        setViewVisibility(view, visibility);
    }

    /**
     * 取消本次拖动进度的手势：不再跳转，隐藏进度提示
     */
    public void resetSeekGesture() {
        isSeekGesture = false;
        seekTargetPosition = getCurrentPositionWhenPlaying();
        hideSeekUi();
    }

    /**
     * 开始播放
     */
    public void startPlayLogic() {
        prepareVideo();
    }

    /**
     * 暂停时在渲染层上显示当前画面，避免渲染层重建时黑屏
     */
    public void updatePauseCover() {
        if (playState != 5 || !isRenderProxyEnabled || surfaceContainer == null) {
            return;
        }
        if (renderHandle == null || renderHandle.isRecycled()) {
            renderHandle = orientationHelper == null ? null : orientationHelper.getRenderHandle();
        }
        Bitmap cover = renderHandle;
        if (cover == null) {
            return;
        }
        if (pauseCoverView == null) {
            pauseCoverView = new ImageView(getContext());
            pauseCoverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        pauseCoverView.setImageBitmap(cover);
        if (pauseCoverView.getParent() == null) {
            surfaceContainer.addView(pauseCoverView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pauseCoverView.setVisibility(VISIBLE);
    }

    @Override
    public void setStateAndUi(int state) {
        // 离开暂停状态时去掉暂停封面
        if (state != 5 && pauseCoverView != null) {
            pauseCoverView.setVisibility(GONE);
            renderHandle = null;
        }
        super.setStateAndUi(state);
    }

    /**
     * 刷新时间文本：横屏总时长以 "/" 开头，跟在当前时间之后
     */
    @Override
    public void refreshTimeUi() {
        if (landTotalTimeText != null) {
            landTotalTimeText.setText("/" + VideoUtils.stringForTime(getDuration()));
        }
    }
}
