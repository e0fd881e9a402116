/*
 * Builds a popup menu with one button per supplied string plus a cancel button, and reports the
 * text of the tapped button to a listener. The constructor inflates a button view for each string
 * into the content layout. Every button shares the id R.id.button and uses this popup as its click
 * handler, so onClick can tell them apart only by their text. A tap on cancel or on any menu
 * button dismisses the popup.
 */
package app.imageedit.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class ImageMenuPopup extends PopupWindow implements View.OnClickListener {
    public TextView cancelButton;
    public OnMenuItemClickListener listener;

    public ImageMenuPopup(Context context, ArrayList<String> menuItems) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.image_edit_window_image_menu, null);
        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.llContaner);
        cancelButton = findTextView(view, R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        // Buttons are added in list order, and strings that repeat give buttons the listener
        // cannot tell apart.
        for (String str : menuItems) {
            View buttonView = inflater.inflate(R.layout.image_edit_view_menu_btn, null);
            TextView button = (TextView) buttonView.findViewById(R.id.button);
            button.setText(str);
            button.setOnClickListener(this);
            llContent.addView(buttonView);
        }
        setContentView(view);
        // Spans the full width and takes only the height its buttons need.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The background is transparent, and outside touches are enabled so a tap outside the menu
        // can close it.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.image_edit_popupwindow_anmation);
    }

    private TextView findTextView(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Cancel is matched by object equality before the id check, because it does not carry the
        // shared button id.
        if (v.equals(cancelButton)) {
            dismiss();
        } else if (v.getId() == R.id.button) {
            // With no listener set, a menu tap still dismisses the popup but reports nothing.
            if (listener != null && v instanceof TextView) {
                String tag = ((TextView) v).getText().toString();
                listener.onItemClick(tag);
            }
            dismiss();

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public OnMenuItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(String item);
    }
}
