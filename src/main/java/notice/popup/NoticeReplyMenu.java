/*
 * Full-screen popup with reply, save-all, relay and cancel items. Each item closes the window and
 * then calls the matching ReplyMenuListener method when a listener is set. The constructor
 * inflates and wires the items and sets up a focusable, transparent, screen-filling window. It
 * then reads the isShowReply preference to decide whether save-all and its divider appear. A tap
 * on the root outside the items only closes the menu.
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

import app.image3.PreferenceUtils;

@NBSInstrumented
public class NoticeReplyMenu extends PopupWindow implements View.OnClickListener {
    public TextView replyItem;
    public TextView relayItem;
    public TextView saveAllItem;
    public TextView cancelItem;
    public View replyAllDivider;
    public View contentView;
    public ReplyMenuListener listener;
    public Context context;

    public interface ReplyMenuListener {
        void onReply();
        void onSaveAll();
        void onRelay();
        void onCancel();
    }

    public NoticeReplyMenu(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.notify_reply_menu, null);
        replyItem = (TextView) contentView.findViewById(R.id.btn_save_reply);
        saveAllItem = (TextView) contentView.findViewById(R.id.btn_save_all);
        relayItem = (TextView) contentView.findViewById(R.id.btn_save_relay);
        // This id comes from a different R class, but it must still exist in notify_reply_menu;
        // otherwise the cast gives null and setOnClickListener below throws.
        cancelItem = (TextView)
                contentView.findViewById(com.elnoren.ocr.R.id.btnCancel);
        replyAllDivider = contentView.findViewById(R.id.divider_replay_all);
        cancelItem.setOnClickListener(this);
        replyItem.setOnClickListener(this);
        saveAllItem.setOnClickListener(this);
        relayItem.setOnClickListener(this);
        // The root is wired as well, so a tap outside the items reaches onClick and closes the
        // menu.
        contentView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        // The value defaults to "0" when absent. "1" hides save-all and its divider and shows
        // reply. "2", "0" and any other value show both save-all and reply, and the divider keeps
        // its layout visibility.
        String reply = PreferenceUtils.getString(this.context, "isShowReply", "0");
        if ("1".equals(reply)) {
            saveAllItem.setVisibility(View.GONE);
            replyAllDivider.setVisibility(View.GONE);
            replyItem.setVisibility(View.VISIBLE);
        } else if ("2".equals(reply)) {
            saveAllItem.setVisibility(View.VISIBLE);
            replyItem.setVisibility(View.VISIBLE);
        } else {
            saveAllItem.setVisibility(View.VISIBLE);
            replyItem.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(ReplyMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each branch closes the popup before notifying, so callbacks run with the menu already
        // gone; without a listener a tap only closes it.
        if (v.equals(replyItem)) {
            dismiss();
            if (listener != null)
                listener.onReply();
        } else if (v.equals(cancelItem)) {
            dismiss();
            if (listener != null)
                listener.onCancel();
        } else if (v.equals(saveAllItem)) {
            dismiss();
            if (listener != null)
                listener.onSaveAll();
        } else if (v.equals(relayItem)) {
            dismiss();
            if (listener != null)
                listener.onRelay();
        } else if (v.equals(contentView)) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
