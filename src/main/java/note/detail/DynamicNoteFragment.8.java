package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import account.ConfirmCallback;
import app.cache.store.Logger2;
import app.base.BaseFragment;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.base2.task.TaskCallback;
import app.api.ApiUrls;
import app.datalist.ListRequestCodes;
import app.core.mobile.event.ActivityResumeRegistry;
import app.attachment.menu.NoteLoadCallback;
import app.note.launch.DefaultNoteBookProvider;
import app.note.draft.NoteBookDao;
import app.core.mobile.search.BatchEditor;
import app.search.history.SearchBaseView;
import app.course.track.NoteEventReporter;
import app.attachment.convert.DynamicEventBus;
import app.attachment.convert.PraiseRequest;
import app.attachment.convert.TopicCacheManager;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DynamicNoteFragment extends BaseFragment implements View.OnClickListener, NoteListTitleBar.TitleBarListener,
        ActivityResumeRegistry.DynamicEventListener, SearchBaseView,
        ShareDynamicRecommendItemView.RecommendActionListener,
        DynamicItemHelper.ItemActionListener, SwipeRecyclerView.LoadMoreListener,
        NoteLoadCallback {
    public View headerView;
    public Activity activity;
    public BatchEditor batchEditor;
    public View emptyView;
    public View footerView;
    public List<Parcelable> dataList;
    public View loadingView;
    public View rootView;
    public View contentView;
    public Button leftButton;
    public boolean isRefreshing;
    public Button rightButton;
    public Callback2 callback;
    public DynamicNoteViewModel viewModel;
    public LoaderManager loaderManager;
    public DynamicListAdapter adapter;
    public TextView tipView;
    public NoteBookDao dataLoader;
    public String title;
    public DynamicListTitleBar titleBar;
    public NBSTraceUnit traceUnit;
    public Boolean isSelectAll = false;
    public int page = 1;
    public int offset = 0;
    public int sourceType = 21;
    public int dynamicType = 1;
    public long lastRefreshTime = 0L;
    public String indexUpdateTime = "";
    public String indexId = "";
    public boolean hasLoaded = false;
    public String filterKey = "";

    /**
     * Builds a ParameterizedType for generic deserialization; getOwnerType is always null, so it
     * describes only top-level generic types.
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * Every early exit still calls callback.onFinish(), so a caller waiting on the callback is
     * always released.
     */
    private void loadLocalCache(int nid, String puid, final int pageIndex, final String createDate, final ConfirmCallback callback) {
        Logger2.getInstance().i("DynamicNote", "--------loadLocalCache-------");
        // Once data has loaded and the network is up, the local cache is not read again.
        if (hasLoaded && StringUtils2.isNetworkConnected(activity)) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        // Cached pages beyond 25 are not read; the callback just finishes.
        if (pageIndex > 25) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        // While batch editing is active, the list is not reloaded under the editor.
        if (batchEditor != null) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        viewModel.loadDynamicList(this, nid, puid,
                AccountManager.getInstance().getCurrentAccount().getPuid(), pageIndex, createDate, callback);
    }

    /**
     * Merges server recommendations into dataList; page 1 inserts a fresh block, later pages
     * append to the existing one.
     */
    private void mergeRecommendList(TDynamicRecommendList<DynamicRecommend> recommendList) {
        List<DynamicDataInfo> listTag = recommendList.getListTag();
        List<DynamicRecommend> list = recommendList.getList();
        int type = 0;
        if (list != null && !list.isEmpty()) {
            DynamicRecommend arr = list.get(0);
            type = arr.getType();
        }

        // A type of 0 means the list was null, empty or untyped, and then neither recommends nor
        // activity tags are merged.
        if (type != 0) {
            filterRecommendList(list, type);

            if (page != 1) {
                int recommendListIndex = 0;
                DynamicRecommendList recommendList2 = null;
                // Only the first recommend-list entry found is merged into; later pages extend it
                // in place instead of adding a second block.
                for (int index = 0; index < dataList.size(); index++) {
                    Parcelable parcelable = dataList.get(index);
                    if (parcelable instanceof DynamicRecommendList) {
                        recommendList2 = (DynamicRecommendList) parcelable;
                        recommendListIndex = index;
                        break;
                    }
                }
                if (recommendList2 != null) {
                    List<DynamicRecommend> recommends = recommendList2.getList();
                    // Nothing is merged when either list is empty, so an emptied recommend block
                    // is never refilled by a later page.
                    if (!recommends.isEmpty() && !list.isEmpty()) {
                        recommends.addAll(list);//合并集合
                        recommendList2.setList(recommends);//更新集合
                        // Remove and re-add at the same index keeps the block's position in the
                        // feed while the adapter sees the updated object.
                        dataList.remove(recommendListIndex);//移除旧的对象
                        dataList.add(recommendListIndex, recommendList2);//添加新的对象
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {       //第一页数据进来的时候，才要进行重新赋值
                // The block is skipped when the feed itself is empty, so an empty first page shows
                // no recommend-only content.
                if (!list.isEmpty() && !dataList.isEmpty()) {//过滤之后，如果集合为空就不添加进去了
                    DynamicRecommendList recommendList2 = new DynamicRecommendList();
                    recommendList2.setType(type);
                    recommendList2.setList(list);
                    // On the first page the recommend block goes at index 9, e.g. a 20-item page
                    // shows it after the ninth item; shorter pages get it at the end.
                    if (dataList.size() >= 10) {
                        dataList.add(9, recommendList2);
                    } else {
                        dataList.add(recommendList2);
                    }
                }

                // 合并活动动态集合
                if (listTag != null && !listTag.isEmpty() && !dataList.isEmpty()) {
                    for (DynamicDataInfo dynamicDataInfo : listTag) {
                        dynamicDataInfo.setIsActivity(1);
                    }
                    dataList.addAll(0, listTag);
                }
            }
        }
    }

    /**
     * Drops cached items that the loaded page repeats, then appends the whole page, so each
     * reloaded item ends up at the tail.
     */
    private void mergeDynamicInfos(List<DynamicDataInfo> loadList) {
        if (loadList == null) {
            return;
        }
        for (int index = 0; index < loadList.size(); index++) {
            DynamicDataInfo loadInfo = loadList.get(index);
            int loadType = loadInfo.getType();
            // Each loaded item removes at most one matching cached item, because of the break
            // after a match.
            for (int localIndex = 0; localIndex < dataList.size(); localIndex++) {
                Parcelable parcelable = dataList.get(localIndex);
                if (parcelable instanceof DynamicDataInfo) {
                    DynamicDataInfo dataInfo = (DynamicDataInfo) parcelable;
                    int dataType = dataInfo.getType();
                    if (loadType == dataType) {
                        if (loadType == 1) {
                            Topic loadContent = loadInfo.getTopic();
                            Topic cacheContent = dataInfo.getTopic();
                            // Topics (type 1) match by id, notes (type 2) by cid, and types 3 and
                            // 4 by resource URL; other types are never de-duplicated.
                            if (loadContent.getId() == cacheContent.getId()) {
                                // Removal by object inside the index loop is safe only because the
                                // inner loop breaks right after it.
                                dataList.remove(dataInfo);
                                break;
                            }
                        } else if (loadType == 2) {
                            Note loadContent = loadInfo.getNote();
                            Note cacheContent = dataInfo.getNote();
                            if (StringUtils3.isEqual(loadContent.getCid(), cacheContent.getCid())) {
                                dataList.remove(dataInfo);
                                break;
                            }
                        } else if (loadType == 3
                                || loadType == 4) {
                            if (StringUtils3.isEqual(loadInfo.getData().getResUrl(), dataInfo.getData().getResUrl())) {
                                dataList.remove(dataInfo);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (loadList != null && !loadList.isEmpty()) {
            dataList.addAll(loadList);
        }
    }


    /**
     * The praise state and count change locally before the request is sent, so the UI updates at
     * once; onError leaves that optimistic change as it is.
     */
    private void togglePraise(final Topic4Newest topic) {
        if (dynamicType == 21) {
            NoteEventReporter.reportMineLike();
        } else if (dynamicType == 3) {
            NoteEventReporter.reportSpecialFollowLike();
        }
        String url;
        // The URL is picked before the flag flips, since both checks read the old isPraise value.
        if (topic.getIsPraise() == 0) {
            url = ApiUrls.addPraiseUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        } else {
            url = ApiUrls.cancelPraiseUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        }
        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        PraiseRequest praiseRequest = new PraiseRequest(activity);
        // isSelectAll is set true while the request is pending and false when it completes, and
        // each change is broadcast with the topic.
        isSelectAll = true;
        DynamicEventBus.getInstance().notifyPraiseState(isSelectAll.booleanValue(), NotifyFrom.TOPICBODY, topic);

        TaskCallback<TData<PraiseResult>> callback = new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                // Only a result of 1 clears the topic cache and notifies other views of the
                // change.
                if (result.getResult() == 1) {
                    TopicCacheManager.getInstance().clearCache();
                    DynamicEventBus.getInstance().notifyTopicChanged(topic, NotifyFrom.TOPICBODY);
                }
                isSelectAll = false;
                DynamicEventBus.getInstance().notifyPraiseState(isSelectAll.booleanValue(), NotifyFrom.TOPICBODY, topic);
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        praiseRequest.request(this, url, callback
        );
    }

    /**
     * Opens the note editor with the default notebook; a stored id of "-1" gets a placeholder
     * notebook with cid "-1" and no lookup.
     */
    public void openCreateNote(String revealAction, ArrayList<Attachment> attachmentList,
                               ArrayList<ForwardPictureInfo> forwardPictureInfoslist, String ocrText) {
        Intent editIntent = new Intent(activity, CreateNoteActivity.class);
        NoteBook noteBook = null;
        String defaultNoteBookId = DefaultNoteBookProvider.getDefaultNoteBookId(activity, 1);
        if (!TextUtils.isEmpty(defaultNoteBookId)) {
            if ("-1".equals(defaultNoteBookId)) {
                noteBook = new NoteBook();
                noteBook.setCid("-1");
            } else {
                noteBook = NoteBookDao.getInstance(activity).findById(defaultNoteBookId);
            }
        } else {
            // With no stored default, the notebook named "个人笔记" is looked up by name.
            noteBook = dataLoader.findByName(null, "个人笔记");
        }
        editIntent.putExtra("noteBook", noteBook);
        editIntent.putExtra("action", revealAction);
        if (!StringUtils3.isBlank(ocrText)) {
            editIntent.putExtra("ocr_text", ocrText);
        }
        editIntent.putExtra("useNewEditor", true);
        // 是否需要保存草稿箱
        editIntent.putExtra("isSaveDraft", true);
        if (attachmentList != null) {
            editIntent.putExtra("listAttachment", attachmentList);
        }
        if (forwardPictureInfoslist != null) {
            editIntent.putExtra("pictureList", forwardPictureInfoslist);
        }
        editIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);

        // With dynamicType 3 the editor is started without waiting for a result, so no result
        // arrives under request code 62226.
        if (dynamicType == 3) {
            editIntent.putExtra("showNoteDetail", true);
            activity.startActivity(editIntent);
        } else {
            startActivityForResult(editIntent, 62226);
        }

    }

    /**
     * Sets or clears special follow on a note; loadingView stays visible until a non-loading
     * response arrives.
     */
    public void setSpecialFocus(final String cid, boolean special) {
        loadingView.setVisibility(View.VISIBLE);
        final int newSpecial = special ? 1 : 0;
        viewModel.fetchNoteResultWithParams(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid(),
                "", cid, newSpecial).observe(this, new Observer<Resource2<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<String>> response) {
                // Loading states are ignored; a null payload becomes an empty TMsg, which then
                // goes to the error branch.
                if (response.isLoading()) {
                    return;
                }
                TMsg<String> result = response.data;
                if (result == null) {
                    result = new TMsg<>();
                }
                loadingView.setVisibility(View.GONE);
                if (result.getResult() == 1) {
                    if (newSpecial == 1) {
                        getNoteModel(DynamicNoteFragment.this).addSpecialFocus(cid);
                    } else {
                        getNoteModel(DynamicNoteFragment.this).removeSpecialFocus(cid);
                    }
                    // For dynamicType 6 and 7 the feed depends on the follow state, so paging is
                    // reset and the list reloads from page 1.
                    if (dynamicType != 6 &&
                            dynamicType != 7) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // A new list is given to the adapter instead of clearing the old one, so
                        // the adapter never keeps the list that is about to be replaced.
                        dataList = new ArrayList<>();
                        adapter.setDynamicData(dataList);
                        page = 1;
                        adapter.setShareVisible(true);
                        offset = 0;
                        indexUpdateTime = "";
                        indexId = "";
                        logDebug("--------SetSpecialFocusCallBack-----------");
                        loadNoteListStatic(DynamicNoteFragment.this);
                    }
                } else {
                    String error = result.getErrorMsg();
                    error = StringUtils3.isEmpty(error) ? "加载失败了，稍候再试吧" : error;
                    ToastUtils2.showToast(activity, error);
                }
            }
        });
    }

    public void setListener(Callback2 callback2) {
        this.callback = callback2;
    }

    @Override
    public void showSearchHistory() {

    }

    public void logDebug(String msg) {

    }

    public void onDynamicInfoSelected(DynamicDataInfo dataInfo) {

    }

    public int getLayoutId() {
        return com.elnoren.mobile.R.layout.fragment_share_dynamic_list2;
    }

    @Override
    public void onResult(boolean result) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public interface Callback2 {
        void onHasDataChanged(boolean hasData);

        void onDataReset();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DynamicNoteFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Each loader callback destroys its loader id first, so a later request with the same id
     * builds a fresh loader instead of reusing the last result.
     */
    public class TopicDeleteLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DynamicDataInfo dataInfo;

        public TopicDeleteLoader(DynamicDataInfo dataInfo) {
            this.dataInfo = dataInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int arg0, Bundle arg1) {
            if (arg0 == 5) {
                return new DepDataLoader<>(activity, arg1, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                TopicCacheManager.getInstance().clearCache();
                ToastUtils2.showToast(activity, result.getMsg());
                dataList.remove(dataInfo);
                adapter.notifyDataSetChanged();
                refreshEmptyStateStatic(DynamicNoteFragment.this);
            } else {
                String error = result.getErrorMsg();
                error = StringUtils3.isEmpty(error) ? "抱歉，话题删除失败~~(>_<)~~，请稍后再试"
                        : error;
                ToastUtils2.showToast(activity, error);
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    public class CircleHideLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DynamicDataInfo dataInfo;

        public CircleHideLoader(DynamicDataInfo dataInfo) {
            this.dataInfo = dataInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int arg0, Bundle arg1) {
            if (arg0 == 6) {
                return new DepDataLoader<>(activity, arg1, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                ToastUtils2.showToast(activity, result.getMsg());
                // index-- after each removal keeps the loop from skipping the element that shifts
                // into the removed slot.
                for (int index = 0; index < dataList.size(); index++) {
                    Parcelable parcelable = dataList.get(index);
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) parcelable;
                        if (info.getType() == 1) {
                            // All type-1 items from the same circle are hidden, not only the one
                            // the action was taken on.
                            if (StringUtils3.isEqual(info.getCircle().getId(), dataInfo.getCircle().getId())) {
                                dataList.remove(info);
                                index--;
                            }
                        }
                    }
                }
                // If hiding empties the feed, paging is reset and page 1 is loaded again instead
                // of showing an empty list.
                if (dataList.isEmpty()) {
                    dataList = new ArrayList<>();
                    adapter.setDynamicData(dataList);
                    page = 1;
                    offset = 0;
                    setPageIndex(DynamicNoteFragment.this, 1);
                    adapter.setShareVisible(true);
                    indexId = "";
                    indexUpdateTime = "";
                    logDebug("--------CancelGroupVisibleCallback-----------");
                    loadNoteListStatic(DynamicNoteFragment.this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String error = result.getErrorMsg();
                error = StringUtils3.isEmpty(error) ? "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试"
                        : error;
                ToastUtils2.showToast(activity, error);
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }

    }

    public class ShieldNoteLoader implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        public DynamicDataInfo dataInfo;

        public ShieldNoteLoader(DynamicDataInfo dataInfo) {
            this.dataInfo = dataInfo;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> result) {
            loaderManager.destroyLoader(2);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                ToastUtils2.showToast(activity, result.getMsg());
                for (int index = 0; index < dataList.size(); index++) {
                    Parcelable parcelable = dataList.get(index);
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) parcelable;
                        int type = info.getType();
                        if (type == 2) {
                            // Every type-2 note by the same creator puid is removed from the feed.
                            if (StringUtils3.isEqual(info.getNote().getCreaterPuid(), dataInfo.getNote().getCreaterPuid())) {
                                dataList.remove(info);
                                index--;
                            }
                        }
                    }
                }
                if (dataList.isEmpty()) {
                    dataList = new ArrayList<>();
                    adapter.setDynamicData(dataList);
                    page = 1;
                    setPageIndex(DynamicNoteFragment.this, 1);
                    adapter.setShareVisible(true);
                    offset = 0;
                    indexId = "";
                    indexUpdateTime = "";
                    logDebug("--------ShieldHisNoteCallBack-----------");
                    loadNoteListStatic(DynamicNoteFragment.this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String error = result.getErrorMsg();
                error = StringUtils3.isEmpty(error) ? "关闭失败了,请重试" : error;
                ToastUtils2.showToast(activity, error);
            }
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int arg0, Bundle arg1) {
            if (arg0 == 2) {
                return new MsgLoader<>(activity, arg1, String.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> arg0) {

        }
    }

    public final class TopicRefreshLoader implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public String topicId;

        public TopicRefreshLoader(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> result) {
            loaderManager.destroyLoader(19);
            if (result.getResult() == 1) {
                DynamicDataInfo dataInfo = result.getMsg();
                if (dataInfo == null) {
                    return;
                }
                // A refreshed topic lacking a topic or circle is dropped so the existing row stays
                // as it is.
                if (dataInfo.getTopic() == null || dataInfo.getCircle() == null) {
                    return;
                }
                int type = dataInfo.getType();
                for (int index = 0; index < dataList.size(); index++) {
                    Parcelable parcelable = dataList.get(index);
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) parcelable;
                        if (type == 1) {
                            if (info.getType() == 1) {
                                Topic topic = info.getTopic();
                                if (topic == null) {
                                    continue;
                                }
                                // Topic ids are compared as strings, so the numeric id is
                                // converted before matching topicId.
                                if (!StringUtils3.isEqual(topicId, "" + topic.getId())) {
                                    continue;
                                }
                                // The refreshed item replaces the old one at the same index, and
                                // only the first match is replaced.
                                dataList.remove(parcelable);
                                dataList.add(index, dataInfo);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }

        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int arg0, Bundle arg1) {
            if (arg0 == 19) {
                return new MsgLoader<>(activity, arg1, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> arg0) {

        }

    }

    public final class NoteRefreshLoader implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public NoteRefreshLoader() {
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> result) {
            loaderManager.destroyLoader(18);
            if (result == null) {
                return;
            }
            if (result.getResult() == 1) {
                DynamicDataInfo dataInfo = result.getMsg();
                if (dataInfo == null) {
                    return;
                }
                int type = dataInfo.getType();
                for (Parcelable parcelable : dataList) {
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo dataInfo2 = (DynamicDataInfo) parcelable;
                        if (type == 2) {
                            if (dataInfo2.getType() == 2) {
                                Note note = dataInfo2.getNote();
                                if (note == null) {
                                    continue;
                                }
                                Note newNote = dataInfo.getNote();
                                if (newNote == null) {
                                    continue;
                                }
                                if (!StringUtils3.isEqual(note.getCid(), newNote.getCid())) {
                                    continue;
                                }
                                // Flower data and opened state are copied from the cached note, so
                                // the fresh note keeps its local display state.
                                newNote.setFlowerData(dataInfo2.getNote().getFlowerData());
                                newNote.setOpenedState(dataInfo2.getNote().getOpenedState());
                                // The note is swapped inside the existing item, so the list itself
                                // is never changed during the for-each and no
                                // ConcurrentModificationException can occur.
                                dataInfo2.setNote(newNote);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 18) {
                return new MsgLoader<>(activity, args, DynamicDataInfo.class);
            }
            return null;
        }
    }

}
