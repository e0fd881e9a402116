/*
 * Provides a keyword search over cloud-drive folders. When opened with editMode 1 from entry
 * 20497, it also acts as a picker that feeds a shared DataSelector. The keyword goes to a hosted
 * list fragment that opens the matching folder. Each selector change re-runs initFragments to
 * refresh the confirm button. On confirm, selected folders are first shared through one network
 * request and get the returned share info; then the selection is rebuilt, with collected entries
 * possibly turned into Resource objects, and completed. The selector's finish signal also closes
 * this screen.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net.retrofit.ResponseParser;
import app.imaging.GsonProvider;
import app.json.GsonFactory;
import app.storage2.ToastUtil;
import app.cloud.audio.DalneTiaFileHelper;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.adapter.CloudListHubFragment;
import app.dalnetia.mirror.MirrorResolver;
import app.list.BaseSearchActivity;
import app.net.Resource2;
import app.net.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

/**
 * Every field below is filled from intent extras in onCreate. selector is non-null only when
 * editMode is 1 and comeFrom is 20497.
 */
@NBSInstrumented
public class CloudSearchActivity extends BaseSearchActivity {

    /**
     * 1 turns on selection behaviour; 0 (the default, also when extras are absent) hides the
     * confirm button.
     */
    private int                    editMode;
    private int                    comeFrom;
    private DataSelector<Object>   selector;
    /**
     * Supplies the fid and mirror flags for both the token interceptor and the base URL used in
     * shareFolders.
     */
    private MirrorConfig           mirrorConfig;

    private int                    yunPanType;

    /**
     * Created once by createResultFragment and reused; doSearch and initFragments both tolerate it
     * being null.
     */
    private CloudListHubFragment resultFragment;

    public NBSTraceUnit _nbs_trace;

