/*
 * Lets the user pick chat conversations, either to hand them back to the calling screen or to
 * forward messages, attachments, pictures or text to them. onAttach reads the arguments (mode,
 * limits, preselected items) and builds the adapter over allConversations. onActivityCreated wires
 * the list, header, search bar and confirm button, then loadConversations builds the list on a
 * single-thread executor and swaps the result in when it completes. With a keyword in plain search
 * mode, paged contact search runs through a LoaderManager loader, and its pages are merged into
 * contacts and folded into the next rebuild. The selection lives in selectedConversations, which
 * the adapter, the search and folder screens and the forwarding helpers all share, while the
 * loading flag and a delayed MSG_RELOAD message keep rebuilds from overlapping.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.chat.widget.LoadListView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ForwardMessageManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.chat.model.PlaceholderR2;
import app.contacts.ContactManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UnitDeptCountManager;
import app.datalist.ListRequestCodes;
import app.list.BaseActionFragment;
import app.list.IntentRouter;
import app.mine.info.ProfileIntents;
import app.startup.api.AttachmentConverter;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.async.AsyncCallback;
import group.topic.detail.ForwardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Picker screen that also serves as the adapter's action listener; of those callbacks only
 * onMarkRead, onDelete and showSearchHistory do anything here.
 */
@NBSInstrumented
public class SelectChatFragment extends BaseActionFragment implements ConversationAdapter.ConversationActionListener {
    /**
     * The only message the handler acts on; it reruns loadConversations, either delayed while a
     * build is running or at once when a PlaceholderR2 event arrives.
     */
    public static final int MSG_RELOAD = 1;
    /**
     * Contacts requested per page, and also the divisor that turns the fetched count into the next
     * page number.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Loader id; onCreateLoader builds a loader only for this id and returns null for any other.
     */
    public static final int LOADER_CONTACTS = 79;
    /**
     * Request codes matched in onActivityResult; the folder screen also reports back under
     * REQUEST_SELECT_CHAT_SEARCH, so its result is handled like the search screen's.
     */
    public static final int REQUEST_SELECT_PERSON = 56;
    public static final int REQUEST_SELECT_CHAT_SEARCH = 57;
    public static final int REQUEST_SHARE_TO_CHAT = 58;
    /**
     * Created in onAttach, so loadConversations and onLoadPersonFinished must not run before
     * attach; onDestroy clears its pending messages and runnables.
     */
    private Handler handler;
    public View footerView;
    public FragmentActivity activity;
    /**
     * Read from the extraFrom argument; requestCode6 switches taps and the confirm button to the
     * forwarding path and sets searchType 0, and requestCode15 lowers the default limit to 10.
     */
    public int mode;
    public int sourceType;
    /**
     * Multi-select switch; when false the confirm button offers to turn it on, and a maxCount of 1
     * forces it off in onAttach.
     */
    public boolean choiceMode = true;
    public boolean selectModel;
    public TitleBarView titleBar;
    private LoadListView listView;
    public View headerView;
    public View createChatView;
    public Button confirmButton;
    private View loadingView;
    private ConversationSelectAdapter adapter;
    /**
     * The list the adapter displays; it is refilled in place with clear and addAll so the adapter
     * keeps the same reference.
     */
    public List<ConversationInfo> allConversations;
    /**
     * Chooses the background query: 0 loads conversations plus matching contacts, 1 searches group
     * chats, 2 uses the filtered load; onActivityCreated sets 0 for requestCode6 and 1 otherwise.
     */
    private int searchType = 0;
    /**
     * A single thread, so background list builds run one after another in submission order;
     * onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public ConversationManager chatManager;
    private ContactPersonInfoDao contactManager;
    /**
     * Current selection, handed to the adapter in onAttach and replaced by the caller's list when
     * the arguments carry one.
     */
    private ArrayList<ConversationInfo> selectedConversations;
    /**
     * Current search keyword, set by filterSuggestions; while it is empty no contact search or
     * paging happens.
     */
    private String keyword4;
    public java.util.ArrayList<ForwardHistory> histories;
    /**
     * Selection limit: 30 by default, 10 for requestCode15, and any positive "maxcount" argument
     * overrides both.
     */
    public int maxCount = 30;
    /**
     * True while a background build runs; onComplete and onError both clear it, so a build that
     * never returns would block later rebuilds.
     */
    private boolean loading = false;
    /**
     * Set once setupLoadMore has started contact paging for the current keyword, and cleared by
     * filterSuggestions when the keyword changes.
     */
    private boolean pagingActive = false;


    public NBSTraceUnit _nbs_trace;

