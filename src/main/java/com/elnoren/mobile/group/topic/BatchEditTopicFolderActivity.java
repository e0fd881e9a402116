/*
 * Lets a user select, delete, move and reorder a group's topics and topic folders in one of three
 * modes: batch edit, topic manage or folder manage, chosen by an int extra. onCreate reads the
 * extras, builds the views and the adapter over the shared folders, topics and selection lists,
 * wires listeners, then loads the group and the first page of topics. Observers refill those lists
 * in place and call refreshAdapter. After every selection change, updateButtons recomputes the
 * toolbar and select-all state. Deletes and moves send the selected folders first and chain into
 * the topic request; folder reordering goes through a loader, and EventBus events from other
 * screens trigger reloads.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.SortTopicFolderBean;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.branch.TopicRootAdapter;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.cache.store.Logger2;
import app.swipeback.view.ViewUtils;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ActivityLauncher;
import app.net.Resource2;
import app.net.ApiClient;
import app.net.retrofit.ResponseParser;
import app.launch.flower.UserFlowerLoader;
import app.api.ApiUrls;
import app.popup2.CacheManager;
import group.topic.detail.TopicTagsInfoFragment;
import group.topic.model.TopicTagsPage;
import group.topic.model.TopicListQuery;
import group.topic.loader.ItemDragCallback;
import app.group.recyclebin.TopicListAdapter;
import app.group.recyclebin.CourseGroupClassHelper;
import app.group.recyclebin.FolderManager;
import app.course.track.GroupLogger;
import group.circle.api.GroupTopicApi;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The class is a DataLoader.OnCompleteListener so that loader results are parsed on the loader's
 * background thread in onCompleteInBackground before TopicLoaderCallback handles them on the main
 * thread.
 */
@NBSInstrumented
public class BatchEditTopicFolderActivity extends BaseActivity implements DataLoader.OnCompleteListener, AdapterView.OnItemClickListener {

    public static final String TAG = "BatchEditTopicFolderActivity";

    /**
     * Request code passed to FolderManager.selectTargetFolder; onActivityResult reads the picked
     * folder from the "selectFolder" extra. It has the same value as LOADER_TOPIC_LIST, but
     * activity request codes and loader ids are separate namespaces in Android, so the two do not
     * collide.
     */
    public static final int REQUEST_SELECT_FOLDER = 240;

    /**
     * Loader id used by sortFolders; TopicLoaderCallback routes results with this id to
     * handleMoveResult.
     */
    public static final int LOADER_SORT_FOLDERS = 241;

    /**
     * Loader id used by loadTopicListByLoader; results with this id are parsed into a TopicList
     * and handled by handleFolderList.
     */
    public static final int LOADER_TOPIC_LIST = 240;

    /**
     * Sent as the string "20" under "pageSize" in every paged topic request.
     */
    public static final int PAGE_SIZE = 20;
    // BatchEditTopicFolderActivity应用场景标识字段、作为std的额外数据传递
    public static final String EXTRA_FLAG_ATTRIBUTE_VALUE = "flagAttributeValue";
    // 进入批量编辑页面
    public static final int ATTRIBUTEVALUE_BATCH_EDIT = 1;
    // 进入话题管理页面
    public static final int ATTRIBUTEVALUE_TOPIC_MANAGE = 2;
    // 进入文件夹管理页面
    public static final int ATTRIBUTEVALUE_FOLDER_MANAGE = 3;

    /**
     * Request codes for creating and editing a folder in TopicCreateFolderActivity. Unless the
     * result's folderType is 2, both make onActivityResult reload the first page.
     */
    public static final int REQUEST_CREATE_FOLDER = 13809;
    public static final int REQUEST_EDIT_FOLDER = 65448;

    /**
     * 辅助页面，显示批量编辑或者文件夹管理页面的差异
     */
    public int mode;

    /**
     * These views are bound in initViews. leftButton goes back and selectAllButton toggles
     * select-all.
     */
    public Button leftButton;
    public Button selectAllButton;
    public Button deleteButton;
    public Button moveButton;
    public View splitLine;
    /**
     * rightButton has three roles, chosen in ActionClickListener: save the new folder order once a
     * drag has set sortChanged, open the folder editor inside a single folder, or create a folder.
     */
    public Button rightButton;
    public RecyclerView recyclerView;
    public View waitView;
    public TextView titleView;
    public View operationToolbar;
    public View emptyPromptView;
    public TextView addFolderView;
    public TextView emptyTipView;
    public View reloadView;

    /**
     * The folder being shown. If no folder extra is passed, readIntentExtras substitutes
     * FolderManager's root folder.
     */
    public TopicFolder folder;
    public CourseGroupClassItem courseGroupClassItem;
    public Group group;
    /**
     * These list instances go to the TopicListAdapter constructor and are cleared and refilled in
     * place, so any later data must be written into them rather than into new lists.
     */
    public List<TopicFolder> folders = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();

    /**
     * The selection lists are also handed to the adapter. Entries are matched by uuid in
     * containsTopic and containsFolder, not by object identity.
     */
    public ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
    public ArrayList<Topic> selectedTopics = new ArrayList<>();

    public TopicListAdapter adapter;
    public TopicListViewModel topicListViewModel;
    public GroupModel groupModel;
    public UserFlowerLoader flowerLoader;
    /**
     * The map is reused across page requests; each call to loadTopicList overwrites the keys it
     * sets.
     */
    public HashMap<String, Object> queryParams;
    public ListFooter listFooter;

    public ItemTouchHelper touchHelper;
    public ItemDragCallback dragCallback;

    /**
     * onFolderChanged sets this flag. The next finishIfEmpty call reads it and then clears it
     * whether or not the activity finishes.
     */
    public boolean pendingFinish = false;
    /**
     * Paging cursor from the last response. An empty value means the next response is treated as
     * the first page, so the observer clears topics before appending.
     */
    public String lastValue = "";
    // 全部话题tag中单个文件夹的批量编辑标识，
    // 文件夹管理和班级文件夹标识等于false
    public boolean isTopicFolder = false;
    /**
     * Last page marker from the server. A value of 1 switches the footer to "no more data".
     */
    public int lastPage=0;

    /**
     * Created while the activity is being constructed, so the posted Runnables below run on the
     * main thread and may touch views.
     */
    public Handler handler = new Handler();

    // 复用上限选择常量
    public int maxSelectCount = 100;

    public String title = "";

    /**
     * recycleCount is the group's recycle-bin count from the server. selectedCount is the
     * selection size captured when selection changes. After a delete they are added to update the
     * count shown in the adapter.
     */
    public int recycleCount = 0;
    public int selectedCount = 0;


    /**
     * Handles the group request from loadGroup. Loading states fall through both branches. On
     * success with result 1, it stores the group and its recycle count and redraws the adapter; on
     * error, it shows a network toast.
     */
    public Observer<Resource2<TData<Group>>> groupInfoObserver = new Observer<Resource2<TData<Group>>>() {
        @Override
        public void onChanged(@Nullable Resource2<TData<Group>> resource) {
            if (resource.isSuccess()) {
                Logger2.getLogger().getLog().i(TAG, "mGroupInfoObserver isSuccessful");
                if (resource.data != null && resource.data.getResult() == 1) {
                    group = resource.data.getData();
                    if (null != group) {
                        recycleCount = group.getRecycleCount();
                        adapter.setGroup(group);
                        refreshAdapter();
                    }

                }
            } else if (resource.isError()) {
                ToastUtils2.showError(BatchEditTopicFolderActivity.this, getString(R.string.error_network));
            }
        }
    };

