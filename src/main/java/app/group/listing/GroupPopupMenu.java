/*
 * Shows a full-screen bottom popup that offers a resource choice, a topic choice and cancel. It
 * reports the choice through a PopupListener. Each choice calls the listener first and then
 * dismisses the window, and every dismissal, including a tap on the backdrop, ends in onDismiss.
 * The window is registered with PopupManager after it is shown.
 */
package app.group.listing;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.swipeback.PopupManager;

public class GroupPopupMenu {
    public final Context context;
    public View anchorView;
    public PopupListener listener;

    public GroupPopupMenu(View anchorView, Context context) {
        this.anchorView = anchorView;
        this.context = context;
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Inflated with no parent, because the PopupWindow itself supplies the MATCH_PARENT size.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_forward_select_res_group, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvForwardResource = view.findViewById(R.id.tvResource);
        View rootLayout = view.findViewById(com.gartetor.R.id.rlContainer);
        // The outer container fills the window, so a tap on the dimmed area around the options
        // closes the popup without any selection callback.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // The selection is reported before dismiss. As a result, a listener sees
        // onResourceSelected and then onDismiss. Without a listener the tap does nothing.
        tvForwardResource.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    listener.onResourceSelected();
                    popupWindow.dismiss();
                }
            }
        });
        view.findViewById(R.id.tvTopic).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    listener.onTopicSelected();
                    popupWindow.dismiss();
                }
            }
        });
        // Cancel only closes the window when a listener is set, and then reports only onDismiss.
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    if (listener != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // The window is outside-touchable, has a background drawable and is focusable, so outside
        // touches and the back key can close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(popupWindow);
    }

    public interface PopupListener {
        void onResourceSelected();

        void onTopicSelected();

        void onDismiss();
    }
}
