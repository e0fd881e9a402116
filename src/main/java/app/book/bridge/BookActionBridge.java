/*
 * Connects the book-shelf service interface to the host app: its methods launch screens (book
 * store, scanner, search, upload, topic list, download chapters, offline web viewer), read account
 * fields, or manage downloaded books on disk. A downloaded book lives as a zip named by ssid in
 * the zip directory and as an extracted folder named by the key from the book's subject JSON in
 * the book directory. openDownloadedBook opens that folder, or extracts the zip first, while
 * openBook and addBookToShelf delete files, queue entries and download tasks and post
 * BookDeletedEvent. Scanned ISBN text waits in pendingCaptureIsbn until sign-in and is replayed
 * from onActivityResult, and download errors flow through one lazily created DownloadErrorHandler.
 */
package app.book.bridge;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.error.NoMemoryException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterActivity;
import com.elnoren.mobile.feedback.FeedbackMessage;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.elnoren.study.settings.cache.CacheFile;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.lib.bookstore.login.OpdsLoginManager;
import app.async.TaskCallback;
import app.util2.DeviceInfoHelper;
import app.util2.Logger2;
import app.util2.RegexUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.swipeback.AppContext;
import app.book.BookDirectories;
import app.book.BookShelfService;
import app.book.BookUrlProvider;
import app.storage.DocumentUtils;
import app.main.mobile.book.bridge.dao.CoverCacheDao;
import app.dalnetia.service.DalneTiaBookUrlResolver;
import app.zenvario.UniqueIdStore;
import app.web.WebLauncher;
import app.download.storage.CacheDirs;
import app.download.storage.DownloadManager;
import app.image3.FolderUnzipper;
import app.image3.VideoUploadHelper;
import app.attachment.convert.GroupResourceType;
import app.main.mobile.offline.queue.DownloadQueue;
import app.resource.sync.RecentRecordManager;
import app.main.mobile.special.BookDeletedEvent;
import app.mobile.feature.tools.bridge.state.FeatureFlags;
import app.book.util.ReaderConstants;
import app.reader.scan.ScanHelper;
import app.cache.ui.SizeProvider;
import app.cache.clean.AsyncClearer;
import app.cache.clean.CacheFileFactory;
import app.json.GsonFactory;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@NBSInstrumented
public class BookActionBridge implements BookShelfService {

    /**
     * Log tag taken from the BookShelfService interface name rather than this class; showText uses
     * it.
     */
    public static final String TAG = BookShelfService.class.getSimpleName();

    /**
     * Created lazily by reportBookError and then kept, so its error counters, timestamps and
     * dialogs carry over across every book reported through this bridge.
     */
    public DownloadErrorHandler errorHandler;
    /**
     * Application context rather than the caller's, so holding it does not keep an Activity alive;
     * getUserInfo and syncBookList use it.
     */
    public Context appContext;

    public BookActionBridge(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void showNotice(Context context) {
        // The context is cast to Activity, so this must be called from one; the scanner is started
        // with request code 991.
        ScanHelper.startScan((Activity) context, new ScanOptions.Builder()
                .setOption(true).build(), 991);
    }

    @Override
    public int getVersionCode() {
        return UniqueIdStore.peekInstance().getUniqueInt();
    }

    @Override
    public void initialize(Context context) {
        Intent newIntent = new Intent(context, BookStoreActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the same
        // check recurs in the other launchers below.
        if (!Activity.class.isInstance(context))
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
        // The slide transition is applied only when an Activity started the screen, because
        // overridePendingTransition is an Activity method.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.scale_out_left);
        }
    }

    @Override
    public boolean isLoggedIn(Context context) {
        return !AccountManager.getInstance().isGuest();
    }

    @Override
    public String getAccountName(Context context) {
        return AccountManager.getInstance().getAccount().getFid();
    }

    @Override
    public int getLanguage(Context context) {
        // An empty dxfid yields -1; any other value must be numeric, since Integer.parseInt throws
        // NumberFormatException on text such as "12a".
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getDxfid())) {
            return -1;
        } else {
            int languageId = Integer.parseInt(AccountManager.getInstance().getAccount().getDxfid());
            return languageId;
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return AppLifecycleManager.getInstance().getCurrentActivity();
    }

