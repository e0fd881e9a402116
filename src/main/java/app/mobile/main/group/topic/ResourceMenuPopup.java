package app.mobile.main.group.topic;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.popup.PopupListMenu;
import app.util2.StringUtils3;

/**
 * The "add resource" menu of a group's resource list, dropped down under the anchor: resources,
 * cloud disk, notes, local files and help. A tap closes the menu and tells the listener.
 */
public class ResourceMenuPopup {

    public Context context;
    public View anchor;
    public OnMenuItemListener listener;

    public interface OnMenuItemListener {
        void onResourceClick();

        void onDalneTiaClick();

        void onHelpClick();

        void onFileClick();

        void onNoteClick();
    }

    public ResourceMenuPopup(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public void setOnMenuItemListener(OnMenuItemListener listener) {
        this.listener = listener;
    }

    public void show() {
        final String resourceItem = context.getString(R.string.group_res_add_resource);
        final String cloudItem = context.getString(R.string.group_res_add_cloud);
        final String noteItem = context.getString(R.string.group_res_add_note);
        final String fileItem = context.getString(R.string.group_res_add_file);
        final String helpItem = context.getString(R.string.group_res_add_help);
        List<String> items = new ArrayList<>();
        items.add(resourceItem);
        items.add(cloudItem);
        items.add(noteItem);
        items.add(fileItem);
        items.add(helpItem);
        final PopupListMenu menu = new PopupListMenu();
        menu.setItems(context, items);
        menu.setOnItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String item) {
                menu.dismiss();
                if (listener == null) {
                    return;
                }
                if (StringUtils3.isEqual(item, resourceItem)) {
                    listener.onResourceClick();
                } else if (StringUtils3.isEqual(item, cloudItem)) {
                    listener.onDalneTiaClick();
                } else if (StringUtils3.isEqual(item, noteItem)) {
                    listener.onNoteClick();
                } else if (StringUtils3.isEqual(item, fileItem)) {
                    listener.onFileClick();
                } else if (StringUtils3.isEqual(item, helpItem)) {
                    listener.onHelpClick();
                }
            }
        });
        menu.popupWindow.showAsDropDown(anchor);
    }
}
