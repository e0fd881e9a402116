/*
 * Builds a red packet for a chat, sends it to the server and hands the paid packet back to the
 * host activity as an attachment. onAttach reads the arguments and picks either a single recipient
 * (toUid) or a group (memberCount). onActivityCreated sets the mode, wires the listeners and
 * starts loading limits and greeting texts. Every edit goes through refreshSendButton and then
 * validateInput, which recompute the shared money field in fen and enable or disable sending
 * against the cfg limits. sendPacketRequest posts the form with a uuid that is reused until the
 * input changes, opens the payment screen, and a RESULT_OK from that screen triggers returnResult.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.RedPacketForPay;
import com.elnoren.mobile.chat.bean.RedPacketBless;
import com.elnoren.mobile.chat.bean.RedPacketCfg;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMGroup;

import app.base.BaseFragment;
import app.contacts.selection.ContactSelectionHolder;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.json.GsonFactory;
import app.main.base.statusbar.StatusBarUtil;
import app.net.http.HttpHelper;
import chat.model.GroupWrapper;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ChatManager;
import app.chat.popup.CreateRedPacketViewHolder;
import app.datalist.ListRequestCodes;
import app.api.ApiUrls;
import app.list.IntentRouter;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import pay.ui.PayFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in fields that the listeners and callbacks share. The doInBackground bodies
 * handed to executor only do HTTP and JSON parsing. Views and fields change only in listeners and
 * in onComplete/onError callbacks.
 */
public class CreateRedPacketFragment extends BaseFragment {

    /**
     * These request codes tell onActivityResult which screen answered: the payment screen, the
     * single-person picker or the group-chat picker.
     */
    public static final int REQUEST_PAY = 0xFFF1; // 支付
    public static final int REQUEST_MEMBER_PICK = 0xFFF2;
    public static final int REQUEST_GROUP_PICK = 0xFFF3;

    /**
     * Created in onCreateView, and nearly every method dereferences it, so none of them may run
     * before the view exists.
     */
    public CreateRedPacketViewHolder binding;
    /**
     * Set from the server response in sendPacketRequest and read by returnResult after payment; it
     * stays null until a create request has succeeded.
     */
    public AttRedPacket attRedPacket;
    public Activity hostActivity;

    public int conversationType;
    public int packetType = 1; // 1 手气 2 普通 3 专属
    /**
     * For lucky packets this is the entered total. For the other types it is the per-packet entry
     * times the count. Written by setAmount and refreshMode, and read by the send check and the
     * request parameters.
     */
    public int money; // 总金额（单位：分）
    public String pic; // 接收方头像
    public ArrayList<String> picList;
    /**
     * If this is non-empty when onActivityCreated runs, the form switches to type 3; the member
     * picker can replace it later.
     */
    public String toUid; // 接收方ID（专属红包）
    public RedPaperParam redPaperParam;
    public int chatType;
    public int imageResource;
    /**
     * Two threads, so the config and greeting loads that loadConfig starts together can run at the
     * same time; a send request queues behind them if both are still busy. Shut down in onDestroy.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Comes from the arguments or the cached group in onAttach, or from the group picker; it only
     * drives the member-count label.
     */
    public int memberCount = 0;
    /**
     * Starts as a fresh RedPacketCfg and is replaced in loadConfig's callback, which also fills in
     * fee and size defaults when they come back as 0.
     */
    public RedPacketCfg cfg = new RedPacketCfg();
    public RedPacketBless bless;

    /**
     * Null means the next send makes a new value. Any edit, mode switch or resume clears it, so
     * repeated taps on send with unchanged input reuse one value; a successful create clears it
     * too.
     */
    public String uuid = null;
    /**
     * Used only to post the delayed keyboard hide in loadConfig.
     */
    public Handler handler = new Handler();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding.titleText.setText(getString(R.string.send_red_packet));
        // A conversation type other than the four listed needs either a group size or a recipient;
        // with neither, the screen shows a toast and closes.
        if (conversationType != ListRequestCodes.requestCode1
                && conversationType != ListRequestCodes.requestCode2
                && conversationType != ListRequestCodes.requestCode28
                && conversationType != ListRequestCodes.requestCode53
                && memberCount == 0
                && TextUtils.isEmpty(toUid)) {
            ToastUtils2.showToast(hostActivity, "获取信息失败！");
            hostActivity.finish();
            return;
        }