    /**
     * Confirm handler. Example: a selection of [file A, folder B] gives shareResList [B] and goes
     * through shareFolders, while [file A] alone is completed at once by updateSelectedItems.
     */
    private View.OnClickListener   submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.equals(actionTextAlt) && selector != null) {
                List<Object> current = selector.getSelected();
                // The early return must also call the exit hook so the click tracing stays
                // balanced.
                if (current.isEmpty()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                List<DalneTiaFile1> shareResList = new ArrayList<>();
                for (Object item : current) {
                    if (item instanceof DalneTiaFile1) {
                        DalneTiaFile1 tmp = (DalneTiaFile1) item;
                        // Only folders (isIsfile false) need a share link; files pass through
                        // unchanged.
                        if (tmp.isIsfile() == false) {
                            shareResList.add(tmp);
                        }
                    }
                }
                // With folders present, completion is deferred until the share response arrives.
                if (shareResList.isEmpty())
                    updateSelectedItems(current);
                else
                    // 文件夹光共享一份，不添加到列表，共享完成后刷新选择
                    shareFolders(shareResList);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void doSearch(String keyword) {
        // Searches issued before the fragment is attached are dropped, not queued.
        if (resultFragment != null && resultFragment.isAdded()) {
            resultFragment.openFolder(keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CloudSearchActivity.class.getName());
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras every int stays 0 and mirrorConfig stays null, so the non-edit path is
        // taken.
        if (bundle != null) {
            editMode = bundle.getInt("editMode", 0);
            comeFrom = bundle.getInt("comeFrom", 0);
            yunPanType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            mirrorConfig = bundle.getParcelable("mirrorConfig");
            if (mirrorConfig == null) {
                // Fallback config built from the current account's fid, with 0 and an empty string
                // as the remaining arguments.
                mirrorConfig = new MirrorConfig(AccountManager.getInstance().getCurrentAccount().getFid(), 0, "");
            }
        }
        // Both conditions are needed to create the selector; the confirm button's visibility is
        // adjusted again by initFragments.
        if (editMode == 1 && comeFrom == 20497) {
            actionTextAlt.setVisibility(View.VISIBLE);
            selector = DataSelector.fromIntent(getIntent(), Object.class);
            // Each selector change re-runs initFragments so the button shows the current selected
            // count.
            DataSelector.observe(selector, this, new Observer<DataSelector<Object>>() {
                @Override
                public void onChanged(@Nullable DataSelector<Object> objectDataSelector) {
                    initFragments();
                }
            });
            DataSelector.observeFinish(this, selector, new DataSelector.OnFinishListener() {
                @Override
                public void onFinish() {
                    finish();
                }
            });
        } else {
            actionTextAlt.setVisibility(View.GONE);
        }

        // Runs in both modes to set the button's look and its click listener.
        initFragments();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds a comma-separated resid list from the folders. For example, folders with resid 11 and
     * 12 give "11,12".
     */
    private String joinResIds(List<DalneTiaFile1> shareResList) {
        StringBuilder resIds = new StringBuilder();
        for (int i = 0; i < shareResList.size(); i++) {
            DalneTiaFile1 f = shareResList.get(i);
            if (!f.isIsfile()) {
                if (i == shareResList.size() - 1) {
                    resIds.append(f.getResid() + "");
                } else {
                    resIds.append(f.getResid() + "").append(",");
                }
            }
        }

        return resIds.toString();
    }

    private void shareFolders(List<DalneTiaFile1> shareResList) {
        // The token interceptor and the base URL below come from the same mirrorConfig, so the
        // credentials match the host they are sent to.
        ApiClient client = ApiClient.getInstance().addInterceptors(new Interceptor[]{
                new TokenInterceptor(mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())});
        // Reads the whole body as a string and maps it to CloudFolderShareResponse with the shared
        // Gson instance.
        ResponseParser<CloudFolderShareResponse> parser = new ResponseParser<CloudFolderShareResponse>() {
            @Override
            public CloudFolderShareResponse parse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson gson = GsonProvider.getGson();
                return NBSGsonInstrumentation.fromJson(gson, json, CloudFolderShareResponse.class);
            }
        };
        DalneTiaApi api = client.setParser(parser).setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(),
                mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class);
        // Shares all the folder ids in a single request with fixed share options. The result is
        // observed against this activity's lifecycle.
        api.createShare(AccountManager.getInstance().getCurrentAccount().getPuid(), joinResIds(shareResList),
                "SHARE_APP", "VT_FOREVER", "USER_PAN").observe(this, new Observer<Resource2<CloudFolderShareResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudFolderShareResponse> cloudFolderShareResponseResource) {
                // Intermediate loading emissions are ignored; only a final state is acted on.
                if (!cloudFolderShareResponseResource.isLoading()) {
                    if (cloudFolderShareResponseResource.isSuccessful()) {
                        // A failed result shows the server's message. When data is null nothing is
                        // shown. In either case the selection is not completed, so the screen
                        // stays open.
                        if (cloudFolderShareResponseResource.data == null || !cloudFolderShareResponseResource.data.getResult()) {
                            if (cloudFolderShareResponseResource.data != null) {
                                ToastUtil.showToast(CloudSearchActivity.this, cloudFolderShareResponseResource.data.getMsg());
                            }
                        } else {
                            FolderShare shareInfo = cloudFolderShareResponseResource.data.getData();
                            // 编辑模式下回填共享信息
                            if (editMode == 1) {
                                List<Object> current = selector.getSelected();
                                List<Object> target = new ArrayList<>();
                                target.addAll(current);
                                for (Object item : target) {
                                    if (item instanceof DalneTiaFile1) {
                                        DalneTiaFile1 tmp = (DalneTiaFile1) item;
                                        if (tmp.isIsfile() == false) {
                                            tmp.setShareInfo(shareInfo);
                                        }
                                    }
                                }
                                updateSelectedItems(target);
                            }
                        }
                    } else {
                        cloudFolderShareResponseResource.isError();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the selector contents and completes the selection. The new contents are derived
     * from the selector's current selection.
     */
    private void updateSelectedItems(List<Object> target) {
        List<Object> outList = new ArrayList<>();
        outList.addAll(target);
        List<Object> o = selector.getSelected();
        List<Object> n = new ArrayList<>();
        // If the rules are not CloudSelectRules, n stays empty and the selector is completed with
        // nothing in it.
        if (selector.getRules() instanceof CloudSelectRules) {
            // A value of 1 returns items exactly as selected.
            if (((CloudSelectRules) selector.getRules()).getNeedOriginalData() == 1) {
                n.addAll(o);
            } else {
                // Otherwise collected entries become a Resource parsed from their extinfo JSON,
                // other files and Resource items are kept, and any other type is dropped. Example:
                // [collected C, folder B, a String] becomes [Resource from C, B].
                for (Object t : o) {
                    if (t instanceof DalneTiaFile1) {
                        DalneTiaFile1 tmp = (DalneTiaFile1) t;
                        if (DalneTiaFileHelper.isCollectClass(tmp)) {
                            n.add(GsonFactory.fromJson(tmp.getExtinfo(), Resource.class));
                        } else {
                            n.add(t);
                        }
                    } else if (t instanceof Resource) {
                        n.add(t);
                    }
                }
            }
        }
        // Clear, then add, then complete: the order ensures the caller sees only the rebuilt list.
        selector.clear();
        selector.addAll(n, null);
        DataSelector.complete(selector);
    }

    @Override
    public Fragment createResultFragment() {
        // Built lazily once. The forwarded extras get comeFrom forced to 20497 before they reach
        // the fragment.
        if (resultFragment == null) {
            Bundle bundle = getIntent().getExtras();
            bundle.putInt("comeFrom", 20497);
            resultFragment = CloudListHubFragment.newInstance(bundle);
        }
        return resultFragment;
    }

    public void initFragments() {
        // In view mode the button is hidden but still gets its icon and listener.
        if (editMode == 0) {
            actionTextAlt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            actionTextAlt.setVisibility(View.GONE);
            actionTextAlt.setOnClickListener(submitClickListener);
        } else {
            actionTextAlt.setVisibility(View.VISIBLE);
            // 更新提交按钮的状态
            if (resultFragment != null && selector != null && selector.getSelectedCount() > 0) {
                actionTextAlt.setText("确定(" + selector.getSelectedCount() + ")");
                actionTextAlt.setTextColor(getResources().getColor(R.color.blue_0099ff));
            } else {
                actionTextAlt.setText("确定");
                actionTextAlt.setTextColor(getResources().getColor(R.color.normal_gray));
            }
            actionTextAlt.setOnClickListener(submitClickListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pure delegation; key handling is left to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps its super call in tracing begin/end hooks, so the recorded
        // timings include the base-class work.
        NBSAppInstrumentation.activityRestartBeginIns(CloudSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CloudSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CloudSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CloudSearchActivity.class.getName());
        super.onStop();
    }

}
