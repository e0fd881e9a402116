/*
 * Extends StandardVideoPlayer so that, when canTraceAfter is false, no seek gesture or seek-bar
 * drag goes past lastPlayedProgressMax, and, when canSpeed is false, speed is forced back to
 * normal once playback reaches that mark. lastPlayedProgressMax only grows, fed by progress
 * updates and by gesture seeks, and is read by showSeekChange, finishTouchSeek, onProgressChanged
 * and onStopTrackingTouch. isSeeking is set for the length of a seek-bar drag so progress updates
 * don't move the bar under the finger. The player also adds a top-right button that shows moreView
 * in the right container, falls back to preset video dimensions, and reports seek outcomes to
 * TouchSurfaceListener and playbackListener.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.elnoren.videoplayer.view.CXSpeedView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.ToastUtils2;
import app.core.base.util.DisplayUtils;
import app.common.mobile.player.course.TouchSurfaceListener;
import media.utils.VideoLog;
import media.utils.VideoUtils;

import java.io.File;

/**
 * 课程视频播放器：可限制向后拖动进度和倍速播放
 */
public class CourseVideoPlayer extends StandardVideoPlayer {

    /**
     * Furthest position reached so far, in the same units as seekTargetPosition and the seek bar
     * progress; it is raised but never lowered here.
     */
    public int lastPlayedProgressMax;
    public String defaultSubTitles;
    // 是否可以往后拖  默认可以
    public boolean canTraceAfter = true;

    /**
     * Set true by every constructor; when false, updateProgressDisplay locks speed once the
     * furthest position is reached.
     */
    public boolean canSpeed;
    /**
     * Compared with the final progress in onStopTrackingTouch to report whether the drag moved the
     * position.
     */
    public int seekStartProgress =0;//seekbar改变前的值
    public View moreView;
    public TouchSurfaceListener onTouchSurfaceListener;

    public CourseVideoPlayer( Context context,Boolean fullFlag) {
        super(context,fullFlag);
        canSpeed = true;
    }

    public CourseVideoPlayer(Context context) {
        super(context);
        canSpeed = true;
    }

