/*
 * Builds and shows a popup menu holding a list of strings, highlights a chosen row and reports row
 * clicks to a listener. showMenu must run before showAt, because it creates the PopupWindow, the
 * ListView and the adapter. The items list and checkedStates are shared with the adapter: setItems
 * and checkItem change them, and the adapter reads them when rows are drawn.
 */
package app.popup2;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.swipeback.PopupManager;
import app.util2.DensityUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuPopup {


    /**
     * Inflates a new row on every getView call rather than reusing convertView, then colours the
     * row text blue when its position is checked and white otherwise.
     */
    private final class MenuAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> items) {
            super(context, com.gartetor.R.layout.item_pw_video_menu, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertView1 = inflater.inflate(com.gartetor.R.layout.item_pw_video_menu, null);
            TextView menu = (TextView) convertView1.findViewById(R.id.tvMenu);

            // SparseBooleanArray.get returns false for positions never set, so unchecked rows
            // render white.
            if (checkedStates.get(position))
                menu.setTextColor(Color.parseColor("#0099ff"));
            else
                menu.setTextColor(Color.parseColor("#ffffff"));
            menu.setText(getItem(position));
            return convertView1;
        }
    }

    /**
     * Redraws the rows, for example after checkItem, which changes the highlight without notifying
     * the adapter; does nothing before showMenu has created the adapter.
     */
    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    private MenuAdapter adapter;
    private PopupWindow popupWindow;
    private ItemSelectListener listener;


    private List<String> items = new ArrayList<>();
    private Context context;

    /**
     * checkItem clears this array first, so it holds at most one true entry.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();//用于存放默认选中项


    private ListView listView;


    /**
     * Offsets the popup by 0 horizontally and 50dp vertically, each converted to pixels for the
     * parent's screen density.
     */
    public void showAtGravity(View parent, int gravity) {
        showAt(parent, gravity, DensityUtils.dp2px(parent.getContext(), 0), DensityUtils.dp2px(parent.getContext(), 50F));
    }

    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    /**
     * popupWindow is null until showMenu has run. The window is registered with PopupManager only
     * after it has been shown.
     */
    public void showAt(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Does nothing when the window was never built or is already hidden.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Copies the varargs into a new list and passes it on, which gives the menu a width of 100dp.
     */
    public void showItems(Context context, String... strs) {
        List<String> items1 = new ArrayList<>();
        Collections.addAll(items1, strs);
        showItemList(context, items1);
    }

    public void showItemList(Context context, List<String> items) {
        showMenu(context, items, DensityUtils.dp2px(context, 100F));
    }


    /**
     * A null list keeps the previous items. Each call builds a new PopupWindow and a new adapter,
     * replacing the old references, so later show, dismiss and refresh calls act on the newest
     * ones. The window is focusable and closes on outside touches.
     */
    public void showMenu(Context context, List<String> items, int width) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pw_menu, null);
        popupWindow = new PopupWindow(view, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(com.gartetor.R.drawable.video_line_bg));
        popupWindow.setOutsideTouchable(true);

        listView = (ListView) view.findViewById(R.id.lvMenu);
        // The adapter gets this.items, the same list instance that setItems later clears and
        // refills in place.
        adapter = new MenuAdapter(context, this.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // Reads the clicked text from the list's adapter, so the listener receives
                    // both the index and the string.
                    String selectedItem = (String) parent.getItemAtPosition(position);
                    listener.onItemSelected(position, selectedItem);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * Has an effect only after showMenu has created the window, and the next showMenu call
     * replaces this background with its own.
     */
    public void setBackgroundRes(Context context, int drawableID) {
        if (popupWindow != null)
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawableID));
    }


    /**
     * A null list is ignored; the adapter is notified only if showMenu has already created it.
     */
    public void setItems(List<String> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }


    /**
     * Clearing first leaves one highlighted row. No redraw happens here: for example, checkItem(2)
     * followed by refresh() turns row 2 blue and every other row white.
     */
    public void checkItem(int position) {
        checkedStates.clear();
        checkedStates.append(position, true);
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }


    public interface ItemSelectListener {
        void onItemSelected(int position, String value);
    }
}
