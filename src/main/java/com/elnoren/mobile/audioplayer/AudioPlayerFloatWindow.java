package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio player's window floating over the app: the title of the playing entry with play/pause
 * and close buttons and, in the NORMAL theme, a list button that opens the playlist panel (the
 * switch window). Without the permission to draw over other apps it stays hidden.
 */
public class AudioPlayerFloatWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    public enum Theme {
        NORMAL, SIMPLE
    }

    /**
     * What the buttons and playlist rows of the window ask the player to do.
     */
    public interface Callback {
        void onPlayClick();

        void onCloseClick();

        void onItemClick(int index);
    }

    private final Context context;
    private final WindowManager windowManager;
    private final Callback callback;
    private final View rootView;
    private final TextView tvTitle;
    private final Button btnPlay;
    private final Button btnList;
    private final ListView lvPlaylist;
    private final ArrayAdapter<String> playlistAdapter;
    private boolean shown;

    public AudioPlayerFloatWindow(Context context, Theme theme, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(this.context).inflate(R.layout.audio_player_float_window, null);
        tvTitle = rootView.findViewById(R.id.tvAudioTitle);
        btnPlay = rootView.findViewById(R.id.btnAudioPlay);
        btnList = rootView.findViewById(R.id.btnAudioList);
        lvPlaylist = rootView.findViewById(R.id.lvPlaylist);
        playlistAdapter = new ArrayAdapter<>(this.context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvPlaylist.setAdapter(playlistAdapter);
        lvPlaylist.setOnItemClickListener(this);
        btnPlay.setOnClickListener(this);
        btnList.setOnClickListener(this);
        rootView.findViewById(R.id.btnAudioClose).setOnClickListener(this);
        setTheme(theme);
    }

    /**
     * SIMPLE shows the playing entry only, without the playlist panel.
     */
    public void setTheme(Theme theme) {
        btnList.setVisibility(theme == Theme.SIMPLE ? View.GONE : View.VISIBLE);
        if (theme == Theme.SIMPLE) {
            hidePlaylist();
        }
    }

    public void setPlaylist(List<Audio> audios) {
        playlistAdapter.clear();
        for (Audio audio : audios) {
            playlistAdapter.add(audio.getTitle());
        }
    }

    /**
     * Shows the title of the current entry and whether it plays.
     */
    public void update(String title, boolean playing) {
        tvTitle.setText(title);
        btnPlay.setText(playing ? R.string.audio_player_pause : R.string.audio_player_play);
        btnPlay.setEnabled(true);
    }

    /**
     * While a new playlist loads the title says so and play is disabled; the next update ends it.
     */
    public void setLoadingState(boolean loading) {
        if (loading) {
            tvTitle.setText(R.string.audio_player_loading);
        }
        btnPlay.setEnabled(!loading);
    }

    public void show() {
        if (shown || !canDrawOverlays()) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(rootView, params);
        shown = true;
    }

    public void hide() {
        if (!shown) {
            return;
        }
        hidePlaylist();
        windowManager.removeView(rootView);
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    public void showPlaylist() {
        lvPlaylist.setVisibility(View.VISIBLE);
    }

    public void hidePlaylist() {
        lvPlaylist.setVisibility(View.GONE);
    }

    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAudioPlay) {
            callback.onPlayClick();
        } else if (id == R.id.btnAudioList) {
            if (lvPlaylist.getVisibility() == View.VISIBLE) {
                hidePlaylist();
            } else {
                showPlaylist();
            }
        } else if (id == R.id.btnAudioClose) {
            callback.onCloseClick();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        callback.onItemClick(position);
    }
}
