package group.topic.detail;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.gartetor.R;

import com.bumptech.glide.Glide;
import media.model.PlayerOptionsBuilder;
import app.util2.StringUtils3;
import chapter.detail.card.LazyFragment;

import java.io.File;

public class VideoPreviewFragment extends LazyFragment {
    public StandardVideoPlayer player;

    public VideoPreviewFragment() {
        super();
    }

    private void showThumbnail(String thumbnailUrl) {
        RelativeLayout thumbImageViewLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView imageView = new ImageView(getContext());
        // Glide loads the video file itself as a bitmap, so the thumbnail comes from the video
        // rather than from a separate image.
        Glide.with(this)
                .asBitmap()
                .load(Uri.fromFile(new File(thumbnailUrl)))
                .into(imageView);
        thumbImageViewLayout.addView(imageView, layoutParams);
        player.setThumbImageView(thumbImageViewLayout);
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    private void initView(View root) {
        player = (StandardVideoPlayer) root.findViewById(R.id.player);

        new PlayerOptionsBuilder()
                .setAutoRotate(false)
                .setLockLandscape(false)
                .setTouchEnabled(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .applyTo(player);
    }

    /**
     * Left empty: setup happens in onViewCreated instead.
     */
    @Override
    public void loadContent() {

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params on the layout's root are not applied.
        View root = inflater.inflate(com.elnoren.mobile.R.layout.preview_video_item, null);
        initView(root);
        return root;
    }

    @Override
    public void onUserHidden() {
        if (player != null) {
            player.onVideoPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on player having been assigned by createContentView.
        player.onReleaseVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        player.onVideoPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) return;
        String videoPath = arguments.getString("videoUrl");
        // A missing or blank path leaves the player without a source or a thumbnail.
        if (StringUtils3.isBlank(videoPath)) return;
        showThumbnail(videoPath);
        String videoUrl = "file://" + videoPath;
        player.setUp(videoUrl, false, null, null, "");
    }

}
