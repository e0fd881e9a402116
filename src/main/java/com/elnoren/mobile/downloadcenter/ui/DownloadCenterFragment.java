/*
 * Lists the app's downloads, opens finished ones and lets the user pause, resume, delete or edit
 * them. The tasks list is shared with the adapter, so every add or remove is followed by
 * notifyDataSetChanged. The list is rebuilt by reading every task from the download manager,
 * newest first. Chapter tasks that share an enclosure are folded into one summary row, and tasks
 * whose sizes show they are complete are marked finished. A finished task is opened in a web
 * viewer from its unzipped folder, and is unzipped first when only the zip is present. Deleting a
 * row stops its download, removes its files and bookmarks, and updates the empty view and the
 * adapter.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.bookmark.Bookmark;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterActivity;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.swipeback.AppContext;
import app.base2.util.StringUtils2;
import app.mobile.feature.download.ChapterAdapter;
import app.download.storage.CacheDirs;
import app.download.storage.DownloadManager;
import app.image3.FileSizeUtils;
import app.image3.VideoUploadHelper;
import app.image3.FolderUnzipper;
import app.mobile.feature.tools.bridge.state.FeatureFlags;
import app.util2.ToastUtils2;
import app.resource.sync.RecentRecordManager;
import app.bookmark.db.BookmarkDatabaseHelper;
import app.storage2.FileUtil;
import app.download.chapter.AdapterCallback;
import broadcast.PermissionNames;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 下载中心Fragment。
 */
