package app.contacts.sort;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.contacts.SortOptionIds;
import app.util2.DensityUtils;

/**
 * 通讯录排序: position n is display mode n, labelled by SortOptionIds.sortOptionsWithoutLetter.
 * The current mode is highlighted; choosing one closes the popup.
 */
public class DeptSortPopup {

    public interface SortSelectListener {

        void onSortSelected(int position);
    }

    public int[] items = SortOptionIds.sortOptionsWithoutLetter;

    public int currentMode;
    public SortSelectListener listener;

    public DeptSortPopup(int currentMode) {
        this.currentMode = currentMode;
    }

    public void setOnSortSelectListener(SortSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A full-width popup of the given height: the items on top, a dimmed area below that closes it.
     */
    public PopupWindow createPopup(Activity activity, int height) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0x66000000);
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        int padding = DensityUtils.dp2px(activity, 12);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView itemView = new TextView(activity);
            itemView.setText(items[i]);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setBackgroundColor(0xFFFFFFFF);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTextColor(i == currentMode ? 0xFF0099FF : 0xFF333333);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    currentMode = position;
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onSortSelected(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            content.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * Window position for the popup's top left corner: the anchor's left edge, just below it.
     */
    public int[] calculateLocation(View anchor, View content) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        return new int[]{location[0], location[1] + anchor.getHeight()};
    }
}