        // A single recipient forces the exclusive type 3 and shows one avatar. Otherwise the group
        // avatar view is used: a fixed logo for chatType 11, and the argument picture list for
        // other chats.
        if (!TextUtils.isEmpty(toUid)) {
            packetType = 3;
            binding.avatarView.setVisibility(View.VISIBLE);
            binding.avatarGroupView.setVisibility(View.GONE);
            CommonUtils2.loadImage(hostActivity, pic, binding.avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        } else {
            binding.avatarView.setVisibility(View.GONE);
            binding.avatarGroupView.setVisibility(View.VISIBLE);
            if (chatType == 11) {
                // An imageResource of 0 or less, including a missing argument that reads as 0,
                // falls back to the course logo.
                binding.avatarGroupView.setImageResource(imageResource<=0? R.drawable.resource_course_logo : imageResource);
            }else{
                binding.avatarGroupView.setImage(picList);
            }
        }

        if (redPaperParam != null) {
            binding.nameText.setText(redPaperParam.getName());
        }
        updateCountLabel();
        bindListeners();
        loadConfig();
    }

    /**
     * Recomputes money from the two edit fields and shows at most one error line. Each failing
     * check zeroes money, so refreshSendButton, which calls this first, then disables sending.
     * Example for a normal packet: amount 2.50 with count 4 gives 250 × 4 = 1000 fen, which passes
     * under the default limit of 20000.
     */
    public void validateInput() {
        String countStr = binding.countEdit.getText().toString();
        // A non-numeric count only zeroes money and falls through; the amount step below then sets
        // money again from the amount field.
        if (!countStr.isEmpty()) {
            try {
                int count = Integer.parseInt(countStr);
                if (count > cfg.getSize()) {
                    binding.errorText.setVisibility(View.VISIBLE);
                    binding.errorText.setText("一次最多可发" + cfg.getSize() + "个红包");
                    setAmount(0);
                    return;
                }
            } catch (NumberFormatException e) {
                setAmount(0);
            }
        }

        String moneyStr = binding.moneyEdit.getText().toString();
        if (!moneyStr.isEmpty()) {
            try {
                binding.moneyEdit.setTextColor(0xff333333);
                int fee = toFen(moneyStr);
                // Types 2 and 3 treat the entry as the amount per packet, so the total is that fee
                // times the count, and a blank count counts as one packet. intValue on the product
                // drops any overflow bits beyond int.
                if (packetType != 1) {
                    int count = readPacketCount();
                    if (count == 0) count = 1;
                    BigDecimal total = new BigDecimal(fee).multiply(new BigDecimal(count));
                    fee = total.intValue();
                }
                // Checked after the multiplication, so the limit applies to the total that will be
                // paid, not to one packet.
                if (fee > getPacketLimit()) {
                    binding.errorText.setVisibility(View.VISIBLE);
                    binding.errorText.setText("单次支付总额不可超过" + getFormattedLimit());
                    setAmount(0);
                    return;
                }
                setAmount(fee);
            } catch (NumberFormatException e) {
                setAmount(0);
            }
        } else {
            setAmount(0);
        }
        int count = readPacketCount();
        // Each lucky packet needs at least 1 fen, so a total smaller than the count is rejected: 5
        // fen over 10 packets fails, 10 fen over 10 passes.
        if (packetType == 1 && money > 0 && count > 0 && money < count) {
            binding.errorText.setVisibility(View.VISIBLE);
            binding.errorText.setText("单个红包金额不可低于0.01元");
            setAmount(0);
            return;
        }
        binding.errorText.setVisibility(View.GONE);
    }

    /**
     * Returns the limit in fen. The prize limit applies when the prize box is ticked; otherwise
     * the regular fee limit applies, which defaults to 20000 after loadConfig.
     */
    private int getPacketLimit() {
        return binding.prizeCheckBox.isChecked()
                ? cfg.getPrizeFee() : cfg.getFee();
    }

    /**
     * Returns the label that matches the limit getPacketLimit uses; it appears only in the
     * over-limit error text.
     */
    private String getFormattedLimit() {
        return binding.prizeCheckBox.isChecked()
                ? cfg.getFormartPrizeFee() : cfg.getFormartFee();
    }

