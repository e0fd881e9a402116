/*
 * Shows a group's managers, fetched by bbsid through TopicDetailViewModel, and lets the user
 * either pick persons to hand back to the caller or, in forward modes, send chat content onward.
 * onActivityCreated reads the arguments, wires the adapter to the shared selection lists and
 * starts the first load. The load fills chatPersons, and applySearchFilter copies that into
 * allPersons, which is the list the adapter shows. Row taps, the select-all box and the forward
 * button then change selectedPersons, or start chat and forward screens. onActivityResult relays,
 * merges or finishes depending on which screen returned.
 */
package group.topic.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupManagerList;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.widget.ViewGropChatSwipeListItem;
import com.gartetor.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.async.TaskCallback;
import app.util2.ToastUtils2;
import app.base.BackHandler;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.ChatCallback;
import app.contacts.selection.ContactSelectionHolder;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ForwardMessageManager;
import chat.conversation.ui.GroupMemberAdapter;
import chat.conversation.ui.GroupMemberAdapter.MemberActionListener;
import app.datalist.DefaultListFragment;
import app.datalist.ListRequestCodes;
import app.startup.api.AttachmentConverter;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class ForwardSelectFragment extends DefaultListFragment implements BackHandler, View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * These codes are matched in onActivityResult, where each branch decides whether the host
     * relays the child's result, finishes, or only redraws the list.
     */
    public static final int REQUEST_CODE_CHAT_SELECT = 3;
    public final static int REQUEST_CODE_PICTURE = 58;
    public static final int REQUEST_CODE_FORWARD = 6;
    public static final int REQUEST_CODE_SHARE = 3;
    public static final int REQUEST_CODE_ACTIVITY_RESULT = 1;
    public static final int REQUEST_CODE_GROUP_RESULT = 5;
    public final static int REQUEST_CODE_SCAN = 0xFF01;

    /**
     * Passed to the contact service's openChat from onItemClick; whatever result comes back under
     * it only redraws the list.
     */
    public static int REQUEST_CODE_CHAT_ITEM = 66;

    /**
     * Read from the "conversationInfo" argument; it is the target of showForwardConfirm and of the
     * picture-forward branch, and its id names the group opened by openCourseChat.
     */
    public ConversationInfo conversationInfo;
    /**
     * Supplies the bbsid for the manager request; while it is null, loadTopicManagers returns at
     * once and the list stays empty.
     */
    public Group group;

    /**
     * Replaced in onActivityCreated by the "selectedItems" argument, or by a fresh list when that
     * argument is absent; its size feeds updateSelectedCount.
     */
    public ArrayList<ConversationInfo> selectedConversations = new ArrayList<>();

    /**
     * Handed to the adapter as its selected members and to ContactSelectionHolder on finish; after
     * the hand-off the code changes it in place with clear, addAll, add and remove rather than
     * reassigning it.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    //初始化状态打开的时候之前已选择的是对象
    public ArrayList<ContactPersonInfo> initialSelectedPersons = new ArrayList<>();

    public GroupMemberAdapter personAdapter;

    /**
     * From the "showSelectAll" argument; the box is made visible only after a successful load that
     * yields at least one person.
     */
    public boolean showSelectAll;

    /**
     * Rows the adapter displays, rebuilt from chatPersons by applySearchFilter each time a load
     * succeeds.
     */
    public ArrayList<ContactPersonInfo> allPersons;
    /**
     * Every manager from the last successful response, converted to ContactPersonInfo.
     */
    public ArrayList<ContactPersonInfo> chatPersons;
    public ContactPersonInfoDao chatHelper;
    /**
     * Persons whose puid matches an entry here are left out of the list built in
     * refreshPersonList; it starts empty.
     */
    public List<UserFlower> flowers = new ArrayList<>();

    public ChatCallback loadingHelper;

    /**
     * Read from the extraFrom argument, default 0. For requestCode41 or requestCode64, row taps
     * are ignored, no count is shown and cancelled results are not merged back.
     */
    public int chatMode = 0;

    /**
     * Read from extraFrom3. requestCode20 turns the forward button and row taps into chat or
     * forward actions instead of selection.
     */
    public int viewType = 0;
    public boolean choiceModel = false;
    public List<GroupMember> groupMembers = new ArrayList<>();
    public TopicDetailViewModel topicViewModel;

    /**
     * Returns only when something is selected; with an empty selection the tap does nothing. The
     * original arguments are copied into the result so the caller gets its own extras back. The
     * selected persons go through ContactSelectionHolder, not the intent.
     */
    private void finishWithSelection() {
        if (selectedConversations.isEmpty() && selectedPersons.isEmpty()) return;

        Intent intent = new Intent();
        intent.putExtras(this.getArguments());
        ContactSelectionHolder.setSelected(selectedPersons);

        hostActivity.setResult(Activity.RESULT_OK, intent);

        hostActivity.finish();
    }

    /**
     * Tags the launch with requestCode17 and passes the conversation id as a string under
     * "imGroupName"; a result code of 2 from that screen closes the host through the
     * REQUEST_CODE_CHAT_SELECT branch.
     */
    private void openCourseChat() {
        Intent intent = new Intent(hostActivity, CourseChatActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode17);
        intent.putExtra("imGroupName", "" + conversationInfo.getId());
        startActivityForResult(intent, REQUEST_CODE_CHAT_SELECT);
    }

    /**
     * A CheckBox flips its own state before its click listener runs, so isChecked reads the new
     * state. Unchecked means everything is selected and checked means not. Example: with 4 loaded
     * persons, a tap that unchecks the box selects all 4; the next tap checks it and empties the
     * selection. With nothing loaded, an unchecking tap leaves the selection as it was.
     */
    private void onSelectAllToggled() {
        if (!titleBar.selectAllBox.isChecked()) {
            if (allPersons != null && !allPersons.isEmpty()) {
                selectedPersons.clear();
                selectedPersons.addAll(allPersons);
                setSelectAllChecked(false);
            }
        } else {
            selectedPersons.clear();
            setSelectAllChecked(true);
        }
        updateSelectedCount();
        personAdapter.notifyDataSetChanged();
    }

    /**
     * For modes 41 and 64, or viewType requestCode20, the count display is left untouched.
     * Otherwise it shows both lists together: 2 conversations and 3 persons show 5.
     */
    private void updateSelectedCount() {
        if ((chatMode == ListRequestCodes.requestCode41) || (chatMode == ListRequestCodes.requestCode64)
                || (viewType == ListRequestCodes.requestCode20)) {
        } else {
            showSelectedCount(selectedConversations.size() + selectedPersons.size());
        }
    }

    /**
     * Resets allPersons to the loaded list, then sets the box by comparing sizes only. Example: 5
     * loaded and 5 selected leaves it unchecked. Selected entries whose puid matches a loaded
     * person then take that person's current name.
     */
    private void applySearchFilter() {
        // The adapter holds allPersons itself, so it is refilled in place before the adapter is
        // notified.
        allPersons.clear();
        allPersons.addAll(chatPersons);

        if (allPersons != null && selectedPersons != null) {
            if (allPersons.size() == selectedPersons.size()) {
                setSelectAllChecked(false);
            } else {
                setSelectAllChecked(true);
            }

            if (!selectedPersons.isEmpty()) {
                for (int i = 0; i < allPersons.size(); i++) {
                    String puid = allPersons.get(i).getPuid();
                    String name = allPersons.get(i).getName();

                    for (int m = 0; m < selectedPersons.size(); m++) {
                        if (TextUtils.equals(puid, selectedPersons.get(m).getPuid())) {
                            selectedPersons.get(m).setName(name);
                        }
                    }
                }
            }
        }
        if (personAdapter != null) {
            personAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Always consumes the back press and finishes with RESULT_CANCELED. The caller still gets the
     * number of loaded persons when the list exists.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();

        if (chatPersons != null) {
            intent.putExtra("chatPersonCount", chatPersons.size());
        }
        hostActivity.setResult(Activity.RESULT_CANCELED, intent);
        hostActivity.finish();
        return true;
    }

    /**
     * The forward button acts by mode. In viewType requestCode20 it forwards to conversationInfo
     * (chatMode requestCode6) or opens a chat screen. Otherwise it finishes with the selection.
     * The select-all box toggles the selection.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == titleBar.forwardButton) {
            if (viewType == ListRequestCodes.requestCode20) {
                if (chatMode == ListRequestCodes.requestCode6) {
                    showForwardConfirm(conversationInfo);
                } else {
                    // Type 11 conversations go straight to the course chat; any other type is
                    // looked up as a group to see whether it counts as a course group.
                    if (conversationInfo.getType() == 11) {
                        openCourseChat();
                    } else {
                        EMGroup emGroup = ChatManager.getGroupInfo(conversationInfo.getId());
                        if (ConversationManager.isCourseGroup(emGroup)) {
                            openCourseChat();
                            // The instrumentation exit must be paired with the enter call before
                            // this early return, as at the end of the method.
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        Intent intent = new Intent(hostActivity, ChattingActivity.class);
                        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode17);
                        startActivityForResult(intent, REQUEST_CODE_CHAT_SELECT);
                    }
                }
            } else {
                finishWithSelection();
            }
        } else if (v == titleBar.selectAllBox) {
            onSelectAllToggled();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Behaves like the forward button in selection mode: nothing happens while the selection is
     * empty.
     */
    public void onConfirm() {
        //个人选择页面的确定按钮点击事件
        finishWithSelection();
    }

    /**
     * The stored keyword also picks the empty-result text in refreshPersonList. The reload is
     * skipped when callback is set and the keyword is empty, and the request itself carries only
     * bbsid, not the keyword.
     */
    @Override
    public void filterSuggestions(String keyWord) {
        super.filterSuggestions(keyWord);
        //加载联系人数据，刷新列表
        searchKeyword = keyWord;
        loadTopicManagers(searchKeyword);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public String searchKeyword;

    /**
     * The no-data tip appears only for a non-null, empty list: it shows the has_no_data text when
     * no keyword is stored and common_no_search_result otherwise. The loop then builds personLoad
     * from the persons whose puid is not among flowers.
     */
    public void refreshPersonList(List<ContactPersonInfo> persons) {
        //刷新人员列表
        if (persons != null && persons.size() == 0) {
            noDataTip.setTipText(getString(TextUtils.isEmpty(searchKeyword) ? com.elnoren.mobile.R.string.has_no_data : R.string.common_no_search_result));
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
        List<ContactPersonInfo> personLoad = new ArrayList<>();

        for (int s = 0; s < persons.size(); s++) {
            boolean find = false;
            ContactPersonInfo person = persons.get(s);
            for (UserFlower f : flowers) {
                if (TextUtils.equals(person.getPuid(), f.getPuid())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                personLoad.add(person);
            }
        }
        if (personLoad.isEmpty()) {
        }
    }


    /**
     * Reads all arguments before building the adapter, because the adapter is given the selection
     * lists and modes directly. The first load starts in bindClickListeners before the adapter is
     * attached; its response arrives later through the observer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadingHelper = new ChatCallback(getActivity());
        chatHelper = ContactPersonInfoDao.getInstance(hostActivity);
        topicViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);

        titleBar.titleView.setText("选择管理员");

        allPersons = new ArrayList<>();
        chatPersons = new ArrayList<>();

        // getArguments is used without a null check, so this fragment needs arguments to be set.
        Bundle bundle = getArguments();
        conversationInfo = bundle.getParcelable("conversationInfo");
        group = bundle.getParcelable("groupInfo");
        showSelectAll = bundle.getBoolean("showSelectAll");
        choiceModel = bundle.getBoolean("choiceModel", false);

        selectedConversations = bundle.getParcelableArrayList("selectedItems");
        selectedPersons = bundle.getParcelableArrayList("selectedPersonItems");

        chatMode = bundle.getInt(ListRequestCodes.extraFrom, 0);
        viewType = bundle.getInt(ListRequestCodes.extraFrom3, 0);
        // Absent list arguments become empty lists, so later code can clear and add without null
        // checks.
        if (selectedConversations == null) {
            selectedConversations = new ArrayList<>();
        }
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
        // Snapshot of the selection passed in, given to the adapter as pending members and kept
        // separate from later changes to selectedPersons.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            initialSelectedPersons.addAll(selectedPersons);
        }

        titleBar.forwardButton.setVisibility(View.VISIBLE);

        updateSelectedCount();

        personAdapter = new GroupMemberAdapter(hostActivity, allPersons, false);
        personAdapter.setSelectedMembers(selectedPersons);
        personAdapter.setPendingMembers(initialSelectedPersons);

        titleBar.selectAllBox.setOnClickListener(this);

        // Starts checked, which in this box's convention means not everything is selected.
        setSelectAllChecked(true);

        personAdapter.setShowCheckbox(choiceModel);
        personAdapter.setContactSource(loadingHelper);
        personAdapter.setDisplayMode(chatMode);
        personAdapter.setUserRole(viewType);

        // A member action opens ValidateFriendActivity with mode 3 and the member's uid, passing
        // the inverse of isOnline.
        personAdapter.setMemberListener(new MemberActionListener() {
            @Override
            public void onMemberAction(ContactPersonInfo member, boolean isOnline) {
                ValidateFriendActivity.start(hostActivity, 3, member.getUid(), !isOnline);
            }
        });

        listView.setOnItemClickListener(this);

        bindClickListeners();

        listView.setAdapter(personAdapter);

    }

    /**
     * Starts a load only when no callback is set, then attaches the forward button listener.
     */
    public void bindClickListeners() {
        if (callback == null) {
            loadTopicManagers(null);
        }
        titleBar.forwardButton.setOnClickListener(this);
    }

    /**
     * Results are routed by request code. Selection screens either relay an OK result or merge
     * back a cancelled one, chat screens may close the host, and forward screens close it on
     * success. Picture results are forwarded to conversationInfo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ACTIVITY_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(resultCode, data);
                hostActivity.finish();
            } else {
                // In modes 41 and 64 a non-OK result is ignored.
                if ((chatMode == ListRequestCodes.requestCode41) || (chatMode == ListRequestCodes.requestCode64)) {

                } else {
                    // Reads both lists from the returned intent without checking it for null.
                    ArrayList<ConversationInfo> tempList = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<ContactPersonInfo> tempPersonList = data.getParcelableArrayListExtra("selectedPersonItems");

                    // Only non-empty returned lists replace the current selection; an empty or
                    // missing one leaves it unchanged.
                    if (tempList != null && tempList.size() > 0) {
                        selectedConversations.clear();
                        selectedConversations.addAll(tempList);
                    }
                    if (tempPersonList != null && tempPersonList.size() > 0) {
                        selectedPersons.clear();
                        selectedPersons.addAll(tempPersonList);
                    }
                    personAdapter.notifyDataSetChanged();

                    updateSelectedCount();
                }
            }
        } else if (requestCode == REQUEST_CODE_GROUP_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(resultCode, data);
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_CODE_CHAT_SELECT) {
            // Only result code 2 closes the host; any other code leaves this screen open.
            if (resultCode == 2) {
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_CODE_SHARE) {
            if (resultCode == Activity.RESULT_OK) {
                if (personAdapter != null) {
                    personAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CODE_CHAT_ITEM) {
            if (personAdapter != null) {
                personAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_FORWARD) {
            // The host returns RESULT_OK with an empty intent, not the child's data.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                hostActivity.setResult(Activity.RESULT_OK, intent);
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                // Scan results are handed on to the forward service with the same request and
                // result codes.
                ServiceHub.forwardService().onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_CODE_PICTURE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // "content" ids and "selectedBmp" album items come back from ShareToChatActivity and
            // are sent to conversationInfo as one batch.
            ArrayList<String> cfileList = data.getStringArrayListExtra("content");
            ArrayList<AlbumItem> pictureList = data.getParcelableArrayListExtra("selectedBmp");
            forwardContentSingle(conversationInfo, cfileList, pictureList);
        }
    }

    /**
     * Runs only with a group set, and is skipped when callback is set and the keyword is empty.
     * Each call registers another observer on what getGroupManagers returns, with this fragment as
     * lifecycle owner.
     */
    private void loadTopicManagers(String keyword) {
        if (callback != null && TextUtils.isEmpty(keyword)) return;
        if (group == null) return;

        loadingView.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", group.getBbsid());
        topicViewModel.getGroupManagers(params).observe(this, new Observer<TData<TopicParseList<GroupManagerList>>>() {
            @Override
            public void onChanged(@Nullable TData<TopicParseList<GroupManagerList>> groupManagerListTData) {
                // The spinner is hidden on any response. A success with null data returns here and
                // leaves the list unchanged.
                loadingView.setVisibility(View.GONE);
                // A result of 1 is treated as success; any other value shows the response's error
                // message.
                if (groupManagerListTData.getResult() == 1) {
                    if (groupManagerListTData.getData() == null) {
                        return;
                    }
                    List<GroupManagerList> groupManagerList = groupManagerListTData.getData().getList();
                    ArrayList<ContactPersonInfo> persons = new ArrayList<>();
                    if (groupManagerList != null && !groupManagerList.isEmpty()) {
                        for (int i = 0; i < groupManagerList.size(); i++) {
                            GroupManagerList manager = groupManagerList.get(i);
                            // Only uid, puid, name and pic are copied from each manager entry.
                            ContactPersonInfo person = new ContactPersonInfo();
                            person.setUid(manager.getUid());
                            person.setPuid(manager.getPuid());
                            person.setName(manager.getPersonName());
                            person.setPic(manager.getPic());
                            persons.add(person);
                        }
                    }

                    chatPersons.clear();
                    chatPersons.addAll(persons);
                    // The whole list arrives in one response, so paging is turned off.
                    listView.setHasMoreData(false);
                    applySearchFilter();
                    // The list's completion call is delayed by 1000 ms after the data is applied.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.loadComplete(true, null);
                        }
                    }, 1000);

                    refreshPersonList(chatPersons);

                    // The box is shown only when the caller asked for it and at least one person
                    // loaded.
                    if (showSelectAll && !allPersons.isEmpty()) {
                        ArrayList<ContactPersonInfo> targets = initialSelectedPersons;
                        for (ContactPersonInfo target : targets) {
                            boolean containInAll = allPersons.contains(target);
                            if (containInAll) {
                            }
                        }
                        titleBar.selectAllBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    String errorMsg = groupManagerListTData.getErrorMsg();
                    ToastUtils2.showError(hostActivity, errorMsg);
                }
            }
        });
    }

    /**
     * In viewType requestCode20 a tap forwards to or chats with the person. Otherwise, outside
     * modes 41 and 64, it toggles the person in selectedPersons and redraws that row's checkbox.
     * It then recomputes the select-all box and the count.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The cast assumes every row view is a ViewGropChatSwipeListItem.
        ViewGropChatSwipeListItem item = (ViewGropChatSwipeListItem) view;
        ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (person == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        if (viewType == ListRequestCodes.requestCode20) {
            if (chatMode == ListRequestCodes.requestCode6) {
                forwardToPerson(person);
            } else {
                ServiceHub.contactService().openChat(getActivity(), this, person.getUid(), person.getPuid(), REQUEST_CODE_CHAT_ITEM);
            }
        } else {
            if (chatMode == ListRequestCodes.requestCode41) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            } else if (chatMode == ListRequestCodes.requestCode64) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            // The new state is read from the row before its checkbox is flipped below. Selecting
            // adds without a duplicate check, and deselecting removes only the first entry with
            // the same puid.
            boolean isChecked = !item.isItemChecked();
            if (isChecked) {
                selectedPersons.add(person);
            } else {
                for (int i = 0; i < selectedPersons.size(); i++) {
                    if (TextUtils.equals(selectedPersons.get(i).getPuid(), person.getPuid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            }

            //选中处理，通过checkBox控制
            if (item.checkBox.isChecked()) {
                item.checkBox.setChecked(false);
                item.checkBox.setButtonDrawable(R.drawable.state_unchecked);
            } else {
                item.checkBox.setChecked(true);
                item.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            }

            // Counts loaded persons that appear in the selection, using ContactPersonInfo
            // equality. Example: 3 of 3 gives selectedAll and an unchecked box; 2 of 3 leaves it
            // checked.
            int checkCount = 0;
            for (ContactPersonInfo v : allPersons) {
                if (selectedPersons.contains(v)) {
                    checkCount++;
                }
            }

            boolean selectedAll = allPersons.size() <= checkCount;
            setSelectAllChecked(!selectedAll);
            updateSelectedCount();
        }
        NBSActionInstrumentation.onItemClickExit();

    }

    /**
     * Returns null for an empty uid, otherwise a person with only the uid set.
     */
    private ContactPersonInfo createPersonByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo p = new ContactPersonInfo();
        p.setUid(uid);
        return p;
    }

    /**
     * Forwards the "chatMessageBodyList" messages and the "attachmentList" items to the given
     * conversations as separate batches. When both are present, two managers run and each callback
     * finishes the host.
     */
    private void forwardToConversations(final List<ConversationInfo> conversations) {
        // The spinner is shown before the bundle check, so it also appears when there are no
        // arguments.
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List<ChatMessageBody> messageList = bundle.getParcelableArrayList("chatMessageBodyList");
        if (messageList != null && !messageList.isEmpty()) {
            ForwardMessageManager messageHelper = new ForwardMessageManager(hostActivity);
            messageHelper.addTargets(conversations);
            messageHelper.forwardMessages(messageList, new TaskCallback() {
                @Override
                public void onPostExecute(Object o) {
                    // Outcome 1 records each conversation with ForwardManager and shows the
                    // success text; 2 shows the failure text; 6 shows a notice that the group chat
                    // is muted. Every outcome ends with RESULT_OK and finishes the host.
                    if (o.equals(1)) {
                        ForwardManager manager = new ForwardManager();
                        for (ConversationInfo conversation : conversations) {
                            manager.forwardConversation(hostActivity, conversation);
                        }
                        ToastUtils2.showMessage(hostActivity, hostActivity.getString(com.elnoren.mobile.R.string.forward_successful));
                    } else if (o.equals(2)) {
                        ToastUtils2.showMessage(hostActivity, hostActivity.getString(com.elnoren.mobile.R.string.forward_failed));
                    } else if (o.equals(6)) {
                        ToastUtils2.showMessage(hostActivity, "该群聊已禁言");
                    }
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            });
        }

        // The attachments are read as a raw List and passed to forwardAttachments unchanged.
        List attachmentList = bundle.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager messageHelper = new ForwardMessageManager(hostActivity);
            messageHelper.addTargets(conversations);
            messageHelper.forwardAttachments(attachmentList, new TaskCallback() {
                @Override
                public void onPostExecute(Object o) {
                    if (o.equals(1)) {
                        ForwardManager manager = new ForwardManager();
                        for (ConversationInfo conversation : conversations) {
                            manager.forwardConversation(hostActivity, conversation);
                        }
                        ToastUtils2.showMessage(hostActivity, hostActivity.getString(com.elnoren.mobile.R.string.forward_successful));
                    } else if (o.equals(2)) {
                        ToastUtils2.showMessage(hostActivity, hostActivity.getString(com.elnoren.mobile.R.string.forward_failed));
                    } else if (o.equals(6)) {
                        ToastUtils2.showMessage(hostActivity, "该群聊已禁言");
                    }
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            });
        }
    }

    /**
     * Same outcome handling as the callbacks in forwardToConversations, plus outcome 7, which
     * shows a notice that the user cannot chat with themselves. Any outcome sets RESULT_OK and
     * finishes the host.
     */
    private TaskCallback createForwardCallback(final List<ConversationInfo> conversations) {
        return new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                if (o.equals(1)) {
                    ForwardManager manager = new ForwardManager();
                    for (ConversationInfo conversation : conversations) {
                        manager.forwardConversation(hostActivity, conversation);
                    }
                    ToastUtils2.showMessage(hostActivity, hostActivity.getString(com.elnoren.mobile.R.string.forward_successful));
                } else if (o.equals(2)) {
                    ToastUtils2.showMessage(hostActivity, hostActivity.getString(com.elnoren.mobile.R.string.forward_failed));
                } else if (o.equals(6)) {
                    ToastUtils2.showMessage(hostActivity, "该群聊已禁言");
                } else if (o.equals(7)) {
                    ToastUtils2.showMessage(hostActivity, "不能跟自己聊天");
                }
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            }
        };
    }

    /**
     * Hands the whole argument bundle to the forward service; an OK result under
     * REQUEST_CODE_FORWARD then closes the host with RESULT_OK.
     */
    private void forwardToPerson(ContactPersonInfo info) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        ServiceHub.forwardService().forwardToPerson(getActivity(), this, info, bundle, REQUEST_CODE_FORWARD);
    }

    /**
     * Wraps one conversation in a list so the multi-target forward path can be reused.
     */
    private void forwardSingle(ConversationInfo conversation) {
        List<ConversationInfo> conversations = new ArrayList<>();
        conversations.add(conversation);
        forwardToConversations(conversations);
    }

    /**
     * Chooses between two paths. When none of the attachment, picture and text extras exist, it
     * asks for confirmation and forwards the message bundle on OK. Otherwise it opens
     * ShareToChatActivity, whose result comes back under REQUEST_CODE_PICTURE.
     */
    private void showForwardConfirm(final ConversationInfo conversation) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String name = conversation.getTitle();
        ArrayList attachmentList = bundle.getParcelableArrayList("attachmentList");
        ArrayList<AlbumItem> albumList = bundle.getParcelableArrayList("pictureList");
        ArrayList<String> textContent = bundle.getStringArrayList("textContent");
        if (attachmentList == null && albumList == null && textContent == null) {
            final CustomerDialog dialog = new CustomerDialog(hostActivity);
            // Type 2 is treated as a group: the member count from EMClient is appended when it is
            // above zero, otherwise a group-chat label. Example: "Study" with 12 members becomes
            // "Study(12人)".
            if (conversation.getType() == 2) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.getId());
                if (group != null && group.getMemberCount() > 0) {
                    name = name + "(" + group.getMemberCount() + "人)";
                } else {
                    name = name + "(群聊)";
                }
            }
            dialog.setMessage("确定转发给：\n\n" + name);
            dialog.setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    forwardSingle(conversation);
                }
            });
            dialog.show();
        } else {
            // The title is the comment_send_to string followed by the conversation name; the three
            // extras are passed on as read, including any null ones.
            Intent intent = new Intent(hostActivity, ShareToChatActivity.class);
            intent.putExtra("title", getString(com.elnoren.mobile.R.string.comment_send_to) + name);
            intent.putExtra("conversationInfo", conversation);
            intent.putParcelableArrayListExtra("attachment", attachmentList);
            intent.putParcelableArrayListExtra("pictureList", albumList);
            intent.putStringArrayListExtra("textContent", textContent);
            startActivityForResult(intent, REQUEST_CODE_PICTURE);
        }
    }


    /**
     * True shows a checked box with the bookCollections_SelectAll text, and false an unchecked box
     * with bookCollections_canselSelectAll. Callers pass true while not everything is selected.
     */
    private void setSelectAllChecked(boolean allChecked) {
        if (allChecked) {
            titleBar.selectAllBox.setChecked(true);
            titleBar.selectAllBox.setText(getString(com.elnoren.mobile.R.string.bookCollections_SelectAll));
        } else {
            titleBar.selectAllBox.setChecked(false);
            titleBar.selectAllBox.setText(getString(com.elnoren.mobile.R.string.bookCollections_canselSelectAll));
        }
    }

    /**
     * Runs a local keyword search and keeps only results whose uid is in uids, in search order;
     * uids must not be null.
     */
    private ArrayList<ContactPersonInfo> findContactsByUids(String keyword, List<String> uids) {
        List<ContactPersonInfo> tempList = chatHelper.searchByKeywordSimple(keyword);
        ArrayList<ContactPersonInfo> personList = new ArrayList<>();
        for (ContactPersonInfo person : tempList) {
            String uid = person.getUid();
            if (uids.contains(uid)) {
                personList.add(person);
            }
        }

        return personList;
    }

    /**
     * Wraps one conversation in a list so forwardContent can handle single targets the same way.
     */
    private void forwardContentSingle(final ConversationInfo conversation, final List<String> cfileList, final List<AlbumItem> pictureList) {
        final List<ConversationInfo> conversations = new ArrayList<>();
        conversations.add(conversation);
        forwardContent(conversations, cfileList, pictureList);
    }

    /**
     * Each content id becomes a message through fromContent and is added as returned. Album items
     * are converted with fromAlbumItem, and null conversions are dropped.
     */
    private void forwardContent(final List<ConversationInfo> conversations, final List<String> cfileList, final List<AlbumItem> pictureList) {
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List attachmentList = bundle.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> messageList = new ArrayList<>();
        if (cfileList != null && !cfileList.isEmpty()) {
            for (String elnorenObjectId : cfileList) {
                ChatMessageBody cfile = AttachmentConverter.fromContent(elnorenObjectId);
                messageList.add(cfile);
            }
        }
        if (pictureList != null && !pictureList.isEmpty()) {
            for (AlbumItem item : pictureList) {
                ChatMessageBody pic = AttachmentConverter.fromAlbumItem(item);
                if (pic != null) {
                    messageList.add(pic);
                }
            }
        }

        // With attachments present, both attachments and built messages go out in one forwardAll
        // call. Otherwise only a non-empty message list is sent, and with neither nothing is
        // forwarded.
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager messageHelper = new ForwardMessageManager(hostActivity);
            messageHelper.addTargets(conversations);
            messageHelper.forwardAll(attachmentList, messageList, createForwardCallback(conversations));
        } else if (messageList.size() > 0) {
            ForwardMessageManager messageHelper = new ForwardMessageManager(hostActivity);
            messageHelper.addTargets(conversations);
            messageHelper.forwardMessages(messageList, createForwardCallback(conversations));
        }
    }
}
