/*
 * Builds and shows a small popup of text items: setItems inflates a toolbar layout, hides its
 * button, adds one row per string and wraps the result in a focusable PopupWindow, and each row
 * click reports the window and the item text to an ItemClickListener. showAbove and
 * showWithContent then display that window, so setItems must be called first or popupWindow is
 * still null.
 */
package app.datalist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import app.ui.popup.PopupUtils;

public class ToolbarPopup {

    /**
     * Created anew on every setItems call; the click handlers read this field when clicked, so
     * after a second setItems the earlier rows hand over the newest window.
     */
    public PopupWindow popupWindow;

    public ToolbarPopup() {
    }

    public ToolbarPopup setItems(Context context, final List<String> items,
                                 final ItemClickListener listener) {
        View popupContent = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1_group, null);
        popupContent.findViewById(R.id.btn).setVisibility(View.GONE);
        LinearLayout itemContainer = (LinearLayout) popupContent.findViewById(R.id.llItems);

        popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            View itemLayout = inflater.inflate(R.layout.pw_toolbar_item, null);
            // Hides the divider of the first row only, so dividers appear between items; an empty
            // list adds no rows.
            if (i == 0) {
                itemLayout.findViewById(R.id.show_divler).setVisibility(View.GONE);
            }
            TextView btn1 = (TextView) itemLayout.findViewById(R.id.btn1);
            final String item = items.get(i);
            btn1.setText(item);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        // The popup is not dismissed here; the listener receives the window so it
                        // can close it.
                        listener.onItemClick(popupWindow, item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemContainer.addView(itemLayout);
        }
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAbove(View anchorView) {
        View contentView = popupWindow.getContentView();
        // Measuring with UNSPECIFIED gives the content's natural size before it has been shown.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int popupW = contentView.getMeasuredWidth();
        int popupH = contentView.getMeasuredHeight();

        // Example: anchor 200 wide and 50 tall, popup 120 by 80: offsetX is (200-120)/2 = 40,
        // centering it, and offsetY is -(80+50) = -130, which lifts the popup from below the
        // anchor's bottom to just above its top; a popup wider than the anchor gives a negative
        // offsetX.
        int offsetX = (anchorView.getWidth() - popupW) / 2;
        int offsetY = -(popupH + anchorView.getHeight());

        popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
    }

    public void showWithContent(Context context, View featuredLayout) {
        PopupUtils.show(popupWindow, featuredLayout,
                popupWindow.getContentView().findViewById(com.gartetor.R.id.rlContent));
    }


    public interface ItemClickListener {

        void onItemClick(PopupWindow popupWindow, String item);
    }
}
