/*
 * Runs offline course downloads as a started, unbound service. Each start intent supplies course,
 * chapter, password and URL data, which is cached in static maps keyed by course id or chapter
 * tag. The URLs are enqueued as okdownload tasks that share one listener. Progress and end
 * callbacks save course and chapter rows through the database helpers and post EventBus events,
 * and a completed archive is extracted with a hashed password. Chapter tags have the form
 * courseId_chapterId and are split on the underscore to reach the course. initDownloader, run in
 * onCreate, must come before onStartCommand, which builds the downloader from the queue settings
 * it creates.
 */
package com.elnoren.mobile.rklive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import app.util2.HttpUtils2;
import app.util2.Md5Utils;
import app.util2.ToastUtils2;
import app.lib.base.http.AcceptLanguageUtil;
import app.course.ChapterDbHelper;
import app.course.CourseDbHelper;
import app.course.ZipExtractor;
import app.course.bean.NamedToggle;
import app.course.bean.PathBean;
import app.course.bean.TimedSource;
import app.course.bean.TitleBean;
import app.course.bean.UrlBean;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 融课堂离线下载服务
 */
public class RkDownloadService extends Service {

    public static final int DEFAULT_NOTIFY_ID = 1;

    public static final String TIME_STAMP_KEY = "time_stamp";

    public static final String COURSE_INFO_KEY = "course_info";

    public static final String CHAPTER_INFO_KEY = "chapter_info";

    public static final String DOWNLOAD_INFO_KEY = "download_info";

    public static final String PASSWORD_INFO_KEY = "password_info";

    public static final String SHARE_INFO_KEY = "share_info";

    /**
     * These maps are static, so they outlive one service instance and are shared by every start.
     * courseInfoMap and shareInfoMap are keyed by course id; the others are keyed by chapter tag.
     */
    public static final Map<String, RkCourseInfoEntity> courseInfoMap = new HashMap<>();

    public static final Map<String, RkChapterEntity> chapterMap = new HashMap<>();

    public static final Map<String, DownloadTask> downloadTaskMap = new HashMap<>();

    public static final Map<String, String> shareInfoMap = new HashMap<>();

    public static final Map<String, String> passwordMap = new HashMap<>();

    /**
     * Queue settings shared by all tasks; created in initDownloader and turned into a fresh
     * downloader on every onStartCommand.
     */
    public DownloadContext.QueueSet downloadBuilder;

    public DownloadContext.Builder downloader;

    /**
     * One listener instance receives the callbacks of every enqueued task.
     */
    public DownloadListener listener;

