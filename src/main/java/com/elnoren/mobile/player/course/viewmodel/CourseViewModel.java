/*
 * Keeps the state of one course video being played and runs the work around its playback. It loads
 * the video description from a local JSON file on a background thread, decrypting the media file
 * first if needed. It then fetches the quiz and face-check items that pop up at set seconds and
 * picks which of them fire at the current position. It also builds signed progress-report URLs,
 * sends answers, asks for the next video in the course, and stores local play records. The field
 * video is set by loadCourseVideo or by a successful next-video reply. loadInitData, loadByMid,
 * loadPlayRecord, resolveStartTime, resolveHeadOffset and requestNextVideo read video without a
 * null check, so they need it set first. The methods after the player-screen marker only pass
 * calls on to the methods above them.
 */
package com.elnoren.mobile.player.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.NextPlayerVideo;
import com.elnoren.mobile.player.course.model.Style;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.util2.Md5Utils;
import app.util2.StringUtils3;
import app.clipboard.PrefsHelper;
import app.file.util.StorageDirs;
import app.core.crypto.file.EncryptionHelper;
import app.player.video.data.VideoJsonParser;
import app.player.video.data.VideoRepository;
import app.verify.VerifyListener;
import app.base.lifecycle.AppLifecycleManager;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@NBSInstrumented
public class CourseViewModel extends AndroidViewModel {
    /**
     * Null until loadCourseVideo delivers a parsed video. A successful next-video reply that
     * carries a course video replaces it.
     */
    @Nullable
    public CourseVideo video;
    /**
     * loadInitData only clears and refills this list in place. This class never swaps it for a new
     * list.
     */
    public List<TestItem> testItems = new ArrayList<>();
    /**
     * Receives every Result of the init-data request. When the video has no init URL, it gets a
     * built status-1 Result with no data instead.
     */
    public MutableLiveData<Result> result = new MutableLiveData<>();
    /**
     * requestNextVideo attaches one source per request and detaches it once that request succeeds.
     */
    public MediatorLiveData<NextPlayerVideo> nextVideo = new MediatorLiveData<>();
    /**
     * 待处理的
     */
    public List<TestItem> pendingItems = new ArrayList<>();
    public AtomicBoolean processing = new AtomicBoolean();
    /**
     * Set while a next-video request is in flight, so repeated calls to requestNextVideo start
     * only one request.
     */
    public AtomicBoolean requesting = new AtomicBoolean();
    public VideoRepository repository = new VideoRepository();
    public TestItem currentItem = null;
    /**
     * The last whole second that collectPendingItems or findItemAt looked at. Both share it, so a
     * call to either one makes the other return null for that same second. It starts at 0.0, so
     * positions under 1000 ms always return null the first time.
     */
    public double lastSecond;
    /**
     * Together with lastReportType, this lets reportProgress drop a second report for the same
     * second and state.
     */
    public int lastReportSecond;
    public int lastReportType;
    /**
     * 播放完成时还有题目未答，答完后再自动播放下一个
     */
    public boolean pendingPlayNext;


