/*
 * Holder for a video row that shows the cover, avatar, title, creator, play count and update time,
 * and routes clicks on the avatar, creator name, more button and row to the adapter's
 * VideoActionListener. It is also a LifecycleOwner: bind marks RESUMED and onRecycled marks
 * DESTROYED, clears the item and releases the video view's player holder. The video view's onPlay
 * callback performs a row click and onRefresh reports a video click directly, so both reach
 * onVideoClick.
 */
package app.mainpage.video.list.holder;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.player.MainZhiVideoView;
import com.elnoren.webkit.layer.data.VideoData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.media.image.ImageLoader2;
import app.mainpage.video.list.VideoListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

@NBSInstrumented
public class VideoViewHolder extends RecyclerView.ViewHolder implements LifecycleOwner,
        MainZhiVideoView.VideoViewCallback, View.OnClickListener {
    public MainZhiVideoView videoView;
    public ImageView avatarView;
    public TextView titleView, anchorView, firstDividerView, playCountView, secondDividerView,
            releaseTimeView;
    public ImageView moreView;
    public VideoListAdapter.VideoActionListener listener;
    /**
     * Lifecycle owned by this holder; observers registered against it see the state move with bind
     * and recycling.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * The currently bound item; it is null after onRecycled, so a click arriving then reports null
     * to the listener.
     */
    public VideoItem videoItem;

    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);
        // Views must be found before setListeners uses them.
        findViews();
        setListeners();
    }

    private void setListeners() {
        avatarView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        videoView.setOnMainVideoCallback(this);
        anchorView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    private void findViews() {
        videoView = itemView.findViewById(R.id.view_video);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        titleView = itemView.findViewById(R.id.tv_title);
        anchorView = itemView.findViewById(R.id.tv_anchor);
        firstDividerView = itemView.findViewById(R.id.tv_divider1);
        playCountView = itemView.findViewById(R.id.tv_play_count);
        secondDividerView = itemView.findViewById(R.id.tv_divider2);
        releaseTimeView = itemView.findViewById(R.id.tv_release_time);
        moreView = itemView.findViewById(R.id.iv_more);
    }

    private void notifyCreatorClick() {
        // Each notify helper does nothing while no listener has been set.
        if (listener != null) {
            listener.onCreatorClick(videoItem);
        }
    }

    private void notifyMoreClick() {
        if (listener != null) {
            listener.onMoreClick(videoItem);
        }
    }

    private void notifyVideoClick() {
        if (listener != null) {
            listener.onVideoClick(videoItem);
        }
    }

    public void bind(VideoItem item, int i) {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);

        // Stored before any view is updated so clicks and callbacks report this item.
        this.videoItem = item;
        videoView.setVideoCoverData(item);
        ImageLoader2.load(itemView.getContext(), item.getCreatorPhoto(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);

        titleView.setText(item.getTitle());
        // The cover is set from the item here; the playable video is loaded only when
        // bindVideoData is called.
        bindDetails(item);
    }

    @Override
    public void onRefresh() {
        // A refresh from the player is reported as a video click.
        notifyVideoClick();
    }

    public void onRecycled() {
        // Cleared so listeners are not told about an item the holder no longer shows.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        this.videoItem = null;

        videoView.releaseHolder();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }


    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the whole dispatch; no branch returns early, so exit
        // runs on every path.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Avatar and creator name lead to the same creator action.
        if (v == avatarView || v == anchorView) {
            notifyCreatorClick();
        } else if (v == moreView) {
            notifyMoreClick();
        } else if (v == itemView) {
            notifyVideoClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void bindDetails(VideoItem item) {
        anchorView.setText(item.getCreatorName());
        // String.format uses the default locale to render the count.
        playCountView.setText(String.format("%d次观看", item.getUsageCount()));
        // The update time is passed to Date, which reads it as epoch milliseconds.
        releaseTimeView.setText(dateFormat.format(new Date(item.getUpdateTime())));
    }

    public void bindVideoData(VideoData videoData) {
        videoView.loadVideo(videoData);
    }

    @Override
    public void onPlay() {
        // performClick runs onClick with the item view, so starting playback ends in onVideoClick.
        itemView.performClick();
    }

    public void setListener(VideoListAdapter.VideoActionListener listener) {
        this.listener = listener;
    }
}
