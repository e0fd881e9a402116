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

import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.DensityUtils;

/**
 * 关注列表的更多菜单: 管理分组, 批量编辑, 排序. The listener gets the position of the item clicked.
 */
public class ActionMenu {

    public interface ActionMenuListener {

        void onItemClick(int position);
    }

    public ActionMenuListener listener;

    public int[] items = {R.string.contacts_menu_manage_group, R.string.common_batch_edit, R.string.contacts_menu_sort};

    public void setListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    public void setItems(int[] items) {
        this.items = items;
    }

    /**
     * Builds the popup with one row per item; the caller shows it. A click reaches the listener
     * without closing the popup.
     */
    public PopupWindow show(Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dp2px(activity, 12);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView itemView = new TextView(activity);
            itemView.setText(items[i]);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding(padding * 2, padding, padding * 2, padding);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            content.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
