/*
 * Full-screen popup with give-up, save-draft and cancel items that closes itself and then reports
 * the choice to an optional DraftMenuListener. The constructor inflates the layout, sends the
 * three items and the root view to the same onClick, and sets up a focusable, outside-touchable
 * window that fills the screen. onClick finds the tapped view by identity and calls the matching
 * callback. setListener can be called at any point before a tap.
 */
package notice.popup;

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
public class NoticeDraftMenu extends PopupWindow implements View.OnClickListener {
    public TextView giveUpItem;
    public TextView saveDraftItem;
    public TextView cancelItem;
    public View contentView;
    public DraftMenuListener listener;

    public interface DraftMenuListener {
        void onGiveUp();
        void onSaveDraft();
        void onCancel();
    }

    public NoticeDraftMenu(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.create_notice_draft_menu, null);
        giveUpItem = (TextView) contentView.findViewById(R.id.btnGive_up);
        saveDraftItem = (TextView) contentView.findViewById(R.id.btnSave_draft);
        // The cancel id comes from a different R class than the other items, but it must still
        // exist in create_notice_draft_menu; otherwise findViewById returns null and the
        // setOnClickListener call below throws.
        cancelItem = (TextView)
                contentView.findViewById(com.elnoren.ocr.R.id.btnCancel);
        giveUpItem.setOnClickListener(this);
        saveDraftItem.setOnClickListener(this);
        cancelItem.setOnClickListener(this);
        // The root listens too, so a tap on the area around the three items closes the menu.
        contentView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // The background is transparent, so the screen beneath stays visible behind this
        // full-screen window.
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);

    }

    public void setListener(DraftMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each item closes the popup first and then notifies, so the callback runs with the menu
        // already gone; with no listener set, a tap only closes it.
        if (v.equals(giveUpItem)) {
            dismiss();
            if (listener != null)
                listener.onGiveUp();
        } else if (v.equals(saveDraftItem)) {
            dismiss();
            if (listener != null)
                listener.onSaveDraft();
        } else if (v.equals(cancelItem)) {
            dismiss();
            if (listener != null)
                listener.onCancel();
        } else if (v.equals(contentView)) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
