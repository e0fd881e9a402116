/*
 * Decides which live or replay screen to open and starts it. The classic path runs from launchLive
 * or start through launchLiveChecked to checkLiveStatus, which fetches the stream's live status;
 * dispatchLiveStatus then sends status 4 to launchReplay and any other known status to
 * launchLiveWithStatus. Both of those call isOwnLive: the current account's own live opens at once
 * through launchByType, while any other live first goes through checkVerification and, when the
 * server asks for it, verifyPassword or the verification screen. Type 0 means live play and type 1
 * means replay throughout. The Rk46 path skips these checks: openCourseRoom starts live play, and
 * openChapterLive prefers a local, unzipped download over the online replay.
 */
package app.course;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.rklive.Rk46LiveParams;
import com.elnoren.mobile.rklive.Rk46LivePlayActivity;
import com.elnoren.mobile.rklive.Rk46LiveReplayActivity;
import com.elnoren.mobile.rklive.Rk46LocalParams;
import com.elnoren.mobile.rklive.RkChapterEntity;
import com.elnoren.mobile.rklive.RkLivePlayActivity;
import com.elnoren.mobile.rklive.RkLiveReplayActivity;
import com.elnoren.mobile.rklive.RkLiveVerificationActivity;
import com.elnoren.mobile.rklive.RkParams;
import com.elnoren.mobile.rklive.bean.response.LivePwd;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;
import com.elnoren.study.account.AccountManager;