    public CourseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns "" when there is no video or when building the JSON throws. Otherwise it returns an
     * object with objectId, courseId, classId and chapterId taken from the current video.
     */
    public String buildVideoJson() {
        CourseVideo video = getVideo();
        if (video == null) {
            return "";
        }
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject();
            json.put("objectId", video.getObjectid());
            json.put("courseId", video.getCourseId());
            json.put("classId", video.getClazzId());
            json.put("chapterId", video.getKnowledgeId());
            jsonStr = NBSJSONObjectInstrumentation.toString(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public boolean isProcessing() {
        return processing.get();
    }

    public boolean isRequesting() {
        return requesting.get();
    }

    @Nullable
    public CourseVideo getVideo() {
        return video;
    }

    /**
     * The video gives its interval in seconds and this returns milliseconds. For example, 30
     * becomes 30000. With no video it falls back to 60000.
     */
    public int getReportInterval() {
        return getVideo() == null ? 60_000 : getVideo().getReportTimeInterval() * 1000;
    }

    public List<TestItem> getTestItems() {
        return testItems;
    }

    public List<TestItem> getPendingItems() {
        return pendingItems;
    }

    public LiveData<Result> getResultLiveData() {
        return result;
    }

    public MediatorLiveData<NextPlayerVideo> getNextVideoLiveData() {
        return nextVideo;
    }

    /**
     * Returns the items that fire in the current playback second, with face checks first. It
     * returns null when the second was already looked at or there are no items. The caller gets
     * the shared pendingItems list itself.
     */
    @Nullable
    public List<TestItem> collectPendingItems(int currentPosition, int scene) {
        // Items left over from an earlier second are returned again before any new second is
        // scanned. So a backlog keeps showing until releaseProcessing clears it.
        if (!StringUtils2.isAllEmpty(pendingItems)) {
            return pendingItems;
        }

        List<TestItem> list = getTestItems();
        if (list == null || list.isEmpty()) {
            return null;
        }

        // The integer division drops milliseconds before floor runs. For example, 12345 ms becomes
        // 12 and then 12.0.
        double currentSecond = Math.floor(currentPosition / 1000);
        // Several calls within the same second gather the items only once. Without this check,
        // each call would append duplicates to pendingItems.
        if (lastSecond == currentSecond) {
            return null;
        }
        this.lastSecond = currentSecond;

        for (TestItem item : list) {
            // This changes the shared item itself, so an item placed at 0 fires at second 1 on
            // every later pass.
            if (item.startTime == 0) {
                item.startTime = 1;
            }
            // 收集在这一秒触发的题目, 人脸识别排在最前
            int startTime = item.startTime;
            // currentSecond is a whole number, so this window [startTime, startTime + 1) matches
            // only currentSecond == startTime. For example, an item at 12 fires only at second 12.
            if (currentSecond < startTime || currentSecond >= startTime + 1) {
                continue;
            }
            // Face items go to the head of the list so they are handled before questions. When
            // scene is 1 they are skipped entirely, while other items are still gathered.
            if (Objects.equals(item.getStyle(), Style.FACE.name())) {
                if (scene == 1) {
                    continue;
                }
                pendingItems.add(0, item);
            } else {
                pendingItems.add(item);
            }
        }
        // The list may be empty, not null, when this second was new but no item matched.
        return pendingItems;
    }

    /**
     * Uses the same once-per-second window as collectPendingItems and returns the first match in
     * list order. It does not order face items first, filter by scene, or touch pendingItems. It
     * shares lastSecond with collectPendingItems.
     */
    @Nullable
    public TestItem findItemAt(int currentPosition) {
        List<TestItem> list = getTestItems();
        if (list == null || list.isEmpty()) {
            return null;
        }
        double currentSecond = Math.floor(currentPosition / 1000);
        if (lastSecond == currentSecond) {
            return null;
        }
        this.lastSecond = currentSecond;
        for (TestItem item : list) {
            if (item.startTime == 0) {
                item.startTime = 1;
            }
            int startTime = item.startTime;
            if (currentSecond < startTime || currentSecond >= startTime + 1) {
                continue;
            }
            return item;
        }
        return null;
    }

    /**
     * 标记当前的测试题是否已完成
     */
    public void markCurrentFinished() {
        // Does nothing without a current item. Otherwise it also marks the first pending entry
        // with the same URL, so the pending list agrees even if it holds a different object.
        if (currentItem != null) {
            currentItem.setFinished(true);
            for (TestItem item : pendingItems) {
                if (Objects.equals(item.getUrl(), currentItem.getUrl())) {
                    item.setFinished(currentItem.isFinished());
                    break;
                }
            }
        }
    }

    public void setCurrentItem(TestItem item) {
        this.currentItem = item;
    }

    public void setProcessing(boolean processing) {
        this.processing.set(processing);
    }

    public void setRequesting(boolean requesting) {
        this.requesting.set(requesting);
    }

    public LiveData<Result> loadByMid(Context context, LifecycleOwner owner, final VerifyListener verifyListener) {
        // Uses the media id of the current video, so video must already be loaded.
        String mid = getVideo().getMid();
        return repository.downloadVideoFile(context, mid, owner, verifyListener);
    }

    public LiveData<Result> loadByUrl(Context context, String url, LifecycleOwner owner, final VerifyListener verifyListener) {
        return repository.loadTextContent(context, url, owner, verifyListener);
    }

    public void loadInitData(Context context, LifecycleOwner owner, final VerifyListener verifyListener) {
        // Like requestNextVideo, this reads video directly. Calling it before loadCourseVideo has
        // finished throws.
        String initDataUrl = video.getInitDataUrl();
        if (StringUtils3.isEmpty(initDataUrl)) {
            // With no init URL, observers still get a status-1 success with no data, and testItems
            // stays as it was.
            Result result = new Result();
            result.setStatus(1);
            this.result.setValue(result);
            return;
        }
        repository.fetchUrlLiveData(context, initDataUrl, owner, verifyListener)
                .observe(owner, new Observer<Result>() {
                    @Override
                    public void onChanged(@Nullable Result result) {
                        // setValue tells observers of result right away, before testItems is
                        // refilled below.
                        CourseViewModel.this.result.setValue(result);
                        if (result != null && result.getStatus() == 1) {
                            // A successful result's data must be a List<TestItem>. Any other type
                            // makes this unchecked cast throw ClassCastException when items are
                            // first read from the list.
                            List<TestItem> items = (List<TestItem>) result.getData();
                            if (items != null) {
                                testItems.clear();
                                testItems.addAll(items);
                            }
                        }
                    }
                });
    }

    /**
     * Clears the pending backlog and the current item, and marks every non-face item unanswered so
     * it can fire again. Face checks keep their finished state.
     */
    public void releaseProcessing() {
        pendingItems.clear();
        for (TestItem item : getTestItems()) {
            // 人脸识别不用重置完成状态
            if (!Objects.equals(item.getStyle(), Style.FACE.name())) {
                item.setFinished(false);
            }
        }
        currentItem = null;
    }


    /**
     * No record counts as position 0, so resolveStartTime falls back to the video's own play time.
     */
    private long playingTimeOf(CoursePlayRecord record) {
        if (record == null) {
            return 0;
        }
        return record.getPlayingTime();
    }

    /**
     * Does nothing while a request is running. The fixed last argument 1 is passed on as given.
     * All ids come from the current video, so video must be set.
     */
    public void requestNextVideo() {
        if (isRequesting()) {
            return;
        }
        // The flag is set before the source is built, so a second call made in between returns
        // early.
        setRequesting(true);
        final LiveData<Resource2<Result<NextPlayerVideo>>> source = repository.getNextVideo(
                video.getClazzId(),
                video.getCourseId(),
                video.getKnowledgeId(),
                video.getCardId(),
                video.getCpi(),
                video.getAid(),
                1
        );

        nextVideo.addSource(source, new Observer<Resource2<Result<NextPlayerVideo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<NextPlayerVideo>> resource) {
                // Loading updates are ignored, and the source stays attached until a final state
                // arrives.
                if (resource.isLoading()) {
                    return;
                }
                // A success detaches the source and frees the flag whatever the result code is.
                // Only result code 1 with data publishes a next video.
                if (resource.isSuccess()) {
                    nextVideo.removeSource(source);
                    setRequesting(false);
                    if (resource.data != null && resource.data.getResult() == 1) {
                        if (resource.data.getData() != null) {
                            CourseVideo courseVideo = resource.data.getData().getCourseVideo();
                            if (courseVideo != null) {
                                // The view model switches to the next video right away. Later
                                // calls such as reportProgress and savePlayRecord then act on the
                                // new one.
                                video = courseVideo;
                            }
                            NextPlayerVideo nextPlayerVideo = resource.data.getData();
                            // The reply's message is copied into the published value so observers
                            // can show it.
                            nextPlayerVideo.setMsg(resource.data.getMessage());
                            nextVideo.postValue(nextPlayerVideo);
                        }
                    }
                } else {
                    // Any state that is neither loading nor success frees the flag so a new
                    // request may start, then passes the error to handleError.
                    setRequesting(false);
                    resource.handleError();
                }
            }
        });

    }