    public CourseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        canSpeed = true;
    }
    /**
     * Hides the controls, replaces whatever the right container holds with moreView at 264dp wide
     * and full height, then shows it; does nothing before setMoreView.
     */
    private void showMoreView() {
        if (moreView != null) {
            hideControlUi();
            getRightContainer().removeAllViews();
            ViewGroup.LayoutParams videoLineParams = new ViewGroup.LayoutParams(DisplayUtils.dpToPx(getContext(), 264), ViewGroup.LayoutParams.MATCH_PARENT);
            getRightContainer().addView(moreView, videoLineParams);
            getRightContainer().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finishTouchSeek() {
        // Restrictions apply only to gesture seeks with a video manager and playState 2 or 5;
        // every other case goes straight to the base behaviour.
        if (isSeekGesture && getVideoManager() != null
                && (playState == 2 || playState == 5)) {
            isSeeking = false;
            boolean seekAllowed = true;
            if (canTraceAfter) {
                super.finishTouchSeek();
            } else {
                int currentTime = getCurrentPositionWhenPlaying();
                // Seeking backwards is always allowed; a target exactly at the mark is allowed
                // only when playback is not already there.
                if (seekTargetPosition < lastPlayedProgressMax
                        || (seekTargetPosition == lastPlayedProgressMax && currentTime != seekTargetPosition)) {
                    super.finishTouchSeek();
                } else if (seekTargetPosition > lastPlayedProgressMax) {
                    // 不能拖过已播放的最大进度
                    seekTargetPosition = lastPlayedProgressMax;
                    // Compares whole seconds after truncation. Example: mark 65000, current 63500
                    // gives 65 - 63 = 2, so the seek runs; current 65200 gives 0, so the tip shows
                    // and the gesture is dropped.
                    if (seekTargetPosition / 1000 - currentTime / 1000 > 0) {
                        super.finishTouchSeek();
                    } else {
                        ToastUtils2.show(getContext(), getContext().getString(R.string.course_player_drag_tips));
                        resetSeekGesture();
                        seekAllowed = false;
                    }
                } else {
                    // Reached when the target equals the mark and playback already sits on it, so
                    // there is nothing to seek.
                    resetSeekGesture();
                    seekAllowed = false;
                }
            }
            // The listener gets the final target, which may have been clamped to the mark.
            if (onTouchSurfaceListener != null) {
                onTouchSurfaceListener.onSeekFinished(seekAllowed, seekTargetPosition);
            }
            return;
        }
        super.finishTouchSeek();
    }

    public int getLastPlayedProgressMax() {
        return lastPlayedProgressMax;
    }

    public String getDefaultSubTitlesUrl() {
        return defaultSubTitles;
    }

    public void setCanTraceAfter(boolean canTraceAfter) {
        this.canTraceAfter = canTraceAfter;
    }

    public void setLastPlayedProgressMax(int lastPlayedProgressMax) {
        this.lastPlayedProgressMax = lastPlayedProgressMax;
    }

    public void setCanSpeed(boolean canSpeed) {
        this.canSpeed = canSpeed;
    }

    /**
     * 视频尺寸还没读到时，画面按这个尺寸（宽高比）布局
     */
    public int presetVideoWidth, presetVideoHeight;

    /**
     * Used by getCurrentVideoWidth and getCurrentVideoHeight while the base class still reports a
     * size of zero or less.
     */
    public void setVideoSize(int width, int height) {
        this.presetVideoWidth = width;
        this.presetVideoHeight = height;
    }

    @Override
    public int getCurrentVideoWidth() {
        int width = super.getCurrentVideoWidth();
        return width > 0 ? width : presetVideoWidth;
    }

    @Override
    public int getCurrentVideoHeight() {
        int height = super.getCurrentVideoHeight();
        return height > 0 ? height : presetVideoHeight;
    }

    public void setDefaultSubTitles(String defaultSubTitles) {
        this.defaultSubTitles = defaultSubTitles;
    }

    @Override
    public void updateProgressDisplay(int percent, int secProgress, int totalDuration) {
        // 不允许倍速时，播放到已播放的最大进度后恢复为正常速度
        if (secProgress >= lastPlayedProgressMax && !canSpeed) {
            if(speedView instanceof CXSpeedView) {
                ((CXSpeedView) speedView).setSelectedPosition(1);
            }
            // Forces normal speed and replaces the button's click with a tip; detaching speedView
            // also removes any open speed panel.
            setSpeed(1f, true);
            speedButton.setEnabled(true);
            speedButton.setTextColor(Color.parseColor("#66FFFFFF"));
            speedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    ToastUtils2.show(getContext(),
                            getContext().getString(R.string.course_player_speed_tips));
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ViewParent parent = speedView == null ? null : speedView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(speedView);
            }
        }else {
            // The click listener is reassigned on every progress update, so switching canSpeed
            // takes effect on the next tick.
            speedButton.setEnabled(true);
            speedButton.setTextColor(getResources().getColor(R.color.white));
            speedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    clickSpeed();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if(lastPlayedProgressMax < secProgress) {
            lastPlayedProgressMax = secProgress;
        }
        // While the seek bar is being dragged, the base display update is skipped so the thumb
        // stays where the user holds it.
        if (!isSeeking) {
            super.updateProgressDisplay(percent, secProgress, totalDuration);
        }
    }

    @Override
    public void onTouchScroll(float moveX, float moveY, float y) {
        super.onTouchScroll(moveX, moveY, y);
        if(onTouchSurfaceListener!=null) {
            onTouchSurfaceListener.onSurfaceTouched();
        }
    }

    @Override
    public void showSeekChange(float moveX, String source, int seekSource,
                                                           String videoTitle, int fullShowType) {
        // The mark is raised from the live position first, so the check below uses current data.
        int currentTime = getCurrentPositionWhenPlaying();
        if(lastPlayedProgressMax < currentTime) {
            lastPlayedProgressMax = currentTime;
        }
        // A forward swipe (moveX > 0) within 1000 of the mark is dropped when forward seeking is
        // disallowed. Example: mark 30000, position 29500, difference 500, so the gesture resets.
        if(Math.abs(currentTime - lastPlayedProgressMax) < 1000 && moveX > 0 && !canTraceAfter) {
            resetSeekGesture();
        }else {
            super.showSeekChange(moveX, source, seekSource, videoTitle, fullShowType);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // isSeeking stays true until onStopTrackingTouch, pausing progress display updates.
        isSeeking = true;
        seekStartProgress = seekBar.getProgress();
        super.onStartTrackingTouch(seekBar);
    }

    /**
     * 拖动结束后跳转进度（不允许往后拖时最多跳到已播放的最大进度），
     * 并回调拖动前后的进度是否不同
     *
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        boolean seekChanged = false;
        int progress = seekBar.getProgress();
        if (getVideoManager() != null && isPrepared) {
            try {
                // Progress beyond the mark is clamped to it when forward seeking is disallowed.
                if(progress > lastPlayedProgressMax && !canTraceAfter) {
                    getVideoManager().seekTo(lastPlayedProgressMax);
                }else {
                    getVideoManager().seekTo(progress);
                }
                // Compares the raw bar progress, not the clamped target; if seekTo throws,
                // seekChanged stays false.
                seekChanged = seekStartProgress != progress;
            } catch (Exception e) {
                VideoLog.error(e.toString());
            }
        }
        if (playbackListener != null && isInPlayingState()) {
            if (isFullscreen()) {
                VideoLog.debug("onClickSeekbarFullscreen");
                // The listener receives the raw bar progress even when the seek was clamped.
                playbackListener.onClickSeekbarFullscreen(videoUrl, progress, seekChanged);
            } else {
                VideoLog.debug("onClickSeekbar");
                playbackListener.onClickSeekbar(videoUrl, progress, seekChanged);
            }
        }
        // Cleared whether or not the seek succeeded, so progress display updates resume.
        isSeeking = false;
    }

    private void setSeekBarProgress(int progress, SeekBar seekBar) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String message = "onProgressChanged   " + progress;
        // While forward seeking is disallowed, the bar snaps back to the mark and shows a tip;
        // time labels are updated only once the mark is above zero.
        if (progress > lastPlayedProgressMax && !canTraceAfter) {
            ToastUtils2.show(getContext(), getContext().getString(R.string.course_player_drag_tips));
            setSeekBarProgress(lastPlayedProgressMax, seekBar);
            if(lastPlayedProgressMax > 0) {
                if (currentTimeText != null) {
                    currentTimeText
                            .setText(VideoUtils.formatTime(lastPlayedProgressMax));
                }
                if (landCurrentTimeText != null) {
                    String time = VideoUtils.formatTime(lastPlayedProgressMax);
                    landCurrentTimeText.setText(time);
                }
            }
        }

    }

    /**
     * Returns false without touching the source for a null item; otherwise records the clarity on
     * videoSource before playing its URL from lastPlayedPosition.
     */
    public boolean playClarity(ClarityItem clarityItem,
                               boolean isCache,
                               String lastPlayedPosition) {
        if (clarityItem == null) {
            return false;
        }
        videoSource.setCurrentClarity(clarityItem);
        return play(clarityItem.getUrl(), isCache, lastPlayedPosition);
    }

    public boolean playClarityFromFile(ClarityItem clarityItem,
                               boolean isCache,
                               File file,
                               String lastPlayedPosition) {
        if (clarityItem == null) {
            return false;
        }
        // Same as playClarity but plays from the given local file.
        videoSource.setCurrentClarity(clarityItem);
        return playWithFile(clarityItem.getUrl(), isCache,file, lastPlayedPosition);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Shows the landscape bottom bar and hides the portrait one after the base layout is
        // built.
        View fullView =bottomLayoutLand;
        View crtlView=bottomLayoutPort;
        if (fullView != null)
            fullView.setVisibility(VISIBLE);
        if (crtlView != null )
            crtlView.setVisibility(GONE);
        // 在顶部右侧加入“更多”按钮
        LinearLayout topLayout = findViewById(R.id.llTopRight);
        // The button is created here and added to the llTopRight layout; its padding is in raw
        // pixels.
        TextView moreView = new TextView(context);
        moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_player_right_more, 0);
        moreView.setPadding(8, 8, 8, 8);
        topLayout.addView(moreView);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showMoreView();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
    public void setMoreView(View moreView) {
        this.moreView = moreView;
    }

    public void setOnTouchSurfaceListener(TouchSurfaceListener onTouchSurfaceListener) {
        this.onTouchSurfaceListener = onTouchSurfaceListener;
    }
}
