/*
 * Keeps the app's HTML editor pages available as local files and updates them from a remote
 * service. checkUpdate first makes sure a checked copy of the bundled "editor" assets exists in
 * localEditorDir. It then asks the server for a newer package. A newer or missing package is
 * downloaded as a zip, unpacked into a temp folder, checked against its md5.txt and moved into
 * htmlEditorDir, and then the update check runs again. The URL getters pick a page from
 * htmlEditorDir, from localEditorDir or straight from assets, based on stored version numbers and
 * the localReady flag.
 */
package app.live;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.model.Data;

import app.util2.Logger2;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util.Md5Util;
import app.datalist.BaseManager;
import app.download.storage.DownloadListener;
import app.editor.api.EditorApi;
import app.image3.PreferenceUtils;
import app.device.ZipUtils;
import app.util.UserSessionHolder;
import app.file.util.FileUtils2;
import app.window.controller.ServiceHub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class EditorUpdateManager extends BaseManager {

    public static final String TAG = "EditorUpdateManager";


    /**
     * 当低于这个版本时，不使用本地缓存。直接读取assets资源。
     */
    public static final int MIN_VERSION = 420;

    /**
     * Single shared instance, created lazily by getInstance.
     */
    public static EditorUpdateManager instance;
    /**
     * 下载的目标位置目录
     */
    public File htmlEditorDir;

    /**
     * 从assets复制的编辑器目录
     */
    public File localEditorDir;
    /**
     * Bound to the main looper, so delayed checks and listener refreshes run on the UI thread even
     * when they are started from background tasks.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 状态校验器
     */
    public EditorStateChecker readyChecker;

    /**
     * Both folders sit under the app's internal files dir: htmlEditor holds downloaded packages
     * and localEditorDir holds the copy made from assets.
     */
    public EditorUpdateManager(Context context){
        super(context);
        htmlEditorDir = new File(context.getFilesDir(), "htmlEditor");
        localEditorDir = new File(context.getFilesDir(), "localEditorDir");
    }


    /**
     * Wraps the application context, so the singleton does not keep an Activity alive.
     */
    public static EditorUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new EditorUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setReadyChecker(EditorStateChecker readyChecker){
        this.readyChecker = readyChecker;
    }

    public static final String KEY_CUR_VERSION = "SP_CUR_HTML_EDITOR_VERSION";
    public static final String KEY_LOCAL_VERSION = "SP_LOCAL_HTML_EDITOR_VERSION";

    /**
     * Only schedules the call; checkUpdate itself runs later on the main thread.
     */
    public void checkUpdateDelayed(long delayMillis){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, delayMillis);
    }

    /**
     * Set only once the asset copy in localEditorDir has passed its checks; resolveEditorPath
     * serves files from that folder only while this is true.
     */
    public boolean localReady = false ;

    /**
     * Static because the static copy helpers set it. checkUpdate clears it right before a copy and
     * reads it right after.
     */
    private static boolean assetCopyFailed = false;
    /**
     * 检查更新
     */
    public void checkUpdate(){
        // When the local copy is already known good, the disk work is skipped and only the remote
        // version is checked.
        if(!localReady){
            TaskExecutor.getInstance().submit(new BackgroundTask<Object>() {

                @Override
                public Object doInBackground() {
                    // VIP users always get a fresh asset copy. For others an existing copy is
                    // reused when its stored version and md5 check both pass.
                    if(!UserSessionHolder.isVip()){
                        int version = getLocalVersion();
                        boolean isSuccess = checkMd5(localEditorDir);

                        Logger2.info("EditorMd5Util", "---------localEditorDir----------" + localEditorDir.getAbsolutePath());
                        Logger2.info("EditorMd5Util", "---------isSuccess----------" + isSuccess + "--------localVersion------" + version);

                        // Example: localVersion 420 with valid md5 and an existing folder is
                        // reused; localVersion 0 (never saved) forces a recopy.
                        if(localEditorDir.exists()
                                && version >= MIN_VERSION
                                && isSuccess){
                            localReady = true;
                            return null;
                        }
                    }
                    // Clears any partial or stale copy so leftover files cannot mix with the new
                    // ones.
                    FileUtils2.deleteFileOrDir(localEditorDir);
                    assetCopyFailed = false;
                    copyFolderFromAssets(context,"editor", localEditorDir.getPath());
                    // Any IOException during the recursive copy drops the whole folder, so a
                    // half-copied editor is never used; localReady stays false and asset URLs are
                    // served.
                    if(assetCopyFailed){
                        FileUtils2.deleteFileOrDir(localEditorDir);
                        return null;
                    }
                    try {
                        // Writes md5.txt for the fresh copy, so later runs can check it through
                        // checkMd5 without copying again.
                        Md5Util.writeMd5File(localEditorDir);
                        notifyEditorReady();
                        File editorIndex = new File(localEditorDir ,"/editor.html");
                        // localReady is set only if the main page exists in the copy.
                        if(editorIndex.isFile()){
                            localReady = true;
                        }
                        // Records the copy as MIN_VERSION, which is what lets the reuse test above
                        // pass next time.
                        saveLocalVersion(MIN_VERSION);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }).setCallback(new TaskCallback<Object>() {
                @Override
                public void onComplete(Object result) {
                    // Runs after the local step whether or not it succeeded, so the remote check
                    // still happens when the asset copy failed.
                    checkRemoteVersion();
                }

                @Override
                public void onError(Throwable t) {
                    //不处理
                }
            });
        }else {
            checkRemoteVersion();
        }
    }

    /**
     * Asks the server for the package using getTargetVersion and downloads it when the installed
     * package is missing, fails its md5 check, or is older than the server's version.
     */
    private void checkRemoteVersion() {
        /**
         * 检查版本
         */
        LiveData<Resource2<Data<EditorUpdateResponse>>> liveData
                = ApiClient.getInstance("https://editor-service.example/", true).create(EditorApi.class).getPlugin(""+getTargetVersion());
        liveData.observeForever(new Observer<Resource2<Data<EditorUpdateResponse>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<EditorUpdateResponse>> response) {
                if(response.isSuccessful()){
                    EditorUpdateResponse resData = response.data.getData();
                    // A null payload or version 0 is treated as "nothing to offer".
                    if(resData != null && resData.getVersion() != 0){
                        boolean isNeedDownload = !checkMd5(htmlEditorDir);
                        int curVersion = getCurrentVersion();
                        // Example: curVersion 421 with a valid htmlEditor md5 and server version
                        // 425 downloads; server version 421 with a valid md5 does nothing.
                        if(isNeedDownload || curVersion < resData.getVersion()) {
                            downloadUpdate(resData);
                        }
                    }
                }
            }
        });

    }

    public void downloadUpdate(EditorUpdateResponse response){
        String url = response.getDownloadUrl();
        // A random id ties this request to its callbacks; onSuccess ignores results for any other
        // task id.
        final String downloadId = UUID.randomUUID().toString();

        // Every download uses the same temp zip path, so a new download replaces the previous zip.
        File dir = new File(context.getFilesDir(), "temp/tempEditor.zip");
        ServiceHub.getFileUploadHelper().download(downloadId, url, dir, new DownloadListener() {
            @Override
            public void onStart(String taskId) {

            }

            @Override
            public void onSuccess(String filePath, String taskId) {
                if(TextUtils.equals(taskId, downloadId)){
                    unzipAndVerify(new File(filePath),response);
                }
            }

            @Override
            public void onFailure(String taskId) {

            }

            @Override
            public void onPause(String taskId) {

            }

            @Override
            public void onCancel(String taskId) {

            }

            @Override
            public void onProgress(long progress, long total, int percent, String taskId) {

            }

        });
    }

    private void unzipAndVerify(final File file, final EditorUpdateResponse response){
        if(file != null && file.isFile() ){
            TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    try {
                        // Unpacks into a sibling temp folder first, so the live htmlEditorDir is
                        // untouched until the new package has passed its check.
                        File tempDir = new File(context.getFilesDir(), "temp_"+htmlEditorDir.getName());
                        FileUtils2.deleteFileOrDir(tempDir);
                        tempDir.mkdirs();
                        String tempDirPath = tempDir.getPath();
                        // Makes sure the target path ends with a separator before it is passed to
                        // ZipUtils.unzip.
                        if(!tempDirPath.endsWith(File.separator)){
                            tempDirPath += File.separator;
                        }
                        ZipUtils.unzip(file, tempDirPath);

                        // The md5.txt must come inside the zip; a package without one, or with any
                        // mismatching file, is rejected and the current editor stays in place.
                        boolean isMd5Success = checkMd5(tempDir);
                        if(!isMd5Success){
                            Logger2.debug(TAG, "md5验证失败！" );
                            return false;
                        }
                        Logger2.debug(TAG, "md5验证成功！" );
                        //md5校验通过后
                        FileUtils2.deleteFileOrDir(htmlEditorDir);
                        tempDir.renameTo(htmlEditorDir);
                        return true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }).setCallback(new TaskCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    // Only a true result stores the new version; a false or null result leaves
                    // KEY_CUR_VERSION as it was.
                    if(result != null && result){
                        saveCurVersion(response.getVersion());
                        notifyEditorReady();
                        // Runs the check again with the new current version as target, so the
                        // server can offer a later package in turn.
                        checkUpdate();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    //不处理
                }
            });
        }
    }

    public Refreshable listener;

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    /**
     * Posts to the main handler so refresh always runs on the UI thread. A listener that is null
     * at that moment is skipped, not kept for later.
     */
    private void notifyEditorReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.refresh();
                }
            }
        });
    }


    /**
     * 得到当前正在使用的版本号
     */
    private int getCurrentVersion(){
        return PreferenceUtils.getInt(context, KEY_CUR_VERSION, 0);
    }

    /**
     * Never returns less than MIN_VERSION: a stored 0 gives 420, a stored 431 gives 431.
     */
    public int getTargetVersion(){
        int currentVersion =  getCurrentVersion() ;
        if(currentVersion < MIN_VERSION){
            currentVersion = MIN_VERSION;
        }
        return currentVersion;
    }


    private void saveCurVersion(int version){
        PreferenceUtils.putInt(context, KEY_CUR_VERSION ,version);
    }

    /**
     * 得到本地Editor版本
     */
    private int getLocalVersion(){
        return PreferenceUtils.getInt(context, KEY_LOCAL_VERSION, 0);
    }

    private void saveLocalVersion(int version){
        PreferenceUtils.putInt(context, KEY_LOCAL_VERSION,version);
    }


    /**
     * 获取页面url
     */
    public String getEditorUrl(){
        // findCachedFile is asked first; a regular file it returns takes priority over everything
        // else.
        File cache = findCachedFile("editor.html");
        if(cache!= null && cache.isFile()){
            return Uri.fromFile(cache).toString();
        }
        // Downloaded pages are used only for non-VIP users.
        if(!UserSessionHolder.isVip()){
            int version = getCurrentVersion();
            // The check is strict: a current version of exactly 420 does not count, and the page
            // falls back to resolveEditorPath.
            if(MIN_VERSION < version ){
                if(htmlEditorDir != null && htmlEditorDir.exists()){
                    File file = new File(htmlEditorDir, "/editor.html") ;
                    if(file.isFile()){
                        return Uri.fromFile(file).toString();
                    }
                }
            }
        }
        // Fallback: the page in localEditorDir when ready, otherwise the bundled asset.
        return resolveEditorPath("editor.html");
    }

    /**
     * Same lookup order as getEditorUrl, for editorNoTitle.html.
     */
    public String getEditorNoTitleUrl() {
        File cache = findCachedFile("editorNoTitle.html");
        if(cache!= null && cache.isFile()){
            return Uri.fromFile(cache).toString();
        }
        if(!UserSessionHolder.isVip()){
            int version = getCurrentVersion();
            if(MIN_VERSION < version ){
                if(htmlEditorDir != null && htmlEditorDir.exists()){
                    File file = new File(htmlEditorDir, "/editorNoTitle.html") ;
                    if(file.isFile()){
                        return Uri.fromFile(file).toString();
                    }
                }
            }
        }
        return resolveEditorPath("editorNoTitle.html");
    }


    /**
     * Same lookup order as getEditorUrl, for previewnew.html.
     */
    public String getPreviewUrl(){
        File cache = findCachedFile("previewnew.html");
        if(cache!= null && cache.isFile()){
            return Uri.fromFile(cache).toString();
        }
        if(!UserSessionHolder.isVip()){
            int version = getCurrentVersion();
            if(MIN_VERSION < version ){
                if(htmlEditorDir != null && htmlEditorDir.exists()){
                    File file = new File(htmlEditorDir, "/previewnew.html") ;
                    if(file.isFile()){
                        return Uri.fromFile(file).toString();
                    }
                }
            }
        }
        return resolveEditorPath("previewnew.html");
    }

    /**
     * Resolves exactly the same file as getPreviewUrl.
     */
    public String getPreviewUrlAlt(){
        File cache = findCachedFile("previewnew.html");
        if(cache!= null && cache.isFile()){
            return Uri.fromFile(cache).toString();
        }
        if(!UserSessionHolder.isVip()){
            int version = getCurrentVersion();
            if(MIN_VERSION < version ){
                if(htmlEditorDir != null && htmlEditorDir.exists()){
                    File file = new File(htmlEditorDir, "/previewnew.html") ;
                    if(file.isFile()){
                        return Uri.fromFile(file).toString();
                    }
                }
            }
        }
        return resolveEditorPath("previewnew.html");
    }

    /**
     * Same lookup order as getEditorUrl, for editorNotice.html.
     */
    public String getNoticeUrl(){
        File cache = findCachedFile("editorNotice.html");
        if(cache!= null && cache.isFile()){
            return Uri.fromFile(cache).toString();
        }
        if(!UserSessionHolder.isVip()){
            int version = getCurrentVersion();
            if(MIN_VERSION < version ){
                if(htmlEditorDir != null && htmlEditorDir.exists()){
                    File file = new File(htmlEditorDir, "/editorNotice.html") ;
                    if(file.isFile()){
                        return Uri.fromFile(file).toString();
                    }
                }
            }
        }
        return resolveEditorPath("editorNotice.html");
    }

    /**
     * Resolves exactly the same file as getPreviewUrl.
     */
    public String getPreviewUrlFallback(){
        File cache = findCachedFile("previewnew.html");
        if(cache!= null && cache.isFile()){
            return Uri.fromFile(cache).toString();
        }
        if(!UserSessionHolder.isVip()){
            int version = getCurrentVersion();
            if(MIN_VERSION < version ){
                if(htmlEditorDir != null && htmlEditorDir.exists()){
                    File file = new File(htmlEditorDir, "/previewnew.html") ;
                    if(file.isFile()){
                        return Uri.fromFile(file).toString();
                    }
                }
            }
        }
        return resolveEditorPath("previewnew.html");
    }

    private File findCachedFile(String fileName){
        return null;
    }

    public File getHtmlEditorDir() {
        return htmlEditorDir;
    }

    /**
     * Asset folder name used both by resolveEditorPath and as the source of the asset copy in
     * checkUpdate.
     */
    public static final String EDITOR_DIR = "editor";


    /**
     * 按目录中md5.txt记录的文件名与md5逐一校验文件
     */
    private boolean checkMd5(File dir) {
        // A folder without md5.txt always fails, which is how a missing htmlEditorDir forces a
        // download.
        File md5File = new File(dir, "md5.txt");
        if (!md5File.isFile()) {
            return false;
        }
        try {
            // Joins the lines with no separator, so the JSON must not rely on line breaks inside
            // values.
            BufferedReader reader = new BufferedReader(new FileReader(md5File));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            // Expects a JSON object that maps each file path, relative to dir, to its md5 string.
            JSONObject md5Json = new JSONObject(builder.toString());
            Iterator<String> keys = md5Json.keys();
            while (keys.hasNext()) {
                String fileName = keys.next();
                String md5 = md5Json.getString(fileName);
                File file = new File(dir, fileName);
                // Each listed file must exist and its md5 must match exactly as strings; the first
                // failure ends the check. Files not listed are not checked.
                if (!file.isFile()) {
                    return false;
                }
                if (!TextUtils.equals(md5, Md5Util.fileMd5(file))) {
                    return false;
                }
            }
            // An empty object passes, because there is nothing to compare. Any read or parse error
            // counts as failure.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a file URI into localEditorDir only when localReady is set and the file exists;
     * otherwise an android_asset URI for the same name under EDITOR_DIR.
     */
    private String resolveEditorPath(String fileName) {
        File file = new File(localEditorDir, fileName);
        if(file.isFile() && localReady){
            return Uri.fromFile(file).toString();
        }else{
            return "file:///android_asset/"+ EDITOR_DIR + "/" +fileName;
        }
    }

    /**
     * Description: 从assets目录中复制整个文件夹内容
     *
     * @param context    Context
     * @param oldPath    String  assets中的源目录路径
     * @param newPath    String  复制后的目标目录路径
     */
    public static void copyFolderFromAssets(Context context, String oldPath, String newPath) {
        Logger2.debug(TAG,"copyFolderFromAssets rootDirFullPath-"+oldPath+" targetDirFullPath-"+newPath);
        try {
            // list returns both files and subfolders, with names relative to oldPath.
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            for (String fileName : fileNames) {
                Logger2.debug(TAG,"name-"+oldPath+"/"+fileName);
                // Tells files from folders by the name alone: "editor.html" is copied as a file,
                // while "images" is created and walked into.
                if (isFileName(fileName)) { //如果是文件
                    String fileOldPath = oldPath + "/" + fileName;
                    String fileNewPath = newPath + "/" + fileName;
                    copyFileFromAssets(context, fileOldPath, fileNewPath);
                } else {//如果是目录
                    String fileOldPath = oldPath + "/" + fileName;
                    String fileNewPath = newPath + "/" + fileName;
                    // Creates the target folder before the recursive call, so the files inside it
                    // have a place to go.
                    new File(fileNewPath).mkdirs();//创建目标目录后递归复制
                    copyFolderFromAssets(context, fileOldPath, fileNewPath);
                }
            }
        } catch (IOException e) {
            Logger2.debug(TAG,"copyFolderFromAssets IOException-"+e.getMessage());
            Logger2.debug(TAG,"copyFolderFromAssets IOException-"+e.getLocalizedMessage());
            // Only IOExceptions set the flag checkUpdate reads after the copy; each failure is
            // logged and the loop goes on with the next entry.
            assetCopyFailed = true;
            e.printStackTrace();
        }
    }

    public static void copyFileFromAssets(Context context, String oldPath, String newPath){
        Logger2.debug(TAG,"copyFileFromAssets ");
        try {
            // Streams the asset to newPath through FileUtils2.writeToFile.
            FileUtils2.writeToFile(newPath, context.getAssets().open(oldPath), null);
        }catch (IOException e){
            Logger2.debug(TAG,"copyFileFromAssets IOException-"+e.getMessage());
            // An IOException sets the shared failure flag. Any other exception is only printed and
            // is not reported to checkUpdate.
            assetCopyFailed = true;
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True for any name that contains a dot anywhere, so a folder named with a dot would be
     * treated as a file.
     */
    public static boolean isFileName(String fileName){
        if(fileName.contains(".")){
            return true;
        }
        return false;
    }
}
