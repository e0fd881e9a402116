package com.elnoren.mobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen promotion on the splash: the first image of the ad with a skip button that counts
 * down the ad's duration (3 s when it has none). A tap on the image reports a click; the skip
 * button or the end of the countdown reports the end. Only one of the two is reported.
 */
public class PromotionView extends FrameLayout {
    public static final int DEFAULT_SECONDS = 3;

    public interface PromotionCallback {
        void onPromotionEnd();

        void onPromotionClick(ImageView imageView, Ad ad);
    }

    public ImageView imageView;
    public TextView skipView;
    public PromotionCallback promotionCallback;
    public Ad ad;
    public int secondsLeft;
    public boolean finished;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                finish();
            } else {
                updateSkipText();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public PromotionView(Context context) {
        this(context, null);
    }

    public PromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        skipView = new TextView(context);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x66000000);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        skipView.setPadding(padding * 2, padding, padding * 2, padding);
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(padding * 2, padding * 5, padding * 2, padding * 2);
        addView(skipView, skipParams);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished && ad != null && promotionCallback != null) {
                    finished = true;
                    handler.removeCallbacks(tick);
                    promotionCallback.onPromotionClick(imageView, ad);
                }
            }
        });
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setPromotionCallback(PromotionCallback promotionCallback) {
        this.promotionCallback = promotionCallback;
    }

    /**
     * Shows the ad and starts the countdown.
     */
    public void setData(Ad ad) {
        this.ad = ad;
        finished = false;
        if (ad.getImgs() != null && !ad.getImgs().isEmpty()) {
            ImageLoader.getInstance().displayImage(ad.getImgs().get(0), imageView);
        }
        secondsLeft = ad.getDuration() > 0 ? (int) (ad.getDuration() / 1000) : DEFAULT_SECONDS;
        updateSkipText();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void updateSkipText() {
        skipView.setText(getResources().getString(R.string.promotion_skip) + " " + secondsLeft + "s");
    }

    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(tick);
        if (promotionCallback != null) {
            promotionCallback.onPromotionEnd();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }
}
