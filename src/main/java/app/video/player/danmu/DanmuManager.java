package app.video.player.danmu;

import android.content.Context;
import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 播放器的弹幕显示：共用一个实例，绑定到当前播放控件（小屏或全屏）的弹幕控件
 */
public class DanmuManager {

    public static DanmuManager instance;

    public DanmakuView danmakuView;
    public DanmuData danmuData;
    public boolean shown;

    public static synchronized DanmuManager getInstance() {
        if (instance == null) {
            instance = new DanmuManager();
        }
        return instance;
    }

    /**
     * 绑定弹幕控件，之后的显示都输出到这个控件
     */
    public void bindView(DanmakuView view) {
        this.danmakuView = view;
    }

    public DanmuData getDanmuData() {
        return danmuData;
    }

    /**
     * 用弹幕数据准备当前控件，从数据的开始位置显示
     */
    public void prepare(Context context, DanmuData data) {
        this.danmuData = data;
        if (danmakuView == null || data == null || data.getParser() == null) {
            return;
        }
        danmakuView.prepare(data.getParser(), data.getContext());
        danmakuView.start(data.getStartPosition());
        if (shown) {
            danmakuView.show();
        } else {
            danmakuView.hide();
        }
    }

    /**
     * 加入一条弹幕（例如自己刚发送的）
     */
    public void addDanmu(BaseDanmaku danmaku) {
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.addDanmaku(danmaku);
        }
    }

    public void seekTo(long position) {
        if (danmuData != null) {
            danmuData.setStartPosition(position);
        }
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.seekTo(position);
        }
    }

    public void pause() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void resume() {
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public void show() {
        shown = true;
        if (danmakuView != null) {
            danmakuView.setVisibility(View.VISIBLE);
            danmakuView.show();
        }
    }

    public void hide() {
        shown = false;
        if (danmakuView != null) {
            danmakuView.hide();
        }
    }

    /**
     * 释放当前控件的弹幕；弹幕数据保留，可以绑定到其他控件继续显示
     */
    public void release() {
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }
}
