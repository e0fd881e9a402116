package app.classwidget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of text choices (for example scores) shown at the bottom of the screen. The selected
 * choice is highlighted; a tap hands the choice to the {@link OnSelectListener} and closes the
 * menu.
 */
public class PopupGridMenu {

    private final Activity activity;
    private final List<String> items = new ArrayList<>();
    private int columns = 3;
    private int selectedIndex = -1;
    private OnSelectListener listener;
    private PopupWindow popupWindow;

    public PopupGridMenu(Activity activity) {
        this.activity = activity;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(columns);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(position == selectedIndex ? 0xFF0099FF : 0xFF333333);
                return textView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onSelect(position, items.get(position));
                }
            }
        });
        popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface OnSelectListener {
        void onSelect(int index, String item);

        void onDismiss();
    }
}
