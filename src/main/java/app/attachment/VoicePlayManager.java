/*
 * Keeps a process-wide playlist of voice attachments and starts list playback through VoiceHelper.
 * Each play overload, one taking an Activity and one taking a Fragment, posts its work to the main
 * looper. That work replaces the shared playlist with the given list and, when the list is
 * non-empty, passes the underlying attachments with the start index and colors to VoiceHelper.
 * getPlaylist exposes that same list, so it reflects the last play request once its posted work
 * has run.
 */
package app.attachment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import app.cache.store.Logger2;

import java.util.ArrayList;
import java.util.List;

public class VoicePlayManager {
    public static VoicePlayManager instance = new VoicePlayManager();
    public static VoicePlayManager getInstance() {
        return instance;
    }
    /**
     * Public and mutable; each posted play run clears and refills it, and getPlaylist hands out
     * this same object.
     */
    public List<PlayVoiceAttachment> playlist = new ArrayList<>();


    @MainThread
    public void play(Activity context, List<PlayVoiceAttachment> voiceAttachments, int defaultplayindex, int[][] colors) {
        // The work is posted even when play is already on the main thread, so it runs after the
        // current message and the playlist is still unchanged when play returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger2.getLogger().d("Thread play : " + Thread.currentThread().getName());
                // Clearing first means a null or empty list leaves an empty playlist and starts
                // nothing.
                playlist.clear();
                if (voiceAttachments != null) {
                    playlist.addAll(voiceAttachments);
                }
                if (voiceAttachments == null || voiceAttachments.isEmpty()) {
                } else {
                    // The attachments are collected in list order, so defaultplayindex refers to
                    // the same entry in both lists.
                    List<Attachment> temps = new ArrayList<>();
                    for (PlayVoiceAttachment voice : voiceAttachments) {
                        temps.add(voice.getAttachment());
                    }
                    VoiceHelper.getInstance().playVoiceList(context, temps, defaultplayindex, colors);
                }

            }
        });
    }

    @MainThread
    public void play(Fragment fragment, List<PlayVoiceAttachment> voiceAttachments, int defaultplayindex, int[][] colors) {
        // Follows the same steps as the Activity overload and differs only in handing the fragment
        // to VoiceHelper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger2.getLogger().d("Thread play : " + Thread.currentThread().getName());
                playlist.clear();
                if (voiceAttachments != null) {
                    playlist.addAll(voiceAttachments);
                }
                if (voiceAttachments == null || voiceAttachments.isEmpty()) {
                } else {
                    List<Attachment> temps = new ArrayList<>();
                    for (PlayVoiceAttachment voice : voiceAttachments) {
                        temps.add(voice.getAttachment());
                    }
                    VoiceHelper.getInstance().playVoiceList(fragment, temps, defaultplayindex, colors);
                }

            }
        });
    }

    public List<PlayVoiceAttachment> getPlaylist(){
        // Returns the live list, not a copy, so changes made by a caller alter the shared
        // playlist.
        return playlist;
    }
}
