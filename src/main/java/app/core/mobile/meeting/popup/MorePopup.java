package app.core.mobile.meeting.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.mobile.meeting.MoreActions;

import java.util.ArrayList;
import java.util.List;

/**
 * The lesson room's more popup: one row per action label. A tap closes the popup and reports
 * the label to the listener.
 */
public class MorePopup extends PopupWindow {

    public Context context;
    public MoreActions.OnActionListener listener;
    public LinearLayout itemLayout;
    public List<String> items = new ArrayList<>();

    public MorePopup(Context context, MoreActions.OnActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_lesson_more, null);
        itemLayout = (LinearLayout) contentView.findViewById(R.id.ll_more_items);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        setOutsideTouchable(true);
    }

    public void setOnActionListener(MoreActions.OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rows with one row per label, in the given order.
     */
    public void setItems(List<String> labels) {
        items.clear();
        if (labels != null) {
            items.addAll(labels);
        }
        itemLayout.removeAllViews();
        for (final String label : items) {
            TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_lesson_online_more, itemLayout, false);
            itemView.setText(label);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dismiss();
                    if (listener != null) {
                        listener.onAction(label);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemLayout.addView(itemView);
        }
    }
}
