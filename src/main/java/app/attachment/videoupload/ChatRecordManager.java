package app.attachment.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.MessageLimiteEntity;
import com.elnoren.mobile.chat.dao.MessageLimiteDatabase;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.attachment.AttachmentTitleHelper;
import app.cache.store.Logger2;
import app.chat.message.ChatCommands;
import app.chat.message.MessageActionCallback;
import app.chat.message.MessageItem;
import app.contacts.ContactCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message list of one chat (a conversation or a chat room) and its sending: fills the caller's
 * list of MessageItem from the conversation one page at a time, loads older pages on demand and
 * sends or resends messages.
 */
public class ChatRecordManager {

    private static final String TAG = "ChatRecordManager";

    /**
     * Messages per page, both for the first page and for each older page.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Messages within one minute of the previous one share its time label.
     */
    public static final long GROUP_INTERVAL_MS = 60 * 1000;

    public Context context;
    public List<MessageItem> items;
    public EMConversation conversation;
    public MessageActionCallback adapter;
    public ListView listView;
    /**
     * Older pages that are not on the device are asked from the IM server (chat rooms).
     */
    public boolean loadFromWeb;
    /**
     * Time of the oldest message shown, -1 before the first page is read.
     */
    public long oldestTime = -1;
    /**
     * How many messages the last loadMoreMessages added in front of the list.
     */
    public int loadedCount;
    public Handler handler = new Handler(Looper.getMainLooper());

