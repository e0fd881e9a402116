package app.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

/**
 * Sort menu of the group lists. Each entry has its index (the type the screen keeps) and the sort
 * code the list request sends as pageCount; 4 is the default order.
 */
public class SortPopupHelper {

    public interface SortListener {
        void onSortSelected(int type, int count);
    }

    private static final int[] SORT_NAMES = {
            R.string.group_sort_default, R.string.group_sort_newest,
            R.string.group_sort_members, R.string.group_sort_active};
    private static final int[] SORT_CODES = {4, 1, 2, 3};

    public Activity activity;
    public SortListener sortListener;
    public PopupWindow popupWindow;
    public final TextView[] itemViews = new TextView[SORT_NAMES.length];
    public int selectedType;

    public SortPopupHelper(Activity activity) {
        this.activity = activity;
    }

    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    public PopupWindow createPopupWindow(int sortType) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dp2px(activity, 12);
        for (int i = 0; i < SORT_NAMES.length; i++) {
            final int type = i;
            TextView item = new TextView(activity);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setTextSize(15);
            item.setText(SORT_NAMES[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (type == selectedType) {
                        return;
                    }
                    setSelectedType(type);
                    if (sortListener != null) {
                        sortListener.onSortSelected(type, SORT_CODES[type]);
                    }
                }
            });
            itemViews[i] = item;
            container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        setSelectedType(sortType);
        return popupWindow;
    }

    /**
     * Marks the entry of the given type as the current order.
     */
    public void setSelectedType(int type) {
        selectedType = type;
        for (int i = 0; i < itemViews.length; i++) {
            if (itemViews[i] != null) {
                itemViews[i].setTextColor(i == type ? 0xFF0099FF : 0xFF333333);
            }
        }
    }
}
