package app.common.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A list of choices that slides up from the bottom of a screen, with a cancel row at the end.
 * The chosen label, or the cancel, goes to the listener and closes the list.
 */
public class ListDialog {

    private PopupWindow popupWindow;

    public void show(Activity activity, View parent, List<String> items, String cancelText,
                     final OnItemChosenListener listener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (final String item : items) {
            content.addView(buildRow(activity, item, padding, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemChosen(item);
                    }
                }
            }));
        }
        content.addView(buildRow(activity, cancelText, padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }));
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private TextView buildRow(Activity activity, String text, int padding, View.OnClickListener clickListener) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(clickListener);
        return row;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface OnItemChosenListener {

        void onItemChosen(String label);

        void onCancel();
    }
}