    /**
     * Does nothing when there is no item or the item has no memberinfo. The answer URL is the
     * item's errorReportUrl with the event id, the joined answer, the class id and view=json
     * added.
     */
    public void reportAnswer(
            final Context context,
            @Nullable TestItem item,
            List<String> answer,
            String clazzId,
            final LifecycleOwner owner,
            final VerifyListener verifyListener) {
        if (item == null || item.memberinfo == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Answers are joined with commas and the last comma is removed. For example, ["A","C"]
        // gives "A,C". A null or empty list gives an empty answerContent.
        if (answer != null && !answer.isEmpty()) {
            for (String data : answer) {
                builder.append(data + ",");
            }
            builder.deleteCharAt(builder.length() - 1);
        }

        String answerUrl = item.errorReportUrl + "?memberinfo=" + item.memberinfo + "&"
                + "eventid=" + item.resourceId + "&"
                + "answerContent=" + builder.toString() + "&"
                + "classid=" + clazzId + "&"
                + "view=json";

        repository.reportUrl(context.getApplicationContext(), answerUrl, owner, verifyListener);
    }

    /**
     * Returns an empty MutableLiveData that never emits when there is no video, when reporting is
     * not allowed, or when the report is a duplicate. Only a real report returns the repository's
     * live result.
     */
    public LiveData<Result> reportProgress(
            Context context,
            int currentPosition,
            int state,
            int videoSeekTime,
            String roleType,
            LifecycleOwner owner,
            final VerifyListener verifyListener) {
        CourseVideo course_video = getVideo();
        if (course_video == null) {
            return new MutableLiveData<>();

        }
        String reportUrl = course_video.getReportUrl();
        // A negative position counts as 0, so the reported second is never negative.
        currentPosition = currentPosition < 0 ? 0 : currentPosition;
        boolean canReport = canReport(course_video, roleType);
        if (canReport) {
            final int second = currentPosition / 1000;
            // Reports are deduplicated by whole second and state. For example, calls at 42500 and
            // 42900 ms with the same state both give second 42, so only the first is sent. A
            // change of state within that second is still sent.
            if (second == lastReportSecond && state == lastReportType) {
                return new MutableLiveData<>();
            }
            this.lastReportSecond = second;
            this.lastReportType = state;
            String playingTime = second + "";
            //播放类型为拖动时,要上传拖动前时长
            if (state == 1) {
                videoSeekTime = videoSeekTime < 0 ? 0 : videoSeekTime;
                videoSeekTime = videoSeekTime / 1000;
                playingTime = videoSeekTime + "-" + playingTime;
            }
            int duration = course_video.getDuration();
            // The clip defaults to the whole video as "0_<duration>". It is replaced by
            // "<vbegin>_<vend>" when vbegin >= 0 and vend > 0. For example, vbegin 10 and vend 300
            // give "10_300".
            String clipTime = "0_" + duration;
            if (course_video.getVbegin() >= 0 && course_video.getVend() > 0) {
                clipTime = course_video.getVbegin() + "_" + course_video.getVend();
            }
            String userId = AccountManager.getInstance().getCurrentAccount().getPuid();
            // A null job id becomes "" in the digest. In the URL below, a null job id is written
            // by String.format as the text "null".
            String code = course_video.getJobid() == null ? "" : course_video.getJobid();
            String enc_top = "[" + course_video.getClazzId() + "]";
            String enc_top1 = "[" + userId + "]";
            String enc_top2 = "[" + code + "]";
            String enc_top3 = "[" + course_video.getObjectid() + "]";
            // This is the whole second times 1000, not the raw position. For example, 42900 ms
            // gives 42000.
            String enc_top4 = "[" + second * 1000 + "]";
            String enc_top5 = "[" + "YOUR_ENC_SALT" + "]";
            String enc_top6 = "[" + duration * 1000 + "]";
            String enc_top7 = "[" + clipTime + "]";
            // The digest covers, in this order: class id, user id, job id, object id, position in
            // ms, the fixed salt, duration in ms, and clip time, each in square brackets. Changing
            // the order, the brackets or the units changes the MD5 result.
            String enc = enc_top + enc_top1 + enc_top2 + enc_top3 + enc_top4 + enc_top5 + enc_top6 + enc_top7;
            enc = Md5Utils.md5Hex(enc);
            // duration and isdrag are formatted with %d, so they must stay integers. The other
            // values are inserted as text.
            reportUrl = reportUrl + String.format("?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s" +
                            "&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&rt=%s" +
                            "&dtype=Video&view=json",
                    course_video.getOtherInfo(),
                    playingTime,
                    duration,
                    course_video.getJobid(),
                    clipTime,
                    course_video.getClazzId(),
                    course_video.getObjectid(),
                    userId,
                    state,
                    enc,
                    course_video.getRt());

            return repository.loadTextContent(context, reportUrl, owner, verifyListener);
        }
        return new MutableLiveData<>();
    }

    /**
     * Reporting needs a non-empty report URL and a roleType of exactly "student".
     * needProgressTimer passes comeFrom as the roleType.
     */
    public boolean canReport(CourseVideo courseVideo, String roleType) {
        return !StringUtils3.isEmpty(courseVideo.getReportUrl()) && StringUtils3.equals("student", roleType);
    }

    /**
     * Checks on a new thread whether the file is encrypted, and if so decrypts it. On the main
     * thread it then emits a map with "isEncrypt" and "videoPath". Any exception sets the value to
     * null instead.
     */
    public LiveData<Map<String, Object>> resolveVideoPath(final String filePath) {
        final MutableLiveData<Map<String, Object>> liveData = new MutableLiveData<Map<String, Object>>();
        Observable.create(new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> e) throws Exception {
                // 文件是否被加密
                boolean isEncrypted = EncryptionHelper.getInstance().isEncrypted(filePath);
                // For an encrypted file, the path returned by decrypt is played instead of the
                // original file.
                String videoPath = isEncrypted ? EncryptionHelper.getInstance().decrypt(getApplication(), filePath) : filePath;
                Map<String, Object> map = new HashMap<>();
                map.put("isEncrypt", isEncrypted);
                map.put("videoPath", videoPath);
                e.onNext(map);
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Map<String, Object>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Map<String, Object> map) {
                        liveData.setValue(map);
                    }

                    @Override
                    public void onError(Throwable e) {
                        liveData.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return liveData;
    }


    /**
     * Parses the video JSON on a new thread, using cacheKey as the parser's second argument. On
     * the main thread it stores the video, checks the head-offset version, and then publishes the
     * video. A parse failure publishes null.
     */
    public LiveData<CourseVideo> loadCourseVideo(final String filePath, final String cacheKey) {
        final MutableLiveData<CourseVideo> liveData = new MutableLiveData<CourseVideo>();
        Observable.create(new ObservableOnSubscribe<CourseVideo>() {
            @Override
            public void subscribe(ObservableEmitter<CourseVideo> e) throws Exception {
                CourseVideo courseVideo = VideoJsonParser.parseCourseVideo(filePath, cacheKey);
                e.onNext(courseVideo);
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CourseVideo>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(CourseVideo courseVideo) {
                        // video must be set before saveOffsetVersion, because its reset goes
                        // through savePlayRecord, which reads getVideo.
                        video = courseVideo;
                        saveOffsetVersion(courseVideo);
                        liveData.setValue(courseVideo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        liveData.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return liveData;
    }

    /**
     * 保存片头偏移版本, 版本更新后重置播放记录
     */
    private void saveOffsetVersion(CourseVideo video) {
        // The version is stored per chapter and object id. A missing entry reads as 0, so any
        // positive version seen for the first time also counts as newer.
        int oldVersion = PrefsHelper.getSharedPreferences(getApplication(), CourseVideo.SP_NAME_COURSE_VIDEO)
                .getInt(CourseVideo.SP_KEY_OFFSET_VERSION + "_" + video.getKnowledgeId() + "_" + video.getObjectid(), 0);

        // The new version is written before the comparison below. So the play-record reset happens
        // only once per version increase.
        PrefsHelper.getSharedPreferences(AppLifecycleManager.getInstance().getApplication(), CourseVideo.SP_NAME_COURSE_VIDEO)
                .edit()
                .putInt(CourseVideo.SP_KEY_OFFSET_VERSION + "_" + video.getKnowledgeId() + "_" + video.getObjectid(), video.getHeadOffsetVersion())
                .apply();

        // head offset has been updated
        if (oldVersion >= 0 && video.getHeadOffsetVersion() > oldVersion) {
            // Writes a record at position 0 with max played 0 when the stored version is lower.
            // For example, a stored 2 and a new 3 trigger the reset.
            savePlayRecord(getApplication().getApplicationContext(), 0, 0);
        }
    }

    /**
     * Starts from the record's position, or else from the video's play time converted from seconds
     * to ms. It restarts at 0 when fewer than 1000 ms would remain. For example, a duration of
     * 600000 and a start of 599500 give 0. A duration of 0 or less falls back to the video's
     * duration in ms.
     */
    public long resolveStartTime(Context context, CoursePlayRecord record, long duration) {
        long startTime = playingTimeOf(record);
        if (startTime <= 0) {
            startTime = video.getPlayTime() * 1000;
        }
        duration = duration <= 0 ? video.getDuration() * 1000 : duration;
        if (duration - startTime <= 1_000) {
            startTime = 0;
        }
        if (startTime < 0) {
            startTime = 0;
        }
        return startTime;
    }

    /**
     * Records are looked up by object id, chapter id and the current account's puid, the same keys
     * buildPlayRecord writes.
     */
    public CoursePlayRecord loadPlayRecord(Context context) {
        String userId = AccountManager.getInstance().getCurrentAccount().getPuid();
        return repository.queryPlayRecord(context, video.getObjectid(), video.getKnowledgeId(), userId);
    }


    /**
     * Converts the video's head offset from seconds to ms, with values of 0 or less giving 0. It
     * then raises that to the record's max played time and clamps it to [0, duration ms]. For
     * example, an offset of 20 s, a max played of 45000 and a duration of 300 s give 45000.
     */
    public int resolveHeadOffset(Context context, CoursePlayRecord record) {
        int headOffset = video.getHeadOffset() <= 0 ? 0 : video.getHeadOffset() * 1000;
        long maxPlayedTime = maxPlayedTimeOf(record);
        if (headOffset < maxPlayedTime) {
            headOffset = (int) maxPlayedTime;
        }
        if (headOffset < 0) {
            headOffset = 0;
        }
        if (headOffset > video.getDuration() * 1000) {
            headOffset = video.getDuration() * 1000;
        }
        return headOffset;
    }

    private long maxPlayedTimeOf(CoursePlayRecord record) {
        if (record == null) {
            return 0;
        }
        return record.getMaxPlayedTime();
    }

    /**
     * The duration is stored in ms and the insert time is the current wall-clock time. The user is
     * always the currently signed-in account.
     */
    public CoursePlayRecord buildPlayRecord(CourseVideo courseVideo, long position, int maxPlayedTime) {
        String userId = AccountManager.getInstance().getCurrentAccount().getPuid();
        long insertTime = System.currentTimeMillis();
        CoursePlayRecord playRecord = new CoursePlayRecord();
        playRecord.setVideoId(courseVideo.getObjectid());
        playRecord.setChapterId(courseVideo.getKnowledgeId());
        playRecord.setPuid(userId);
        playRecord.setPlayingTime(position);
        playRecord.setMaxPlayedTime(maxPlayedTime);
        playRecord.setDuration(courseVideo.getDuration() * 1000);
        playRecord.setInsertTime(insertTime);
        playRecord.setVideoName(courseVideo.getTitle());
        return playRecord;
    }

    public void savePlayRecord(
            Context context,
            int position,
            int maxPlayedTime) {

        // Negative positions and a missing video are ignored without writing anything. The write
        // is started on the io scheduler and not waited for.
        if (position < 0) {
            return;
        }
        if (getVideo() == null) {
            return;
        }
        CoursePlayRecord record = buildPlayRecord(getVideo(), position, maxPlayedTime);
        repository.updatePlayRecord(context, record).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    public void clearTempCache(final boolean deleteIfNeed) {
        // Starts a new thread that hands the work to TaskRunner. Only when deleteIfNeed is true
        // and the temp file exists does EncryptionHelper clear it.
        new Thread() {
            @Override
            public void run() {
                TaskRunner.execute(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        File cacheDirectory = StorageDirs.cacheSubdirectory(getApplication(), "temp").getDirectory();
                        File tempVideoFile = new File(cacheDirectory, "a1b2c3d4e5f6g7h8j9k0x");
                        if (tempVideoFile.exists() && deleteIfNeed) {
                            EncryptionHelper.getInstance().clear(tempVideoFile.getAbsolutePath());
                        }
                    }
                });
            }
        }.start();
    }

    public boolean isDoubleSpeedEnabled() {
        // Speed control is off with no video. When a video is loaded, only the exact value "0"
        // turns it off.
        if (video == null) {
            return false;
        }
        return !StringUtils3.equals("0", video.getDoubleSpeed());
    }

    // ====================== 播放页使用的接口 ======================

    @Nullable
    public CourseVideo getCourseVideo() {
        return getVideo();
    }

    public boolean isPendingPlayNext() {
        return pendingPlayNext;
    }

    public void setPendingPlayNext(boolean pendingPlayNext) {
        this.pendingPlayNext = pendingPlayNext;
    }

    public boolean canSpeed() {
        return isDoubleSpeedEnabled();
    }

    /**
     * 只有能上报进度的学生播放时才需要定时上报
     */
    public boolean needProgressTimer(@Nullable CourseVideo video, String comeFrom) {
        // Needs a video and the same rule as canReport, with comeFrom used as the role type.
        return video != null && canReport(video, comeFrom);
    }

    public int getTimerInterval() {
        return getReportInterval();
    }

    public void submitTestAnswer(Context context, @Nullable TestItem item, List<String> answer, String clazzId,
                                 LifecycleOwner owner, VerifyListener verifyListener) {
        reportAnswer(context, item, answer, clazzId, owner, verifyListener);
    }

    /**
     * 下载字幕文件，结果的 data 是本地字幕路径
     */
    public LiveData<Result> loadSubtitles(Context context, LifecycleOwner owner, VerifyListener verifyListener) {
        // Downloads by the current video's media id, so video must be loaded first.
        return loadByMid(context, owner, verifyListener);
    }

    /**
     * 题目数据的结果，由 loadTestItems 请求后发出
     */
    public LiveData<Result> getTestItemsResult() {
        return getResultLiveData();
    }

    /**
     * 请求视频的初始化数据（题目列表），结果发到 getTestItemsResult
     */
    public void loadTestItems(Context context, LifecycleOwner owner, VerifyListener verifyListener) {
        // The outcome arrives on the live data returned by getTestItemsResult, and on success
        // testItems is refilled.
        loadInitData(context, owner, verifyListener);
    }

    public LiveData<Result> submitProgress(Context context, int position, int type, int seekTime, String comeFrom,
                                           LifecycleOwner owner, VerifyListener verifyListener) {
        // type is the report state, where 1 means a drag and seekTime is the position before the
        // drag.
        return reportProgress(context, position, type, seekTime, comeFrom, owner, verifyListener);
    }

    public LiveData<Result> retrySubmit(Context context, String url, LifecycleOwner owner, VerifyListener verifyListener) {
        // Fetches any given URL as text through the repository, with no signing or dedup added.
        return loadByUrl(context, url, owner, verifyListener);
    }

    public void loadNextVideo() {
        requestNextVideo();
    }

    public LiveData<NextPlayerVideo> getNextVideo() {
        return getNextVideoLiveData();
    }

    public LiveData<Map<String, Object>> loadLocalVideo(String filePath) {
        return resolveVideoPath(filePath);
    }

    public CoursePlayRecord getPlayRecord(Context context) {
        return loadPlayRecord(context);
    }

    public int getMaxProgress(Context context, CoursePlayRecord record) {
        // Returns the head offset raised to the furthest played time, as worked out in
        // resolveHeadOffset.
        return resolveHeadOffset(context, record);
    }

    public long getSeekPosition(Context context, CoursePlayRecord record, long duration) {
        return resolveStartTime(context, record, duration);
    }

    public void saveLocalProgress(Context context, int position, int maxPlayedTime) {
        savePlayRecord(context, position, maxPlayedTime);
    }

    public String getNoteContent() {
        // Returns the same JSON as buildVideoJson, or "" when there is no video.
        return buildVideoJson();
    }

    @Nullable
    public List<TestItem> getTestItemsAt(int position, int scene) {
        // Goes through collectPendingItems, so it returns the pending backlog and shares the
        // once-per-second guard.
        return collectPendingItems(position, scene);
    }

    public void setCurrentTestItem(TestItem item) {
        setCurrentItem(item);
    }

    public void clearCurrentTestItem() {
        setCurrentItem(null);
    }

    /**
     * 当前题目答完后标记完成，再找下一道未完成的题
     */
    public void refreshTestItems() {
        // Only marks the current item and its matching pending entry finished.
        markCurrentFinished();
    }

    public void release(boolean encrypted) {
        // The flag goes straight to clearTempCache, which deletes the temp file only when it is
        // true.
        clearTempCache(encrypted);
    }
}
