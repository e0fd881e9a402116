/*
 * Shows a bottom multi-select sheet of reminder options and returns the chosen keys mapped to
 * their titles. Callers fill items, either directly or with loadRemindValues, may pass the current
 * choices with setSelections, and then call show. show builds one row per non-null item and marks
 * the ones already chosen. Tapping a row toggles its key in selections, and the confirm button
 * passes that map to the SelectionListener. Dismissing clears items, so they must be loaded again
 * before the next show, which does nothing while the list is empty.
 */
package app.ui.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 重复提醒选项的多选弹窗
 */
public class RepeatMenuPopup {
    public SelectionListener listener;
    public List<MenuItem2> items = new ArrayList<>();
    /**
     * Keyed by MenuItem2 key, with the title as value. setSelections replaces it by reference, so
     * toggles edit the caller's own map.
     */
    public HashMap<Integer, String> selections = new HashMap<>();
    public int mode;
    public MenuItem2 selectedItem;
    public void setSelections(HashMap<Integer, String> selections) {
        this.selections = selections;    }
    public String[] remindValues = null;
    public void show(Context context, View parent) {
        // Returns without showing anything when the context or parent is missing or no items are
        // loaded.
        if (context != null &&  parent != null && !items.isEmpty()) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.layout_menu_pup_repeat, null);
            // MATCH_PARENT for both sides, so the root view covers the screen and a tap outside
            // the rows reaches llRootView.
            final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.llContainer);
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    popupWindow.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            view.findViewById(R.id.tv_okbutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The window closes on confirm only when a listener is set.
                    if (listener !=null) {
                        listener.onSelectionChanged(selections);
                        popupWindow.dismiss();;
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            view.findViewById(R.id.llRootView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    popupWindow.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            for(Iterator iterator = items.iterator(); iterator.hasNext();) {
                final MenuItem2 item = (MenuItem2)iterator.next();
                // Null entries are skipped, so the sheet can have fewer rows than items.
                if(item == null)
                    continue;
                View item_view = layoutInflater.inflate(R.layout.item_new_menu_repeatpup, null);
                TextView tvView = (TextView) item_view.findViewById(R.id.tvName);
                final ImageView id = (ImageView) item_view.findViewById(R.id.iv_reply);
                item_view.findViewById(R.id.rlRootView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        String s = item.getTitle();
                        int key = item.getKey();
                        // Mode 1 toggles the key in selections and its check mark; onSelected then
                        // runs with the same title and key.
                        applySelection(item,id,1);
                        item.onSelected(s, key);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // Mode 0 only sets the initial check mark from selections and leaves the map
                // unchanged.
                applySelection(item,id,0);
                String title = item.getTitle();
                tvView.setText(title);
                container.addView(item_view);
            }

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // This empties the list the rows were built from, so the next show does
                    // nothing until items are added again.
                    if (items != null)
                        items.clear();
                }
            });
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            // 80 is the value of Gravity.BOTTOM, so the sheet is placed at the bottom of the
            // parent's window.
            popupWindow.showAtLocation(parent, 80, 0, 0);
        }
    }
    /**
     * Updates the selections map and the check view for one item: mode 1 is a tap, and any other
     * mode is the first draw.
     */
    private void applySelection(MenuItem2 selItem,ImageView uncheckView,int mode) {
        String s = selItem.getTitle();
        int key = selItem.getKey();
        if (mode==1) {
            if (selections !=null && !selections.isEmpty()) {
                // A key whose stored title is null or empty counts as unchosen and is added;
                // otherwise it is removed. Example: with selections {2: "b"}, tapping key 2
                // removes it and hides the mark, and tapping key 0 adds {0: title}.
                if (TextUtils.isEmpty(selections.get(key))) {
                    selections.put(key,s);
                    uncheckView.setVisibility(View.VISIBLE);
                } else {
                    selections.remove(key);
                    uncheckView.setVisibility(View.GONE);
                }
            } else {
                selections.put(key,s);
                uncheckView.setVisibility(View.VISIBLE);
            }
        } else {
            // When selections is empty, the check view keeps the visibility it was inflated with.
            // A mark shows only when the stored title equals the current title, not merely when
            // the key is present.
            if (selections !=null && !selections.isEmpty()) {
                 if (TextUtils.equals(s,selections.get(key))) {
                     uncheckView.setVisibility(View.VISIBLE);
                 } else {
                     uncheckView.setVisibility(View.GONE);
                 }
            }

        }

    }

    /**
     * Appends one item per entry of the remind_value array, with the key equal to the array index;
     * calling it twice appends a second set.
     */
    public void loadRemindValues(Context context) {
        remindValues = context.getResources().getStringArray(R.array.remind_value);
        if (remindValues != null && remindValues.length > 0) {
              for (int i=0; i < remindValues.length;i++) {
                  final int index = i;
                  MenuItem2 item = new MenuItem2() {
                       @Override
                       public void onSelected(String title, int id) {
                       }

                       @Override
                       public String getTitle() {
                           // The title reads remindValues at call time, and the concatenation
                           // turns a null entry into the text "null".
                           return remindValues[index] + "";
                       }
                   };
                   item.setKey(i);
                  items.add(item);
              }
        }
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setSelectedItem(MenuItem2 item) {
        this.selectedItem = item;
    }

    public static abstract class MenuItem2 {
        public int key;
        public int textRes;
        public int iconRes;
        public boolean visible;

        /**
         * Setting a key also marks the item visible, and this is the only place where visible
         * becomes true.
         */
        public MenuItem2 setKey(int key) {
            this.key = key;
            this.visible = true;
            return this;
        }

        public MenuItem2 setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public MenuItem2 setTextRes(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public int getKey() {
            return key;
        }

        public boolean isVisible() {
            return visible;
        }

        public int getTextRes() {
            return textRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public abstract String getTitle();

        public abstract void onSelected(String title, int id);
    }
    public interface SelectionListener {

        /**
         * Called when the user confirms the selection.
         *
         * @param options the selected keys mapped to their titles.
         */
        void onSelectionChanged(HashMap<Integer, String> options);

    }
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
