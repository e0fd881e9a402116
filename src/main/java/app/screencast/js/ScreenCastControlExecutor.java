/*
 * Shows or hides the screen-cast control panel that lives in the page layout. onViewCreated finds
 * the ScreenCastController view. After that, execute passes the payload to applyEnabled, which
 * checks the "enabled" flag and the ClassCastScreenManager status. When the panel is shown, a
 * keyboard listener is added that hides the panel in full screen. An option listener is also
 * attached. It turns progress and volume touches into ScreenCastManager control states and sends
 * seek, volume and close commands through sendControl. If onViewCreated has not run, controller is
 * still null and execute does nothing.
 */
package app.screencast.js;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.R;
import com.gartetor.ui.WebClient;

import app.list.KeyboardUtils;
import app.core.study.screencast.cast.ScreenCastManager;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * ＊操作投屏UI控制
 * {
 * enabled: '0' （1：投屏控制面板显示，其它：不显示）
 * }
 */
@Protocol(name = "CLIENT_SCREEN_CAST_CONTROL")
public class ScreenCastControlExecutor extends BaseProtocol {
    /**
     * Set in onViewCreated from R.id.screen_control. applyEnabled does nothing while this is null.
     */
    public ScreenCastController controller;

    public ScreenCastControlExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }


    @Override
    public void execute(String params) {
        try {
            applyEnabled(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The original json string is captured by the callbacks below and passed unchanged to every
     * sendControl call.
     */
    public void applyEnabled(final String json) {
        try {
            JSONObject object = new JSONObject(json);
            // If "enabled" is missing, it defaults to 0, which hides the panel.
            int enabled = object.optInt("enabled");
            if (controller != null){
                final ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                // Both conditions must hold. For example, enabled 1 with a manager status of 0
                // takes the else branch and hides the panel.
                if (enabled == 1 && manager.getStatus() == 1){
                    // The keyboard listener and a new option listener are added every time the
                    // panel is shown this way.
                    KeyboardUtils.addKeyboardListener(activity, panelListener);
                    controller.setVisibility(View.VISIBLE);
                    controller.setOnOptionListener(new ScreenCastController.OptionListener() {
                        @Override
                        public void onProgressTouch(int type) {
                            // A touch type of 2 sets control state 1 for progress and 2 for
                            // volume. Any other type resets the state to 0.
                            if (type == 2) {
                                ScreenCastManager.getInstance().setControlState(1);
                            } else {
                                ScreenCastManager.getInstance().setControlState(0);
                            }
                        }

                        @Override
                        public void onVolumeTouch(int type) {
                            if (type == 2) {
                                ScreenCastManager.getInstance().setControlState(2);
                            } else {
                                ScreenCastManager.getInstance().setControlState(0);
                            }
                        }

                        @Override
                        public void onProgressChanged(int progress) {
                            // The state is reset to 0 before each command. The second sendControl
                            // argument is 0 for progress and 1 for volume; close sends -1 with the
                            // value 2.
                            ScreenCastManager.getInstance().setControlState(0);
                            manager.sendControl(json, 0, progress);
                        }

                        @Override
                        public void onVolumeChanged(int volume) {
                            ScreenCastManager.getInstance().setControlState(0);
                            manager.sendControl(json, 1, volume);
                        }

                        @Override
                        public void onClose() {
                            ScreenCastManager.getInstance().setControlState(0);
                            manager.sendControl(json, -1, 2);
                        }
                    });
                } else {
                    controller.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the controller while the activity is full screen and shows it otherwise. It always
     * returns false.
     */
    public KeyboardUtils.FullScreenListener panelListener = new KeyboardUtils.FullScreenListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean isFullScreen, int orientation) {
            if (isFullScreen) {
                controller.setVisibility(View.GONE);
            } else {
                controller.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    @Override
    public void onViewCreated(View v) {
        super.onViewCreated(v);
        // Uses the id from com.gartetor.R, not the app's own R, to find the view.
        controller = (ScreenCastController) v.findViewById(R.id.screen_control);
    }
}