    /**
     * Timestamp from the most recent start intent; every later save writes it, including saves for
     * tasks enqueued by earlier starts.
     */
    public String timeStamp;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    // 取消指定下载任务
    @Subscribe
    public void cancelDownloadTask(NamedToggle st) {
        // The toggle's name is the chapter tag, and its flag says whether a deletion event should
        // follow the cancel.
        String key = st.getName();
        boolean deleteFile = st.getEnabled();
        DownloadTask task = downloadTaskMap.get(key);
        if (null != task) {
            // Tag slot 1 carries the flag to taskEnd, which reads it once the cancellation is
            // reported.
            task.addTag(1, deleteFile);
            DownloadTask.cancel(new DownloadTask[]{task});
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBus();
        initDownloader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBus();
        // 停止所有的下载任务
        List<DownloadTask> stopList = new ArrayList<>();
        // Every known task is canceled and reports CANCELED to taskEnd, which saves its chapter
        // state; tasks without a slot-1 tag post nothing more.
        for (Map.Entry<String, DownloadTask> d : downloadTaskMap.entrySet()) {
            if (null != d.getValue()) {
                stopList.add(d.getValue());
            }
        }
        if (stopList.size() > 0) {
            DownloadTask[] tasks = new DownloadTask[stopList.size()];
            int cap = stopList.size();
            for (int i = 0; i < cap; i++) {
                tasks[i] = stopList.get(i);
            }
            DownloadTask.cancel(tasks);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Rebuilt on each start so that bind uses the current parent path, which depends on the
        // signed-in account. Progress callbacks are throttled to at most one per 1200 ms.
        downloader = downloadBuilder
                .setParentPath(getDownloadDir())
                .setMinIntervalMillisCallbackProcess(1200)
                .commit();
        // A null intent skips all setup and enqueues nothing.
        if (null != intent) {
            timeStamp = intent.getStringExtra(TIME_STAMP_KEY);
            String shareKeyword = intent.getStringExtra(SHARE_INFO_KEY);
            // 课程信息
            RkCourseInfoEntity courseInfoEntity = intent.getParcelableExtra(COURSE_INFO_KEY);
            courseInfoMap.put(String.valueOf(courseInfoEntity.getId()), courseInfoEntity);
            shareInfoMap.put(String.valueOf(courseInfoEntity.getId()), shareKeyword);
            // 章节信息
            List<RkChapterEntity> chapterList = intent.getParcelableArrayListExtra(CHAPTER_INFO_KEY);
            for (RkChapterEntity c : chapterList) {
                chapterMap.put(c.getTag(), c);
            }
            // 解压密码
            Map<String, String> pwdMap = (Map<String, String>) intent.getSerializableExtra(PASSWORD_INFO_KEY);
            // Passwords accumulate across starts until an extraction callback removes them.
            if (null != pwdMap && pwdMap.size() > 0) {
                passwordMap.putAll(pwdMap);
            }
            // 待下载信息
            Map<String, String> taskMap = (Map<String, String>) intent.getSerializableExtra(DOWNLOAD_INFO_KEY);
            // Keys of this map are chapter tags and values are download URLs.
            startTasks(taskMap);
        }
        return START_NOT_STICKY;
    }

    private void initDownloader() {
        downloadBuilder = new DownloadContext.QueueSet();
        Map<String, List<String>> headers = new HashMap<>(2);
        headers.put("User-Agent", Collections.singletonList(HttpUtils2.USER_AGENT));
        headers.put("Accept-Language", Collections.singletonList(AcceptLanguageUtil.getAcceptLanguage()));
        downloadBuilder.setHeaderMapFields(headers);
        // Global okdownload setting: at most two downloads run at once, and the rest wait in the
        // queue.
        DownloadDispatcher.setMaxParallelRunningCount(2);
        listener = new DownloadListener1() {

            @Override
            public void connected(@NonNull DownloadTask task,
                          int blockIndex,
                          long currentOffset,
                          long totalLength) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // 下载中...
                onProgress(task, currentOffset, totalLength);
                // Listeners get raw offsets here; the completed case later posts -1, -1 for the
                // same task.
                EventBus.getDefault().post(new TimedSource(task, currentOffset, totalLength));
            }

            @Override
            public void taskStart(@NonNull DownloadTask task,
                          @NonNull Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(@NonNull DownloadTask task,
                          @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task,
                          @NonNull EndCause cause,
                          @Nullable Exception realCause,
                          @NonNull Listener1Assist.Listener1Model model) {
                // A canceled task keeps its chapter and course entries in the maps; only
                // completion and error remove them.
                if (cause == EndCause.CANCELED) {
                    saveDownloadState(task, DOWNLOAD_STATE_NONE, -1, -1);

                    // A task with no slot-1 tag, such as one canceled in onDestroy, stops here.
                    if (task.getTag(1) == null)
                        return;

                    // TitleBean is posted only when the caller asked for deletion, and the tag is
                    // then cleared.
                    if (((boolean) task.getTag(1))) {
                        EventBus.getDefault().post(new TitleBean(task.getTag().toString()));
                        task.removeTag(1);
                    }
                }
                if (cause == EndCause.COMPLETED) {
                    String taskTag = task.getTag().toString();
                    // Passing -1 keeps the stored sizes, because sizes are written only when
                    // positive. If StatusUtil reports the task complete, this save also starts
                    // extraction.
                    saveDownloadState(task, DOWNLOAD_STATE_NONE, -1, -1);
                    EventBus.getDefault().post(new TimedSource(task, -1, -1));
                    removeTaskState(taskTag);
                }
                if (cause == EndCause.ERROR) {
                    String taskTag = task.getTag().toString();
                    saveDownloadState(task, DOWNLOAD_STATE_NONE, -1, -1);
                    removeTaskState(taskTag);
                }
            }
        };
    }

    /**
     * Values stored through setStartDownload: 1 while progress callbacks arrive, 0 once the task
     * ends in any way.
     */
    private static final int DOWNLOAD_STATE_NONE = 0;
    private static final int DOWNLOAD_STATE_START = 1;

    /**
     * Saves the cached course row and the cached chapter row for the task's tag, skipping either
     * if it is not cached. It then starts extraction whenever StatusUtil reports the task
     * complete; progress callbacks also come here, so that check runs on each throttled update.
     */
    private void saveDownloadState(DownloadTask task, int stage, long currentOffset, long totalLength) {
        // 存储本次下载状态
        String key = task.getTag().toString();
        // Tag 12_3 gives course id 12.
        String courseId = key.split("_")[0];
        RkCourseInfoEntity courseInfoEntity = courseInfoMap.get(courseId);
        if (null != courseInfoEntity) {
            courseInfoEntity.setTimeStamp(timeStamp);
            courseInfoEntity.setShare(shareInfoMap.get(courseId));
            courseInfoEntity.setPuid(getPuid());
            CourseDbHelper.getInstance(getApplicationContext()).save(courseInfoEntity);
        }
        RkChapterEntity chapterEntity = chapterMap.get(key);
        if (null != chapterEntity) {
            File file = task.getFile();
            if (null != file) {
                String path = file.getPath();
                // 去掉文件扩展名
                chapterEntity.setFilePath(path.substring(0, path.lastIndexOf(".")));
            }
            if (null != courseInfoEntity) {
                chapterEntity.setClassify(courseInfoEntity.getClassify());
            }
            // Non-positive values, such as the -1 passed from taskEnd, leave the earlier sizes
            // untouched.
            if (currentOffset > 0) {
                chapterEntity.setCurrentSize(currentOffset);
            }
            if (totalLength > 0) {
                chapterEntity.setTotalSize(totalLength);
            }
            // The status is stored as the enum ordinal, so its meaning follows the order of
            // StatusUtil.Status constants.
            chapterEntity.setDownloadStatus(StatusUtil.getStatus(task).ordinal());
            // Each save resets the unzip flag to 0; markUnzipped sets it to 1 after a successful
            // extraction.
            chapterEntity.setUnzipStatus(0);
            chapterEntity.setCourseName(null == courseInfoEntity ? "" : courseInfoEntity.getCourseName());
            chapterEntity.setTimeStamp(timeStamp);
            chapterEntity.setShare(shareInfoMap.get(String.valueOf(chapterEntity.getCourseId())));
            chapterEntity.setExpiryTime(null != courseInfoEntity ? courseInfoEntity.getExpiryTime() : "");
            chapterEntity.setStartDownload(stage);
            chapterEntity.setDownloadUrl(task.getUrl());
            chapterEntity.setPuid(getPuid());
            // The extraction password cached for this tag is stored through setSubRoomId.
            chapterEntity.setSubRoomId(passwordMap.get(task.getTag()));
            ChapterDbHelper.getInstance(getApplicationContext()).save(chapterEntity);
        }
        if (StatusUtil.isCompleted(task)) {
            startUnzip(task);
        }
    }

    private void onProgress(DownloadTask task, long currentOffset, long totalLength) {
        saveDownloadState(task, DOWNLOAD_STATE_START, currentOffset, totalLength);
    }

    private void removeTaskState(String key) {
        // Drops the task and chapter for a tag, then drops the course and share entries only if no
        // other cached chapter tag starts with the same course id. For example, removing 12_3
        // while 12_4 is still cached keeps course 12.
        String courseId = key.split("_")[0];
        downloadTaskMap.remove(key);
        chapterMap.remove(key);

        boolean hasKey = false;
        for (Map.Entry<String, RkChapterEntity> c : chapterMap.entrySet()) {
            if (c.getKey().split("_")[0].equals(courseId)) {
                hasKey = true;
                break;
            }
        }

        if (!hasKey) {
            courseInfoMap.remove(courseId);
            shareInfoMap.remove(courseId);
        }
    }

    private String getPuid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    /**
     * Raw-typed accessor to the same static map, used by the extraction callbacks.
     */
    public static Map getPasswordMap() {
        return passwordMap;
    }

    /**
     * Finds the current account's chapter row by the course and chapter ids in the tag and sets
     * its unzip flag to 1. Only the first match is updated, and nothing happens if there is no
     * match.
     */
    private void markUnzipped(String tag) {
        String puid = getPuid();
        String courseId = tag.split("_")[0];
        String chapterId = tag.split("_")[1];

        StringBuilder clause = new StringBuilder();
        clause.append("puid=")
                .append(puid)
                .append(" and ")
                .append("course_id=")
                .append(courseId)
                .append(" and ")
                .append("id=")
                .append(chapterId);

        // Values are appended unquoted; tag 12_3 for account P yields puid=P and course_id=12 and
        // id=3.
        List<RkChapterEntity> chapterList = ChapterDbHelper.getInstance(getApplicationContext()).query(clause.toString());
        if (null != chapterList && chapterList.size() > 0) {
            RkChapterEntity ce = chapterList.get(0);
            ce.setUnzipStatus(1);
            ChapterDbHelper.getInstance(getApplicationContext()).save(ce);
        }
    }

    /**
     * Deletes the chapter row after a failed extraction, and also the course row when the account
     * has no chapter rows left for that course.
     */
    private void cleanupCourseIfEmpty(String tag) {
        String puid = getPuid();
        String[] keys = tag.split("_");
        String courseId = keys[0];
        String chapterId = keys[1];

        ChapterDbHelper.getInstance(getApplicationContext()).delete(puid, courseId, chapterId);

        StringBuilder clause = new StringBuilder();
        clause.append("puid=")
                .append(puid)
                .append(" and ")
                .append("course_id=")
                .append(courseId);

        // 章节为0时 也删除掉课程
        List<RkChapterEntity> list = ChapterDbHelper.getInstance(getApplicationContext()).query(clause.toString());
        if (null == list || list.size() == 0) {
            CourseDbHelper.getInstance(getApplicationContext()).delete(puid, courseId);
        }
    }

    private void startUnzip(DownloadTask task) {
        // md5加密 解压缩密码
        String taskTag = task.getTag().toString();
        String pwd = passwordMap.get(taskTag);
        // The password is MD5-hashed to hex twice before being passed to the extractor. If no
        // password is cached for the tag, pwd is null here.
        String md5Tag = Md5Utils.md5Hex(Md5Utils.md5Hex(pwd));
        // Extraction writes into the same account directory that the downloads use.
        ZipExtractor.extract(getApplication(), task.getFile(), getDownloadDir(), md5Tag, taskTag, new ZipExtractor.ExtractCallback() {
            @Override
            public void onSuccess(String tag) {
                // 移除密码
                getPasswordMap().remove(tag);
                markUnzipped(tag);
                EventBus.getDefault().post(new PathBean(tag));
            }

            @Override
            public void onError(String tag) {
                // 移除密码
                getPasswordMap().remove(tag);
                // On failure the chapter's rows are deleted, and UrlBean tells subscribers which
                // tag failed.
                cleanupCourseIfEmpty(tag);
                EventBus.getDefault().post(new UrlBean(tag));
                ToastUtils2.show(getApplicationContext(), R.string.ys_download_error);
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Binds each URL to the current downloader, tags the task with its chapter key, records it for
     * cancellation and enqueues the whole batch with the shared listener. The array follows the
     * map's iteration order, and a tag already in downloadTaskMap is replaced by the new task.
     */
    private void startTasks(Map<String, String> map) {
        DownloadTask[] tasks = new DownloadTask[map.size()];
        int cap = 0;
        for (Map.Entry<String, String> m : map.entrySet()) {
            DownloadTask task = downloader.bind(m.getValue());
            task.setTag(m.getKey());
            tasks[cap] = task;
            downloadTaskMap.put(m.getKey(), task);
            cap++;
        }
        DownloadTask.enqueue(tasks, listener);
    }

    /**
     * Returns filesDir/rkdownload/<puid>, creating it if absent, so each account's downloads are
     * kept apart.
     */
    private String getDownloadDir() {
        File levelOne = new File(getApplication().getFilesDir(), "rkdownload");
        File levelTwo = new File(levelOne, getPuid());
        String path = levelTwo.getAbsolutePath();
        File file = new File(path);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

}
