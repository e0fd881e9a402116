/*
 * Lays out the thumbnails of a recommended post as horizontal rows stacked inside a vertical
 * LinearLayout, and opens a video player when a video tile is tapped. The constructor derives the
 * tile sizes once from the screen width. setImages picks one tile size through computeItemSize,
 * splits the items into one or two rows, and createRow builds each tile either as a plain rounded
 * image or as an inflated video card. Every tile loads a thumbnail URL resized to its own pixel
 * size. A single image takes its aspect ratio from the rw and rh query parameters of its URL.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image3.TimeFormatter2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.ImageItem;
import com.elnoren.android.util.StorageUnit;
import com.makeramen.roundedimageview.RoundedImageView;

import app.base2.util.StringUtils2;
import app.core.base.util.DisplayUtils;
import app.image3.ImageUrlUtils;
import app.util2.CommonUtils2;

import java.util.List;

/**
 * 动态的时候 会根据图片 和 动态的布局动态改变图片的宽/高。
 */
public class MainRecommendImageLayout extends LinearLayout {
    public int maxHeight;
    /**
     * Screen width minus 30 dp; wide single images are capped to it, and the two- and three-tile
     * widths are split from it.
     */
    public int contentWidth;

    public int oneImageMinHeight; // 一张图片的最小高度

    /**
     * For contentWidth 1000 px and imageGap 10 px this is (1000 - 20) / 3 = 326 px, with integer
     * division dropping the remainder.
     */
    public int threeImageWidth; // 三张图片的 展示  宽度

    /**
     * For contentWidth 1000 px and imageGap 10 px this is (1000 - 10) / 2 = 495 px.
     */
    public int twoImageWidth; // 两张图片时的 单张宽度

    public int mediumHeight; // 中等高度

    public int imageGap;

    /**
     * defaultWidth and defaultHeight give the size of a single image whose URL is empty or lacks
     * readable rw and rh values.
     */
    public int defaultWidth;
    public int defaultHeight;

    public MainRecommendImageLayout(Context context) {
        this(context, null);
    }