    /**
     * Handles each topic-list page. It appends topics, replaces folders when the response carries
     * a folder list, updates the paging cursor and footer, and toggles the empty-folder prompt.
     */
    public Observer<TData<TopicList>> topicListObserver = data -> {
        waitView.setVisibility(View.GONE);
        if (data.getResult() == 1) {
            Logger2.getLogger().getLog().i(TAG, "loadTopicList..success");
            TopicList topicList = data.getData();
            // For example, after refreshAfterChange resets lastValue to "", the stale topics are
            // dropped here before the new page is added. Later pages keep lastValue non-empty and
            // only append.
            if (StringUtils3.isEmpty(lastValue)) {
                topics.clear();
            }
            // 初始化全选按钮显示状态
            if (mode == ATTRIBUTEVALUE_FOLDER_MANAGE){
                showSelectAllButton(true);
            }else {
                List<Topic> tempList = topicList.getList();
                if (tempList != null && !tempList.isEmpty()) {
                    topics.addAll(tempList);
                } else {
                    showSelectAllButton(false);
                }
            }
            lastPage = topicList.getLastPage();
            lastValue = topicList.getLastValue();
            List<TopicFolder> folderList = topicList.getFolder_list();
            // A null folder list leaves the current folders untouched, so paging responses without
            // folders do not wipe them.
            if (folderList != null) {
                folders.clear();
                folders.addAll(folderList);
                updateButtons();
                adapter.setHeaderShown(true);
            }
            // 只有文件夹管理模式在没有文件夹时显示添加提示
            if (folders!=null && !folders.isEmpty())
                emptyPromptView.setVisibility(View.GONE);
            else if (mode == ATTRIBUTEVALUE_FOLDER_MANAGE)
                emptyPromptView.setVisibility(View.VISIBLE);
            else
                emptyPromptView.setVisibility(View.GONE);

            Logger2.getLogger().getLog().i(TAG, "loadTopicList..success2");

            refreshAdapter();
            // Folder management does not page, so it is forced onto the last-page path below.
            if (mode == ATTRIBUTEVALUE_FOLDER_MANAGE)//进入文件夹管理时不分页
                lastPage = 1;
            if (lastPage != 1) {
                listFooter.setLoadEnable(true);
                listFooter.showLoadMore();
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showNoMoreData();
                // The 100 ms delay lets the RecyclerView lay out the new rows before
                // loadMoreIfNeeded reads the visible positions.
                handler.postDelayed(() -> loadMoreIfNeeded(), 100L);
            }
        } else {
            // A non-1 result shows the server message and the reload view; the already loaded rows
            // stay as they are.
            Logger2.getLogger().getLog().i(TAG, "loadTopicList..success else");

            ToastUtils2.showShort(BatchEditTopicFolderActivity.this, data.getErrorMsg());
            reloadView.setVisibility(View.VISIBLE);
            listFooter.showLoadMore();

        }
    };

