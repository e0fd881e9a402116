package app.contacts.menu;

import android.content.Context;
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
 * 我的分组的更多菜单: create a group or batch edit (sort) the groups. An item click passes the
 * item's label string id to the listener; the caller dismisses the popup.
 */
public class GroupPopupMenu {

    public interface OnMenuItemListener {

        void onMenuItemClick(int resId);
    }

    public int[] items = {R.string.myfriend_createGroup, R.string.common_batch_edit};

    public OnMenuItemListener listener;

    public void setOnMenuItemListener(OnMenuItemListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the popup; the caller shows it.
     */
    public PopupWindow createPopup(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int padding = DensityUtils.dp2px(context, 12);
        for (int i = 0; i < items.length; i++) {
            final int resId = items[i];
            TextView itemView = new TextView(context);
            itemView.setText(resId);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTextColor(0xFF333333);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onMenuItemClick(resId);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            content.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
