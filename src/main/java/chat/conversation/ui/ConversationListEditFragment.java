/*
 * Runs a batch-edit screen over the conversation list, where the user selects conversations to
 * delete or move into a folder, and drags pinned ones to reorder them. Loading and deleting run as
 * background tasks on a single-thread executor, and results land in conversations, which the
 * adapter, the selection logic, the drop handler and saveOrder all share along with
 * selectedConversations. Setup depends on lifecycle order: onAttach builds the lists, adapter,
 * managers and handler, onCreateView binds views, and onActivityCreated wires the header,
 * listeners and first load. Reload requests pass through a Handler message so they coalesce, and
 * onDestroy shuts the executor down so later loads return early.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.chat.ui.MoveConversationFolderActivity;
import com.elnoren.mobile.chat.widget.LoadSortListView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.notify.widget.NoticeBatchEditingHeader;
import com.gartetor.to.TData;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.async.AsyncCallback;
import app.chat.model.PlaceholderR2;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ConversationOrderStore;
import app.attachment.videoupload.ChatManager;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class ConversationListEditFragment
        extends BaseFragment
        implements ConversationAdapter.ConversationActionListener, DragSortListView.DropListener {

    /**
     * The handler reruns loadConversations on this message, and callers remove any pending copy
     * before sending, so at most one reload waits at a time.
     */
    public static final int MSG_RELOAD = 1;
    public static final int REQUEST_MOVE = 9;

    public View loadingView;
    /**
     * Passed to every background submission here and shut down in onDestroy, after which
     * loadConversations returns at its isShutdown check.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public NoticeBatchEditingHeader batchHeader;
    public FragmentActivity activity;
    public LoadSortListView listView;
    public TextView deleteButton;
    public TextView moveButton;
    public TitleBarView titleBar;

    public List<ConversationInfo> conversations;
    /**
     * Declared as ArrayList because putParcelableArrayListExtra needs one, and the same object is
     * handed to the adapter in onAttach, so selection changes made here are what the adapter is
     * given.
     */
    public ArrayList<ConversationInfo> selectedConversations;

    public ConversationCheckAdapter adapter;
    public ConversationManager helper;
    public ConversationFolderManager folderManager;

    public Handler handler;
    public View divider;

    public NBSTraceUnit traceUnit;

    public boolean choiceMode = true;
    /**
     * Set when a load starts and cleared in both onComplete and onError, so a failed load never
     * blocks later ones.
     */
    public boolean loadingInProgress = false;
    public boolean allSelected = false;
    /**
     * Number of loaded conversations with getTop() greater than zero, and drop uses it as the size
     * of the block that items may be dragged within.
     */
    public int topCount = 0;

    /**
     * Must run before setupListeners and onActivityCreated, which dereference these fields.
     */
    private void bindViews(View root) {
        titleBar = root.findViewById(R.id.v_title_bar);
        listView = root.findViewById(R.id.v_load_list);
        deleteButton = root.findViewById(R.id.tvDelete);
        moveButton = root.findViewById(com.gartetor.R.id.tvMove);
        divider = root.findViewById(R.id.viewDivider);
        loadingView = root.findViewById(R.id.viewLoading);
    }

    private void setupListeners() {
        // 列表项点击 → 选中/取消选中
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Positions count the header row added in onActivityCreated, so the item is read
                // through the list rather than indexed into conversations, and the null check
                // skips the header.
                ConversationInfo item = (ConversationInfo) parent.getItemAtPosition(position);
                if (item != null) {
                    selectConversation(item);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // 全选按钮
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                allSelected = !allSelected;
                // Select-all toggles between full and empty selection, for example with 4
                // conversations and 1 selected the first tap selects all 4 and the next tap
                // selects none.
                selectedConversations.clear();
                if (allSelected) {
                    selectedConversations.addAll(conversations);
                }
                refreshList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 确定按钮（保存排序）
        titleBar.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // When CommonUtils.isFastClick, keyed by this view's hash code with a 500 ms
                // argument, returns true, the save is skipped.
                if (CommonUtils.isFastClick("" + v.hashCode(), 500L)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                saveOrder();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 移动到文件夹按钮
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openMoveFolder();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 删除按钮
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                confirmDelete();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Matches by getId equality rather than object identity, so a conversation reloaded as a new
     * object still deselects its earlier entry, and only the first match is removed.
     */
    private void toggleSelection(ConversationInfo conversation) {
        boolean found = false;
        for (int i = 0; i < selectedConversations.size(); i++) {
            if (selectedConversations.get(i).getId().equals(conversation.getId())) {
                selectedConversations.remove(i);
                found = true;
                break;
            }
        }
        if (!found) {
            selectedConversations.add(conversation);
        }
        refreshList();
    }

    private void confirmDelete() {
        String deleteTip = getString(R.string.topiclist_resourcelist_delete_resource);
        // Nothing is deleted unless the OK button is pressed, and the live selection list is
        // passed on, which deleteConversations then edits.
        new CustomerDialog(activity)
                .setMessage(deleteTip)
                .setCancelButton(getString(com.elnoren.mobile.R.string.comment_cancle), null)
                .setOkButton(getString(R.string.common_delete), (dialog, which) -> {
                    deleteSelected(selectedConversations);
                })
                .show();
    }

    /**
     * Persists conversations in their current on-screen order, including any drag changes, then
     * hides the OK button until the next drop shows it again.
     */
    private void saveOrder() {
        // 只保留 top >= 0 的会话
        List<ConversationInfo> sorted = new ArrayList<>();
        for (ConversationInfo c : conversations) {
            if (c.getTop() >= 0) sorted.add(c);
        }
        ConversationOrderStore.getInstance(getContext()).saveOrder(sorted);
        ToastUtils2.showText(getContext(), com.elnoren.mobile.R.string.save_success);
        setOkHidden(true);
    }

    private void updateSelectAllState() {
        // Compares counts only: an empty list never counts as all selected, and for example 3 of 3
        // selected sets the flag while 2 of 3 clears it.
        if (conversations.size() > 0 && conversations.size() == selectedConversations.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        updateSelectAllText();
    }

    private void updateSelectAllText() {
        if (allSelected) {
            titleBar.rightButton.setText(getString(com.gartetor.R.string.public_cancel_select_all));
        } else {
            titleBar.rightButton.setText(getString(com.gartetor.R.string.public_select_all));
        }
    }

    /**
     * Shown by drop and hidden after saving or when a load finds no pinned conversations.
     */
    public void setOkHidden(boolean hidden) {
        titleBar.okButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * The disabled state both greys the button and turns clicks off, so the delete dialog cannot
     * open with an unsuitable selection.
     */
    private void setDeleteDisabled(boolean disabled) {
        if (!disabled) {
            deleteButton.setBackgroundColor(getResources().getColor(com.gartetor.R.color.color_commen_del));
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setClickable(true);
        } else {
            deleteButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setClickable(false);
        }
    }

    private void setMoveDisabled(boolean disabled) {
        if (!disabled) {
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_3e9cfa));
            moveButton.setTextColor(Color.WHITE);
            moveButton.setClickable(true);
        } else {
            moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            moveButton.setClickable(false);
        }
    }

    public void openMoveFolder() {
        Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
        // The selection travels as parcelable extras together with a folder id of "0", and a
        // RESULT_OK reply is handled in onActivityResult.
        intent.putParcelableArrayListExtra("listConversation", selectedConversations);
        intent.putExtra("curFolderId", "0");
        startActivityForResult(intent, REQUEST_MOVE);
    }

    private void refreshConversations() {
        loadConversations();
    }

    public void loadConversations() {
        if (executor.isShutdown()) return;
        // A second call while a load runs is deferred instead of run in parallel, for example
        // onResume calling again right after onActivityCreated schedules one retry 500 ms later,
        // and further calls replace that pending retry.
        if (loadingInProgress) {
            handler.removeMessages(MSG_RELOAD);
            handler.sendEmptyMessageDelayed(MSG_RELOAD, 500L);
            return;
        }
        loadingInProgress = true;

        TaskExecutor.getInstance().submit(new BackgroundTask<List<ConversationInfo>>() {
            @Override
            public List<ConversationInfo> doInBackground() {
                List<ConversationInfo> list = Collections.synchronizedList(new ArrayList<>());
                collectConversations(list, null);
                // 移除第一个 type 为 3 的会话
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getType() == 3) {
                        list.remove(i);
                        break;
                    }
                }
                // After the helper filters and sorts the list, drop treats the first topCount
                // positions as the pinned block.
                helper.loadConversationsFiltered(list, null);
                helper.sortConversations(list);

                // 计算置顶数量
                int count = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getTop() > 0) count++;
                }
                // Written on the executor thread before the result is returned, then read in
                // onComplete and by drop.
                topCount = count;
                return list;
            }
        }, executor).observe(new TaskCallback<List<ConversationInfo>>() {
            @Override
            public void onComplete(List<ConversationInfo> result) {
                loadingInProgress = false;
                // The flag is cleared before the destroyed check so a load that finishes after the
                // screen is gone does not block a later one.
                if (CommonUtils2.isActivityDestroyed(getActivity())) return;

                // The list is refilled in place rather than replaced, so it stays the same object
                // that was passed to the adapter in onAttach and that drop and saveOrder use.
                conversations.clear();
                conversations.addAll(result);

                if (conversations.size() > 0) {
                    titleBar.rightButton.setVisibility(View.VISIBLE);
                } else {
                    // With nothing loaded, the select-all state is reset and its button hidden.
                    allSelected = false;
                    titleBar.rightButton.setVisibility(View.GONE);
                }
                listView.updateList(adapter);
                updateSelectAllState();
                // With no pinned conversations there is nothing to reorder, so the OK button and
                // the header tip are hidden.
                if (topCount == 0) {
                    setOkHidden(true);
                    batchHeader.hideTip();
                } else {
                    batchHeader.showTip();
                }
            }

            @Override
            public void onError(Throwable t) {
                // Errors only release the loading flag: the list keeps its previous contents and
                // no retry is scheduled.
                loadingInProgress = false;
            }
        });
    }

    /**
     * Called from loadConversations with a null filter, so every non-null conversation is kept,
     * and an empty source returns before attachFolderInfo runs.
     */
    private void collectConversations(List<ConversationInfo> targetList, String filterTitle) {
        List<ConversationInfo> all = helper.getConversations();
        if (all.isEmpty()) return;

        folderManager.attachFolderInfo(all, true);

        for (ConversationInfo item : all) {
            addIfMatches(targetList, item, filterTitle);
        }
    }

    private void addIfMatches(List<ConversationInfo> list, ConversationInfo info, String filterTitle) {
        if (info == null) return;
        if (matchesKeyword(info, filterTitle)) {
            list.add(info);
        }
    }

    /**
     * A null or empty filter matches everything, otherwise the match is a case-sensitive substring
     * test and a null title never matches, for example filter "ab" matches "lab" but not "AB".
     */
    private boolean matchesKeyword(ConversationInfo info, String filterTitle) {
        if (!TextUtils.isEmpty(filterTitle)) {
            return info.getTitle() != null && info.getTitle().contains(filterTitle);
        }
        return true;
    }

    public void updateButtonStates() {
        // With nothing selected both actions are disabled and the divider line is shown between
        // the greyed buttons.
        if (selectedConversations.isEmpty()) {
            setMoveDisabled(true);
            setDeleteDisabled(true);
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundColor(Color.parseColor("#cccccc"));
            return;
        }

        boolean hasFolder = false;
        boolean hasSpecial = false;
        boolean hasNormal = false;

        for (int i = 0; i < selectedConversations.size(); i++) {
            ConversationInfo conv = selectedConversations.get(i);
            // Type 21 counts as folder, types 1, 11 and 2 as special, any other type as normal,
            // and the loop stops early once all three kinds have been seen.
            if (conv.getType() == 21) {
                hasFolder = true;
            } else if (conv.getType() == 1 || conv.getType() == 11 || conv.getType() == 2) {
                hasSpecial = true;
            } else {
                hasNormal = true;
            }
            if (hasFolder && hasSpecial && hasNormal) break;
        }

        divider.setVisibility(View.GONE);

        // Move is disabled whenever any type 21 item is selected, and otherwise enabled, since a
        // non-empty selection always sets one of the other two flags.
        if (hasFolder) {
            setMoveDisabled(true);
        } else if (hasSpecial || hasNormal) {
            setMoveDisabled(false);
        }

        // Delete is enabled only when no normal item is selected, for example one type 11 plus one
        // type 21 enables delete and disables move, while a type 11 plus any other type enables
        // move and disables delete.
        if (!hasFolder && !hasSpecial) {
            setDeleteDisabled(true);
        } else if (hasNormal) {
            setDeleteDisabled(true);
        } else {
            setDeleteDisabled(false);
        }
    }

    /**
     * Redraws first, then recomputes buttons and the select-all label from the current selection.
     */
    public void refreshList() {
        listView.updateList(adapter);
        updateButtonStates();
        updateSelectAllState();
    }

    public void deleteSelected(final List<ConversationInfo> items) {
        // The loading view stays up until onComplete or the folder callback in deleteConversations
        // hides it.
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return deleteConversations(items);
            }
        }, executor).observe(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean needRefresh) {
                // True means only direct deletions happened, while false means a folder deletion
                // is pending and its callback hides the loading view, and a reload follows in both
                // cases.
                if (needRefresh) {
                    loadingView.setVisibility(View.GONE);
                    refreshList();
                }
                loadConversations();
            }

            @Override
            public void onError(Throwable t) {
                // Errors only hide the loading view: no message is shown and the selection is
                // kept.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the executor thread and edits the passed list: types 1, 2 and 11 are deleted at once
     * and removed from it, and type 21 items stay in it with their ids gathered for one folder
     * request.
     */
    public boolean deleteConversations(List<ConversationInfo> conversations) {
        StringBuilder folderIds = new StringBuilder();
        for (int i = 0; i < conversations.size(); i++) {
            ConversationInfo info = conversations.get(i);
            if (info.getType() == 1 || info.getType() == 2 || info.getType() == 11) {
                // 类型 1、2、11 直接删除并移出列表
                ChatManager.deleteConversation2(getContext(), info.getId());
                conversations.remove(i);
                // Stepping back keeps the next element from being skipped, for example with [A of
                // type 1, B of type 21], A is removed, i returns to 0 and B is then read at index
                // 0.
                i--;
            } else if (info.getType() == 21) {
                // Each id is followed by a comma, so two folders give "<id1>,<id2>," with a
                // trailing comma.
                folderIds.append(info.getId()).append(",");
            }
        }

        if (folderIds.length() > 0) {
            // Posting to the handler moves the folder request and its view updates onto the thread
            // the handler was created on in onAttach.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    folderManager.deleteFolders(folderIds.toString(), new AsyncCallback() {
                        @Override
                        public void onPreExecute() {
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            if (CommonUtils2.isActivityDestroyed(activity)) return;
                            loadingView.setVisibility(View.GONE);
                            // A null result only hides the loading view, leaving the selection and
                            // list as they are.
                            if (result == null) return;

                            TData tData = (TData) result;
                            // A result of 1 clears the selection and reloads, while any other
                            // result shows the server message or a generic error text and keeps
                            // the selection.
                            if (tData != null && tData.getResult() == 1) {
                                selectedConversations.clear();
                                loadConversations();
                                refreshList();
                            } else {
                                String errMsg = tData.getErrorMsg();
                                if (TextUtils.isEmpty(errMsg)) {
                                    errMsg = getString(R.string.message_unknown_error);
                                }
                                ToastUtils2.showMessage(activity, errMsg);
                            }
                        }
                    });
                }
            });
            return false; // 需要异步刷新
        }
        return true;
    }

    // ---- 事件监听 ----

    @Subscribe
    public void onLoadPersonFinished(PlaceholderR2 event) {
        // Replaces any pending delayed reload with an immediate one.
        handler.removeMessages(MSG_RELOAD);
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Instrumentation begin and end calls wrap the inflation and do not change the view.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationListEditFragment", container);
        View root = inflater.inflate(R.layout.fragment_conversation_list_edit, null);
        bindViews(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationListEditFragment");
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tip stays hidden until a load finds pinned conversations.
        batchHeader = new NoticeBatchEditingHeader(getContext());
        listView.getListView().addHeaderView(batchHeader);
        batchHeader.hideTip();
        listView.setLoadMore(false, null);

        titleBar.titleView.setText(getString(com.gartetor.R.string.common_batch_edit));
        adapter.setChoiceMode(choiceMode);

        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(getString(com.gartetor.R.string.public_select_all));
        titleBar.rightButton.setTextColor(0xff0099ff);

        listView.getListView().setAdapter(adapter);
        setupListeners();
        // First load, and onResume asks for another, which the in-progress guard defers.
        refreshConversations();

        titleBar.okButton.setText(R.string.ok_button);
        adapter.setActionListener(this);
        // The selection is still empty here, so both action buttons start disabled.
        updateButtonStates();
        listView.getListView().setDropListener(this);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationListEditFragment");
        super.onResume();
        // Every return to the screen reloads, so changes made elsewhere show up.
        loadConversations();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationListEditFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a confirmed move the selection is cleared and the view redrawn, without reloading
        // here.
        if (requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK) {
            selectedConversations.clear();
            refreshList();
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending reload messages and stops the executor, so any later loadConversations
        // call returns early instead of submitting work.
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The field is taken from getActivity rather than from the parameter.
        this.activity = getActivity();
        conversations = new ArrayList<>();
        selectedConversations = new ArrayList<>();
        // The adapter receives the same list objects that the rest of the fragment edits, so each
        // refresh only needs to redraw.
        adapter = new ConversationCheckAdapter(this.activity, conversations);
        helper = ConversationManager.getInstance(this.activity);
        folderManager = ConversationFolderManager.getInstance(this.activity);
        adapter.setSelectedList(selectedConversations);

        // A Handler built without a Looper uses the current thread's, which here is the thread
        // onAttach runs on.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RELOAD) {
                    loadConversations();
                }
            }
        };
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                        "com.elnoren.mobile.chat.ui.ConversationListEditFragment", this);
        super.onStart();
        // Events are received only between onStart and onStop.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ConversationListEditFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // ---- DragSortListView.DropListener ----

    @Override
    public void drop(int from, int to) {
        // Drops are clamped into the pinned block at the top. With topCount 3, a drop at 5 lands
        // at 2. With topCount 0, there is no pinned block, so the drop is ignored.
        if (topCount == 0) return;
        int actualTo = to >= topCount ? topCount - 1 : to;
        // Remove then insert at the clamped index, for example with topCount 3, dragging from 0 to
        // 1 moves the first item to the second place.
        ConversationInfo moved = conversations.remove(from);
        conversations.add(actualTo, moved);
        adapter.notifyDataSetChanged();
        // Shows OK so the changed order can be saved through saveOrder.
        setOkHidden(false);
    }

    // ---- ConversationActionListener ----

    private void selectConversation(ConversationInfo item) {
        toggleSelection(item);
    }

    @Override
    public void onExpandClick(Parcelable parcelable) {
        // not used
    }

    @Override
    public void onFolderClick(ConversationFolder folder) {
        // not used
    }

    @Override
    public void onConversationChanged(ConversationInfo info, boolean init) {
        // not used
    }

    @Override
    public void onAvatarClick(ConversationInfo info) {
        // not used
    }

    @Override
    public void onStick(ConversationInfo info) {
        // not used
    }

    @Override
    public void onUnstick(ConversationInfo info) {
        // not used
    }

    @Override
    public void onPin(ConversationInfo info) {
        // not used
    }

    @Override
    public void onMove(ConversationInfo info) {
        // not used
    }

    @Override
    public void onMarkRead(ConversationInfo info) {
        // The adapter's mark-read action toggles selection, the same as tapping the row.
        toggleSelection(info);
    }

    @Override
    public void onRecall(ConversationInfo info) {
        // not used
    }

    @Override
    public void onDelete(ConversationInfo info) {
        // not used
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing calls bracket the lifecycle methods and leave the fragment's behaviour
        // unchanged.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
