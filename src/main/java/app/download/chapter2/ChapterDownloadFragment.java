/*
 * Shows a special's chapter tree, lets the user pick chapters, and then either starts downloads
 * (download mode) or returns the picks to the calling activity (select mode). onCreateView runs
 * bindViews, initFromArguments and setupListeners in that order. initFromArguments reads the mode
 * and the JSON argument, then calls loadChapters. Its success callback passes the chapters to
 * attachDownloadTasks, which matches them against DownloadManager tasks and flattens the tree
 * through collectChapter. allChapters, selectedChapters and skipCount are shared by every
 * selection check: "all selected" means selected size equals allChapters size minus skipCount. A
 * download click goes through a network check into downloadChapters, which calls either
 * startDownloadTasks or startBookDownload and then opens the bookshelf.
 */
package app.download.chapter2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.downloadspecial.ChapterDownloadAdapter;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.base2.util.StringUtils2;
import app.api.ApiUrls;
import app.book.repository.BookRepositoryImpl;
import app.book.util.BookPathUtils;
import app.download.loader.ChapterLoader;
import app.download.DividerDecoration;
import app.main.mobile.offline.queue.DownloadQueue;
import app.download.storage.CacheDirs;
import app.download.storage.DownloadListener;
import app.download.storage.DownloadManager;
import app.image3.FileSizeUtils;
import app.notes.ShelfDao;
import app.reader.download.sync.BookSyncManager;
import app.storage.DocumentUtils;
import app.storage2.FileUtil;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ChapterDownloadFragment extends BaseFragment implements BackHandler, View.OnClickListener {

    /**
     * Bundle key for the screen mode; its value is MODE_SELECT or MODE_DOWNLOAD, and MODE_DOWNLOAD
     * is used when the key is missing.
     */
    public static final String ARG_FROM = "from"; //  参数

    public static final int MODE_SELECT = 1; // 选择模式
    public static final int MODE_DOWNLOAD = 0; // 下载模式

    /**
     * View fields are looked up in bindViews; the list's divider is built in initFromArguments.
     */
    Button leftButton;
    TextView selectAllView;
    TextView titleView;
    TextView tipView;
    TextView sizeView;
    TextView downloadView;
    View waitView;
    DividerDecoration decoration;

    Button confirmButton;
    View editContainer;

    RecyclerView listView;

    /**
     * Starts as MODE_DOWNLOAD, so it is still MODE_DOWNLOAD when bindViews calls updateBottomBar;
     * initFromArguments then replaces it from the arguments.
     */
    private int mode = MODE_DOWNLOAD;


    /**
     * Returns the text after the first underscore, e.g. "abc_123" gives "123" and "a_b_c" gives
     * "b_c"; a key with no underscore comes back unchanged.
     */
    private String stripPrefix(String key) {
        int index = key.indexOf("_");
        if (index != -1) {
            return key.substring(index + 1);
        }
        return key;
    }

    /**
     * A value of -1 from either side counts as unknown and never blocks a download. Example: a 200
     * MB package with 100 MB free shows the dialog and returns true.
     */
    private boolean isStorageInsufficient(long packageSize) {
        long freeStorage = FileSizeUtils.getAvailableSize(getContext());
        if (freeStorage != -1
            && packageSize != -1
            && packageSize > freeStorage) {
            showInsufficientStorageDialog(packageSize);
            return true;
        }
        return false;
    }

    /**
     * 数据
     */
    private String argValue; // 专题jsonobject信息
    /**
     * Filled by parseSpecialId in download mode, or from the arguments by restoreState in select
     * mode; it stays null if neither finds one.
     */
    private String specialId; // 专题id
    /**
     * Only set in select mode and only sent back through submitResult.
     */
    private String itemId;

    /**
     * Set from content.appname in downloadChapters and passed to every DownloadTask that
     * startDownloadTasks builds.
     */
    private String appName;

    /**
     * The chapter tree flattened in pre-order by collectChapter; each chapter's position is its
     * index in this list.
     */
    ArrayList<ChildrenBean> allChapters = new ArrayList<ChildrenBean>();// 包括已下载的
    /**
     * Chapters picked for download or return; collectChapter preselects every selectable chapter,
     * and startDownloadTasks removes each chapter it starts.
     */
    ArrayList<ChildrenBean> selectedChapters = new ArrayList<ChildrenBean>();// 选中的

    /**
     * Counts chapters that cannot be selected, such as ones already downloaded or with no URL in
     * download mode, or ones with layer 1 in select mode. isAllSelected and updateBottomBar
     * subtract it from allChapters' size.
     */
    private int skipCount = 0; // 跳过的数量

    /**
     * Created in initFromArguments; setupListeners needs it, which is why it runs after
     * initFromArguments.
     */
    ChapterDownloadAdapter adapter;

    /**
     * Obtained in onAttach, so it exists before any view setup or loading.
     */
    DownloadManager downloadManager; // 章节下载Manager

    /**
     * init(activity) is called in initFromArguments before any download call on it.
     */
    BookDownloadProvider downloadProvider = new BookDownloadProvider();

    private Activity activity;
    private View rootView;

    /**
     * Returned as the "result" extra by onBackPressed; set once a whole-book download starts or
     * every selectable chapter has been queued.
     */
    private boolean downloadStarted = false;

    /**
     * Skipped when the fragment is no longer added, because the dialog is built on the stored
     * activity.
     */
    private void showInsufficientStorageDialog(long packageSize) {
        if (!isAdded()) {
            return;
        }
        String sizeString = FileUtil.formatSize(packageSize);
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.setMessage("当前专题包大小为" + sizeString + ",由于手机存储空间不足导致无法下载，请前去清理!");
        customerDialog.setOkButton(activity.getString(R.string.dialog_btn_add_group_cancel), null).show();
    }

    /**
     * Sums getPackSize over the selection. A zero total greys out the bottom bar, makes it
     * unclickable and hides the size label. Any other total shows it in parentheses in blue, e.g.
     * two chapters of 1 MB each show the formatted 2 MB.
     */
    private void updateSizeLabel(){
        long size = 0;
        for(ChildrenBean chapter:selectedChapters){
            size += chapter.getPackSize();
        }
        if(size==0){
            downloadView.setTextColor(activity.getResources().getColor(R.color.gray_color));
            sizeView.setVisibility(View.GONE);
            editContainer.setBackgroundColor(Color.parseColor("#F9F9F9"));
            editContainer.setClickable(false);
            downloadView.setText(getString(R.string.comment_ok));
        }
        else{

            // Only the colour and size label change here; the download text keeps whatever it was
            // last set to.
            downloadView.setTextColor(Color.WHITE);
            sizeView.setVisibility(View.VISIBLE);
            editContainer.setBackgroundColor(getResources().getColor(R.color.normal_blue));
            editContainer.setClickable(true);
            String fSize = FileUtil.formatSize(size);
            sizeView.setText("("+fSize+")");
        }

    }

    /**
     * Refreshes the select-all label and the mode's action area; it is called after every change
     * to the selection or the chapter list.
     */
    private void updateBottomBar(){
        // Example: 10 chapters with 3 skipped and 7 selected shows the cancel label. The non-zero
        // check keeps an empty list from showing it.
        if(selectedChapters.size()==allChapters.size() - skipCount && selectedChapters.size()!=0){
            selectAllView.setText(activity.getString(R.string.downloadres_cancle_selectAll));
        }
        else{
            selectAllView.setText(activity.getString(R.string.downloadres_selectAll));
        }
        // Select mode shows the confirm button with a count; download mode shows the bottom bar
        // with a size.
        if(mode==MODE_SELECT){
            updateConfirmButton();
        }
        else if (mode==MODE_DOWNLOAD){
            updateSizeLabel();
        }
    }

    /**
     * True while downloadChapters runs; onClick ignores bottom-bar clicks during that time.
     */
    private boolean isStarting = false;

    /**
     * On Wi-Fi, downloading starts without the mobile flag. On another network, a selection above
     * 5 * 1024 * 1024 = 5,242,880 bytes asks first, while a smaller one starts with the mobile
     * flag. With no network only a toast is shown.
     */
    private void onDownloadClicked(){
        if (StringUtils2.isWifiConnected(activity)) {
            downloadChapters(false);
        } else if (StringUtils2.isNetworkAvailable(activity)) {
            // 获取选中专题的总大小
            long totalSize = 0;
            // This total counts every selected chapter, including ones already downloaded; the
            // warning dialog's own total leaves those out.
            for (ChildrenBean selectedChapter : selectedChapters) {
                totalSize += selectedChapter.getPackSize();
            }
            if (totalSize > 5 * 1024 * 1024) {
                showWifiWarning();
            } else {
                downloadChapters(true);
            }
        } else {
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_Network_connection_exception));
        }
    }


    /**
     * Reads "key" from the argument JSON and strips its prefix. On a JSON error specialId keeps
     * its previous value.
     */
    private void parseSpecialId(){
        try {
            if(!TextUtils.isEmpty(argValue)){
                JSONObject json = new JSONObject(argValue);
                String key = json.getString("key");
                key = stripPrefix(key);
                this.specialId = key;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the selection back under "list" along with "specialId" and "item", then closes the
     * host activity; with nothing selected it does nothing.
     */
    private void submitResult(){
        if(selectedChapters.isEmpty()){
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list",selectedChapters);
        bundle.putString("specialId",this.specialId);
        bundle.putString("item",this.itemId);
        intent.putExtras(bundle);
        // getActivity() is used here, not the stored activity field; both refer to the host once
        // the fragment is attached.
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }

    /**
     * Returns true as soon as any loaded chapter is flagged downloaded; downloadChapters uses it
     * to choose between chapter tasks and a whole-book download.
     */
    private boolean hasDownloaded(){
        for(int i=0;i<allChapters.size();i++){
            if(allChapters.get(i).isDownload()){
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the mode and the "value" JSON, sets up the title and buttons for that mode, builds the
     * list and adapter, and then starts loading chapters.
     */
    private void initFromArguments(){

        Bundle args = getArguments();
        if(args==null){
            return;
        }
        argValue = args.getString("value");
        // Any value other than the two constants skips both setup branches below but still builds
        // the list.
        mode = args.getInt(ARG_FROM,MODE_DOWNLOAD);
        if(mode==MODE_DOWNLOAD){
            parseSpecialId();
            editContainer.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            titleView.setText(activity.getString(R.string.downloadres_chapterDownload_title));
        }
        else if(mode==MODE_SELECT){
            confirmButton.setVisibility(View.VISIBLE);
            editContainer.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(getString(R.string.comment_done));
            confirmButton.setTextColor(getResources().getColor(R.color.gray_color));
            // In select mode specialId and item come straight from the arguments instead of from
            // the JSON.
            restoreState(args);
            String title = args.getString("title");
            if(TextUtils.isEmpty(title)){
                title = getString(R.string.downloadres_chapterdownload_selectres_title);
            }
            titleView.setText(title);
        }


        // 配置列表
        listView.setLayoutManager(new LinearLayoutManager(activity));
        // The divider is one pixel high and uses the gray colour.
        decoration = new DividerDecoration();
        decoration.setColor(activity.getResources().getColor(R.color.gray_color));
        decoration.setDividerHeight(1);
        listView.addItemDecoration(decoration);

        // allChapters is still empty here; it is filled when loadChapters' success callback runs.
        adapter = new ChapterDownloadAdapter(activity,allChapters);
        listView.setAdapter(adapter);

        if(mode==MODE_SELECT){
            adapter.setBatchMode(true);
        }
        // Must come before any download call on the provider.
        downloadProvider.init(activity);

        // The request finishes asynchronously, so the updateBottomBar call below only shows the
        // empty state.
        loadChapters();
        updateBottomBar();
    }


    /**
     * Runs after initFromArguments because the adapter it configures is created there.
     */
    private void setupListeners(){

        leftButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        editContainer.setOnClickListener(this);
        // The static helpers give these anonymous callbacks access to the fragment's fields.
        adapter.setListener(new ChapterDownloadAdapter.ChapterActionListener() {
            @Override
            public void onItemSelected(ChildrenBean chapter) {
                // In download mode a chapter with a null or empty URL, or one already downloaded,
                // cannot be selected; the user gets a toast and the selection is unchanged.
                if(mode==MODE_DOWNLOAD
                        && (chapter.getDownUrl()==null || chapter.isDownload() || TextUtils.isEmpty(chapter.getDownUrl()))){
                    ToastUtils2.show(getHostActivity(ChapterDownloadFragment.this),"此章节暂不可下载!");
                    return;
                }
                getSelectedChapters(ChapterDownloadFragment.this).add(chapter);
                refreshBottomBar(ChapterDownloadFragment.this);
            }

            // In download mode this path only shows the "cannot download" toast; in select mode it
            // adds the chapter like a normal selection.
            @Override
            public void onDownloadRequested(ChildrenBean chapter) {
                if (mode == MODE_DOWNLOAD) {
                    ToastUtils2.show(getHostActivity(ChapterDownloadFragment.this), "此章节暂不可下载!");
                }
                else if (mode == MODE_SELECT) {
                    getSelectedChapters(ChapterDownloadFragment.this).add(chapter);
                    refreshBottomBar(ChapterDownloadFragment.this);
                }
            }

            @Override
            public void onItemUnselected(ChildrenBean chapter) {
                // ArrayList.remove drops the first matching entry only.
                getSelectedChapters(ChapterDownloadFragment.this).remove(chapter);
                refreshBottomBar(ChapterDownloadFragment.this);
            }

            // Relies on contains, so it uses ChildrenBean's equals.
            @Override
            public boolean isItemSelected(ChildrenBean chapter) {
                return getSelectedChapters(ChapterDownloadFragment.this).contains(chapter);
            }
        });
    }

    /**
     * Looks up every view from the inflated root, then paints the initial bottom bar while mode
     * still holds its default.
     */
    private void bindViews(){

        leftButton = (Button)rootView.findViewById(R.id.btnLeft);
        titleView = (TextView)rootView.findViewById(R.id.tvTitle);
        listView = (RecyclerView)rootView.findViewById(R.id.listView);
        downloadView = (TextView) rootView.findViewById(R.id.tvDownload);
        waitView = rootView.findViewById(R.id.vsWait);
        selectAllView = (TextView)rootView.findViewById(R.id.btnLeft2);
        // The second left button serves as the select-all toggle, so it is always shown in blue.
        selectAllView.setTextColor(getResources().getColor(R.color.normal_blue));
        selectAllView.setVisibility(View.VISIBLE);
        editContainer = rootView.findViewById(R.id.edit_container);
        confirmButton = (Button)rootView.findViewById(R.id.btnRight);
        sizeView = (TextView) rootView.findViewById(R.id.tvSize);
        confirmButton.setOnClickListener(this);
        updateBottomBar();
    }



    /**
     * Unlike updateBottomBar, this has no non-zero check: with no chapters, 0 == 0 - 0 gives true.
     */
    private boolean isAllSelected(){
        return selectedChapters.size() == allChapters.size() - skipCount;
    }

    /**
     * Re-registers each unfinished task with the manager and gives it a new ChapterTaskListener so
     * the rows follow progress. It is called after loading and on each resume in download mode.
     */
    private void refreshTaskStates(){
        if (allChapters == null || allChapters.isEmpty()){
            return;
        }
        adapter.notifyDataSetChanged();
        for(int i=0;i<allChapters.size();i++){
            ChildrenBean chapter = allChapters.get(i);
            DownloadTask task = chapter.getTask();
            if(task!=null){
                // Finished tasks are not re-added or listened to.
                if(task.getDownloadState()==DownloadState.FINISHED){
                    continue;
                }
                downloadManager.add(task);
                ChapterTaskListener listener = new ChapterTaskListener(chapter);
                downloadManager.addListener(task,listener);
            }
        }
    }
    /**
     * If everything selectable is selected, the selection is cleared. Otherwise it is rebuilt from
     * scratch using the same rules collectChapter uses for skipping, so afterwards isAllSelected
     * normally holds.
     */
    private void toggleSelectAll(){
        if(isAllSelected()){
            selectedChapters.clear();
        }
        else{
            selectedChapters.clear();
            for(ChildrenBean chapter:allChapters){
                // Select mode takes every chapter whose layer is not 1.
                if(mode==MODE_SELECT){
                    if(chapter.getLayer()!=1){
                        selectedChapters.add(chapter);
                    }

                }
                else if (mode==MODE_DOWNLOAD){
                    // Download mode takes only chapters with a non-empty URL that are not yet
                    // downloaded.
                    if(chapter.getDownUrl()!=null && !chapter.isDownload() && !TextUtils.isEmpty(chapter.getDownUrl())){
                        selectedChapters.add(chapter);
                    }
                }

            }
        }
        updateBottomBar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the fields it needs from the argument JSON; a missing field raises JSONException,
     * which is logged, and nothing is started. If every selectable chapter is picked and none was
     * downloaded before, the whole book is downloaded; otherwise separate chapter tasks are
     * started.
     */
    private void downloadChapters(boolean isDownOnMobile){
        isStarting = true;
        try{
            if(TextUtils.isEmpty(argValue)){
                return;
            }
            JSONObject json = new JSONObject(argValue);
            String key = json.getString("key");
            JSONObject content = json.getJSONObject("content");
            String logopath = content.getString("logopath");

            // packageSize is compared with free storage before each chapter task starts.
            long packageSize = json.getLong("packageSize");
            String downUrl = json.getString("downUrl");

            key = stripPrefix(key);

            // Stored in the field because startDownloadTasks reads it when it builds each task.
            appName = content.getString("appname");

            JSONObject otherJson = content.getJSONObject("otherConfig");
            String author = otherJson.getString("author");


            // Example: a fresh special with every chapter selected goes to startBookDownload. With
            // one chapter already downloaded, or with only part of the list selected, it goes to
            // startDownloadTasks.
            if(isAllSelected()){
                if(hasDownloaded()){
                    startDownloadTasks(logopath,packageSize,key,isDownOnMobile);
                }
                else{
                    startBookDownload(logopath,downUrl,key,author,isDownOnMobile);
                }
            }
            else{
                startDownloadTasks(logopath,packageSize,key,isDownOnMobile);
            }


        }
        catch(JSONException e){
            e.printStackTrace();
        }
        isStarting = false;
    }

    /**
     * The size shown leaves out selected chapters that are already downloaded. "Continue" starts
     * the download with the mobile flag; "cancel" only closes the dialog.
     */
    private void showWifiWarning(){
        long total=0;
        for(ChildrenBean chapter:selectedChapters){
            if(chapter.isDownload()){
                continue;
            }
            total+=chapter.getPackSize();
        }
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.setMessage(String.format(getString(R.string.comment_no_wifi_message),FileUtil.formatSize(total)));
        customerDialog.setOkButton(R.string.comment_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(ChapterDownloadFragment.this, true);
            }
        }).setCancelButton(R.string.comment_cancle,null);
        customerDialog.show();
    }

    /**
     * Opens the bookshelf screen after a download starts and shows a toast about the download
     * center.
     */
    private void openBookshelf(){
        Intent intent = new Intent(activity,BookShelf.class);
        intent.putExtra("title",getString(R.string.downloadcenter_bookmark));
        startActivity(intent);
        ToastUtils2.show(activity,activity.getString(R.string.downloadres_addtodownloadcneterforchapter));
    }


    /**
     * Flags the first chapter in allChapters whose id matches; the entry in allChapters may be a
     * different object from the selected one with the same id.
     */
    private void markDownloaded(int id){
        for(ChildrenBean chapter:allChapters){
            if(chapter.getId()==id){
                chapter.setDownload(true);
                break;
            }
        }
    }

    // 跟踪单个章节的下载状态并刷新列表
    public class ChapterTaskListener implements DownloadListener{

        /**
         * The chapter this listener updates. Each callback reacts only when the id string it
         * receives equals this chapter's id, e.g. id 42 matches "42".
         */
        ChildrenBean chapter;
        /**
         * Starts as FINISHED, so a finish event with no earlier state change does not redraw the
         * list.
         */
        DownloadState lastState = DownloadState.FINISHED;
        /**
         *
         * @param chapter 章节数据对象
         */
        public ChapterTaskListener(ChildrenBean chapter){
            this.chapter = chapter;
        }

        @Override
        public void onTaskInitialized(String type) {
            // Callbacks for other tasks are ignored because one listener exists per chapter.
            if(type.equals(chapter.getId()+"")){
                updateState(DownloadState.INITIALIZE);
            }
        }

        @Override
        public void onTaskPaused(String type) {
            if(type.equals(chapter.getId()+"")){
                updateState(DownloadState.PAUSE);
            }
        }

        @Override
        public void onTaskFailed(String type) {
            if(type.equals(chapter.getId()+"")){
                updateState(DownloadState.FAILED);
            }
        }

        @Override
        public void onTaskStopped(String type) {
            if(type.equals(chapter.getId()+"")){
                updateState(DownloadState.PAUSE);
            }

        }

        /**
         * This callback compares against its fourth argument, src, not the numeric type.
         */
        @Override
        public void onTaskProgress(long size, long total, int type, String src) {
            if(src.equals(chapter.getId()+"")){
                updateState(DownloadState.DOWNLOADING);
            }
        }

        /**
         * Marks the task FINISHED and redraws the whole list if the state changed. The refresh
         * broadcast for the download center is sent even when the chapter has no position or task.
         */
        @Override
        public void onTaskFinished(String type, String src) {
            if(!src.equals(""+chapter.getId())){
                return;
            }
            int position = chapter.getPosition();
            if(position>=0){
                DownloadTask task = chapter.getTask();
                if(task!=null){
                    task.setDownloadState(DownloadState.FINISHED);
                    if(task.getDownloadState()!=lastState){
                        lastState = task.getDownloadState();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            DownloadCenterFragment.sendRefreshBroadcast(getHostActivity(ChapterDownloadFragment.this));
        }

        /**
         * Only redraws this chapter's row, and only when the state differs from the last one seen,
         * so repeated progress events for the same state cost nothing.
         */
        private void updateState(DownloadState state){
            int position = chapter.getPosition();
            if(position>=0){
                DownloadTask task = chapter.getTask();
                if(task!=null){
                    task.setDownloadState(state);
                    if(state!=lastState){
                        adapter.notifyItemChanged(position);
                        lastState = state;
                    }
                }
            }
        }
    }

    /**
     * Shows the selection count in blue when chapters are selected, e.g. three chapters give the
     * text followed by "(3)"; an empty selection shows the plain grey text.
     */
    public void updateConfirmButton(){
        if(!selectedChapters.isEmpty()){
            confirmButton.setText(getString(R.string.comment_sure)+"("+selectedChapters.size()+")");
            confirmButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
        else{
            confirmButton.setText(getString(R.string.comment_sure));
            confirmButton.setTextColor(getResources().getColor(R.color.gray_color));
        }
    }



    /**
     * Download mode needs the argument JSON and returns without it. Select mode loads with
     * whatever specialId restoreState read.
     */
    public void loadChapters(){
        if(mode==MODE_DOWNLOAD && TextUtils.isEmpty(argValue)){
            return;
        }
        String url = ApiUrls.specialChaptersUrl(specialId);
        ChapterLoader loader = new ChapterLoader(url);
        // The wait view is shown in start() and hidden in both error() and success().
        loader.setCallback(new ChapterLoader.ChapterLoadCallback(){
            @Override
            public void error(String message) {
                ToastUtils2.show(getHostActivity(ChapterDownloadFragment.this),message);
                getWaitView(ChapterDownloadFragment.this).setVisibility(View.GONE);
            }

            @Override
            public void start() {
                getWaitView(ChapterDownloadFragment.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void success(ArrayList<ChildrenBean> chapters, String type) {
                // The response can arrive after the fragment has been detached; returning here
                // avoids touching views and an activity that are gone.
                if(!isAdded()){
                    return;
                }
                getWaitView(ChapterDownloadFragment.this).setVisibility(View.GONE);
                // Builds allChapters and the selection before the bottom bar and the list are
                // refreshed.
                attachDownloadTasks(chapters);
                refreshBottomBar(ChapterDownloadFragment.this);
                getAdapter(ChapterDownloadFragment.this).notifyDataSetChanged();
            }
        });
        loader.load();
    }



    /**
     * Stores the activity and gets the manager before onCreateView runs, because the view setup
     * uses both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        downloadManager = DownloadManager.getInstance(activity);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Sends downloadStarted back as the "result" extra, closes the activity, and returns true so
     * the back press counts as handled.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", downloadStarted);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every path out of onClick calls onClickEventExit, including the early returns, so each
        // enter is matched by an exit.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.btnLeft:
                activity.finish();
                break;
            case R.id.btnLeft2:
                toggleSelectAll();
                break;
            case R.id.edit_container:
                // Fast repeated taps and taps while a download is starting are dropped, so one tap
                // cannot start the same chapters twice.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (isStarting) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                onDownloadClicked();
                break;
            // The left button closes without setting a result; this one returns the selection.
            case R.id.btnRight:
                submitResult();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The bundle holds the mode under ARG_FROM, the JSON under "value", and in select mode
     * "specialId", "item" and "title".
     */
    public static ChapterDownloadFragment newInstance(Bundle args){
        ChapterDownloadFragment fragment = new ChapterDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ChapterDownloadFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment", container);
        // Inflated with attachToRoot false; any parent it already has is removed before it is
        // returned.
        rootView = inflater.inflate(R.layout.fragment_downloadchapter, container,false);
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The order matters: views must exist before initFromArguments configures them, and the
        // adapter must exist before setupListeners attaches to it.
        bindViews();
        initFromArguments();
        setupListeners();
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(ChapterDownloadFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ChapterDownloadFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment");
        super.onResume();
        // Only download mode re-syncs tasks, so returning to this screen shows current download
        // states and sizes.
        if(mode==MODE_DOWNLOAD){
            refreshTaskStates();
            updateBottomBar();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(ChapterDownloadFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment");
    }

    /**
     * Static bridges let anonymous listeners reach private members of the fragment.
     */
    private static void startDownload(ChapterDownloadFragment fragment, boolean isDownOnMobile) {
        fragment.downloadChapters(isDownOnMobile);
    }

    private static Activity getHostActivity(ChapterDownloadFragment fragment) {
        return fragment.activity;
    }

    private static ChapterDownloadAdapter getAdapter(ChapterDownloadFragment fragment) {
        return fragment.adapter;
    }

    private static View getWaitView(ChapterDownloadFragment fragment) {
        return fragment.waitView;
    }

    private static int getMode(ChapterDownloadFragment fragment) {
        return fragment.mode;
    }

    private static void refreshBottomBar(ChapterDownloadFragment fragment) {
        fragment.updateBottomBar();
    }

    private static ArrayList getSelectedChapters(ChapterDownloadFragment fragment) {
        return fragment.selectedChapters;
    }

    /**
     * Reads specialId and item from the bundle it is given; initFromArguments passes the fragment
     * arguments, not saved state.
     */
    private void restoreState(Bundle savedInstanceState){
        specialId = savedInstanceState.getString("specialId");
        itemId = savedInstanceState.getString("item");
    }

    /**
     * Looks up existing tasks, folds the loaded tree into allChapters with those tasks attached,
     * and re-registers listeners. With a specialId only that special's tasks are used; without
     * one, every task the manager holds is used.
     */
    public void attachDownloadTasks(ArrayList<ChildrenBean> chapters){
        List<DownloadTask> tasks = null;

        if(specialId!=null){
            tasks = downloadManager.getTasksByEnclosure(specialId);
            markFinishedTasks(tasks);
        }
        else{
            tasks = downloadManager.getAllTasks();
        }
        // A null task list returns before any chapter is added, so the list is not filled.
        if(tasks==null){
            return;
        }
        // Each root chapter is walked recursively, so nested chapters are added too.
        for(ChildrenBean chapter:chapters){
            collectChapter(chapter,tasks);
        }
        refreshTaskStates();
    }

    /**
     * Treats a task as finished when its recorded size is positive and fully received, e.g. 1000
     * of 1000 bytes. A total of zero or less is left as it is.
     */
    private void markFinishedTasks(List<DownloadTask> tasks){
        for(DownloadTask task:tasks){
            if(task.getDownloadState()==DownloadState.FINISHED){
                continue;
            }
            if(task.getTotalSize()<=0){
                continue;
            }
            if(task.getTotalSize()==task.getFinishedSize()){
                task.setDownloadState(DownloadState.FINISHED);
            }
        }
    }


    /**
     * Appends the chapter and then its children to allChapters in pre-order, so a parent always
     * comes just before its first child. Each chapter is preselected unless it is excluded here.
     */
    public void collectChapter(ChildrenBean chapter, List<DownloadTask> tasks) {
        // Selectable turns false when the chapter matches an existing task, or, in download mode,
        // when it has no URL.
        boolean selectable = true;
        for (DownloadTask task : tasks) {
            // Task ids are chapter ids in string form, matching how startDownloadTasks names new
            // tasks.
            if (task.getId().equals(String.valueOf(chapter.getId()))) {
                chapter.setDownload(true);
                chapter.setTask(task);
                selectable = false;
                if (mode==MODE_DOWNLOAD){
                    skipCount+=1;
                }
                break;
            }
        }
        // In select mode a layer-1 chapter only adds to skipCount; whether it is preselected still
        // depends on the task match above.
        if(mode==MODE_SELECT){
            if(chapter.getLayer()==1){
                skipCount+=1;
            }
        }
        else if (mode==MODE_DOWNLOAD){
            if(chapter.getDownUrl()==null || TextUtils.isEmpty(chapter.getDownUrl())){
                skipCount+=1;
                selectable = false;
            }
        }

        // 将所有的节点都放到数组中

        chapter.setPosition(allChapters.size());
        // The position set just above is the current list size, e.g. the third chapter collected
        // gets 2, so positions match adapter indexes.
        if(selectable){
            selectedChapters.add(chapter);
        }
        allChapters.add(chapter);

        List<ChildrenBean> subChapters = chapter.getChildren();
        if (subChapters != null) {
            for(ChildrenBean subChapter:subChapters){
                collectChapter(subChapter,tasks);
            }
        }
    }


    /**
     * Starts a task for each selected chapter that has no task and is not yet downloaded, then
     * records the book on the shelf, fetches its cover, and opens the bookshelf.
     */
    private void startDownloadTasks(String logopath,long packageSize,String key,boolean isDownOnMobile){
        for(int i=0;i<selectedChapters.size();i++){
            ChildrenBean chapter = selectedChapters.get(i);
            if(chapter.getTask()!=null || chapter.isDownload()){
                continue;
            }
            // Each zip is named after the chapter id, e.g. chapter 42 saves as "42.zip" in the
            // cache's zip directory.
            DownloadTask task = new DownloadTask(chapter.getId()+"",
                    chapter.getDownUrl(),
                    CacheDirs.getZipDir(getContext()).getDirectory().getAbsolutePath(),
                    chapter.getId()+".zip",
                    chapter.getName(),
                    logopath,
                    key,
                    appName,
                    1);
            chapter.setTask(task);
            chapter.setDownload(true);
            markDownloaded(chapter.getId());
            task.setContent(argValue);
            // The started chapter leaves the selection; stepping i back keeps the loop from
            // skipping the element that shifts into slot i.
            selectedChapters.remove(i);
            --i;
            // Moving the chapter from the selection into skipCount keeps the isAllSelected
            // equation balanced.
            if(mode==MODE_DOWNLOAD){
                skipCount+=1;
            }
            try{
                // The whole package size is checked before each task. If it does not fit, the
                // method returns at once, so the queue, shelf and bookshelf steps below are
                // skipped; the chapter just prepared is already flagged and out of the selection.
                if (isStorageInsufficient(packageSize)) {
                    return;
                }
                downloadManager.startTask(task);
            }
            catch(Exception e){
                // A failure to start one task shows a toast, and the loop goes on with the next
                // chapter.
                ToastUtils2.show(activity,"下载链接异常！！");
                e.printStackTrace();
            }
        }
        // Example: 5 chapters, 1 without a URL (skip 1) and 4 selected. After the loop the
        // selection is 0 and skip is 5, so 0 == 5 - 5 and the special is queued.
        if(isAllSelected()){
            DownloadQueue.getInstance(activity).add(specialId,null,1);
            downloadStarted = true;
        }
        // If the argument JSON does not parse as a book, the shelf update and bookshelf screen are
        // skipped.
        Book book = DocumentUtils.parseBookJson(argValue);
        if (book == null) {
            return;
        }
        if(isDownOnMobile){
            BookSyncManager.getInstance().allowMobileDownload(book.ssid);
        }
        // Sets book_source to 13 and completed to 1 before the book is stored; the shelf row is
        // inserted only when no book with this ssid exists.
        book.book_source = 13;
        book.completed = 1;

        ShelfDao dao = new BookRepositoryImpl(getActivity());
        if (!dao.isExist(book.ssid)) {
            dao.insert(book);
        }

        downloadProvider.downloadSubscript(getActivity(), String.valueOf(book.ssid), book.cover, BookPathUtils.getCachedCoverPath(getContext(), book));
        adapter.notifyDataSetChanged();

        openBookshelf();
    }


    /**
     * Downloads the whole book instead of separate chapters; it always allows mobile download for
     * the book, whatever the flag. Exceptions are logged, and the bookshelf opens only when every
     * step before it succeeds.
     */
    private void startBookDownload(String logopath,String downUrl,String key,String appName,boolean isDownOnMobile){
        try{
            Book book = DocumentUtils.parseBookJson(argValue);
            if (book == null) {
                return;
            }
            BookSyncManager.getInstance().allowMobileDownload(book.ssid);

            // This path sets book_source to 12, while startDownloadTasks sets 13.
            book.book_source = 12; // 标明下载来源
            BookRepositoryImpl repository = new BookRepositoryImpl(getActivity());

            downloadProvider.downloadBookWithProgress(book, repository);
            downloadProvider.downloadSubscript(getActivity(), String.valueOf(book.ssid), book.cover, BookPathUtils.getCachedCoverPath(getContext(), book));

            downloadStarted = true;

            openBookshelf();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * These lifecycle overrides only wrap the base calls with NBS instrumentation hooks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ChapterDownloadFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ChapterDownloadFragment.class.getName());

    }

    private NBSTraceUnit _nbs_trace;

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ChapterDownloadFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ChapterDownloadFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.ChapterDownloadFragment");

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ChapterDownloadFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ChapterDownloadFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


}
