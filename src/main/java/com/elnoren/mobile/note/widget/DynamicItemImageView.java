/*
 * Shows one post image inside a fixed-size cell and loads it only once the view has a measured
 * size. setTopicImage and onSizeChanged both call loadImage. loadImage builds an ImageInfo from
 * the image source and the current size, and skips the load when that info equals the last one.
 * Web urls go through Glide as bitmaps and are applied only if the view still holds the same
 * ImageInfo, since pooled views may be rebound in the meantime; local files are decoded here with
 * subsampling.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.image3.ImageUrlUtils;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.Objects;

@NBSInstrumented
public class DynamicItemImageView extends BorderImageView {
    /**
     * Longest side, in pixels, that local files are decoded near; larger files are subsampled.
     */
    public static final int MAX_IMAGE_SIZE = 720;
    public TopicImage topicImage;
    /**
     * Info of the last load started; the Glide callback compares it by identity to drop stale
     * results.
     */
    public ImageInfo imageInfo;
    /**
     * Target width passed to the url builder; DynamicItemImageAndVideoLayout passes 720 for a lone
     * item and 320 otherwise.
     */
    public int displayWidth;

    public DynamicItemImageView(Context context) {
        this(context, null);
    }

    public DynamicItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
    }

    public TopicImage getTopicImage() {
        return topicImage;
    }

    /**
     * Starts a load at once, which does nothing until the view has been measured; onSizeChanged
     * then loads again.
     */
    public void setTopicImage(TopicImage topicImage, int displayWidth) {
        this.topicImage = topicImage;
        this.displayWidth = displayWidth;
        loadImage();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void loadImage() {
        // Before measurement the size is unknown, and the size is part of the info that decides
        // whether to reload.
        if (getMeasuredWidth() <= 0) {
            return;
        }
        ImageInfo imageInfo = getImageInfo();
        if (imageInfo != null) {
            imageInfo.setWidth(getMeasuredWidth());
            imageInfo.setHeight(getMeasuredHeight());
            // The gif flag is applied before the change check, so it is refreshed even when no new
            // load starts.
            setGif(imageInfo.isGif());
            if (!isInfoChanged(imageInfo)) {
                return;
            }
            this.imageInfo = imageInfo;

            // Urls that are empty or start with http go through Glide; anything else is read as a
            // local file path.
            if (TextUtils.isEmpty(this.imageInfo.getUrl()) || this.imageInfo.getUrl().startsWith("http")) {
                RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.bg_img_default)
                        .fallback(R.drawable.bg_img_default)
                        .error(R.drawable.bg_img_default);
                // The target below draws no placeholder or error drawable, so the view shows the
                // placeholder itself until the bitmap arrives, in place of the previous image.
                setImageResource(R.drawable.bg_img_default);
                try {
                    Glide.with(getContext())
                            .applyDefaultRequestOptions(options)
                            .asBitmap()
                            .load(imageInfo.getUrl())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                                    // The result is dropped if the activity is gone or if this
                                    // view has since started loading other info.
                                    if (!CommonUtils2.isActivityDestroyed(getContext())
                                            && imageInfo == getCurrentInfo(DynamicItemImageView.this) && resource != null) {
                                        applyBitmap(DynamicItemImageView.this, resource);
                                    }
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setImage(new File(this.imageInfo.getUrl()));
            }
        } else {
            setGif(false);
            setImageResource(R.drawable.bg_img_default);
        }
    }

    /**
     * Reports the current topicImage as usable when it has a url, or a local path naming an
     * existing file; a null argument is not usable.
     */
    private boolean isValidImage(TopicImage image) {
        if (image == null) {
            return false;
        }
        if (!TextUtils.isEmpty(topicImage.getImgUrl())) {
            return true;
        }
        if (!TextUtils.isEmpty(topicImage.getLocalPath())) {
            File file = new File(topicImage.getLocalPath());
            return file.isFile();
        }
        return false;
    }

    /**
     * Decodes the bounds first, then picks an integer sample from the longer side. Example: a
     * 3000x2000 file gives 3000/720 = 4 and decodes at about 750x500; a 1000x800 file gives
     * 1000/720 = 1 and decodes at full size.
     */
    private void setImage(File file) {
        if (file == null || !file.exists()) {
            setImageResource(R.drawable.bg_img_default);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
        int w = options.outWidth;
        int h = options.outHeight;

        // 缩放比
        int sample = 1;
        if (w > MAX_IMAGE_SIZE || h > MAX_IMAGE_SIZE) {
            // 按最长边
            if (w >= h) {
                sample = w / MAX_IMAGE_SIZE;
            } else {
                sample = h / MAX_IMAGE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageBitmap(bitmap);
    }

    public static void applyBitmap(DynamicItemImageView view, Bitmap bitmap) {
        view.setImageBitmapData(bitmap);
    }

    /**
     * A bitmap under half the view size in either direction is doubled and centred without
     * cropping; larger ones fill the view by centre crop. Example: a 100x150 bitmap in a 320x320
     * view becomes 200x300, shown uncropped.
     */
    private void setImageBitmapData(Bitmap bitmap) {
        if (bitmap == null) {
            setImageResource(R.drawable.bg_img_default);
            return;
        }
        if (bitmap.getWidth() * 2 < imageInfo.getWidth() || bitmap.getHeight() * 2 < imageInfo.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postScale(2, 2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            setScaleType(ImageView.ScaleType.CENTER);
        } else {
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        setImageBitmap(bitmap);
    }

    public static ImageInfo getCurrentInfo(DynamicItemImageView view) {
        return view.imageInfo;
    }

    /**
     * 判断是否与当前加载信息不同，有不同时才需要执行新的加载
     */
    private boolean isInfoChanged(ImageInfo info) {
        // Identity is checked first. A fresh info equal in url and size counts as unchanged, and
        // the gif flag plays no part.
        if (info == imageInfo) {
            return false;
        }
        if (info == null) {
            return true;
        }
        return !info.equals(imageInfo);
    }

    /**
     * Builds load info from the url when present, otherwise from the local path, and returns null
     * for a missing or unusable image. The gif flag comes from a case-insensitive .gif match:
     * anywhere in a url, but only at the end of a path.
     */
    private ImageInfo getImageInfo() {
        if (topicImage != null && isValidImage(topicImage)) {
            ImageInfo info = new ImageInfo();
            if (!TextUtils.isEmpty(topicImage.getImgUrl())) {
                String spec = topicImage.getImgUrl();
                if (spec.toLowerCase().contains(".gif")) {
                    info.setGif2(true);
                } else {
                    info.setGif2(false);
                }
                if (topicImage.getWidth() == 0 || topicImage.getHeight() == 0) {
                    //url为图片尺寸不明，无法确定生成地址。
                    info.setUrl(spec);
                } else {
                    info.setUrl(ImageUrlUtils.fillOriginPlaceholder(spec, topicImage.getWidth(), topicImage.getHeight(), displayWidth));
                }
            } else {
                info.setUrl(topicImage.getLocalPath());
                if (info.getUrl() != null && info.getUrl().toLowerCase().endsWith(".gif")) {
                    info.setGif2(true);
                } else {
                    info.setGif2(false);
                }
            }
            return info;
        }
        return null;
    }

    /**
     * Describes what one load targets: source, view size and gif flag; equals compares only url,
     * width and height.
     */
    public class ImageInfo {
        public String url;
        public int width;
        public int height;
        public boolean gif;

        int getWidth() {
            return width;
        }

        int getHeight() {
            return height;
        }

        boolean isGif() {
            return gif;
        }

        String getUrl() {
            return url;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImageInfo imageInfo = (ImageInfo) o;
            return width == imageInfo.width &&
                    height == imageInfo.height &&
                    Objects.equals(url, imageInfo.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, width, width, gif);
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setGif2(boolean gif) {
            this.gif = gif;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
