package app.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of actions shown at the bottom of the screen. In mode 1 the item at the checked
 * position is drawn in its checked colour.
 */
public class ActionSheet {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_CHECK = 1;

    /**
     * One action of the sheet.
     */
    public abstract static class ActionItem {
        public int position;
        public int textColor = Color.BLACK;
        public int checkedTextColor = Color.BLUE;

        public abstract void onItemClick(int id, int position);

        public abstract int getTitleRes();

        public ActionItem setPosition(int position) {
            this.position = position;
            return this;
        }

        public ActionItem setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public ActionItem setCheckedTextColor(int checkedTextColor) {
            this.checkedTextColor = checkedTextColor;
            return this;
        }
    }

    private final List<ActionItem> items = new ArrayList<>();
    private int mode = MODE_NORMAL;
    private int checkedPosition = -1;
    private PopupWindow popupWindow;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    public ActionItem addItem(ActionItem item) {
        item.position = items.size();
        items.add(item);
        return item;
    }

    /**
     * Shows the items at the bottom of the activity's window; a tap runs the item and closes the
     * sheet.
     */
    public void show(Activity activity, View anchor) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics());
        for (final ActionItem item : items) {
            TextView view = new TextView(activity);
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, padding, padding, padding);
            view.setText(item.getTitleRes());
            boolean checked = mode == MODE_CHECK && item.position == checkedPosition;
            view.setTextColor(checked ? item.checkedTextColor : item.textColor);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    item.onItemClick(v.getId(), item.position);
                }
            });
            content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        View parent = anchor != null ? anchor.getRootView() : activity.getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
