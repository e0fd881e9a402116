/*
 * Runs one app-wide media playlist shown in two floating views, a full player window and a small
 * switch that reopens it, and hands actual playback to the PlaybackController singleton. Callers
 * take the singleton, call showFloat to build the views, then loadList or loadAndPlay; many
 * methods use floatWindow unchecked, so that order is required. Next and previous move through
 * playOrder, which maps positions to mediaList indices and is shuffled only in shuffle mode. Items
 * without a path are resolved asynchronously, with startTime as a token that drops answers for an
 * older list. stopPlayback tears everything down and clears the singleton.
 */
package com.elnoren.study.screencast.controllerpanel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.base.lifecycle.ActivityCallbackAdapter;
import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;
import app.base.study.screencast.panel.MediaOperationCallbacks;
import app.base.study.screencast.panel.MediaPlayCallbacks;
import app.base.study.screencast.panel.MediaStateListener;
import app.base.study.screencast.panel.MediaUrlCallback;
import app.base.study.screencast.panel.MediaUrlResolver;
import app.base.study.screencast.panel.PlaybackController;
import com.elnoren.mobile.audioplayer.AudioExtField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 常驻播放控制器
 */
public class MediaPanelController {

    /**
     * Picks which float switchWindow brings up; the other one is hidden at the same time.
     */
    public enum WindowId {
        PLAYER_WINDOW, // 播放器窗口
        SWITCH_WINDOW  // 开关窗口
    }

    /**
     * Values kept in state; updatePanelState gives each one its own look for the two floats.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    /**
     * toggleOrderMode cycles through these in this order, and only MODE_SHUFFLE makes
     * rebuildPlayOrder produce an order other than the identity.
     */
    public static final int MODE_LIST_LOOP = 0; // 列表循环
    public static final int MODE_SINGLE_LOOP = 1; // 单曲循环
    public static final int MODE_SHUFFLE = 2; // 随机播放

    public static final int SOURCE_MANUAL = 0;
    public static final int SOURCE_AUTO = 1;
    public static final int FLOAT_SWITCH_ID = 2;
    public static final int FLOAT_WINDOW_ID = 3;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object;
     * releaseViews sets it back to null.
     */
    public static volatile MediaPanelController instance;

    public MediaPlayerFloatSwitch floatSwitch;
    public MediaPlayerFloatWindow floatWindow;

    /**
     * Starts at STATE_STOPPED and is changed by playIndex, the play button and pausePlayback; the
     * resolve callbacks read it to decide whether a late URL should still start playback.
     */
    public int state;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to urlResolver with each request and compared in the callbacks, so after a loadList
     * with a different value any pending answers for the old list are ignored.
     */
    public long startTime;
    public String sourceTitle;
    /**
     * The controller's own playlist; loadList replaces its contents, and resolved paths and
     * durations are written back into its items.
     */
    public List<MediaData> mediaList = new ArrayList<>();
    /**
     * 将输入的index映射为最终播放顺序，以此为依据播放
     */
    public Map<Integer, Integer> playOrder = new HashMap<>();
    /**
     * An index into mediaList, not a play-order position; -1 means no item is selected.
     */
    public int currentIndex = -1;
    /**
     * Every loadList sets this back to true; when it is false in list-loop mode, manual next and
     * previous swap directions and completion walks back toward index 0.
     */
    public boolean looping = true;
    public int playMode = MODE_LIST_LOOP;
    public MediaUrlResolver urlResolver;
    public MediaStateListener stateListener;

