/*
 * A full black overlay that previews the next video and counts down to playing it automatically.
 * It inflates a portrait and a landscape layout into itself, keeps one visible, and points its
 * widget fields at that one. setLandscape rebinds the fields and copies the shown content across.
 * bind fills the preview and starts a countdown that ticks once a second on the view's message
 * queue. When it runs out, or the play button is pressed, callback.onPlayNext fires, and the close
 * and cancel buttons fire onDismiss. Every exit path cancels the pending tick first.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image3.TimeFormatter2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.tools.DensityUtil;
import app.media.image.ImageLoader2;

@NBSInstrumented
public class VideoNextPreview extends RelativeLayout implements View.OnClickListener {

    /**
     * May be null, in which case finishing or dismissing only stops the countdown.
     */
    public VideoNextPreviewCallback callback;
    public View portraitLayout, landLayout;
    public TextView countdownText, videoTimeText, titleText, anchorText, cancelButton, playButton;
    public ImageView closeButton, coverImage;
    /**
     * Last value passed to startCountdown. The ticking itself is driven by countdownTask's own
     * remaining count.
     */
    public int countdown = 0;
    /**
     * Created on the first startCountdown and reused afterwards, so removeCallbacks can always
     * remove the pending tick.
     */
    public CountdownRunnable countdownTask;

    public VideoNextPreview(Context context) {
        this(context, null);
    }

    public VideoNextPreview(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoNextPreview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setClickable(true);
        setBackgroundColor(Color.parseColor("#FF000000"));
        // Both layouts are inflated into this view. Their inner widgets share ids, so the fields
        // are always looked up inside a specific layout rather than on this view.
        inflate(getContext(), R.layout.view_main_video_next, this);
        inflate(getContext(), R.layout.view_main_video_next_land, this);
        portraitLayout = findViewById(R.id.rl_port);
        landLayout = findViewById(R.id.rl_land);
        portraitLayout.setVisibility(VISIBLE);
        landLayout.setVisibility(GONE);
        // The portrait layout starts visible, so the fields initially point at the portrait
        // widgets.
        bindCountdownViews(portraitLayout);
    }

    /**
     * Points every widget field at the given layout and sets its fixed texts, backgrounds and
     * click listeners. Because setLandscape calls it on each switch, a layout is fully set up
     * before it is shown. The prefix and suffix texts surround the countdown number.
     */
    private void bindCountdownViews(View layout) {
        ((TextView) layout.findViewById(R.id.tv_countdown_prefix)).setText("下一个视频将");
        ((TextView) layout.findViewById(R.id.tv_countdown_suffix)).setText("秒播放");
        countdownText = layout.findViewById(R.id.tv_countdown);

        closeButton = layout.findViewById(R.id.iv_close);

        coverImage = layout.findViewById(R.id.iv_video);
        videoTimeText = layout.findViewById(R.id.tv_video_time);
        videoTimeText.setBackground(createTimeBackground());

        titleText = layout.findViewById(R.id.tv_title);
        anchorText = layout.findViewById(R.id.tv_anchor);

        cancelButton = layout.findViewById(R.id.tv_cancel);
        cancelButton.setText("取消");
        cancelButton.setBackground(createCancelBackground());

        playButton = layout.findViewById(R.id.tv_play);
        playButton.setBackground(createPlayBackground());
        playButton.setText("继续播放");

        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    private GradientDrawable createCancelBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtil.dp2px(getContext(), 15.0F));
        drawable.setColor(Color.parseColor("#00000000"));
        drawable.setStroke(DensityUtil.dp2px(getContext(), 1.0F), Color.parseColor("#FFFFFF"));
        return drawable;
    }

    private GradientDrawable createPlayBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtil.dp2px(getContext(), 15.0F));
        drawable.setColor(Color.parseColor("#4CFFFFFF"));
        return drawable;
    }

    private GradientDrawable createTimeBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtil.dp2px(getContext(), 10.0F));
        drawable.setColor(Color.parseColor("#80000000"));
        return drawable;
    }

    /**
     * A null item returns at once, without showing the view or counting down. The cover is loaded
     * only for a non-empty URL; otherwise the previous image stays. The duration label is hidden
     * only when there is no video info, so a length of 0 still shows a formatted time.
     */
    public void bind(VideoItem videoItem, int countdown) {
        if (videoItem == null) {
            return;
        }
        if (!TextUtils.isEmpty(videoItem.getCoverUrl())) {
            ImageLoader2.load(getContext(), videoItem.getCoverUrl(), coverImage, R.drawable.ic_default_image_bg);
        }
        AttVideo videoInfo = videoItem.getAttVideoInfo();
        if (videoInfo != null) {
            String duration = TimeFormatter2.format(videoInfo.getVideoLength() * 1000L, TimeFormatter2.Format.TT, 2);
            videoTimeText.setText(duration);
            videoTimeText.setVisibility(VISIBLE);
        } else {
            videoTimeText.setVisibility(GONE);
        }
        titleText.setText(videoItem.getTitle());
        anchorText.setText(videoItem.getCreatorName());
        setVisibility(VISIBLE);
        startCountdown(countdown);
    }

    /**
     * The number is shown only when it is above 0, so at 0 the label keeps its previous number.
     * Example: bind with 3 shows 3. After each second, run shows 2, then 1. Next, remaining
     * reaches 0, the text is left alone and another tick is posted. One second later playNext
     * fires, about four seconds after bind. Passing 0 leaves the label unchanged and plays next
     * after one second.
     */
    public void startCountdown(int countdown) {
        this.countdown = countdown;
        if (countdown > 0) {
            countdownText.setText(String.valueOf(countdown));
        }
        if (countdownTask == null) {
            countdownTask = new CountdownRunnable();
        }
        countdownTask.setRemaining(countdown);
        postDelayed(countdownTask, 1000L);
    }

    /**
     * Removes any pending tick but leaves remaining as it is.
     */
    public void cancelCountdown() {
        removeCallbacks(countdownTask);
    }

    /**
     * Only stops the countdown and notifies. Hiding the overlay is left to the callback.
     */
    private void dismissPreview() {
        cancelCountdown();
        if (callback != null) {
            callback.onDismiss();
        }
    }

    private void playNext() {
        cancelCountdown();
        if (callback != null) {
            callback.onPlayNext();
        }
    }

    @Override
    public void onClick(View view) {
        // The instrumentation enter and exit calls bracket the click handling and are kept paired
        // around the whole body.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == closeButton) {
            dismissPreview();
        } else if (view == cancelButton) {
            dismissPreview();
        } else if (view == playButton) {
            playNext();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setLandscape(boolean landscape) {
        if (landscape) {
            // The landscape branch binds the landscape layout and the portrait branch binds the
            // portrait layout.
            if (landLayout.getVisibility() != GONE) {
                return;
            }
            // The fields are rebound to the target layout first, and only then is the old layout's
            // content copied into them. This order is what carries the cover, time, title, anchor
            // and current countdown number across. The pending tick keeps running and from then on
            // updates the new layout's countdown text.
            bindCountdownViews(landLayout);
            copyShownContent(portraitLayout);
            portraitLayout.setVisibility(GONE);
            landLayout.setVisibility(VISIBLE);
        } else {
            if (portraitLayout.getVisibility() != GONE) {
                return;
            }
            bindCountdownViews(portraitLayout);
            copyShownContent(landLayout);
            portraitLayout.setVisibility(VISIBLE);
            landLayout.setVisibility(GONE);
        }
    }

    /**
     * Copies the shown state of the given layout into the widgets the fields currently point at:
     * the cover drawable object itself, the time text and its visibility, the title, the anchor
     * and the countdown number.
     */
    private void copyShownContent(View from) {
        coverImage.setImageDrawable(((ImageView) from.findViewById(R.id.iv_video)).getDrawable());
        TextView time = from.findViewById(R.id.tv_video_time);
        videoTimeText.setText(time.getText());
        videoTimeText.setVisibility(time.getVisibility());
        titleText.setText(((TextView) from.findViewById(R.id.tv_title)).getText());
        anchorText.setText(((TextView) from.findViewById(R.id.tv_anchor)).getText());
        countdownText.setText(((TextView) from.findViewById(R.id.tv_countdown)).getText());
    }

    public void setVideoNextViewCallback(VideoNextPreviewCallback callback) {
        this.callback = callback;
    }

    public interface VideoNextPreviewCallback {
        void onPlayNext();
        void onDismiss();
    }

    /**
     * Each run decrements remaining and reposts itself through startCountdown. Once remaining is
     * already 0 when it runs, it calls playNext instead, which ends the cycle.
     */
    public class CountdownRunnable implements Runnable {
        public int remaining;
        public void setRemaining(int countdown) {
            remaining = countdown;
        }
        @Override
        public void run() {
            if (remaining > 0) {
                remaining--;
                startCountdown(remaining);
            } else {
                playNext();
            }
        }
    }
}
