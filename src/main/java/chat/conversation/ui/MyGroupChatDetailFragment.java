package chat.conversation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ConversationManager;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.DefaultListFragment;
import app.datalist.ListRequestCodes;
import app.util2.ToastUtils2;
import chat.model.GroupWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of one group chat (argument imGroupName). In choice mode (choiceModel) members are
 * ticked and the selection goes back as selectedPersonItems; from the chat record search
 * (extraFrom 64) a tap lists that member's messages. Leaving without confirming still reports the
 * selection, the member count and the group id.
 */
public class MyGroupChatDetailFragment extends DefaultListFragment implements AdapterView.OnItemClickListener {

    public String groupId;
    public boolean choiceModel;
    public int from;
    public List<ContactPersonInfo> members = new ArrayList<>();
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("imGroupName");
            choiceModel = args.getBoolean("choiceModel", false);
            from = args.getInt(ListRequestCodes.extraFrom, 0);
            ArrayList<ContactPersonInfo> selected = args.getParcelableArrayList("selectedPersonItems");
            if (selected != null) {
                selectedPersons.addAll(selected);
            }
            String title = args.getString("topTitle");
            if (!TextUtils.isEmpty(title)) {
                titleBar.titleView.setText(title);
            }
        }
        GroupWrapper group = ChatManager.getGroupInfo(groupId);
        if (group == null) {
            ToastUtils2.show(hostActivity, R.string.fail_to_get_group_chat_info);
            hostActivity.finish();
            return;
        }
        loadMembers(group);

        adapter = new ArrayAdapter<>(hostActivity, choiceModel
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        for (ContactPersonInfo member : members) {
            adapter.add(member.getShowName());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (choiceModel) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            refreshChecks();
            titleBar.rightButton.setVisibility(View.VISIBLE);
            titleBar.rightButton.setText(R.string.comment_done);
            titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithSelection(Activity.RESULT_OK);
                }
            });
        }
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection(Activity.RESULT_CANCELED);
            }
        });
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Owner first, then admins, then the other members, each once.
     */
    private void loadMembers(GroupWrapper group) {
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(group.getOwner())) {
            ids.add(group.getOwner());
        }
        for (String id : group.getAdminList()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        for (String id : group.getMembers()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        ConversationManager manager = ConversationManager.getInstance(hostActivity);
        for (String id : ids) {
            ContactPersonInfo person = manager.getContactPerson(id);
            if (person == null) {
                person = new ContactPersonInfo();
                person.setUid(id);
                person.setName(id);
            }
            members.add(person);
        }
    }

    private int indexOfSelected(ContactPersonInfo person) {
        for (int i = 0; i < selectedPersons.size(); i++) {
            if (TextUtils.equals(selectedPersons.get(i).getUid(), person.getUid())) {
                return i;
            }
        }
        return -1;
    }

    private void refreshChecks() {
        int offset = listView.getHeaderViewsCount();
        for (int i = 0; i < members.size(); i++) {
            listView.setItemChecked(i + offset, indexOfSelected(members.get(i)) >= 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= members.size()) {
            return;
        }
        ContactPersonInfo person = members.get(index);
        if (choiceModel) {
            int selectedIndex = indexOfSelected(person);
            if (selectedIndex >= 0) {
                selectedPersons.remove(selectedIndex);
            } else {
                selectedPersons.add(person);
            }
            refreshChecks();
        } else if (from == ListRequestCodes.requestCode64) {
            Bundle bundle = new Bundle();
            bundle.putString("conversationId", groupId);
            bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode64);
            bundle.putParcelable("personInfo", person);
            ActivityLauncher.startFragment(getContext(), ChatRecordSearchFragment.class, bundle);
        }
    }

    private void finishWithSelection(int resultCode) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedPersonItems", selectedPersons);
        data.putExtra("chatPersonCount", members.size());
        data.putExtra("chatGroupId", groupId);
        hostActivity.setResult(resultCode, data);
        hostActivity.finish();
    }

    @Override
    public boolean onBackPressed() {
        finishWithSelection(Activity.RESULT_CANCELED);
        return true;
    }
}
