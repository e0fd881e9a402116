/*
 * Wraps an attachment video player in a RelativeLayout and plays the video of a CloudObject. Each
 * constructor runs initViews, which inflates the layout, sizes the player to 16:9 and wires the
 * screenshot, fullscreen, progress and play-state callbacks through PlayerOptionsBuilder.
 * loadCloudObject must be called next: it stores the activity, creates the FullscreenHelper, loads
 * a thumbnail, and gives the player an HD entry plus an optional SD entry. Start-button taps and
 * progress go to an optional VideoListener, and destroy releases the player and any helper.
 */
package com.elnoren.mobile.player.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import d.g.p0.a.b.BitmapCallback;
import d.g.p0.a.b.LockClickListener;
import d.g.p0.a.b.PlayerEventListener;
import d.g.p0.a.b.PlayerProgressListener;
import media.model.PlayerOptionsBuilder;
import d.g.p0.i.FullscreenHelper;
import app.core.base.util.DisplayUtils;
import app.live.room.ImageSaver;
import app.common.file.PathUtils;
import app.util2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentVideoView extends RelativeLayout {
    public AttachmentVideoPlayer player;
    /**
     * Optional; every use checks it for null first.
     */
    public VideoListener        listener;
    /**
     * Null until loadCloudObject runs; the screenshot and fullscreen handlers depend on it.
     */
    public FragmentActivity     activity;
    /**
     * Created by loadCloudObject. Until then, fullscreen taps and play errors leave it untouched.
     */
    public FullscreenHelper     controller;
    public ViewGroup           container;

    /**
     * onStart fires when the start button is tapped. onProgress carries the player's current
     * position and total as longs.
     */
    public interface VideoListener {
        void onStart();

        void onProgress(long position, long total);
    }

    public AttachmentVideoView(Context context) {
        super(context);
        initViews();
    }

    public AttachmentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AttachmentVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * container is found in initViews, so this works on any constructed instance.
     */
    public void setContainerVisible(int visibility) {
        container.setVisibility(visibility);
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * The layout is inflated with this view as root, so the player and container become direct
     * descendants. adjustPlayerHeight must run after player is found, because it reads the
     * player's layout params.
     */
    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.view_note_video, this);
        player = (AttachmentVideoPlayer) findViewById(R.id.vPlayer);
        container = (ViewGroup)findViewById(R.id.llContainer);
        adjustPlayerHeight();

        // The single-letter builder flags are passed as they stand; build(player) applies every
        // option and listener to the player.
        new PlayerOptionsBuilder()
                .r(false)
                .f(true)
                .j(true)
                .h(false)
                .q(false)
                .setScreenshotClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The screenshot arrives through a callback; a null bitmap is skipped, and
                        // any other bitmap is saved through the activity set by loadCloudObject.
                        player.takeScreenshot(new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                if (bitmap != null) {
                                    ImageSaver.saveBitmap(activity, bitmap);
                                }
                            }
                        });
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onLockClick(View view, boolean isLockScreen) {

                    }
                })
                .C(true)
                .w(false)
                .a(true)
                .n(false)
                .x(true)
                .setFullscreenClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Both fields are set only by loadCloudObject, so a fullscreen tap before
                        // that does nothing.
                        if (controller != null && activity != null) {
                            controller.toggleFullscreen();
                            player.startWindowFullscreen(activity, true, true);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .setProgressListener(new ProgressCallback())
                .t(true)
                .setPlayerEventListener(new PlayStateCallback())
                .y(true)
                .build(player);

        // setOnClickListener replaces the start button's existing click handler. This handler only
        // notifies the host; the host starts playback itself, for example through seekTo.
        player.getStartButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onStart();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    // Player height keeps a 16:9 ratio of the screen width
    private void adjustPlayerHeight() {
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        // Dividing before multiplying truncates: a 1080 px wide screen gives 1080/16f = 67.5,
        // truncated to 67, then 67 * 9 = 603 rather than 607.5.
        int rectHeight = (int) (screenWidth / 16f);
        int videoHeight = rectHeight * 9;
        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = videoHeight;
        player.setLayoutParams(params);
    }

    public void pausePlayer(){
        if(player!=null){
            player.pause();
        }
    }

    public void destroy() {
        // Releases the player first. The helper is released only if loadCloudObject created one.
        player.release();
        if (controller != null) {
            controller.release();
        }
    }

    public void loadCloudObject(FragmentActivity activity, CloudObject cloudObject, String title) {
        // A null cloudObject returns before anything changes, so activity and controller keep
        // their earlier values.
        if (cloudObject == null) {
            return;
        }
        this.activity = activity;
        // Each call creates a new helper and disables it with setEnabled(false).
        controller = new FullscreenHelper(activity, player);
        controller.setEnabled(false);
        loadThumbnail(cloudObject.getScreenshot());
        // httphd becomes the HD entry and http the SD entry.
        VideoItem videoItem = buildVideoItem(title, cloudObject.getHttphd(), cloudObject.getHttp());
        player.setUp(videoItem, false, videoItem.getName());
        player.initDanmuViews();
    }

    /**
     * The HD entry is always added, even when httpHd is empty. SD is added only for a non-empty
     * http: for example, httpHd "a" with http "" gives a one-item list.
     */
    private VideoItem buildVideoItem(String title, String httpHd, String http) {
        VideoItem result = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();

        ClarityItem clarityItem1 = new ClarityItem();
        clarityItem1.setType("HD");
        clarityItem1.setUrl(httpHd);
        clarityItem1.setClarityString(getContext().getString(R.string.clarity_HD));
        clarityItems.add(clarityItem1);

        if (!StringUtils3.isEmpty(http)) {
            ClarityItem clarityItem2 = new ClarityItem();
            clarityItem2.setType("SD");
            clarityItem2.setUrl(http);
            clarityItem2.setClarityString(getContext().getString(R.string.clarity_SD));
            clarityItems.add(clarityItem2);
        }

        videoAddress.setCarityList(clarityItems);
        result.setAddress(videoAddress);
        result.setName(title);
        return result;
    }

    /**
     * When the player is not playing, the position is stored as a seek-on-start and playback
     * begins, so the seek happens once it starts. While playing, it seeks directly. A null player
     * makes this a no-op.
     */
    public void seekTo(long position) {
        if (player != null) {
            if (!player.isInPlayingState()) {
                player.setSeekOnStart(position);
                player.startPlay();
            } else {
                player.seekTo(position);
            }
        }
    }

    public void togglePlayback() {
        // Only toggles while the player is in its playing state; otherwise nothing happens.
        if (player != null && player.isInPlayingState()) {
            player.togglePlayback();
        }
    }

    // Prefers a local copy of the thumbnail, falls back to loading the URL
    private void loadThumbnail(String cloudThumb) {
        // A blank URL leaves the player's default thumbnail layout as it is.
        if(StringUtils3.isBlank(cloudThumb)){
            return;
        }
        // The thumbnail area stays hidden until showThumbnail gets a bitmap and makes it visible
        // again.
        player.getThumbImageViewLayout().setVisibility(GONE);
        String notePath = PathUtils.getLocalPath(cloudThumb);
        // With no local path, the method ends here and the thumbnail stays hidden. The URL branch
        // below runs only when a path exists but no file is there.
        if(StringUtils3.isEmpty(notePath)){
            return;
        }
        File noteThumbFile = new File(notePath);
        if (!StringUtils3.isEmpty(notePath) && noteThumbFile.isFile()) {
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .centerCrop();
            // Glide ties the request to this view's lifecycle and decodes to a Bitmap; null or
            // recycled results are ignored.
            Glide.with(this).applyDefaultRequestOptions(options).asBitmap().load(noteThumbFile).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (null != resource && !resource.isRecycled()) {
                        showThumbnail(resource);
                    }
                }
            });
        }else{
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .centerCrop();
            // Same options as the local branch, but the bitmap is fetched from the cloud URL
            // instead of the file.
            Glide.with(this).applyDefaultRequestOptions(options).asBitmap().load(cloudThumb).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (null != resource && !resource.isRecycled()) {
                        showThumbnail(resource);
                    }
                }
            });
        }
    }

    private void showThumbnail(Bitmap thumb) {
        if(thumb==null){
            return;
        }
        int width = thumb.getWidth();
        int height = thumb.getHeight();

        // Landscape images are scaled to fill the screen width and portrait or square ones to fill
        // the screen height. For example, 1920x1080 on a 1080 px wide screen gives 0.5625, so
        // 1080x607; 720x1280 on a 2340 px tall screen scales to about 1316x2340.
        float scale = 0;
        if (width > height) {
            scale = (float) DisplayUtils.getScreenWidth(getContext()) / (float) width;
        } else {
            scale = (float) DisplayUtils.getScreenHeight(getContext()) / (float) height;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Filtering is on (true), so the resized bitmap is smoothed. The scaled copy replaces the
        // local reference.
        thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);

        // The wrapper layout centers the image at its scaled pixel size inside the player's
        // thumbnail area.
        RelativeLayout layout = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(thumb.getWidth(), thumb.getHeight());
        layoutParams.addRule(CENTER_IN_PARENT);
        ImageView thumbView = new ImageView(getContext());
        thumbView.setImageBitmap(thumb);
        thumbView.setLayoutParams(layoutParams);
        layout.addView(thumbView);
        player.setThumbImageView(layout);
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }


    public class ProgressCallback extends PlayerProgressListener{
        @Override
        public void onProgressChanged(int duration, int current, int total) {
            if (listener != null) {
                listener.onProgress(current, total);
            }
        }
    }

    public class PlayStateCallback extends PlayerEventListener{
        @Override
        public void onPlayError(String url, Object... objects) {
            // A play error toggles fullscreen through the helper when one exists.
            if (controller != null) {
                controller.toggleFullscreen();
            }
        }

        @Override
        public void onPlayStateChanged(String url, Object... objects) {
            // State changes are left entirely to the base listener.
            super.onPlayStateChanged(url, objects);
        }
    }
}
