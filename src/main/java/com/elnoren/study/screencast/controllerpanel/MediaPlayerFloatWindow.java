package com.elnoren.study.screencast.controllerpanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.base.study.screencast.panel.MediaOperationCallbacks;
import app.base.study.screencast.panel.MediaPlayCallbacks;
import app.base.study.screencast.panel.PlaybackController;

/**
 * 媒体播放浮窗：标题、播放进度、上一首/播放/下一首、播放模式和播放列表
 */
public class MediaPlayerFloatWindow {

    public interface WindowListener {
        void onVisibilityChanged(boolean bShown);
    }

    private static final long PROGRESS_INTERVAL = 1000L;

    private final Context context;
    private final WindowManager windowManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout rootView;
    private final TextView sourceTitleView;
    private final TextView itemTitleView;
    private final TextView timeView;
    private final TextView modeView;
    private final SeekBar seekBar;
    private final ImageButton playButton;
    private final ArrayAdapter<String> playlistAdapter;

    private MediaPanelController controller;
    private MediaPlayCallbacks playCallbacks;
    private MediaOperationCallbacks operationCallbacks;
    private WindowListener windowListener;
    private boolean showing;
    private boolean active;
    private boolean tracking;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!active) {
                return;
            }
            PlaybackController player = PlaybackController.getInstance();
            if (!tracking && player.getDuration() > 0) {
                setProgress(player.getCurrentPosition(), player.getDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public MediaPlayerFloatWindow(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        rootView = new LinearLayout(this.context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.parseColor("#E6222222"));

        LinearLayout topBar = new LinearLayout(this.context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        sourceTitleView = newText(16);
        topBar.addView(sourceTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        modeView = newText(14);
        modeView.setOnClickListener(v -> {
            if (controller != null) {
                controller.toggleOrderMode();
            }
        });
        topBar.addView(modeView);
        topBar.addView(newButton(android.R.drawable.arrow_down_float, v -> {
            if (operationCallbacks != null) {
                operationCallbacks.onMinimize();
            }
        }));
        topBar.addView(newButton(android.R.drawable.ic_menu_close_clear_cancel, v -> {
            if (operationCallbacks != null) {
                operationCallbacks.onClose(false);
            }
        }));
        rootView.addView(topBar);

        itemTitleView = newText(14);
        rootView.addView(itemTitleView);

        LinearLayout progressBar = new LinearLayout(this.context);
        progressBar.setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(this.context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    timeView.setText(formatTime(progress) + "/" + formatTime(bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                if (playCallbacks != null) {
                    playCallbacks.onSeek(bar.getProgress());
                }
            }
        });
        progressBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeView = newText(12);
        progressBar.addView(timeView);
        rootView.addView(progressBar);

        LinearLayout controlBar = new LinearLayout(this.context);
        controlBar.setGravity(Gravity.CENTER);
        controlBar.addView(newButton(android.R.drawable.ic_media_previous, v -> {
            if (playCallbacks != null) {
                playCallbacks.onPrevious();
            }
        }));
        playButton = newButton(android.R.drawable.ic_media_play, v -> {
            if (playCallbacks != null) {
                playCallbacks.onPlay();
            }
        });
        controlBar.addView(playButton);
        controlBar.addView(newButton(android.R.drawable.ic_media_next, v -> {
            if (playCallbacks != null) {
                playCallbacks.onNext();
            }
        }));
        rootView.addView(controlBar);

        ListView playlistView = new ListView(this.context);
        playlistAdapter = new ArrayAdapter<>(this.context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        playlistView.setAdapter(playlistAdapter);
        playlistView.setOnItemClickListener((parent, view, position, id) -> {
            if (playCallbacks != null) {
                playCallbacks.onItemSelected(position);
            }
        });
        rootView.addView(playlistView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * this.context.getResources().getDisplayMetrics().density)));

        setPlayMode(MediaPanelController.MODE_LIST_LOOP);
        setProgress(0, 0);
    }

    private TextView newText(int sizeSp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(sizeSp);
        textView.setSingleLine(true);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        return textView;
    }

    private ImageButton newButton(int iconRes, View.OnClickListener listener) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(iconRes);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setup(MediaPanelController controller) {
        this.controller = controller;
    }

    public void setPlayCallbacks(MediaPlayCallbacks playCallbacks) {
        this.playCallbacks = playCallbacks;
    }

    public void setOperationCallbacks(MediaOperationCallbacks operationCallbacks) {
        this.operationCallbacks = operationCallbacks;
    }

    public void setWindowListener(WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    public void setPlaylist(String sourceTitle, List<MediaData> list) {
        sourceTitleView.setText(sourceTitle);
        playlistAdapter.clear();
        for (MediaData data : list) {
            playlistAdapter.add(data.getTitle());
        }
    }

    public void setItemTitle(String title) {
        itemTitleView.setText(title);
    }

    public void setPlayMode(int playMode) {
        if (playMode == MediaPanelController.MODE_SINGLE_LOOP) {
            modeView.setText(R.string.media_panel_mode_single_loop);
        } else if (playMode == MediaPanelController.MODE_SHUFFLE) {
            modeView.setText(R.string.media_panel_mode_shuffle);
        } else {
            modeView.setText(R.string.media_panel_mode_list_loop);
        }
    }

    /**
     * @param position 当前位置（毫秒）
     * @param duration 总时长（毫秒）
     */
    public void setProgress(int position, int duration) {
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(position);
        timeView.setText(formatTime(position) + "/" + formatTime(duration));
    }

    public void showPlaying() {
        playButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    public void showPaused() {
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public void showStopped() {
        playButton.setImageResource(android.R.drawable.ic_media_play);
        setProgress(0, seekBar.getMax());
    }

    /**
     * 播放中才刷新进度
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            handler.removeCallbacks(progressTask);
        }
    }

    public void startProgressUpdates() {
        active = true;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void show() {
        if (showing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(rootView, params);
        showing = true;
        if (windowListener != null) {
            windowListener.onVisibilityChanged(true);
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        windowManager.removeView(rootView);
        showing = false;
        if (windowListener != null) {
            windowListener.onVisibilityChanged(false);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        hide();
        windowListener = null;
        playCallbacks = null;
        operationCallbacks = null;
        controller = null;
    }
}
