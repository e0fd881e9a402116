package com.elnoren.mobile.attachment.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util2.CommonUtils2;

import java.util.List;

/**
 * Group head of the attachment cards: one to four member avatars merged into one square (one
 * image, or two rows of up to two), with a frame image drawn over them that the card chooses.
 */
public class MergeAvatar extends FrameLayout {

    public static final int MAX_COUNT = 4;

    public ImageView singleImage;
    public LinearLayout mergeLayout;
    public LinearLayout[] rows = new LinearLayout[2];
    public ImageView[] images = new ImageView[MAX_COUNT];
    public ImageView coverImage;

    public MergeAvatar(Context context) {
        this(context, null);
    }

    public MergeAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MergeAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        singleImage = new ImageView(context);
        singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(singleImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mergeLayout = new LinearLayout(context);
        mergeLayout.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < rows.length; row++) {
            rows[row] = new LinearLayout(context);
            rows[row].setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < 2; col++) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                rows[row].addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                images[row * 2 + col] = image;
            }
            mergeLayout.addView(rows[row], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(mergeLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(coverImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mergeLayout.setVisibility(View.GONE);
    }

    /**
     * Shows one image from resources instead of the merged avatars.
     */
    public void setImageResource(int resId) {
        singleImage.setImageResource(resId);
        singleImage.setVisibility(View.VISIBLE);
        mergeLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the avatars of urls: one fills the square; two to four are merged (the first four
     * when there are more). An empty list shows nothing.
     */
    public void setImage(List<String> urls) {
        int count = urls == null ? 0 : Math.min(urls.size(), MAX_COUNT);
        if (count <= 1) {
            singleImage.setImageDrawable(null);
            if (count == 1) {
                CommonUtils2.loadImage(getContext(), urls.get(0), singleImage);
            }
            singleImage.setVisibility(View.VISIBLE);
            mergeLayout.setVisibility(View.GONE);
            return;
        }
        singleImage.setVisibility(View.GONE);
        mergeLayout.setVisibility(View.VISIBLE);
        // Two avatars stand side by side in the first row; three or four fill both rows.
        rows[1].setVisibility(count > 2 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < MAX_COUNT; i++) {
            if (i < count) {
                images[i].setVisibility(View.VISIBLE);
                CommonUtils2.loadImage(getContext(), urls.get(i), images[i]);
            } else {
                images[i].setImageDrawable(null);
                images[i].setVisibility(i < 2 || count > 2 ? View.INVISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sets the frame drawn over the avatars.
     */
    public void setCoverResource(int resId) {
        coverImage.setImageResource(resId);
    }
}
