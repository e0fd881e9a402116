/*
 * Fetches fresh information for one group and hands it back to the calling activity as a result.
 * onCreate takes the group from the intent extras, and startGroupLoader builds the group info URL
 * and starts a DataLoader under LOADER_ID. The complete listener parses the response into a Group
 * in the background. onLoadFinished then passes the result to finishWithResult, which returns it
 * under the same "group" key and closes the screen. The remaining lifecycle overrides wrap their
 * super calls with NBS tracing calls.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.base.lifecycle.BaseActivity;

@NBSInstrumented
public class ResourceCountLoading extends BaseActivity {

    /**
     * The single loader id matched in onCreateLoader, the complete listener and onLoadFinished;
     * all three ignore any other id.
     */
    public static final int LOADER_ID = 2552;
    public Group group;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ResourceCountLoading.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_count_loading);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            group = bundle.getParcelable("group");
        }
        startGroupLoader();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void startGroupLoader() {
        Bundle bundle = new Bundle();
        // The URL is built from the group's id and bbsid and the current account's puid.
        String apiUrl = ApiUrls.getGroupInfoUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getCurrentAccount().getPuid(), 256);
        bundle.putString("apiUrl", apiUrl);
        // initLoader reuses an existing loader with the same id and ignores new arguments, so the
        // old loader is destroyed first to make sure this apiUrl is used.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, bundle, new GroupLoaderCallbacks());
    }

    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_ID:
                    // Runs on the loader's background thread. The return value is not kept;
                    // finishWithResult later casts result.getData() to Group.
                    DataParser.parseObject(context, result, Group.class);
                    break;
            }
        }
    };

    public final class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_ID:
                    loader = new DataLoader(ResourceCountLoading.this, args);
                    loader.setOnCompleteListener(completeListener);
                    break;
            }
            // Returns null for any id other than LOADER_ID.
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed before the result is handled, since the activity finishes
            // right after and wants no further deliveries.
            getSupportLoaderManager().destroyLoader(id);
            switch (id) {
                case LOADER_ID:
                    finishWithResult(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    private void finishWithResult(Result result) {
        Group group = null;
        // Only a status of 1 lets the data be taken as a Group. With any other status, or with
        // null data, the intent carries no group extra.
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
        }
        Intent intent = new Intent();
        if (group != null) {
            intent.putExtra("group", group);
        }
        // RESULT_OK is set in every case, so the caller tells success from failure by whether the
        // group extra is present.
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ResourceCountLoading.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ResourceCountLoading.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ResourceCountLoading.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the monitor before super.onStop, matching onStart, which reports
        // before super.onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(ResourceCountLoading.class.getName());
        super.onStop();
    }

}
