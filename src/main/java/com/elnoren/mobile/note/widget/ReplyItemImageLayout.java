package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

import java.util.ArrayList;
import java.util.List;

import app.media.image.ImageLoader2;

/**
 * The images of a reply, as square thumbnails in rows of three. A tap reports the image's index,
 * a long press the image itself.
 */
public class ReplyItemImageLayout extends LinearLayout {

    public static final int COLUMNS = 3;

    /**
     * Taps on the thumbnails.
     */
    public interface ImageClickListener {
        void onImageClick(int position);

        void onImageLongClick(View v, TopicImage item);
    }

    /**
     * The same taps, under the name some lists use.
     */
    public interface OnImageClickListener extends ImageClickListener {
    }

    public List<TopicImage> images = new ArrayList<>();
    public ImageClickListener listener;
    public int spacing;

    public ReplyItemImageLayout(Context context) {
        this(context, null);
    }

    public ReplyItemImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
    }

    public void setOnClickAndLongClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the images, replacing any shown before. The thumbnail (litimg) is loaded when the
     * image has one, else its local file or full image.
     */
    public void setData(List<TopicImage> data) {
        images.clear();
        if (data != null) {
            images.addAll(data);
        }
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < images.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    rowParams.topMargin = spacing;
                }
                addView(row, rowParams);
            }
            row.addView(createImageView(i), createCellParams(i));
        }
        // The last row is filled with empty cells so its images keep the width of the others.
        if (row != null) {
            for (int i = images.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
                View filler = new View(getContext());
                row.addView(filler, createCellParams(i));
            }
        }
    }

    private LayoutParams createCellParams(int index) {
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        if (index % COLUMNS > 0) {
            params.leftMargin = spacing;
        }
        return params;
    }

    private ImageView createImageView(final int index) {
        final TopicImage image = images.get(index);
        ImageView imageView = new SquareImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = image.getLitimg();
        if (TextUtils.isEmpty(url)) {
            url = TextUtils.isEmpty(image.getLocalPath()) ? image.getImgUrl() : image.getLocalPath();
        }
        ImageLoader2.load(getContext(), url, imageView, R.drawable.default_avatar);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(index);
                }
            }
        });
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onImageLongClick(v, image);
                    return true;
                }
                return false;
            }
        });
        return imageView;
    }

    /**
     * An image view as high as it is wide.
     */
    public static class SquareImageView extends ImageView {
        public SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
