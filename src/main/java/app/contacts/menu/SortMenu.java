package app.contacts.menu;

import android.app.Activity;
import android.graphics.Color;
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
 * 关注列表的排序菜单. Position n is sort mode n, labelled by SortOptionIds.sortOptionsWithLetter.
 * The current mode is shown highlighted; choosing one closes the menu.
 */
public class SortMenu {

    public interface SortMenuListener {

        void onSortSelected(int position);
    }

    public int[] items = SortOptionIds.sortOptionsWithLetter;

    public int currentSort;
    public SortMenuListener listener;

    public SortMenu(int currentSort) {
        this.currentSort = currentSort;
    }

    public void setListener(SortMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the popup; the caller shows it.
     */
    public PopupWindow show(Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int padding = DensityUtils.dp2px(activity, 12);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView itemView = new TextView(activity);
            itemView.setText(items[i]);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTextColor(i == currentSort ? 0xFF0099FF : 0xFF333333);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onSortSelected(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            content.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