    public MainRecommendImageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainRecommendImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // All sizes are fixed here from the screen width at construction time.
        int width = DisplayUtils.getScreenWidth(context);
        imageGap = DisplayUtils.dpToPx(getContext(), 5);
        oneImageMinHeight = (int) context.getResources().getDimension(R.dimen.home_image_one_min_height);
        contentWidth = width - DisplayUtils.dpToPx(context, 30);
        maxHeight = (int) context.getResources().getDimension(R.dimen.home_image_max_height);
        twoImageWidth = (contentWidth - imageGap) / 2;
        mediumHeight = (int) context.getResources().getDimension(R.dimen.home_image_Medium_height);
        threeImageWidth = (contentWidth - imageGap * 2) / 3;
        defaultWidth = DisplayUtils.dpToPx(context, 202.5f);
        defaultHeight = DisplayUtils.dpToPx(context, 140);
    }

    public void setImages(List<ImageItem> imageItems) {
        // A null or empty list hides the view and returns before removeAllViews, so rows from an
        // earlier call stay attached but invisible.
        if (imageItems == null || imageItems.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        // Rows from a previous call are removed so that repeated calls do not stack rows.
        removeAllViews();
        int size = imageItems.size();
        // All tiles share one size, and only exactly two images get the half width, so four or
        // more images use the third width.
        int[] oneSize = computeItemSize(size, imageItems);
        int viewWidth = oneSize[0];
        int viewHeight = oneSize[1];
        if (size <= 3) { // 1、2、3 张
            addView(createRow(imageItems, viewWidth, viewHeight, 0));
        } else if (size == 4) {
            // Four items form two rows of two at threeImageWidth, and the second row's tiles get
            // imageGap as their top margin.
            addView(createRow(imageItems.subList(0, 2), viewWidth, viewHeight, 0));
            addView(createRow(imageItems.subList(2, size), viewWidth, viewHeight, imageGap));
        } else {
            // Five or more items put the first three in one row and every remaining item in a
            // single second row, so nine items give a second row of six.
            addView(createRow(imageItems.subList(0, 3), viewWidth, viewHeight, 0));
            addView(createRow(imageItems.subList(3, imageItems.size()), viewWidth, viewHeight, imageGap));
        }
        setVisibility(View.VISIBLE);
    }

    private View createRow(List<ImageItem> items, int viewWidth, int viewHeight, int topMargin) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < items.size(); i++) {
            ImageItem item = items.get(i);
            if (item.isVideo()) {
                // The left gap depends on the item's index in the list. When an earlier video tile
                // is skipped, the first tile that is actually shown in the row still gets
                // imageGap.
                View videoView = createVideoItem(item, viewWidth, viewHeight, i > 0 ? imageGap : 0, topMargin);
                // A video whose attachment or att_video is missing yields null and is left out of
                // the row.
                if (videoView != null) {
                    videoView.setOnClickListener(v -> openVideo(item.getAttachment()));
                    row.addView(videoView);
                }
            } else {
                View imageView = createImageView(item, viewWidth, viewHeight, i > 0 ? imageGap : 0, topMargin);
                row.addView(imageView);
            }
        }
        LinearLayout.LayoutParams rowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        return row;
    }

    private View createImageView(ImageItem imageItem, int viewWidth, int viewHeight, int leftMargin, int topMargin) {
        RoundedImageView imageView = new RoundedImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBorderWidth(R.dimen.home_image_border);
        imageView.setBorderColor(getResources().getColor(R.color.home_image_border));
        LayoutParams imageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.width = viewWidth;
        imageParams.height = viewHeight;
        imageParams.leftMargin = leftMargin;
        imageParams.topMargin = topMargin;
        imageView.setLayoutParams(imageParams);
        // The thumbnail is requested at exactly the tile's pixel size.
        String imageUrl = buildThumbUrl(imageItem.getUrl(), viewWidth, viewHeight);
        CommonUtils2.loadImage(getContext(), imageUrl, imageView, R.drawable.bg_img_default);
        return imageView;
    }

    private View createVideoItem(ImageItem imageItem, int viewWidth, int viewHeight, int leftMargin, int topMargin) {
        Attachment attachment = imageItem.getAttachment();
        if (attachment == null || imageItem.getAttachment().getAtt_video() == null) {
            return null;
        }
        AttVideo attVideo = imageItem.getAttachment().getAtt_video();
        String videoCover = imageItem.getUrl();
        // Inflating with no parent ignores the root's XML layout params, so params carrying the
        // tile size and margins are set explicitly below.
        View videoView = LayoutInflater.from(getContext()).inflate(R.layout.view_main_record_recommend_video, null);
        RoundedImageView imageView = videoView.findViewById(R.id.iv_video);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = viewWidth;
        params.height = viewHeight;
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        videoView.setLayoutParams(params);
        TextView sizeView = videoView.findViewById(R.id.tv_size);
        TextView timeView = videoView.findViewById(R.id.tv_time);
        String videoCoverUrl = buildThumbUrl(videoCover, viewWidth, viewHeight);
        CommonUtils2.loadImage(getContext(), videoCoverUrl, imageView, R.drawable.bg_img_default);
        sizeView.setText(StorageUnit.BYTES.size(attVideo.getFileLength()));
        // The video length is multiplied by 1000 in long arithmetic before formatting, so large
        // values cannot overflow int.
        timeView.setText(TimeFormatter2.format(attVideo.getVideoLength() * 1000L, TimeFormatter2.Format.TT, 2));
        return videoView;
    }


    private String buildThumbUrl(String url, int viewWidth, int viewHeight) {
        return ImageUrlUtils.resizeImageUrl(url, viewWidth, viewHeight, 1);
    }

    private int[] computeItemSize(int imageNum, List<ImageItem> items) {
        // A single image gets a size from its own aspect ratio, two images get square half-width
        // tiles, and three or more get square third-width tiles.
        if (imageNum == 1) {
            return computeSizeFromUrl(items.get(0).getUrl());
        } else if (imageNum == 2) {
            return new int[]{twoImageWidth,twoImageWidth};
        } else {
            return new int[]{threeImageWidth,threeImageWidth};
        }
    }

    private int[] computeSizeFromUrl(String url) {
        if (StringUtils2.isEmpty(url)) {
            return new int[]{defaultWidth, defaultHeight};
        }
        double maxScale = 0.65; // 占屏幕宽的百分比
        double minScale = 0.5; // 占屏幕宽的百分比
        int width, height;
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        // The rw and rh query parameters supply the width and height used for the ratio. Missing,
        // empty or non-digit values fall back to the default size.
        String imageWidth = Uri.parse(url).getQueryParameter("rw");
        String imageHeight = Uri.parse(url).getQueryParameter("rh");
        if (TextUtils.isEmpty(imageWidth) || !TextUtils.isDigitsOnly(imageWidth) || TextUtils.isEmpty(imageHeight) || !TextUtils.isDigitsOnly(imageHeight)) {
            return new int[]{defaultWidth, defaultHeight};
        }
        int w;
        int h;
        // isDigitsOnly accepts digit strings too long for an int; parseInt rejects them, so they
        // also fall back to the default size.
        try {
            w = Integer.parseInt(imageWidth);
            h = Integer.parseInt(imageHeight);
        } catch (NumberFormatException e) {
            return new int[]{defaultWidth, defaultHeight};
        }
        // A zero side is replaced by a fixed fallback before the ratio is taken, so the division
        // by h below never divides by zero.
        if (w == 0) {
            w = 720;
        }

        if (h == 0) {
            h = 1280;
        }

        if (w == h) { // 正方形
            // With a 1080 px screen, a square image becomes 648 x 648.
            height = (int) (screenWidth * 0.6);
            width = height;
        } else if (h > w) { // 长图
            // For a tall image with a 1080 px screen, rw 400 and rh 800: height is 702 and width
            // is 702 * 400 / 800 = 351. That width is raised to the 540 minimum, giving 540 x 702.
            height = (int) (screenWidth * maxScale);
            width = height * w / h;
            if (width <= minScale * screenWidth) width = (int) (minScale * screenWidth);
        } else { // 宽图
            // For a wide image with a 1080 px screen, rw 800 and rh 400: height is 540 and width
            // is 1080, which is then capped at contentWidth.
            height = (int) (screenWidth * minScale);
            width = height * w / h;
            if (width <= 0) width = 1;
            if (width > contentWidth) width = contentWidth;
        }
        return new int[]{width, height};
    }

    private void openVideo(Attachment att) {
        // Launches the player from this view's context, passing the attachment under the
        // videoAttachment extra.
        Intent i = new Intent(getContext(), AttachmentVideoActivity.class);
        i.putExtra("videoAttachment", att);
        getContext().startActivity(i);
    }

}
