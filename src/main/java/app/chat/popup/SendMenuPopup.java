package app.chat.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/**
 * Bottom menu asking where a red packet goes: to a group or to a person. A pick closes the menu
 * and tells the Listener; cancel only closes it.
 */
public class SendMenuPopup extends PopupWindow implements View.OnClickListener {

    public interface Listener {
        void onChooseGroup();

        void onChoosePerson();
    }

    public Listener listener;

    public SendMenuPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_send_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View contentView = getContentView();
        contentView.findViewById(R.id.tv_send_to_group).setOnClickListener(this);
        contentView.findViewById(R.id.tv_send_to_person).setOnClickListener(this);
        contentView.findViewById(R.id.tv_send_cancel).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_send_to_group) {
            listener.onChooseGroup();
        } else if (id == R.id.tv_send_to_person) {
            listener.onChoosePerson();
        }
    }
}
