/*
 * Shows a full-window popup with save, submit and cancel actions and forwards the user's choice to
 * a MissionPopupListener. The constructor stores the context and anchor view. show() inflates the
 * layout, wires the click handlers, and displays the window at the bottom of the anchor's window.
 * It also hands the window to PopupManager. setListener should be called before the user taps,
 * because each handler calls the listener and dismisses the popup only when a listener is set. A
 * tap on the backdrop counts as cancel.
 */
package note.editor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.libhtmleditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.swipeback.PopupManager;

public class MissionPopup {

    private Context context;
    private View anchorView;
    private MissionPopupListener listener;

    public MissionPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void show() {
        View root = LayoutInflater.from(context).inflate(R.layout.mission_popwindow_view, null);
        // Both dimensions are MATCH_PARENT, so the popup covers the whole window and the rlpop
        // backdrop can catch taps around the content.
        final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
        TextView tvSave = (TextView) root.findViewById(R.id.tv_save);
        TextView tvCancel = (TextView) root.findViewById(R.id.tv_cancel);
        TextView tvSubmit = (TextView) root.findViewById(R.id.tv_submit);
        View rlpop = root.findViewById(R.id.rlpop);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // With no listener set, the tap does nothing and the popup stays open.
                if (listener != null) {
                    listener.onSave();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onSubmit();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCancel();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The backdrop behaves exactly like the cancel button: it calls onCancel and then
        // dismisses.
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCancel();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Outside touches can only dismiss the window because a background drawable is set on the
        // next line.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the window take key events, so the back key dismisses it.
        popupWindow.setFocusable(true);
        // The anchor view is used only to find its window; with zero offsets and full size, the
        // popup fills that window.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().add(popupWindow);
    }

    public void setListener(MissionPopupListener listener) {
        this.listener = listener;
    }

    /**
     * Each method is called before the popup is dismissed, from the main thread that handles the
     * click.
     */
    public interface MissionPopupListener {
        void onSave();

        void onSubmit();

        void onCancel();
    }
}
