package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of text items shown beside an anchor view; a click on an item gives its text to
 * the listener.
 */
public class PopupListMenu {

    public interface OnPopupItemClickListener {
        void onClickItem(String item);
    }

    public PopupWindow popupWindow;
    public ListView listView;
    public List<String> items = new ArrayList<>();
    public OnPopupItemClickListener listener;

    public void setItems(Context activity, List<String> items) {
        this.items = new ArrayList<>(items);
        listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, this.items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClickItem(PopupListMenu.this.items.get(position));
                }
            }
        });
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void setup(Activity activity, List<String> items) {
        setItems(activity, items);
    }

    public void setBackground(Context context, int drawableRes) {
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawableRes));
    }

    /**
     * Shows the list in the anchor's window at the gravity, moved by x and y pixels.
     */
    public void show(View anchor, int gravity, int x, int y) {
        popupWindow.showAtLocation(anchor, gravity, x, y);
    }

    public void show(View anchor, int gravity) {
        show(anchor, gravity, 0, 0);
    }

    public void showAt(View anchor, int gravity, int x, int y) {
        show(anchor, gravity, x, y);
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
