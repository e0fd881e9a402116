/*
 * Shows a group's topic list screen: it reads the group, its ids and optional course info from the
 * launching intent, then adds a resource topic list fragment to the fragment container. A loader
 * path (loadTopicList, ResultLoaderCallbacks, handleResult) fetches the group from the circle API.
 * It then adds either a topic sub-list fragment or a resource list fragment, based on the group's
 * recommendation count and add-member right, or shows a reload view on failure. The group field
 * and both fragment fields are shared across these steps, by onBackPressed, which offers the press
 * to attached fragments first, and by onActivityResult, which updates the group and brings the
 * resource list forward.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.lifecycle.BaseActivity;
import app.api.ApiUrls;
import group.topic.detail.TopicSubListFragment;
import app.group.recyclebin.FolderManager;
import app.util2.ToastUtils2;

import java.lang.ref.WeakReference;

@NBSInstrumented
public class TopicListActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; results carrying any other code get only the base
     * handling.
     */
    public static final int groupRequestCode = 64172;
    /**
     * Loader id shared by loadTopicList, onCreateLoader, onLoadFinished and the completion
     * listener; no other id creates a loader here.
     */
    public final static int groupLoaderId = 39152;
    public static final String topicSubListTag = "TopicSubListFragment";
    /**
     * Tag given only when onActivityResult replaces the container content with a new resource
     * list.
     */
    public static final String resourceListTag = "ResourceTopicListFragment";
    public String groupId;
    public String bbsId;
    /**
     * Set from the extras, replaced by the loaded Group in handleResult, and updated with
     * recommendation count and topic index in onActivityResult.
     */
    public Group group;
    public String groupName;
    public View progressView;
    public View reloadView;
    /**
     * At most one of the two fragment fields is newly created per handleResult call; onBackPressed
     * checks each one for null and attachment before delegating.
     */
    public TopicSubListFragment topicSubListFragment;
    public ResourceTopicListFragment resourceTopicListFragment;
    public CourseGroupInfo courseGroupInfo;
    /**
     * Kept from the extras and written back into them in handleResult, so the fragments created
     * there receive it next to the loaded group.
     */
    public String validateMsgId;
    /**
     * Created with the activity, so it posts to the looper of the thread that constructs the
     * activity; handleResult defers its fragment transaction through it.
     */
    public ActivityHandler handler = new ActivityHandler(this);

    public NBSTraceUnit _nbs_trace;

    /**
     * Holds the activity only through a weak reference, so queued messages do not keep a finished
     * activity reachable; messages get only the base handling.
     */
    public static class ActivityHandler extends Handler {

        public WeakReference<TopicListActivity> activityRef;

        public ActivityHandler(TopicListActivity a) {
            activityRef = new WeakReference<TopicListActivity>(a);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list2);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            group = bundle.getParcelable("group");
            groupId = bundle.getString("groupId");
            bbsId = bundle.getString("bbsId");
            groupName = bundle.getString("name");
            validateMsgId = bundle.getString("validateMsgId");
            courseGroupInfo = bundle.getParcelable("courseGroupInfo");
        }
        // Fields of a Group parcel override the separate groupId, bbsId and name extras read just
        // above.
        if (group != null) {
            groupId = group.getId();
            bbsId = group.getBbsid();
            groupName = group.getName();
        }
        // With course info the base class status bar colouring runs; otherwise the empty override
        // below is called and nothing changes.
        if (courseGroupInfo != null) {
            super.setStatusBarColor();
        } else {
            setStatusBarColor();
        }
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(group != null ? group
                .getName() : groupName);
        progressView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        // The bundle is null when the intent has no extras, and it is passed to the fragment
        // factory as it is.
        resourceTopicListFragment = ResourceTopicListFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, resourceTopicListFragment).commit();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns true only when the group has auth info whose add-member flag equals 1; a null group
     * or null auth gives false.
     */
    private boolean canAddMember(Group group) {
        if (group == null || group.getGroupAuth() == null) {
            return false;
        }
        return group.getGroupAuth().getAddMem() == 1;
    }

    /**
     * Empty on purpose for this screen, so calls reaching this version leave the status bar
     * untouched.
     */
    @Override
    public void setStatusBarColor() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the folder manager singleton when this screen is destroyed.
        FolderManager.getInstance().clear();
    }

    /**
     * Builds the circle URL from groupId, bbsId, the current account's puid and the value 256,
     * then starts a fresh group loader with it.
     */
    private void loadTopicList() {
        Bundle args = new Bundle();
        String apiPath = ApiUrls.getCircleUrl(groupId, bbsId, AccountManager
                .getInstance().getCurrentAccount().getPuid(), 256);
        args.putString("apiUrl", apiPath);
        // Destroying first makes initLoader create a new loader with these args instead of reusing
        // an existing one under the same id.
        getSupportLoaderManager().destroyLoader(groupLoaderId);
        progressView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // Drops any earlier retry listener so taps on the hidden reload view do nothing while
        // loading.
        reloadView.setOnClickListener(null);
        getSupportLoaderManager().initLoader(groupLoaderId, args,
                new ResultLoaderCallbacks());
    }

    /**
     * Parses the raw result as a Group before it reaches onLoadFinished, and only for
     * groupLoaderId.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == groupLoaderId) {
                DataParser.parseObject(context, result, Group.class);
            }
        }

    };

    /**
     * Static helper called from the retry click listener to restart the load.
     */
    private static void reloadData(final TopicListActivity a) {
        a.loadTopicList();
    }

    /**
     * Creates a DataLoader with the completion listener for groupLoaderId; for any other id
     * onCreateLoader returns null.
     */
    public final class ResultLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            Loader<Result> loader = null;
            switch (id) {
                case groupLoaderId:
                    loader = new DataLoader(TopicListActivity.this, bundle);
                    ((DataLoader) loader).setOnCompleteListener(completeListener);
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed before its result is handled, so each load delivers once and
            // the next loadTopicList starts from scratch.
            getSupportLoaderManager().destroyLoader(id);
            switch (id) {
                case groupLoaderId:
                    deliverResult(TopicListActivity.this, result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> arg0) {

        }

    }

    private static void deliverResult(TopicListActivity a, final Result result) {
        a.handleResult(result);
    }

    /**
     * Status 1 is success: the loaded group replaces the field, is written back into the intent
     * extras and chooses the fragment; any other status shows the message as a toast and reveals
     * the retry view.
     */
    private void handleResult(Result result) {
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                bundle.putParcelable("group", group);
                bundle.putString("validateMsgId", validateMsgId);
            }
            boolean canAddMember = canAddMember(group);
            // Example: hasRecs 0 with add-member flag 0 selects TopicSubListFragment, while
            // hasRecs 3 or an add-member flag of 1 selects ResourceTopicListFragment.
            if (group.getHasRecs() <= 0 && !canAddMember) {
                topicSubListFragment = TopicSubListFragment.newInstance(bundle);
            } else {
                resourceTopicListFragment = ResourceTopicListFragment.newInstance(bundle);
            }
            // The transaction is posted instead of committed inline, and is skipped if the
            // activity is already finishing when the runnable runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (group.getHasRecs() == 0 && !canAddMember) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment, topicSubListFragment).commit();
                    } else {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment, resourceTopicListFragment).commit();
                    }
                }
            });
        } else {
            ToastUtils2.showToast(this, result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
                    reloadData(TopicListActivity.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // An attached fragment implementing BackHandler gets the press first, and keeps it only
        // when it reports a previous level and its own handler returns true.
        if (topicSubListFragment != null && topicSubListFragment.isAdded()
                && topicSubListFragment instanceof BackHandler) {
            BackHandler backHandler = (BackHandler) topicSubListFragment;
            if (backHandler.hasPrevious() && backHandler.onBackPressed()) {
                return;
            }
        }

        if (resourceTopicListFragment != null
                && resourceTopicListFragment.isAdded()
                && resourceTopicListFragment instanceof BackHandler) {
            BackHandler backHandler = (BackHandler) resourceTopicListFragment;
            if (backHandler.hasPrevious() && backHandler.onBackPressed()) {
                return;
            }
        }
        // If neither fragment consumed the press, audio playback stops before the default back
        // handling closes the screen.
        AudioPlayerController.getInstance().stop();
        super.onBackPressed();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for groupRequestCode that carries a non-null group extra.
        if (requestCode == groupRequestCode && resultCode == RESULT_OK
                && data != null) {
            Group g = (Group) data.getParcelableExtra("group");
            if (g == null) {
                return;
            }
            if (group != null) {
                group.setHasRecs(g.getHasRecs());
                group.setTopicIndex(g.getTopicIndex());
            }
            // With no resource list yet, a new one replaces the container content; otherwise any
            // sub-list is hidden, the resource list is shown and its launchCamera is called.
            if (resourceTopicListFragment == null) {
                resourceTopicListFragment = ResourceTopicListFragment
                        .newInstance(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, resourceTopicListFragment, resourceListTag).commit();
            } else {
                if (topicSubListFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(topicSubListFragment).commit();
                }
                getSupportFragmentManager().beginTransaction()
                        .show(resourceTopicListFragment).commit();
                resourceTopicListFragment.launchCamera();
            }
        }
    }

    @Override
    public void onStart() {
        // The lifecycle overrides from here on wrap the base calls in the monitoring agent's
        // hooks, keyed by this class name.
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicListActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

}
