package app.options;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices that comes up from the bottom of the screen: an optional title, one row per
 * item and, when cancelable, a cancel row. The chosen item goes to the ActionSheetListener (and
 * with its index to the ActionSheetItemListener).
 */
public class ActionSheet {

    /**
     * Told the item the user chose. Implement one of the item methods.
     */
    public interface ActionSheetListener {
        default void onItemClick(String item) {
            onItemSelected(item);
        }

        default void onItemSelected(String item) {
            onSelected(item);
        }

        default void onSelected(String item) {
            onMenuItemSelected(item);
        }

        default void onMenuItemSelected(String item) {
        }

        default void onCancel() {
        }
    }

    public interface ActionSheetItemListener {
        void onItemClick(String item, int which);

        default void onItemDismissed(String item, int which) {
        }
    }

    public Context context;
    public final List<BottomItem> items = new ArrayList<>();
    public String title;
    public boolean cancelable = true;
    public boolean autoDismiss = true;
    public int selectedIndex = -1;
    public View anchor;
    public ActionSheetListener listener;
    public ActionSheetItemListener itemListener;
    public PopupWindow popupWindow;
    public int style;

    public void setListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    public void setActionListener(ActionSheetListener listener) {
        setListener(listener);
    }

    public void setItemListener(ActionSheetItemListener itemListener) {
        this.itemListener = itemListener;
    }

    private static List<BottomItem> toItems(List<String> labels) {
        List<BottomItem> list = new ArrayList<>();
        if (labels != null) {
            for (String label : labels) {
                list.add(new BottomItem(label));
            }
        }
        return list;
    }

    /**
     * The items to choose from, with a title (none when empty) and whether a cancel row shows.
     */
    public void init(Context context, List<BottomItem> items, String title, boolean cancelable) {
        this.context = context;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.title = title;
        this.cancelable = cancelable;
    }

    public void init(Context context, List<String> labels) {
        init(context, toItems(labels), null, true);
    }

    public void initBottomItems(Context context, List<BottomItem> items, String title, boolean cancelable) {
        init(context, items, title, cancelable);
    }

    public void initTextItems(Context context, List<String> labels, String title, boolean cancelable) {
        init(context, toItems(labels), title, cancelable);
    }

    public void setup(Context context, List<BottomItem> items, String title, boolean cancelable) {
        init(context, items, title, cancelable);
    }

    public void setup(Context context, List<String> labels, boolean cancelable) {
        init(context, toItems(labels), null, cancelable);
    }

    public void setup(Context context, List<String> labels) {
        init(context, labels);
    }

    public void setItems(Context context, List<String> labels) {
        init(context, labels);
    }

    public void setItems(List<BottomItem> items) {
        init(context, items, title, cancelable);
    }

    public void setItemsCancelable(Context context, List<String> labels, boolean cancelable) {
        init(context, toItems(labels), null, cancelable);
    }

    public void setOptions(Context context, List<String> labels) {
        init(context, labels);
    }

    /**
     * The window animation style of the sheet; applied at once when it is already showing.
     */
    public void setStyle(int style) {
        this.style = style;
        if (popupWindow != null) {
            popupWindow.setAnimationStyle(style);
            if (popupWindow.isShowing()) {
                popupWindow.update();
            }
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * The item shown as the current choice.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setSelection(int index) {
        setSelectedIndex(index);
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public void setAnchorView(View anchor) {
        this.anchor = anchor;
    }

    public void attachTo(CToolbar toolbar) {
        this.anchor = toolbar;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(Context context, List<String> labels) {
        init(context, labels);
        show(decorOf(context));
    }

    public void show(Context context, List<String> labels, boolean cancelable) {
        init(context, toItems(labels), null, cancelable);
        show(decorOf(context));
    }

    public void show(Context context, List<BottomItem> items, String title, boolean cancelable) {
        init(context, items, title, cancelable);
        show(decorOf(context));
    }

    public void showItems(Context context, List<BottomItem> items, String title, boolean cancelable) {
        show(context, items, title, cancelable);
    }

    private View decorOf(Context context) {
        return context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : anchor;
    }

    public void showAt(View anchor) {
        show(anchor);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        anchor = parent;
        PopupWindow popup = createPopup(parent.getContext());
        popup.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Shows the sheet at the bottom of the window of the anchor (or of the anchor set before).
     */
    public void show(View anchor) {
        if (anchor == null) {
            anchor = this.anchor;
        }
        if (anchor == null) {
            return;
        }
        showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    private PopupWindow createPopup(Context viewContext) {
        dismiss();
        Context ctx = context != null ? context : viewContext;
        this.context = ctx;
        float density = ctx.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (title != null && title.length() > 0) {
            TextView titleView = createRow(ctx, title, density);
            titleView.setTextColor(0xFF999999);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            content.addView(titleView);
            content.addView(createDivider(ctx, 1));
        }
        for (int i = 0; i < items.size(); i++) {
            final int which = i;
            final BottomItem item = items.get(i);
            TextView row = createRow(ctx, item.getTitle(), density);
            if (item.getIcon() != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                row.setCompoundDrawablePadding((int) (8 * density));
            }
            if (i == selectedIndex) {
                row.setTextColor(0xFF0099FF);
            } else if (item.getTextColor() != -1) {
                row.setTextColor(item.getTextColor());
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemChosen(item.getTitle(), which);
                }
            });
            content.addView(row);
            if (i < items.size() - 1) {
                content.addView(createDivider(ctx, 1));
            }
        }
        if (cancelable) {
            content.addView(createDivider(ctx, (int) (6 * density)));
            TextView cancel = createRow(ctx, ctx.getString(R.string.action_sheet_cancel), density);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            content.addView(cancel);
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (style != 0) {
            popupWindow.setAnimationStyle(style);
        }
        return popupWindow;
    }

    private void onItemChosen(String item, int which) {
        if (autoDismiss) {
            dismiss();
        }
        if (listener != null) {
            listener.onItemClick(item);
        }
        if (itemListener != null) {
            itemListener.onItemClick(item, which);
            if (autoDismiss) {
                itemListener.onItemDismissed(item, which);
            }
        }
    }

    private static TextView createRow(Context context, String text, float density) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xFF333333);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setMinHeight((int) (52 * density));
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static View createDivider(Context context, int height) {
        View divider = new View(context);
        divider.setBackgroundColor(0xFFF2F2F2);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return divider;
    }
}
