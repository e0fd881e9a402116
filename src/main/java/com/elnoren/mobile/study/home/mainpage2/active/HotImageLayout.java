/*
 * Lays out a vertical block of one or two horizontal rows of rounded, center-cropped images, sized
 * by how many images there are. The constructor precomputes pixel sizes from the screen width and
 * dimension resources. setImages picks one size for the whole set through sizeForCount, splits the
 * list into rows, and createRow builds each image view and loads a resized URL into it. A single
 * image is either full content width or is sized by sizeFromUrl from rw/rh query parameters in its
 * URL.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.core.base.util.DisplayUtils;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;

import java.util.List;

/**
 * 首页热度图片布局
 */

public class HotImageLayout extends LinearLayout {


    public int spacing;
    public int oneImageMinHeight;
    /**
     * Screen width minus 30dp of horizontal padding; the two- and three-image sizes are divided
     * out of this width.
     */
    public int contentWidth;
    public int imageMaxHeight;
    public int twoImageSize;
    public int mediumHeight;
    public int threeImageSize;
    public int defaultWidth;
    public int defaultHeight;

    public HotImageLayout(Context context) {
        this(context, null);
    }

    public HotImageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int width = DisplayUtils.getScreenWidth(context);
        spacing = DisplayUtils.dpToPx(getContext(), 5.0f);//图片间距
        oneImageMinHeight = (int) context.getResources().getDimension(R.dimen.home_image_one_min_height);
        contentWidth = width - DisplayUtils.dpToPx(context, 30.0f);
        imageMaxHeight = (int) context.getResources().getDimension(R.dimen.home_image_max_height);
        // Two squares plus one gap fill the content width, e.g. content 990px with a 15px gap
        // gives (990 - 15) / 2 = 487px per side.
        twoImageSize = (contentWidth - spacing) / 2;
        mediumHeight = (int) context.getResources().getDimension(R.dimen.home_image_Medium_height);
        // Three squares plus two gaps fill the content width, e.g. (990 - 30) / 3 = 320px per
        // side.
        threeImageSize = (contentWidth - spacing * 2) / 3;
        defaultWidth = DisplayUtils.dpToPx(context, 202.5f);
        defaultHeight = DisplayUtils.dpToPx(context, 140.0f);
    }


    /**
     * Every image in a row gets the same width and height. Each image except the first gets a left
     * margin of spacing, and topMargin is set on every image, which is how the second row is
     * pushed down. The URL is resized to the view's own pixel size before loading, with
     * bg_img_default as the placeholder.
     */
    private View createRow(List<String> images, int width, int height, int topMargin) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (int i = 0; i < images.size(); i++) {
            RoundedImageView imageView = new RoundedImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBorderWidth(R.dimen.home_image_border);
            imageView.setBorderColor(getResources().getColor(R.color.home_image_border));
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = width;
            params.height = height;
            params.leftMargin = i > 0 ? spacing : 0;
            params.rightMargin = 0;
            params.topMargin = topMargin;
            imageView.setLayoutParams(params);
            row.addView(imageView);
            CommonUtils2.loadImage(getContext(), buildImageUrl(images.get(i), width, height), imageView, R.drawable.bg_img_default);
        }
        row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private String buildImageUrl(String url, int width, int height) {
        return ImageUrlUtils.getResizedUrl(url, width, height, 1);
    }

    /**
     * Picks one size for all images: a single PIC1_BIG image gets content width by imageMaxHeight,
     * any other single image is sized from its URL, two images get twoImageSize squares, and three
     * or more get threeImageSize squares. This includes the four-image case, whose rows of two use
     * the three-image size.
     */
    private int[] sizeForCount(int count, String hotHint, List<String> images) {
        if (count == 1) {
            int width;
            int height;
            if ("PIC1_BIG".equals(hotHint)) {
                width = contentWidth;
                height = imageMaxHeight;
            } else {
                return sizeFromUrl(images.get(0));
            }
            return new int[]{width, height};
        } else if (count == 2) {
            int side = twoImageSize;
            return new int[]{side, side};
        } else {
            int side = threeImageSize;
            return new int[]{side, side};
        }
    }

    /**
     * Null or empty input hides the view without removing its old children. Otherwise the old rows
     * are dropped and rebuilt. Up to three images go in one row, four split 2 and 2, and five or
     * more put the first three in row one and all the rest in row two; for example seven images
     * give rows of 3 and 4.
     */
    public void setImages(List<String> images, String hotHint) {
        if (images == null || images.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        removeAllViews();
        int count = images.size();
        int[] sizes = sizeForCount(count, hotHint, images);
        int width = sizes[0];
        int height = sizes[1];
        if (count <= 3) {
            addView(createRow(images, width, height, 0));
        } else if (count == 4) {
            addView(createRow(images.subList(0, 2), width, height, 0));
            // The second row gets a top margin of spacing to separate it from the first.
            addView(createRow(images.subList(2, count), width, height, spacing));
        } else {
            addView(createRow(images.subList(0, 3), width, height, 0));
            addView(createRow(images.subList(3, images.size()), width, height, spacing));
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Sizes a single image from the rw and rh query parameters. For example, on a 1080px screen a
     * square gives 648 by 648. A portrait 600 by 900 gives height 702 and width 600 * 702 / 900 =
     * 468, which is raised to the floor of 540. A landscape 1600 by 900 gives height 540 and width
     * 960, capped at contentWidth.
     */
    private int[] sizeFromUrl(String url) {
        if (StringUtils2.isEmpty(url)) {
            return new int[]{defaultWidth, defaultHeight};
        }
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        String rw = Uri.parse(url).getQueryParameter("rw");
        String rh = Uri.parse(url).getQueryParameter("rh");
        // isDigitsOnly rejects signs, so negative values fall to the defaults. An empty value
        // passes the digit check, and a very long one can overflow; parseInt throws for both, and
        // the catch returns the defaults.
        if (rw != null && TextUtils.isDigitsOnly(rw) && rh != null && TextUtils.isDigitsOnly(rh)) {
            int w;
            int h;
            try {
                w = Integer.parseInt(rw);
                h = Integer.parseInt(rh);
            } catch (NumberFormatException e) {
                return new int[]{defaultWidth, defaultHeight};
            }
            // A zero dimension is replaced before the ratio is taken, so width * height / h never
            // divides by zero.
            if (w == 0) {
                w = 720;
            }
            if (h == 0) {
                h = 1280;
            }
            int width;
            int height;
            if (w == h) {
                width = (int) (screenWidth * 0.6);
                height = width;
            } else if (h > w) {
                height = (int) (screenWidth * 0.65);
                width = (w * height) / h;
                if (width <= screenWidth * 0.5) {
                    width = (int) (screenWidth * 0.5);
                }
            } else {
                height = (int) (screenWidth * 0.5);
                width = (w * height) / h;
                // The width is kept at least one pixel when the integer ratio rounds down to zero.
                width = width <= 0 ? 1 : width;
                if (width > contentWidth) {
                    //宽度超出屏幕
                    width = contentWidth;
                }
            }


            return new int[]{width, height};
        }
        // A missing or non-numeric rw or rh gives the fixed 202.5dp by 140dp size.
        return new int[]{defaultWidth, defaultHeight};
    }
}
