package chat.conversation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

import java.util.List;

import app.chat.message.MessageActionCallback;
import app.chat.message.MessageItem;
import app.contacts.ContactCache;

/**
 * The chat room's message rows: each MessageItem is bound to a ChatRecordItemView, with the own
 * avatar on sent messages and the sender's avatar (and, in group chats, name) on received ones.
 */
public class ChatRecordAdapter2 extends BaseAdapter {

    private Context context;
    private List<MessageItem> items;
    private MessageActionCallback callback;
    private String selfPicUrl;
    // 是否是聊天室（课堂）中的消息
    private boolean fromChatRoom = false;

    public ChatRecordAdapter2(Context context, List<MessageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setCallback(MessageActionCallback callback) {
        this.callback = callback;
    }

    public void setSelfPicUrl(String selfPicUrl) {
        this.selfPicUrl = selfPicUrl;
    }

    public void setFromChatRoom(boolean fromChatRoom) {
        this.fromChatRoom = fromChatRoom;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_his, null);
        }
        ChatRecordItemView view = (ChatRecordItemView) convertView;
        MessageItem item = items.get(i);
        if (callback != null) {
            view.setChatId(callback.getChatId());
        }
        view.setChatRecordCallback(callback);
        view.setFromChatRoom(fromChatRoom);
        // bind() returns true for tip rows and rows without a message: they have no avatar.
        if (view.bind(item)) {
            return convertView;
        }
        EMMessage message = item.message;
        if (message.direct() == EMMessage.Direct.SEND) {
            view.setPicUrl(selfPicUrl);
            return convertView;
        }
        ContactPersonInfo contact = null;
        if (callback != null && callback.getChatAdapter() != null) {
            contact = callback.getChatAdapter().getContactInfo(message.getFrom());
        }
        if (contact == null) {
            contact = ContactCache.getInstance().getByUid(message.getFrom());
        }
        view.setPicUrl(contact == null ? null : contact.getPic());
        if (contact != null && callback != null && callback.isGroupChat()) {
            view.setUserName(contact.getShowName(context));
        }
        return convertView;
    }
}