    /**
     * An exclusive packet always counts as one. Otherwise a blank or non-numeric count gives 0,
     * which refreshSendButton treats as invalid.
     */
    private int readPacketCount() {
        if (packetType==3) return 1;
        String countText = binding.countEdit.getText().toString();
        int count = 0;
        try {
            count = Integer.parseInt(countText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Lays out the count section for the current packetType. It also runs after the group picker
     * changes memberCount. Group modes show the member total, reformat the amount through
     * refreshMode and focus the count; type 3 hides the count and total rows and focuses the
     * amount.
     */
    private void updateCountLabel() {
        if (packetType != 3) {
            if (memberCount > 0) {
                String memberStr;
                // Both wordings put memberCount into a %d placeholder; requestCode1 uses a fixed
                // string, other types use the resource.
                if (conversationType == ListRequestCodes.requestCode1) {
                    memberStr = String.format("本小组共%d人", memberCount);
                } else {
                    memberStr = String.format(getString(R.string.red_packet_group_person), memberCount);
                }
                binding.memberCountView.setText(memberStr);
            } else {
                // A member count of 0 hides the label but still leaves the count field usable.
                binding.memberCountView.setVisibility(View.GONE);
            }
            refreshMode();
            binding.countEdit.requestFocus();
        } else {
            binding.countLabel.setVisibility(View.GONE);
            binding.memberCountView.setVisibility(View.GONE);
            binding.countRow.setVisibility(View.GONE);
            binding.amountLabel.setText(getString(R.string.red_packet_total_sum));
            binding.totalRow.setVisibility(View.GONE);
            binding.moneyEdit.requestFocus();
        }
    }

    private void bindListeners() {
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });

        // 3 − packetType flips 1 and 2, and refreshMode then converts the amount field between
        // total and per-packet values. The uuid is cleared because the request parameters change.
        binding.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uuid = null;
                packetType = 3 - packetType;
                refreshMode();
            }
        });

        binding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPacketRequest();
            }
        });
        // Starts unclickable; only refreshSendButton turns it on, once every check passes.
        binding.sendButton.setClickable(false);

        // Colours the count red when it is not a number or exceeds cfg size, toggles the
        // placeholder hint, then rechecks the whole form.
        binding.countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.isEmpty()) {
                    try {
                        binding.countHint.setVisibility(View.GONE);
                        // Throwing here reuses the catch branch, so an over-limit count and a
                        // non-numeric count get the same red colour.
                        if (Integer.parseInt(str) > cfg.getSize()) {
                            throw new NumberFormatException("");
                        }
                        binding.countEdit.setTextColor(0xff333333);
                    } catch (NumberFormatException e) {
                        binding.countEdit.setTextColor(0xffd95248);
                    }
                } else {
                    binding.countHint.setVisibility(View.VISIBLE);
                }
                refreshSendButton();
            }
        });
        // Keeps the amount to two decimals and turns a leading dot into "0.". With "1.23" in the
        // field the dot is at index 1 and 4 − 1 = 3 > 2, so input with the cursor after the dot is
        // dropped; with "1.2", 3 − 1 = 2, so one more digit is accepted. Input before the dot is
        // not limited.
        binding.moneyEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String strInput = source.toString();
                String text = dest.toString();
                if (0 == text.length() && strInput.equals(".")) {
                    return "0" + strInput;
                } else if ((text.contains(".") && (text.length() - text.indexOf(".") > 2))
                        && binding.moneyEdit.getSelectionStart() > text.indexOf(".")) {
                    return "";
                } else {
                    return strInput;
                }
            }
        }});
        // Repeats validateInput's amount arithmetic so it can colour the field red when the total
        // is over the limit, storing money only when it fits. refreshSendButton then recomputes
        // money from scratch, and the prize hint is re-evaluated against the new money.
        binding.moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.isEmpty()) {
                    try {
                        binding.moneyHint.setVisibility(View.GONE);
                        binding.moneyEdit.setTextColor(0xff333333);
                        int amount = toFen(str);
                        if (packetType != 1) {
                            int count = readPacketCount();
                            if (count == 0) count = 1;
                            BigDecimal total = new BigDecimal(amount).multiply(new BigDecimal(count));
                            amount = total.intValue();
                        }
                        if (amount > getPacketLimit()) {
                            throw new NumberFormatException("");
                        }
                        setAmount(amount);
                    } catch (NumberFormatException e) {
                        binding.moneyEdit.setTextColor(0xffd95248);
                    }
                } else {
                    binding.moneyHint.setVisibility(View.VISIBLE);
                }
                refreshSendButton();
                updateLuckyVisibility();
            }
        });
        // The greeting becomes the request title, so any change clears the uuid.
        binding.blessEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // All five permission fields share one watcher because checkFlowerPermission reads them
        // during every send check.
        binding.pvEdit.addTextChangedListener(textWatcher);
        binding.noteCountEdit.addTextChangedListener(textWatcher);
        binding.followCountEdit.addTextChangedListener(textWatcher);
        binding.subCountEdit.addTextChangedListener(textWatcher);
        binding.readDurationEdit.addTextChangedListener(textWatcher);

        // Ticking the prize box changes the limit, the greeting hint and whether the prize hint
        // shows, so all three are refreshed.
        binding.prizeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshSendButton();
                updateBlessHint();
                updateLuckyVisibility();
            }
        });
        // While the box is unchecked the permission fields are hidden and checkFlowerPermission
        // always passes.
        binding.permissionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    binding.permissionLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.permissionLayout.setVisibility(View.GONE);
                }
                refreshSendButton();
            }
        });

        // Type 3 picks one person; the other types pick a group chat.
        binding.pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (packetType == 3) {
                    openMemberPicker();
                } else {
                    openGroupPicker();
                }
            }
        });
    }

    /**
     * Clears ContactSelectionHolder first, so the fallback in onActivityResult cannot pick up an
     * earlier selection. It then opens the member picker with an empty preset department list.
     */
    private void openMemberPicker() {
        Bundle bundle = new Bundle();

        Intent addMemberIntent = new Intent(hostActivity, AddGroupNewMember2Activity.class);
        ContactSelectionHolder.setSelectedItems(new ArrayList<>());
        bundle.putParcelableArrayList("selectedDeptItems", new ArrayList<Parcelable>());
        bundle.putInt("NEWJSP", 1);
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode11);
        bundle.putString("pageTitle", hostActivity.getString(R.string.red_packet_choose_person));
        addMemberIntent.putExtras(bundle);
        startActivityForResult(addMemberIntent, REQUEST_MEMBER_PICK);
    }

    private void openGroupPicker() {
        Intent intent = new Intent(hostActivity, MyChatGroupsActivity.class);
        intent.putExtra("title", hostActivity.getString(R.string.red_packet_choose_group_chat));
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode60);
        startActivityForResult(intent, REQUEST_GROUP_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                // Payment is done, so the attachment built from attRedPacket goes back to the
                // host.
                returnResult();
            }
        } else if (requestCode == REQUEST_MEMBER_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker may return the list in the intent extra or only through
                // ContactSelectionHolder; the holder is read when the extra is missing.
                ArrayList<ContactPersonInfo> personInfoList = data.getParcelableArrayListExtra("selectedItems");
                if (personInfoList == null) {
                    personInfoList = ContactSelectionHolder.getSelectedItems(true);
                }
                if (personInfoList == null || personInfoList.isEmpty()) return;
                ContactPersonInfo personInfo = personInfoList.get(0);
                if (personInfo != null) {
                    toUid = personInfo.getUid();
                    binding.nameText.setText(personInfo.getShowName());
                    CommonUtils2.loadImage(hostActivity, personInfo.getPic(), binding.avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
                    // redPaperParam is serialized into the request's attachs, so the chosen person
                    // is written there as well as into toUid.
                    if (redPaperParam != null) {
                        redPaperParam.setSid(personInfo.getUid());
                        redPaperParam.setName(personInfo.getShowName());
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ConversationInfo> conversationInfoList = data.getParcelableArrayListExtra("selectedItems");
                if (conversationInfoList == null || conversationInfoList.isEmpty()) return;
                ConversationInfo info = conversationInfoList.get(0);
                if (info != null) {
                    GroupWrapper wrapper = ChatManager.getGroupInfo(info.getId());
                    binding.nameText.setText(info.getTitle());
                    // Type 11 chats get the class-chat icon or the course logo, depending on the
                    // cached group; other chats get an avatar built from the group's pictures.
                    if(info.getType() == 11){
                        if (ConversationManager.isClassGroup(wrapper)){
                            binding.avatarGroupView.setImageResource(R.drawable.icon_class_chat);
                        }else{
                            binding.avatarGroupView.setImageResource(R.drawable.resource_course_logo);
                        }
                    }else{
                        binding.avatarGroupView.setImage(ConversationManager.getInstance(hostActivity).getGroupListPic(wrapper, new ArrayList<String>()));
                    }
                    if (redPaperParam != null) {
                        redPaperParam.setSid(info.getId());
                        redPaperParam.setName(info.getTitle());
                    }
                    // The member count only changes when the group is in the cache; otherwise the
                    // earlier count and label stay.
                    EMGroup group = ChatManager.getGroupCached(info.getId());
                    if (group!=null){
                        memberCount = group.getMemberCount();
                        updateCountLabel();
                    }
                }
            }
        }
    }

    /**
     * Rewrites the amount field for the current mode. Lucky mode shows money as the total. Other
     * modes turn the total into a per-packet amount, rounded half-up, and shrink money to that
     * amount times the count: 1000 fen over 3 packets gives 333 each and a total of 999.
     */
    private void refreshMode() {
        if (packetType == 1) {
            binding.amountLabel.setText(getString(R.string.red_packet_total_sum));
            binding.totalRow.setVisibility(View.VISIBLE);
            if (money > 0) {
                // setText fires the amount watcher, which recomputes money from the new text.
                binding.moneyEdit.setText(formatFen(money));
            }
            binding.modeText.setText(getString(R.string.is_hand_air_red_packet));
            binding.switchButton.setText(getString(R.string.change_common_red_packet));
        } else {
            binding.amountLabel.setText(getString(R.string.red_packet_single_amount));
            binding.totalRow.setVisibility(View.GONE);
            if (money > 0) {
                int count = readPacketCount();
                // With a count of 0 or 1 the field is left as it was.
                if (count > 1) {
                    BigDecimal amount = new BigDecimal(money).divide(new BigDecimal(count), 0, BigDecimal.ROUND_HALF_UP);
                    int fee = amount.intValue();
                    BigDecimal total = amount.multiply(new BigDecimal(count));
                    money = total.intValue();
                    binding.moneyEdit.setText(formatFen(fee));
                    binding.amountText.setText("￥" + formatFen(money));
                }
            }
            binding.modeText.setText(getString(R.string.is_common_red_packet));
            binding.switchButton.setText(getString(R.string.change_hand_air_red_packet));
        }
    }

    /**
     * Runs validateInput first so money is current. Sending is enabled only if the count is 1 to
     * cfg size, money is positive and within the limit, each packet gets at least 1 fen and the
     * permission check passes. Example: count 5 with money 4 fails because 5 > 4.
     */
    private void refreshSendButton() {
        validateInput();
        int count = readPacketCount();
        if (count < 1 || count > cfg.getSize()
                || money<=0 || money > getPacketLimit() || count > money
                || !checkFlowerPermission()) {
            binding.hintView.setVisibility(View.VISIBLE);
            binding.sendButton.setBackgroundResource(R.drawable.bg_btn_packet_disable);
            binding.sendButton.setClickable(false);
        } else {
            binding.hintView.setVisibility(View.GONE);
            binding.sendButton.setBackgroundResource(R.drawable.bg_btn_quit_group);
            binding.sendButton.setClickable(true);
        }
    }

    /**
     * Passes when the permission box is off or there is no param object. Otherwise it copies the
     * five fields into redPaperParam's permission flower, creating missing objects, and passes
     * only if their sum is non-zero. Those writes are how the values reach the attachs JSON in
     * sendPacketRequest.
     */
    private boolean checkFlowerPermission(){
        if (!binding.permissionCheckBox.isChecked())
            return true;
        if (redPaperParam==null)
            return true;
        RedPaperParam.Permission permission = redPaperParam.getPermission();
        if (permission == null) {
            permission = new RedPaperParam.Permission();
            redPaperParam.setPermission(permission);
        }
        UserFlowerData flower = permission.getFlower();
        if (flower == null) {
            flower = new UserFlowerData();
            permission.setFlower(flower);
        }
        flower.setPv(readIntText(binding.pvEdit));
        flower.setNoteCount(readIntText(binding.noteCountEdit));
        flower.setFolowCount(readIntText(binding.followCountEdit));
        flower.setSubCount(readIntText(binding.subCountEdit));
        // The entered duration is stored times 60, so 5 becomes 300.
        flower.setReadDuration(readIntText(binding.readDurationEdit) * 60);
        return flower.getPv() + flower.getNoteCount() + flower.getFolowCount() + flower.getSubCount()
                + flower.getReadDuration() != 0;
    }

    /**
     * Shows the prize hint only for an exclusive packet above 20000 fen (200.00 yuan) while the
     * prize option is visible but unticked.
     */
    private void updateLuckyVisibility() {
        boolean show = binding.prizeLayout.getVisibility() == View.VISIBLE
                && !binding.prizeCheckBox.isChecked()
                && packetType == 3
                && money > 20000;
        binding.prizeHint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The hint is the prize greeting when the box is ticked and that text is non-empty; otherwise
     * it is the regular greeting. bless must not be null here: onAttach sets a default and
     * loadBless may replace it.
     */
    private void updateBlessHint(){
        String bless = null;
        if (binding.prizeCheckBox.isChecked()){
            bless = this.bless.getPrizeBless();
        }else{
            binding.prizeBlessView.setVisibility(View.GONE);
        }
        bless = TextUtils.isEmpty(bless) ? this.bless.getBless() : bless;
        binding.blessEdit.setHint(bless);
    }

    /**
     * Wraps attRedPacket in an Attachment of type 19, adds the packet type and the param object,
     * returns them as RESULT_OK and closes the host.
     */
    public void returnResult() {
        Intent data = new Intent();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(19);
        attachment.setAtt_red_packet(attRedPacket);
        data.putExtra("attachment", attachment);
        data.putExtra("packetType", packetType);
        data.putExtra("attachs", redPaperParam);
        hostActivity.setResult(Activity.RESULT_OK, data);
        hostActivity.finish();
    }

    /**
     * Fetches the limits config on executor and starts loadBless on the same pool. The callback
     * fills defaults and decides which optional sections appear.
     */
    private void loadConfig() {
        final String url = ApiUrls.buildVipRedPacketCfgUrl(hostActivity);
        binding.loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<RedPacketCfg>>() {
            @Override
            public TData<RedPacketCfg> doInBackground() {
                String result = null;
                try {
                    result = HttpHelper.getText(url);
                    return GsonFactory.fromJson(result, new TypeToken<TData<RedPacketCfg>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, executor).setCallback(new TaskCallback<TData<RedPacketCfg>>() {
            @Override
            public void onComplete(TData<RedPacketCfg> data) {
                // The result can arrive after the screen has closed; the callback then returns
                // before touching any view.
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }
                binding.loadingView.setVisibility(View.GONE);
                // A result of 1 counts as success. Any other result, or a null from a failed
                // request, falls back to an empty config.
                if (data != null && data.getResult() == 1) {
                    cfg = data.getData();
                    if (cfg.getShowPrize() == 1) {
                        cfg.setFormartPrizeFee(formatFen(cfg.getPrizeFee()) + "元");
                    }
                } else {
                    cfg = new RedPacketCfg();
                }
                // A missing limit becomes 20000 fen with the label "200元", and a missing size
                // becomes 200 packets.
                if (cfg.getFee()==0){
                    cfg.setFee(20000);
                    cfg.setFormartFee("200元");
                }
                if (cfg.getSize()==0){
                    cfg.setSize(200);
                }
                // The prize section appears only for exclusive packets when the config enables it.
                if (packetType == 3 && cfg.getShowPrize() == 1) {
                    binding.prizeLayout.setVisibility(View.VISIBLE);
                    updateLuckyVisibility();
                }
                if(cfg.getPermission() == 1) {
                    binding.permissionHint.setVisibility(View.VISIBLE);
                }

                if (packetType!=3) {
                    CommonUtils2.showSoftInput3(hostActivity, binding.countEdit);
                }else{
                    CommonUtils2.showSoftInput3(hostActivity, binding.moneyEdit);
                }
            }

            @Override
            public void onError(Throwable e) {
                binding.loadingView.setVisibility(View.GONE);
            }
        });
        // Hides the keyboard for the greeting field 100 ms after the load starts; the config
        // callback later opens it on the count or amount field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils2.hideSoftInput(hostActivity, binding.blessEdit);
            }
        }, 100);
        loadBless();
    }

    /**
     * Replaces the default greeting when the server answers with result 1; on any failure the
     * default from onAttach stays.
     */
    private void loadBless(){
        final String url = ApiUrls.buildRedPacketBlessUrl(hostActivity);
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<RedPacketBless>>() {
            @Override
            public TData<RedPacketBless> doInBackground() {
                String result = null;
                try {
                    result = HttpHelper.getText(url);
                    return GsonFactory.fromJson(result, new TypeToken<TData<RedPacketBless>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, executor).setCallback(new TaskCallback<TData<RedPacketBless>>() {
            @Override
            public void onComplete(TData<RedPacketBless> data) {
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (data != null && data.getResult() == 1) {
                    bless = data.getData();
                    updateBlessHint();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Checks the greeting, works out the per-packet fee, then posts the form. On success it opens
     * the payment screen with REQUEST_PAY, and onActivityResult finishes the flow from there.
     */
    private void sendPacketRequest() {
        String bless = binding.blessEdit.getText().toString().trim();
        // This check runs before the hint fallback below, so a ticked prize box needs typed text
        // and the hint cannot satisfy it.
        if (binding.prizeCheckBox.isChecked()) {
            if (TextUtils.isEmpty(bless)) {
                ToastUtils2.showToast(hostActivity, "奖金说明不能为空");
                return;
            }
        }
        final String url = ApiUrls.packetSendUrl();
        binding.loadingView.setVisibility(View.VISIBLE);
        // An empty greeting is sent as the current hint text.
        if (TextUtils.isEmpty(bless)){
            bless = binding.blessEdit.getHint().toString();
        }
        final int count = readPacketCount();
        int fee;
        // Lucky packets send no per-packet fee. Other types divide money by the count, rounding
        // half-up: 999 fen over 3 gives 333.
        if (packetType==1){
            fee = 0;
        }else{
            BigDecimal average = new BigDecimal(money).divide(new BigDecimal(count), 0, BigDecimal.ROUND_HALF_UP);
            fee = average.intValue();
        }
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }

        // total_fee is sent only for types 1 and 3, and fee only for types other than 1. Example:
        // type 2 with money 999 and count 3 sends total_fee "", fee "333", size "3".
        final Map<String, String> params = new HashMap<>();
        params.put("packetType", packetType + "");
        params.put("total_fee", packetType == 1
                || packetType == 3 ? (money + "") : "");
        params.put("fee", packetType == 1 ? "" : (fee + ""));
        params.put("size", "" + count);
        params.put("title", bless+"");
        // Carries the recipient and any permission values that checkFlowerPermission wrote into
        // redPaperParam.
        String attachs = redPaperParam != null ? GsonProvider.getGson().toJson(redPaperParam) : "";
        params.put("attachs", attachs);
        params.put("uuid", uuid);
        TaskExecutor.getInstance().execute(new BackgroundTask<TMsg<RedPacketForPay>>() {
            @Override
            public TMsg<RedPacketForPay> doInBackground() {
                try {
                    String res = HttpHelper.postFields(url, params);
                    return GsonFactory.fromJson(res, new TypeToken<TMsg<RedPacketForPay>>() {

                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, executor).setCallback(new TaskCallback<TMsg<RedPacketForPay>>() {
            @Override
            public void onComplete(TMsg<RedPacketForPay> info) {
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }
                binding.loadingView.setVisibility(View.GONE);
                if (info == null) {
                    ToastUtils2.showToast(hostActivity, "创建红包失败");
                    return;
                }
                // The signed params are wrapped into the orderInfo JSON for the payment screen,
                // together with money, the prize flag and the configured payment type.
                if (info.getResult() == 1) {
                    RedPacketForPay packetInfo = info.getMsg();
                    // Kept so that returnResult can build the attachment once payment reports
                    // RESULT_OK.
                    attRedPacket = packetInfo;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("params", packetInfo.getParams());
                        jsonObject.put("params_sign", packetInfo.getParams_sign());
                        String orderInfo = jsonObject.toString();
                        Intent intent = new Intent(hostActivity, PayFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("money", money);
                        bundle.putString("orderInfo", orderInfo);
                        bundle.putString("orderTitle", getString(R.string.send_red_packet));
                        bundle.putInt("category", 3);
                        bundle.putInt("prize_sign", binding.prizeCheckBox.isChecked() ? 1 : 0);
                        bundle.putString("toUid", toUid);
                        bundle.putString("id", packetInfo.getId());
                        bundle.putString("type", cfg.getPayMent());
                        intent.putExtras(bundle);
                        IntentRouter.startFragmentForResult(CreateRedPacketFragment.this, intent, REQUEST_PAY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A created packet must not reuse this uuid, so the next send gets a fresh
                    // one.
                    uuid = null;
                } else {
                    String errorMsg = info.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "创建红包失败";
                    }
                    ToastUtils2.showToast(hostActivity, errorMsg);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(hostActivity, "创建红包失败");
            }
        });
        // Runs right after the request is queued, not when it completes.
        CommonUtils2.hideSoftInput(hostActivity,binding.blessEdit);
    }

    /**
     * Shared by the five permission fields. Each change clears the uuid and rechecks the form,
     * which also rewrites the values into redPaperParam.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            uuid = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSendButton();
        }
    };

    /**
     * Trims the text; blank or non-numeric input reads as 0.
     */
    private int readIntText(EditText editText) {
        String text = editText.getText().toString().trim();
        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads the arguments before the view exists so that onActivityCreated can pick the mode. It
     * also colours the status bar, using the protection level when protection is active.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        if (AppLifecycleManager.getInstance().isProtectionActive()) {
            StatusBarUtil.setStatusBarColor(activity.getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), 0xffd95248, false);
        } else {
            StatusBarUtil.setStatusBarColor(activity.getWindow(), 0xffd95248, false);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            conversationType = bundle.getInt(ListRequestCodes.extraFrom);
            memberCount = bundle.getInt("memberCount");
            String groupId = bundle.getString("emGroupId");
            redPaperParam = (RedPaperParam) bundle.getParcelable("attachs");
            pic = bundle.getString("pic");
            picList = bundle.getStringArrayList("listPic");
            chatType = bundle.getInt("chatType");
            imageResource = bundle.getInt("imageResource");
            // A group id takes the member count from the cached group and closes the screen if the
            // group is not cached. Without a group id, personId becomes the single recipient.
            if (!TextUtils.isEmpty(groupId)) {
                EMGroup group = ChatManager.getGroupCached(groupId);
                if (group == null) {
                    ToastUtils2.showToast(hostActivity, getString(R.string.fail_to_get_group_chat_info));
                    hostActivity.finish();
                    return;
                }
                memberCount = group.getMemberCount();
            } else {
                toUid = bundle.getString("personId");
            }
            // This default greeting makes updateBlessHint work before, or without, a successful
            // loadBless.
            bless = new RedPacketBless();
            bless.setBless(getString(R.string.red_packet_default_tip));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_red_packet, null);
        binding = new CreateRedPacketViewHolder(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts running loads; callbacks that still arrive check for a destroyed
        // activity.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen, for example from the payment screen, forces a new uuid on the
        // next send.
        uuid = null;
    }

    /**
     * Parses yuan text into whole fen, dropping anything past two decimals: "12.345" gives 1234
     * and "0.5" gives 50. Unparsable text gives 0.
     */
    private int toFen(String yuan){
        try {
            BigDecimal bigDecimal = new BigDecimal(yuan);
            return bigDecimal.multiply(new BigDecimal(100)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Divides by 100 with half-up rounding to two decimals, then groups thousands: 123456 gives
     * "1,234.56" and 5 gives "0.05".
     */
    public String formatFen(int fen) {
        BigDecimal yuan = new BigDecimal(fen);
        BigDecimal fee = yuan.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
        double d = fee.doubleValue();
        NumberFormat numberFormat = new DecimalFormat(",##0.00");
        return numberFormat.format(d);
    }

    /**
     * Rounds half-up to the nearest int: 2.5 gives 3 and 2.4 gives 2.
     */
    public int roundToInt(double value) {
        BigDecimal fee = new BigDecimal(value);
        BigDecimal round = fee.setScale(0, BigDecimal.ROUND_HALF_UP);
        return round.intValue();
    }

    /**
     * Stores money and updates the total label together, so the label always shows the stored
     * value.
     */
    public void setAmount(int amount) {
        money = amount;
        binding.amountText.setText("￥" + formatFen(money));
    }
}
