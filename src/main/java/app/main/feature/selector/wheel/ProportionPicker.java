package app.main.feature.selector.wheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one value (a percentage such as "35%") from a grid of the given items, the selected one
 * drawn in blue. A tap tells the listener the index and value and closes the picker.
 */
public class ProportionPicker {

    private final Activity activity;
    private final List<String> items = new ArrayList<>();
    private int columnCount = 1;
    private String title;
    private int selectedIndex = -1;
    private OnProportionSelectListener listener;

    public ProportionPicker(Activity activity) {
        this.activity = activity;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnSelectListener(OnProportionSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        GridView grid = new GridView(activity);
        grid.setNumColumns(columnCount);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(position == selectedIndex ? 0xFF0099FF : 0xFF333333);
                return view;
            }
        });
        if (selectedIndex >= 0) {
            grid.setSelection(selectedIndex);
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(grid).create();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                if (listener != null) {
                    listener.onProportionSelected(position, items.get(position));
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        dialog.show();
    }

    public interface OnProportionSelectListener {
        void onProportionSelected(int index, String value);

        void onDismiss();
    }
}
