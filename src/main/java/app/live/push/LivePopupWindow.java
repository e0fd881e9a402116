/*
 * Wraps a full-screen, focusable PopupWindow around a "more options" panel chosen from a
 * LiveWindowConfig. A PLAY config builds a MorePanel and a REPLAY config builds a ReplayPanel.
 * Each panel is set up from the config, sized from its sizes array, made focusable and given the
 * StreamCallback. show and dismiss act on the wrapped popup.
 */
package app.live.push;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveType;

public class LivePopupWindow {
    public PopupWindow popupWindow;
    public View contentView;

    /**
     * The content is built first because PopupWindow takes its content view at construction; the
     * true argument makes the popup focusable.
     */
    public LivePopupWindow(Context context, LiveWindowConfig config, StreamCallback listener) {
        contentView = createContent(context, config, listener);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the reference makes later dismiss and show calls no-ops.
                popupWindow = null;
            }
        });

    }

    private RelativeLayout createPlayPanel(Context context, LiveWindowConfig config, StreamCallback listener) {
        MorePanel panel = new MorePanel(context);
        // The config's active flag goes in as the panel's landscape argument. sizes[0] is the
        // width and sizes[1] the height, so the array needs at least two entries.
        panel.setup(config.isActive(), config.isDanmakuEnabled(), config.getWindowStyle());
        panel.setContentSize(config.getSizes()[0], config.getSizes()[1]);
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setListener(listener);
        return panel;
    }

    private RelativeLayout createReplayPanel(Context context, LiveWindowConfig config, StreamCallback listener) {
        ReplayPanel panel = new ReplayPanel(context);
        panel.setup(config.isActive(), config.isDanmakuEnabled(),
                config.isReviewEnabled(), config.getWindowStyle());

        panel.setContentSize(config.getSizes()[0], config.getSizes()[1]);
        // setSpeed runs before setListener, so the radio check it may make reaches a null listener
        // and sends no onMessage. Only a string that matches one of ReplayPanel's listed speeds
        // selects a button.
        panel.setSpeed(String.valueOf(config.getLiveId()));

        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setListener(listener);
        return panel;
    }

    private RelativeLayout createContent(Context context, LiveWindowConfig config, StreamCallback listener) {
        // PLAY and REPLAY get panels, and any other type returns null.
        if (config.getType() == LiveType.PLAY) {
            return createPlayPanel(context, config, listener);
        } else if (config.getType() == LiveType.REPLAY) {
            return createReplayPanel(context, config, listener);
        }
        return null;
    }

    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    /**
     * The animation style is applied just before each show, and the popup is placed centred using
     * its own content view as the anchor.
     */
    public void show() {
        if (popupWindow == null) return;
        popupWindow.setAnimationStyle(R.style.popup_window);
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }
}