@NBSInstrumented
public class DownloadCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action both sent by sendRefreshBroadcast and listened for by RefreshFolderReceiver;
     * receiving it rebuilds the task list.
     */
    public static final String ACTION_REFRESH_DATA = "action_broadcast_receiver_refresh_data";
    public static final String COURSE_URL_PREFIX = "https://special.courses.example/mobile/mooc/tocourse/";
    /**
     * REQUEST_VIEWER and REQUEST_LOCAL are both 1, so a result with code 1 always takes the
     * REQUEST_LOCAL branch in onActivityResult.
     */
    public static final int REQUEST_EDITOR = 2;
    public static final int REQUEST_VIEWER = 1;
    public static final int REQUEST_LOCAL = 1;

    public Activity hostActivity;
    public View rootView;

    public TextView titleView;
    public Button leftButton;
    public TextView sizeView;
    public ListView listView;
    public View emptyView;
    public ListFooter footer;
    public int fromSource;
    public RefreshFolderReceiver refreshReceiver;
    public NBSTraceUnit _nbs_trace;

    /**
     * The adapter is built on this same list object, so it is only ever cleared or edited in
     * place, never replaced; openEditor also hands it to the editor screen.
     */
    public ArrayList<DownloadTask> tasks = new ArrayList<>();
    public ChapterAdapter adapter;
    public DownloadManager downloadManager;
    public BookmarkDatabaseHelper chapterManager;

    /**
     * 工厂方法，创建Fragment实例。
     */
    public static DownloadCenterFragment newInstance(Bundle args) {
        // With null args no arguments are set, so initData leaves fromSource at 0 and the
        // adapter's row actions stay enabled.
        DownloadCenterFragment fragment = new DownloadCenterFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The manager and bookmark helper are created here so they exist before onCreateView calls
        // initData and refreshTaskList.
        this.hostActivity = activity;
        // 初始化下载管理器
        downloadManager = DownloadManager.getInstance(activity);
        chapterManager = new BookmarkDatabaseHelper(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removes the row whose id matches the returned "taskId" extra; no match, or a missing
        // intent or extra, changes nothing.
        if (requestCode == REQUEST_LOCAL) {
            if (data != null) {
                String id = data.getStringExtra("taskId");
                if (id != null) {
                    for (int i = 0; i < tasks.size(); i++) {
                        DownloadTask task = tasks.get(i);
                        // The loop breaks right after removing, so it never steps over the list
                        // after its items have shifted.
                        if (task.getId().equals(id)) {
                            tasks.remove(task);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The editor returns the tasks chosen for deletion; each one is deleted
                    // according to its cateId, and the empty view and adapter are updated after
                    // every item.
                    ArrayList<DownloadTask> newTasks = data.getParcelableArrayListExtra("select");
                    if (newTasks != null && !newTasks.isEmpty()) {
                        for (DownloadTask task : newTasks) {
                            if (task.getCateId() == 0) {
                                deleteSingleTask(task);
                            } else if (task.getCateId() == 1) {
                                deleteChapter(task);
                            }
                            if (tasks.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DownloadCenterFragment.class.getName(),
                "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment", container);
        // The view is inflated without attaching it, and it is detached from any parent so it can
        // be returned as this fragment's root.
        rootView = inflater.inflate(R.layout.fragment_downloadcenter, container, false);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Order matters: initView adds the header and footer before initData sets the adapter, and
        // initListeners calls adapter.setCallback, so it must run after initData creates the
        // adapter.
        initView(rootView);
        initData();
        initListeners();
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(DownloadCenterFragment.class.getName(),
                "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment");
        return view;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // The left button closes the whole host activity; a tap on the title bar scrolls the list
        // back to its top.
        if (id == R.id.btnLeft) {
            hostActivity.finish();
        } else if (id == R.id.titleBar) {
            scrollListToTop();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in registerRefreshReceiver, which runs from onCreateView
        // through initListeners.
        hostActivity.unregisterReceiver(refreshReceiver);
    }

    /**
     * Finds the title, size and list views. It adds a header row that opens the bookshelf with the
     * bookmark label as its title, and then adds the list footer.
     */
    private void initView(View rootView) {
        rootView.findViewById(R.id.titleBar).setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        sizeView = (TextView) rootView.findViewById(R.id.tvSize);
        listView = (ListView) rootView.findViewById(R.id.listview);
        emptyView = rootView.findViewById(R.id.showEmpty);
        LabelHeader header = new LabelHeader(getActivity());
        header.setIcon(R.drawable.ic_book_shelf);
        header.setLabel(getString(R.string.downloadcenter_bookmark));
        header.showArrow();
        header.setLabelTextColor(0xFF333333);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent toBooklist = new Intent(DownloadCenterFragment.this.hostActivity, BookShelf.class);
                toBooklist.putExtra("title", DownloadCenterFragment.this.getString(R.string.downloadcenter_bookmark));
                DownloadCenterFragment.this.startActivity(toBooklist);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Header and footer views are added before setAdapter runs in initData; older platform
        // versions require this order.
        listView.addHeaderView(header);
        initFooter();
    }

    private void initListeners() {
        leftButton.setOnClickListener(this);
        // Routes the adapter's row events: a row click opens the task, a delete asks for
        // confirmation, an edit opens the editor, and a state button pauses or resumes the task.
        adapter.setCallback(new AdapterCallback() {
            @Override
            public void onItemClick(View view, DownloadTask task) {
                handleTaskClick(task);
            }

            @Override
            public void onDeleteClick(View view, final DownloadTask task) {
                showDeleteDialog(task);
            }

            @Override
            public void onEditClick(View view, DownloadTask task) {
                openEditor();
            }

            @Override
            public void onStateClick(View view, DownloadTask task) {
                DownloadState state = task.getDownloadState();
                handleTaskState(view, state, task);
            }
        });
        registerRefreshReceiver();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only while the footer status is 2 does it turn loading on, and only when the
                // list holds more items than fit on screen.
                if (footer.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadEnable(true);
                        footer.showLoading();
                    } else {
                        footer.setLoadEnable(false);
                    }
                }
            }
        });

    }

    /**
     * Returns early if the fragment is detached, because it reads string resources. Above 5 * 1024
     * * 1024 = 5,242,880 bytes the user must confirm first; a 6 MB task shows the dialog, while a
     * 3 MB task starts at once.
     */
    private void confirmLargeDownload(final DownloadTask task) {
        if (!isAdded()) {
            return;
        }
        long totalSize = task.getTotalSize();
        if (totalSize > 5 * 1024 * 1024) {
            String size = FileUtil.formatSize(totalSize);
            String message = String.format(getString(R.string.comment_no_wifi_message), size);
            CustomerDialog dialog = new CustomerDialog(hostActivity);
            dialog.setMessage(message).setOkButton(hostActivity.getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload(task);
                }
            }).setCancelButton(hostActivity.getString(R.string.downloadres_notAllow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            startDownload(task);
        }
    }

    private void startDownload(DownloadTask task) {
        try {
            downloadManager.startTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets the flag even if startTask threw, so later no-Wi-Fi attempts on this task start
        // without asking again.
        task.setAllowDownOnNoWifi(true);
    }

    /**
     * Four cases: on Wi-Fi the task starts at once. Off Wi-Fi with a network, it starts at once if
     * the task already allows that, and otherwise goes through confirmLargeDownload. With no
     * network a toast is shown. Exceptions from startTask are printed and swallowed.
     */
    public void downloadTask(DownloadTask task) {
        // Wi-Fi 下直接下载
        if (StringUtils2.isWifiConnected(hostActivity)) {
            try {
                downloadManager.startTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!StringUtils2.isWifiConnected(hostActivity) &&
                StringUtils2.isNetworkAvailable(hostActivity)
                && task.isAllowDownOnNoWifi()) {
            try {
                downloadManager.startTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!StringUtils2.isWifiConnected(hostActivity) &&
                !task.isAllowDownOnNoWifi()
                && StringUtils2.isNetworkAvailable(hostActivity)) {
            confirmLargeDownload(task);
        } else if (!StringUtils2.isWifiConnected(hostActivity) && !StringUtils2.isNetworkAvailable(hostActivity)) {
            ToastUtils2.showToast(hostActivity, hostActivity.getString(R.string.downloadres_chapterDownload_networkError));
        }
    }

    /**
     * A downloading task is paused. An initializing task is paused and its clicked TextView is
     * restyled to the grey "continue" look at once. Paused or failed tasks go back through
     * downloadTask's network checks. Other states do nothing, but the adapter is still notified.
     */
    private void handleTaskState(View view, DownloadState state, DownloadTask task) {
        switch (state) {
            case DOWNLOADING:
                downloadManager.pauseTask(task);
                break;
            case INITIALIZE:
                if (view instanceof TextView) {
                    ((TextView) view).setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    ((TextView) view).setText(hostActivity.getString(R.string.downloadres_chapterDownload_continue));
                    ((TextView) view).setTextColor(Color.parseColor("#FF999999"));
                }
                downloadManager.pauseTask(task);
                break;
            case PAUSE:
                downloadTask(task);
                break;
            case FAILED:
                downloadTask(task);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes a single task completely: it stops and drops the task in the manager, takes it off
     * the shared list, and deletes the <unzip dir>/<task id> folder. The list view itself is not
     * refreshed here, so callers must update the empty view and notify the adapter.
     */
    private void deleteSingleTask(DownloadTask task) {
        downloadManager.pauseTask(task);
        downloadManager.cancelTask(task);
        downloadManager.deleteTask(task);
        tasks.remove(task);
        //删除本地文件
        File fileFloader = new File(CacheDirs.getUnzipDir(getContext()).getDirectory(), task.getId());
        if (fileFloader.exists()) {
            VideoUploadHelper.deleteRecursively(fileFloader);
        }

        // Bookmark removal runs on its own thread; the broadcast then asks the other fragment to
        // refresh.
        removeBookmarks(task);
        MyAndFriendsSubDataFragment.sendRefreshBroadcast(hostActivity);
    }

    /**
     * Runs on a new background thread, so the deletion can finish after this method returns. Every
     * bookmark whose id contains the task id anywhere is deleted; a null result from queryAll
     * deletes nothing.
     */
    private void removeBookmarks(final DownloadTask task) {
        // 开启一个线程，删除ID中包含该任务ID的书签
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Bookmark> bookmarks = chapterManager.queryAll();
                if (bookmarks != null) {
                    for (Bookmark bookmark : bookmarks) {
                        if (bookmark.getId().contains(task.getId())) {
                            chapterManager.deleteById(bookmark.getId());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Passing a null activity sends nothing.
     */
    public static void sendRefreshBroadcast(Activity act) {
        if (act == null) {
            return;
        }
        Intent intent = new Intent(ACTION_REFRESH_DATA);
        act.sendBroadcast(intent);
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_DATA);
        refreshReceiver = new RefreshFolderReceiver();
        // Registered with a broadcast permission, so only senders holding that permission reach
        // this receiver.
        hostActivity.registerReceiver(refreshReceiver, filter, PermissionNames.buildBroadcastPermission(getContext()), null);
    }

    public class RefreshFolderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the refresh once the fragment is no longer added, because refreshTaskList
            // touches its views.
            if (isAdded()) {
                refreshTaskList();
            }
        }
    }

    /**
     * Removes every task that shares the summary row's enclosure. Each one is stopped and dropped
     * in the manager, its folder under the chapter dir is deleted, and its bookmark is removed.
     * That bookmark is keyed by enclosure followed by id, for example enclosure "E1" and id "7"
     * give "E17".
     */
    private void deleteChapter(DownloadTask task) {
        List<DownloadTask> list = downloadManager.getTasksByEnclosure(task.getEnclosure());
        for (DownloadTask deSon : list) {
            if (deSon != null) {
                downloadManager.pauseTask(deSon);
                downloadManager.deleteTask(deSon);
                downloadManager.cancelTask(deSon);
                // The chapter id is appended to the directory path after a separator, so the path
                // that gets checked and deleted lies inside the chapter directory.
                String zipPath = CacheDirs.getChapterDir(getContext()).getDirectory().getAbsolutePath() + File.separator + deSon.getId();
                final File fileFloader = new File(zipPath);
                if (fileFloader.exists()) {
                    VideoUploadHelper.deleteRecursively(fileFloader);
                }
                String key = deSon.getEnclosure() + deSon.getId();
                chapterManager.deleteById(key);
                // Removes the summary row that was passed in; after the first pass this removal no
                // longer changes the list.
                tasks.remove(task);
            }
        }
    }

    private void openFinishedTask(final DownloadTask task) {
        if (task == null) {
            return;
        }
        if (task.getDownloadState() == DownloadState.FINISHED) {
            File untarFile = new File(CacheDirs.getUnzipDir(getContext()).getDirectory(), task.getId());
            File zipFile = new File(CacheDirs.getZipDir(getContext()).getDirectory(), task.getFileName());
            if (untarFile.exists()) {
                // 打开资源
                openWebViewer(task);
            } else if (zipFile.exists()) {
                // 解压文件
                unzipChapterPackage(task);
            } else {
                ToastUtils2.showToast(hostActivity, hostActivity.getString(R.string.downloadres_chapterDownload_localnofile));
                downloadManager.deleteTask(task);
                for (DownloadTask isTask : tasks) {
                    if (task.getId().equals(isTask.getId())) {
                        tasks.remove(isTask);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils2.showToast(hostActivity, hostActivity.getString(R.string.downloadres_chapterDownload_isdownload));
        }
    }

    /**
     * Chapter summaries open the chapter screen, which gets the enclosure as "parentId" and cateId
     * 1.
     */
    private void openChapterActivity(final DownloadTask task) {
        Intent intent = new Intent(hostActivity, DownloadCenterChapterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("parentId", task.getEnclosure());
        bundle.putInt("cateId", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openWebViewer(DownloadTask task) {
        if (task == null) {
            return;
        }

        // Aborts when index.html is missing; in that case deleteIfLocalMissing has already shown a
        // toast and removed the stale folder and zip.
        if (deleteIfLocalMissing(task.getId())) return;
        String path = CacheDirs.getUnzipDir(getContext()).createDirectory(task.getId())
                .getDirectory().getAbsolutePath();
        File indexFile = new File(path, "index.html");
        // The viewer loads the unzipped package's index.html as a local file URL and receives the
        // course prefix plus the task id as its extra URL.
        String url = "file://" + indexFile.getAbsolutePath() ;
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setTitle(task.getTitle());
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setIsOffline(1);
        webViewerParams.setExtraUrl(COURSE_URL_PREFIX + task.getId());
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        intent.putExtra("isLocal", true);
        FeatureFlags.enabled = false;
        // Launched from the host activity rather than the fragment, and the recent-record entry is
        // saved after the launch call.
        hostActivity.startActivityForResult(intent, REQUEST_VIEWER);
        RecentRecordManager.getInstance().saveDownloadRecord(AppContext.getContext(), task);
    }

    /**
     * Returns true, after a toast and cleanup, when <unzip dir>/<id>/index.html is absent. Cleanup
     * deletes the <unzip dir>/<id> folder and <zip dir>/<id>.zip if present. It returns false when
     * the file exists.
     */
    private boolean deleteIfLocalMissing(final String id) {
        File indexLast = new File(CacheDirs.getUnzipDir(getContext())
                .createDirectory(id).getDirectory(), "index.html");
        String indexPath = indexLast.getAbsolutePath();
        String untarPath = new File(CacheDirs.getUnzipDir(getContext()).getDirectory(), id).getAbsolutePath();
        String zipPath = new File(CacheDirs.getZipDir(getContext()).getDirectory(), id + ".zip").getAbsolutePath();
        File indexFile = new File(indexPath);
        if (!indexFile.exists()) {
            ToastUtils2.showToast(hostActivity, hostActivity.getString(R.string.downloadres_localfilenotexists));
            File fileUntar = new File(untarPath);
            File fileZip = new File(zipPath);
            if (fileUntar.exists()) {
                VideoUploadHelper.deleteRecursively(fileUntar);
            }
            if (fileZip.exists()) {
                VideoUploadHelper.deleteRecursively(fileZip);
            }
            return true;
        }
        return false;
    }

    private void unzipChapterPackage(final DownloadTask task) {
        if (task == null) {
            return;
        }
        final FolderUnzipper unZip = new FolderUnzipper();
        final CustomerDialog dialog = new CustomerDialog(hostActivity);
        // This zip path is built from the task's file path and id, not the file name that
        // openFinishedTask checked. unzip is only called when this file exists.
        String zipPath = task.getFilePath() + File.separator + task.getId() + ".zip";

        dialog.setTitle("提示");
        dialog.setMessage("专题包正在解压，请耐心等待");
        // The progress dialog cannot be dismissed by the user; it is shown by onStart and closed
        // by onComplete or onError.
        dialog.setCancelable(false);
        unZip.setListener(new FolderUnzipper.ExtractListener() {

            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onComplete(File[] results) {
                // Once detached, the fragment skips the image move and the viewer launch and
                // leaves the dialog open.
                if (!isAdded()) {
                    return;
                }
                copyImagesFromFolder(task.getId());
                openWebViewer(task);
                dialog.dismiss();
            }

            @Override
            public void onProgress(int progress) {
            }

            // A failure offers a retry dialog whose OK button runs this same method again.
            @Override
            public void onError() {
                showUnzipErrorDialog(task);
                dialog.dismiss();
            }
        });
        File filezip = new File(zipPath);
        if (filezip.exists()) {
            unZip.unzip(filezip, CacheDirs.getUnzipDir(getContext()).getDirectory().getAbsolutePath(), "ZIP_PASSWORD_PLACEHOLDER", true);
        }
    }

    /**
     * Scans only the top level of <unzip dir>/<id>. A name such as "images\cat.png" gives
     * "cat.png", which copyImage writes into the images subfolder.
     */
    private void copyImagesFromFolder(String id) {
        File parent = new File(CacheDirs.getUnzipDir(getContext()).getDirectory(), id);
        if (parent.exists()) {
            File[] fileList = parent.listFiles();
            if (fileList != null) {
                for (File f : fileList) {
                    String path = f.getName();
                    // 文件名形如 "images\xxx"，将其移入 images 目录
                    if (path.contains("images\\")) {
                        // Drops the first seven characters, the length of "images\", leaving just
                        // the image name. Every matching file is moved.
                        String originPath = path.substring(7);
                        copyImage(originPath, path, id);
                    }
                }
            }
        }
    }

    /**
     * Copies <unzip dir>/<id>/<s> to <unzip dir>/<id>/images/<imageName>, returning early if the
     * source is absent.
     */
    private void copyImage(String imageName, String s, String id) {

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            File file = new File(CacheDirs.getUnzipDir(getContext()).createDirectory(id).getDirectory(), s);
            if (!file.exists()) {
                return;
            }
            inputStream = new BufferedInputStream(new FileInputStream(file));
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    new File(CacheDirs.getUnzipDir(getContext())
                            .createDirectory(id)
                            .createDirectory("images")
                            .getDirectory(), imageName)));
            // Copies in 1024-byte chunks, writing only the n bytes each read returned, so a short
            // last chunk adds no stale bytes.
            byte[] b = new byte[1024];
            int n;
            while ((n = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, n);
                outputStream.flush();
            }
            // The source is deleted only after the whole copy succeeds; an IOException skips the
            // delete, and both streams are closed in finally.
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The editor gets the whole shared list as "lists", and onActivityResult handles its
     * REQUEST_EDITOR reply.
     */
    private void openEditor() {
        final Intent intent = new Intent(getActivity(), DownloadCenterEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("lists", tasks);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDITOR);
    }

    /**
     * Nothing happens when row 0 is already visible. If the last visible position is past 10, the
     * list first jumps to position 10, so the smooth scroll covers at most about ten rows. For
     * example, with positions 30 to 40 visible it jumps to 10 and then animates to 0 after 20 ms.
     */
    private void scrollListToTop() {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        if (firstPosition == 0) {
            return;
        }
        if (lastPosition > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            // 来自哪里
            fromSource = args.getInt("from");
        }
        titleView.setText(hostActivity.getResources().getString(R.string.downloadcenter_title));
        String capacityStr = getString(R.string.downloadcenter_Capacity);
        String availableStr = getString(R.string.downloadcenter_Available);

        long available = FileSizeUtils.getAvailableSize(getContext());
        long total = FileSizeUtils.getTotalSize(getContext());
        // A size of -1 from FileSizeUtils is shown as "未知" instead of a formatted size.
        String availableSize = available != -1 ? FileSizeUtils.formatSize(available) : "未知";
        String totalSize = total != -1 ? FileSizeUtils.formatSize(total) : "未知";

        // Builds "<capacity label>:<total>/<available label>:<available>" for the size line.
        String infromation = capacityStr + ":" + totalSize + "/" + availableStr + ":" + availableSize;
        sizeView.setText(infromation);

        adapter = new ChapterAdapter(hostActivity, tasks);
        // Row actions are disabled only when fromSource is 1.
        adapter.setActionsEnabled(fromSource != 1);
        listView.setAdapter(adapter);
        refreshTaskList();
    }

    private void refreshTaskList() {
        // Cleared first because the adapter holds this same list. The adapter is notified after
        // the clear even when the manager returns nothing.
        tasks.clear();
        List<DownloadTask> tempTasks = downloadManager.getAllTasks();
        if (tempTasks != null && !tempTasks.isEmpty()) {
            // Reversing puts the manager's last task first; grouping then runs before the
            // completion check, so summary rows are checked too.
            Collections.reverse(tempTasks);
            List<DownloadTask> tasksTemp = groupChapterTasks(tempTasks);
            tasks.addAll(markFinishedTasks(tasksTemp));
        }
        adapter.notifyDataSetChanged();
        // This uses the manager's raw result, so the empty view reflects whether any task exists
        // at all, not the grouped count.
        if (tempTasks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A task is marked FINISHED, and saved through updateTask, when its total size is above 0 and
     * its finished size equals it. For example, total 2048 with 2048 finished is marked, while
     * total 0 with 0 finished is left alone. All tasks are returned in their original order.
     */
    private List<DownloadTask> markFinishedTasks(List<DownloadTask> list) {
        List<DownloadTask> result = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            DownloadTask task = list.get(j);
            if (task.getTotalSize() > 0L && task.getFinishedSize() == task.getTotalSize()) {
                // 已下载完但状态未标记为完成的任务，补记为完成
                task.setDownloadState(DownloadState.FINISHED);
                downloadManager.updateTask(task);
            }
            result.add(task);
        }
        return result;
    }

    // 将同一专题下的章节任务合并为一条，统计章节数与已完成数
    private List<DownloadTask> groupChapterTasks(List<DownloadTask> tasks) {
        // Works on the list passed in and returns that same list. For example, [A(cateId 1,
        // enclosure E, finished), B(cateId 0), C(cateId 1, enclosure E, unfinished)] ends as [A,
        // B]. A ends with sum 2, count 1 and total size A plus C. Tasks with other cateIds pass
        // through untouched.
        List<DownloadTask> parentTasks = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task.getCateId() == 1) {
                boolean flag = false;
                for (DownloadTask parentTask : parentTasks) {
                    if (parentTask.getEnclosure().equals(task.getEnclosure())) {
                        flag = true;
                    }
                }
                if (flag) {
                    for (DownloadTask parent : parentTasks) {
                        if (task.getEnclosure().equals(parent.getEnclosure())) {
                            parent.setSum(parent.getSum() + 1);
                            if (task.getDownloadState() == DownloadState.FINISHED) {
                                parent.setCount(parent.getCount() + 1);
                            }
                            parent.setTotalSize(parent.getTotalSize() + task.getTotalSize());
                            // Folds this chapter into the first summary row sharing its enclosure.
                            // The summary's total size grows by the chapter's total size. The
                            // chapter is then removed from the list being walked, and i is stepped
                            // back so the next element, which slid into slot i, is not skipped.
                            tasks.remove(task);
                            i--;
                            break;
                        }
                    }
                    continue;
                }
                // The first chapter seen for an enclosure becomes its summary row, counting itself
                // as one chapter and as one finished chapter if it is done.
                task.setSum(1);
                if (task.getDownloadState() == DownloadState.FINISHED) {
                    task.setCount(1);
                }
                parentTasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * The footer starts with loading off; the scroll listener turns it on later.
     */
    private void initFooter() {
        footer = new ListFooter(hostActivity);
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
    }

    /**
     * cateId 0 rows open their content, cateId 1 rows open the chapter list, and any other value
     * does nothing.
     */
    private void handleTaskClick(DownloadTask task) {
        if (task.getCateId() == 0) {
            openFinishedTask(task);
        } else if (task.getCateId() == 1) {
            openChapterActivity(task);
        }
    }

    /**
     * Confirms before deleting; on OK, the row is deleted according to its cateId and the empty
     * view and adapter are refreshed. Cancel just closes the dialog.
     */
    private void showDeleteDialog(final DownloadTask task) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessage(hostActivity.getString(R.string.downloadres_chapterDownload_isDeleteItem));
        dialog.setOkButton(hostActivity.getString(R.string.downloadres_chapterDownload_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (task.getCateId() == 0) {
                    deleteSingleTask(task);
                } else if (task.getCateId() == 1) {
                    deleteChapter(task);
                }
                if (tasks.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }).setCancelButton(hostActivity.getString(R.string.downloadres_no), null).show();
    }

    /**
     * Each OK restarts the whole unzip, including a new progress dialog.
     */
    private void showUnzipErrorDialog(final DownloadTask task) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        dialog.setMessage("专题解压失败，请重新点击进行解压！");
        dialog.setOkButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unzipChapterPackage(task);
            }
        }).setCancelButton(getString(R.string.comment_cancle), null).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hooks wrap the super calls of this and the following lifecycle methods, so each
        // super call must stay between its begin and end hooks.
        NBSTraceEngine.startTracingInFragment(DownloadCenterFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(DownloadCenterFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DownloadCenterFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DownloadCenterFragment.class.getName(),
                "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DownloadCenterFragment.class.getName(),
                "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(DownloadCenterFragment.class.getName(),
                        "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DownloadCenterFragment.class.getName(),
                "com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DownloadCenterFragment.class.getName());
        // The tracing hook records the visibility change before the superclass handles it.
        super.setUserVisibleHint(isVisibleToUser);
    }

}