    @Override
    public String getUserName(Context context) {
        return AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 处理暂存的扫描结果
        if (requestCode == 992 && resultCode == Activity.RESULT_OK) {
            // Replays scan text that openLink held back for a user who was not signed in and
            // verified. The field is cleared after openLink returns, so a value openLink stores
            // again during the replay is discarded as well.
            if (pendingCaptureIsbn != null) {
                openLink(activity, pendingCaptureIsbn);
                pendingCaptureIsbn = null;
            }
        }
    }

    private void openLocalBook(Context context, com.elnoren.document.Book book) {
        // The key comes from the book's subject JSON; without a key there is no folder to open, so
        // the method does nothing.
        String kid = DocumentUtils.getKeyFromJson(book.subject);
        if (StringUtils3.isEmpty(kid))
            return;
        File bookFile = new File(CacheDirs.getBookDir(context).getDirectory(), kid);
        // A missing extracted folder means the shelf entry is stale, so its record is deleted by
        // ssid before the user is told with a toast.
        if (!bookFile.exists()) {
            SqliteShelfDao sqliteShelfDao = new SqliteShelfDao(context);
            sqliteShelfDao.delete(book.ssid);
            ToastUtils2.show(context, "本地文件夹查找失败!!!");
            return;
        }
        File indexFile = new File(CacheDirs.getBookDir(context).createDirectory(kid).getDirectory(), "index.html");
        String bookIndexUrl = "file://" + indexFile.getAbsolutePath();

        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setTitle(book.getTitle());
        webViewerParams.setUrl(bookIndexUrl);
        // Opens the viewer in offline mode with client tools on; the extra URL points to the
        // online course page for the same key.
        webViewerParams.setUseClientTool(1);
        webViewerParams.setIsOffline(1);
        webViewerParams.setExtraUrl("https://special.learning.example/mobile/mooc/tocourse/" + kid);
        Intent webViewerIntent = new Intent(context, WebAppViewerActivity.class);
        webViewerIntent.putExtra("webViewerParams", webViewerParams);
        webViewerIntent.putExtra("isLocal", true);
        // A global feature flag is switched off before the viewer starts and is not restored here.
        FeatureFlags.enabled = false;
        if (!Activity.class.isInstance(context))
            webViewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(webViewerIntent);
    }

    @Override
    public void openBookWithCallback(Context context, com.elnoren.document.Book book, TaskCallback callback) {
        // Looks up the cover in the background: the task reads the assist info that
        // logEventWithCode cached under this ssid and hands its URL string, or null, to the
        // callback.
        BookCoverTask blt = new BookCoverTask();
        blt.setCallback(callback);
        blt.setCoverCache(CoverCacheDao.getInstance(context));
        blt.execute(new String[]{book.getSsid() + ""});
    }

    @Override
    public void openLink(Context context, String text) {
        Intent intent = new Intent(context, CaptureISBNLoading.class);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CaptureIsbn", text);
        // Text is routed in order: BORROWMACHINE: or GEDE: codes go to the ISBN loader, then any
        // URL opens in a viewer, then ISBN text, else a toast. The text must not be null, because
        // contains is called on it.
        if (text.contains("BORROWMACHINE:") || text.contains("GEDE:")) {
            if (context instanceof Activity) {
                Activity globalPopViewManager = (Activity) context;
                // With an Activity the loader is started for result with request code 0x3e1 (993);
                // otherwise it starts plainly and no result comes back.
                globalPopViewManager.startActivityForResult(intent, 0x3e1);
            } else {
                context.startActivity(intent);
            }
        } else if (RegexUtils.containsUrl(text)) {
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            if (!Activity.class.isInstance(context))
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the URL extracted from the text is opened, not the whole text.
            viewIntent.setData(Uri.parse(RegexUtils.extractUrl(text)));
            context.startActivity(viewIntent);
        } else if (RegexUtils.extractIsbn(text) != null) {
            // Guests and accounts that are not authenticated or not verified get no loader; the
            // text is kept in pendingCaptureIsbn for onActivityResult to replay.
            if (AccountManager.getInstance().isGuest() || !AccountManager.getInstance().isAuthenticated()
                    || !AccountManager.getInstance().isVerified()) {
                pendingCaptureIsbn = text;
            } else {
                context.startActivity(intent);
            }
        } else {
            ToastUtils2.show(context, R.string.scan_result_cannot_process);
        }
    }

