/*
 * Turns a list of chat messages into display rows for a list view: refresh copies and sorts the
 * messages by time, marks which rows begin a new time group, stores the rows and notifies the
 * view. getView binds each row to a ChatRecordItemView. For rows that carry a message it also
 * shows the contact's name and picture, so setContact must be called before such a row is drawn.
 * The messages list is held by reference, so changes to it appear only after the next refresh.
 */
package chat.conversation.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

import app.chat.message.MessageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatRecordAdapter extends BaseAdapter{

    public ContactPersonInfo contact;
    public List<EMMessage> messages;
    /**
     * Time of the previously processed message. buildItems does not reset it, so a rebuild
     * compares its first message with the last one from the previous build.
     */
    public long lastMsgTime = 0;
    public List<MessageItem> items;

    public static final long GROUP_INTERVAL_MS = 1 * 60 * 1000;

    public ChatRecordAdapter(List<EMMessage> msgs) {
        messages = msgs;
    }

    private void buildItems(List<EMMessage> messages) {
        List<MessageItem> messageItems = new ArrayList<>();
        // Sorting a copy leaves the caller's list order untouched.
        List<EMMessage> msgs = new ArrayList<>(messages);
        sortByTime(msgs);
        for (EMMessage msg : msgs) {
            MessageItem item = new MessageItem();
            item.message = msg;
            // A row is not selected when it comes more than zero and at most GROUP_INTERVAL_MS
            // after the previous message. For example, 10:00:45 after 10:00:00 is 45000 ms, so the
            // row is not selected. 10:01:30 after 10:00:00 is 90000 ms, so that row starts a new
            // group.
            if (lastMsgTime != 0 && lastMsgTime < msg.getMsgTime() &&
                    msg.getMsgTime() - lastMsgTime <= GROUP_INTERVAL_MS) {
                item.selected = false;
            } else if (msg.getMsgTime() == 0) {
                // A message with time zero never starts a group.
                item.selected = false;
            } else {
                item.selected = true;
            }
            messageItems.add(item);
            lastMsgTime = msg.getMsgTime();
        }
        items = messageItems;
    }

    public void setContact(ContactPersonInfo contact){
        this.contact = contact;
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
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_chat_his, null);
        }
        ChatRecordItemView view = (ChatRecordItemView) convertView;
        MessageItem item = items.get(i);
        EMMessage message = item.message;

        view.bind(item);
        if(message == null) {
            return convertView;
        }
        view.setUserName(contact.getShowName(parent.getContext()));
        view.setPicUrl(contact.getPic());

        return convertView;
    }

    /**
     * Must run before the adapter is shown: until then items is null and getCount reports zero
     * rows.
     */
    public void refresh() {
        buildItems(messages);
        this.notifyDataSetChanged();
    }

    private void sortByTime(List<EMMessage> messages) {
        Collections.sort(messages, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage lhs, EMMessage rhs) {
                // Equal times return 0, and Collections.sort is stable, so messages with the same
                // time keep their input order.
                if (lhs.getMsgTime() == rhs.getMsgTime()) {
                    return 0;
                }

                return lhs.getMsgTime() < rhs.getMsgTime() ? -1 : 1;
            }
        });
    }
}
