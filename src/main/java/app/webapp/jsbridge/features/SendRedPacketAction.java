/*
 * Sends a red packet for CLIENT_SEND_REDPACKET through a chain of activity results. execute shows
 * a popup menu at the web client's anchor, and choosing group or person starts a picker for a
 * result. The picked contact or conversation becomes a RedPaperParam for the packet creation
 * screen. When that screen returns OK, sendRedPacket builds an IM text message carrying the
 * attachment, sends it through ChatRecordManager and finishes the pay action on the web client.
 * The three request codes keep these results apart in onActivityResult.
 */
package app.webapp.jsbridge.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.ui.WebClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.umeng.analytics.MobclickAgent;

import app.attachment.AttachmentTitleHelper;
import app.chat.message.MessageItem;
import app.attachment.videoupload.ChatRecordManager;
import app.chat.popup.SendMenuPopup;
import chat.conversation.ui.CreateRedPacketFragment;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送红包
 */
@Protocol(name = "CLIENT_SEND_REDPACKET")
public class SendRedPacketAction extends BaseProtocol {

    /**
     * Person and group picks lead to packet creation, and the OK result from packet creation sends
     * the message.
     */
    public final static int REQUEST_SEND_PACKET = 0xFFF1;
    public final static int REQUEST_PICK_PERSON = 0xFFF2;
    public final static int REQUEST_PICK_GROUP = 0xFFF3;

    public SendRedPacketAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * The menu pops up from the bottom at the web client's anchor view and only decides which
     * picker opens.
     */
    private void showSendMenu(String params) {
        SendMenuPopup sendMenu = new SendMenuPopup(activity);
        sendMenu.setListener(new SendMenuPopup.Listener() {
            @Override
            public void onChooseGroup() {
                openGroupPicker();
            }

            @Override
            public void onChoosePerson() {
                openPersonPicker();
            }
        });
        sendMenu.showAtLocation(webClient.getAnchor(), Gravity.BOTTOM, 0, 0);
    }

    private void openGroupPicker() {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra("title", activity.getString(R.string.red_packet_choose_group_chat));
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode60);
        startActivityForResult(intent, REQUEST_PICK_GROUP);
    }

    private void openPersonPicker() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupNewMember2Activity.class);
        // The shared selection holder is reset to empty first, because the result handler falls
        // back to it when the picker returns no selectedItems list.
        ContactSelectionHolder.setSelected(new ArrayList<ContactPersonInfo>());
        bundle.putParcelableArrayList("selectedDeptItems", new ArrayList<ContactPersonInfo>());
        bundle.putInt("NEWJSP", 1);
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode11);
        bundle.putString("pageTitle", activity.getString(R.string.red_packet_choose_person));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PICK_PERSON);
    }

    @Override
    public void execute(String params) {
        showSendMenu(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SEND_PACKET) {
            if (resultCode == Activity.RESULT_OK) {
                // packetType defaults to 0 when absent; like a missing attachment or attachs, this
                // makes sendRedPacket return without sending.
                Attachment att = data.getParcelableExtra("attachment");
                int type = data.getIntExtra("packetType", 0);
                RedPaperParam paperParam = data.getParcelableExtra("attachs");
                sendRedPacket(att, type, paperParam);
            }
        } else if (requestCode == REQUEST_PICK_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ContactPersonInfo> tem =
                        data.getParcelableArrayListExtra("selectedItems");
                if (tem == null) {
                    // 通讯录
                    tem = ContactSelectionHolder.getSelected(true);
                }
                // Only the first picked person is used, and an empty selection ends the flow.
                if (tem == null || tem.isEmpty()) {
                    return;
                }
                ContactPersonInfo personInfo = tem.get(0);
                // The creation screen is started for a result, so its reply comes back here under
                // REQUEST_SEND_PACKET.
                Intent intent1 = new Intent(activity, CreateRedPacketFragment.class);
                RedPaperParam param = new RedPaperParam();
                // Stype is "2" for a person here and "1" for a group below; sid holds the uid or
                // conversation id, which later becomes the message recipient.
                param.setStype("2");
                param.setSid(personInfo.getUid());
                param.setName(personInfo.getShowName());
                intent1.putExtra("attachs", param);
                intent1.putExtra("personId", personInfo.getUid());
                intent1.putExtra("pic", personInfo.getPic());
                launchForResult(intent1, REQUEST_SEND_PACKET);
            }
        } else if (requestCode == REQUEST_PICK_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ConversationInfo> tem =
                        data.getParcelableArrayListExtra("selectedItems");
                if (tem != null && !tem.isEmpty()) {
                    // Only the first selected conversation is used, and a null or empty list does
                    // nothing.
                    ConversationInfo conversationInfo = tem.get(0);
                    Intent intent1 = new Intent(activity, CreateRedPacketFragment.class);
                    RedPaperParam param = new RedPaperParam();
                    param.setStype("1");
                    param.setSid(conversationInfo.getId());
                    param.setName(conversationInfo.getTitle());
                    intent1.putExtra("attachs", param);
                    intent1.putExtra("emGroupId", conversationInfo.getId());
                    intent1.putExtra("chatType", conversationInfo.getType());
                    intent1.putExtra("imageResource", conversationInfo.getImageResourse());
                    // The cast requires getListPic to return an actual ArrayList.
                    intent1.putStringArrayListExtra("listPic",
                            (ArrayList<String>) conversationInfo.getListPic());
                    launchForResult(intent1, REQUEST_SEND_PACKET);
                }
            }
        }
    }

    private void sendRedPacket(Attachment att, int redPacketType, RedPaperParam paperParam) {
        // If any part is missing, nothing is sent, the toast is not shown and the action is not
        // finished.
        if (att == null || redPacketType == 0 || paperParam == null) {
            return;
        }

        // The attachment is serialised with Gson and parsed back into a JSONObject for the
        // message's attachment attribute; the text body shows the title in brackets, for example
        // "[title]".
        String redPacketInfo = GsonProvider.getGson().toJson(att);
        EMMessage redPacketMessage =
                EMMessage.createSendMessage(EMMessage.Type.TXT);
        redPacketMessage.addBody(new EMTextMessageBody(
                "[" + AttachmentTitleHelper.getTitle(att) + "]"));
        try {
            redPacketMessage.setAttribute("attachment", new JSONObject(redPacketInfo));
        } catch (
                JSONException e) {
            e.printStackTrace();
        }

        // Type 3 keeps whatever chat type createSendMessage set; every other type is sent as a
        // group chat.
        if (redPacketType != 3) {
            redPacketMessage.setChatType(EMMessage.ChatType.GroupChat);
        }

        // The recipient is the sid from the picker step: a person's uid or a conversation id.
        redPacketMessage.setTo(paperParam.getSid());

        ArrayList<MessageItem> listMessage = new ArrayList<MessageItem>();
        // A fresh, empty message list is given to the record manager just for this send.
        ChatRecordManager manager = new ChatRecordManager(activity, listMessage);
        manager.sendMessageWithAttachment(redPacketMessage, att, false);
        // The success toast appears as soon as sendMessageWithAttachment returns.
        ToastUtils2.showToast(activity, "发送成功");

        // The action is finished under the CLIENT_OPEN_PAY name, not under this class's protocol
        // name, and an analytics event is logged afterwards.
        client.finishAction("CLIENT_OPEN_PAY");
        MobclickAgent.onEvent(activity, "sendMessage");
    }

}
