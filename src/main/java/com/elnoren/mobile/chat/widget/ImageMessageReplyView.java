/*
 * Shows an image message in a reply preview by extending ImageMessageView, sizing the image view
 * to the image's scaled dimensions. When the local file exists, a GIF detected by FileUtils2 is
 * shown as an animated GifDrawable, and any other file is loaded as a bitmap through Glide with a
 * left-top crop. When the file is missing, MessageStatusCache decides what to show: a status
 * cached within 30 seconds shows retry or the placeholder, and otherwise a thumbnail download
 * starts and records its result. The view tag and boundMsgId track the path and message currently
 * bound, so late Glide results and download errors for a rebound view are not shown.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import pl.droidsonroids.gif.GifDrawable;
import app.base.module.chat.cache.MessageStatusCache;
import app.chat.message.LeftTopCropTransformation;
import app.base.module.chat.util.ChatImagePaths;
import app.util2.CommonUtils2;
import app.util2.BitmapUtils;
import app.util2.DensityUtils;
import app.file.util.FileUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.io.IOException;

public class ImageMessageReplyView extends ImageMessageView {
    public ImageMessageReplyView(Context context) {
        super(context);
    }

    public ImageMessageReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean showPlaceHolder() {
        boolean flag = super.showPlaceHolder();
        // Whatever the superclass set, a reply preview showing its placeholder takes no taps;
        // showRetryView does the same below.
        this.setClickable(false);
        return flag;
    }

    @Override
    public boolean showRetryView(EMMessage message, String msgId, String serverMsgId) {
        boolean flag = super.showRetryView(message, msgId, serverMsgId);
        this.setClickable(false);
        return flag;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Placeholder size is 100 dp, converted to pixels for this display's density.
        placeholderSize = DensityUtils.dp2px(getContext(), 100.0F);
        // Reply previews hide the GIF download button and progress bar.
        gifDownloadView.setVisibility(GONE);
        gifProgressBar.setVisibility(GONE);
    }

    public void showImage(final String localUrl, final String msgId) {
        // Recorded first, so an error callback from an earlier download can compare against it and
        // see that the view now shows another message.
        boundMsgId = msgId;
        setGifIconVisibility(GONE);
        final String localPath = ChatImagePaths.toLocalPath(localUrl);
        // An empty local path skips all loading and goes straight to the retry view at the end.
        if (!StringUtils3.isEmpty(localPath)) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Reset to the default square so the missing-file branch shows its placeholder or
            // retry at that size rather than a previous image's size.
            params.width = params.height = defaultImageSize;
            imageView.setLayoutParams(params);

            File imageFile = new File(localPath);
            if (imageFile.isFile()) {
                // The tag holds the path being loaded, and the Glide callback draws only if the
                // tag still equals this path when it fires.
                setTag(localPath);
                int[] bounds = BitmapUtils.getImageSize(localPath);
                // The decoded bounds go through scalePoint, and the result sets both the view size
                // and the Glide override, so the bitmap is decoded at the displayed size.
                Point size = scalePoint(new Point(bounds[0], bounds[1]));
                params.width = size.x;
                params.height = size.y;
                imageView.setLayoutParams(params);
                RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.dynamic_place_holder)
                        .error(R.drawable.ic_chat_image_error)
                        .override(size.x, size.y)
                        .transform(new LeftTopCropTransformation());
                //判断图片是否是gif图片
                boolean isGifString=FileUtils2.isGif(imageFile);
                // GIFs bypass Glide and the options above so they animate; a decode failure clears
                // the tag and shows the default image.
                if(isGifString){
                    try {
                        GifDrawable gifFromFile = new GifDrawable(imageFile);
                        imageView.setImageDrawable(gifFromFile);
                    }catch (IOException exception){
                        setTag(null);
                        imageView.setImageResource(R.drawable.ic_default_chat_image);
                    }
                }else {
                    Glide.with(getContext())
                            .asBitmap()
                            .apply(options)
                            .load(imageFile)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                    // Drops the result if the hosting context is already
                                    // destroyed.
                                    if (CommonUtils2.isContextDestroyed(getContext())) {
                                        return;
                                    }
                                    // Draws only a live bitmap whose path still matches the tag;
                                    // otherwise it clears the tag.
                                    if (imageView != null && resource != null && !resource.isRecycled() && localPath.equals
                                            (getTag())) {
                                        imageView.setImageBitmap(resource);
                                    } else {
                                        setTag(null);
                                    }
                                }
                            });
                }
            } else {
                // No file yet, so clearing the tag stops any pending Glide result for an earlier
                // path from drawing here.
                setTag(null);
                MessageStatusCache.Entry cacheEntry = MessageStatusCache.getInstance().get(msgId);
                // Example: a FAIL status cached 12 s ago shows retry with no new request, while
                // the same entry at 31 s old falls to the else branch and starts a fresh download.
                if (cacheEntry != null && System.currentTimeMillis() - cacheEntry.time <= 30 * 1000) {
                    if (cacheEntry.status == EMMessage.Status.FAIL.ordinal()) {
                        showRetryView(null, null, null);
                    } else {
                        showPlaceHolder();
                    }
                } else {
                    showPlaceHolder();
                    // INPROGRESS is stored before the request, so rebinding within 30 s shows the
                    // placeholder instead of starting a second download.
                    MessageStatusCache.getInstance().put(msgId, EMMessage.Status.INPROGRESS.ordinal());
                    loadThumbnail(localUrl, localPath, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            MessageStatusCache.getInstance().put(msgId, EMMessage.Status.SUCCESS.ordinal());
                            if (chatRecordCallback != null) {
                                // On success, no view state changes here; only the list refresh is
                                // posted through the handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatRecordCallback.notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int code, String error) {
                            MessageStatusCache.getInstance().put(msgId, EMMessage.Status.FAIL.ordinal());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Retry appears only if this view is still bound to the
                                    // message whose download failed.
                                    if (TextUtils.equals(msgId, boundMsgId)) {
                                        showRetryView(null, null, null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }
                    });
                }
            }
        } else {
            showRetryView(null, null, null);
        }
    }
}
