package lib.reminder.core.widget;

import android.app.Activity;

import app.imageedit.ui.ImageMenuPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom popup with one button per item and a Cancel button (the image editor's menu popup). The
 * item tapped is handed to the listener by its index in the items given.
 */
public class SharePopupMenu extends ImageMenuPopup {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public SharePopupMenu(Activity activity, final OnItemClickListener listener, String... items) {
        super(activity, new ArrayList<>(Arrays.asList(items)));
        final List<String> itemList = Arrays.asList(items);
        setListener(new OnMenuItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (listener != null) {
                    listener.onItemClick(itemList.indexOf(item));
                }
            }
        });
    }
}
