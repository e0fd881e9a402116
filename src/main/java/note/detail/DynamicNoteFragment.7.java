package note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.cache.store.Logger2;
import app.base.BaseFragment;
import app.mobile.contacts.dao.ContactManager;
import app.api.ApiUrls;
import app.api.LogTimer;
import app.datalist.ListRequestCodes;
import app.mobile.main.common.json.GsonProvider;
import app.database2.NoteImageDao;
import app.group.listing.GroupUtils;
import app.group.listing.TopicNavigator;
import app.popup2.CacheManager;
import app.attachment.menu.NoteLoadCallback;
import d.g.w.n1.sync.DynamicListLoader;
import app.mobile.main.resume.ActivityResumeRegistry;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.course.track.NoteEventReporter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DynamicNoteFragment extends BaseFragment
        implements View.OnClickListener,
        NoteListTitleBar.TitleBarListener,
        ActivityResumeRegistry.DynamicEventListener,
        SearchBaseView,
        ShareDynamicRecommendItemView.ShareRecommendListener,
        DynamicItemHelper.ItemActionListener,
        SwipeRecyclerView.LoadMoreListener,
        NoteLoadCallback {

    public static final int REQUEST_NOTE_CODE = 65320;
    public static final int DEFAULT_PAGE = 1;
    public static final int REQUEST_SELECT_TOPIC = 62228;
    public String friendGroup;
    public View rootView;
    public View bottomView;
    public int scrollPosition;
    public ContactManager shieldManager;
    public List<String> noteIdList;
    public View headerView;
    public Activity activity;
    public SearchCallback batchEditor;
    public LoadMoreFooter loadMoreFooter;
    public List<Parcelable> dataList;
    public DynamicSwipeRecyclerView recyclerView;
    public View loadingView;
    public View emptyView2;
    public View errorView;
    public Button leftButton;
    public TextView headerTextView;
    public Button rightButton;
    public TextView titleText;
    public Callback2 callback;
    public LoaderManager loaderManager;
    public OffsetLinearLayoutManager layoutManager;
    public DynamicRecyclerAdapter adapter;
    public int scrollOffset;
    public TextView emptyText;
    public String keyword;
    public DynamicListTitleBar titleBar;
    public int page = DEFAULT_PAGE;
    public int loadedCount = 0;
    public int defaultGroupId = 21;
    public int dynamicType = 1;
    public long lastRefreshTime = 0L;
    public String indexUpdateTime = "";
    public String indexId = "";
    public boolean hasLoaded = false;
    public boolean isLoadingMore = false;
    public boolean isRefreshing = false;
    public String lastKeyword = "";
    public boolean isFirstLoad = true;// 是否初次加载数据

    public interface Callback2 {
        void onHasDataChanged(boolean hasData);

        void onDataReset();
    }

    /**
     * Opens the detail for a list item. clickType 1 opens the item, 2 opens it scrolled to replies
     * or with topic source 9, and 3 opens it at the last reply. Item type 1 is a topic and 2 is a
     * note.
     */
    private void openDetail(DynamicDataInfo dataInfo, int clickType) {
        int type = dataInfo.getType();// 1:话题、2:笔记
        if (clickType == 1) {
            if (type == 2) {// 点击发布的是笔记
                LogTimer.start("openNote", "点击笔记，开始初始化页面");
                NoteInfo noteInfo = dataInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                // Recommended items are marked with a different source code, so the detail screen
                // can tell recommended items apart from ordinary ones.
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    intent.putExtra(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                if (TextUtils.isEmpty(noteInfo.getNotebookName())) {
                    // A note without a notebook name is shown as belonging to the root folder. The
                    // name is written back into the item as well as into the intent.
                    noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                }
                // List type 3 asks the note screen to show the full detail with load type 3.
                if (dynamicType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                startActivity(intent);
            } else if (type == 1) {// 打开话题
                Topic4Newest topic = dataInfo.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean args = new TopicArgsBean(group, topic, 5);
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    args.setExtraFrom(ListRequestCodes.requestCode22);
                } else {
                    args.setExtraFrom(ListRequestCodes.requestCode23);
                }
                TopicNavigator.getInstance().openTopic(getActivity(), args);

                Bundle oldArgs = new Bundle();
                // The topic is placed in the shared cache under "topic" before the topic screen
                // starts, because the screen's bundle carries only ids and names.
                CacheManager.getInstance().put("topic", dataInfo.getTopic());
                oldArgs.putLong("topicId", dataInfo.getTopic().getId());
                oldArgs.putString("groupId", topic.getCircleId() + "");
                oldArgs.putString("groupName", topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    oldArgs.putString("groupBBSId", dataInfo.getCircle().getBbsid());
                }
                oldArgs.putInt("from", 5);
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    oldArgs.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    oldArgs.putInt(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", oldArgs);
                startActivityForResult(intent, REQUEST_SELECT_TOPIC);
            }
        } else if (clickType == 2) {
            if (type == 1) {// 话题
                Topic4Newest topic = dataInfo.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean args = new TopicArgsBean(group, topic, 9);
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    args.setExtraFrom(ListRequestCodes.requestCode22);
                } else {
                    args.setExtraFrom(ListRequestCodes.requestCode23);
                }
                TopicNavigator.getInstance().openTopic(getActivity(), args);

                Bundle oldArgs = new Bundle();
                CacheManager.getInstance().put("topic", dataInfo.getTopic());
                oldArgs.putLong("topicId", dataInfo.getTopic().getId());
                oldArgs.putString("groupId", topic.getCircleId() + "");
                oldArgs.putString("groupName", topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    oldArgs.putString("groupBBSId", dataInfo.getCircle().getBbsid());
                }
                oldArgs.putInt("from", 9);
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    oldArgs.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    oldArgs.putInt(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", oldArgs);
                activity.startActivity(intent);
            } else if (type == 2) {// 笔记
                NoteInfo noteInfo = dataInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    intent.putExtra(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                if (dynamicType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                intent.putExtra("isScrollToReply", true);
                activity.startActivity(intent);
            }
        } else if (clickType == 3) {// 点击最后评论
            if (type == 1) {// 话题
                Topic4Newest topic = dataInfo.getTopic();
                LastReply lastReply = topic.getLastReply();
                // With no last reply there is nothing to jump to, so the click does nothing.
                if (lastReply == null) return;
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean args = new TopicArgsBean(group, topic, 3);
                args.setReplyId(lastReply.getReplyId());
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    args.setExtraFrom(ListRequestCodes.requestCode22);
                } else {
                    args.setExtraFrom(ListRequestCodes.requestCode23);
                }
                TopicNavigator.getInstance().openTopic(getActivity(), args);

                // The topic and last reply are read again before the second screen starts, and
                // that screen opens only if a last reply is still present.
                topic = dataInfo.getTopic();
                lastReply = topic.getLastReply();

                if (lastReply == null) return;
                Bundle oldArgs = new Bundle();
                CacheManager.getInstance().put("topic", dataInfo.getTopic());
                oldArgs.putLong("topicId", topic.getId());
                oldArgs.putString("groupId", topic.getCircleId() + "");
                oldArgs.putString("groupName", topic.getCircleName());
                if (dataInfo.getCircle() != null) {
                    oldArgs.putString("groupBBSId", dataInfo.getCircle().getBbsid());
                }
                oldArgs.putInt("from", 3);
                oldArgs.putInt("replyId", lastReply.getReplyId());
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    oldArgs.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    oldArgs.putInt(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }

                Intent intent = new Intent(activity,
                        TopicBodyActivity.class);
                intent.putExtra("args", oldArgs);
                activity.startActivity(intent);
            } else if (type == 2) {// 笔记
                NoteInfo noteInfo = dataInfo.getNote();
                LastReply lastReply = noteInfo.getLastReply();
                if (lastReply == null) return;

                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo.getCid());
                intent.putExtra("from", ListRequestCodes.requestCode29);
                intent.putExtra("replyId", lastReply.getReplyId());
                if (dataInfo.getIsRecom() == 1) { // 判断是否推荐的动态
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    intent.putExtra(ListRequestCodes.extraFrom,
                            ListRequestCodes.requestCode23);
                }
                if (dynamicType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
                intent.putExtra("createrId", noteInfo.getCreaterId());
                intent.putExtra("notebookCid", noteInfo.getNotebookCid());
                intent.putExtra("notebookName", noteInfo.getNotebookName());
                activity.startActivity(intent);
            }
        }
    }

    private void loadSearchResult(final DynamicDataInfo item, String noteId, int type) {
        // Loader 2 is destroyed before it is started again, so each request runs with a fresh URL
        // instead of reusing the earlier loader's result.
        loaderManager.destroyLoader(2);
        loadingView.setVisibility(View.VISIBLE);

        String url = ApiUrls.getShieldUrl(AccountManager.getInstance().getAccount().getPuid(), noteId, type);

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(2, args, new ShieldNoteLoader(item));
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.batchEditor = callback;
    }

    @Override
    public void openPersonPage(DynamicPersonInfo dynamicPersonInfo) {
        ValidateFriendActivity.startByPuid(activity,
                65059, dynamicPersonInfo.getPuid() + "",
                false);
    }

    @Override
    public void openGroup(DynamicGroup dynamicGroup) {
        int groupId = dynamicGroup.getId();
        // Ids of zero or below do not name a real group and are ignored.
        if (groupId <= 0) return;
        GroupUtils.openGroup(getActivity(), groupId + "", null, dynamicGroup.getName());
    }

    @Override
    public void a() {
        loadFirstPage();
    }

    @Override
    public void onNoteGroupSelected(NoteGroup group) {
        // The first selection comes from the initial setup and is ignored, so the list does not
        // load twice on start.
        if (isFirstLoad) {
            isFirstLoad = false;// 初次加载数据后，将标记置为false
            return;
        }
        // 笔记列表发生变化时，需要重新加载数据
        hasLoaded = false;
        // Checked notes are saved before reloading only for list types 21, 1, 10 and 3, and never
        // in batch-edit mode.
        if ((dynamicType == 21
                || dynamicType == 1
                || dynamicType == 10
                || dynamicType == 3) && batchEditor == null) {
            // For type 3 they are saved only when the last selected group still exists in the
            // contact manager for this account. The group id must parse as an integer, or parseInt
            // throws.
            if (dynamicType == 3) {
                NoteGroup selectedGroup = titleBar.getLastNoteGroup();
                if (selectedGroup != null && ContactManager.getInstance(activity)
                        .findGroup(AccountManager.getInstance().getAccount().getPuid(),
                                Integer.parseInt(selectedGroup.getGroupId())) != null) {
                    saveCheckedNotes();
                }
            } else {
                saveCheckedNotes();
            }
        }
        if (dynamicType == 21) {
            NoteEventReporter.reportDynamicRefresh();
        } else if (dynamicType == 3) {
            NoteEventReporter.reportNoteRefresh();
        }
        emptyText.setVisibility(View.GONE);
        // hasLoaded is cleared above so the reload is treated as fresh data.
        reloadList();
    }

    public void openOwnerProfile(DynamicDataInfo dataInfo, boolean isFriend) {
        if (dataInfo == null) return;
        int type = dataInfo.getType();
        if (type == 1) {// 话题
            Topic topic = dataInfo.getTopic();
            if (topic == null) return;
            String puid = topic.getCreate_puid();
            String uid = topic.getCreaterId() + "";

            // For topics the creator's uid is preferred and the puid is used only as a fallback.
            // Notes offer only the puid, and nothing opens without it.
            if (!StringUtils3.isEmpty(uid)) {
                ValidateFriendActivity.startByUid(activity, 65059, uid, !isFriend);
            } else if (!StringUtils3.isEmpty(puid)) {
                ValidateFriendActivity.startByPuid(activity, 65059, puid, !isFriend);
            }
        } else if (type == 2) {// 笔记
            NoteInfo noteInfo = dataInfo.getNote();
            if (noteInfo == null) return;
            String createrPuid = noteInfo.getCreaterPuid();

            if (StringUtils3.isEmpty(createrPuid)) return;
            ValidateFriendActivity.startByPuid(activity, 65059, createrPuid, !isFriend);
        }
    }

    private void handleListResult(TDataDynamicList<DynamicDataInfo> result) {
        // A null result leaves every view as it is.
        if (result == null) {
            return;
        }

        if (result != null) {
            int page = result.getPage();
            int resultValue = result.getResult();
            if (resultValue == 1 && result.getData() != null) {
                // The attention message and recommend section are decided only on the first page
                // and kept unchanged while later pages load.
                if (page == DEFAULT_PAGE) {
                    // The header message is shown only for list type 1, when the server sets the
                    // attention flag to 1 and sends a non-empty message, and only outside
                    // batch-edit mode.
                    if (dynamicType == 1
                            && result.getData().getJudgeAttention() == 1
                            && !StringUtils3.isEmpty(result.getData().getMsg())
                            && batchEditor == null) {
                        headerTextView.setText(result.getData().getMsg());
                        errorView.setVisibility(View.VISIBLE);
                        adapter.setRecommendVisible(true);
                    } else {
                        errorView.setVisibility(View.GONE);
                        adapter.setRecommendVisible(false);
                    }
                }
                loadingView.setVisibility(View.GONE);
                hasLoaded = true;
                indexUpdateTime = result.getData().getIndex_updateTime() + "";
                noteIdList = result.getData().getWordSegmentation();
                indexId = result.getData().getIndex_Id() + "";
                // Same page-3 offset rule as in dealData: loadedCount becomes the size of the list
                // after the third page.
                if (page == 3) {
                    loadedCount = dataList.size();
                }
                if (callback != null) {
                    callback.onHasDataChanged(!dataList.isEmpty());
                }
                adapter.notifyDataSetChanged();

                // The end-of-list rules here match those in dealData and must be kept in step with
                // them.
                if (dynamicType == 12) {
                    if (batchEditor == null) {
                        int allCount = result.getData().getAllCount();
                        if (dataList.size() >= allCount) {
                            recyclerView.a(false, false);
                            loadMoreFooter.loadMoreFinish(false, false);
                        } else {
                            recyclerView.a(false, true);
                            loadMoreFooter.loadMoreFinish(false, true);
                        }
                    } else {
                        if (result.getData().getPage() >= result.getData().getPageCount()) {
                            recyclerView.a(false, false);
                            loadMoreFooter.loadMoreFinish(false, false);
                        } else {
                            recyclerView.a(false, true);
                            loadMoreFooter.loadMoreFinish(false, true);
                        }
                    }
                } else {
                    if (indexUpdateTime.equals("-1")) {
                        recyclerView.a(false, false);
                        loadMoreFooter.loadMoreFinish(false, false);
                    } else {
                        recyclerView.a(false, true);
                        loadMoreFooter.loadMoreFinish(false, true);
                    }
                }

                updateFooterState();

                // An empty list shows the server message through the notebook filter when there is
                // one, and the generic no-data text otherwise.
                if (dataList.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(result.getMsg())) {
                        emptyText.setText(R.string.has_no_data);
                    } else {
                        applyNoteBookFilter(result.getMsg());
                    }
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                // The bottom view appears only while loading more and only when items are already
                // shown.
                if (!dataList.isEmpty() && isLoadingMore) {
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    bottomView.setVisibility(View.GONE);
                }
                // Paging moves forward only on a successful result, so a failed or -2 result makes
                // the same page be requested again.
                this.page = page + 1;
            } else if (resultValue == -2) {
                updateFooterState();
                loadingView.setVisibility(View.GONE);
                if (dataList.size() == 0) {
                    emptyView2.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.GONE);
                }
            } else {
                updateFooterState();
                loadingView.setVisibility(View.GONE);
                if (dataList.size() == 0) {
                    emptyView2.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.GONE);
                }
            }
        } else {
            updateFooterState();
            loadingView.setVisibility(View.GONE);
            if (dataList.size() == 0) {
                emptyView2.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
            }
        }

    }

    // 后台缓存列表并补全本地图片路径，完成后刷新列表
    private void dealData(TDataDynamicList<DynamicDataInfo> result, int page) {
        Logger2.getLogger()
                .i("dynamicNote", "-----dealData-------------------");
        TaskExecutor.getInstance().execute(new BackgroundTask<List<DynamicDataInfo>>() {
            @Override
            public List<DynamicDataInfo> doInBackground() {

                String jsonString;
                Gson gson = GsonProvider.create();
                // When the provider returns a plain Gson instance, serialization goes through the
                // instrumentation wrapper; the resulting JSON is what gets cached for the page.
                jsonString = !(gson instanceof Gson) ? gson.toJson(result) : NBSGsonInstrumentation.toJson(gson, result);
                // A page or list type of -1 means the result must not be cached, and an empty or
                // missing list is never written to the cache either.
                if (page != -1 && dynamicType != -1
                        && result.getData().getList() != null
                        && !result.getData().getList().isEmpty()) {
                    // Only pages below 25 are cached, and only outside batch-edit mode, so a
                    // search or batch-edit session never overwrites the cached feed.
                    if (page < 25 && getBatchEditor(DynamicNoteFragment.this) == null) {
                        //第一页和 第25页以内的都缓存（List<DynamicDataInfo>）
                        if (!StringUtils3.isEmpty(jsonString)) {
                            DynamicListLoader.getInstance(getActivity37(DynamicNoteFragment.this))
                                    .save(dynamicType, friendGroup, page,
                                            AccountManager.getInstance().getAccount().getPuid(), jsonString);
                        }
                    }
                }
                List<DynamicDataInfo> list = result.getData().getList();
                if (getBatchEditor(DynamicNoteFragment.this) == null && list != null && !list.isEmpty()) {
                    for (DynamicDataInfo dataInfo : list) {
                        if (dataInfo.getType() == 2) {// 笔记
                            NoteInfo noteInfo = dataInfo.getNote();
                            // Local image paths are filled in only for notes created by the
                            // signed-in account, because only that account's images can be in the
                            // local image table.
                            if (noteInfo != null && StringUtils3.isEqual(noteInfo.getCreaterPuid(),
                                    AccountManager.getInstance().getAccount().getPuid())) {
                                ArrayList<NoteImage> imgList = noteInfo.getImgs();
                                if (imgList != null && !imgList.isEmpty()) {
                                    for (NoteImage noteImages : imgList) {
                                        // Images that already carry a local path are left as they
                                        // are; the table is looked up only for the ones without
                                        // one.
                                        if (StringUtils3.isEmpty(noteImages.getLocalPath())) {
                                            NoteImageDao dao = NoteImageDao.getInstance(getActivity37(DynamicNoteFragment.this));
                                            TopicImage img = dao.getById(noteImages.getCode());
                                            if (img != null) {
                                                noteImages.setLocalPath(img.getLocalPath());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return list;
            }
        }).subscribe(this, new TaskCallback<List<DynamicDataInfo>>() {
            @Override
            public void onComplete(List<DynamicDataInfo> mNoteList) {
                // The result arrives after background work, so nothing is touched once the hosting
                // activity has been destroyed.
                if (CommonUtils2.isDestroyed(getActivity37(DynamicNoteFragment.this))) {
                    return;
                }
                // Page 1 replaces the list, so the old items are cleared before the new ones are
                // saved; later pages are added to what is already shown.
                if (page == DEFAULT_PAGE) {
                    Logger2.getLogger()
                            .i("dynamicNote",
                                    "-----dealData----------------mNoteList.clear2();--------------");
                    logDebug("-----dealData----------------mNoteList.clear2();--------------");
                    dataList.clear();
                    if (dynamicType == 1
                            && result.getData().getJudgeAttention() == 1
                            && !StringUtils3.isEmpty(result.getData().getMsg())
                            && getBatchEditor(DynamicNoteFragment.this) == null) {
                        getSubtitleText(DynamicNoteFragment.this).setText(result.getData().getMsg());
                        getEmptyListView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                        getNoteManager(DynamicNoteFragment.this).setRecommendVisible(true);
                    } else {
                        getEmptyListView(DynamicNoteFragment.this).setVisibility(View.GONE);
                        getNoteManager(DynamicNoteFragment.this).setRecommendVisible(false);
                    }
                }
                loadingView.setVisibility(View.GONE);
                setLoadingFlag(DynamicNoteFragment.this, true);
                indexUpdateTime = result.getData().getIndex_updateTime() + "";

                setPendingCids(DynamicNoteFragment.this, result.getData().getWordSegmentation());
                indexId = result.getData().getIndex_Id() + "";
                // Outside batch-edit mode the items are saved through saveNotes together with the
                // page number. In batch-edit mode they are appended directly to the shown list.
                if (getBatchEditor(DynamicNoteFragment.this) == null) {
                    saveNotes(DynamicNoteFragment.this, mNoteList);
                    setPageNumber(DynamicNoteFragment.this, page);
                } else if (mNoteList != null && !mNoteList.isEmpty()) {
                    dataList.addAll(mNoteList);
                }
                setHasMore(DynamicNoteFragment.this, true);
                // Page 3 records the list size at that point, for example 60 items after three
                // pages of 20, as the loaded-count offset.
                if (page == 3) {
                    setOffset(DynamicNoteFragment.this, dataList.size());
                }
                Logger2.getLogger()
                        .i("dynamicNote", "-----------dealData--------====" + dataList.size());
                if (getCallback(DynamicNoteFragment.this) != null) {
                    getCallback(DynamicNoteFragment.this).onHasDataChanged(!dataList.isEmpty());
                }
                getNoteManager(DynamicNoteFragment.this).notifyDataSetChanged();

                // List type 12 decides whether more can be loaded in two ways. Outside batch edit
                // it compares the shown size with the server's total count, so 40 shown of 40
                // stops paging. In batch edit it compares the page number with the page count
                // instead.
                if (dynamicType == 12) {
                    if (getBatchEditor(DynamicNoteFragment.this) == null) {
                        int allCount = result.getData().getAllCount();
                        if (dataList.size() >= allCount) {
                            getRecyclerView(DynamicNoteFragment.this).a(false, false);
                            getLoadMoreFooter(DynamicNoteFragment.this).loadMoreFinish(false, false);
                        } else {
                            getRecyclerView(DynamicNoteFragment.this).a(false, true);
                            getLoadMoreFooter(DynamicNoteFragment.this).loadMoreFinish(false, true);
                        }
                    } else {
                        if (result.getData().getPage() >= result.getData().getPageCount()) {
                            getRecyclerView(DynamicNoteFragment.this).a(false, false);
                            getLoadMoreFooter(DynamicNoteFragment.this).loadMoreFinish(false, false);
                        } else {
                            getRecyclerView(DynamicNoteFragment.this).a(false, true);
                            getLoadMoreFooter(DynamicNoteFragment.this).loadMoreFinish(false, true);
                        }
                    }
                } else {
                    // For every other list type, an index update time of "-1" from the server
                    // marks the end of the feed.
                    if (indexUpdateTime.equals("-1")) {
                        getRecyclerView(DynamicNoteFragment.this).a(false, false);
                        getLoadMoreFooter(DynamicNoteFragment.this).loadMoreFinish(false, false);
                    } else {
                        getRecyclerView(DynamicNoteFragment.this).a(false, true);
                        getLoadMoreFooter(DynamicNoteFragment.this).loadMoreFinish(false, true);
                    }
                }
                refreshEmptyStateCheck(DynamicNoteFragment.this);
                if (dataList.isEmpty()) {
                    getEmptyText(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(result.getMsg())) {
                        getEmptyText(DynamicNoteFragment.this).setText(R.string.has_no_data);
                    } else {
                        applyNoteBookFilterStatic(DynamicNoteFragment.this, result.getMsg());
                    }
                } else {
                    getEmptyText(DynamicNoteFragment.this).setVisibility(View.GONE);
                }
                if (!dataList.isEmpty() && isLoadingMore(DynamicNoteFragment.this)) {
                    getBottomView(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getBottomView(DynamicNoteFragment.this).setVisibility(View.GONE);
                }

                // Outside batch-edit mode the list refreshes after scrolling, so the scroll
                // position is brought back after the data changes.
                if (getBatchEditor(DynamicNoteFragment.this) == null) {
                    refreshAfterScroll(DynamicNoteFragment.this);
                }
                // The next request uses the page after the one just handled, so a page 1 result
                // moves paging on to page 2.
                DynamicNoteFragment.this.page = page + 1;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
