package app.startup.api;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attachment menu below the editor: a grid of named items with icons shown in the panel
 * container in place of the keyboard. A tap hands the item's name to the item listener.
 */
public class InputPanelManager {

    public static final int COLUMNS = 4;

    public PanelOpenListener openListener;
    public PanelItemListener itemListener;
    public View panelView;
    public boolean panelShowing;

    public void setOpenListener(PanelOpenListener openListener) {
        this.openListener = openListener;
    }

    public void setItemListener(PanelItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Fills the container with one cell per action, in the map's order, and shows it.
     */
    public void showPanel(Activity activity, View container, LinkedHashMap<String, Integer> actions) {
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) container;
        parent.removeAllViews();
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(COLUMNS);
        int cellWidth = activity.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (Map.Entry<String, Integer> entry : actions.entrySet()) {
            final String name = entry.getKey();
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, padding, 0, padding);
            TextView label = new TextView(activity);
            label.setGravity(Gravity.CENTER);
            label.setText(name);
            if (entry.getValue() != null && entry.getValue() != 0) {
                label.setCompoundDrawablesWithIntrinsicBounds(0, entry.getValue(), 0, 0);
            }
            cell.addView(label);
            cell.setOnClickListener(v -> {
                if (itemListener != null) {
                    itemListener.onItemClick(name);
                }
            });
            grid.addView(cell, new ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        parent.addView(grid);
        panelView = container;
        container.setVisibility(View.VISIBLE);
        panelShowing = true;
        if (openListener != null) {
            openListener.onOpen();
        }
    }

    public void hidePanel() {
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
        panelShowing = false;
    }

    public boolean isPanelShowing() {
        return panelShowing;
    }

    public interface PanelOpenListener {
        void onOpen();
    }

    public interface PanelItemListener {
        void onItemClick(String itemName);
    }
}
