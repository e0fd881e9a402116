/*
 * Full-window popup with three choices for forwarding several messages: one by one, combined, or
 * cancel. Each button closes the window, and the first two then call the matching
 * OnForwardListener method if a listener is set.
 */
package app.chat.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BatchForwardPopup extends PopupWindow implements View.OnClickListener {

    public TextView singleButton;
    public TextView combineButton;
    public TextView cancelButton;
    public OnForwardListener listener;

    public BatchForwardPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_batch_forward_popup, null);
        initViews(view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus, outside touch and a transparent background let the popup take key and touch input
        // while the inflated layout alone decides what is drawn.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
    }

    private void initViews(View view) {
        singleButton = view.findViewById(R.id.tv_single);
        combineButton = view.findViewById(R.id.tv_combine);
        cancelButton = view.findViewById(R.id.tv_cancel);

        singleButton.setOnClickListener(this);
        combineButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(singleButton)) {
            // dismiss runs before the listener for both forward choices, so listener code runs
            // with this window already closed.
            dismiss();
            if (listener != null) {
                listener.onSingleForward();
            }
        } else if (v.equals(combineButton)) {
            dismiss();
            if (listener != null) {
                listener.onCombineForward();
            }
        } else if (v.equals(cancelButton)) {
            // Cancel only closes; no listener method is called.
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setListener(OnForwardListener listener) {
        this.listener = listener;
    }

    public interface OnForwardListener {
        void onSingleForward();

        void onCombineForward();
    }
}
