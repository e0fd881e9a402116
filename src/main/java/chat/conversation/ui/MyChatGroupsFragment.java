/*
 * Shows the user's group conversations in a swipe list and, depending on the arguments bundle,
 * lets the host pick one or several groups, open a group's detail, forward or share content into a
 * group, or dissolve or leave a group. onAttach reads the bundle into the mode fields (pageType,
 * loadMode, choiceMode, the selection limits) and builds the adapter. onActivityCreated then
 * subscribes to the view model, sets the title and swipe mode, attaches the adapter and wires
 * listeners. Each loaded list is filtered on a background task before it replaces `conversations`,
 * and picks are kept in selectedConversations and returned to the host through setResult and
 * finish. Searching either opens MyChatGroupSearchActivity or, when a SearchCallback has been set,
 * is driven from outside through filterSuggestions.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.ui.MyChatGroupSearchActivity;
import com.elnoren.mobile.chat.viewmodel.MyChatGroupsViewModel;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.GropChatItemView;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.account.UsernameCompletionHelper;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ConversationManager;
import app.async.AsyncCallback;
import app.attachment.videoupload.ForwardMessageManager;
import app.attachment.videoupload.GroupCache;
import app.base.BackHandler;
import app.base.lifecycle.ActivityLauncher;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.cache.store.Logger2;
import app.datalist.DefaultListFragment;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.event.ChatRefreshEvent;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.startup.api.AttachmentConverter;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import chat.model.GroupWrapper;
import chat.model.TypedLabel;
import group.topic.detail.ForwardManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的群聊列表，支持单选、多选以及转发到群聊
 */