    public ChatRecordManager(Context context, List<MessageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setLoadFromWeb(boolean loadFromWeb) {
        this.loadFromWeb = loadFromWeb;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
        this.oldestTime = -1;
    }

    public void setAdapter(MessageActionCallback adapter) {
        this.adapter = adapter;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Reads the conversation again and shows its messages from the oldest one loaded so far.
     */
    public void refresh() {
        updateItems(buildItems(), -1);
    }

    /**
     * Refreshes and scrolls to the newest message.
     */
    public void refreshToBottom() {
        updateItems(buildItems(), Integer.MAX_VALUE);
    }

    /**
     * Refreshes after loadMoreMessages, keeping the message that was first in view at the top.
     */
    public void refreshAfterLoadMore() {
        updateItems(buildItems(), loadedCount);
    }

    /**
     * Loads the page of messages older than the first one shown: from the device, and when it has
     * none and loadFromWeb is set, from the IM server. Runs off the main thread.
     */
    public synchronized void loadMoreMessages() {
        loadedCount = 0;
        if (conversation == null) {
            return;
        }
        List<EMMessage> shown = getShownMessages();
        String startMsgId = shown.isEmpty() ? null : shown.get(0).getMsgId();
        List<EMMessage> older = conversation.loadMoreMsgFromDB(startMsgId, PAGE_SIZE);
        if ((older == null || older.isEmpty()) && loadFromWeb) {
            try {
                EMClient.getInstance().chatManager().fetchHistoryMessages(conversation.conversationId(),
                        conversation.getType(), PAGE_SIZE, startMsgId);
                older = conversation.loadMoreMsgFromDB(startMsgId, PAGE_SIZE);
            } catch (HyphenateException e) {
                Logger2.getLogger().isConfigured().info(TAG, "fetchHistoryMessages error = " + e.getMessage());
            }
        }
        if (older == null || older.isEmpty()) {
            return;
        }
        oldestTime = older.get(0).getMsgTime();
        loadedCount = older.size();
    }

    /**
     * Sends a message of this chat; the attachment, if any, is already in the message's
     * "attachment" attribute and names the push text. Images are compressed unless sendOriginal.
     */
    public void send(EMMessage message, Attachment attachment, boolean sendOriginal) {
        if (message.getBody() instanceof EMImageMessageBody) {
            ((EMImageMessageBody) message.getBody()).setSendOriginalImage(sendOriginal);
        }
        if (attachment != null) {
            setPushExtension(message, "[" + AttachmentTitleHelper.getTitle(attachment) + "]");
        }
        boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
        new AttachmentSender(context).sendMessageWithCallback(message.getTo(), isGroup, message, null);
        refreshToBottom();
    }

    public void sendMessageWithAttachment(EMMessage message, Attachment attachment, boolean sendOriginal) {
        send(message, attachment, sendOriginal);
    }

    /**
     * Sends a failed message again, as the newest message of the list.
     */
    public void resend(EMMessage message, boolean sendOriginal) {
        message.setStatus(EMMessage.Status.CREATE);
        message.setMsgTime(System.currentTimeMillis());
        send(message, null, sendOriginal);
    }

    public ContactPersonInfo getContactPerson(String uid) {
        return ConversationManager.getInstance(context).getContactPerson(uid);
    }

    /**
     * The contact from the contact cache, else from the contacts store.
     */
    public ContactPersonInfo getContactInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo personInfo = ContactCache.getInstance().getByUid(uid);
        if (personInfo != null) {
            return personInfo;
        }
        return getContactPerson(uid);
    }

    /**
     * Sends a message from outside a chat screen (for example a video uploaded in a class), with
     * the attachment's title as the push text.
     */
    public static void sendAttachmentMessage(Context context, EMMessage message, Attachment attachment) {
        if (attachment != null) {
            setPushExtension(message, "[" + AttachmentTitleHelper.getTitle(attachment) + "]");
        }
        boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
        new AttachmentSender(context).sendMessageWithCallback(message.getTo(), isGroup, message, null);
    }

    /**
     * Sends a message built outside a chat screen, or one that failed before.
     */
    public static void resendMessage(Context context, EMMessage message) {
        message.setStatus(EMMessage.Status.CREATE);
        boolean isGroup = message.getChatType() == EMMessage.ChatType.GroupChat;
        new AttachmentSender(context).sendMessageWithCallback(message.getTo(), isGroup, message, null);
    }

    /**
     * Readies a message just before it goes out: the push notification shows the sender's name
     * and a digest of the message, unless the caller set its own push extension. The send is
     * recorded for the unit's message limits (MessageLimitManager).
     */
    public static void prepareAndSendMessage(Context context, EMMessage message) {
        String digest;
        if (message.getBody() instanceof EMTextMessageBody) {
            digest = ((EMTextMessageBody) message.getBody()).getMessage();
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            digest = "[图片]";
        } else if (message.getType() == EMMessage.Type.VOICE) {
            digest = "[语音]";
        } else if (message.getType() == EMMessage.Type.VIDEO) {
            digest = "[视频]";
        } else if (message.getType() == EMMessage.Type.FILE) {
            digest = "[文件]";
        } else {
            digest = "";
        }
        setPushExtension(message, digest);
        MessageLimiteEntity entity = new MessageLimiteEntity();
        entity.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        entity.setConversationId(message.getTo());
        entity.setSendTime(System.currentTimeMillis());
        MessageLimiteDatabase.getInstance(context).getMessageLimiteDao().insert(entity);
    }

    /**
     * Tells the sender of a group message that the current user has read (listened to) it, with a
     * CMD_GROUP_MSG_READ command, and marks the message acked so this is done once.
     */
    public static void sendMessage4(Context context, EMMessage message) {
        if (message == null || message.isAcked() || TextUtils.isEmpty(message.getFrom())) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.addBody(new EMCmdMessageBody(ChatCommands.GROUP_MSG_READ_CMD));
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        cmdMsg.setTo(message.getFrom());
        cmdMsg.setAttribute("msgId", message.getMsgId());
        cmdMsg.setAttribute("groupId", message.conversationId());
        cmdMsg.setAttribute("time", System.currentTimeMillis());
        cmdMsg.setAttribute("fromUid", account.getUid());
        cmdMsg.setAttribute("fromPuid", account.getPuid());
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        message.setAcked(true);
        EMClient.getInstance().chatManager().updateMessage(message);
    }

    private static void setPushExtension(EMMessage message, String content) {
        if (message.ext().get("em_apns_ext") != null) {
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("em_push_name", AccountManager.getInstance().getCurrentAccount().getName());
            ext.put("em_push_content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("em_apns_ext", ext);
    }

    /**
     * The conversation's messages from the oldest one loaded; the first read takes the newest page.
     */
    private synchronized List<EMMessage> getShownMessages() {
        List<EMMessage> shown = new ArrayList<>();
        if (conversation == null) {
            return shown;
        }
        List<EMMessage> all = conversation.getAllMessages();
        if (oldestTime < 0) {
            oldestTime = all.size() > PAGE_SIZE ? all.get(all.size() - PAGE_SIZE).getMsgTime() : 0;
        }
        for (EMMessage message : all) {
            if (message.getMsgTime() >= oldestTime) {
                shown.add(message);
            }
        }
        return shown;
    }

    /**
     * One item per message; an item starts a new time label (selected) unless the message came
     * within a minute of the previous one.
     */
    private List<MessageItem> buildItems() {
        List<MessageItem> list = new ArrayList<>();
        long lastMsgTime = 0;
        for (EMMessage message : getShownMessages()) {
            MessageItem item = new MessageItem();
            item.message = message;
            item.timestamp = message.getMsgTime();
            item.selected = lastMsgTime == 0 || message.getMsgTime() - lastMsgTime > GROUP_INTERVAL_MS;
            list.add(item);
            lastMsgTime = message.getMsgTime();
        }
        return list;
    }

    /**
     * Puts the new items in the caller's list on the main thread, tells the screen, and moves the
     * list to the given position (-1 leaves it where it is).
     */
    private void updateItems(final List<MessageItem> newItems, final int position) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(newItems);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listView == null) {
                    return;
                }
                ListAdapter listAdapter = listView.getAdapter();
                if (listAdapter instanceof HeaderViewListAdapter) {
                    listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
                }
                if (listAdapter instanceof BaseAdapter) {
                    ((BaseAdapter) listAdapter).notifyDataSetChanged();
                }
                if (position >= 0 && !items.isEmpty()) {
                    listView.setSelection(Math.min(position, items.size() - 1) + listView.getHeaderViewsCount());
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            handler.post(update);
        }
    }
}
