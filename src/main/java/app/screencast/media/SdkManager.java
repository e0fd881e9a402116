package app.screencast.media;

import android.content.Context;

import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.study.screencast.controllerpanel.MediaPanelController;

import java.util.List;

/**
 * 投屏媒体面板的入口
 * Shows the floating media panel of the screen-cast mode and plays lists of media on it; the
 * panel itself is run by MediaPanelController.
 */
public class SdkManager {

    public static class SingletonHolder {
        public static final SdkManager INSTANCE = new SdkManager();
    }

    public static SdkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SdkManager() {
    }

    /**
     * Opens the panel with the list and plays the item at index.
     */
    public void playMedia(Context context, List<MediaData> mediaDataList, int index) {
        if (context == null || mediaDataList == null) {
            return;
        }
        MediaPanelController controller = MediaPanelController.getInstance();
        controller.showFloat(context, 0);
        controller.loadAndPlay(System.currentTimeMillis(), "", mediaDataList, index);
    }

    public void playList(Context context, List<MediaData> mediaDataList, int index) {
        playMedia(context, mediaDataList, index);
    }

    /**
     * Opens the panel with the list, index selected, without starting playback.
     */
    public void showMediaPanel(Context context, List<MediaData> mediaDataList, int index) {
        if (context == null || mediaDataList == null) {
            return;
        }
        MediaPanelController controller = MediaPanelController.getInstance();
        controller.showFloat(context, 0);
        controller.loadList(System.currentTimeMillis(), "", mediaDataList, index);
    }

    /**
     * Stops playback and closes the panel.
     */
    public void hideMediaPanel() {
        MediaPanelController.getInstance().stopPlayback();
    }
}
