/*
 * Shows the progress of offline RSS downloads run by RssDownloadService and lets the user cancel
 * them or open the offline settings screen. onActivityCreated finds the views in the host
 * activity, then starts and binds the service; after that, onResume and onPause rebind and unbind
 * it. When the binder arrives, the fragment loads the download list into a MicroCourseSaver
 * adapter, starts the downloader if it is idle and registers a DownloadCallback. That callback
 * updates the progress bar and labels, and finishes the host activity once the last item is done.
 * The binder, downloader, settings and collection list are shared by all these callbacks.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.AppLifecycleManager;
import app.core.api.data.OfflineSetting;
import app.core.api.data.dao.StudyLauncher;
import app.core.api.settings.MicroCourseSaver;
import app.swipeback.PopupManager;
import app.util2.Logger2;

import java.util.List;

@NBSInstrumented
public class RssDownloadFragment extends Fragment implements ServiceConnection {
    public static final String TAG = RssDownloadFragment.class.getSimpleName();
    public OfflineSetting settings;
    public LinearLayout contentLayout;
    public LinearLayout emptyLayout;
    public Button actionButton;
    public TextView titleText;
    public TextView tipsText;
    public ImageView iconImage;
    public TextView processText;
    public Button cancelButton;
    public ProgressBar progressBar;
    public TextView nameText;
    public RelativeLayout downloadLayout;
    public ListView listView;
    /**
     * Download list as returned by the binder; the progress bar maximum and the "n/total" labels
     * are scaled by its size, and it is set in onServiceConnected before DownloadCallback is
     * registered.
     */
    public List<RssDownloadCollectionsInfo> collections;
    public MicroCourseSaver adapter;
    public Context context;

    /**
     * Null until the service connects and hands it over in onServiceConnected.
     */
    public RssDownloadService.Downloader downloader;
    public RssDownloadService.DownloadBinder serviceBinder;
    public StudyLauncher dbHelper;
    public NBSTraceUnit _nbs_trace;
    //创建faragment是需要调用的初始化服务
    private void initService() {
        // startService comes first because bindService below passes flags 0 (no BIND_AUTO_CREATE),
        // which attaches only to a service that is already running; a started service also keeps
        // running after the unbind in onPause.
        context.startService(new Intent(context, RssDownloadService.class));
        AppLifecycleManager.getInstance().addService(RssDownloadService.class);
        dbHelper = StudyLauncher.getInstance(context.getApplicationContext());
        // Per-user offline setting; when none is stored, a default with wifiOnly 0 is built in
        // memory here and passed to the service on connect, without being saved.
        settings = dbHelper.getSetting(AccountManager.getInstance().getCurrentAccount().getUid());
        if (settings == null) {
            settings = new OfflineSetting();
            settings.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
            settings.setWifiOnly(0);
        }
        context.bindService(new Intent(context, RssDownloadService.class), this, 0);

        // One ClickListener serves both buttons and tells them apart by view identity, so
        // bindViews must have found both buttons before this runs.
        View.OnClickListener listener = new ClickListener();
        actionButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }
    //rss资源绑定视图
    private void bindViews() {
        // Views are looked up through the activity rather than the fragment's own view, so the
        // activity's view hierarchy must already be in place, which is why this is called from
        // onActivityCreated.
        contentLayout = (LinearLayout) getActivity().findViewById(R.id.layout_downLoadContent);
        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.view_no_content);
        actionButton = (Button) getActivity().findViewById(R.id.btnAction);

        titleText = (TextView) getActivity().findViewById(R.id.tvText);
        tipsText = (TextView) getActivity().findViewById(R.id.tvTips);
        iconImage = (ImageView) getActivity().findViewById(R.id.iv_item);

        cancelButton = (Button) getActivity().findViewById(R.id.btn_cancleDownLoad);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_downingProgress);
        nameText = (TextView) getActivity().findViewById(R.id.tvDowningName);
        processText = (TextView) getActivity().findViewById(R.id.tv_downingProcess);

        listView = (ListView) getActivity().findViewById(R.id.lv_downLoadList);



        downloadLayout = (RelativeLayout) getActivity().findViewById(R.id.layout_downLoad);
    }


    private void launchSettingsActivity() {
        Intent intent = new Intent(context, RssDownloadSettingsActivity.class);
        startActivity(intent);
        // Settings screen slides in from the right; RssDownloadSettingsActivity plays the reverse
        // pair of animations when the user goes back.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger2.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // context is the host activity; ClickListener and finishIfDone cast it back to Activity to
        // finish it, and bindViews must run before initService, which sets listeners on the
        // buttons it finds.
        context = getActivity();
        bindViews();
        initService();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(RssDownloadFragment.class.getName());
        Logger2.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(RssDownloadFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(RssDownloadFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadFragment", container);
        View view = inflater.inflate(R.layout.rss_download_fragment, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(RssDownloadFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // The service is stopped only when the downloader reports it has finished; otherwise the
        // download keeps running in the service after the fragment is gone.
        if (downloader != null && downloader.isFinished()) {
            context.stopService(new Intent(context, RssDownloadService.class));
        }
        Logger2.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(RssDownloadFragment.class.getName(), this);
        // The listener is cleared before unbinding so the service stops calling into this
        // fragment's views while it is paused; onServiceConnected registers a fresh
        // DownloadCallback after onResume rebinds.
        if (serviceBinder != null)
            serviceBinder.setOnDownloadListener((RssDownloadService.OnDownloadListener) null);
        context.unbindService(this);
        Logger2.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(RssDownloadFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadFragment");
        Logger2.d(TAG, "onResume");
        super.onResume();
        context.bindService(new Intent(context, RssDownloadService.class), this, 0);
        NBSFragmentSession.fragmentSessionResumeEnd(RssDownloadFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadFragment");
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        Logger2.d(TAG, "onServiceConnected");
        serviceBinder = (RssDownloadService.DownloadBinder) arg1;
        if (serviceBinder == null) {
            return;
        }
        // The list is reloaded on every connect, which includes every resume, and is then wrapped
        // in a new adapter, so the adapter and collections refer to the same list object.
        serviceBinder.loadDownloadList();
        collections = serviceBinder.getDownloadList();
        adapter = new MicroCourseSaver(context, collections);
        listView.setAdapter(adapter);
        downloader = serviceBinder.getDownloader();
        serviceBinder.setDownloadSetting(settings);
        serviceBinder.setOnDownloadListener(new DownloadCallback());
        if (downloader != null) {
            // Only an idle downloader is prepared, reset and started; one that is already
            // downloading is left alone, so reconnecting does not restart it.
            if (!downloader.isDownloading()) {
                downloader.prepare();
                downloader.reset();
                downloader.start();
            }
        }
        // Empty list: shows the no-task panel and turns actionButton into a link to offline
        // settings, and the progress views are left untouched.
        if (collections.size() <= 0) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.iv_no_download_task);
            titleText.setText(R.string.no_download_task);
            tipsText.setText(R.string.no_download_task_tips);
            actionButton.setText(R.string.off_line_setting);
            actionButton.setVisibility(View.VISIBLE);
            return;
        }

        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        // Each collection takes 100 progress units; for example, 3 collections give a maximum of
        // 300, and DownloadCallback.onProgress then sets item index 1 at 40 to 140.
        progressBar.setMax(collections.size() * 100);
        progressBar.setProgress(downloader.getProgress());
        // The index is zero-based, so index 1 of 3 collections shows "2/3", and an index of -1
        // would show "0/3".
        processText.setText(String.format("%d/%d", downloader.getCurrentIndex() + 1, collections.size()));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger2.d(TAG, "onServiceConnected");
        if (serviceBinder != null)
            serviceBinder.setOnDownloadListener((RssDownloadService.OnDownloadListener) null);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(RssDownloadFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadFragment", this);
        Logger2.d(TAG, "onStart");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RssDownloadFragment.class.getName(), "com.elnoren.mobile.settings.RssDownloadFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, RssDownloadFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Receives download events from the service and mirrors them in the progress views; it is
     * registered in onServiceConnected and cleared in onPause and onServiceDisconnected.
     */
    public class DownloadCallback implements RssDownloadService.OnDownloadListener {

        public DownloadCallback() {
        }

        @Override
        public void onProgress(int progress, String title, int courseProgress) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // progress is the zero-based index of the current collection and courseProgress is
            // that item's share out of 100; for example, index 2 at 50 gives 250 on the 300
            // maximum that three collections produce.
            progressBar.setProgress(progress * 100 + courseProgress);
            // While an item is below 100, its title and position are shown; when the last item
            // reaches 100 the label is cleared, and a middle item at 100 keeps its old label until
            // the next update.
            if (courseProgress != 100) {
                nameText.setText("正在离线 " + title + String.format("(%d/%d)", progress + 1, collections.size()));
            } else if (progress + 1 == collections.size()) {
                nameText.setText("");
            }
            processText.setText(String.format("%d/%d", progress + 1, collections.size()));
        }

        @Override
        public void onDataChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The maximum is recomputed from the current list size because a data change can alter
            // the number of collections.
            progressBar.setMax(collections.size() * 100);
            processText.setText(String.format("%d/%d", downloader.getCurrentIndex() + 1, collections.size()));
            // Finishing is tried only when the current index is the last one, for example index 2
            // of 3, and is not -1; finishIfDone also requires at least one completed download.
            if (downloader.getCurrentIndex() + 1 == collections.size() && downloader.getCurrentIndex() != -1) {
                finishIfDone();
            }
        }

        @Override
        public void showWifiDialog() {
            // Choosing yes opens the offline settings screen, where the wifi-only option lives;
            // choosing no just dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(context).
                    setTitle(R.string.title_error).
                    setMessage(R.string.current_wifi_only_go_setting).
                    setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchSettingsActivity();
                        }
                    }).setNegativeButton(R.string.no, null).create();
            dialog.show();
            PopupManager.getInstance().add(dialog);
        }

        /**
         * A null getActivity() means the fragment is detached, so finishing is skipped; otherwise
         * the host activity closes, and with a finished downloader onDestroy then stops the
         * service.
         */
        public void finishIfDone() {
            if (downloader.getCompletedCount() > 0) {
                if (getActivity() == null) {
                    return;
                }
                ((Activity) context).finish();
            }
        }

        @Override
        public void onFinished() {
            finishIfDone();
        }

    }

    @NBSInstrumented
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.equals(actionButton)) {
                launchSettingsActivity();
            } else if (v.equals(cancelButton)) {
                // Cancel stops the downloader when one is attached, and closes the host activity
                // even if the service has not connected yet.
                if (downloader != null) {
                    downloader.cancel();
                }
                ((Activity) context).finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
}
