package app.common.menu;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.common.view.BottomItem;

import java.util.List;

import app.options.ActionSheet;

/**
 * A bottom option menu of icon rows, shown over the window of an anchor view; it tells the chosen
 * row's title or a cancel.
 */
public class BottomMenu {

    public interface OnItemClickListener {
        void onItemClick(String title);

        void onCancel();
    }

    public final ActionSheet sheet = new ActionSheet();

    public void setItems(Context context, List<BottomItem> items) {
        sheet.init(context, items, null, true);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        sheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String item) {
                listener.onItemClick(item);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public void show(View anchor) {
        sheet.show(anchor);
    }

    public boolean isShowing() {
        return sheet.isShowing();
    }

    public void dismiss() {
        sheet.dismiss();
    }
}