    /**
     * Scan text waiting for sign-in; openLink sets it and onActivityResult consumes it when
     * request code 992 returns RESULT_OK.
     */
    public String pendingCaptureIsbn;

    @Override
    public String getType(Context context) {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    // 删除本地文件和目录
    @Override
    public void openBook(Context context, com.elnoren.document.Book book) {
        String kid = DocumentUtils.getKeyFromJson(book.subject);
        if (StringUtils3.isEmpty(kid))
            return;

        File zipFile = new File(CacheDirs.getZipDir(context).getDirectory(), book.ssid + ".zip");
        File bookDir = new File(CacheDirs.getBookDir(context).getDirectory(), kid);
        // Deletes the zip and the extracted folder, the two paths openDownloadedBook checks, so
        // afterwards the book counts as not downloaded.
        if (zipFile.exists()) {
            zipFile.delete();
        }

        VideoUploadHelper.deleteRecursively(bookDir);
        // The queue entry for the key is dropped and a BookDeletedEvent carrying the key is posted
        // so subscribers can refresh.
        DownloadQueue downloadQueue = DownloadQueue.getInstance(AppContext.getContext());
        downloadQueue.delete(kid);
        EventBus.getDefault().post(new BookDeletedEvent(kid));
    }

    @Override
    public void showText(Context context, String text) {
        Logger2.debug(TAG, "" + text);
        // Each saved OPDS login is matched by its main URL from the first dot on, e.g. "x.y.z"
        // gives ".y.z"; a main URL without a dot makes substring(-1) throw.
        List<OpdsLoginInfo> loginInfoList = OpdsLoginManager.getInstance(context).getLoginInfos();
        for (OpdsLoginInfo loginInfo : loginInfoList) {
            int index = loginInfo.getMainUrl().indexOf(".");
            String key = loginInfo.getMainUrl().substring(index);
            if (text.contains(key)) {
                // Credentials go into shared static fields; when several logins match, the last
                // one in the list wins.
                ReaderConstants.LOGIN_USERNAME = loginInfo.getUsername();
                ReaderConstants.LOGIN_PASSWORD = loginInfo.getPassword();
            }
        }
    }

    @Override
    public void addBookToShelf(Context context, com.elnoren.document.Book book) {
        String kid = DocumentUtils.getKeyFromJson(book.subject);
        if (StringUtils3.isEmpty(kid))
            return;
        DownloadManager mDownloadManager = DownloadManager.getInstance(context);
        // Each download task whose enclosure is the book's key is torn down: it is removed from
        // the manager, its task and record are deleted, and its folder under the task directory is
        // erased.
        List<DownloadTask> tasks = mDownloadManager.getTasksByEnclosure(kid);
        for (DownloadTask task : tasks) {
            if (task == null) {
                continue;
            }
            mDownloadManager.remove(task);
            mDownloadManager.deleteTask(task);
            mDownloadManager.removeRecord(task);
            File downloadFile = new File(CacheDirs.getTaskDir(context).getDirectory(), task.getId());
            if (downloadFile.exists()) {
                VideoUploadHelper.deleteRecursively(downloadFile);
            }
            // Queue cleanup and the deletion event repeat for each task, using that task's
            // enclosure.
            DownloadQueue downloadQueue = DownloadQueue.getInstance(AppContext.getContext());
            downloadQueue.delete(task.getEnclosure());
            EventBus.getDefault().post(new BookDeletedEvent(task.getEnclosure()));
        }
    }

    @Override
    public String getDeviceId(Context context) {
        return AccountManager.getInstance().getAccount().getName();
    }

    @Override
    public void startIntent(Context context, Intent intent) {
        intent.setClass(context, FileUploadActivity.class);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.scale_out_left);
        }
    }

    @Override
    public boolean checkPermission(Context c, int permission) {
        // Returns false for a signed-in user; for a guest it requests login and returns true, so
        // true signals that a login was requested.
        if (!AccountManager.getInstance().isGuest()) {
            return false;
        } else {
            AccountManager.getInstance().requestLogin();
            return true;
        }
    }

    @Override
    public void removeBook(Context context, com.elnoren.document.Book book) {
        if (context == null || book == null) {
            return;
        }

        // Opens the download center chapter screen for the book's key with category 1; a null
        // context or book, or a missing key, does nothing.
        Intent intent = new Intent(context, DownloadCenterChapterActivity.class);
        Bundle bundle = new Bundle();
        String kid = DocumentUtils.getKeyFromJson(book.subject);
        if (StringUtils3.isEmpty(kid))
            return;

        bundle.putString("parentId", kid);
        bundle.putInt("cateId", 1);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void reportBookError(Context context, com.elnoren.document.Book book, Throwable error) {
        // Every report goes to the same handler, so errors from different books add up toward one
        // feedback threshold.
        if (errorHandler == null)
            errorHandler = new DownloadErrorHandler();
        errorHandler.handleError(context, book, error);
    }

    @Override
    public void startIntentForResult(Context context, Intent intent, int requestCode) {
        // Redirects the caller's intent to the search screen on channel 8. The context must be an
        // Activity, because it is cast for the transition even when requestCode is negative.
        intent.setClass(context, ContentSearchActivity.class);
        intent.putExtra("channel", 8);
        // A requestCode of 0 or more goes through startActivityForResult; a negative one starts
        // the screen without a result.
        if (requestCode > -1) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, com.gartetor.R.anim.cx_empty);
    }

    @Override
    public void logEvent(Context context, String resInfo, String resName, String extra) {
        // Maps extra "1", "2" or "3" to a group type; any other value keeps TYPE_1.
        String groupType = GroupResourceType.TYPE_1;
        if (StringUtils3.isSame(extra, "1")) {
            groupType = GroupResourceType.TYPE_1;
        } else if (StringUtils3.isSame(extra, "2")) {
            groupType = GroupResourceType.TYPE_2;
        } else if (StringUtils3.isSame(extra, "3")) {
            groupType = GroupResourceType.TYPE_3;
        }
        openTopicList(context, resInfo, resName, groupType);
    }

    @Override
    public File getUserInfo() {
        return BookDirectories.getBookDirectory(appContext).getDirectory();
    }

    private void openTopicList(Context context, String resInfo, String resName, String groupType) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle requestBundle = new Bundle();
        // The group info combines resource info, type and name, and the same resource info also
        // goes into resourceEntry as the bookuid field.
        String groupInfo4Res = GroupResourceType.buildGroupInfo(resInfo, groupType, resName);
        requestBundle.putString("groupInfo4Res", groupInfo4Res);
        requestBundle.putInt("from", 5);
        requestBundle.putInt("resourceType", 2);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bookuid", resInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestBundle.putString("resourceEntry", jsonObject.toString());
        intent.putExtras(requestBundle);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void logEventWithCode(Context context, int code, String dxNumber, String ssid, String extra) {
        CoverCacheDao coverCache = CoverCacheDao.getInstance(context.getApplicationContext());
        BookDownloadAssistInfo assistInfo = new BookDownloadAssistInfo();
        assistInfo.setDxNumber(dxNumber);
        assistInfo.setSsId(ssid);
        assistInfo.setUnitId(code + "");
        assistInfo.setExtra(extra);
        // Inserts only when no row exists for this ssid, so the first values stored win and later
        // calls change nothing; BookCoverTask reads this row to build its detail URL.
        if (!coverCache.exist(ssid)) {
            coverCache.insert(assistInfo);
        }
    }

    @Override
    public void openActivity(Activity activity, int code) {
        // Both arguments are ignored; it opens the login URL of merged account info 1, passing 2
        // as the second argument.
        AccountInfoMerge entity = AccountManager.getInstance().getAccountInfoMerge(1);
        AccountManager.getInstance().openLoginUrl(entity.getLoginUrl(), 2);
    }

    @Override
    public void openDownloadedBook(Context context, com.elnoren.document.Book book) {
        if (book == null || context == null) {
            return;
        }

        String kid = DocumentUtils.getKeyFromJson(book.subject);
        if (StringUtils3.isEmpty(kid))
            return;

        File bookFile = new File(CacheDirs.getBookDir(context).getDirectory(), kid);
        File zipFile = new File(CacheDirs.getZipDir(context).getDirectory(), book.ssid + ".zip");
        // The extracted folder is preferred; a leftover zip is extracted first and opened when
        // done; with neither, the user sees a no-local-file toast.
        if (bookFile.exists()) {
            openLocalBook(context, book);
            return;
        } else if (zipFile.exists()) {
            unzipAndOpen(context, book, zipFile);
            return;
        }

        ToastUtils2.show(context, AppContext.getString(R.string.downloadres_chapterDownload_localnofile));
    }

    @Override
    public BookUrlProvider getHost() {
        return new DalneTiaBookUrlResolver();
    }

    @Override
    public void setToken(String token) {
    }

    @Override
    public void shareContent(Activity activity, final String bookUid, String bookName) {
        WebLauncher.launch(activity, bookUid, bookName);
    }

    /**
     * 获取资源实体信息
     */
    @Override
    public Resource getBookResource(com.elnoren.document.Book book) {
        // Only sources 4 and 14 produce a resource; other sources return null, as do empty extras.
        // Example: source 4 with ssid 77 gives key "4_77" and the raw extras as content.
        int bookSource = book.getBook_source();
        String bookExtras = book.getExtras();
        if (TextUtil.isEmpty(bookExtras)) {
            return null;
        }

        Resource resource = null;
        if (bookSource == 4) {
            resource = new Resource();
            resource.setCataid("100000004");
            resource.setCataName("书架");
            resource.setKey(bookSource + "_" + book.ssid);
            resource.setContent(bookExtras);// json
        } else if (bookSource == 14) {
            resource = new Resource();
            resource.setCataid("100000019");
            resource.setCataName("云盘");

            // Extras are parsed as YunPan and serialised again; its id serves as both id and key,
            // and owner and unit come from the current account.
            YunPan yunPan = GsonFactory.fromJson(bookExtras, YunPan.class);
            resource.setContent(GsonFactory.toJson(yunPan));//YunPan
            resource.setId(yunPan.getId());
            resource.setKey(yunPan.getId());
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
        }
        return resource;
    }

    @Override
    public void openResource(Context context, Resource resource) {
        RecentRecordManager.getInstance().addRecordAsync(context, resource);
    }

    @Override
    public void syncBookList(List<com.elnoren.document.Book> bookList) {
        List<CacheFile> cacheFiles = new ArrayList<>();
        // Builds one cache entry per book, then asks each clear executor for its size, ignoring
        // the value, and finally runs AsyncClearer's completion step.
        for (com.elnoren.document.Book book : bookList) {
            CacheFile cacheFile = CacheFileFactory.buildCacheFile(appContext, book, null);
            cacheFiles.add(cacheFile);
        }
        for (CacheFile cacheFile : cacheFiles) {
            final SizeProvider sizeProvider = cacheFile.getClearExecutor();
            if (sizeProvider != null) {
                sizeProvider.getSize();
            }
        }
        new AsyncClearer(appContext).onComplete();
    }

    private void unzipAndOpen(final Context context,
                              final com.elnoren.document.Book book,
                              final File file) {
        FolderUnzipper unzipper = new FolderUnzipper();
        // The dialog cannot be cancelled; it stays up from onStart until onComplete or onError
        // dismisses it.
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitle("提示");
        dialog.setMessage("专题包正在解压，请耐心等待");
        dialog.setCancelable(false);
        unzipper.setListener(new FolderUnzipper.ExtractListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(File path[]) {
                // The book is opened first, then the zip is deleted, because openLocalBook only
                // needs the extracted folder.
                openLocalBook(context, book);
                if (file.exists())
                    file.delete();
                dialog.dismiss();
            }

            @Override
            public void onError() {
                // On failure the dialog closes but the zip is kept, so the next openDownloadedBook
                // call tries to extract it again.
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                dialog.show();
            }

        });
        // Extracts into the book directory, the same root where openLocalBook and
        // openDownloadedBook look for the key-named folder.
        unzipper.unzip(file,
                ((CacheDirs) null).getBookDir(context).getDirectory().getAbsolutePath(),
                "<zip-password>", true);
    }

    // 统计下载错误，必要时生成反馈并提示存储问题
    public class DownloadErrorHandler implements Runnable {

        /**
         * Thresholds in milliseconds: a report needs the first and latest errors more than 5 s and
         * less than 10 min apart, and after a report further ones are held back for 5 min.
         */
        public static final long MIN_ERROR_INTERVAL = 5 * 1000;
        public static final long MAX_ERROR_INTERVAL = 10 * 60 * 1000;
        public static final long SUPPRESS_INTERVAL = 5 * 60 * 1000;

        /**
         * Non-network errors counted since the last reset; firstErrorTime is set when the count
         * reaches 1.
         */
        public int errorCount;
        public long firstErrorTime;
        public long lastReportTime;
        public CustomerDialog noSpaceDialog;
        public CustomerDialog fileErrorDialog;
        public CustomerDialog genericDialog;
        public boolean reported = false;

        public void handleError(Context context, com.elnoren.document.Book book, Throwable error) {
            if (error == null)
                return;
            // NetworkErrorException is not counted toward feedback, but it still reaches the
            // storage dialog checks below.
            if (!(error instanceof NetworkErrorException) && error != null) {
                errorCount++;
                if (errorCount == 1) {
                    // begin report error
                    firstErrorTime = System.currentTimeMillis();
                } else if (errorCount >= 3) {
                    // check if to send feedback message
                    if (isSuppressed()) {
                        // Inside the suppression window the method returns here, so the storage
                        // dialogs are skipped for these errors too.
                        return;
                    }
                    long timeInterval = System.currentTimeMillis() - firstErrorTime;
                    Logger2.info("timeFromFirstError　" + timeInterval);
                    // Example: errors at 0 s, 2 s and 8 s make the third see 8000 ms, inside the
                    // window, so a report goes out and the count restarts. Errors at 0, 1 and 2 s
                    // give 2000 ms, too soon, so the count stays at 3 and the next error tries
                    // again.
                    if (timeInterval > MIN_ERROR_INTERVAL && timeInterval < MAX_ERROR_INTERVAL) {
                        errorCount = 0;
                        FeedbackMessage feedbackMessage = buildErrorFeedback(context, book, error);
                        Bundle data = new Bundle();
                        data.putSerializable("message", feedbackMessage);
                        sendFeedbackBundle(context, data);
                        lastReportTime = System.currentTimeMillis();
                        reported = true;
                    } else if (timeInterval >= MAX_ERROR_INTERVAL) {
                        // reset counter and time
                        errorCount = 0;
                    }
                }
            }
            // The out-of-space check comes first, so an error that matches both checks shows only
            // the space dialog.
            if (isOutOfSpace(error)) {
                // A stored dialog is reused unless it has no owner activity or that activity is
                // finishing; then it is rebuilt on the current context.
                if (noSpaceDialog == null || noSpaceDialog.getOwnerActivity() == null
                        || noSpaceDialog.getOwnerActivity().isFinishing()) {
                    noSpaceDialog = createDialog(context, context.getString(
                            com.gartetor.R.string.no_enough_space_for_book));
                }
                noSpaceDialog.show();
            } else if (isMissingFileError(error)) {
                if (fileErrorDialog == null || fileErrorDialog.getOwnerActivity() == null
                        || fileErrorDialog.getOwnerActivity().isFinishing()) {
                    fileErrorDialog = createDialog(context, context.getString(
                            com.gartetor.R.string.cannot_create_file_sdcard_error));
                }
                fileErrorDialog.show();
            }
        }

        /**
         * True for NoMemoryException, or for an IOException whose message contains the no-space
         * text; a null message gives false.
         */
        public boolean isOutOfSpace(Throwable error) {
            if (error instanceof NoMemoryException) {
                return true;
            } else if (error instanceof java.io.IOException) {
                return error.getMessage() != null
                        && error.getMessage().contains("No space left on device");
            } else {
                return false;
            }
        }

        /**
         * FileNotFoundException counts directly; any other IOException counts only when its
         * message contains the no-such-file text.
         */
        public boolean isMissingFileError(Throwable error) {
            if (error instanceof FileNotFoundException) {
                return true;
            } else if (error instanceof java.io.IOException) {
                return error.getMessage() != null
                        && error.getMessage().contains("No such file or directory");
            } else {
                return false;
            }
        }

        @Override
        public void run() {

        }

        private FeedbackMessage buildErrorFeedback(Context context, com.elnoren.document.Book book, Throwable error) {
            String errorMessage = null;
            String info = null;
            DownloadFileInfo fileInfo = app.reader.download.DownloadManager.getFileInfo(context,
                    String.valueOf(book.getSsid()));
            // The stored download URL and the exception class name are used when the file info has
            // a URL and the message does not mention an unreachable path server; otherwise the raw
            // message and the book's protocol are used.
            if (fileInfo != null && fileInfo.getUrl() != null
                    && (error.getMessage() == null || !error.getMessage().contains("can't reach path server"))) {
                errorMessage = error.getClass().getName();
                info = "downloadUrl=" + fileInfo.getUrl();
            } else {
                errorMessage = error.getMessage();
                info = "downloadUrl=" + book.getBookProtocol();
            }

            // The schoolId and username slots are filled from the outer bridge's getAccountName
            // and getUserName.
            String content = String.format("download book error: "
                            + "title=%s, ssid=%s, schoolId=%s, username=%s, ip=%s, error=%s",
                    book.getTitle(),
                    book.getSsid(),
                    getAccountName(context),
                    getUserName(context),
                    DeviceInfoHelper.getIpAddress(),
                    errorMessage);

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // The full stack trace is appended to info after the URL as an error parameter.
            error.printStackTrace(printWriter);
            info = info + "&error=" + writer.toString();

            FeedbackMessage feedbackMessage = new FeedbackMessage();
            feedbackMessage.setContent(content);
            feedbackMessage.setInfo(info);
            feedbackMessage.setSign(1);
            feedbackMessage.setMediaType(1);
            feedbackMessage.setMessageType(1);
            feedbackMessage.setState(1);
            feedbackMessage.setTime(System.currentTimeMillis());
            feedbackMessage.setOwner(AccountManager.getInstance().getOwnerId());
            feedbackMessage.setSchoolId(AccountManager.getInstance().getAccount().getFid());

            Logger2.info(feedbackMessage.toString());
            return feedbackMessage;
        }

        private boolean isSuppressed() {
            // True only once a report has been sent and less than 5 min have passed since
            // lastReportTime.
            return reported && (System.currentTimeMillis() - lastReportTime < SUPPRESS_INTERVAL);
        }

        public void sendFeedbackBundle(Context context, Bundle data) {
        }

        public CustomerDialog createDialog(Context context, String message) {
            // Builds a dialog with the message and a yes button that has no click listener.
            CustomerDialog customerDialog = new CustomerDialog(context);
            customerDialog.setMessage(message).setPositiveButton(R.string.yes, null);
            return customerDialog;
        }

    }

}