    /**
     * Builds the list first, then, in plain search with a keyword, disables load-more and adds a
     * footer entry whose tap starts contact paging.
     */
    private void setupFooter() {
        loadConversations();
        // 有搜索关键字时在列表底部添加搜索联系人的入口
        if (searchType == 0 && !TextUtils.isEmpty(keyword4)) {
            listView.getListView().setLoadMoreEnabled(false);
            listView.getListView().addFooterView(footerView);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    setupLoadMore();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Contacts gathered by paging for the current keyword, deduplicated by uid; filterSuggestions
     * empties it and loadConversations copies it before each build.
     */
    private List<ContactPersonInfo> contacts = new ArrayList<>();
    /**
     * Server total from the latest page; paging stops once fetchedCount reaches it.
     */
    private int totalCount;
    /**
     * Sum of raw page sizes received for the current keyword, counting duplicates that
     * addContactsToSelection skips; filterSuggestions resets it to 0.
     */
    private int fetchedCount;
    private LoaderManager loaderManager;

    /**
     * Loader callbacks for one contact page: each answer is merged into contacts, triggers a list
     * rebuild and decides whether more pages exist.
     */
    public final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {
        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // Any other id gets null, which LoaderManager takes as no loader.
            Loader<TDataList<ContactPersonInfo>> loader = null;
            if (id == LOADER_CONTACTS) {
                loader = new DataListLoader<>(activity, args, ContactPersonInfo.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            // The loader is destroyed right away, so the next initLoader with the same id creates
            // a new loader for the new page's URL instead of returning this finished one.
            loaderManager.destroyLoader(LOADER_CONTACTS);
            // Only a result code of 1 is processed; any other answer leaves contacts, counts and
            // the has-more flag as they were.
            if (data.getResult() == 1) {
                totalCount = data.getData().getAllCount();
                // For example, after a full first page of 20 and a second page of 5, fetchedCount
                // is 25; against a total of 25 paging stops.
                fetchedCount += data.getData().getList().size();
                addContactsToSelection(data.getData().getList());
                // Rebuilds the list so the new contacts are merged in; if a build is already
                // running, this becomes a delayed retry.
                loadConversations();
                // Paging stops once the fetched contacts reach the server's total count. A
                // total of 0 ends paging after the first answer.
                if (fetchedCount >= totalCount) {
                    listView.getListView().setHasMoreData(false);
                } else {
                    listView.getListView().setHasMoreData(true);
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {

        }
    }

    /**
     * Starts the request for the next contact page; the old loader is destroyed first so
     * initLoader builds a fresh one with the new URL bundle rather than reusing the old one.
     */
    private void loadContactPage() {
        loaderManager.destroyLoader(LOADER_CONTACTS);
        // Contacts are fetched in pages of PAGE_SIZE, and the page number comes from how many
        // contacts have been fetched so far, duplicates included. For example, 40 fetched contacts
        // gives 40 / 20 + 1 = page 3.
        int page = fetchedCount / PAGE_SIZE + 1;
        String url = ApiUrls.searchUserWithCntUrl(keyword4, page, PAGE_SIZE);
        Bundle bundle = new Bundle();
        // DataListLoader reads the request address from the "url" key of this bundle.
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_CONTACTS, bundle, new ContactLoaderCallbacks());
    }

    /**
     * Returns the selection to the caller under "selectedItems" with RESULT_OK and closes the host
     * activity.
     */
    private void finishWithSelection() {
        Intent intent = new Intent();
        intent.putExtra("selectedItems", selectedConversations);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Forwarding step after a selection: with no attachment, picture or text extras it asks for
     * confirmation and forwards the preset message bodies itself; otherwise it hands the content
     * to ShareToChatActivity, whose answer comes back in onActivityResult under
     * REQUEST_SHARE_TO_CHAT.
     */
    private void showForwardDialog() {
        if (selectedConversations == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        ArrayList<ChatMessageBody> attachmentList = bundle.getParcelableArrayList("attachmentList");
        java.util.ArrayList<AlbumItem> pics = bundle.getParcelableArrayList("pictureList");
        ArrayList<String> forwardTextList = bundle.getStringArrayList("textContent");
        if (attachmentList == null && pics == null && forwardTextList == null) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            if (selectedConversations.size() == 1) {
                ConversationInfo conversationInfo = selectedConversations.get(0);
                String title = conversationInfo.getTitle();
                // For a type-2 conversation the group is looked up in the chat SDK so its member
                // count can be appended; a group that is not found or reports 0 members gets a
                // fixed suffix instead.
                if (conversationInfo.getType() == 2) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationInfo.getId());
                    if (group != null && group.getMemberCount() > 0) {
                        title += "(" + group.getMemberCount() + "人)";
                    } else {
                        title += "(群聊)";
                    }
                }
                dialog.setMessage("确定转发给：\n\n" + title);
            } else {
                // With several targets, the dialog shows a generic message instead of naming them.
                dialog.setMessage("发送");
            }
            dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }

            });
            dialog.setOkButton(getString(com.gartetor.R.string.comment_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            // The OK button forwards to the live selectedConversations list, as it
                            // stands when the button is tapped.
                            forwardMessages(selectedConversations);
                        }
                    });
            dialog.show();
        } else {
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            if (selectedConversations.size() == 1) {
                // A single target is named in the title and passed along, so the share screen can
                // show it.
                intent.putExtra("title", (getString(R.string.comment_send_to) + selectedConversations.get(0).getTitle()));
                intent.putExtra("conversationInfo", selectedConversations.get(0));
            } else {
                intent.putExtra("title", "发送");
            }
            intent.putParcelableArrayListExtra("attachment", attachmentList);
            intent.putParcelableArrayListExtra("pictureList", pics);
            intent.putStringArrayListExtra("textContent", forwardTextList);
            // The share screen's answer goes to onActivityResult, which reads its text and
            // pictures and forwards them to the same selection.
            startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);

        }

    }

    /**
     * Starts contact paging for the current keyword: it marks paging active, requests the next
     * page (page 1 just after filterSuggestions reset the count), and swaps the tap-to-search
     * footer for the list's own load-more footer, whose next-page requests go back through
     * loadContactPage.
     */
    private void setupLoadMore() {
        pagingActive = true;
        loadContactPage();
        listView.getListView().removeFooterView(footerView);
        listView.getListView().setLoadMoreEnabled(true);
        // More data is assumed until the first answer; onLoadFinished then sets the real value.
        listView.getListView().setHasMoreData(true);
        listView.getListView().setFooterVisible(true, null);
        listView.getListView().setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadContactPage();
            }
        });
    }

    /**
     * Brings the screen in line with choiceMode: it updates the confirm button, stores the flag as
     * "choiceModel" in the arguments so the search and folder screens launched with copies of them
     * inherit it, and redraws the adapter.
     */
    private void refreshChoiceMode() {
        if (choiceMode) {
            updateSelectionCount();
        } else {
            // With multi-select off, the forwarding mode hides the confirm button, while other
            // modes turn it into a button that enables multi-select.
            if (mode == ListRequestCodes.requestCode6) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setText("批量");
            }
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        bundle.putBoolean("choiceModel", choiceMode);

        adapter.setSelectable(choiceMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSearchHistory() {
        confirmSelection();
    }

    public void stopRefreshing() {
        listView.stopRefreshing();
    }

    /**
     * Opens the person picker with the fragment's arguments plus fixed request codes and an empty
     * SelPersonInfo; a RESULT_OK from it closes this screen in onActivityResult.
     */
    public void openPersonPicker() {
        Intent intent = new Intent(activity, SelPersonActivity.class);
        Bundle bundle = getArguments();
        if (bundle == null) {
            // When arguments exist, that same Bundle is changed, so the fragment's own extraFrom
            // value is overwritten too; mode was already read in onAttach and does not change.
            bundle = new Bundle();
        }
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode4);
        bundle.putInt(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode6);
        SelPersonInfo list = new SelPersonInfo();
        bundle.putParcelable("selectedItems", list);
        bundle.putString("title", "选择联系人");
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_PERSON);
    }

    /**
     * Does nothing on an empty selection; otherwise it returns the selection to the caller or, in
     * the forwarding mode, moves on to showForwardDialog.
     */
    public void confirmSelection() {
        if (selectedConversations.isEmpty()) {
            return;
        }
        if (mode != ListRequestCodes.requestCode6) {
            finishWithSelection();
        } else {
            showForwardDialog();
        }
    }

    /**
     * Rebuilds the displayed list in the background, following searchType and keyword4, then
     * installs the result and adjusts the paging footer.
     */
    public void loadConversations() {
        // While a build runs, a pending retry is dropped and a new one posted 500 ms later, so a
        // burst of calls ends in one retry that runs after the current build.
        if (loading) {
            handler.removeMessages(MSG_RELOAD);
            handler.sendEmptyMessageDelayed(MSG_RELOAD, 500);
            return;
        }
        // When hasListener is set, an empty keyword skips the build altogether, leaving the list
        // as it is.
        if (hasListener) {
            if (TextUtils.isEmpty(keyword4)) {
                return;
            }
        }
        loading = true;
        // The copy is taken here, before the task is handed to the executor.
        final List<ContactPersonInfo> contactSnapshot = new ArrayList<>(contacts);
        TaskExecutor.getInstance().<List<ConversationInfo>>execute(new BackgroundTask<List<ConversationInfo>>() {
            @Override
            public List<ConversationInfo> doInBackground() {
                // Synchronized list, since the ConversationManager calls below fill it.
                List<ConversationInfo> conversations = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                if (searchType == 2) {
                    chatManager.loadFilteredConversations(conversations, keyword4);
                    chatManager.sortConversations(conversations);
                } else if (searchType == 1) {
                    chatManager.searchGroupChats(conversations, keyword4);
                    chatManager.sortConversations(conversations);
                } else {
                    chatManager.loadConversationsFiltered(conversations, keyword4);
                    chatManager.sortConversations(conversations);
                    // Plain search with a keyword also turns matching contacts into conversation
                    // entries, skipping uids already present among group-type entries.
                    if (searchType == 0 && !TextUtils.isEmpty(keyword4)) {
                        // Starts from the type-1 entries; contacts converted in the first pass are
                        // appended afterwards, so the second pass over the paged contacts is
                        // matched against them as well.
                        List<ConversationInfo> groups = filterGroupChats(conversations);
                        List<ContactPersonInfo> personList = contactManager.searchAllByKeyword(keyword4);
                        // Local keyword matches from the contact table, expanded by
                        // UnitDeptCountManager before conversion.
                        List<ContactPersonInfo> contactList = UnitDeptCountManager.getInstance(activity).buildContactListWithDepts(personList);
                        if (contactList != null) {
                            List<ConversationInfo> temp = new ArrayList<>();
                            for (ContactPersonInfo personInfo : contactList) {
                                if (!containsConversation(groups, personInfo.getUid())) {
                                    ConversationInfo conversationInfo = chatManager.toConversationInfo(personInfo);
                                    // A contact that toConversationInfo cannot convert is skipped.
                                    if (conversationInfo != null) {
                                        conversations.add(conversationInfo);
                                        temp.add(conversationInfo);
                                    }
                                }
                            }
                            groups.addAll(temp);
                        }
                        // A copy of contacts taken on the main thread is read here, so the loader
                        // callbacks may add to contacts meanwhile.
                        for (int i = 0; i < contactSnapshot.size(); i++) {
                            ContactPersonInfo personInfo = contactSnapshot.get(i);
                            if (!containsConversation(groups, personInfo.getUid())) {
                                ConversationInfo conversationInfo = chatManager.toConversationInfo(personInfo);
                                if (conversationInfo != null) {
                                    conversations.add(conversationInfo);
                                }
                            }
                        }
                    }
                }
                return conversations;
            }
        }, executor)
                .setCallback(new TaskCallback<List<ConversationInfo>>() {
                    @Override
                    public void onComplete(List<ConversationInfo> conversationInfos) {
                        loading = false;
                        if (CommonUtils2.isActivityDestroyed(getActivity())) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        allConversations.clear();
                        allConversations.addAll(conversationInfos);
                        listView.updateList(adapter);
                        // In plain search with a keyword, the first finished build starts paging;
                        // page answers then trigger more builds, which only adjust the footer.
                        if (searchType == 0 && !TextUtils.isEmpty(keyword4)) {
                            if (!pagingActive) {
                                setupLoadMore();
                            } else {
                                // An empty list with no more pages hides both the wrapper's footer
                                // and the inner list's footer.
                                if (allConversations.isEmpty() && !listView.getListView().hasMoreData()) {
                                    // 列表为空且没有更多数据
                                    listView.setFooterVisible(false, null);
                                    listView.getListView().setFooterVisible(false, null);
                                    listView.updateList(adapter);
                                } else {
                                    // Otherwise the load-more footer is shown again 300 ms later;
                                    // onDestroy removes this runnable if it is still pending.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.getListView().setFooterVisible(true, null);
                                        }
                                    }, 300);
                                }

                            }
                        } else {
                            if (pagingActive) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.getListView().setFooterVisible(true, null);
                                    }
                                }, 300);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        loading = false;
                    }
                });
    }

    /**
     * Passes the selected count to the base class's bindButtonAction, which sets up the confirm
     * button for that count.
     */
    public void updateSelectionCount() {
        bindButtonAction(confirmButton, selectedConversations.size());
    }

    /**
     * Redraws the list and refreshes the confirm button, after any change to the selection.
     */
    public void refreshList() {
        listView.updateList(adapter);
        updateSelectionCount();
    }

    /**
     * Wires the views once the host activity exists; the order matters, since the adapter must be
     * set before setupFooter builds the list and the footer is added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setFooterVisible(false, null);
        // Without a listener the screen gets the header with the create-chat entry and a search
        // bar that opens the search screen; with one, the title bar is hidden.
        if (!hasListener) {
            stopRefreshing();
            listView.getListView().addHeaderView(headerView);
            createChatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    openPersonPicker();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(), ConversationSearchActivity.class);
                    Bundle bundle = getArguments();
                    // The search screen gets a copy of the arguments, so the keys changed below do
                    // not leak into this fragment's own arguments.
                    bundle = (bundle == null ? new Bundle() : new Bundle(bundle));
                    bundle.putInt("selCount", selectedConversations.size());
                    bundle.putParcelableArrayList("selectedItems", selectedConversations);
                    bundle.remove("kw");
                    bundle.putBoolean("selectModel", true);
                    bundle.putInt("chatSearchType", 70);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SELECT_CHAT_SEARCH);
                    // Also starts a contact data load with a null callback.
                    ContactManager.getInstance(activity).loadContactData(null);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // Only the forwarding mode searches conversations and contacts (0); requestCode28 and
        // every other mode search group chats (1).
        if (mode == ListRequestCodes.requestCode6) {
            searchType = 0;
            titleBar.tvTitle.setText(R.string.forward_shard);
        } else if (mode == ListRequestCodes.requestCode28) {
            searchType = 1;
            titleBar.tvTitle.setText("选择群聊");
        } else {
            searchType = 1;
            titleBar.tvTitle.setText("选择群聊");
        }
        adapter.setSelectable(choiceMode);
        adapter.setSelectModel(selectModel);
        titleBar.btnLeft.setVisibility(View.VISIBLE);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The null check skips positions that have no item.
                ConversationInfo conversationInfo = (ConversationInfo) parent.getItemAtPosition(position);
                if (conversationInfo != null) {
                    SelectChatFragment.this.onItemClicked(conversationInfo);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        setupFooter();
        // setupFooter ran just before, so load-more stays off until setupLoadMore turns paging on.
        listView.getListView().setHasMoreData(false);
        listView.getListView().refreshFooter();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Taps that CommonUtils.isFastClick(500) flags are dropped.
                if (CommonUtils.isFastClick(500)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // With multi-select off, the first tap only turns it on; confirming needs another
                // tap.
                if (choiceMode) {
                    confirmSelection();
                } else {
                    choiceMode = true;
                    refreshChoiceMode();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter.setConversationListener(this);
        refreshChoiceMode();
    }


    /**
     * Routes the results of the person picker, the search and folder screens, and the share
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PERSON && resultCode == Activity.RESULT_OK) {
            // The person picker's success closes this screen with its result code and no data.
            activity.setResult(resultCode);
            activity.finish();
        } else if (requestCode == REQUEST_SELECT_CHAT_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            } else if (data != null) {
                ArrayList<ConversationInfo> selected = data.getParcelableArrayListExtra("selectedItems");
                if (selected != null) {
                    selectedConversations.clear();
                    selectedConversations.addAll(selected);
                    refreshList();
                }
            }
        } else if (requestCode == REQUEST_SHARE_TO_CHAT && resultCode == Activity.RESULT_OK && data != null) {
            // The share screen sends its text under "content" and its pictures under
            // "selectedBmp"; both go to the current selection.
            ArrayList<String> forwardTextList = data.getStringArrayListExtra("content");
            ArrayList<AlbumItem> pics = data.getParcelableArrayListExtra("selectedBmp");
            forwardWithAttachments(selectedConversations, forwardTextList, pics);
        }
    }

    /**
     * Sets up the non-view state before any views exist: the collections, the adapter, the
     * managers, the argument-driven settings and the reload handler.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
        allConversations = new ArrayList<>();
        selectedConversations = new ArrayList<>();
        adapter = new ConversationSelectAdapter(this.activity, allConversations);
        chatManager = ConversationManager.getInstance(this.activity);
        contactManager = ContactPersonInfoDao.getInstance(this.activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt(ListRequestCodes.extraFrom);
            sourceType = bundle.getInt(ListRequestCodes.extraFrom3);
            choiceMode = bundle.getBoolean("choiceModel", true);
            selectModel = bundle.getBoolean("selectModel", false);
            // A caller's selection replaces the new list before setCheckedConversations below, so
            // the fragment and the adapter work on the same list object.
            ArrayList<ConversationInfo> selected = bundle.getParcelableArrayList("selectedItems");
            if (selected != null) {
                selectedConversations = selected;
            }
            histories = (ArrayList) bundle.getParcelableArrayList("histories");
            if (mode == ListRequestCodes.requestCode15) {
                maxCount = 10;
            }

            // Example: requestCode15 sets the limit to 10, a "maxcount" of 5 then makes it 5, and
            // a "maxcount" of 1 also turns multi-select off, so a tap selects and confirms at
            // once.
            int n = bundle.getInt("maxcount");
            if (n > 0) {
                maxCount = n;
            }
            if (maxCount == 1) {
                choiceMode = false;
            }
        }
        adapter.setCheckedConversations(selectedConversations);
        // Created without a Looper argument, so it uses the looper of the thread running onAttach,
        // which is the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RELOAD:
                        loadConversations();
                        break;
                }
            }
        };
    }

    /**
     * Inflates the page, the search footer and the header before bindViews, because bindViews
     * looks up the create-chat view inside headerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment", container);
        View root = inflater.inflate(R.layout.layout_common_list_page, null);
        footerView = inflater.inflate(com.gartetor.R.layout.item_footer_conversation_search, null);
        headerView = inflater.inflate(R.layout.header_select_chat, null);
        bindViews(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment");
        return root;
    }

    @Override
    public void onDestroy() {
        // Drops pending reloads and delayed footer runnables, then interrupts the executor so no
        // further background builds start.
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * EventBus handler, active only between onStart and onStop; it replaces any pending delayed
     * reload with an immediate one.
     */
    @Subscribe
    public void onLoadPersonFinished(PlaceholderR2 event) {
        handler.removeMessages(MSG_RELOAD);
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment", this);
        super.onStart();
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Decides what a row tap does: type 21 opens a folder, the forwarding mode selects or
     * forwards, a limit of 1 selects and confirms, and all other cases toggle the row.
     */
    private void onItemClicked(ConversationInfo conversationInfo) {
        if (conversationInfo.getType() == 21) {
            // 文件夹item
            ConversationFolderManager.FolderCache folderCache = (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
            if (folderCache != null) {
                // The folder screen gets a copy of the arguments with the current selection, and
                // reports back under REQUEST_SELECT_CHAT_SEARCH.
                Intent intent = new Intent(activity, ConversationFolderFragment.class);
                Bundle bundle = getArguments();
                bundle = (bundle == null ? new Bundle() : new Bundle(bundle));
                bundle.remove("kw");
                bundle.putParcelable("folderCache", folderCache);
                bundle.putParcelable("folder", folderCache.folder);
                bundle.putInt("selCount", selectedConversations.size());
                bundle.putParcelableArrayList("selectedItems", selectedConversations);
                intent.putExtras(bundle);
                IntentRouter.startFragmentForResult(this, intent, REQUEST_SELECT_CHAT_SEARCH);
            }
        } else if (mode == ListRequestCodes.requestCode6) {
            if (choiceMode) {
                // The first tap on an empty selection toggles the row in and then forwards it
                // alone; once something is selected, taps only toggle.
                if (selectedConversations.size() == 0) {
                    toggleSelection(conversationInfo);
                    selectSingleAndForward(conversationInfo);
                } else {
                    toggleSelection(conversationInfo);
                }
            } else {
                selectSingleAndForward(conversationInfo);
            }
        } else if (maxCount == 1) {
            // The selection is replaced by a fresh one-item list, so confirmSelection sees exactly
            // the tapped row.
            selectedConversations = new ArrayList<>();
            selectedConversations.add(conversationInfo);
            confirmSelection();
        } else {
            toggleSelection(conversationInfo);
        }
    }

    /**
     * Appends the row to the current selection and returns the whole list to the caller with
     * RESULT_OK.
     */
    private void finishWithSingleSelection(ConversationInfo conversationInfo) {
        selectedConversations.add(conversationInfo);
        Intent intent = new Intent();
        intent.putExtra("selectedItems", selectedConversations);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Makes the row the only selected item and opens the forward step for it; a missing list is
     * created first.
     */
    private void selectSingleAndForward(ConversationInfo conversationInfo) {
        if (selectedConversations == null) {
            selectedConversations = new ArrayList<>();
        }
        selectedConversations.clear();
        selectedConversations.add(conversationInfo);
        showForwardDialog();
    }

    /**
     * Rows match by id: a selected row is removed, and any other row is added unless the limit is
     * reached. For example, with maxCount 10 and 10 selected, a new row shows the limit toast,
     * while a selected row is still removed.
     */
    private void toggleSelection(ConversationInfo conversationInfo) {
        boolean found = false;
        for (int i = 0; i < selectedConversations.size(); i++) {
            if (selectedConversations.get(i).getId().equals(conversationInfo.getId())) {
                selectedConversations.remove(i);
                found = true;
                break;
            }
        }
        if (!found) {
            if (selectedConversations.size() == maxCount) {
                ToastUtils2.showToast(activity, "目前最多只支持" + maxCount + "个选项哦");
            } else {
                selectedConversations.add(conversationInfo);
            }
        }
        refreshList();
    }

    @Override
    public void onDelete(ConversationInfo conversationInfo) {
        startActivity(ProfileIntents.createProfileIntentForIds(getContext(), null, conversationInfo.getId()));
    }

    /**
     * Starts a search for a new keyword and resets the paging state, so the old keyword's results
     * do not carry over.
     */
    @Override
    public void filterSuggestions(String keyword) {
        super.filterSuggestions(keyword);
        pagingActive = false;
        this.keyword4 = keyword;
        // Destroying the loader keeps a late page for the old keyword from being delivered, and a
        // count of 0 makes the next request page 1.
        loaderManager.destroyLoader(LOADER_CONTACTS);
        fetchedCount = 0;
        contacts.clear();
        // An empty keyword clears the list at once instead of waiting for the rebuild.
        if (TextUtils.isEmpty(keyword)) {
            allConversations.clear();
            adapter.notifyDataSetChanged();
        }
        // The loading view stays up until a build's onComplete hides it.
        loadingView.setVisibility(View.VISIBLE);
        loadConversations();
    }

    /**
     * Forwards the preset "chatMessageBodyList" and "attachmentList" arguments to the targets;
     * when both are present, two forwards run and each callback closes the activity.
     */
    private void forwardMessages(final List<ConversationInfo> conversations) {
        listView.showLoading(getString(com.gartetor.R.string.common_please_wait));
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        final ArrayList<ChatMessageBody> chatMessageBodyList = bundle.getParcelableArrayList("chatMessageBodyList");
        if (chatMessageBodyList != null && !chatMessageBodyList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addTargets(conversations);
            forwardMessageManager.forwardMessages(chatMessageBodyList, new AsyncCallback() {
                @Override
                public void onPostExecute(Object object) {
                    // Result codes: 1 passes each target to ForwardManager and shows success, 2
                    // shows failure, 6 shows a fixed notice; any other code just closes the screen
                    // with RESULT_OK.
                    if (object.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo c : conversations) {
                            forwardManager.forwardConversation(activity, c);
                        }
                        ToastUtils2.showToast(activity, activity.getString(R.string.forward_successful));
                    } else if (object.equals(2)) {
                        ToastUtils2.showToast(activity, activity.getString(R.string.forward_failed));
                    } else if (object.equals(6)) {
                        ToastUtils2.showToast(activity, "该群聊已禁言");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }

        final ArrayList<Attachment> attachmentList = bundle.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addTargets(conversations);
            forwardMessageManager.forwardAttachments(attachmentList, new AsyncCallback() {
                @Override
                public void onPostExecute(Object object) {
                    if (object.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo c : conversations) {
                            forwardManager.forwardConversation(activity, c);
                        }
                        ToastUtils2.showToast(activity, activity.getString(R.string.forward_successful));
                    } else if (object.equals(2)) {
                        ToastUtils2.showToast(activity, activity.getString(R.string.forward_failed));
                    } else if (object.equals(6)) {
                        ToastUtils2.showToast(activity, "该群聊已禁言");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Binds the views and shows the confirm button; headerView must already be inflated.
     */
    private void bindViews(View root) {
        titleBar = (TitleBarView) root.findViewById(R.id.v_title_bar);
        listView = (LoadListView) root.findViewById(R.id.v_load_list);
        createChatView = headerView.findViewById(R.id.v_create_new_chat);
        confirmButton = (Button) root.findViewById(R.id.btnRight);
        confirmButton.setVisibility(View.VISIBLE);
        loadingView = root.findViewById(R.id.view_loading);
    }

    /**
     * Tells whether a conversation with this id is already listed; a null or empty id counts as
     * listed, so contacts without a uid are never added. Only entries of type 1, 16, 28, 29 or 8
     * are compared, so an id matching only a type-2 entry gives false.
     */
    private boolean containsConversation(List<ConversationInfo> list, String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        for (ConversationInfo c : list) {
            if (c.getType() == 1
                    || c.getType() == 16
                    || c.getType() == 28
                    || c.getType() == 29
                    || c.getType() == 8
            ) {
                if (id.equals(c.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list of the type-1 entries; the caller appends to it later without changing
     * the source list.
     */
    private List<ConversationInfo> filterGroupChats(List<ConversationInfo> conversationInfos) {
        List<ConversationInfo> groups = new ArrayList<>();
        for (ConversationInfo c : conversationInfos) {
            if (c.getType() == 1) {
                groups.add(c);
            }
        }
        return groups;
    }

    /**
     * Adapter actions that this picker ignores.
     */
    @Override
    public void onExpandClick(Parcelable item) {

    }

    @Override
    public void onFolderClick(ConversationFolder folder) {

    }

    @Override
    public void onAvatarClick(ConversationInfo conversationInfo) {

    }

    @Override
    public void onStick(ConversationInfo conversationInfo) {

    }

    @Override
    public void onMarkRead(ConversationInfo conversationInfo) {
        // This adapter action toggles the row's selection here.
        toggleSelection(conversationInfo);
    }

    @Override
    public void onMove(ConversationInfo conversationInfo) {

    }

    @Override
    public void onRecall(ConversationInfo conversationInfo) {

    }

    @Override
    public void onUnstick(ConversationInfo conversationInfo) {

    }

    @Override
    public void onPin(ConversationInfo conversationInfo) {

    }

    @Override
    public void onConversationChanged(ConversationInfo conversationInfo, boolean remove) {

    }

    /**
     * Turns the share screen's text and pictures into message bodies and forwards them, together
     * with the "attachmentList" argument when one exists, to the given targets.
     */
    private void forwardWithAttachments(final List<ConversationInfo> conversations, List<String> urls, List<AlbumItem> pics) {
        listView.showLoading(getString(com.gartetor.R.string.common_please_wait));
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        final ArrayList<Attachment> attachmentList = bundle.getParcelableArrayList("attachmentList");
        List<ChatMessageBody> allMsgBodyList = new ArrayList<>();
        if (urls != null && !urls.isEmpty()) {
            for (String path : urls) {
                // Each text entry is converted and added as it is, while picture conversions that
                // return null are skipped.
                allMsgBodyList.add(AttachmentConverter.fromUrl(path));
            }
        }
        if (pics != null && !pics.isEmpty()) {
            for (AlbumItem albumItem : pics) {
                ChatMessageBody chatMessageBody = AttachmentConverter.fromAlbumItem(albumItem);
                if (chatMessageBody != null) {
                    allMsgBodyList.add(chatMessageBody);
                }
            }
        }
        // With attachments, forwardAll sends them together with the built bodies; without them,
        // only a non-empty body list is forwarded.
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addTargets(conversations);
            forwardMessageManager.forwardAll(attachmentList, allMsgBodyList, new AsyncCallback() {
                @Override
                public void onPostExecute(Object object) {
                    if (object.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo c : conversations) {
                            // Type-11 targets, the type addContactsToSelection stamps on paged
                            // contacts, get the label from their content appended to the title
                            // before being recorded, with a fixed label when the content is empty.
                            if (c.getType() == 11) {
                                String className = TextUtils.isEmpty(c.getContent()) ? "默认班级" : c.getContent().toString();
                                c.setTitle(c.getTitle() + "(" + className + ")");
                            }
                            forwardManager.forwardConversation(activity, c);
                        }
                        ToastUtils2.showToast(activity, activity.getString(R.string.forward_successful));
                    } else if (object.equals(2)) {
                        ToastUtils2.showToast(activity, activity.getString(R.string.forward_failed));
                    } else if (object.equals(6)) {
                        ToastUtils2.showToast(activity, "该群聊已禁言");
                    } else if (object.equals(7)) {
                        ToastUtils2.showToast(activity, "不能跟自己聊天");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        } else if (!allMsgBodyList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addTargets(conversations);
            forwardMessageManager.forwardMessages(allMsgBodyList, new AsyncCallback() {
                @Override
                public void onPostExecute(Object object) {
                    if (object.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo c : conversations) {
                            forwardManager.forwardConversation(activity, c);
                        }
                        ToastUtils2.showToast(activity, activity.getString(R.string.forward_successful));
                    } else if (object.equals(2)) {
                        ToastUtils2.showToast(activity, activity.getString(R.string.forward_failed));
                    } else if (object.equals(6)) {
                        ToastUtils2.showToast(activity, "该群聊已禁言");
                    } else if (object.equals(7)) {
                        ToastUtils2.showToast(activity, "不能跟自己聊天");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Adds fetched contacts whose uid is not held yet, and marks each added one as type 11. The
     * next page number and the has-more check use the fetched count instead of this list's size.
     */
    private void addContactsToSelection(List<ContactPersonInfo> list) {
        for (ContactPersonInfo info : list) {
            boolean found = false;
            for (ContactPersonInfo c : contacts) {
                if (info.getUid().equals(c.getUid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // The type is set on the loader's own object before it is kept.
                info.setType(11);
                contacts.add(info);
            }
        }
    }

    /**
     * The lifecycle overrides from here down wrap the base calls with instrumentation hooks and
     * add no behavior of their own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.SelectChatFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
