/*
 * Opens a home-page Resource according to its catalog id. It chooses between a downloaded chapter,
 * a direct book reader for cloud epub files, or the general ResourceOpener, and records recent
 * history and analytics along the way. One instance is shared through getInstance. It holds a
 * ResourceOpener set to enter mark type 1 and the DownloadManager from the first context passed
 * in. openLog adds extra reporting for entries whose top sign is 1 or more.
 */
package app.home.recommend;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.document.BookWeb;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.cloud.audio.DalneTiaFileHelper;
import app.launch.ResourceOpener;
import app.util2.StringUtils3;
import app.base2.util.StringUtils2;
import app.download.storage.DownloadManager;
import app.download.chapter.ChapterDownloader;
import app.resource.sync.RecentRecordManager;
import app.course.track.HomeReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceRouter {

    public static final String APP_MARKET_KEY = "appMarket";
    public ResourceOpener opener;
    public DownloadManager downloadManager;
    /**
     * Created on the first getInstance call; later context arguments are ignored until reset().
     */
    public static ResourceRouter instance;

    public ResourceRouter(Context context) {
        this.downloadManager = DownloadManager.getInstance(context);
        opener = new ResourceOpener();
        opener.setEnterMarkType(1);
    }
    public static ResourceRouter getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceRouter(context);
        }
        return instance;
    }
    public void reset() {
        // Clears the shared static instance, so the next getInstance builds a new router with a
        // new opener.
        instance = null;
    }
    public void openResource(FragmentActivity activity, LifecycleOwner owner, Resource resource) {
        if (resource == null) return;

        // topSign 0 means not a top entry, which allows the epub recent record below.
        openResourceAt(activity, owner, resource, 0);
    }

    public void openResourceAt(FragmentActivity activity, LifecycleOwner owner, Resource resource, int topSign) {
        if (resource == null) return;
        // For catalog 100000001, a matching local download task opens the chapter offline and
        // saves a download record. Otherwise the resource opens normally and a record is added
        // asynchronously.
        if (Objects.equals("100000001", resource.getCataid())) {
            DownloadTask downloadTask = getDownloadTask(resource);
            if (downloadTask != null) {
                ChapterDownloader.getInstance().openDownloadedChapter(activity, downloadTask, downloadManager);
                RecentRecordManager.getInstance().saveDownloadRecord(activity, downloadTask);
            } else {
                opener.openResourceWithLogin(activity, owner, resource);
                RecentRecordManager.getInstance().addRecordAsync(activity, resource);
            }
        } else if (Objects.equals("100000019", resource.getCataid())) {
            Object contents = resource.getContents();
            // A cloud file goes straight to the book reader only when its contents are a YunPan
            // whose name is an epub path. No recent record is written in this branch.
            if (contents instanceof YunPan && DalneTiaFileHelper.isEpubPath(((YunPan)contents).getName())) {
                YunPan pan = ((YunPan)contents);
                ResourceOpener.openBook(activity, ResourceOpener.convertYunPan(pan), resource);
            } else {
                opener.openResourceWithLogin(activity, owner, resource);
            }
        } else {
            // Only epub books are recorded, and only when not opened as a top entry (topSign 0).
            if(isEpubBook(resource) && topSign == 0){
                RecentRecordManager.getInstance().addRecordAsync(activity, resource);
            }
            if (Objects.equals(resource.getCataid(), "100000015")) {
                Object web = ResourceClassBridge.toWebObject(resource);
                if (web instanceof ResWeb) {
                    ResWeb resWeb = (ResWeb) web;
                    // When interceptUrl returns true, routing stops here: nothing is tagged or
                    // opened.
                    if (StringUtils2.interceptUrl(resWeb.getResUrl())) {
                        return;
                    }
                }
            }
            if (Objects.equals(resource.getCataid(), "100000009") || Objects.equals(resource.getCataid(), "100000015")) {
                // Only catalogs 100000009 and 100000015 get analysis handling.
                applyAnalysisTag(resource);
            }
            opener.openResourceWithLogin(activity, owner, resource);
        }

    }
    private void applyAnalysisTag(Resource resource) {
        // Both key checks require catalog 100000009, so a 100000015 resource always takes the map
        // branch.
        if (isZhiShiPin(resource.getCataid(), resource.getKey())) {
            HomeReporter.reportHomeVideo();
        } else if (isWeiDuShu(resource.getCataid(), resource.getKey())) {
            HomeReporter.reportHomeWeread();
        } else {
            Map<String, String> map = resource.getAnalysisMap();
            // A missing map is created, so the tag is added without dropping existing entries.
            if (map == null) map = new HashMap<>();
            map.put("cxanalyzetag", "hp");
            resource.setAnalysisMap(map);
        }
    }
    public void openLog(FragmentActivity activity, LifecycleOwner owner, ResourceLog log) {
        // Needs both the log and its resource.
        if (log == null || log.getResource() == null) return;

        Resource resource = log.getResource();
        openResourceAt(activity, owner, resource, log.getTopSign());
        // Top entries (topSign 1 or more) are also reported with their rid and then passed through
        // trackLog.
        if (log.getTopSign() >= 1) {
            HomeReporter.reportCatalogWithRid(
                    resource.getCataid(), resource.getKey(), resource.getRid());
            trackLog(log);
        }
    }
    /**
     * Reports only known catalog and key pairs; any other log produces no report.
     */
    public void trackLog(ResourceLog log) {
        if (log != null) {
            if ("100000009".equals(log.getCataid())) {
                if ("res_course".equals(log.getKey())) {
                    HomeReporter.reportMicroAppTopCourse();
                } else if ("stukebiao".equals(log.getKey())) {
                    HomeReporter.reportMicroAppTopStudentSchedule();
                } else if ("teakebiao".equals(log.getKey())) {
                    HomeReporter.reportMicroAppTopTeacherSchedule();
                }
            } else if ("100000015".equals(log.getCataid())) {
                if ("elnorenExam".equals(log.getKey())) {
                    HomeReporter.reportMicroAppTopExam();
                }
            }
        }
    }
    public static boolean isWeiDuShu(String cataid, String key) {
        return Objects.equals(cataid, "100000009")
                && "weidushu".equals(key);
    }
    /**
     * The plain negation of isAppMarket, for the same catalog id and key.
     */
    public static boolean isNotAppMarket(String cataid, String key) {
        return !isAppMarket(cataid, key);
    }
    public static boolean isAppMarket(String cataid, String key) {
        return Objects.equals(cataid, "100000009")
                && APP_MARKET_KEY.equals(key);
    }
    public static boolean isZhiShiPin(String cataid, String key) {
        return Objects.equals(cataid, "100000009")
                && "zhishipin".equals(key);
    }

    /**
     * True only for catalog 100000004 whose contents are a BookWeb of type "epub", ignoring letter
     * case.
     */
    public boolean isEpubBook(Resource resource){
        if(Objects.equals(resource.getCataid(), "100000004")){
            Object contents = resource.getContents();
            if(contents instanceof BookWeb){
                BookWeb bookWeb = (BookWeb)contents;
                return "epub".equalsIgnoreCase(bookWeb.getType());
            }
        }
        return false;
    }
    private DownloadTask getDownloadTask(Resource resource) {
        DownloadTask downloadTask = null;
        String content = resource.getContent();
        if (!StringUtils3.isBlank(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String key = jsonObject.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String split[] = key.split("_");
                    // The part after the first underscore is used when one exists. For example,
                    // "a_b_c" gives "b", "abc" gives "abc", and "_abc" gives "abc".
                    String taskKey = split.length > 1 ? split[1] : split[0];
                    downloadTask = downloadManager.getTask(taskKey);
                }
            } catch (JSONException e) {
                // A blank or malformed content string returns null, so the caller falls back to
                // the general opener.
                e.printStackTrace();
            }
        }
        return downloadTask;
    }
}
