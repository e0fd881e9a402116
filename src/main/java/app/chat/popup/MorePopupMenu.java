/*
 * Builds two small dropdown PopupWindows backed by a ListView: a three-entry more menu and a
 * select menu with one or two entries. Each create call replaces the items array of string
 * resource ids. MenuAdapter uses that array for both the label and the item id, and the click
 * handler dispatches on the id to MenuListener and then closes the window. items is one field
 * shared by every adapter this object creates.
 */
package app.chat.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.main.mobile.theme.ActivityResumeRegistry;
import app.util2.DensityUtils;

/**
 * 弹出菜单
 */
public class MorePopupMenu {

    public MenuListener listener;
    public int[] items;

    public MorePopupMenu() {
    }

    public PopupWindow createMoreMenu(Context context) {
        // Order here is display order.
        items = new int[]{R.string.pcenter_message_conversation, R.string.public_new_folder, com.gartetor.R.string.common_batch_edit};
        View contentView = LayoutInflater.from(context).inflate(com.gartetor.R.layout.note_popupwindow, null);
        View container = contentView.findViewById(com.elnoren.ocr.R.id.container);
        // Background is resolved through the current theme, so the drawable can differ per theme.
        int bgResID = ActivityResumeRegistry.getThemeResId(context, com.gartetor.R.drawable.bg_popupwindow);
        container.setBackgroundResource(bgResID);
        // Fixed 104dp width; height wraps the list.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                DensityUtils.dpToPx(context, 104f), ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // With no listener set, a tap does nothing and the window stays open, because
                // dismiss is inside this check.
                if (listener != null) {
                    // 按菜单项的字符串资源 id 分发
                    if (id == R.string.pcenter_message_conversation) {
                        listener.onConversationClick();
                    } else if (id == 2131758557L) {
                        listener.onAdditionalActionClick();
                    } else if (id == R.string.public_new_folder) {
                        listener.onNewFolderClick();
                    } else if (id == 2131758513L) {
                        listener.onSecondaryActionClick();
                    } else if (id == com.gartetor.R.string.common_batch_edit) {
                        listener.onBatchEditClick();
                    }
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Only the more menu gets a themed one-pixel divider; the select menu keeps the layout's
        // defaults.
        listView.setDivider(new ColorDrawable(ActivityResumeRegistry.getThemeColor(context, com.gartetor.R.color.DividerColor)));
        listView.setDividerHeight(1);
        // An empty background drawable is set so that, with outside touch and focus enabled,
        // touching outside or pressing back closes the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public PopupWindow createSelectMenu(Context context, boolean showAddFolder) {
        // With showAddFolder, new-folder comes first, then clear-red-point; without it only
        // clear-red-point is listed.
        if (showAddFolder) {
            items = new int[]{R.string.menu_group_list_new_folder, R.string.clear_red_point};
        } else {
            items = new int[]{R.string.clear_red_point};
        }
        View contentView = LayoutInflater.from(context).inflate(com.gartetor.R.layout.note_popupwindow, null);
        // Fixed 112dp width, slightly wider than the more menu.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                DensityUtils.dpToPx(context, 112f), ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // 按菜单项的字符串资源 id 分发
                    if (id == R.string.clear_red_point) {
                        listener.onClearRedPointClick();
                    } else if (id == R.string.menu_group_list_new_folder) {
                        listener.onNewFolderClick();
                    }

                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public interface MenuListener {

        void onConversationClick();

        void onBatchEditClick();

        void onNewFolderClick();

        void onSecondaryActionClick();

        void onAdditionalActionClick();

        void onClearRedPointClick();
    }

    public class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Returning the resource id here is what makes the id argument of onItemClick
            // comparable to R.string values.
            return items[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows still get the background and text color re-applied below, so a recycled
            // view picks up the current theme.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.gartetor.R.layout.note_popupwindow_item, null);
            }
            TextView tvItem = (TextView) convertView.findViewById(com.gartetor.R.id.tv_item);
            View container = convertView.findViewById(com.elnoren.ocr.R.id.container);
            int bgResID = ActivityResumeRegistry.getThemeResId(parent.getContext(), com.gartetor.R.drawable.selector_list_item);
            container.setBackgroundResource(bgResID);
            tvItem.setTextColor(ActivityResumeRegistry.getThemeColor(parent.getContext(), R.color.CommentTextColor));
            tvItem.setText(items[position]);
            return convertView;
        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }
}