    /**
     * Created lazily by moveTopicsToFolder and then reused for later topic moves.
     */
    public Observer<TData<String>> moveFolderObserver;
    /**
     * Set by onMove once a folder has been dragged. While it is true, rightButton saves the order
     * instead of creating a folder.
     */
    public boolean sortChanged = false;
    /**
     * Callbacks from TopicListAdapter for dragging, checking rows and entry buttons. Each check
     * change ends in updateButtons so the toolbar and select-all label follow the selection.
     */
    public TopicListAdapter.TopicListener topicListener = new TopicListAdapter.TopicListener() {
        @Override
        public void startDrag(TopicListAdapter.FolderViewHolder holder) {
            touchHelper.startDrag(holder);
        }

        @Override
        public void onDragFinished() {
            // Drag is enabled in initListener and turned off here once a drop completes.
            dragCallback.setDragEnabled(false);
        }

        @Override
        public void onTopicDragFinished(Topic topic) {
            dragCallback.setDragEnabled(false);
        }

        @Override
        public void onFolderChecked(TopicFolder folder, boolean checked) {
            if (folder == null) return;
            // The cap counts both lists. With maxSelectCount 100 and 99 items selected, a new
            // check is accepted and brings the total to 100; the next check is refused with a
            // toast and nothing is added.
            if (checked) {
                if (selectedTopics.size() + selectedFolders.size() >= maxSelectCount) {
                    ToastUtils2.showShort(BatchEditTopicFolderActivity.this, getString(R.string.group_choose_max_count, maxSelectCount));
                    return;
                }
                selectedFolders.add(folder);
            } else {
                removeSelectedFolder(folder);
            }
            // selectedCount is refreshed only while a group is loaded; otherwise the previous
            // value is kept.
            if (null != group) {
                selectedCount = selectedTopics.size() + selectedFolders.size();
            }
            updateButtons();
        }

        @Override
        public boolean isFolderSelected(TopicFolder folder) {
            if (folder == null) return false;
            // Lets the adapter draw the check state from selectedFolders, matched by folder uuid.
            return containsFolder(folder);
        }

        @Override
        public void onFolderBatchEditClick(TopicFolder topicFolder){
            // 点击文件夹图标，进入某个文件夹的批量编辑模式
            Logger2.getLogger().getLog().i(TAG, "onBatchEditClickFolder...");
            if (topicFolder != null){
                // Opens another instance of this activity in batch-edit mode scoped to the tapped
                // folder.
                openBatchEditFolder(topicFolder);
            }
        }

        @Override
        public void onTopicChecked(Topic topic, boolean checked) {
            if (topic == null) return;
            if (checked) {
                if (selectedTopics.size() + selectedFolders.size() >= maxSelectCount) {
                    ToastUtils2.showShort(BatchEditTopicFolderActivity.this, getString(R.string.group_choose_max_count, maxSelectCount));
                    return;
                }
                // Logs event code 2 for a topic check, passed through as is.
                GroupLogger.logGroupTopicManage(2);
                selectedTopics.add(topic);
            } else {
                //如果取选中，直接在列表中移除
                removeSelectedTopic(topic);
            }
            if (null != group) {
                selectedCount = selectedTopics.size() + selectedFolders.size();
            }
            updateButtons();
        }

        @Override
        public boolean isTopicSelected(Topic topic) {
            if (topic == null) return false;
            // Lets the adapter draw the check state from selectedTopics, matched by topic uuid.
            return containsTopic(topic);
        }

        @Override
        public void onEntryClick(int type, int routingType) {
            // Entry types map as follows: 1 opens topic review (routingType 0 opens the check
            // list, any other value opens the tabbed check-and-reply screen), 2 opens the recycle
            // bin, 3 opens tag info, and 4 opens folder management.
            if (type == 1) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("group", group);
                bundle.putInt("routingType", routingType);
                if (routingType == 0) {
                    TopicCheckListActivity.launch(BatchEditTopicFolderActivity.this, bundle);
                } else {
                    TopicCheckAndReplyTabActivity.launch(BatchEditTopicFolderActivity.this, bundle);
                }
            } else if (type == 2) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("group", group);
                bundle.putParcelable("courseGroupClassInfo", courseGroupClassItem);
                bundle.putString("topTitleText", getString(R.string.comment_rubish));
                // Opens the recycle bin with recycleType 1 and choice mode off.
                bundle.putInt("recycleType", 1);
                bundle.putBoolean("choiceModel",false);
                TopicRecycleBinTabActivity.launch(BatchEditTopicFolderActivity.this, bundle);
            } else if (type == 3) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                ActivityLauncher.launch(BatchEditTopicFolderActivity.this, TopicTagsInfoFragment.class, bundle);
            } else if (type == 4) {

                // Launches folder management as a new instance of this activity for the same
                // folder and group.
                openBatchEdit();
            }
        }
    };


    /**
     * 根据拖动位置更新本地列表顺序，并刷新Adapter
     */
    public ItemDragCallback.ItemMoveListener itemMoveListener = new ItemDragCallback.ItemMoveListener() {
        @Override
        public void onItemSwiped(int position) {

        }

        // Reorders folders locally while dragging. The new order reaches the server only when the
        // user taps rightButton, which runs sortFolders.
        @Override
        public boolean onMove(int fromPosition, int toPosition) {
            // Returns true for every path, so ItemTouchHelper treats each call as handled even
            // when the move is refused.
            if (fromPosition == toPosition) return true;
            // In folder management, adapter positions line up with folder indices, so positions
            // outside 0 to folders.size()-1, such as the footer, are refused.
            if (mode == ATTRIBUTEVALUE_FOLDER_MANAGE){
                if (toPosition < 0 || toPosition >= folders.size()) {
                    return true;
                }
                // Showing "done" on rightButton gives the user the action that saves the new
                // order.
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.comment_done);
                sortChanged = true;
                // The adapter is told about the move before the backing list is swapped. A swap
                // failure is only logged, which leaves the view and the list out of step.
                adapter.notifyItemMoved(fromPosition, toPosition);
                try {
                    Collections.swap(folders, fromPosition, toPosition);
                } catch (Exception e) {
                    Logger2.getLogger().getLog().i(TAG,"onMove e = " + e);
                }
            }else {
                //批量编辑的判断
                int fromAdapterPosition = fromPosition;
                int toAdapterPosition = toPosition;

                // In the other modes the adapter puts one header row at position 0, so folders
                // occupy positions 1 to folders.size(). A drop onto the header or past the last
                // folder is refused.
                if (toAdapterPosition < 1 || toAdapterPosition > folders.size()) {
                    return true;
                }
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.comment_done);
                sortChanged = true;
                adapter.notifyItemMoved(fromAdapterPosition, toAdapterPosition);
                try {
                    // Adapter positions are shifted down by one to list indices. For example, a
                    // drag from position 1 to 2 swaps folders[0] and folders[1].
                    Collections.swap(folders, fromAdapterPosition - 1, toAdapterPosition - 1);
                } catch (Exception e) {
                    Logger2.getLogger().getLog().i(TAG,"onMove1 e = " + e);
                }
            }

            return true;
        }
    };

    /**
     * A no-op implementation of the adapter's general topic action callbacks. Every method either
     * does nothing or returns false or null, so this screen disables opening, praising, sharing
     * and folder actions from rows.
     */
    public TopicRootAdapter.TopicActionListener topicActionListener = new TopicRootAdapter.TopicActionListener() {
        @Override
        public void onTopicContentClick(Topic topic, boolean b) {}

        @Override
        public void onTopicItemClick(Topic topic, boolean b, View view) {}

        @Override
        public void onFolderClick(TopicFolder topicFolder, View view) {}

        @Override
        public boolean onFolderLongClick(View view, TopicFolder topicFolder) {
            return false;
        }

        @Override
        public void onUserClick(String puid) {}

        @Override
        public boolean onTopicLongClick(View view, View dialogView, View shareView, Topic topic) {
            return false;
        }

        @Override
        public void onTopicClick(Topic topic) {}

        @Override
        public void onTopicFolderChecked(Topic topic, TopicFolder topicFolder, boolean b) {

        }

        @Override
        public void onAttachmentAction(View view, View dialogView, Topic topic, Attachment attachment) {}

        @Override
        public boolean isSelected(Topic topic, TopicFolder topicFolder) {
            return false;
        }

        @Override
        public boolean isFolderChecked(TopicFolder topicFolder) {
            return false;
        }

        @Override
        public CourseGroupClassItem getClassItem() {
            return null;
        }

        @Override
        public void onTopicPraise(Topic topic) {}

        @Override
        public void onFolderUpdate(TopicFolder topicFolder) {}

        @Override
        public void onFolderDelete(TopicFolder topicFolder) {}

        @Override
        public boolean canManageFolders() {
            return false;
        }

        @Override
        public boolean isTopicChecked(Topic topic) {
            return false;
        }

        @Override
        public void onAttentionClick(Topic topic) {}

        @Override
        public void onFolderMove(TopicFolder topicFolder) {}

        @Override
        public boolean canDeleteFolder() {
            return false;
        }

        @Override
        public void onReplyClick(Topic topic) {}

        @Override
        public boolean isFolderCountHidden() {
            return false;
        }

        @Override
        public void onTopicShare(Topic topic) {}
    };

    /**
     * Deletes all selected folders in one request, then either chains into deleteSelectedTopics or
     * refreshes. selectedFolders must be non-empty because joinFolderIds reads element 0.
     */
    private void deleteSelectedFolders() {
        String folderStr = joinFolderIds();
        // The custom parser turns the raw body into a Result. An empty body returns a fresh Result
        // whose status was never set from the response.
        ApiClient.getInstance().withParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody responseBody) throws IOException {
                Result result = new Result();
                //字符串化
                String rawData = responseBody.string();
                if (StringUtils3.isEmpty(rawData)) {
                    return result;
                }
                result.setRawData(rawData);
                //数据解析
                DataParser.parseResultStatus(BatchEditTopicFolderActivity.this, result);
                return result;
            }
        }).baseUrl("http://group.example/").create(GroupTopicApi.class)
                .batchDeleteTopicFolder(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getBbsid(), folderStr, 1).observe(this,
                new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable final Resource2<Result> resultResource2) {
                        // Loading emissions are ignored; only the final success or error is
                        // handled.
                        if (!resultResource2.isLoading()) {
                            if (resultResource2.isSuccess()) {//请求成功
                                Result result = resultResource2.data;
                                // Only status 1 clears the folder selection. Any other status
                                // keeps the selection so the user can retry, and the server
                                // message is still shown.
                                if (result.getStatus() == 1) {
                                    selectedFolders.clear();
                                    if (selectedTopics.isEmpty()) { //无组织选中话题，直接结束

                                        // The 1 s delay gives the server time before the list is
                                        // reloaded.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //结束
                                                waitView.setVisibility(View.GONE);
                                                refreshAfterChange();
                                                if (null != group) {
                                                    // For example, with recycleCount 5 and selectedCount
                                                    // 3, the recycle-bin entry shows 8 until the next
                                                    // group load replaces it.
                                                    group.setRecycleCount(recycleCount + selectedCount);
                                                    adapter.setGroup(group);
                                                    refreshAdapter();
                                                }
                                            }
                                        }, 1000);


                                    } else {

                                        deleteSelectedTopics(); //继续删除选中话题
                                    }
                                }
                                ToastUtils2.showShort(BatchEditTopicFolderActivity.this, result.getMessage());

                            } else {
                                // On request failure only the spinner is hidden; the selection
                                // stays as it was.
                                waitView.setVisibility(View.GONE);
                            }
                        }
                    }
                });

    }

    /**
     * Resets the cursor so the reload replaces the list, tells FolderManager the topics of this
     * folder changed, and recomputes the buttons.
     */
    private void refreshAfterChange() {
        lastValue = "";
        reloadTopicList();
        FolderManager.getInstance().notifyTopicsChanged(folder);
        updateButtons();
    }

    /**
     * Deletes the selected topics through TopicListViewModel. On success it clears the topic
     * selection after 1 s, reloads, and adds selectedCount to the shown recycle count.
     */
    private void deleteSelectedTopics() {
        if (selectedTopics == null || selectedTopics.isEmpty())
            return;
        String ids = joinTopicUuids();
        Observer<TData<String>> observer = new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> listTData) {
                if (listTData.getResult() == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            waitView.setVisibility(View.GONE);
                            selectedTopics.clear();
                            waitView.setVisibility(View.GONE);
                            ToastUtils2.showInfo(BatchEditTopicFolderActivity.this, "删除成功");

                            refreshAfterChange();
                            if (null != group) {
                                group.setRecycleCount(recycleCount + selectedCount);
                                adapter.setGroup(group);
                                refreshAdapter();
                            }
                        }
                    }, 1000);

                } else {
                    waitView.setVisibility(View.GONE);
                }

            }
        };
        // The group's bbsid is turned into a string for the delete call.
        String ids1 = group.getBbsid() + "";
        topicListViewModel.deleteTopics(ids1, ids).observe(this, observer);
    }

    /**
     * Returns false when there are no extras or no group, which makes onCreate finish the
     * activity. A missing folder falls back to the root folder and marks the screen as not scoped
     * to one folder.
     */
    private boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return false;

        folder = extras.getParcelable("folder");
        group = extras.getParcelable("group");
        courseGroupClassItem = extras.getParcelable("courseGroupClassInfo");
        title = extras.getString("batchEditTitle", "");
        // Defaults to 0, which matches none of the three mode constants.
        mode = extras.getInt(EXTRA_FLAG_ATTRIBUTE_VALUE, 0);
        if (group == null) return false;
        if (folder == null) {
            folder = FolderManager.getInstance().getRootFolder();
            isTopicFolder = false;
        } else {
            isTopicFolder = true;
        }
        return true;
    }

    /**
     * Collects getCreate_puid of each loaded topic, in list order.
     */
    private List<String> getCreatePuids() {
        List<String> result = new ArrayList<>();
        for (Topic topic : topics) {
            result.add(topic.getCreate_puid());
        }
        return result;
    }

    /**
     * Joins selected folder ids with commas. For example, folders with ids 3 and 7 give "3,7".
     * Element 0 is appended unchecked, so an empty list throws IndexOutOfBoundsException; later
     * null entries are skipped.
     */
    @NonNull
    private String joinFolderIds() {
        StringBuilder sb = new StringBuilder();
        sb.append(selectedFolders.get(0).getId());
        for (int i = 1; i < selectedFolders.size(); i++) {
            TopicFolder selectedTopicFolder = selectedFolders.get(i);
            if (selectedTopicFolder != null) {
                sb.append(",");
                sb.append(selectedTopicFolder.getId());
            }
        }
        return sb.toString();
    }


    /**
     * Joins selected topic uuids with commas, under the same rules as joinFolderIds: the list must
     * be non-empty, and null entries after the first are skipped.
     */
    @NonNull
    private String joinTopicUuids() {
        StringBuilder sb = new StringBuilder();
        sb.append(selectedTopics.get(0).getUuid());
        for (int i = 1; i < selectedTopics.size(); i++) {
            Topic selectedTopic = selectedTopics.get(i);
            if (selectedTopic != null) {
                sb.append(",");
                sb.append(selectedTopic.getUuid());
            }
        }
        return sb.toString();
    }

    /**
     * Seeds topics with a list handed over by the previous screen, then requests the first page
     * from the server.
     */
    private void initReceiveData() {
        Logger2.getLogger().getLog().i(TAG, "initReceiveData");
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        // A list cached in CacheManager under "topicList" takes priority and is removed once
        // taken, so it is used only once. Otherwise the parcelable list from the extras is used.
        List<Topic> tempList = (List<Topic>) CacheManager.getInstance().get("topicList");
        if (tempList == null) {
            tempList = bundle.getParcelableArrayList("topicList");
        } else {
            CacheManager.getInstance().remove("topicList");
        }

        if (tempList != null) {
            topics.clear();
            topics.addAll(tempList);
        }

        loadTopicList();
    }

    private void initViews() {
        leftButton = findViewById(R.id.btnLeft);
        selectAllButton = findViewById(R.id.btnLeft2);
        showSelectAllButton(true);
        selectAllButton.setTextColor(Color.parseColor("#0099ff"));
        deleteButton = findViewById(R.id.btn_delete);
        moveButton = findViewById(R.id.btn_move);
        splitLine = findViewById(R.id.split_line);
        operationToolbar = findViewById(R.id.operation_toolbar);
        emptyPromptView = findViewById(R.id.ll_add_emptyprompt);
        addFolderView = findViewById(R.id.tv_add_folder);
        emptyTipView = findViewById(R.id.tv_empty_tip);
        rightButton = findViewById(R.id.btnRight);
        // A course class context hides rightButton, so folders cannot be created from here.
        if (courseGroupClassItem != null) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(getString(R.string.menu_group_list_new_folder));
        }
        rightButton.setTextColor(Color.parseColor("#0099ff"));

        recyclerView = findViewById(R.id.rvTopicFolder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        waitView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tvTitle);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(getString(R.string.common_batch_edit));
        }

        // The adapter gets the shared lists and both selection lists, so later in-place changes
        // only need a notify.
        adapter = new TopicListAdapter(this, folders, topics);
        adapter.setTopicActionListener(topicActionListener);

        adapter.setTopicListener(topicListener);
        adapter.setSelectedTopics(selectedTopics);
        adapter.setSelectedFolders(selectedFolders);
        adapter.setAllSelected(false);

        adapter.setMode(mode);
        // Each load-more request sends the current lastValue, which fetches the page after the
        // last one received.
        listFooter = new ListFooter(this);
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Logger2.getLogger().getLog().i(TAG, "onLoadMore..start");
                loadTopicList();
            }
        });
        // Load-more stays off until the first page arrives and topicListObserver enables it.
        listFooter.setLoadEnable(false);
        adapter.setFooter(listFooter);

        recyclerView.setAdapter(adapter);

        // pendingFinish is still false here, so the finishIfEmpty at the end of updateButtons does
        // not close the screen.
        updateButtons();
        // Topic management and batch edit hide rightButton; topic management also hides the bottom
        // toolbar.
        if (mode == ATTRIBUTEVALUE_TOPIC_MANAGE ||mode == ATTRIBUTEVALUE_BATCH_EDIT){
            rightButton.setVisibility(View.GONE);//话题管理和批量编辑不显示右上角按钮
        }
        if (mode == ATTRIBUTEVALUE_TOPIC_MANAGE){
            operationToolbar.setVisibility(View.GONE);
        }

    }

    /**
     * Folder management compares the folder selection with the folder count; the other modes
     * compare the topic selection with the topic count. For example, with 20 topics loaded and 20
     * selected it returns true, and with no topics loaded it returns false.
     */
    private boolean isAllSelected() {
        if (mode == ATTRIBUTEVALUE_FOLDER_MANAGE){
            return !selectedFolders.isEmpty() && selectedFolders.size() == folders.size();
        }else {
            if (topics.isEmpty()) {
                return false;
            }
        }

        int allSetAmounts = topics.size();
        return selectedTopics.size() == allSetAmounts;
    }

    /**
     * Sends the current lastValue, so callers that want the first page reset lastValue before
     * calling.
     */
    private void reloadTopicList() {
        loadTopicList();
    }

    /**
     * Skipped entirely when the network is unavailable. The argument 256 is passed to GroupModel
     * as is.
     */
    private void loadGroup() {
        Logger2.getLogger().getLog().i(TAG, "loadGroup...");
        if (NetworkUtils.isNetworkAvailable(this)) {
            groupModel.loadGroups(group.getBbsid(), group.getId(), 256, new HashMap<>()).observe(this, groupInfoObserver);
        }
    }

    /**
     * Creates the loader once and redraws the adapter whenever it reports flowers loaded.
     */
    private void ensureFlowerLoader() {
        if (flowerLoader == null) {
            flowerLoader = new UserFlowerLoader(this, getSupportLoaderManager());
            flowerLoader.setFlowerLoadListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onFlowerLoaded() {
                    refreshAdapter();
                }
            });
        }
    }

    /**
     * In topic-management mode no request is sent: both lists are emptied and the header alone is
     * shown.
     */
    private void loadTopicList() {
        Logger2.getLogger().getLog().i(TAG, "loadTopicList..");

        //如果是话题管理，就直接结束
        if (mode == ATTRIBUTEVALUE_TOPIC_MANAGE) {
            Logger2.getLogger().getLog().i(TAG, "loadTopicList ATTRIBUTEVALUE_TOPIC_MANAGE..");

            waitView.setVisibility(View.GONE);
            folders.clear();
            topics.clear();
            showSelectAllButton(false);
            adapter.setHeaderShown(true);
            refreshAdapter();
            listFooter.setLoadEnable(false);
            listFooter.showNoMoreData();
        } else {
            // Two columns share the screen width less 36 dp. For example, on a 1080 px screen at
            // density 3, 36 dp is 108 px, so the width is (1080 - 108) / 2 = 486.
            int columnWidth = (DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 36.0F)) / 2;
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            queryParams.put("lastValue", lastValue);
            // Inside a single folder, a folder with id 0 (or no folder) is sent as an empty
            // folder_uuid; otherwise folder_uuid is sent when present and folderId when not.
            if (isTopicFolder) {
                Logger2.getLogger().getLog().i(TAG, "loadTopicList isTopicFolder..");
                if (folder == null || folder.getId() == 0)
                    queryParams.put("folder_uuid", "");
                else if (!TextUtils.isEmpty(folder.getFolder_uuid()))
                    queryParams.put("folder_uuid", folder.getFolder_uuid() + "");
                else
                    queryParams.put("folderId", folder.getId() + "");
            } else {
                queryParams.put("folder_uuid", "");
            }
            // This runs after the branch above, so for any folder with a non-zero id the
            // folder_uuid key is set from that folder, replacing what the branch wrote.
            if (folder.getId() != 0) {
                queryParams.put("folder_uuid", folder.getFolder_uuid() + "");
            }
            queryParams.put("pageSize", PAGE_SIZE +"");
            // In a course class context, the class tags restrict the topics returned.
            if (courseGroupClassItem != null) {
                queryParams.put("tags", CourseGroupClassHelper.buildTags(courseGroupClassItem,1));
            }

            topicListViewModel.getTopicList(group.getBbsid(), columnWidth, queryParams).observe(this, topicListObserver);
        }

    }

    /**
     * Every data change goes through here so the empty tip and toolbar follow the list contents.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }
    private boolean isListEmpty(){
        return (folders == null || folders.size() == 0) && (topics == null || topics.size() == 0);
    }

    /**
     * When both lists are empty, the toolbar and select-all are hidden and the empty tip shows
     * only in batch edit. Otherwise the toolbar shows except in topic management.
     */
    private void updateEmptyState() {
        if (isListEmpty()) {
            if (mode == ATTRIBUTEVALUE_BATCH_EDIT)
                ViewUtils.setVisible(emptyTipView,true);
            else
                ViewUtils.setVisible(emptyTipView,false);
            ViewUtils.setVisibility(operationToolbar, View.GONE);
            ViewUtils.setVisibility(selectAllButton, View.GONE);
        } else {
            if (mode == ATTRIBUTEVALUE_TOPIC_MANAGE){
                ViewUtils.setVisibility(operationToolbar, View.GONE);
            }else {
                ViewUtils.setVisibility(operationToolbar, View.VISIBLE);
            }
            ViewUtils.setVisible(emptyTipView,false);
        }
    }

    /**
     * Launches folder management for the current folder, titled "文件夹管理" (folder management).
     */
    private void openBatchEdit() {
        Logger2.getLogger().getLog().i(TAG, "openBatchEdit...");
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        bundle.putParcelable("group", group);
        bundle.putString("batchEditTitle", "文件夹管理");
        bundle.putInt(EXTRA_FLAG_ATTRIBUTE_VALUE, ATTRIBUTEVALUE_FOLDER_MANAGE);
        BatchEditTopicFolderActivity.launch(BatchEditTopicFolderActivity.this, bundle);
    }

    /**
     * Acts only when the footer status is 2. It compares the row count without headers against the
     * visible span. For example, 24 content rows with rows 0 to 9 visible (span 9) turn paging on
     * with a "no more data" footer; if all rows fit on screen, paging and the footer are turned
     * off.
     */
    private void loadMoreIfNeeded() {
        if (listFooter.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();

            if ((recyclerView.getAdapter().getItemCount() - adapter.getHeaderItems().size()) > (lastPosition - firstPosition)) {
                listFooter.setLoadEnable(true);
                listFooter.showNoMoreData();
                adapter.setPaging(true);
            } else {
                adapter.setPaging(false);
                listFooter.setLoadEnable(false);
            }
            refreshAdapter();
        }
    }

    /**
     * With anything selected, move and delete are coloured and clickable; with nothing selected,
     * they are greyed and disabled and the split line shows.
     */
    private void updateButtons() {
        if (!selectedFolders.isEmpty() || !selectedTopics.isEmpty()) {
            moveButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_3e9cfa));
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            splitLine.setVisibility(View.GONE);
            enableBottomActions();
        } else {
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            splitLine.setVisibility(View.VISIBLE);
            splitLine.setBackgroundColor(Color.parseColor("#cccccc"));
            disableBottomActions();
        }

        // The label reads clear when everything is selected and select all otherwise.
        if (isAllSelected()) {
            selectAllButton.setText(getString(R.string.ocr_clear));
        } else {
            selectAllButton.setText(getString(R.string.ocr_select_all));
        }
        if (adapter != null) {
            adapter.setAllSelected(isAllSelected());
            refreshAdapter();
        }

        // This is how a pending finish after a move takes effect; see onFolderChanged.
        finishIfEmpty();
    }

    /**
     * Toggles between clearing both selections and selecting everything. If 100 or more topics are
     * loaded, only the first maxSelectCount topics are selected and a toast explains the cap. For
     * example, with 150 topics, indices 0 to 99 are selected.
     */
    private void toggleSelectAll() {
        if (isAllSelected()) {
            selectedTopics.clear();
            selectedFolders.clear();
        } else {
            if (topics.size() >= maxSelectCount) {
                //超出上限选择位置的处理
                int folderAmount = folders.size();
                int selectableAmount = maxSelectCount;
                selectedTopics.clear();
                for (int i=0; i<topics.size(); i++) {
                    if (i < selectableAmount) {
                        selectedTopics.add(topics.get(i));
                    }
                }
                ToastUtils2.showShort(this, getString(R.string.group_choose_max_count, maxSelectCount));
            } else {
                selectedTopics.clear();
                // Folder management selects every folder; the other modes select every topic.
                if (mode == ATTRIBUTEVALUE_FOLDER_MANAGE){
                    selectedFolders.clear();
                    selectedFolders.addAll(folders);
                }else
                    selectedTopics.addAll(topics);
            }
        }
        if (null != group) {
            selectedCount = selectedTopics.size() + selectedFolders.size();
        }
        updateButtons();

        if (adapter != null) {
            refreshAdapter();
        }
    }

    /**
     * A move is refused when the selection count reaches maxSelectCount, so a selection of exactly
     * 100 items cannot be moved. Outside folder management, with everything selected, only topics
     * are moved.
     */
    private void moveSelectedItems() {
        // The folder selection is cleared before counting, so the cap below is checked against
        // topics alone.
        if (isAllSelected() && mode != ATTRIBUTEVALUE_FOLDER_MANAGE) {
            selectedFolders.clear();
            if (selectedTopics.isEmpty()) {
                return;
            }
            int moveSize = selectedFolders.size() + selectedTopics.size();
            if (moveSize >= maxSelectCount) {
                ToastUtils2.showShort(this, getString(R.string.group_choose_max_count, maxSelectCount));
                return;
            }
        } else {
            if (selectedFolders.isEmpty() && selectedTopics.isEmpty()) {
                return;
            }
            int moveSize = selectedFolders.size() + selectedTopics.size();
            if (moveSize >= maxSelectCount) {
                ToastUtils2.showShort(this, getString(R.string.group_choose_max_count, maxSelectCount));
                return;
            }
        }
        // Opens the target-folder picker; the chosen folder comes back through onActivityResult
        // into onFolderPicked.
        FolderManager.selectTargetFolder(this, folder, group, selectedFolders, selectedTopics,
                courseGroupClassItem, REQUEST_SELECT_FOLDER);
    }

    /**
     * Clickability follows the coloured state set in updateButtons.
     */
    private void enableBottomActions() {
        moveButton.setClickable(true);
        deleteButton.setClickable(true);
    }

    private void disableBottomActions() {
        moveButton.setClickable(false);
        deleteButton.setClickable(false);
    }

    /**
     * With nothing selected this does nothing. The dialog text depends on whether the group's auth
     * has getAddMem() equal to 1; confirming runs deleteSelected.
     */
    private void confirmDelete() {
        if (selectedFolders.isEmpty() && selectedTopics.isEmpty()) {
            return;
        }
        String removeTip;
        if (group == null || group.getGroupAuth() == null || group.getGroupAuth().getAddMem() != 1) {
            removeTip = getResources().getString(R.string.group_list_delete_folder_message);
        } else {
            removeTip = getResources().getString(R.string.comment__delete_message3);
        }
        new CustomerDialog(this)
                .setMessage(removeTip)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteSelected();
                    }
                }).show();
    }

    /**
     * Sends the local folder order to the server. Each folder gets a 1-based sort value and is
     * identified by uuid when it has one, else by id. For example, [A with uuid a, B with id 9 and
     * no uuid] becomes [{folder_uuid a, sort 1}, {id 9, sort 2}].
     */
    private void sortFolders() {
        int sort = 1;
        List<SortTopicFolderBean> sortTopicFolderList = new ArrayList<>();
        for (TopicFolder item : folders) {
            SortTopicFolderBean topicFolder = new SortTopicFolderBean();
            String folderUuid = item.getFolder_uuid();
            if (StringUtils3.isEmpty(folderUuid)) {
                topicFolder.setId(item.getId());
            } else {
                topicFolder.setFolder_uuid(folderUuid);
            }
            topicFolder.setSort(sort++);
            sortTopicFolderList.add(topicFolder);
        }
        Gson gson = GsonProvider.getGson();
        // When the instance is a Gson, serialization goes through the instrumentation wrapper;
        // otherwise it calls toJson directly. Either way the same JSON string results.
        String jsonString = !(gson instanceof Gson) ? gson.toJson(sortTopicFolderList) : NBSGsonInstrumentation.toJson(gson, sortTopicFolderList);
        HashMap<String, String> fieldsMap = buildSortParams(jsonString);
        if (fieldsMap == null) {
            return;
        }
        String url = ApiUrls.sortFolderUrl();
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        bundle.putSerializable("fieldsMap", fieldsMap);
        // The request runs as loader LOADER_SORT_FOLDERS; TopicLoaderCallback passes the result to
        // handleMoveResult, which finishes the screen on success.
        getSupportLoaderManager().initLoader(LOADER_SORT_FOLDERS, bundle, new TopicLoaderCallback());
    }

    /**
     * Each clickable view gets its own ActionClickListener, which dispatches by view id.
     */
    private void initListener() {
        leftButton.setOnClickListener(new ActionClickListener());
        selectAllButton.setOnClickListener(new ActionClickListener());
        rightButton.setOnClickListener(new ActionClickListener());
        reloadView.setOnClickListener(new ActionClickListener());
        moveButton.setOnClickListener(new ActionClickListener());
        deleteButton.setOnClickListener(new ActionClickListener());

        // Drag starts enabled; topicListener turns it off after each drop.
        dragCallback = new ItemDragCallback(itemMoveListener);
        dragCallback.setDragEnabled(true);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        addFolderView.setOnClickListener(new ActionClickListener());
    }

    /**
     * Logs event code 0, then starts this activity with the caller's bundle. The bundle needs a
     * "group" parcelable, or readIntentExtras makes the new screen finish immediately.
     */
    public static void launch(Activity activity, Bundle bundle) {
        GroupLogger.logGroupTopicManage(0);
        Intent intent = new Intent(activity, BatchEditTopicFolderActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Finishes only when a finish is pending and both lists are already empty at that moment. The
     * flag is cleared in every case, so one check consumes it.
     */
    private void finishIfEmpty() {
        if (pendingFinish && folders.isEmpty() && topics.isEmpty()) {
            finish();
        }
        pendingFinish = false;
    }

    /**
     * Opens folder creation for the current group, with "from" 61217 passed as is; the result
     * comes back under REQUEST_CREATE_FOLDER.
     */
    private void startCreateFolder() {
        GroupLogger.logGroupTopicManage(1);
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Outside folder management, when everything is selected, the folder selection is discarded,
     * so a "select all" delete removes topics only.
     */
    private void deleteSelected() {
        // The spinner is hidden by the response observers of the delete requests.
        waitView.setVisibility(View.VISIBLE);
        if (isAllSelected() && mode != ATTRIBUTEVALUE_FOLDER_MANAGE) {
            selectedFolders.clear();
        }
        // Folders are deleted first; deleteSelectedFolders then chains into the topic delete if
        // topics remain selected.
        if (selectedFolders != null && !selectedFolders.isEmpty()) {
            //有文件夹被选中， 调用接口先删除文件夹
            deleteSelectedFolders();
        } else {
            // 没有文件夹
            deleteSelectedTopics(); //删除选中话题
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }

        if (requestCode == REQUEST_SELECT_FOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                TopicFolder selected = data.getParcelableExtra("selectFolder");
                if (selected == null) {
                    return;
                }
                onFolderPicked(selected);
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                int type = extras.getInt("folderType");
                // A folderType of 2 ends handling without a reload; any other type reloads the
                // first page and tells FolderManager the folders changed.
                if (type == 2) {
                    return;
                }
                lastValue = "";
                loadTopicList();
                FolderManager.getInstance().notifyFoldersChanged(folder);

            }
        } else if (requestCode == REQUEST_EDIT_FOLDER && resultCode == RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            int type = extras.getInt("folderType");
            if (type == 2) {
                return;
            }
            lastValue = "";
            loadTopicList();
            FolderManager.getInstance().notifyFoldersChanged(folder);
        }

    }

    /**
     * Moves the selected topics to the target folder's uuid. With no topics selected, it returns
     * without sending a request.
     */
    private void moveTopicsToFolder(final TopicFolder target) {
        if (selectedTopics.isEmpty()) {
            return;
        }
        String ids = joinTopicUuids();
        if (moveFolderObserver == null) {
            moveFolderObserver = new Observer<TData<String>>() {
                @Override
                public void onChanged(@Nullable TData<String> topicFolderBooleanResult) {
                    waitView.setVisibility(View.GONE);
                    // A non-1 result keeps the selection and only hides the spinner.
                    if (topicFolderBooleanResult.getResult() != 1) {
                        return;
                    }
                    selectedTopics.clear();
                    onFolderChanged(target);
                }
            };
        }

        topicListViewModel.moveTopics(group.getBbsid(), ids, target.getFolder_uuid()).observe(this, moveFolderObserver);
    }

    // 从选中话题集合中移除该话题
    private void removeSelectedTopic(Topic topic) {
        // Removes the first selected topic whose uuid equals the given one. The scan stops at the
        // first null entry, and any entries after it are not examined.
        for (int i = 0; i < selectedTopics.size(); i++) {
            Topic selectedTopic = selectedTopics.get(i);
            if (selectedTopic == null) {
                return;
            }
            if (StringUtils3.isEqual(selectedTopic.getUuid(), topic.getUuid())) {
                selectedTopics.remove(i);
                return;
            }
        }
    }

    /**
     * Arms pendingFinish, reloads the first page, and notifies FolderManager for both the source
     * and the target folder. The updateButtons call at the end checks the lists as they are before
     * the reload returns.
     */
    private void onFolderChanged(TopicFolder target) {
        pendingFinish = true;
        lastValue = "";
        reloadTopicList();
        FolderManager.getInstance().notifyTopicsChanged(folder);
        FolderManager.getInstance().notifyTopicsChanged(target);
        updateButtons();
    }

    /**
     * If folders are selected, they move first and moveFoldersToFolder chains into the topic move;
     * otherwise only topics move.
     */
    private void onFolderPicked(TopicFolder target) {
        waitView.setVisibility(View.VISIBLE);
        if (!selectedFolders.isEmpty()) {
            moveFoldersToFolder(target);
        } else {
            moveTopicsToFolder(target);
        }
    }

    /**
     * Moves the selected folders under the target using the target's id, while topics are moved by
     * the target's uuid. selectedFolders must be non-empty because joinFolderIds reads element 0.
     */
    private void moveFoldersToFolder(final TopicFolder target) {
        String folderStr = joinFolderIds();
        ApiClient.getInstance().withParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody responseBody) throws IOException {
                Result result = new Result();
                //字符串化
                String rawData = responseBody.string();
                if (StringUtils3.isEmpty(rawData)) {
                    return result;
                }
                result.setRawData(rawData);
                //数据解析
                DataParser.parseResultStatus(BatchEditTopicFolderActivity.this, result);
                return result;
            }
        }).baseUrl("http://group.example/").create(GroupTopicApi.class)
                .batchMoveTopicFolder(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getBbsid(), folderStr, target.getId()).observe(this,
                new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable final Resource2<Result> resultResource2) {
                        if (!resultResource2.isLoading()) {
                            if (resultResource2.isSuccess()) {//请求成功
                                Result result = resultResource2.data;
                                // Only status 1 clears the folder selection and continues.
                                // Otherwise the server message is shown and the selection stays.
                                if (result.getStatus() == 1) {
                                    selectedFolders.clear();
                                    if (selectedTopics.isEmpty()) { //无组织选中话题，直接结束
                                        waitView.setVisibility(View.GONE);
                                        onFolderChanged(target);
                                    } else {
                                        moveTopicsToFolder(target); //继续移动选中话题
                                    }
                                }
                                waitView.setVisibility(View.GONE);
                                ToastUtils2.showInfo(BatchEditTopicFolderActivity.this, result.getMessage());
                            } else {
                                waitView.setVisibility(View.GONE);
                            }
                        }
                    }
                });

    }

    /**
     * Runs on the loader's worker thread. Topic-list results are parsed into a TopicList, which
     * handleFolderList casts from getData(); sort results get only their status parsed.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (id == LOADER_TOPIC_LIST) {
            DataParser.parseObject(context, result, TopicList.class);
        } else if (id == LOADER_SORT_FOLDERS) {
            DataParser.parseResultStatus(context, result);
        }
    }

    /**
     * 判断是否有选中的话题
     *
     * @param topic
     * @return true：选中，false：未选中
     */
    private boolean containsTopic(Topic topic) {
        // A topic with an empty uuid is never reported as selected.
        for (Topic selectTopic : selectedTopics) {
            if (!StringUtils3.isEmpty(topic.getUuid())
                    && StringUtils3.isEqual(topic.getUuid(), selectTopic.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selected entries with an empty folder_uuid are skipped, so such a folder is never reported
     * as selected.
     */
    private boolean containsFolder(TopicFolder folderTemp) {
        for (TopicFolder selectFolder : selectedFolders) {
            if (!StringUtils3.isEmpty(selectFolder.getFolder_uuid())
                    && StringUtils3.isEqual(folderTemp.getFolder_uuid(), selectFolder.getFolder_uuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Launches a nested batch-edit screen for one folder, titled "批量编辑" (batch edit).
     */
    private void openBatchEditFolder(TopicFolder topicFolder) {
        Logger2.getLogger().getLog().i(TAG, "onBatchEditFolderClick...");
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", topicFolder);
        bundle.putParcelable("group", group);
        bundle.putString("batchEditTitle", "批量编辑");
        // 批量编辑的标识设为1
        bundle.putInt(EXTRA_FLAG_ATTRIBUTE_VALUE, ATTRIBUTEVALUE_BATCH_EDIT);
        BatchEditTopicFolderActivity.launch(BatchEditTopicFolderActivity.this, bundle);
    }

    /**
     * Edit mode passes the folder to change and expects REQUEST_EDIT_FOLDER. Create mode passes
     * the current screen's folder id (0 if none) as the parent and expects REQUEST_CREATE_FOLDER.
     */
    private void openFolderEditor(boolean isCreate, TopicFolder folder) {
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", isCreate);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        if (!isCreate) {
            //如果不是新建文件夹，也就是编辑已有文件夹，就增加文件夹的参数
            bundle.putParcelable("folder", folder);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_EDIT_FOLDER);
        } else {
            // this.folder is the screen's folder; the parameter of the same name is used only when
            // editing.
            bundle.putInt("rootFolderId", this.folder != null ? this.folder.getId() : 0);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CREATE_FOLDER);
        }
    }

    /**
     * Creates DataLoaders for both loader ids and routes their finished results by id.
     */
    public class TopicLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            waitView.setVisibility(View.GONE);
            int id = loader.getId();
            // initLoader hands back an existing loader with the same id instead of starting a new
            // request, so destroying it here makes the next sort or list load fetch again.
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_TOPIC_LIST) {
                // 请求文件夹列表 回调处理
                handleFolderList(result);
            } else if (id == LOADER_SORT_FOLDERS) {
                // 请求文件夹排序列表 回调处理
                handleMoveResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        /**
         * Any other id yields a null loader.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            Loader<Result> loader = null;
            if (id == LOADER_TOPIC_LIST || id == LOADER_SORT_FOLDERS) {
                loader = new DataLoader(BatchEditTopicFolderActivity.this, bundle);
                ((DataLoader)loader).setOnCompleteListener(BatchEditTopicFolderActivity.this);
            }
            return loader;
        }
    }

    /**
     * Status 1 finishes the screen. FolderManager is notified and the server message is shown for
     * any status.
     */
    private void handleMoveResult(Result result) {
        if (result.getStatus() == 1) {

            finish();
        }
        FolderManager.getInstance().notifyTopicsChanged(folder);
        FolderManager.getInstance().notifyFoldersChanged(folder);

        ToastUtils2.showShort(BatchEditTopicFolderActivity.this, result.getMessage());
    }

    /**
     * On success, replaces folders from the loader-fetched list and redraws. A null folder list
     * leaves folders untouched. On failure, the server message and the reload view are shown.
     */
    private void handleFolderList(Result result) {
        if (result.getStatus() == 1) { //请求成功
            TopicList topicListData = (TopicList)result.getData();
            List<TopicFolder> folderListTemp = topicListData.getFolder_list();
            if (folderListTemp != null) {
                folders.clear();
                folders.addAll(folderListTemp);
                updateButtons();
                // The header is shown only when at least one folder came back.
                if (!folders.isEmpty()) {
                    adapter.setHeaderShown(true);
                }
                refreshAdapter();
            }
        } else {
            //请求失败
            ToastUtils2.showShort(BatchEditTopicFolderActivity.this, result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order matters: the extras must be read before initViews, because the mode and the class
     * item shape the views. initViews must run before initListener and initReceiveData, which use
     * the views and the adapter.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BatchEditTopicFolderActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchedit_topicfolder);
        // Registration happens before the early finish below; onDestroy still runs after finish,
        // so the unregister there stays paired with it.
        EventBus.getDefault().register(this);
        topicListViewModel = ViewModelProviders.of(this).get(TopicListViewModel.class);
        groupModel = ViewModelProviders.of(this).get(GroupModel.class);

        if (!readIntentExtras()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initViews();
        initListener();
        initReceiveData();
        loadGroup();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Unregisters from EventBus so posted refresh events stop reaching a destroyed activity.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only the instrumentation enter and exit calls run; there is no click handling.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Reacts to refresh events from other screens by keyword. "topicCheckList" reloads the group
     * after 2.5 s. "recycleCount" sets the shown count, with non-positive values stored as 0 (for
     * example, -3 becomes 0). "recycle_recovery_list" reloads the first page after 2.5 s.
     */
    @Subscribe
    public void onRefreshData(TopicListQuery filter){
        if(filter.getKeyword().equals("topicCheckList")){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadGroup();
                }
            },2500);
        }else if(filter.getKeyword().equals("recycleCount")){
            if(null != group){

                if(filter.getCount() > 0){
                    group.setRecycleCount(filter.getCount());
                }else{
                    group.setRecycleCount(0);
                }

                adapter.setGroup(group);
                refreshAdapter();
            }
        } else if (filter.getKeyword().equals("recycle_recovery_list")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAfterChange();
                }
            },2500);
        }
    }
    /**
     * An offset of 1 stores the page total on the group through setShowChoiceButton; any other
     * offset only redraws the adapter.
     */
    @Subscribe
    public void onRefreshLabelData(TopicTagsPage page){
        if (page != null){
            if (page.getOffset() == 1) {
                group.setShowChoiceButton(page.getTotal());
            } else {
                refreshAdapter();
            }
        }
    }
    /**
     * One click handler for every toolbar and footer view, selected by view id.
     */
    @NBSInstrumented
    public class ActionClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft2) {
                toggleSelectAll();
            } else if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                // A pending reorder takes priority over creating a folder, so once a drag has
                // happened rightButton saves the order.
                if (sortChanged) {
                    sortFolders();
                } else if (isTopicFolder) {
                    openFolderEditor(true, folder);
                } else {
                    startCreateFolder();
                }
            } else if (id == R.id.viewReload) {
                reloadTopicList();
            } else if (id == R.id.btn_move) {
                GroupLogger.logGroupTopicManage(4);
                moveSelectedItems();
            } else if (id == R.id.btn_delete) {
                GroupLogger.logGroupTopicManage(3);
                confirmDelete();
            } else if (id == R.id.tv_add_folder) {
                startCreateFolder();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * These lifecycle overrides add only instrumentation calls around the default behaviour.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BatchEditTopicFolderActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BatchEditTopicFolderActivity.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BatchEditTopicFolderActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BatchEditTopicFolderActivity.class.getName());
        super.onStop();
    }

    /**
     * Fetches the folder list through a loader instead of the view model. Any previous loader is
     * destroyed first so initLoader sends a new request, and a missing folder is sent as id "0".
     */
    public void loadTopicListByLoader() {

        waitView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_TOPIC_LIST);
        Bundle bundle = new Bundle();
        String ids = folder == null ? "0" : folder.getId() +"";
        // group.getId() is parsed as an int, so a non-numeric id throws NumberFormatException. The
        // remaining arguments are passed as is.
        String apiUrl = ApiUrls.topicListUrl(Integer.parseInt(group.getId()), AccountManager.getInstance().getCurrentAccount().getUid(), "", 0, 0,
                1, 1, ids, "");
        bundle.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(LOADER_TOPIC_LIST, bundle, new TopicLoaderCallback());
    }


    /**
     * Removes the first selected folder whose folder_uuid equals the target's. The scan stops at
     * the first null entry.
     */
    private void removeSelectedFolder(TopicFolder targetFolder) {
        for (int i = 0; i < selectedFolders.size(); i++) {
            TopicFolder item = selectedFolders.get(i);
            if (item == null) {
                return;
            }
            if (StringUtils3.isEqual(item.getFolder_uuid(), targetFolder.getFolder_uuid())) {
                selectedFolders.remove(i);
                return;
            }
        }
    }

    /**
     * Topic management hides select-all whatever the caller asks.
     */
    private void showSelectAllButton(boolean isShow) {
        Logger2.getLogger().getLog().i(TAG, "isShowSeleftAll..isShow = " + isShow + mode);
        if (mode == ATTRIBUTEVALUE_TOPIC_MANAGE) {
            isShow = false;
        }
        if (isShow){
            selectAllButton.setVisibility(View.VISIBLE);
        }else {
            selectAllButton.setVisibility(View.GONE);
        }
    }
    /**
     * Posts the current account's puid together with the sort JSON under "folderuuid_sort".
     */
    @NonNull
    private HashMap<String, String> buildSortParams(String jsonString) {
        AccountManager accountManager = AccountManager.getInstance();
        String puid = accountManager.getCurrentAccount().getPuid();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        fieldsMap.put("puid", puid);
        fieldsMap.put("folderuuid_sort",jsonString);
        return fieldsMap;
    }

}
