package app.core.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu of text items under an anchor; a click closes it and hands the item's text to
 * the listener.
 */
public class OptionMenu {

    public interface OnItemClickListener {

        void onItemClick(String item);
    }

    /**
     * Told which option of a toolbar menu was chosen.
     */
    public interface OptionSelectListener {

        void onSelected(String option);
    }

    public List<String> items = new ArrayList<>();
    public Drawable background;
    public OnItemClickListener listener;

    public OptionMenu setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public OptionMenu setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public OptionMenu setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Tells listener the text of the option chosen.
     */
    public OptionMenu setListener(final OptionSelectListener listener) {
        return setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                listener.onSelected(item);
            }
        });
    }

    /**
     * Shows the menu as a drop-down of anchor, moved by xOffset and yOffset, aligned by gravity.
     */
    public PopupWindow show(View anchor, int xOffset, int yOffset, int gravity) {
        LinearLayout content = new LinearLayout(anchor.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        if (background != null) {
            content.setBackground(background);
        } else {
            content.setBackgroundColor(Color.WHITE);
        }
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int padding = DensityUtils.dp2px(anchor.getContext(), 12);
        for (final String item : items) {
            TextView itemView = new TextView(anchor.getContext());
            itemView.setText(item);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding(padding * 2, padding, padding * 2, padding);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            content.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, xOffset, yOffset, gravity);
        return popupWindow;
    }
}
