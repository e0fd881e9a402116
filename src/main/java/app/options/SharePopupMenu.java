package app.options;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.common.view.BottomItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom menu of the items a page sent; each item shows its title (MenuItem), and the item tapped
 * is handed back to the callback.
 */
public class SharePopupMenu {

    /**
     * An item that can be shown in the menu.
     */
    public interface MenuItem {
        String getTitle();
    }

    public interface MenuItemCallback {
        void onItemSelected(Parcelable item);

        void onCancel();
    }

    public Activity activity;
    public List<Parcelable> items = new ArrayList<>();
    public OptionsPopup popup;
    public MenuItemCallback callback;

    public void setData(Activity activity, List<Parcelable> items) {
        this.activity = activity;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setCallback(MenuItemCallback callback) {
        this.callback = callback;
    }

    private static String titleOf(Parcelable item) {
        return item instanceof MenuItem ? ((MenuItem) item).getTitle() : String.valueOf(item);
    }

    /**
     * Shows the menu at the bottom of the window of anchor, or of the activity when anchor is null.
     */
    public void show(View anchor) {
        List<BottomItem> bottomItems = new ArrayList<>();
        for (Parcelable item : items) {
            bottomItems.add(new BottomItem(titleOf(item)));
        }
        popup = new OptionsPopup();
        popup.setup(activity, bottomItems, null, false);
        popup.setSelectListener(new OptionsPopup.SelectListener() {
            @Override
            public void onSelect(String title) {
                // The popup reports titles, so the first item with that title is the one chosen.
                for (Parcelable item : items) {
                    if (title != null && title.equals(titleOf(item))) {
                        if (callback != null) {
                            callback.onItemSelected(item);
                        }
                        return;
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        View root = anchor != null ? anchor.getRootView() : activity.getWindow().getDecorView();
        popup.showAtBottom(root);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }
}
