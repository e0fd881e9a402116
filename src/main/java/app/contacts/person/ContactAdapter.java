package app.contacts.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.contacts.load.ChatCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员列表适配器<br/>
 * Rows of persons (readers, flower senders...) shown as FriendItemView: avatar, name and unit,
 * and either an add-friend button or, in choice mode, a check box for the selected items.
 */
public class ContactAdapter extends BaseAdapter {

    public interface ContactActionListener {
        /**
         * The friend button of a row was tapped; add is true to ask for friendship, false when
         * the person is a friend already.
         */
        void requestFriendValidation(ContactPersonInfo person, boolean add);
    }

    public Context context;
    public List<ContactPersonInfo> persons;
    public ChatCallback chatCallback;
    public ContactActionListener actionListener;
    public boolean choiceMode;
    public List<ContactPersonInfo> selectedItems = new ArrayList<ContactPersonInfo>();

    public ContactAdapter(Context context, List list) {
        this.context = context;
        this.persons = list;
    }

    public void setPersons(List<ContactPersonInfo> persons) {
        this.persons = persons;
    }

    public void setChatCallback(ChatCallback chatCallback) {
        this.chatCallback = chatCallback;
    }

    public void setContactActionListener(ContactActionListener listener) {
        this.actionListener = listener;
    }

    public void setActionListener(ContactActionListener listener) {
        this.actionListener = listener;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * The caller's list is kept itself, so its later changes show on the next redraw.
     */
    public void setSelectedItems(List<ContactPersonInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        return persons == null ? 0 : persons.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return persons == null ? null : persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!(convertView instanceof FriendItemView)) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_myfriends_item_forsearch, parent, false);
        }
        FriendItemView view = (FriendItemView) convertView;
        final ContactPersonInfo person = getItem(position);
        if (person == null) {
            return convertView;
        }
        view.topDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        view.bindInfo(person, choiceMode);
        view.setChoiceMode(choiceMode);
        view.badgeView.setVisibility(View.GONE);
        if (choiceMode) {
            view.checkBox.setChecked(isSelected(person));
        } else {
            bindFriendButton(view, person);
        }
        return convertView;
    }

    /**
     * 好友按钮：已是好友显示“已添加”，否则显示“加好友”；点击交给 actionListener
     */
    private void bindFriendButton(FriendItemView view, final ContactPersonInfo person) {
        view.secondaryButton.setVisibility(View.GONE);
        if (chatCallback == null) {
            view.actionButton.setVisibility(View.GONE);
            return;
        }
        final boolean isFriend = chatCallback.isFriend(person.getUid(), person.getPuid());
        view.actionButton.setVisibility(View.VISIBLE);
        if (isFriend) {
            view.actionButton.setText(R.string.persioninfo_added_friend);
            view.actionButton.setBackgroundResource(R.drawable.gray_btn_attachment);
            view.actionButton.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            view.actionButton.setText(R.string.pcenter_message_addfirend_addFriend);
            view.actionButton.setBackgroundResource(R.drawable.blue_btn_attachment);
            view.actionButton.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }
        view.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.requestFriendValidation(person, !isFriend);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Matches on uid, so a person loaded again still counts as selected.
     */
    public boolean isSelected(ContactPersonInfo person) {
        if (selectedItems == null || person.getUid() == null) {
            return false;
        }
        for (ContactPersonInfo item : selectedItems) {
            if (item != null && person.getUid().equals(item.getUid())) {
                return true;
            }
        }
        return false;
    }
}
