package com.elnoren.mobile.live;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnoren.study.account.AccountManager;

import app.cache.store.Logger2;
import app.imaging.GsonProvider;
import app.live.push.LiveFloatView;
import app.live.push.LiveManager;
import app.live.push.LiveWindowListener;
import app.net.ApiClient;
import d.g.w.e1.liveapi.LiveApi;

import org.json.JSONObject;

/**
 * 直播控制
 * Holds the live shown in a live screen or the floating live window: the player for someone's
 * live, the streamer for the user's own. While a live runs here the controller is registered in
 * LiveManager, so other screens can switch its stream or bring it back (CastHelper).
 * The player's window actions are handed on to the host through its LiveFloatView.
 */
public class LiveController extends FrameLayout implements LiveWindowListener {
    public LiveParams liveParams;
    public String subTitle;
    public LivePlayer livePlayer;
    public LiveStreamer liveStreamer;
    public LiveFloatView onLiveCallback;
    /**
     * 0 portrait, 1 landscape.
     */
    public int screenOrientation;

    public LiveController(Context context) {
        super(context);
    }

    public LiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLiveCallback(LiveFloatView onLiveCallback) {
        this.onLiveCallback = onLiveCallback;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    public LiveStreamer getLiveStreamer() {
        return liveStreamer;
    }

    /**
     * The user hosts this live, so it is pushed from here rather than played.
     */
    public boolean isStreamer(LiveParams params) {
        return params != null && TextUtils.equals(params.getPuid() + "",
                AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * Opens the live: pushes it when the user hosts it, plays it otherwise.
     */
    public void openLive(LiveParams params, String subTitle, boolean fromFloatView) throws LiveException {
        if (params == null) {
            throw new LiveException("live params empty");
        }
        this.liveParams = params;
        this.subTitle = subTitle;
        if (isStreamer(params)) {
            removePlayer();
            if (liveStreamer == null) {
                liveStreamer = new LiveStreamer(getContext());
                addView(liveStreamer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            liveStreamer.startPush(params);
            if (onLiveCallback != null) {
                onLiveCallback.showWithStyle(params, WindowStyle.LARGE, 0, 0);
            }
        } else {
            if (liveStreamer != null) {
                throw new LiveException("a live is being pushed");
            }
            if (livePlayer == null) {
                livePlayer = new LivePlayer(getContext());
                livePlayer.setLiveController(this);
                livePlayer.setOnPullListener(this);
                addView(livePlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            livePlayer.play(params, subTitle, fromFloatView);
        }
        LiveManager.getInstance().setLiveController(this);
    }

    /**
     * Switches the running live to another one.
     */
    public void switchLive(LiveParams params, String subTitle) throws LiveException {
        openLive(params, subTitle, false);
    }

    public void play(LiveParams params, String subTitle) throws LiveException {
        switchLive(params, subTitle);
    }

    public void startLive(LiveParams params, String subTitle) throws LiveException {
        switchLive(params, subTitle);
    }

    /**
     * Creates a new live of the user from the given title and source, then pushes it.
     */
    public void createLive(String title, String source, String sourceKey) {
        ApiClient.withBaseUrl("https://zhibo.example/")
                 .create(LiveApi.class)
                 .createLive(source, sourceKey, title)
                 .observe((LifecycleOwner) getContext(), resource -> {
                     if (resource == null || resource.isLoading()) {
                         return;
                     }
                     try {
                         if (!resource.isSuccess() || TextUtils.isEmpty(resource.data)) {
                             throw new LiveException("create live failed");
                         }
                         JSONObject jsonObject = new JSONObject(resource.data);
                         JSONObject data = jsonObject.optJSONObject("data");
                         String json = data != null ? data.toString() : resource.data;
                         LiveParams params = GsonProvider.getGson().fromJson(json, LiveParams.class);
                         openLive(params, params != null ? params.getLiveTitle() : title, false);
                     } catch (Exception e) {
                         Logger2.getInstance().e("live_tag", null, e);
                         if (onLiveCallback != null) {
                             onLiveCallback.remove(liveParams);
                         }
                     }
                 });
    }

    public void pause() throws LiveException {
        if (livePlayer != null) {
            livePlayer.pause();
        }
        if (liveStreamer != null) {
            liveStreamer.pausePush();
        }
    }

    public void resume() throws LiveException {
        if (livePlayer != null) {
            livePlayer.resume();
        }
        if (liveStreamer != null) {
            liveStreamer.resumePush();
        }
    }

    /**
     * Ends the live of this controller and takes it out of LiveManager.
     */
    public void destroy() throws LiveException {
        removePlayer();
        if (liveStreamer != null) {
            liveStreamer.stopPush();
            removeView(liveStreamer);
            liveStreamer = null;
        }
        if (LiveManager.getInstance().getLiveController() == this) {
            LiveManager.getInstance().setLiveController(null);
        }
    }

    /**
     * Back goes from landscape to portrait first; returns whether it was used here.
     */
    public boolean handleBackPressed() throws LiveException {
        if (screenOrientation == 1 && onLiveCallback != null) {
            onLiveCallback.updateFlags(true, false, false, false);
            return true;
        }
        return false;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * Buffering ended: the player picks up playing where the stream is.
     */
    public void toggle() {
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isStarted()
                && !LiveManager.getInstance().isPaused()) {
            LiveManager.getInstance().getPlayer().start();
        }
    }

    private void removePlayer() {
        if (livePlayer != null) {
            livePlayer.stop();
            removeView(livePlayer);
            livePlayer = null;
        }
    }

    @Override
    public void open(LiveParams liveParams) {
        if (onLiveCallback != null) {
            onLiveCallback.show(liveParams);
        }
    }

    @Override
    public void openWithTitle(LiveParams liveParams, String title) {
        if (onLiveCallback != null) {
            onLiveCallback.showWithSubtitle(liveParams, title);
        }
    }

    @Override
    public void openWindow(LiveParams liveParams, WindowStyle style, int gravity, int x_offset) {
        if (onLiveCallback != null) {
            onLiveCallback.showWithStyle(liveParams, style, gravity, x_offset);
        }
    }

    @Override
    public void setControls(boolean hideToolBar, boolean hideControls, boolean hideDanmu, boolean hideProgress) {
        if (onLiveCallback != null) {
            onLiveCallback.updateFlags(hideToolBar, hideControls, hideDanmu, hideProgress);
        }
    }
}
