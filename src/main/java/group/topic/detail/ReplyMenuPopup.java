/*
 * Drop-down menu for switching between two reply lists, with one row per option. Each show call
 * inflates a new full-screen PopupWindow below the anchor and marks the row for the current type.
 * Picks and dismissal are reported through ReplyMenuListener. The showing flag is set after the
 * popup appears and cleared by the dismiss listener, so isShowing tracks the window.
 */
package group.topic.detail;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.ui.popup.PopupUtils;
import app.common.util.tools.DensityUtil;
import app.swipeback.PopupManager;

public class ReplyMenuPopup {
    /**
     * Values for curType in show; any value other than MY_REPLY marks the REPLY_ME row.
     */
    public static final int REPLY_ME = 0;
    public static final int MY_REPLY = 1;
    public final View anchorView;
    public final Activity activity;
    public PopupWindow popupWindow;
    public ReplyMenuListener menuListener;
    public boolean showing = false;

    public ReplyMenuPopup(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(final int curType) {
        // A new view and window are built on each call, so the field then refers to the latest
        // popup, and dismiss acts on that one.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_myrelpy_pupwindow, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.findViewById(R.id.rlMyReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (menuListener != null) menuListener.onMyReplySelected();
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.rlReplyme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (menuListener != null) menuListener.onReplyMeSelected();
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Taps on the full-screen root outside the two rows close the menu without a selection.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View ivSelectMyReply = view.findViewById(R.id.ivSelectMyReply);
        View ivSelectReplyme = view.findViewById(R.id.ivSelectReplyme);
        // INVISIBLE, unlike GONE, keeps the hidden mark's space in the layout. For example,
        // show(MY_REPLY) shows only ivSelectMyReply, while show(REPLY_ME) or show(7) shows only
        // ivSelectReplyme.
        if (curType == MY_REPLY) {
            ivSelectMyReply.setVisibility(View.VISIBLE);
            ivSelectReplyme.setVisibility(View.INVISIBLE);
        } else {
            ivSelectMyReply.setVisibility(View.INVISIBLE);
            ivSelectReplyme.setVisibility(View.VISIBLE);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the one after a row pick, so onMenuDismissed
                // follows onMyReplySelected or onReplyMeSelected.
                showing = false;
                if (menuListener != null) menuListener.onMenuDismissed();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // The background drawable, together with outside touch and focus, lets taps outside the
        // window and the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // The negative vertical offset pulls the menu 9 dp up over the anchor's bottom edge.
        PopupUtils.showAsDropDown(popupWindow, anchorView, 0, -DensityUtil.dpToPx(activity, 9f));
        PopupManager.getInstance().register(popupWindow);
        showing = true;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setListener(ReplyMenuListener listener) {
        this.menuListener = listener;
    }

    public interface ReplyMenuListener {
        void onMyReplySelected();

        void onReplyMeSelected();

        void onMenuDismissed();
    }
}
