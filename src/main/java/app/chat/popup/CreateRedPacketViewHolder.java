package app.chat.popup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;

/**
 * Views of the create-red-packet page (fragment_create_red_packet).
 */
public class CreateRedPacketViewHolder {
    public View backButton;
    public TextView titleText;
    public View loadingView;
    public ImageView avatarView;
    public GroupAvatar avatarGroupView;
    public TextView nameText;
    public TextView memberCountView;
    public View pickerButton;
    public View countRow;
    public TextView countLabel;
    public EditText countEdit;
    public View countHint;
    public TextView modeText;
    public TextView switchButton;
    public View totalRow;
    public TextView amountLabel;
    public EditText moneyEdit;
    public View moneyHint;
    public EditText blessEdit;
    public View prizeLayout;
    public CheckBox prizeCheckBox;
    public View prizeHint;
    public View prizeBlessView;
    public View permissionLayout;
    public CheckBox permissionCheckBox;
    public View permissionHint;
    public View hintView;
    public EditText pvEdit;
    public EditText noteCountEdit;
    public EditText followCountEdit;
    public EditText subCountEdit;
    public EditText readDurationEdit;
    public TextView amountText;
    public TextView errorText;
    public TextView sendButton;

    public CreateRedPacketViewHolder(View root) {
        backButton = root.findViewById(R.id.rp_back);
        titleText = root.findViewById(R.id.rp_title);
        loadingView = root.findViewById(R.id.rp_loading);
        avatarView = root.findViewById(R.id.rp_avatar);
        avatarGroupView = root.findViewById(R.id.rp_avatar_group);
        nameText = root.findViewById(R.id.rp_name);
        memberCountView = root.findViewById(R.id.rp_member_count);
        pickerButton = root.findViewById(R.id.rp_picker);
        countRow = root.findViewById(R.id.rp_count_row);
        countLabel = root.findViewById(R.id.rp_count_label);
        countEdit = root.findViewById(R.id.rp_count_edit);
        countHint = root.findViewById(R.id.rp_count_hint);
        modeText = root.findViewById(R.id.rp_mode_text);
        switchButton = root.findViewById(R.id.rp_switch);
        totalRow = root.findViewById(R.id.rp_total_row);
        amountLabel = root.findViewById(R.id.rp_amount_label);
        moneyEdit = root.findViewById(R.id.rp_money_edit);
        moneyHint = root.findViewById(R.id.rp_money_hint);
        blessEdit = root.findViewById(R.id.rp_bless_edit);
        prizeLayout = root.findViewById(R.id.rp_prize_layout);
        prizeCheckBox = root.findViewById(R.id.rp_prize_check);
        prizeHint = root.findViewById(R.id.rp_prize_hint);
        prizeBlessView = root.findViewById(R.id.rp_prize_bless);
        permissionLayout = root.findViewById(R.id.rp_permission_layout);
        permissionCheckBox = root.findViewById(R.id.rp_permission_check);
        permissionHint = root.findViewById(R.id.rp_permission_hint);
        hintView = root.findViewById(R.id.rp_hint);
        pvEdit = root.findViewById(R.id.rp_pv_edit);
        noteCountEdit = root.findViewById(R.id.rp_note_count_edit);
        followCountEdit = root.findViewById(R.id.rp_follow_count_edit);
        subCountEdit = root.findViewById(R.id.rp_sub_count_edit);
        readDurationEdit = root.findViewById(R.id.rp_read_duration_edit);
        amountText = root.findViewById(R.id.rp_amount_text);
        errorText = root.findViewById(R.id.rp_error);
        sendButton = root.findViewById(R.id.rp_send);
    }
}
