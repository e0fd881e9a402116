package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.mobile.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import app.base.module.chat.cache.MessageStatusCache;
import app.chat.message.MessageActionCallback;
import app.file.util.FileUtils2;
import app.image3.ImageUtils;
import app.util2.BitmapUtils;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The picture of an image message: the local file scaled into the bubble, or a placeholder while
 * its thumbnail downloads, or a retry image after a failed download. GIF messages get a badge,
 * a download button and a progress bar that the row shows as needed. The tag holds the path of
 * the picture shown.
 */
public class ImageMessageView extends FrameLayout {

    public ImageView imageView;
    public View coverView;
    public ImageView gifIconView;
    public View gifDownloadView;
    public ProgressBar gifProgressBar;

    /** Side of the bubble before the picture's size is known. */
    public int defaultImageSize;
    /** Side of the placeholder shown while the picture downloads. */
    public int placeholderSize;
    /** Longest side a picture is shown at. */
    public int maxImageSize;
    /** Shortest side a picture is shown at. */
    public int minImageSize;

    public Handler handler = new Handler(Looper.getMainLooper());
    public MessageActionCallback chatRecordCallback;
    /** Id of the message this view was last bound to; a late download failure of another is not shown. */
    public String boundMsgId;

    public ImageMessageView(Context context) {
        super(context);
        init(context);
    }

    public ImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_image_message, this, true);
        imageView = (ImageView) findViewById(R.id.iv_image);
        coverView = findViewById(R.id.v_image_cover);
        gifIconView = (ImageView) findViewById(R.id.iv_gif_icon);
        gifDownloadView = findViewById(R.id.iv_gif_download);
        gifProgressBar = (ProgressBar) findViewById(R.id.pb_gif_loading);
        defaultImageSize = DensityUtils.dp2px(context, 120);
        placeholderSize = DensityUtils.dp2px(context, 120);
        maxImageSize = DensityUtils.dp2px(context, 150);
        minImageSize = DensityUtils.dp2px(context, 50);
    }

    public void setChatRecordCallback(MessageActionCallback chatRecordCallback) {
        this.chatRecordCallback = chatRecordCallback;
    }

    public void setGifIconVisibility(int visibility) {
        gifIconView.setVisibility(visibility);
    }

    /**
     * Shows the picture of message from path; when the file is not there yet its thumbnail is
     * downloaded from thumbnailUrl to path and the list is refreshed. Returns true when the
     * picture is shown now.
     */
    public boolean showImageView(final EMMessage message, String thumbnailUrl, final String path) {
        final String msgId = message != null ? message.getMsgId() : null;
        boundMsgId = msgId;
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            showLocalImage(path);
            return true;
        }
        setTag(null);
        if (TextUtils.isEmpty(thumbnailUrl) || TextUtils.isEmpty(path)) {
            showRetryView(message, msgId, null);
            return false;
        }
        MessageStatusCache.Entry cacheEntry = msgId != null ? MessageStatusCache.getInstance().get(msgId) : null;
        // A download started less than 30 seconds ago is not started again.
        if (cacheEntry != null && System.currentTimeMillis() - cacheEntry.time <= 30 * 1000) {
            if (cacheEntry.status == EMMessage.Status.FAIL.ordinal()) {
                showRetryView(message, msgId, null);
            } else {
                showPlaceHolder();
            }
            return false;
        }
        showPlaceHolder();
        if (msgId != null) {
            MessageStatusCache.getInstance().put(msgId, EMMessage.Status.INPROGRESS.ordinal());
        }
        loadThumbnail(thumbnailUrl, path, new EMCallBack() {
            @Override
            public void onSuccess() {
                if (msgId != null) {
                    MessageStatusCache.getInstance().put(msgId, EMMessage.Status.SUCCESS.ordinal());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatRecordCallback != null) {
                            chatRecordCallback.notifyDataSetChanged();
                        } else {
                            showLocalImage(path);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                if (msgId != null) {
                    MessageStatusCache.getInstance().put(msgId, EMMessage.Status.FAIL.ordinal());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(msgId, boundMsgId)) {
                            showRetryView(message, msgId, null);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        return false;
    }

    private void showLocalImage(final String path) {
        setTag(path);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int[] bounds = BitmapUtils.getImageSize(path);
        Point size = scalePoint(new Point(bounds[0], bounds[1]));
        params.width = size.x;
        params.height = size.y;
        imageView.setLayoutParams(params);
        File imageFile = new File(path);
        if (FileUtils2.isGif(imageFile)) {
            try {
                imageView.setImageDrawable(new GifDrawable(imageFile));
            } catch (IOException e) {
                setTag(null);
                imageView.setImageResource(R.drawable.ic_default_chat_image);
            }
            return;
        }
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.dynamic_place_holder)
                .error(R.drawable.ic_chat_image_error)
                .override(size.x, size.y);
        Glide.with(getContext())
                .asBitmap()
                .apply(options)
                .load(imageFile)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (CommonUtils2.isContextDestroyed(getContext())) {
                            return;
                        }
                        // a recycled row may show another picture by now
                        if (resource != null && !resource.isRecycled() && path.equals(getTag())) {
                            imageView.setImageBitmap(resource);
                        }
                    }
                });
    }

    /**
     * Shows the placeholder at placeholderSize while the picture is not there; returns false, as
     * no picture is shown.
     */
    public boolean showPlaceHolder() {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = placeholderSize;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.dynamic_place_holder);
        return false;
    }

    /**
     * Shows the failed-download image; with a message, a tap downloads its picture again (the
     * message's status callback then refreshes the row). Returns false, as no picture is shown.
     */
    public boolean showRetryView(final EMMessage message, final String msgId, String serverMsgId) {
        setTag(null);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = placeholderSize;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.ic_chat_image_error);
        if (message != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnClickListener(null);
                    showPlaceHolder();
                    if (msgId != null) {
                        MessageStatusCache.getInstance().put(msgId, EMMessage.Status.INPROGRESS.ordinal());
                    }
                    EMClient.getInstance().chatManager().downloadAttachment(message);
                }
            });
        }
        return false;
    }

    /**
     * The size a picture of the given pixel size is shown at: its longest side fits maxImageSize,
     * its shortest side is at least minImageSize; an unknown size gives the default square.
     */
    public Point scalePoint(Point size) {
        if (size == null || size.x <= 0 || size.y <= 0) {
            return new Point(defaultImageSize, defaultImageSize);
        }
        float scale = Math.min((float) maxImageSize / size.x, (float) maxImageSize / size.y);
        int width = Math.round(size.x * scale);
        int height = Math.round(size.y * scale);
        if (width < minImageSize) {
            width = minImageSize;
        }
        if (height < minImageSize) {
            height = minImageSize;
        }
        return new Point(width, height);
    }

    /**
     * Downloads the picture at url to localPath; callback gets onSuccess once the file is there.
     */
    public void loadThumbnail(String url, String localPath, final EMCallBack callback) {
        LiveData<File> loader = ImageUtils.loadUrlToFile(getContext(), localPath, url);
        if (loader == null) {
            callback.onError(-1, "no url or path");
            return;
        }
        loader.observeForever(new Observer<File>() {
            @Override
            public void onChanged(@Nullable File file) {
                if (file != null && file.isFile()) {
                    callback.onSuccess();
                } else {
                    callback.onError(-1, "download failed");
                }
            }
        });
    }
}