import app.net.ApiClient;
import app.util2.ToastUtils2;
import d.g.w.e1.model.ModeState;
import app.util2.StringUtils3;
import d.g.w.e1.liveapi.LiveApi;
import app.course.api.LivePwdApi;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveLauncher {

    // Used when the live status could not be determined
    public static final int STATUS_UNKNOWN = 3856;

    /**
     * Passes checked as false, so whenever verification is needed the verification screen opens,
     * even if params already carries a password.
     */
    public static void launchLive(Context context, LiveParams params, String title) {
        launchLiveChecked(context, params, title, false);
    }

    /**
     * Same as launchLive.
     */
    public static void start(Context context, LiveParams params, String title) {
        launchLive(context, params, title);
    }

    /**
     * Play type 0 of a classical course: the course's live room.
     */
    public static void openCourseRoom(Context context, RkParams rkParams, Rk46LiveParams liveParams) {
        startRk46LivePlay(context, rkParams, liveParams);
    }

    /**
     * Play type 1 of a classical course: one chapter, from its download when there is one.
     */
    public static void openChapterLive(Context context, RkParams rkParams, Rk46LiveParams liveParams) {
        launchRkReplay(context, rkParams, liveParams);
    }

    /**
     * checked becomes needPwd in checkLiveStatus and checkNeed in the later steps, where it lets a
     * password already held in liveParams be checked without opening the verification screen.
     */
    public static void launchLiveChecked(Context context, LiveParams liveParams, String title, boolean checked) {
        checkLiveStatus(context, liveParams, title, checked);
    }

    public static void launchRkReplay(Context context, RkParams rkParams, Rk46LiveParams replayParams) {
        ChapterDbHelper chapterDbHelper = ChapterDbHelper.getInstance(context);
        // Matches only a chapter of the current account with download_status 2 and unzip_status 1,
        // the same condition RkSelectDownloadAdapter uses for a finished download; when a row
        // matches, the local replay plays its file, otherwise the online replay opens.
        String selection = "puid=" + DatabaseUtils.sqlEscapeString(
                String.valueOf(AccountManager.getInstance().getCurrentAccount().getPuid())) +
                " and course_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(rkParams.getCourseId())) +
                " and id=" + DatabaseUtils.sqlEscapeString(String.valueOf(rkParams.getChapterId())) +
                " and download_status=2" +
                " and unzip_status=1";
        List<RkChapterEntity> chapters = chapterDbHelper.query(selection);
        if (chapters != null && chapters.size() > 0) {
            RkChapterEntity chapterEntity = chapters.get(0);
            // Course and chapter ids come from rkParams, course name and file path from the stored
            // row, and the sub room id from replayParams.
            Rk46LocalParams params = new Rk46LocalParams();
            params.setCourseId(rkParams.getCourseId());
            params.setChapterId(rkParams.getChapterId());
            params.setCourseName(chapterEntity.getCourseName());
            params.setFilePath(chapterEntity.getFilePath());
            params.setSubRoomId(replayParams.getSub_roomid());
            startLocalReplay(context, params);
        } else {
            startRk46Replay(context, rkParams, replayParams);
        }
    }

    /**
     * context is cast to LifecycleOwner to observe the request, so it must implement that
     * interface; null params show a toast before any request is made.
     */
    public static void checkLiveStatus(Context context, LiveParams params, String title, boolean needPwd) {
        if (params == null) {
            ToastUtils2.showToast(context, R.string.live_params_empty);
            return;
        }
        ApiClient.forBaseUrl("https://live.platform.example/").create(LiveApi.class)
                .getLiveStatusByStream(params.getStreamName(), params.getVdoid())
                .observe((LifecycleOwner) context, result -> {
                    // Every failure, whether a null result, an error, bad JSON, or a blank or
                    // non-numeric livestatus, ends as STATUS_UNKNOWN and so as the status error
                    // toast; a result that is neither successful nor an error does nothing.
                    if (result == null) {
                        dispatchLiveStatus(context, params, title, needPwd, STATUS_UNKNOWN);
                        return;
                    }
                    if (result.isSuccessful()) {
                        try {
                            // The body is read as a JSON object whose "livestatus" string holds
                            // the status number, e.g. {"livestatus":"4"} gives 4 and takes the
                            // replay path.
                            JSONObject jsonObject = new JSONObject(result.data);
                            String livestatus = jsonObject.optString("livestatus");
                            if (StringUtils3.isBlank(livestatus)) {
                                dispatchLiveStatus(context, params, title, needPwd, STATUS_UNKNOWN);
                            } else {
                                // A non-numeric livestatus throws NumberFormatException, which the
                                // catch below also handles.
                                dispatchLiveStatus(context, params, title, needPwd,
                                        Integer.parseInt(livestatus));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            dispatchLiveStatus(context, params, title, needPwd, STATUS_UNKNOWN);
                            e.printStackTrace();
                        }
                    } else if (result.isError()) {
                        dispatchLiveStatus(context, params, title, needPwd, STATUS_UNKNOWN);
                    }
                });
    }

    /**
     * Reached for every known status other than 4; it uses type 0, so it always ends in live play.
     */
    public static void launchLiveWithStatus(Context context, LiveParams liveParams, String title, boolean checkNeed,
                                             int status) {
        boolean own = isOwnLive(liveParams);
        if (own) {
            launchByType(context, 0, liveParams, title, status);
        } else {
            checkVerification(context, 0, liveParams, title, checkNeed, status);
        }
    }

    /**
     * STATUS_UNKNOWN is tested first so the error value never reaches the live or replay paths.
     */
    public static void dispatchLiveStatus(Context context, LiveParams liveParams, String title, boolean checkPwd,
                                           int status) {
        if (status == STATUS_UNKNOWN) {
            ToastUtils2.showToast(context, R.string.live_status_error);
            return;
        }
        // Status 4 opens the replay
        if (status == 4) {
            launchReplay(context, liveParams, title, checkPwd, status);
        } else {
            launchLiveWithStatus(context, liveParams, title, checkPwd, status);
        }
    }

    public static void startLivePlay(Context context, LiveParams params, String title, int status) {
        // Status 0 shows the not-started toast instead of opening the player; any other status
        // opens RkLivePlayActivity.
        if (status == 0) {
            ToastUtils2.showToast(context, R.string.ys_live_not_start);
        } else {
            Intent intent = new Intent(context, RkLivePlayActivity.class);
            intent.putExtra("live_params", params);
            intent.putExtra("title", title);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only in that case; the other start methods use the same check.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Same as launchLiveWithStatus but with type 1, so it ends in RkLiveReplayActivity.
     */
    public static void launchReplay(Context context, LiveParams params, String title, boolean checkNeed, int status) {
        boolean own = isOwnLive(params);
        if (own) {
            launchByType(context, 1, params, title, status);
        } else {
            checkVerification(context, 1, params, title, checkNeed, status);
        }
    }

    /**
     * type passes through unchanged to the screen that finally opens; as in checkLiveStatus,
     * context must be a LifecycleOwner.
     */
    public static void checkVerification(Context context, int type, LiveParams params, String title, boolean checkNeed,
                                          int status) {
        ApiClient.forBaseUrl("https://live.platform.example/").create(LivePwdApi.class)
                .checkNewPwd(params.getLiveId())
                .observe((LifecycleOwner) context, result -> {
                    // Null and loading results are skipped so only the final success or error is
                    // handled.
                    if (result == null || result.isLoading()) return;
                    if (result.isSuccessful()) {
                        PwdVerification verification = result.data;
                        if (verification == null) {
                            ToastUtils2.showToast(context, R.string.live_open_error);
                            return;
                        }
                        // When the server asks for verification, a checkNeed of true with a
                        // non-empty password already in params sends it to verifyPassword, and
                        // otherwise the verification screen opens; when no verification is needed
                        // the target screen opens directly.
                        if (verification.needVerify()) {
                            if (checkNeed) {
                                if (StringUtils3.isEmpty(params.getPwd())) {
                                    startVerificationActivity(context, type, params, title);
                                } else {
                                    verifyPassword(context, type, params, title, status);
                                }
                            } else {
                                startVerificationActivity(context, type, params, title);
                            }
                        } else {
                            launchByType(context, type, params, title, status);
                        }
                    } else if (result.isError()) {
                        ToastUtils2.showToast(context, R.string.live_open_error);
                    }
                });
    }

    /**
     * Posts ModeState(1) and then launches when the server validates the password; a null body, a
     * rejected password or a request error posts ModeState(0) and shows the password error toast
     * instead.
     */
    public static void verifyPassword(Context context, int type, LiveParams params, String title, int status) {
        ApiClient.forBaseUrl("https://zhibo.platform.example/").create(LivePwdApi.class)
                .checkPwd(params.getLiveId(), params.getPwd())
                .observe((LifecycleOwner) context, result -> {
                    if (result == null ||
                            result.isLoading()) return;
                    if (result.isSuccessful()) {
                        LivePwd livePwd = result.data;
                        if (livePwd == null) {
                            EventBus.getDefault().post(new ModeState(0));
                            ToastUtils2.showToast(context, R.string.live_pwd_error);
                            return;
                        }
                        if (livePwd.isValidate()) {
                            EventBus.getDefault().post(new ModeState(1));
                            launchByType(context, type, params, title, status);
                        } else {
                            EventBus.getDefault().post(new ModeState(0));
                            ToastUtils2.showToast(context, R.string.live_pwd_error);
                        }
                    } else if (result.isError()) {
                        EventBus.getDefault().post(new ModeState(0));
                        ToastUtils2.showToast(context, R.string.live_pwd_error);
                    }
                });
    }

    public static void startVerificationActivity(Context context, int type, LiveParams params, String title) {
        Intent intent = new Intent(context, RkLiveVerificationActivity.class);
        // The type, params and title travel together in one Params object under the "params"
        // extra.
        RkLiveVerificationActivity.Params verificationParams = new RkLiveVerificationActivity.Params();
        verificationParams.setType(type);
        verificationParams.setLiveParams(params);
        verificationParams.setTitle(title);
        intent.putExtra("params", verificationParams);
        context.startActivity(intent);
    }

    /**
     * Local replays carry only localParams, with rkParams and replayParams null and is_local true.
     */
    public static void startLocalReplay(Context context, Rk46LocalParams localParams) {
        startRk46ReplayActivity(context, null, null, true, localParams);
    }

    public static void startRk46Replay(Context context, RkParams rkParams, Rk46LiveParams replayParams) {
        startRk46ReplayActivity(context, rkParams, replayParams, false, null);
    }

    /**
     * All four extras are always put, so the unused ones are null: online replays leave
     * local_params null, and local ones leave rk_params and live_params null.
     */
    public static void startRk46ReplayActivity(Context context, RkParams rkParams, Rk46LiveParams replayParams,
                                                boolean isLocal, Rk46LocalParams localParams) {
        Intent intent = new Intent(context, Rk46LiveReplayActivity.class);
        intent.putExtra("rk_params", rkParams);
        intent.putExtra("live_params", replayParams);
        intent.putExtra("is_local", isLocal);
        intent.putExtra("local_params", localParams);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startLiveReplayActivity(Context context, LiveParams params, String title) {
        Intent intent = new Intent(context, RkLiveReplayActivity.class);
        intent.putExtra("live_params", params);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Type 0 opens live play, which still checks status for 0; any other type opens the replay
     * screen, which ignores status.
     */
    public static void launchByType(Context context, int type, LiveParams liveParams, String title, int status) {
        if (type == 0) {
            startLivePlay(context, liveParams, title, status);
        } else {
            startLiveReplayActivity(context, liveParams, title);
        }
    }

    public static void startRk46LivePlay(Context context, RkParams rkParams, Rk46LiveParams liveParams) {
        Intent intent = new Intent(context, Rk46LivePlayActivity.class);
        intent.putExtra("rk_params", rkParams);
        intent.putExtra("live_params", liveParams);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * False for null params; otherwise the live's puid is turned into a string with "" + (a puid
     * of 1234 becomes "1234") and compared with the current account's puid.
     */
    public static boolean isOwnLive(LiveParams liveParams) {
        return liveParams != null &&
                StringUtils3.isEqual("" + liveParams.getPuid(),
                        AccountManager.getInstance().getCurrentAccount().getPuid());
    }
}
