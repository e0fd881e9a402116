package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.view.CXVideoRightTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 合集播放：播放列表中的一个视频，播完接着播下一个，右侧面板可以选集
 */
public class ListVideoPlayer extends ExtendVideoPlayer {

    public List<VideoItem> playlist = new ArrayList<>();
    public boolean collectionLoop;
    public int playingPosition;
    public boolean collectionButtonVisible = true;
    public CXVideoRightTab collectionTab;

    public ListVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ListVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListVideoPlayer(Context context) {
        super(context);
    }

    /**
     * 设置播放列表并播放 position 处的视频
     *
     * @param loop 播完最后一个后回到第一个
     */
    public boolean setUpPlaylist(List<VideoItem> list, boolean loop, int position) {
        playlist = list == null ? new ArrayList<VideoItem>() : list;
        collectionLoop = loop;
        if (collectionTab != null) {
            collectionTab.setDataList(playlist);
        }
        return playAt(position);
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        if (collectionTab != null) {
            collectionTab.setSelectedPosition(playingPosition);
        }
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * 显示或隐藏右侧的选集面板
     */
    public void setCollectionButtonVisibility(boolean visible) {
        collectionButtonVisible = visible;
        ViewGroup container = getRightContainer();
        if (container == null) {
            return;
        }
        if (visible && collectionTab == null) {
            collectionTab = new CXVideoRightTab(getContext());
            collectionTab.setDataList(playlist);
            collectionTab.setSelectedPosition(playingPosition);
            collectionTab.setChangedListener(new CXVideoRightTab.ChangedListener() {
                @Override
                public void onVideoChanged(VideoItem item, int position) {
                    playAt(position);
                    startPlayLogic();
                }
            });
            container.removeAllViews();
            container.addView(collectionTab);
        }
        if (collectionTab != null) {
            collectionTab.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private boolean playAt(int position) {
        if (position < 0 || position >= playlist.size()) {
            return false;
        }
        setPlayingPosition(position);
        VideoItem item = playlist.get(position);
        return setVideoSource(item, false, item.getName());
    }

    /**
     * 播完自动播下一集；最后一集播完时只有循环才回到第一集
     */
    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        int next = playingPosition + 1;
        if (next >= playlist.size()) {
            if (!collectionLoop || playlist.isEmpty()) {
                return;
            }
            next = 0;
        }
        if (playAt(next)) {
            startPlayLogic();
        }
    }
}
