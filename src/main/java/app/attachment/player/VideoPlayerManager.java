/*
 * Holds one ExtendVideoPlayer per activity behind a lazily created singleton, configures its
 * player options and clarity list, and starts playback. play builds a player only when none exists
 * or the activity differs from the last one. Repeated calls for the same activity keep the
 * existing player and do not switch its source. release drops the player, the activity and the
 * static instance, so the next getInstance returns a fresh manager.
 */
package app.attachment.player;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;

import media.model.ChoiceItem;
import media.player.BasePlayerManager;
import media.player.VideoPlayerHelper;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerManager {

    /**
     * Holds the activity the current player was built for; play compares the incoming activity
     * against it.
     */
    public Activity activity = null;
    public ExtendVideoPlayer player;
    /**
     * Created lazily by getInstance and cleared by release.
     */
    public static VideoPlayerManager instance;

    private void setupPlayerItem(Activity activity, String defaultUrl, String hd,
                                 String defaultResUrl, String videoId, Attachment attachment) {
        // The title comes from the video file title, then the cloud-drive name, then the note
        // video title, and falls back to "".
        String title = attachment.getAtt_video() != null ?
                attachment.getAtt_video().getFileTitle() :
                attachment.getAtt_dalnetia() != null ?
                        attachment.getAtt_dalnetia().getName() :
                        attachment.getAtt_noteVideo() != null ?
                                attachment.getAtt_noteVideo().getFileTitle() : "";
        // defaultUrl becomes the HD clarity entry and defaultResUrl the optional SD one.
        VideoItem videoItem = buildVideoItem(activity, defaultUrl, title, hd, defaultResUrl);
        player.setVideoSource(videoItem, false, videoItem.getName());
        // 字幕
        if (!StringUtils3.isEmpty(videoItem.getSubtitleUrl())) {
            player.setSubtitleUrl(videoItem.getSubtitleUrl());
        }
        player.setDismissControlTime(4000);
        player.getTitleTextView().setVisibility(View.VISIBLE);
        player.getBackButton().setVisibility(View.VISIBLE);
        player.getSpeedButton().setVisibility(View.VISIBLE);

        player.setFullscreenButtonVisibility(View.VISIBLE);
        // Playback starts only after the source, subtitle and control visibility are all set.
        player.startPlayLogic();
    }

    public void play(Activity activity, String defaultUrl, String hd,
                     String defaultResUrl, String videoId, Attachment attachment) {
        // player is checked first, so this.activity is dereferenced only once a player exists; it
        // is assigned at the end of this block.
        if (player == null || !this.activity.equals(activity)) {
            player = new ExtendVideoPlayer(activity);
            BasePlayerManager videoManager = player.getVideoManager();
            // An existing option list on the manager is reused; otherwise a new list is created
            // and attached at the end.
            List<ChoiceItem> options = videoManager.optionList;
            if (options == null) {
                options = new ArrayList<>();
            }

            ChoiceItem option1 = new ChoiceItem(1,
                    "analyzeduration", 100);
            ChoiceItem option2 = new ChoiceItem(4,
                    "packet-buffering", 0);
            ChoiceItem option3 = new ChoiceItem(4,
                    "enable-accurate-seek", 1);//int 拖动精准
            ChoiceItem option4 = new ChoiceItem(1,
                    "probesize", 10240);//查找流信息的最大字节数来确定其格式和属性
            ChoiceItem option5 = new ChoiceItem(1,
                    "fflags", "fastseek");//快速拖动不精准
            ChoiceItem option6 = new ChoiceItem(4,
                    "framedrop", 1);//如果经过多次循环但仍太慢，请增加帧滞后。
            // The six options are appended after any already in the list.
            options.add(option1);
            options.add(option2);
            options.add(option3);
            options.add(option4);
            options.add(option5);
            options.add(option6);
            videoManager.optionList = options;

            setupPlayerItem(activity, defaultUrl, hd, defaultResUrl, videoId, attachment);

            // The activity is recorded only after setup, so a failure during setup leaves the
            // previous value in place.
            this.activity = activity;
        }
    }

    public ExtendVideoPlayer getPlayer() {
        return player;
    }

    /**
     * The HD entry is always added, even when defaultUrl is empty. An SD entry is added only for a
     * non-empty defaultResUrl; e.g. ("a", "") yields a single HD item with url "a".
     */
    private VideoItem buildVideoItem(Activity activity, String defaultUrl, String
            title, String hd, String defaultResUrl) {
        VideoItem item = new VideoItem();

        VideoAddress address = new VideoAddress();
        List<ClarityItem> list = new ArrayList<ClarityItem>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(defaultUrl);
        clarityItem.setClarityString(activity.getString(R.string.clarity_HD));
        list.add(clarityItem);

        if (!StringUtils3.isEmpty(defaultResUrl)) {
            clarityItem = new ClarityItem();
            clarityItem.setType("SD");
            clarityItem.setUrl(defaultResUrl);
            clarityItem.setClarityString(activity.getString(R.string.clarity_SD));
            list.add(clarityItem);
        }
        address.setCarityList(list);
        item.setAddress(address);
        item.setName(title);
        return item;
    }

    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }


    /**
     * Only drops references; the player itself is not stopped here. Callers holding the old
     * instance keep a manager whose player is null.
     */
    public void release() {
        player = null;
        activity = null;
        instance = null;
    }
}
