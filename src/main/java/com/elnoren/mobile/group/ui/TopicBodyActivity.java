/*
 * Shows one group topic's body by picking a loading path in onCreate from the launch value `from`.
 * The paths load by data id (18), through a loader built on a check URL (19, 20, 21), by reply
 * position and then the body (3), from the local cache when offline, or from TopicDetailViewModel
 * otherwise. Every path that succeeds sets contentMode from the body's rich-text fields, stores
 * the body under "topicBody" in CacheManager and calls showContentFragment. That method hosts
 * TopicDetailFragment for mode 1 and TopicBodyFragment for mode 0, both built from argsBundle. On
 * back, the hosted fragment may refuse to close; otherwise its state goes into the result intent,
 * audio stops and the activity finishes.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.api.ApiUrls;
import app.popup2.CacheManager;
import app.group.cache.TopicListBodyDao;
import group.topic.detail.TopicBodyFragment;
import group.topic.detail.TopicDetailFragment;

import java.util.HashMap;

@NBSInstrumented
public class TopicBodyActivity extends BaseActivity {
    /**
     * Key for the bundle inside result intents; it has the same value as the "args" extra that
     * onCreate reads, and the search activity uses it for both.
     */
    public static final String ARGS = "args";
    /**
     * Loader ids must differ so that the topic body loader and the reply position loader can both
     * live in one loaderManager.
     */
    public static final int TOPIC_BODY_LOADER_ID = 0xFF00;
    public static final int REPLY_POSITION_LOADER_ID = 12;
    /**
     * Values of `from`. FROM_TYPE_20 also turns on the audit flag in loadTopicBodyByLoader, so 20
     * sends audit 1 while 19 and 21 send 0.
     */
    public static final int FROM_DATA_ID = 18;
    public static final int FROM_SEARCH = 19;
    public static final int FROM_TYPE_20 = 20;
    public static final int FROM_TYPE_21 = 21;
    /**
     * Taken from the launch arguments and echoed back in the result when the reply position
     * request reports -1.
     */
    public int msgId;
    public int replyId;
   

    /**
     * Filled by ReplyPositionLoaderCallbacks and copied into argsBundle when from == 3, so the
     * fragment receives them through newInstance.
     */
    public int record;
    public int allCount;
    public long rootId;

    public LoaderManager loaderManager;
    /**
     * Its concrete type follows contentMode (1 gives TopicDetailFragment, 0 gives
     * TopicBodyFragment), and onBackPressed casts it on the same rule.
     */
    public Fragment fragment;
    /**
     * Sent with every body request; onCreate sets it to 1080.
     */
    public int pageWidth;
    public NBSTraceUnit traceUnit;


    @Override
    public void onBackPressed() {
        try {
            // These entries are removed before the fragment is asked anything, so they are gone
            // even when the fragment then refuses to close.
            CacheManager.getInstance().remove("topicBody");
            CacheManager.getInstance().remove("topic");
            if (contentMode == 1) {
                TopicDetailFragment f = (TopicDetailFragment) fragment;
                if (f != null) {
                    // If either check returns false, the method returns at once: nothing is
                    // finished, no result is set and audio keeps playing.
                    if (!f.prepareToClose()) {
                        return;
                    }
                    if (!f.onBackPressed()) {
                        return;
                    }
                    // The first source flag that matches picks the result intent; the later
                    // branches are not consulted.
                    if (f.isFromSearch()) {
                        setResult(Activity.RESULT_OK, f.getResultIntent());
                    } else if (f.isReplyMode()) {
                        setResult(Activity.RESULT_OK, f.getShareIntent());
                    } else if (f.isFromFavorite()) {
                        setResult(Activity.RESULT_OK, f.buildCanRefreshIntent());
                    }else {

                        // Default result: a Topic that carries only the id, plus the delete, edit,
                        // refresh, moved-list and folder-change data, all wrapped under ARGS.
                        Bundle b = new Bundle();
                        if (f.getTopic() != null) {
                            Topic topic = new Topic();
                            topic.setId(f.getTopic().getId());
                            b.putParcelable("topic", topic);
                        }
                        b.putBoolean("isDeleted", f.isDeletedFlag());
                        b.putBoolean("isUpdate", f.isTopicEdited());
                        b.putBoolean("isStrik", f.isRefreshNeeded());
                        b.putParcelableArrayList("moveList", f.getTopicList());
                        b.putBoolean("isFulash",f.hasFolderChanged());
                        b.putParcelableArrayList("folderList",f.getTopicFolders());
                        Intent i = new Intent();
                        i.putExtra(ARGS, b);
                        setResult(Activity.RESULT_OK, i);
                    }
                } else {
                    // The fragment is null while the body is still loading, so the base handling
                    // runs, and the finish below still follows.
                    super.onBackPressed();
                }
            } else {
                TopicBodyFragment f = (TopicBodyFragment) fragment;
                if (f != null) {
                    if (!f.prepareToClose()) {
                        return;
                    }
                    if (!f.onBackPressed()) {
                        return;
                    }
                    if (f.isFromNoticeSource()) {
                        setResult(Activity.RESULT_OK, f.getReplyResultIntent());
                    } else if (f.isReplyLinkSource()) {
                        setResult(Activity.RESULT_OK, f.getReplyIntent());
                    } else if (f.isFromSourceEight()) {
                        setResult(Activity.RESULT_OK, f.buildRefreshResult());
                    }else {
                        Bundle b = new Bundle();
                        if (f.getTopicValue() != null) {
                            Topic topic = new Topic();
                            topic.setId(f.getTopicValue().getId());
                            b.putParcelable("topic", topic);
                        }
                        b.putBoolean("isDeleted", f.isDeletedFlag());
                        b.putBoolean("isUpdate", f.isTopicEdited());
                        b.putBoolean("isStrik", f.isRefreshNeeded());
                        b.putParcelableArrayList("moveList", f.getMovedTopics());
                        b.putBoolean("isFulash",f.isFolderListUpdated());
                        b.putParcelableArrayList("folderList",f.getFolderList());
                        Intent i = new Intent();
                        i.putExtra(ARGS, b);
                        setResult(Activity.RESULT_OK, i);
                    }
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Throwable e) {
            // Any failure while building the result is only printed; audio is still stopped and
            // the activity still finishes.
            e.printStackTrace();
        }

        AudioPlayerController.getInstance().stop();
        this.finish();
    }

    public long topicId;
    public long topicDataId;
    public String uuid;
    public int from;
    public View loadingView;

    /**
     * Kept as a field so that showContentFragment can detach topicBodyObserver from it.
     */
    public LiveData<TData<TopicBody>> topicBodyLiveData;

    public TopicDetailViewModel topicDetailViewModel;

    public TopicRecycleViewModel topicRecycleViewModel;

    public LiveData<TData<TopicRecycleList>> topicRecycleLiveData;

    public LiveData<TData<TopicBody>> searchTopicBodyLiveData;

    public Bundle argsBundle;
    public TopicListBodyDao groupTopicCache;
    
    /**
     * 1 when the body has rich-text content or isRtf == 1, else 0. It stays 0 until a body
     * arrives.
     */
    public int contentMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicBodyActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_topicfragment);
        loadingView = findViewById(R.id.viewLoading);
        // Stays visible until a body is shown or the screen finishes.
        loadingView.setVisibility(View.VISIBLE);
        groupTopicCache = TopicListBodyDao.getInstance(this);
        topicDetailViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        topicRecycleViewModel = ViewModelProviders.of(this).get(TopicRecycleViewModel.class);
        argsBundle = getIntent().getBundleExtra("args");
        loaderManager = getSupportLoaderManager();
        int width = 1080;
        this.pageWidth = width;
        // A cached Topic overrides topicId and uuid from the arguments and is the only source of
        // topicDataId; without one, topicDataId stays 0.
        Topic topic = (Topic) CacheManager.getInstance().get("topic");
        topicId = argsBundle.getLong("topicId");
        uuid = argsBundle.getString("uuid");
        from = argsBundle.getInt("from");
        replyId = argsBundle.getInt("replyId");
        msgId = argsBundle.getInt("msgId");
        // Group info is needed for the offline cache lookup and for saving the cache after a load.
        group = (Group) argsBundle.getParcelable("groupInfo");
        if (topic != null) {
            topicId = topic.getId();
            uuid = topic.getUuid();
            topicDataId = topic.getdId();
        }
        
        if (from == FROM_DATA_ID) {
            loadTopicByDataId();
        } else if (from == FROM_SEARCH || from == FROM_TYPE_21 || from == FROM_TYPE_20) {
            loadTopicBodyByLoader();
        } else if (from == 3) {
            loadReplyPosition();
        } else if (!NetworkUtils.isNetworkAvailable(this)&& group != null && !TextUtils.isEmpty(String.valueOf(topicId))) {
            /**
             * 没有网络需要在这里作处理
             * 通过从缓存中抽选出帖子内容，封装到TopicBody中再显示bodyFragment
             * */
            GroupInTopicCache groupInTopicCache = groupTopicCache.getBodyByTopic(AccountManager.getInstance().getCurrentAccount().getPuid(),group.getId(),String.valueOf(topicId));
            if (groupInTopicCache!=null) {
                applyCachedBody(groupInTopicCache.getCacheContent());
            } else {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(this, "当前网络不可用，暂无缓存数据");
                finish();
            }
        } else {
            // Online, or no group info: load through TopicDetailViewModel.
            loadTopicBody();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Parses the cached JSON. If parsing gives null, contentMode keeps its previous value and null
     * is stored under "topicBody".
     */
    private void applyCachedBody(String mCacheContent) {
        Gson gson = GsonProvider.getGson();
        TopicBody topicBody = NBSGsonInstrumentation.fromJson(gson, mCacheContent, TopicBody.class);
        if (topicBody != null) {
            // Example: empty rich text with isRtf 0 gives 0; empty rich text with isRtf 1 gives 1;
            // any non-empty rich text gives 1.
            if (TextUtils.isEmpty(topicBody.getRtf_content()) && topicBody.getIsRtf() != 1) {
                contentMode = 0;
            }else{
                contentMode = 1;
            }
        }
        CacheManager.getInstance().put("topicBody", topicBody);
        showContentFragment();
    }

    /**
     * Receives loadTopicBody results. On success it also writes the body to the local cache, which
     * the offline branch of onCreate reads back.
     */
    public Observer<TData<TopicBody>> topicBodyObserver = new Observer<TData<TopicBody>>() {
        @Override
        public void onChanged(@Nullable TData<TopicBody> result) {
            if (result.getResult() == 1) {
                if (result.getData() != null) {
                    if (TextUtils.isEmpty(result.getData().getRtf_content()) && result.getData().getIsRtf() != 1) {
                        contentMode = 0;
                    }else{
                        contentMode = 1;
                    }
                }
                CacheManager.getInstance().put("topicBody", result.getData());
                if (result.getData()!=null && group !=null) {
                    /** 同步缓存**/
                    Gson gson = GsonProvider.getGson();
                    // Serialized with the same Gson provider that applyCachedBody parses with, so
                    // the round trip keeps the same field mapping.
                    String mCacheContent = NBSGsonInstrumentation.toJson(gson, result.getData());
                    String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                    groupTopicCache.saveTopicCache(group.getId(), group.getId(), 1,
                            puid, mCacheContent,String.valueOf(topicId));
                }
                // Must run before showContentFragment, because newInstance reads argsBundle when
                // the fragment is built.
                if (from == 3) {
                    argsBundle.putInt("allCount", allCount);
                    argsBundle.putInt("record", record);
                    argsBundle.putLong("root_id", rootId);
                }
                showContentFragment();
            } else {
                // A failed load shows the error text and closes the screen without a result.
                ToastUtils2.showText(TopicBodyActivity.this, "" + result.getErrorMsg());
                finish();
            }
        }
    };

    /**
     * Handles the check-URL loader used for from 19, 20 and 21; it builds a DepDataLoader only for
     * TOPIC_BODY_LOADER_ID.
     */
    public final class TopicDataLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<TopicBody>> {

        @Override
        public Loader<TData<TopicBody>> onCreateLoader(int id, Bundle args) {
            if (id == TOPIC_BODY_LOADER_ID) {
                return new DepDataLoader<>(TopicBodyActivity.this, args, TopicBody.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicBody>> loader, TData<TopicBody> result) {
            // The loader is destroyed once it delivers, so a later initLoader with this id starts
            // a new request instead of returning the old result.
            loaderManager.destroyLoader(TOPIC_BODY_LOADER_ID);
            if (result.getResult() == 1) {
                loadingView.setVisibility(View.GONE);
                if (result.getData() != null) {
                    if (TextUtils.isEmpty(result.getData().getRtf_content()) && result.getData().getIsRtf() != 1) {
                        contentMode = 0;
                    }else{
                        contentMode = 1;
                    }
                }
                CacheManager.getInstance().put("topicBody", result.getData());
                showContentFragment();
            } else {
                // The toast appears only when there is error text; the screen closes either way.
                if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                    ToastUtils2.showText(TopicBodyActivity.this, result.getErrorMsg());
                }
                loadingView.setVisibility(View.GONE);
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicBody>> loader) {

        }
    }

    /**
     * Fetches the body by topicDataId through TopicRecycleViewModel and applies the same
     * content-mode and cache steps as the other paths.
     */
    private void loadTopicByDataId() {
        if (TextUtils.isEmpty(topicDataId + "")) {
            return;
        }
        searchTopicBodyLiveData = topicRecycleViewModel.fetchTopicBody(topicDataId + "");
        searchTopicBodyLiveData.observe(this, new Observer<TData<TopicBody>>() {
            @Override
            public void onChanged(@Nullable TData<TopicBody> result) {
                if (result.getResult() == 1) {
                    loadingView.setVisibility(View.GONE);
                    if (result.getData() != null) {
                        if (TextUtils.isEmpty(result.getData().getRtf_content()) && result.getData().getIsRtf() != 1) {
                            contentMode = 0;
                        }else{
                            contentMode = 1;
                        }
                    }
                    CacheManager.getInstance().put("topicBody", result.getData());
                    // `from` is 18 whenever this method runs, so this block does not add the reply
                    // position here.
                    if (from == 3) {
                        argsBundle.putInt("allCount", allCount);
                        argsBundle.putInt("record", record);
                        argsBundle.putLong("root_id", rootId);
                    }
                    showContentFragment();
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.showText(TopicBodyActivity.this, result.getErrorMsg());
                    finish();
                }
            }
        });
    }

    /**
     * Destroys any earlier loader first so that initLoader starts a new load with the new URL
     * bundle.
     */
    private void loadTopicBodyByLoader() {
        loaderManager.destroyLoader(TOPIC_BODY_LOADER_ID);
        String tpc = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Example: from 20 gives audit 1; from 19 or 21 gives 0.
        int audit = from == FROM_TYPE_20 ? 1 : 0;
        String url = ApiUrls.buildTopicCheckUrl(tpc, uuid, pageWidth, audit);
        Bundle b = new Bundle();
        b.putString("url", url);
        loaderManager.initLoader(TOPIC_BODY_LOADER_ID, b, new TopicDataLoaderCallbacks());
    }

    /**
     * Builds the position request from the current account's uid and replyId.
     */
    private void loadReplyPosition() {
        loaderManager.destroyLoader(REPLY_POSITION_LOADER_ID);
        String puid = AccountManager.getInstance().getCurrentAccount().getUid();
        String url = ApiUrls.curDataRecordUrl(puid, replyId);
        Bundle b = new Bundle();
        b.putString("url", url);
        loaderManager.initLoader(REPLY_POSITION_LOADER_ID, b, new ReplyPositionLoaderCallbacks());
    }

    /**
     * Handles the reply position result: 1 chains into loadTopicBody, -1 reports the reply as
     * deleted, and any other value closes the screen silently.
     */
    public final class ReplyPositionLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            if (id == REPLY_POSITION_LOADER_ID) {
                return new DepDataLoader<>(TopicBodyActivity.this, args, ReplyPosition.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> replyPosition) {
            loaderManager.destroyLoader(REPLY_POSITION_LOADER_ID);
            if (replyPosition.getResult() == 1) {
                // Saved into fields, because the body loads later and topicBodyObserver copies
                // them into argsBundle.
                record = replyPosition.getData().getRecord();
                allCount = replyPosition.getData().getAllCount();
                rootId = replyPosition.getData().getRoot_id();
                loadTopicBody();
            } else if (replyPosition.getResult() == -1) {
                loadingView.setVisibility(View.GONE);
                // These extras go at the top level of the intent, not under ARGS as the back-press
                // results do.
                Bundle b = new Bundle();
                b.putBoolean("isDelete", true);
                b.putInt("replyId", replyId);
                b.putInt("msgId", msgId);
                Intent i = new Intent();
                i.putExtras(b);
                String msg = replyPosition.getErrorMsg();
                // Falls back to a fixed message when the server gives no text.
                if (StringUtils3.isEmpty(msg)) {
                    msg = "加载失败";
                }
                ToastUtils2.showText(TopicBodyActivity.this, "" + msg);
                TopicBodyActivity.this.setResult(Activity.RESULT_OK, i);
                TopicBodyActivity.this.finish();
            } else {
                loadingView.setVisibility(View.GONE);
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {
        }
    }

    public Group group;

    /**
     * Passes an empty params map and attaches topicBodyObserver to the LiveData returned for this
     * topic.
     */
    private void loadTopicBody() {
        HashMap<String, Object> params = new HashMap<>();
        topicBodyLiveData = topicDetailViewModel.getTopicBody(String.valueOf(topicId), uuid, pageWidth, params);
        topicBodyLiveData.observe(TopicBodyActivity.this, topicBodyObserver);
    }
    
    private void showContentFragment() {
        loadingView.setVisibility(View.GONE);
        // A replace transaction, so a second call swaps out any fragment already shown.
        if (contentMode == 1) {
            fragment = TopicDetailFragment.newInstance(argsBundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        }else{
            fragment = TopicBodyFragment.newInstance(argsBundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        }
        // Detaching the observer stops later emissions from building the fragment again.
        if (topicBodyLiveData != null) {
            topicBodyLiveData.removeObserver(topicBodyObserver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call in tracing begin and end calls.
        NBSAppInstrumentation.activityRestartBeginIns(TopicBodyActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicBodyActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicBodyActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicBodyActivity.class.getName());
        super.onStop();
    }
}