public class MyChatGroupsFragment extends DefaultListFragment implements BackHandler,
        ConversationAdapter.ConversationActionListener, SearchBaseView {
    /**
     * Log tag used by subscribeUi and by the background filtering in removeMeetingChatGroups.
     */
    public static final String TAG = "MyChatGroupsFragmentNew";

    /**
     * Request codes that let onActivityResult tell results apart: REQUEST_SEARCH for
     * MyChatGroupSearchActivity, REQUEST_FORWARD for CreateChatOrAddMemberActivity, REQUEST_SHARE
     * for ShareToChatActivity and REQUEST_CHAT_DETAIL for MyGroupChatDetailFragment. The values
     * must stay distinct.
     */
    public static final int REQUEST_SEARCH = 1;
    public static final int REQUEST_FORWARD = 5;
    public static final int REQUEST_SHARE = 8;
    public static final int REQUEST_CHAT_DETAIL = 0xFF24;

    /**
     * Rows handed to the adapter. Created in onAttach and cleared and refilled in place by the
     * completion handler of removeMeetingChatGroups.
     */
    public List<ConversationInfo> conversations;
    public GroupChatAdapter adapter;
    /**
     * Read from ListRequestCodes.extraFrom, defaulting to 0. It selects click handling, swipe
     * mode, load flags and what goes into the result.
     */
    public int pageType;
    /**
     * Read from extraFrom3, defaulting to 0. requestCode20 switches on manage swipe mode, makes
     * forward-page clicks open the detail page, and loads with the filter flag false.
     */
    public int loadMode;
    /**
     * The value "contrast" limits selection to one group, which toggleSelection enforces, and
     * makes confirmSelection check that group's member count against maxPerson.
     */
    public String contrastFrom;
    /**
     * When true, item clicks take the selection path even outside choice mode. It is also passed
     * to the detail page as "choiceModel".
     */
    public boolean choosePersonShow;
    public MyChatGroupsViewModel viewModel;
    /**
     * Groups picked on this screen. Returned to the caller under "selectedItems" and counted in
     * the done button label.
     */
    public ArrayList<ConversationInfo> selectedConversations = new ArrayList<>();//转发选中的群聊或者联系人
    /**
     * Groups that were already selected on entry. isLocked reports them as locked, and
     * toggleSelection returns early for them, so they cannot be unchecked here.
     */
    public ArrayList<ConversationInfo> selectedItems = new ArrayList<>();// 进入时已经选中的群聊或者联系人
    /**
     * Persons carried in and out through the "selectedPersonItems" extra. confirmSelection merges
     * them with group members.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();//进入时已经选中的人
    /**
     * Forced back to false in onAttach when maxSelectCount ends up as 1.
     */
    public boolean choiceMode = false;//多选模式
    /**
     * Hides the done button and makes the adapter non-editable.
     */
    public boolean onlyChoosePerson = false;//只可以选择人
    /**
     * Default 30, replaced by a positive "maxcount" argument. When it is 1, choice mode is
     * switched off and clicking a row of any other type selects that row and confirms at once.
     */
    public int maxSelectCount = 30; // 最大选择个数
    /**
     * Defaults to -1, which disables this second cap. Example: with 3 and three groups already
     * picked, checking a fourth shows selectMaxCountTips and unchecks the box.
     */
    public int selectMaxCount;//限制选择的最大个数
    public String selectMaxCountTips;//当用户超出最大选择个数进行的Toast提示语
    /**
     * Defaults to 0. In contrast mode, confirmSelection refuses when the selected group's showNum
     * exceeds it. Example: maxPerson 50 and showNum 60 gives a toast and the page stays open.
     */
    public int maxPerson;
    /**
     * An empty title falls back to the default string resource. After each load the row count is
     * appended, for example "(5)".
     */
    public String title = "";

    /**
     * Remembered before ShareToChatActivity is launched, because the REQUEST_SHARE result carries
     * only content and has to be forwarded to this group.
     */
    public ConversationInfo pendingConversation;

    public Executor executor = ThreadPools.getExecutor();

    /**
     * Does nothing while no group and no person is picked. The done button, showSearchHistory and
     * single-select clicks all end here.
     */
    private void confirmSelection() {
        if (selectedConversations.isEmpty() && selectedPersons.isEmpty()) {
            return;
        }

        // For this page type, groups are expanded into their people and a new chat is created,
        // rather than the groups themselves being returned.
        if (pageType == ListRequestCodes.requestCode4) { // 创建群

            // Admins and members of every selected group plus the preselected persons are gathered
            // in a HashSet. Duplicate removal depends on ContactPersonInfo's equals and hashCode.
            Set<ContactPersonInfo> personItems = new HashSet<>();
            for (int i = 0; i < selectedConversations.size(); i++) {
                // Only groups already in ChatManager's cache contribute. A group missing from the
                // cache adds no people.
                EMGroup emGroup = ChatManager.getGroupCached(selectedConversations.get(i).getId());
                if (emGroup != null) {
                    List<String> members = new ArrayList<>(emGroup.getAdminList());
                    members.addAll(emGroup.getMembers());
                    if (members.size() > 0) {
                        for (int j = 0; j < members.size(); j++) {
                            ContactPersonInfo personInfo = new ContactPersonInfo();
                            personInfo.setUid(members.get(j));
                            personItems.add(personInfo);
                        }
                    }
                }

            }
            // Preselected persons are added after the group members. The merged list then goes
            // through createChatWithPersons, which toasts and stops if it is empty.
            personItems.addAll(selectedPersons);
            sendToPersons(new ArrayList<>(personItems));
        } else {
            // Contrast mode holds at most one group, because toggleSelection clears before adding,
            // so only the first entry's showNum is checked.
            if (contrastFrom.equals("contrast")) {
                int groupPersonSize = 0;
                if (selectedConversations != null && selectedConversations.size() > 0 ) {
                    groupPersonSize = selectedConversations.get(0).getShowNum();
                }
                if (groupPersonSize > maxPerson) {
                    ToastUtils2.show(getActivity(), getResources().getString(R.string.pcenter_contents_contrasthint, maxPerson, "群聊"));
                    return;
                }
            }
            Intent intent = new Intent();
            // The caller's own arguments are copied into the result so it gets back its extras
            // plus the selection.
            if (getArguments() != null) {
                intent.putExtras(getArguments());
            }
            if (pageType == ListRequestCodes.requestCode15) {
                intent.putExtra("selectedItems", selectedConversations);
            } else {
                intent.putExtra("selectedItems", selectedConversations);
            }
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
        }
    }

    private void setupListeners() {
        // Casting the row view to GropChatItemView relies on the adapter building rows of that
        // type.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationInfo item = (ConversationInfo) parent.getItemAtPosition(position);
                onItemClicked(item, (GropChatItemView) view);
            }
        });

        // Retry hides the reload view and reloads using the last filter text kept in fromTagValue.
        reloadView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadGroups(fromTagValue);
            }
        });

        adapter.setCheckListener(new GroupChatAdapter.GroupChatCheckListener() {
            @Override
            public void onItemChecked(ConversationInfo item, GropChatItemView view) {
                toggleSelection(item, view);
            }

            // A row counts as locked when its id matches any entry in selectedItems, compared with
            // StringUtils3.isEqual through a linear scan.
            @Override
            public boolean isLocked(ConversationInfo item) {
                if (selectedItems == null) {
                    return false;
                }
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (StringUtils3.isEqual(selectedItems.get(i).getId(), item.getId())) {
                        return true;
                    }
                }
                return false;
            }
        });

        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        // Only used when no external SearchCallback drives searching. The search screen receives
        // this fragment's arguments so it can apply the same mode and selections.
        if (callback == null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(hostActivity, MyChatGroupSearchActivity.class);
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    intent.putExtras(bundle);
                    MyChatGroupsFragment.this.startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }
    }

    /**
     * 订阅UI
     */
    private void subscribeUi() {
        // Both observers are bound to this fragment's lifecycle, so they stop delivering once it
        // is destroyed.
        Logger2.getLogger().getLog().i(TAG, "subscribeUi..");
        viewModel.getConversations().observe(this, new Observer<List<ConversationInfo>>() {
            @Override
            public void onChanged(@Nullable List<ConversationInfo> conversationInfos) {
                Logger2.getLogger().getLog().i(TAG, "subscribeUi.onChanged.");
                // A non-null list is filtered before it is shown. A null list is treated as not
                // logged in to chat: the spinner is hidden and an IM login is started.
                if (conversationInfos != null) {
                    // 去除会议群组
                    removeMeetingChatGroups(conversationInfos);
                } else {
                    loadingView.setVisibility(View.GONE);
                    ChatManager.getInstance(hostActivity.getApplicationContext()).loginIm();
                }
            }
        });
        viewModel.getOperationResult().observe(this, new Observer<Result<String>>() {
            @Override
            public void onChanged(@Nullable Result<String> result) {
                // Every operation result, such as one triggered by exitGroup, hides the spinner
                // and shows the result's message followed by a fixed failure toast.
                loadingView.setVisibility(View.GONE);
                ToastUtils2.show(getContext(), result.getMessage());
                ToastUtils2.show(hostActivity, "获取群聊失败");
            }
        });
    }

    private void updateDoneButton() {
        // Outside choice mode the title bar button keeps whatever state it has.
        if (!choiceMode) {
            return;
        }
        int count = selectedConversations.size();

        // An external search host receives the count through its callback instead of this
        // fragment's title bar.
        if (callback != null) {
            callback.onSearchTypeChanged(count);
        } else {
            // Example: with three picks the button reads the done text plus "(3)" and is blue and
            // clickable. With none it shows the plain text in gray and ignores clicks.
            if (count == 0) {
                titleBar.rightButton.setText(getString(R.string.comment_done));
                titleBar.rightButton.setClickable(false);
                titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
            } else {
                String text = getString(R.string.comment_done) + "(" + count + ")";
                titleBar.rightButton.setText(text);
                titleBar.rightButton.setClickable(true);
                titleBar.rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
            }
        }
    }

    //接收类型调用列表刷新方法
    @Subscribe
    public void loadChatGropData(TypedLabel label) {
        // EventBus delivers this because onAttach registers the fragment. Only type 1 with a
        // non-empty label removes the conversation of that id through the view model.
        int type = label.getType();
        String cid = label.getLabel();

        if (type == 1 && !TextUtils.isEmpty(cid)) {
            removeConversation(cid);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers are attached before the first load so the initial result is not missed.
        subscribeUi();

        if (!TextUtils.isEmpty(title)) {
            titleBar.titleView.setText(title);
        } else {
            titleBar.titleView.setText(hostActivity.getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat));
        }
        // The done button is shown only in choice mode when groups may be picked, and is hidden
        // for person-only picking.
        if (choiceMode) {//多选模式
            if (onlyChoosePerson) {
                titleBar.rightButton.setVisibility(View.GONE);
            } else {
                titleBar.rightButton.setVisibility(View.VISIBLE);
            }
            updateDoneButton();//设置多选右上角按钮数据
        }

        // Without an external callback the fragment loads every group itself. With one, the title
        // bar is hidden and nothing loads until filterSuggestions passes non-empty text, because
        // loadGroups ignores empty filters in that case.
        if (callback == null) {
            addDefaultSearchBar();
            loadGroups((String) null);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // Manage swipe mode wins. Normal swipe is set only when the page type is not one of 6, 15
        // or 60 and choice mode is off, and other cases keep the list's default mode.
        if (loadMode == ListRequestCodes.requestCode20) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_MANAGE);
        } else if (pageType != ListRequestCodes.requestCode6 && pageType != ListRequestCodes.requestCode15
                && pageType != ListRequestCodes.requestCode60 && !choiceMode) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_NORMAL);
        }

        // The adapter is attached before setupListeners, which registers the adapter's check
        // listener.
        listView.setAdapter(adapter);
        setupListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH) {
            // For these page types a confirmed pick from search is passed straight through to this
            // page's caller.
            if ((pageType == ListRequestCodes.requestCode6 || pageType == ListRequestCodes.requestCode15
                    || pageType == ListRequestCodes.requestCode60) && resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(resultCode, data);
                hostActivity.finish();
            } else if (choiceMode) {//多选页面历史数据
                // In choice mode, OK from search means the search page already finished the flow.
                // Any other result replaces the local selections with the ones search returns.
                if (resultCode == Activity.RESULT_OK) {//选中创建聊天，直接关掉页面
                    hostActivity.setResult(resultCode, data);
                    hostActivity.finish();
                } else {
                    if (data != null) {// 不为空的时候
                        ArrayList<ConversationInfo> conversationInfos = data.getParcelableArrayListExtra("selectedItems");
                        ArrayList<ContactPersonInfo> contactPersonItems = data.getParcelableArrayListExtra("selectedPersonItems");

                        selectedConversations.clear();
                        selectedConversations.addAll(conversationInfos);
                        selectedPersons.clear();
                        selectedPersons.addAll(contactPersonItems);

                        adapter.notifyDataSetChanged();
                        updateDoneButton();
                    }
                }
            } else {
                // In all remaining cases the full list is reloaded, since search may have changed
                // the groups.
                loadGroups((String) null);
            }
        } else if (requestCode == REQUEST_CHAT_DETAIL) {//群聊详情
            if (resultCode == Activity.RESULT_OK) {
                // When detail confirms, this page type also reports the groups picked here
                // alongside the detail's own data.
                if (pageType == ListRequestCodes.requestCode28) {
                    data.putExtra("selectedItems", selectedConversations);
                }
                hostActivity.setResult(resultCode, data);
                hostActivity.finish();
            } else {
                if (data == null) {
                    return;
                }
                ArrayList<ConversationInfo> conversationInfos = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> contactPersonItems = data.getParcelableArrayListExtra("selectedPersonItems");
                // The detail page may change a group's size. The matching row by id gets the new
                // count so the list and the contrast check see it, and the loop stops at the first
                // match.
                int chatPersonCount = data.getIntExtra("chatPersonCount", 0);//群人数
                String chatGroupId = data.getStringExtra("chatGroupId");//群Id
                if (conversations != null) {//更新群人数
                    for (int i = 0; i < conversations.size(); i++) {
                        ConversationInfo conversationInfo = conversations.get(i);
                        if (conversationInfo != null && TextUtils.equals(chatGroupId, conversationInfo.getId())) {
                            conversationInfo.setShowNum(chatPersonCount);
                            break;
                        }
                    }
                }
                // Each selection list is replaced only when detail returned it, so a missing extra
                // keeps the current picks.
                if (conversationInfos != null) {
                    selectedConversations.clear();
                    selectedConversations.addAll(conversationInfos);
                }
                if (contactPersonItems != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(contactPersonItems);
                    selectedPersons = data.getParcelableArrayListExtra("selectedPersonItems");
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateDoneButton();
            }
        } else if (requestCode == REQUEST_FORWARD) {
            //创建聊天成功等处理
            if (resultCode == Activity.RESULT_OK) {
                // A chat was created from the picked people, so this page closes with a fresh,
                // empty result.
                hostActivity.setResult(Activity.RESULT_OK, new Intent());
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_SHARE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // ShareToChatActivity returns the final text and pictures, which are sent to the
                // group remembered in pendingConversation.
                List<String> contents = data.getStringArrayListExtra("content");
                ArrayList<AlbumItem> pictureList = data.getParcelableArrayListExtra("selectedBmp");
                forwardToConversation(pendingConversation, contents, pictureList);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDestroy, so loadChatGropData only receives events while
        // attached.
        EventBus.getDefault().register(this);
        conversations = new ArrayList<>();
        viewModel = ViewModelProviders.of(MyChatGroupsFragment.this).get(MyChatGroupsViewModel.class);


        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt(ListRequestCodes.extraFrom);
            loadMode = bundle.getInt(ListRequestCodes.extraFrom3, 0);
            title = bundle.getString("title", "");
            choiceMode = bundle.getBoolean("choiceModel", false);
            choosePersonShow = bundle.getBoolean("choosePersonisShow", false);
            onlyChoosePerson = bundle.getBoolean("onlyChoicePerson", false);
            // Preselected groups become locked entries in selectedItems, while
            // selectedConversations starts empty. When none are given, a fresh list is stored
            // under "selectedItems" in the arguments.
            ArrayList<ConversationInfo> items = bundle.getParcelableArrayList("selectedItems");
            selectedPersons = bundle.getParcelableArrayList("selectedPersonItems");
            if (items == null) {//选中的群聊
                selectedConversations = new ArrayList<>();
                bundle.putParcelableArrayList("selectedItems", selectedConversations);
            } else {
                selectedItems.addAll(items);
            }
            // A missing person list is replaced by an empty one and stored under
            // "selectedPersonItems" in the arguments, like the group list above.
            if (selectedPersons == null) {//选中的人
                selectedPersons = new ArrayList<>();
                bundle.putParcelableArrayList("selectedPersonItems", selectedPersons);
            }
            // Zero or a missing value keeps the default of 30.
            int maxCount = bundle.getInt("maxcount");
            if (maxCount > 0) {
                maxSelectCount = maxCount;
            }
            // A cap of one means single selection. With choice mode off, clicks reach
            // handleItemClick, whose last branch selects the row and confirms at once.
            if (maxSelectCount == 1) {
                choiceMode = false;
            }
            // -1 when absent, which disables the extra cap in toggleSelection.
            selectMaxCount = bundle.getInt("selectmaxCount", -1);
            selectMaxCountTips = bundle.getString("selectmaxCountTips", "");
            contrastFrom = bundle.getString("contrastFrom", "");
            maxPerson = bundle.getInt("maxPerson", 0);
        }
        adapter = new GroupChatAdapter(activity, conversations);
        // Equivalent to choiceMode && !onlyChoosePerson: rows are editable only when groups can be
        // picked.
        adapter.setEditable(!choiceMode || onlyChoosePerson ? false : true);
        adapter.setConversations(selectedConversations);
        adapter.setClickListener(this);
        adapter.setRole(pageType);
    }

    @Override
    public boolean onBackPressed() {
        // Cancelling returns the host's own launching intent with the arguments added, so the
        // caller still gets its extras.
        Intent data = hostActivity.getIntent();
        data.putExtras(getArguments());
        hostActivity.setResult(Activity.RESULT_CANCELED, data);
        hostActivity.finish();
        return true;
    }

    @Override
    public void onDestroy() {
        // Pending conversation loading is cancelled before the fragment stops receiving events.
        ConversationManager.getInstance(getActivity()).cancelLoad();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 加载群组列表
     *
     * @param filterText 过滤条件
     */
    private void loadGroups(String filterText) {
        // With an external search host, an empty filter loads nothing, so the list stays as it is
        // until text is typed.
        if (callback != null && TextUtils.isEmpty(filterText)) {
            return;
        }
        if (loadMode == ListRequestCodes.requestCode20) {
            viewModel.reloadConversations(filterText, false);
        } else {
            // Page type 60 and manage mode load with the flag false. Every other mode passes true.
            boolean isIncludeFilterExit = true;
            if (pageType == ListRequestCodes.requestCode60) {
                isIncludeFilterExit = false;
            }
            viewModel.reloadConversations(filterText, isIncludeFilterExit);
        }
    }

    private void removeConversation(String cid) {
        viewModel.removeConversation(cid);
    }


    /**
     * 打开群详情
     */
    private void openGroupDetail(ConversationInfo conversationInfo) {
        // The keys are written into the fragment's own arguments bundle, so they remain there for
        // every later reader of getArguments, including result intents built from it.
        Bundle args = getArguments();
        args.putString("imGroupName", conversationInfo.getId());
        args.putString("topTitle", conversationInfo.getTitle());
        args.putParcelable("conversationInfo", conversationInfo);
        args.putBoolean("choiceModel", choosePersonShow);
        ActivityLauncher.startForResult(MyChatGroupsFragment.this, MyGroupChatDetailFragment.class, args, REQUEST_CHAT_DETAIL);
    }

    /**
     * 分享到会话
     */
    private void shareConversation(ConversationInfo conversationInfo) {
        // A one-element list lets a single group use the multi-target forward path.
        List<ConversationInfo> conversations = new ArrayList<>();
        conversations.add(conversationInfo);
        forwardChatMessages(conversations);
    }

    /**
     * 是否为当前用户不能发言的禁言群
     */
    private boolean isConversationLocked(ConversationInfo conversationInfo) {
        // Returns false, meaning not muted, when there is no conversation or ChatManager has no
        // info for the group.
        if (conversationInfo == null) {
            return false;
        }
        GroupWrapper group = ChatManager.getGroupInfo(conversationInfo.getId());
        if (group == null) {
            return false;
        }
        // For course groups (type 11) only non-teachers are blocked. For other groups everyone
        // except the owner is blocked when the group is silent.
        if (conversationInfo.getType() == 11) {
            return ChatManager.isSilentGroup(group.getGroup())
                    && !conversationInfo.getChatCourseInfo().isTeacher();
        }
        return ChatManager.isSilentGroup(group.getGroup())
                && !TextUtils.equals(group.getOwner(), AccountManager.getInstance().getCurrentAccount().getUid());
    }


    /**
     * Dispatches a click outside choice mode: forward pages forward or open detail, pick pages
     * return the row, chat rows open the chat, and any other row is auto-confirmed only under
     * single selection.
     */
    private void handleItemClick(final ConversationInfo item) {
        if (pageType == ListRequestCodes.requestCode6) {//转发
            if (loadMode == ListRequestCodes.requestCode20) {
                openGroupDetail(item);
            } else {
                //转发
                confirmForwardOrShare(item);
            }
        } else if (pageType == ListRequestCodes.requestCode15 || pageType == ListRequestCodes.requestCode60) {
            if (pageType == ListRequestCodes.requestCode60) {
                // Page type 60 refuses muted groups and requires the user-name check to succeed
                // before returning the pick.
                if (isConversationLocked(item)) {
                    ToastUtils2.show(hostActivity, "该群聊已禁言");
                    return;
                }
                boolean isSuccess = UsernameCompletionHelper.ensureUserNameCompleted(hostActivity, false);
                if (!isSuccess) {
                    return;
                }
            }
            // A new one-item list, separate from the locked selectedItems field, becomes the whole
            // result.
            ArrayList<ConversationInfo> selectedItems = new ArrayList<>();
            selectedItems.add(item);
            Intent data = new Intent();
            data.putExtra("selectedItems", selectedItems);
            hostActivity.setResult(Activity.RESULT_OK, data);
            hostActivity.finish();

        } else if (item.getType() == 2 || item.getType() == 11) {//群聊，课程群聊
            Intent intent = new Intent(hostActivity, ChattingActivity.class);
            intent.putExtra("imGroupName", item.getId());
            // The chat screen is told where it was opened from through extraFrom.
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode17);
            startActivity(intent);
        } else {
            // With any other cap the click does nothing here.
            if (maxSelectCount == 1) {//单选模式
                selectedConversations.clear();
                selectedConversations.add(item);
                confirmSelection();
            }
        }
    }


    /**
     * 进入转发确认模式
     */
    private void confirmForwardOrShare(final ConversationInfo conversation) {
        // Without arguments there is nothing to forward, so the click is ignored.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String title = conversation.getTitle();
        ArrayList attachments = bundle.getParcelableArrayList("attachmentList");
        ArrayList<AlbumItem> pictureList = bundle.getParcelableArrayList("pictureList");
        final ArrayList<String> textContent = bundle.getStringArrayList("textContent");
        // When no content was passed in, a confirm dialog forwards the prepared message bodies
        // through shareConversation. Otherwise ShareToChatActivity lets the user review the
        // content first.
        if (attachments == null && pictureList == null && textContent == null) {
            final CustomerDialog dialog = new CustomerDialog(hostActivity);
            if (conversation.getType() == 2) {
                EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(conversation.getId());
                // The group title gets its member count, e.g. "Team" with 12 members becomes
                // "Team(12人)". Groups not found or with zero members get the group suffix instead.
                if (emGroup != null && emGroup.getMemberCount() > 0) {
                    title = title + "(" + emGroup.getMemberCount() + "人)";
                } else {
                    title = title + "(群聊)";
                }
            }
            dialog.setMessage("确定转发给：\n\n" + title);
            dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setOkButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    shareConversation(conversation);
                }
            });
            dialog.show();
        } else {
            pendingConversation = conversation;
            Intent intent = new Intent(hostActivity, ShareToChatActivity.class);
            intent.putExtra("title", getString(R.string.comment_send_to) + title);
            intent.putExtra("conversationInfo", conversation);
            intent.putParcelableArrayListExtra("attachment", attachments);
            intent.putParcelableArrayListExtra("pictureList", pictureList);
            intent.putStringArrayListExtra("textContent", textContent);
            startActivityForResult(intent, REQUEST_SHARE);
        }
    }

    /**
     * These adapter actions have no effect on this screen.
     */
    @Override
    public void onExpandClick(Parcelable data) {
    }

    @Override
    public void onConversationChanged(ConversationInfo data, boolean added) {
    }

    @Override
    public void onMarkRead(ConversationInfo data) {
    }

    @Override
    public void onFolderClick(ConversationFolder data) {
    }

    /**
     * The owner is asked to dissolve the group and anyone else to leave it. isMyGroup both picks
     * the wording and tells exitGroup which action to take.
     */
    @Override
    public void onMove(final ConversationInfo item) {
        // 解散/退出群
        String contents = item.isMyGroup() ? "您确定要解散该群聊？" : "您确定要退出该群聊？";
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessage(contents)
                .setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons close the swiped-open row so the list returns to its
                        // resting state.
                        listView.closeOpenedItems();
                    }
                })
                .setOkButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGroup(item.getId(), item.isMyGroup());
                        listView.closeOpenedItems();
                    }
                })
                .show();
    }

    /**
     * Only group chats are listed here, and group rows have no person avatar to open.
     */
    @Override
    public void onAvatarClick(ConversationInfo data) {
    }

    /**
     * Row actions this screen does not offer are left empty.
     */
    @Override
    public void onStick(ConversationInfo data) {
    }

    @Override
    public void onRecall(ConversationInfo data) {
    }

    @Override
    public void onDelete(ConversationInfo data) {
    }

    @Override
    public void onUnstick(ConversationInfo data) {
    }

    @Override
    public void onPin(ConversationInfo data) {
    }

    /**
     * Always true.
     */
    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * 转发给联系人
     */
    private void sendToPersons(ArrayList<ContactPersonInfo> selectedPersons) {
        // Creating a chat from persons sends no topic text and no pictures.
        createChatWithPersons("", null, selectedPersons);
    }

    @Override
    public void showSearchHistory() {
        // Invoking this search hook confirms the current selection the same way as the done
        // button.
        confirmSelection();
    }

    private void createChatWithPersons(String theme, List<AlbumItem> attps, ArrayList<ContactPersonInfo> selectedPersons) {
        // An empty list shows a toast and starts nothing.
        if (selectedPersons.isEmpty()) {
            ToastUtils2.show(getActivity(), "请选择联系人");
            return;
        }
        Intent intent = new Intent(hostActivity, CreateChatOrAddMemberActivity.class);
        // When arguments exist, they are modified in place, so "selPersonInfo" stays in the
        // fragment's bundle after this call.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.setStaticPersonData(selectedPersons);
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        // Only forward pages attach messages. Text and pictures are converted into message bodies,
        // and pictures the converter returns null for are skipped.
        if (pageType == ListRequestCodes.requestCode6) {
            ArrayList<ChatMessageBody> messages = new ArrayList<>();
            if (!TextUtils.isEmpty(theme)) {
                messages.add(AttachmentConverter.fromText(theme));
            }

            if (attps != null && !attps.isEmpty()) {
                for (AlbumItem pictureBean : attps) {
                    ChatMessageBody messageBody = AttachmentConverter.fromAlbumItem(pictureBean);
                    if (messageBody != null) {
                        messages.add(messageBody);
                    }
                }
            }
            // The list is stored only when non-empty, so an existing "chatMessageBodyList" in the
            // arguments is kept otherwise.
            if (!messages.isEmpty()) {
                bundle.putParcelableArrayList("chatMessageBodyList", messages);
            }
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FORWARD);
    }


    private void exitGroup(String conversationId, boolean isOwner) {
        // The spinner is shown here and hidden by the observers in subscribeUi.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.exitGroup(conversationId, isOwner);
    }

    /**
     * 转发结果回调：提示结果并关闭页面
     */
    private AsyncCallback createForwardCallback(final List<ConversationInfo> conversationInfos) {
        // Maps the forward outcome to a toast: 1 records each target with ForwardManager and
        // reports success, 2 reports failure, 6 muted group, 7 chatting with oneself. Any outcome
        // then finishes the page with RESULT_OK. The literal is boxed to Integer, so only an
        // Integer result matches.
        return new AsyncCallback() {
            @Override
            public void onPostExecute(Object data) {
                if (data.equals(1)) {
                    ForwardManager forwardManager = new ForwardManager();
                    for (ConversationInfo conversationInfo : conversationInfos) {
                        forwardManager.forwardConversation(hostActivity, conversationInfo);
                    }
                    ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_successful));
                } else if (data.equals(2)) {
                    ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_failed));
                } else if (data.equals(6)) {
                    ToastUtils2.show(hostActivity, "该群聊已禁言");
                } else if (data.equals(7)) {
                    ToastUtils2.show(hostActivity, "不能跟自己聊天");
                }
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            }
        };
    }

    private void forwardToConversations(final List<ConversationInfo> conversationInfoList, List<String> theme, List<AlbumItem> attps) {
        // The spinner is shown before the arguments check, so a missing bundle returns with it
        // still visible.
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List attachments = bundle.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> messages = new ArrayList<>();
        // Each text string becomes its own message body, and pictures follow in order after the
        // texts.
        if (theme != null && !theme.isEmpty()) {
            for (String content : theme) {
                messages.add(AttachmentConverter.fromText(content));
            }
        }
        if (attps != null && !attps.isEmpty()) {
            for (AlbumItem pictureBean : attps) {
                ChatMessageBody messageBody = AttachmentConverter.fromAlbumItem(pictureBean);
                if (messageBody != null) {
                    messages.add(messageBody);
                }
            }
        }

        // With attachments, forwardAll sends them together with the built messages. Without them,
        // only the messages are sent. When both are empty, nothing is forwarded.
        if (attachments != null && !attachments.isEmpty()) {
            ForwardMessageManager messageManager = new ForwardMessageManager(hostActivity);
            messageManager.addTargets(conversationInfoList);
            messageManager.forwardAll(attachments, messages, createForwardCallback(conversationInfoList));
        } else if (messages.size() > 0) {
            ForwardMessageManager messageManager = new ForwardMessageManager(hostActivity);
            messageManager.addTargets(conversationInfoList);
            messageManager.forwardMessages(messages, createForwardCallback(conversationInfoList));
        }
    }

    private void forwardToConversation(ConversationInfo conversationInfo, List<String> theme, List<AlbumItem> attps) {
        // Single-target wrapper used when ShareToChatActivity returns content for
        // pendingConversation.
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        conversationInfoList.add(conversationInfo);
        forwardToConversations(conversationInfoList, theme, attps);
    }

    /**
     * 转发给会话
     */
    private void forwardChatMessages(final List<ConversationInfo> conversationInfos) {
        // Sends the prepared "chatMessageBodyList" and the "attachmentList" as two independent
        // forwards, each with its own callback. When both exist, both callbacks run and each
        // finishes the page and records the targets.
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        ArrayList<ChatMessageBody> messages = bundle.getParcelableArrayList("chatMessageBodyList");
        if (messages != null && !messages.isEmpty()) {
            ForwardMessageManager messageManager = new ForwardMessageManager(hostActivity);
            messageManager.addTargets(conversationInfos);

            messageManager.forwardMessages(messages, new AsyncCallback() {
                @Override
                public void onPostExecute(Object data) {
                    // The page is finished first. The toasts that follow still use the activity as
                    // their context.
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                    if (data.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo conversationInfo : conversationInfos) {
                            forwardManager.forwardConversation(hostActivity, conversationInfo);
                        }
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_successful));
                    } else {
                        if (data.equals(2)) {
                            ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_failed));
                        } else if (data.equals(6)) {
                            ToastUtils2.show(hostActivity, "该群聊已禁言");
                        }
                    }
                }
            });
        }
        List attachments = bundle.getParcelableArrayList("attachmentList");
        if (attachments != null && !attachments.isEmpty()) {
            ForwardMessageManager messageManager = new ForwardMessageManager(hostActivity);
            messageManager.addTargets(conversationInfos);
            messageManager.forwardAttachments(attachments, new AsyncCallback() {
                @Override
                public void onPostExecute(Object data) {
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                    if (data.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo conversationInfo : conversationInfos) {
                            forwardManager.forwardConversation(hostActivity, conversationInfo);
                        }
                        ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_successful));
                    } else {
                        if (data.equals(2)) {
                            ToastUtils2.show(hostActivity, hostActivity.getString(R.string.forward_failed));
                        } else if (data.equals(6)) {
                            ToastUtils2.show(hostActivity, "该群聊已禁言");
                        }
                    }
                }
            });
        }
    }

    private void onItemClicked(ConversationInfo info, GropChatItemView catalogView) {
        // In choice mode, page type 15 toggles any tapped row. Other pages toggle only rows
        // already picked, except in contrast mode where those open the detail, and open the group
        // detail for unpicked rows.
        if (choiceMode || choosePersonShow) {//多选模式
            if (pageType == ListRequestCodes.requestCode15) {
                if (info != null) {
                    // The box is flipped before toggleSelection, which branches on
                    // catalogView.isChoiceChecked().
                    catalogView.checkBox.setChecked(!catalogView.checkBox.isChecked());
                    toggleSelection(info, catalogView);
                }
            } else {
                for (int i = 0; i < selectedConversations.size(); i++) {
                    if (info.getId().equals(selectedConversations.get(i).getId())) {
                        if (contrastFrom.equals("contrast")) {
                            openGroupDetail(info);
                        } else {
                            catalogView.checkBox.setChecked(!catalogView.checkBox.isChecked());
                            toggleSelection(info, catalogView);
                        }
                        return;
                    }
                }
                // An unpicked row opens the detail through the shared arguments bundle, and its
                // result comes back as REQUEST_CHAT_DETAIL.
                Bundle args = getArguments();
                args.putString("imGroupName", info.getId());
                ActivityLauncher.startForResult(MyChatGroupsFragment.this, MyGroupChatDetailFragment.class, args, REQUEST_CHAT_DETAIL);
            }
        } else if (info != null) {
            handleItemClick(info);
            // After a normal click a ChatRefreshEvent is posted on the default EventBus.
            EventBus.getDefault().post(new ChatRefreshEvent(getContext()));
        }
    }

    //勾选框处理逻辑
    private void toggleSelection(ConversationInfo ci, GropChatItemView catalogView) {
        // Locked entries return early, without touching the selection or the done button.
        ArrayList<ConversationInfo> pendingItems = selectedItems;
        if (pendingItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (StringUtils3.isEqual(selectedItems.get(i).getId(), ci.getId())) {
                    // 选项已锁定
                    return;
                }
            }
        }
        if (catalogView.isChoiceChecked()) {//勾选框勾选

            // Non-course groups whose picture list is missing or empty are rejected with a loading
            // toast and the box is unchecked.
            if (ci.getType() != 11 && (ci.getListPic() == null || ci.getListPic().isEmpty())) {
                ToastUtils2.show(hostActivity, "数据加载中，请稍后再试");
                catalogView.checkBox.setChecked(false);
                return;
            }

            // Example: with the default cap of 30 and 30 already picked, the 31st is refused and
            // unchecked.
            if (selectedConversations.size() >= maxSelectCount) {
                ToastUtils2.show(hostActivity, "目前最多只支持" + maxSelectCount + "个选项哦");
                catalogView.checkBox.setChecked(false);
                return;
            }
            if (selectMaxCount >= 0 && selectedConversations != null && selectedConversations.size() >= selectMaxCount) {
                ToastUtils2.show(hostActivity, "" + selectMaxCountTips);
                catalogView.checkBox.setChecked(false);
                return;
            }
            // Contrast mode clears earlier picks before adding, so at most one group is ever
            // selected.
            if (contrastFrom.equals("contrast")) {
                if (selectedConversations != null && selectedConversations.size() > 0) {
                    selectedConversations.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            catalogView.checkBox.setChecked(true);
            catalogView.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
            selectedConversations.add(ci);

        } else {
            // Unchecking removes the first pick with the same id and restores the unchecked
            // drawable.
            for (int i = 0; i < selectedConversations.size(); i++) {
                String id = selectedConversations.get(i).getId();
                if (ci.getId().equals(id)) {
                    catalogView.checkBox.setChecked(false);
                    catalogView.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
                    selectedConversations.remove(i);
                    break;
                }
            }
        }
        updateDoneButton();
    }

    /**
     * 移除会议群聊
     */
    synchronized private void removeMeetingChatGroups(final List<ConversationInfo> conversationInfos) {
        // The lock covers only submitting the task. The filtering itself runs later on the task's
        // thread and edits the list received from the view model in place.
        Logger2.getLogger().getLog().i(TAG, "removeMeetingChatGroup..");
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                Logger2.getLogger().getLog().i(TAG, "doInBackground..");
                // Iterating from the end lets items be removed without skipping the next one. Each
                // row is looked up in GroupCache and dropped if ChatManager.isInvalidGroup returns
                // true or its title starts with the fixed discussion prefix.
                for (int i = conversationInfos.size() - 1; i >= 0; i--) {
                    ConversationInfo conversationInfo = conversationInfos.get(i);
                    GroupWrapper groupWrapper = GroupCache.getInstance().findGroup(conversationInfo.getId());
                    if (ChatManager.isInvalidGroup(groupWrapper)) {
                        conversationInfos.remove(conversationInfo);
                    } else if (!TextUtils.isEmpty(conversationInfo.getTitle()) && conversationInfo.getTitle().startsWith("分组讨论")) {
                        conversationInfos.remove(conversationInfo);
                    }
                    Logger2.getLogger().getLog().i(TAG, "doInBackground..conversationInfos = "
                            + conversationInfos.size() + "; poi = "
                            + i + " ;" + (groupWrapper != null ? groupWrapper.getGroupName() : null) + "; = " + conversationInfo.getId());
                }
                Logger2.getLogger().getLog().i(TAG, "doInBackground..success");
                return null;
            }
        }).observe(MyChatGroupsFragment.this, new TaskCallback<EMGroup>() {

            @Override
            public void onError(Throwable e) {
                Logger2.getLogger().getLog().i(TAG, "onError throwable.." + e.getMessage());
            }

            @Override
            public void onComplete(EMGroup e) {
                Logger2.getLogger().getLog().i(TAG, "onComplete..");
                loadingView.setVisibility(View.GONE);
                conversations.clear();
                if (!conversationInfos.isEmpty()) {
                    conversations.addAll(conversationInfos);
                    noDataTip.setVisibility(View.GONE);
                } else {
                    noDataTip.setTipText(TextUtils.isEmpty(fromTagValue) ? getString(R.string.has_no_data) : getString(com.gartetor.R.string.common_no_search_result));
                    noDataTip.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.refreshComplete();
                    }
                }, 600);
                // The title shows the filtered count, e.g. five remaining groups give the title
                // plus "(5)".
                if (!TextUtils.isEmpty(title)) {
                    titleBar.titleView.setText(title + "(" + conversations.size() + ")");
                } else {
                    titleBar.titleView.setText(hostActivity.getString(com.gartetor.R.string.pcenter_notes_group_addmember_MyGrouChat) + "(" + conversations.size() + ")");
                }
            }
        });
    }

    @Override
    public void filterSuggestions(String text) {
        fromTagValue = text;
        adapter.setKeyword(text);
        loadGroups(text);
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

}
