/*
 * Runs a two-way sync between the local notice and folder stores and the remote notice service for
 * the current user. startSync checks for a user id and a running sync, then on the shared executor
 * pulls notice pages and folder pages, using per-user cursors kept in preferences. It then calls
 * setNoticeUnread for each notice that listReadNotices returns and uploads the queued notice,
 * folder and praise operations. A queued record is removed only when the server answers with
 * result 1. The syncing flag, the pendingNotices buffer and the per-user preference keys are
 * shared by these steps, and the pulls run before the uploads. requestSyncStatus asks the server
 * what changed and starts a sync that pulls only the parts it reports as changed.
 */
package app.notice.api;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePraiseOperInfo;
import com.elnoren.mobile.notify.bean.PullFolderData;
import com.elnoren.mobile.notify.bean.PullNoticeData;
import com.elnoren.mobile.notify.bean.SyncDataInfo;
import com.elnoren.mobile.notify.bean.UploadResult;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.net.ApiClient;
import app.net.Resource2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.attachment.videoupload.MessageSpeciesManager;
import app.notice.db.FolderManager;
import app.notice.db.NoticeDao2;
import app.notice.db.NoticeFolderDao;
import app.notice.db.NoticeOperStore;
import app.notice.db.NoticePraiseStore;
import app.notice.model.ItemState;
import app.notice.util.NoticeLauncher;
import app.cache.store.Logger2;
import app.datalist.ThreadPools;
import app.imaging.GsonProvider;
import app.util2.AppConfig;
import app.image3.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 通知同步任务，负责通知和通知文件夹的增量同步。
 * <p>
 * 同步流程：
 * <ol>
 *   <li>pullNotices / pullFolders — 分页拉取服务端增量数据</li>
 *   <li>syncReadStatusRemote — 同步通知的未读状态到远端</li>
 *   <li>uploadNotices / uploadFolders / uploadPraises — 上传本地变更</li>
 * </ol>
 *
 * <p>入口：{@link #startSync(String)}。
 */
public class NoticeSyncTask {

    /**
     * Preference key prefixes: the current user's puid is appended to each, so cursors and tag
     * times are stored separately per account. The last-update keys hold the paging cursor sent as
     * lastTime, and the tag-time keys hold the value captured during a full pull and sent as
     * tagTime.
     */
    public static final String lastUpdateTimeKey = "notice_last_update_time_";
    public static final String folderLastUpdateTimeKey = "notice_folder_last_update_time_";
    public static final String tagTimeKey = "notice_tag_time_";
    public static final String folderTagTimeKey= "notice_folder_tag_time_";
    /**
     * Shared by every instance, and startSync runs the background sync on it.
     */
    public static Executor executor = ThreadPools.getExecutor();
    public Context context;

    public FolderManager folderDao;
    public NoticeDao2 noticeDao;
    public NoticeOperStore noticeOperDao;
    public NoticeFolderDao folderOperDao;
    public NoticePraiseStore praiseOperDao;
    public MessageSpeciesManager remindManager;
    /**
     * Set to true once startSync has handed the task to the executor, and set back to false in
     * both onComplete and onError. startSync checks it so a second call made while a sync runs
     * does nothing.
     */
    public boolean syncing;
    /**
     * Created lazily by getInstance and reused on later calls.
     */
    public static NoticeSyncTask instance;
    public List<NoticeInfo> noticeList;
    /**
     * Holds notices from pulled pages until saveNotices writes them to the store and clears the
     * list.
     */
    public List<NoticeInfo> pendingNotices=new ArrayList<>();

    /**
     * Gets the store and manager singletons for this context. Every sync step reads or writes
     * through these fields.
     */
    public NoticeSyncTask(Context context) {
        this.context = context;
        folderDao = FolderManager.getInstance(context);
        noticeDao = NoticeDao2.getInstance(context);
        noticeOperDao = NoticeOperStore.getInstance(context);
        folderOperDao = NoticeFolderDao.getInstance(context);
        praiseOperDao = NoticePraiseStore.getInstance(context);
        remindManager = MessageSpeciesManager.getInstance(context);
    }

    /**
     * Runs before the pulls. When the notice table holds no rows, both cursors are set back to 0
     * so the next pulls fetch everything. The folder cursor is reset on the notice count as well,
     * not on the folder table.
     */
    private void resetTimesIfEmpty() {
        if (noticeDao.countAll() == 0) {
            PreferenceUtils.putLong(context, lastUpdateTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), 0L);
            PreferenceUtils.putLong(context, folderLastUpdateTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), 0L);
        }
    }

    /**
     * Pulls notice pages in a loop. It advances the cursor page by page and writes to the store in
     * batches. The stored cursor is updated only after a batch has been saved.
     */
    private void pullNotices() {
        long noticeLastUpdateTime = PreferenceUtils.getLong(context, lastUpdateTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), 0L);
        // A stored cursor of 0 means a full pull. The local red-dot unread count is first passed
        // to adjustDefaultUnread, and then every stored notice is deleted before the server's full
        // list replaces it.
        if (noticeLastUpdateTime == 0) {
            int unreadCount = noticeDao.countUnreadRedDot();
            if (unreadCount > 0) {
                remindManager.adjustDefaultUnread(unreadCount, false);
            }
            noticeDao.deleteAllNotices();
        }
        boolean hasError = false;
        // The loop ends when a page reports lastPage == 1, or when any request, response or parse
        // step fails.
        int lastPage = 0;
        // 已拉取但尚未保存的页数
        int pageCount = 0;
        while (!hasError && lastPage != 1) {
            try {
                // Each request uses the in-memory cursor, which moves to the previous page's
                // lastValue. For example, if page 1 returns lastValue 500, page 2 is requested
                // with lastTime=500.
                HashMap<String, String> params = buildPullParams(noticeLastUpdateTime, false);
                Response<TData<PullNoticeData>> rsp = ApiClient
                        .withBaseUrl("https://notice.example/")
                        .create(NoticeSyncApi.class)
                        .pullNoticeData(params)
                        .execute();
                if (rsp.isSuccessful() && rsp.body() != null) {
                    TData<PullNoticeData> tData = rsp.body();
                    if (tData.getResult() == 1) {
                        PullNoticeData data = tData.getData();
                        if (data != null) {
                            if (!StringUtils2.isEmpty(data.getList())) {
                                pendingNotices.addAll(data.getList());
                            }
                            //获取不带限制增量数据提取服务端最新同步时间
                            if (noticeLastUpdateTime == 0) {
                                if (pendingNotices.size() > 0) {
                                    long tagTime = pendingNotices.get(0).getUpdateTime();
                                    if (tagTime > 0) {
                                        PreferenceUtils.putLong(context, tagTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), tagTime);
                                    }
                                }
                                saveNotices();
                                EventBus.getDefault().post(new ItemState(1, "0", true));
                            }
                            // A lastValue of 0 or less keeps the current cursor, so the next
                            // request repeats the same lastTime.
                            long lastValue = data.getLastValue();
                            if (lastValue > 0) {
                                noticeLastUpdateTime = lastValue;
                            }
                            lastPage = data.getLastPage();
                            long offsetValue = data.getOffsetValue();
                            long pageSize = data.getPageSize();
                            // Pages are saved in batches of ten, and the final page is always
                            // saved. For example, with 23 pages the saves happen after pages 10,
                            // 20 and 23. The stored cursor is advanced only after a successful
                            // save, so a sync that stops midway resumes from the last saved batch.
                            if (++pageCount >= 10 || lastPage == 1) {
                                if (saveNotices()) {
                                    remindManager.refreshUnreadCount();
                                    PreferenceUtils.putLong(context, lastUpdateTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), noticeLastUpdateTime);
                                    Logger2.getLogger().d("NoticeSyncTask", "pullNotice : noticeLastUpdateTime = " + noticeLastUpdateTime);
                                    pageCount = 0;
                                } else {
                                    // Leaves without storing the cursor, so the notices in the
                                    // failed batch are requested again on the next sync.
                                    return;//保存出错中断同步
                                }
                            }
                        } else {
                            hasError = true;
                        }
                    } else {
                        hasError = true;
                    }
                } else {
                    hasError = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                hasError = true;
            }
        }
    }

    /**
     * Pulls folder pages. Unlike pullNotices, each page is applied to the store straight away and
     * the cursor is stored after every page.
     */
    private void pullFolders() {
        long folderLastUpdateTime = PreferenceUtils.getLong(context, folderLastUpdateTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), 0L);
        // A cursor of 0 means a full pull, so every local folder is removed first.
        if (folderLastUpdateTime == 0) {
            folderDao.deleteAll();
        }
        boolean hasError = false;
        // hasError is also how the loop ends normally: it is set to true when the server reports
        // the last page.
        while (!hasError) {
            try {
                HashMap<String, String> params = buildPullParams(folderLastUpdateTime, true);
                Response<TData<PullFolderData>> rsp = ApiClient
                        .withBaseUrl("https://notice.example/")
                        .create(NoticeSyncApi.class)
                        .pullFolderData(params)
                        .execute();
                if (rsp.isSuccessful() && rsp.body() != null) {
                    TData<PullFolderData> tData = rsp.body();
                    if (tData.getResult() == 1) {
                        PullFolderData data = tData.getData();
                        if (data != null) {
                            if (!StringUtils2.isEmpty(data.getList())) {
                                for (Folders folder : data.getList()) {
                                    if (folder != null) {
                                        // A server status of 1 removes the folder locally,
                                        // together with any queued local operation on it, so that
                                        // operation is never uploaded.
                                        if (folder.getStatus() == 1) {
                                            folderDao.delete(folder.getId() + "");
                                            folderOperDao.delete(folder.getId() + "");
                                        } else {
                                            // A queued local operation wins over the server copy.
                                            // Its name, top flag and order are written into the
                                            // pulled folder before saving. If the operation has
                                            // status 2, the pulled folder is not saved at all.
                                            NoticeFolderOperInfo operInfo = folderOperDao.getFolder(folder.getId() + "");
                                            //在本地有发现置顶或者修改的通知文件夹，这里则复写到新获取的通知文件夹
                                            if (operInfo != null) {
                                                if (operInfo.getStatus() != 2) {  //本地未标记删除才覆盖
                                                    folder.setFolderName(operInfo.getFolderName());
                                                    folder.setTop(operInfo.getTop());
                                                    folder.setOrder(operInfo.getOrder());
                                                    folderDao.saveFolder(folder);
                                                }
                                            } else {
                                                folderDao.saveFolder(folder);
                                            }
                                        }
                                    }
                                }
                            }
                            // The folder tag time is captured only while the cursor is still 0,
                            // that is, on the first page of a full pull.
                            if (folderLastUpdateTime == 0) {
                                long tagTime = data.getsTagTime();
                                if (tagTime > 0) {
                                    PreferenceUtils.putLong(context, folderTagTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), tagTime);
                                }
                            }
                            long lastValue = data.getLastValue();
                            if (lastValue > 0) {
                                folderLastUpdateTime = lastValue;
                            }
                            // The cursor is stored on every page, even when lastValue was 0 or
                            // less and the cursor did not move.
                            PreferenceUtils.putLong(context, folderLastUpdateTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), folderLastUpdateTime);
                            Logger2.getLogger().d("NoticeSyncTask", "pullNoticeFolder : noticeFolderLastUpdateTime = " + folderLastUpdateTime);
                            hasError = data.getLastPage() == 1;
                            int sum = data.getMySendNoticeCount();
                            // Stored under a fixed key with no puid suffix, so this count is
                            // shared by every account on the device.
                            PreferenceUtils.putInt(context, "sendNoticeCount", sum);
                            Logger2.getLogger().d("NoticeSyncTask", "pullNoticeFolder : mySendNoticeCount = " + sum);


                            long offsetValue = data.getOffsetValue();
                            long pageSize = data.getPageSize();
                        } else {
                            hasError = true;
                        }
                    } else {
                        hasError = true;
                    }
                } else {
                    hasError = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                hasError = true;
            }
        }
    }

    /**
     * Writes or removes each buffered notice and returns false if any insert or update failed. The
     * loop does not stop at a failure, and the buffer is cleared afterwards either way. Null
     * entries are skipped.
     */
    private boolean saveNotices() {
        boolean success = true;
        for (NoticeInfo info : pendingNotices) {
            if (info != null) {
                // A personStatus of -1, or a sendTag of 0 together with a status of 1, means the
                // notice must not be kept. Its row and any queued operation for its id are deleted
                // instead.
                if (info.getPersonStatus() == -1 || (info.getSendTag() == 0 && info.getStatus() == 1)) {
                    //不需保存的通知：从本地删除通知及其操作记录
                    noticeDao.deleteNotice(info);
                    noticeOperDao.delete(info.getId() + "");
                } else {
                    if (!saveNotice(info)) {
                        success = false;
                    }
                }
            }
        }
        pendingNotices.clear();
        return success;
    }

    /**
     * Merges one pulled notice into the store. An existing row is updated with server data plus
     * local state. A new row is inserted only when no local operation is queued for the id. If
     * there is no row but an operation exists, nothing is written and true is returned.
     */
    private boolean saveNotice(NoticeInfo info) {
        boolean success = true;
        NoticeLauncher.openNotice(context,"===saveNotice===" + info.getId() + "---" + info.getIsread());
        NoticeOperInfo operInfo = null;
        NoticeInfo notice = noticeDao.getByNoticeAndSendTag(info);
        operInfo = noticeOperDao.getOperById(info.getId() + "");
        //更新
        if (notice != null) {
            // Keeps the locally stored readStatus instead of the server's value. Then, if an
            // operation is queued, its top, isread, redDot and folderId overwrite the pulled
            // values so the unsent local changes are not lost.
            info.setReadStatus(notice.getReadStatus());
            if (operInfo != null) {
                info.setTop(operInfo.getTop());
                info.setIsread(operInfo.getIsread());
                info.setRedDot(operInfo.getRedDot());
                info.setFolderId(operInfo.getFolderId());
            }
            // The image, recipient-name and reply collections are stored as JSON strings, so they
            // are serialised with Gson before the row is written.
            info.setImgStr(GsonProvider.getGson().toJson(info.getImgs()));
            info.setToNameStr(GsonProvider.getGson().toJson(info.getToNames()));
            info.setReplyStr(GsonProvider.getGson().toJson(info.getReply()));
            if (!noticeDao.updateNotice(info)) {
                success = false;
            }
            // For a notice with sendTag 0 and a positive foldId, the fold tag is updated using
            // folderId. That folderId may already have been replaced by the queued operation.
            if(info.getFoldId() > 0 && info.getSendTag() == 0){
                noticeDao.updateFoldTag(info.getFolderId(),info.getFoldId());
            }
            NoticeLauncher.openNotice(context,"===saveNotice---update===" + info.getId() + "---" + info.getIsread());
        }
        //插入
        else if (operInfo == null) {
            info.setImgStr(GsonProvider.getGson().toJson(info.getImgs()));
            info.setToNameStr(GsonProvider.getGson().toJson(info.getToNames()));
            info.setReplyStr(GsonProvider.getGson().toJson(info.getReply()));
            if (!noticeDao.insertNotice(info)) {
                success = false;
            }
            if(info.getFoldId() > 0 && info.getSendTag() == 0){
                noticeDao.updateFoldTag(info.getFolderId(),info.getFoldId());
            }
            NoticeLauncher.openNotice(context,"===saveNotice---insert===" + info.getId() + "---" + info.getIsread());
        }
        return success;
    }

    /**
     * Uploads each queued notice operation one by one. An IOException is caught for each item, so
     * one failure does not stop the rest. An operation stays queued unless the server returns
     * result 1.
     */
    private void uploadNoticeOps() {
        List<NoticeOperInfo> operList = noticeOperDao.getAllOpers();
        if (StringUtils2.isEmpty(operList)) {
            return;
        }
        int deleteCount = 0;
        for (NoticeOperInfo operInfo : operList) {
            try {
                HashMap<String, String> params = buildNoticeUploadParams(operInfo);
                Response<TData<UploadResult>> rsp = ApiClient.withBaseUrl("https://notice.example/")
                        .create(NoticeSyncApi.class)
                        .uploadNotice(params)
                        .execute();
                if (rsp.isSuccessful() && rsp.body() != null) {
                    TData<UploadResult> result = rsp.body();
                    if (result.getResult() == 1) {
                        UploadResult uploadResult = result.getData();
                        // When the server answers with the action "delete", the local row is
                        // removed. It is counted for the unread adjustment only if it still exists
                        // and has isread 0 or readStatus 1.
                        if (uploadResult != null && TextUtils.equals("delete", uploadResult.getAction())) {
                            NoticeInfo notice = new NoticeInfo();
                            notice.setId(operInfo.getId());
                            // The lookup object carries only the id, so existsNotice here is
                            // checked on a bare NoticeInfo with no other fields set.
                            if (noticeDao.existsNotice(notice)) {
                                NoticeInfo info = noticeDao.getByIdAndSendTag(operInfo.getId(), operInfo.getSendTag());
                                if (info != null && (info.getIsread() == 0 || info.getReadStatus() == 1)) {
                                    deleteCount++;
                                }
                            }
                            noticeDao.deleteByIdAndSendTag(operInfo.getId(), operInfo.getSendTag());
                        }
                        // Any result-1 answer removes the queued operation, whether or not the
                        // server asked for a delete.
                        noticeOperDao.delete(operInfo.getId() + "");
                        NoticeLauncher.openNotice(context,"===deleteRecord===" + operInfo.getId() + "---" + operInfo.getIsread());
                    }
                }
                NoticeLauncher.openNotice(context,"===uploadRecord===" + operInfo.getId() + "---" + operInfo.getIsread());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // The unread count is adjusted once for all the deletions together. For example, three
        // counted deletions give a single adjustDefaultUnread(3, false) call.
        if (deleteCount > 0) {
            remindManager.adjustDefaultUnread(deleteCount, false);
        }
    }

    /**
     * Uploads each queued folder operation. On result 1 the operation is removed, and the folder
     * row is also removed when the server's action is "delete". Failures leave the operation
     * queued for the next sync.
     */
    private void uploadFolderOps() {
        List<NoticeFolderOperInfo> operList = folderOperDao.listFolders();
        if (StringUtils2.isEmpty(operList)) {
            return;
        }
        for (NoticeFolderOperInfo operInfo : operList) {
            try {
                HashMap<String, String> params = buildFolderUploadParams(operInfo);
                Response<TData<UploadResult>> rsp = ApiClient.withBaseUrl("https://notice.example/")
                        .create(NoticeSyncApi.class)
                        .uploadFolder(params).execute();
                if (rsp.body() != null && rsp.isSuccessful()) {
                    TData<UploadResult> result = rsp.body();
                    if (result.getResult() == 1) {
                        UploadResult uploadResult = result.getData();
                        if (uploadResult != null && TextUtils.equals("delete", uploadResult.getAction())) {
                            folderDao.delete(operInfo.getId() + "");
                        }
                        folderOperDao.delete(operInfo.getId() + "");
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Uploads each queued praise change and deletes the queued record only when the server returns
     * result 1.
     */
    private void uploadPraiseOps() {
        List<NoticePraiseOperInfo> operList = praiseOperDao.getAllPraises();
        if (StringUtils2.isEmpty(operList)) {
            return;
        }
        for (NoticePraiseOperInfo operInfo : operList) {
            try {
                HashMap<String, String> params = buildPraiseUploadParams(operInfo);
                Response<TData<PraiseResult>> rsp = ApiClient
                        .withBaseUrl("https://notice.example/")
                        .create(NoticeSyncApi.class)
                        .addOrCancelPraiseSync(params)
                        .execute();
                if (rsp.body() != null && rsp.isSuccessful() && rsp.body().getResult() == 1) {
                    praiseOperDao.deletePraise(operInfo);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * For each notice from listReadNotices, calls setNoticeUnread with its idCode. On result 1,
     * clears isread, redDot and readStatus on the stored row, and clears isread and redDot on any
     * queued operation, so the next upload does not send the old values.
     */
    private void syncReadStatusRemote() {
        List<NoticeInfo> readList = noticeDao.listReadNotices();
        if (StringUtils2.isEmpty(readList)) {
            return;
        }
        for (NoticeInfo notice : readList) {
            try {
                Response<TData<String>> rsp = ApiClient
                        .withBaseUrl("https://notice.example/")
                        .create(NoticeSyncApi.class)
                        .setNoticeUnread(AccountManager.getInstance().getCurrentUser().getPuid(), notice.getIdCode())
                        .execute();
                if (rsp.isSuccessful() && rsp.body() != null) {
                    TData<String> result = rsp.body();
                    if (result.getResult() == 1) {
                        // The row may have been removed since the list was read, so it is updated
                        // only if it still exists.
                        if(noticeDao.existsNotice(notice)){
                            notice.setIsread(0);
                            notice.setRedDot(0);
                            notice.setReadStatus(0);
                            noticeDao.updateNotice(notice);
                            NoticeOperInfo operInfo = noticeOperDao.getOperById(notice.getId()+"");
                            if(operInfo != null){
                                operInfo.setIsread(0);
                                operInfo.setRedDot(0);
                                noticeOperDao.saveOper(operInfo);
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when this user has never completed a notice batch, and the next pull then does a
     * full fetch.
     */
    public long getLastUpdateTime() {
        return PreferenceUtils.getLong(context, lastUpdateTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), 0L);
    }

    public long getFolderLastUpdateTime() {
        return PreferenceUtils.getLong(context, folderLastUpdateTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), 0L);
    }

    /**
     * Sends both cursors to the server to ask whether notices or folders changed. The answer
     * arrives through a LiveData observer and is not returned from this method.
     */
    public void requestSyncStatus() {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentUser().getPuid());
        params.put("noticeLastTime", "" + getLastUpdateTime());
        params.put("folderLastTime", "" + getFolderLastUpdateTime());
        params.put("productId", AppConfig.versionCode + "");
        ApiClient
                .withBaseUrl("https://notice.example/")
                .create(NoticeSyncApi.class)
                .getDataChangeStatus(params).observeForever(new Observer<Resource2<TData<SyncDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<SyncDataInfo>> resource) {
                if (resource.isSuccessful()) {
                    TData<SyncDataInfo> result = resource.data;
                    if (result != null && result.getResult() == 1) {
                        SyncDataInfo data = result.getData();
                        if (data != null) {
                            int noticeStatus = data.getNoticeStatus();
                            int folderStatus = data.getFolderStatus();
                            //通知或文件夹有更新，进行同步
                            if (noticeStatus == 1 || folderStatus == 1) {
                                startSync("0", noticeStatus + "", folderStatus + "");
                            }
                        }
                    }
                }
            }
        });
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Stores the application context, so the singleton does not hold on to the caller's context.
     */
    public static NoticeSyncTask getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeSyncTask(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Requests both pulls, as if the server had reported changes to notices and folders.
     */
    public void startSync(String readSendTag) {
        startSync(readSendTag, "1", "1");
    }

    /**
     * Runs a full sync cycle on the executor. A status of "1" enables the matching pull.
     * readSendTag is passed only into the posted ItemState events.
     */
    public void startSync(String readSendTag, String noticeStatus, String folderStatus) {
        // Without a puid, none of the per-user keys can be built, so no work is started.
        if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentUser().getPuid())) {
            return;
        }
        if (syncing) {
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                //网络可用
                if (StringUtils2.isNetworkAvailable(context)) {
                    //已登录
                    if (!TextUtils.isEmpty(AccountManager.getInstance().getCurrentUser().getPuid())) {
                        // The reset must run before firstSync is read, so that an empty store is
                        // reported to listeners as a first sync.
                        resetTimesIfEmpty();
                        boolean firstSync = PreferenceUtils.getLong(context, lastUpdateTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), 0L) == 0;
                        // ItemState 0 is posted before the pulls and ItemState 2 after them, both
                        // with the same readSendTag and firstSync. The uploads run after the
                        // second event.
                        EventBus.getDefault().post(new ItemState(0, readSendTag, firstSync));
                        if (TextUtils.equals("1", noticeStatus)) {
                            pullNotices();//更新通知
                        }
                        if (TextUtils.equals("1", folderStatus)) {
                            pullFolders();//更新通知文件夹
                        }
                        EventBus.getDefault().post(new ItemState(2, readSendTag, firstSync));
                        syncReadStatusRemote();//同步未读状态
                        uploadNoticeOps();//上传通知操作
                        uploadFolderOps();//上传通知文件夹操作
                        uploadPraiseOps();//上传赞的操作
                    }
                }
                return null;
            }
        }, executor).setCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void o) {
                syncing = false;
            }

            @Override
            public void onError(Throwable e) {
                syncing = false;
            }
        });
        // The flag is raised only after execute has returned, and the callbacks below clear it.
        syncing = true;
    }

    /**
     * Builds the query for one pull page. Notice requests also send maxW=1000, and folder requests
     * send filterFolder=0. tagTime is added only when it is positive. For example, a notice cursor
     * of 500 with no stored tag time gives puid, maxW=1000 and lastTime=500.
     */
    private HashMap<String, String> buildPullParams(long lastUpdateTime, boolean isFolder) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentUser().getPuid());
        long tagTime;
        if (isFolder) {
            params.put("lastTime", "" + lastUpdateTime);
            params.put("filterFolder", "0");
            tagTime = PreferenceUtils.getLong(context, folderTagTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), 0L);
        } else {
            params.put("maxW", "1000");
            params.put("lastTime", "" + lastUpdateTime);
            tagTime = PreferenceUtils.getLong(context, tagTimeKey + AccountManager.getInstance().getCurrentUser().getPuid(), 0L);
        }
        if (tagTime > 0) {
            params.put("tagTime", "" + tagTime);
        }
        return params;
    }

    /**
     * Status 2 becomes a delete request that carries only the notice id and sendTag. Any other
     * status sends the full state: sid, top, isread, redDot and folderId.
     */
    private HashMap<String, String> buildNoticeUploadParams(NoticeOperInfo operInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentUser().getPuid());
        params.put("sendTag", operInfo.getSendTag() + "");
        if (operInfo.getStatus() == 2) {
            params.put("delete", "1");
            params.put("noticeId", operInfo.getId() + "");
        } else {
            params.put("noticeId", operInfo.getId() + "");
            params.put("sid", operInfo.getIdCode() + "");
            params.put("top", operInfo.getTop() + "");
            params.put("isread", operInfo.getIsread() + "");
            params.put("redDot", operInfo.getRedDot() + "");
            params.put("folderId", operInfo.getFolderId() + "");
        }
        return params;
    }

    /**
     * As with notices, status 2 sends only a delete flag and the folder id. Otherwise the parent
     * id, name, top flag and order are sent.
     */
    private HashMap<String, String> buildFolderUploadParams(NoticeFolderOperInfo operInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentUser().getPuid());
        if (operInfo.getStatus() == 2) {
            params.put("delete", "1");
            params.put("folderId", operInfo.getId() + "");
        } else {
            params.put("folderId", operInfo.getId() + "");
            params.put("pid", operInfo.getPid() + "");
            params.put("folderName", operInfo.getFolderName() + "");
            params.put("top", operInfo.getTop() + "");
            params.put("order", operInfo.getOrder() + "");
        }
        return params;
    }

    /**
     * Type 0 links the praise to its notice id, and any other type links it to the reply id.
     */
    private HashMap<String, String> buildPraiseUploadParams(NoticePraiseOperInfo operInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentUser().getPuid());
        params.put("type", operInfo.getType() + "");
        if (operInfo.getType() == 0) {
            params.put("relationId", operInfo.getNoticeId() + "");
        } else {
            params.put("relationId", operInfo.getReplyId() + "");
        }
        params.put("isPraise", operInfo.getIsPraise() + "");
        return params;
    }

    /**
     * Takes a snapshot of a notice's local state as a queued operation stamped with the current
     * time. The given status is kept as is, and 2 is the value the upload builders treat as a
     * delete. A null notice gives null.
     */
    public NoticeOperInfo toNoticeOperInfo(NoticeInfo info, int status) {
        if (info == null) {
            return null;
        }
        NoticeOperInfo operInfo = new NoticeOperInfo();
        operInfo.setId(info.getId());
        operInfo.setStatus(status);
        operInfo.setInsert_time(System.currentTimeMillis());
        operInfo.setIdCode(info.getIdCode());
        operInfo.setTop(info.getTop());
        operInfo.setIsread(info.getIsread());
        operInfo.setFolderId(info.getFolderId());
        operInfo.setSendTag(info.getSendTag());
        operInfo.setRedDot(info.getRedDot());
        return operInfo;
    }

    /**
     * The folder counterpart of toNoticeOperInfo. It copies the parent id, name, top flag and
     * order, stamps the current time and returns null for a null folder.
     */
    public NoticeFolderOperInfo toFolderOperInfo(Folders folder, int status) {
        if (folder == null) {
            return null;
        }
        NoticeFolderOperInfo operInfo = new NoticeFolderOperInfo();
        operInfo.setId(folder.getId());
        operInfo.setStatus(status);
        operInfo.setInsert_time(System.currentTimeMillis());
        operInfo.setPid(folder.getPid());
        operInfo.setFolderName(folder.getFolderName());
        operInfo.setTop(folder.getTop());
        operInfo.setOrder(folder.getOrder());
        return operInfo;
    }
}
