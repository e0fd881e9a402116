/*
 * Creates a 112dp-wide dropdown that lists two fixed labels and reports which one was tapped to a
 * GroupPopupListener. Each call to createPopupWindow builds a new window, and the caller shows it.
 * The item handler matches the tapped label's text, not its position. With no listener set, a tap
 * neither reports nor dismisses.
 */
package app.ui.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.DensityUtils;
import app.util2.StringUtils3;

/**
 * 话题选择popwindow
 */
public class GroupPopup {
    public GroupPopupListener listener;

    public void setListener(GroupPopupListener listener) {
             this.listener = listener;
    }
    public PopupWindow createPopupWindow(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.group_popupwindow,null);
        // 112dp wide; the WRAP_CONTENT height follows the two rows.
        final PopupWindow popupWindow = new PopupWindow(view, DensityUtils.dp2px(context, 112.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView)view.findViewById(R.id.listView);
        // These labels are also the keys that onItemClick compares against, so changing a string
        // here means changing the matching comparison too.
        final ArrayAdapter adapter = new ArrayAdapter(context,R.layout.group_popupwindow_item,new String[]{"我的话题","好友动态"});
        listView.setAdapter(adapter);
        listView. setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                NBSActionInstrumentation.onItemClickEnter(v, position, this);
                if (StringUtils3.equals((String)adapter.getItem(position),"好友动态") && listener !=null) {
                    listener.onFriendFeedSelected();
                    popupWindow.dismiss();
                } else if (StringUtils3.equals((String)adapter.getItem(position),"我的话题") && listener !=null) {
                    listener.onMyTopicSelected();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onItemClickExit();
            }

        });
        // The background drawable, outside touch and focus together let a tap outside the window
        // or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }
    public interface GroupPopupListener {
          void onMyTopicSelected();
          void onFriendFeedSelected();
    }
}