    /**
     * Registered with the lifecycle manager in initFloatWindow and removed in stopPlayback; each
     * activity start brings the switch back.
     */
    public ActivityStateListener activityCallbacks = new ActivityCallbackAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (floatSwitch != null) {
                floatSwitch.show();
            }
        }

        // Both floats hide when the app goes to the background, but onActivityStarted shows only
        // the switch, so the player comes back minimized.
        @Override
        public void onAppBackground(Activity activity) {
            if (floatSwitch != null) {
                floatSwitch.hide();
            }
            if (floatWindow != null) {
                floatWindow.hide();
            }
        }
    };

    /**
     * Handed to the player window in initFloatWindow, so the window's buttons and list route into
     * the playlist methods below.
     */
    public MediaPlayCallbacks playCallbacks = new MediaPlayCallbacks() {
        @Override
        public void onNext() {
            playNextManual();
        }

        @Override
        public void onPrevious() {
            playPreviousManual();
        }

        @Override
        public void onPlay() {
            // State changes before the player is toggled so that updatePanelState shows the new
            // state. With nothing selected the press does nothing, which also keeps
            // updatePanelState from reading mediaList at -1.
            if (state == STATE_PLAYING) {
                state = STATE_PAUSED;
            } else if (state == STATE_PAUSED || state == STATE_STOPPED) {
                if (currentIndex < 0) {
                    return;
                }
                state = STATE_PLAYING;
            }
            PlaybackController.getInstance().togglePlayPause();
            updatePanelState();
        }

        @Override
        public void onItemSelected(int index) {
            playIndex(index);
        }

        @Override
        public void onSeek(int time) {
            PlaybackController.getInstance().seekTo(time);
        }
    };

    /**
     * Dismisses both floats and clears the singleton, so the next getInstance builds a fresh
     * controller with an empty list.
     */
    public void releaseViews() {
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
        if (floatSwitch != null) {
            floatSwitch.dismiss();
        }
        instance = null;
    }

    /**
     * The first test runs without the lock so later calls stay cheap, and the second test inside
     * the lock stops two threads from both creating an instance.
     */
    public static MediaPanelController getInstance() {
        if (instance == null) {
            synchronized (MediaPanelController.class) {
                if (instance == null) {
                    instance = new MediaPanelController();
                }
            }
        }
        return instance;
    }

    /**
     * Closing sends event 3 to the state listener and then tears everything down through
     * stopPlayback; minimizing swaps the player window for the switch.
     */
    public MediaOperationCallbacks _operations = new MediaOperationCallbacks() {
        @Override
        public void onClose(boolean locationOnly) {
            if (stateListener != null) {
                stateListener.onEvent(3);
            }
            stopPlayback();
        }

        @Override
        public void onMinimize() {
            floatWindow.hide();
            if (floatSwitch != null) {
                floatSwitch.show();
            }
        }
    };

    /**
     * Tapping the switch hides it and opens the full player window.
     */
    public MediaPlayerFloatSwitch.SwitchListener switchCallbacks = new MediaPlayerFloatSwitch.SwitchListener() {
        @Override
        public void onSwitch() {
            floatSwitch.hide();
            if (floatWindow != null) {
                floatWindow.show();
            }
        }
    };

    public void setUrlResolver(MediaUrlResolver resolver) {
        urlResolver = resolver;
    }

    /**
     * The raw index goes to playIndex, which clamps it the same way loadList does, so both agree
     * on the selected item.
     */
    public void loadAndPlay(long startTime, String sourceTitle, List<MediaData> list, int index) {
        loadList(startTime, sourceTitle, list, index);
        playIndex(index);
    }

    /**
     * With three items, index -2 becomes 0 and selects the first item, while index 5 leaves
     * currentIndex at -1, so a later playNext starts from play-order position 1. The play order is
     * rebuilt last because it depends on the new list size.
     */
    public void loadList(long startTime, String sourceTitle, List<MediaData> list, int index) {
        looping = true;
        this.startTime = startTime;
        this.sourceTitle = sourceTitle;
        // The caller's list is copied into mediaList, so later changes to that list do not alter
        // the playlist, though the item objects are shared.
        mediaList.clear();
        mediaList.addAll(list);

        // Needs floatWindow, so showFloat must have run before any load.
        floatWindow.setPlaylist(this.sourceTitle, mediaList);

        if (index < 0) {
            index = 0;
        }
        if (index >= mediaList.size()) {
            currentIndex = -1;
        } else {
            currentIndex = index;
        }

        rebuildPlayOrder();
    }


    /**
     * item或order变更后，重构play order
     */
    private void rebuildPlayOrder() {
        // 生成新的playOrder
        List<Integer> oldOrder = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            oldOrder.add(i);
        }
        // Shuffle draws each remaining index once, so the result is a permutation. With three
        // items, picks at positions 1, 1 and 0 of the shrinking list 0, 1, 2 give the order 1, 2,
        // 0. Every call draws a fresh permutation, both on each load and on each switch into
        // shuffle.
        if (this.playMode == MODE_SHUFFLE) {
            Random rd = new Random();
            Map<Integer, Integer> newOrder = new HashMap<>();
            for (int i = 0; i < mediaList.size(); i++) {
                int target = rd.nextInt(oldOrder.size());
                newOrder.put(i, oldOrder.get(target));
                // target is an int, so this is List.remove(int) and drops the drawn position, not
                // the element whose value equals it.
                oldOrder.remove(target);
            }
            // The new order is built in a side map and copied over, so playOrder is cleared only
            // once the new order is complete.
            playOrder.clear();
            playOrder.putAll(newOrder);
            newOrder.clear();
        } else {
            // Outside shuffle the map is the identity, so positions and mediaList indices
            // coincide.
            playOrder.clear();
            for (int i = 0; i < mediaList.size(); i++) {
                playOrder.put(i, i);
            }
        }
    }


    public boolean isLooping() {
        return looping;
    }

    /**
     * 接受到播放完毕的推送
     */
    public void onMediaCompleted() {
        // Single loop replays the same index, which goes to the resolver again only if the item
        // still has no path.
        if (this.playMode == MODE_SINGLE_LOOP) {
            playIndex(currentIndex);
        } else if (this.playMode == MODE_LIST_LOOP) {
            // 单次播放列表，若在最后则停止播放
            if (!looping) {
                // When looping is false, playNextManual below steps backward, so playback runs
                // down to index 0 and stops there.
                if (currentIndex <= 0) {
                    PlaybackController.getInstance().stop();
                    _operations.onClose(false);
                } else {
                    playNextManual();
                }
            } else {
                // When looping, finishing the last item stops playback and closes the panel rather
                // than wrapping; only a manual next wraps to the start.
                if (currentIndex == mediaList.size() - 1) {
                    PlaybackController.getInstance().stop();
                    _operations.onClose(false);
                } else {
                    playNextManual();
                }
            }
        } else {
            // Shuffle moves to the next position of the permutation and wraps at the end, so it
            // never stops on its own.
            playNextManual();
        }
    }

    /**
     * Next for the panel's button; the empty check keeps indexInOrder and playOrder.get away from
     * an empty map.
     */
    public void playNextManual() {
        if (mediaList.isEmpty()) {
            return;
        }
        // In list-loop mode with looping off the directions are swapped, to match the backward
        // walk in onMediaCompleted.
        if (looping || this.playMode != MODE_LIST_LOOP) {
            playNext();
        } else {
            playPrevious();
        }
    }

    public void playPreviousManual() {
        if (mediaList.isEmpty()) {
            return;
        }
        if (looping || this.playMode != MODE_LIST_LOOP) {
            playPrevious();
        } else {
            playNext();
        }
    }

    /**
     * 播放下一项
     */
    public void playNext() {
        if (mediaList.isEmpty()) {
            return;
        }

        // Works in play-order positions: currentIndex becomes its position, moves by one with a
        // wrap, then maps back to a mediaList index. With order 1, 2, 0 and currentIndex 0, the
        // position is 2, the next position 3 wraps to 0, and item 1 plays.
        int targetIdx = indexInOrder(currentIndex) + 1;
        if (targetIdx >= playOrder.size()) {
            targetIdx = 0;
        }
        playIndex(playOrder.get(targetIdx));
    }

    /**
     * 播放上一项
     */
    public void playPrevious() {
        if (mediaList.isEmpty()) {
            return;
        }

        // With currentIndex at -1 the lookup gives position 0, so previous wraps to the last
        // position.
        int targetIdx = indexInOrder(currentIndex) - 1;
        if (targetIdx < 0) {
            targetIdx = playOrder.size() - 1;
        }
        playIndex(playOrder.get(targetIdx));
    }

    /**
     * 播放指定序号的音频或视频
     */
    public void playIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        // An index past the end clears the selection and returns without touching state or the
        // views.
        currentIndex = index >= mediaList.size() ? -1 : index;
        if (currentIndex >= 0) {
            // Resets the player display, then marks the item as playing so updatePanelState shows
            // its title and starts the progress updates before any URL is known.
            floatWindow.showStopped();

            state = STATE_PLAYING;
            updatePanelState();
            final MediaData data = mediaList.get(currentIndex);
            long dur = data.getDuration();
            // A zero or negative duration leaves the progress range as it was.
            if (dur > 0) {
                floatWindow.setProgress(0, (int) dur);
            }

            // 获取url
            String mediaPath = data.getMediaPath();
            boolean bNotFetched = StringUtils2.isEmpty(mediaPath);
            // An empty path means the URL has not been fetched yet. The answer comes back through
            // the callback below, tagged with the startTime and index of the request.
            if (bNotFetched) {
                if (urlResolver != null) {
                    urlResolver.resolve(startTime, currentIndex, new MediaUrlCallback() {
                        @Override
                        public void onStart(long startTime, int index) {
                            if (startTime != MediaPanelController.this.startTime) {
                            }
                        }

                        @Override
                        public void onError(long startTime, int index, Exception e, String message) {
                            // Ignores errors for an older list, and pauses only when the failed
                            // item is still the current one and still playing.
                            if (startTime != MediaPanelController.this.startTime) {
                                return;
                            }
                            if (currentIndex == index && state == STATE_PLAYING) {
                                pausePlayback();
                            }
                        }

                        @Override
                        public void onSuccess(long startTime, int index, AudioExtField field) {
                            // The state check runs first, so an answer that arrives after a pause
                            // or stop is dropped even for the current list, and its path is not
                            // stored, so the item is resolved again next time.
                            if (state != STATE_PLAYING) {
                                // 切换到其他项目，播放暂停或停止
                                return;
                            }
                            if (startTime != MediaPanelController.this.startTime) {
                                // 追看内容已切换
                                return;
                            }
                            // 更新播放数据
                            MediaData data = mediaList.get(index);
                            // Storing the path lets a later playIndex on this item skip the
                            // resolver; a duration that is not positive keeps the earlier value.
                            data.setMediaPath(field.getUrl());
                            if (field.getDuration() > 0) {
                                data.setDuration(field.getDuration());
                            }

                            // Plays only if the user has not moved to another item in the
                            // meantime; an empty or blank URL pauses instead.
                            if (currentIndex == index && state == STATE_PLAYING) {
                                if (data.getMediaPath() == null
                                        || data.getMediaPath().trim().length() == 0) {
                                    pausePlayback();
                                } else {
                                    PlaybackController.getInstance().play(data.getMediaPath());
                                }
                            }
                        }
                    });
                }
            } else {
                // 已经fetch到了，直接播放
                PlaybackController.getInstance().play(data.getMediaPath());
            }

        }
    }

    /**
     * 切换循环模式
     */
    public void toggleOrderMode() {

        // Cycles from list loop to single loop to shuffle and back to list loop; any other value
        // is left as it is. Needs floatWindow for the mode display.
        switch (this.playMode) {
            case MODE_LIST_LOOP:
                this.playMode = MODE_SINGLE_LOOP;
                break;
            case MODE_SINGLE_LOOP:
                this.playMode = MODE_SHUFFLE;
                break;
            case MODE_SHUFFLE:
                this.playMode = MODE_LIST_LOOP;
                break;
        }
        // 刷新随机播放顺序映射
        rebuildPlayOrder();
        floatWindow.setPlayMode(this.playMode);
    }

    /**
     * 获取映射序号
     */
    private int indexInOrder(int index) {
        // Linear search for the position that holds the given index; an index not in the map, such
        // as -1, yields position 0.
        for (int i = 0; i < playOrder.size(); i++) {
            if (playOrder.get(i) == index) {
                return i;
            }
        }
        return 0;
    }


    public List<MediaData> getMediaList() {
        return mediaList;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setStateListener(MediaStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Restarts the current item. With nothing selected, playIndex clamps -1 to 0 and plays the
     * first item.
     */
    public void replay() {
        playIndex(currentIndex);
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // togglePlayPause flips the player, so this pauses only when the player is running; the
        // callers shown here check for STATE_PLAYING first.
        PlaybackController.getInstance().togglePlayPause();
        state = STATE_PAUSED;
        updatePanelState();
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Stops and then releases the shared player, drops every pending main-thread message
        // because a null token matches them all, dismisses the floats and clears the singleton,
        // then unregisters the lifecycle listener so it no longer shows the switch.
        PlaybackController.getInstance().stop();
        PlaybackController.getInstance().release();

        mainHandler.removeCallbacksAndMessages(null);
        releaseViews();

        AppLifecycleManager.getInstance().removeActivityListener(activityCallbacks);
    }

    /**
     * Does nothing until both floats exist; after that it leaves exactly one of them visible.
     */
    public void switchWindow(WindowId window) {
        if (floatWindow == null || floatSwitch == null) {
            return;
        }
        if (window == WindowId.PLAYER_WINDOW) {
            floatSwitch.hide();
            floatWindow.show();
        } else if (window == WindowId.SWITCH_WINDOW) {
            floatWindow.hide();
            floatSwitch.show();
        }
    }

    private void updatePanelState() {
        // The playing branch reads mediaList at currentIndex, so currentIndex must be valid and
        // both floats must exist; the switch animates only in this branch.
        if (state == STATE_PLAYING) {
            floatWindow.showPlaying();
            // 刷新标题
            MediaData data = mediaList.get(currentIndex);
            floatWindow.setItemTitle(data.getTitle());

            floatWindow.startProgressUpdates();
            floatSwitch.startAnimation();

            floatWindow.setActive(true);
        } else if (state == STATE_PAUSED) {
            floatWindow.showPaused();
            floatSwitch.stopAnimation();
            floatWindow.setActive(false);
        } else if (state == STATE_STOPPED) {
            floatWindow.showStopped();
            floatSwitch.stopAnimation();
            floatWindow.setActive(false);
        }
    }

    /**
     * Leaves the player minimized: the window is hidden and only the switch is shown.
     */
    public void showPanels() {
        if (floatWindow != null) {
            floatWindow.hide();
        }
        if (floatSwitch != null) {
            floatSwitch.show();
        }
    }

    /**
     * True when either float is visible; the switch is asked only when the window is not showing.
     */
    public boolean isFloatShowing() {
        boolean bResult = false;
        if (floatWindow != null) {
            bResult = floatWindow.isShowing();
        }
        if (!bResult && floatSwitch != null) {
            bResult = floatSwitch.isShowing();
        }
        return bResult;
    }

    /**
     * Creates both floats if either is missing, then shows one only when neither is already
     * visible: pagePosition 0 opens the player, 1 opens the switch, and any other value shows
     * nothing.
     */
    public void showFloat(Context context, int pagePosition) {
        if (floatWindow == null || floatSwitch == null) {
            initFloatWindow(context);
        }
        if (floatWindow.isShowing() || floatSwitch.isShowing()) {
            return;
        }
        if (pagePosition == 0) {
            floatWindow.show();
        } else if (pagePosition == 1) {
            floatSwitch.show();
        }
    }

    private void initFloatWindow(Context applicationContext) {
        // Built on the application context so the floats can outlive the calling activity; the
        // window is wired to this controller's callbacks and starts hidden.
        floatWindow = new MediaPlayerFloatWindow(applicationContext.getApplicationContext());
        floatWindow.setup(this);
        floatWindow.setPlayCallbacks(playCallbacks);
        floatWindow.setOperationCallbacks(_operations);

        // The switch animates while the player window is visible and stops when the window is
        // hidden.
        floatWindow.setWindowListener(new MediaPlayerFloatWindow.WindowListener() {
            @Override
            public void onVisibilityChanged(boolean bShown) {
                if (floatSwitch == null) {
                    return;
                }
                if (bShown) {
                    floatSwitch.startAnimation();
                } else {
                    floatSwitch.stopAnimation();
                }
            }
        });
        floatWindow.hide();

        initFloatSwitch(applicationContext);

        // 注册生命周期监听
        AppLifecycleManager.getInstance().addActivityListener(activityCallbacks);
    }

    private void initFloatSwitch(Context applicationContext) {
        // Also built on the application context, and hidden until showFloat, a minimize or an
        // activity start shows it.
        floatSwitch = new MediaPlayerFloatSwitch(applicationContext.getApplicationContext());
        floatSwitch.setup(false);
        floatSwitch.setOnSwitchListener(switchCallbacks);
        floatSwitch.hide();
    }

    /**
     * Passes the two values to the window's setProgress; before the window exists the call is
     * ignored.
     */
    public void setFloatWindowSize(int x, int y) {
        if (floatWindow != null) {
            floatWindow.setProgress(x, y);
        }
    }
}
