package app.todo.sync;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.image3.PreferenceUtils;

/**
 * 待办排序弹窗: custom order (0), by happen time (1), by creation time (2). The flag chosen last
 * is marked as selected.
 */
public class SortPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Receives the sort flag the user picked.
     */
    public interface OnSortListener {
        void onSortSelected(int flag);
    }

    public TextView[] sortViews;
    public OnSortListener onSortListener;

    public SortPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_schedule_sort, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        sortViews = new TextView[]{
                (TextView) view.findViewById(R.id.schedule_sort_custom),
                (TextView) view.findViewById(R.id.schedule_sort_happen_time),
                (TextView) view.findViewById(R.id.schedule_sort_create_time)};
        for (TextView sortView : sortViews) {
            sortView.setOnClickListener(this);
        }
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setOnSortListener(OnSortListener onSortListener) {
        this.onSortListener = onSortListener;
    }

    /**
     * Shows the popup below the anchor with the stored sort flag selected.
     */
    public void showAt(View anchor) {
        int flag = PreferenceUtils.getInt(anchor.getContext(), "ScheduleSortFlag", 0);
        for (int i = 0; i < sortViews.length; i++) {
            sortViews[i].setSelected(i == flag);
        }
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < sortViews.length; i++) {
            if (v == sortViews[i] && onSortListener != null) {
                onSortListener.onSortSelected(i);
            }
        }
    }
}
