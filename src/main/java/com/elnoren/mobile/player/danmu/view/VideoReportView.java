package com.elnoren.mobile.player.danmu.view;

import android.content.Context;

import com.elnoren.mobile.live.LiveReportView;
import com.elnoren.mobile.live.dalvifen.DanmakuTagModel;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * 视频弹幕的举报条：显示被点中的弹幕内容和举报按钮，放在弹幕所在的位置
 */
public class VideoReportView extends LiveReportView {

    public DanmakuTagModel tagModel;

    public VideoReportView(Context context) {
        super(context);
    }

    /**
     * 显示这条弹幕，并移到它在屏幕上的位置
     */
    public void setDanmaku(BaseDanmaku danmaku) {
        Object tag = danmaku.getTag(1);
        if (tag instanceof DanmakuTagModel) {
            tagModel = (DanmakuTagModel) tag;
        }
        setContent(danmaku.text == null ? "" : danmaku.text.toString());
        setX(danmaku.getLeft());
        setY(danmaku.getTop());
    }

    public DanmakuTagModel getTagModel() {
        return tagModel;
    }
}
