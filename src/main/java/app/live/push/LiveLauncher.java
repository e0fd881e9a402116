/*
 * Turns a live or replay request into an activity launch. The JSON entry points check and parse
 * the parameters with Gson. dispatchLive and dispatchReplay then initialise the SDK and either
 * launch at once or ask the server first, and checkLiveStatus and checkLivePassword chain
 * asynchronous requests that end in startLiveOrFloat, startVerification or an error toast. The
 * direct launch happens when the request comes from the floating window, or when the room's puid
 * equals the signed-in account's puid. A lazily created static SharedPreferences object, shared by
 * four methods, stores per-account switches for the floating window and for the overlay permission
 * prompt.
 */
package app.live.push;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LaunchLiveActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveVerificationActivity;
import com.elnoren.mobile.rklive.bean.response.LivePwd;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import d.g.w.e1.liveapi.LiveApi;
import d.g.w.e1.model.ModeState;
import app.main.sdk.engine.manager.SdkManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 直播与回放的启动入口，以及浮窗开关状态的保存
 */
public class LiveLauncher {
    /**
     * Created on first use by whichever of the four preference methods runs first, from the
     * application context, and reused afterwards; all four read and write the one file named
     * PREFS_NAME.
     */
    public static SharedPreferences prefs;
    public static final String PREFS_NAME = "sp_float_view_open_status";
    /**
     * These keys are prefixes: every preference method appends the signed-in account's puid, so
     * each account keeps its own values.
     */
    public static final String PREFS_OPEN_KEY = "sp_key_float_view_open_status";
    public static final String PREFS_REQUEST_OVERLAY_KEY = "sp_key_request_overlay_permission";

    /**
     * 打开直播
     *
     * @param context    上下文
     * @param showInvite 是否显示邀请按钮
     */
    public static void openLive(Context context, String showInvite,String liveType,String webPath) {
        // Starts LaunchLiveActivity without asking for a result; as startLiveActivity shows,
        // liveType ends up in the source extra and webPath in the sourceKey extra.
        startLiveActivity(context, showInvite,liveType,webPath,false,0);
    }

    /**
     * 打开直播
     *
     * @param context    上下文
     * @param showInvite 是否显示邀请按钮
     */
    public static void openLive(Context context, String showInvite,String liveType,String webPath, boolean isForResult, int requestCode) {
        // Same as the four-argument form, but a result with requestCode is requested when
        // isForResult is true and context is an Activity.
        startLiveActivity(context, showInvite,liveType,webPath,isForResult,requestCode);
    }

    /**
     * 直播与回放房间判断
     *
     * @param context    上下文
     * @param liveParamsStr 直播参数
     */
    public static void openLiveFromJson(Context context, String liveParamsStr, String subTitle){
        // Treated as a normal in-app request: startFromFloatView is false, so the ownership and
        // server checks apply, and checkPwd false sends any room that needs a password straight to
        // the verification screen.
        openLiveFromJson(context, liveParamsStr, subTitle , false,false,false);
    }

    /**
     * 直播与回放房间判断
     *
     * @param context    上下文
     * @param liveParamsStr 直播参数
     */
    public static void openLiveFromJsonFlag(Context context, String liveParamsStr, String subTitle,boolean checkPwd){
        // Like the three-argument form but forwards checkPwd, which lets a password already in the
        // JSON be checked with the server instead of opening the verification screen.
        openLiveFromJson(context, liveParamsStr, subTitle , false ,false,checkPwd);
    }

    /**
     * 直播与回放房间判断
     *
     * @param context    上下文
     * @param liveParamsStr 直播参数
     */
    public static void openLiveDefault(Context context, String liveParamsStr, String subTitle){
        // Makes the same call as openLiveFromJson(context, liveParamsStr, subTitle).
        openLiveFromJson(context, liveParamsStr, subTitle , false,false,false);
    }
    /**
     * 直播与回放房间判断
     *
     * @param context    上下文
     * @param liveParamsStr 直播参数
     */
    public static void openReplayFromJson(Context context, String liveParamsStr, String subTitle, boolean checkPwd){
        // Replay counterpart of openLiveFromJsonFlag; dispatchReplay also refuses to start while
        // ReplyLoaderCallback reports busy.
        openReplayFromJson(context, liveParamsStr, subTitle , false,false,checkPwd);
    }

    /**
     * 直播与回放房间判断
     *
     * @param context    上下文
     * @param liveParamsStr 直播参数
     * @param isFromFloatView 是否从浮窗进入直播页
     */
    public static void openLiveFromJson(Context context, String liveParamsStr, String subTitle , boolean isFromFloatView,boolean startFromFloatView,boolean checkPwd) {
        // Null or empty input is rejected with a toast before any parsing.
        if(StringUtils2.isEmpty(liveParamsStr)){
            ToastUtils2.show(context, R.string.live_params_error);
            return;
        }

        try {
            // Building a JSONObject first makes malformed text throw here; the catch only prints
            // the stack trace, so invalid JSON shows no toast, unlike empty input.
            JSONObject json = new JSONObject(liveParamsStr);
            Gson gson = GsonProvider.getGson();
            // Gson maps the re-serialised JSON onto LiveParams, but the original liveParamsStr is
            // what gets forwarded to the launch.
            LiveParams liveParams = gson.fromJson(json.toString(),LiveParams.class);
            if (liveParams == null) {
                ToastUtils2.show(context, R.string.live_params_error);
                return;
            }
            dispatchLive(context, liveParamsStr, liveParams, subTitle , isFromFloatView , startFromFloatView,checkPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直播与回放房间判断
     *
     * @param context    上下文
     * @param liveParamsStr 直播参数
     */
    public static void openReplayFromJson(Context context, String liveParamsStr, String subTitle , boolean isFromFloatView,boolean startFromFloatView,boolean checkPwd) {
        if(StringUtils2.isEmpty(liveParamsStr)){
            ToastUtils2.show(context, R.string.live_params_error);
            return;
        }
        
        try {
            // Parsed exactly as in openLiveFromJson; only the dispatch target differs.
            JSONObject json = new JSONObject(liveParamsStr);
            Gson gson = GsonProvider.getGson();
            LiveParams liveParams = gson.fromJson(json.toString(),LiveParams.class);
            if (liveParams == null) {
                ToastUtils2.show(context, R.string.live_params_error);
                return;
            }
            dispatchReplay(context, liveParamsStr, liveParams, subTitle, isFromFloatView, startFromFloatView,checkPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides how a live room opens, after the SDK is initialised. A request from the floating
     * window (startFromFloatView true) or for a room whose puid matches the signed-in account
     * launches at once. Any other room goes through checkLiveStatus, which needs context to be a
     * LifecycleOwner.
     */
    public static void dispatchLive(Context context, String liveParamsStr, LiveParams liveParams
                             , String subTitle , boolean isFromFloatView,boolean startFromFloatView,boolean checkPwd) {
        initLiveSdk();
        if(startFromFloatView){
            startLiveOrFloat(context, "live" , liveParamsStr, liveParams, subTitle,startFromFloatView);
        }else{
            if(isSameUser(liveParams)){
                startLiveOrFloat(context, "live" , liveParamsStr, liveParams, subTitle,startFromFloatView);
            }else{
                checkLiveStatus(context, "live" , liveParamsStr, liveParams, subTitle,startFromFloatView,checkPwd);
            }
        }
    }

    /**
     * Same routing as dispatchLive with method "replay", preceded by a busy check: when
     * ReplyLoaderCallback.isBusy() is true, handleBusy receives the context and nothing is
     * launched.
     */
    public static void dispatchReplay(Context context, String liveParamsStr, LiveParams liveParams
                             , String subTitle , boolean isFromFloatView,boolean startFromFloatView,boolean checkPwd) {
        initLiveSdk();
        if(ReplyLoaderCallback.isBusy()){
            ReplyLoaderCallback.handleBusy(context);
        }else{
            if(startFromFloatView){
                startLiveOrFloat(context, "replay" , liveParamsStr, liveParams, subTitle, startFromFloatView);
            }else{
                if(isSameUser(liveParams)){
                    startLiveOrFloat(context, "replay" , liveParamsStr, liveParams, subTitle, startFromFloatView);
                }else{
                    checkLiveStatus(context, "replay", liveParamsStr, liveParams, subTitle,startFromFloatView,checkPwd);
                }
            }
        }
    }



    /**
     * The method extra is always "live", while the caller's method argument is stored as source
     * and liveParamsStr as sourceKey. When isForResult is true but context is not an Activity, the
     * flag is ignored and a plain start is made.
     */
    public static void startLiveActivity(Context context , String showInvite,String method,String liveParamsStr  , boolean isForResult, int requestCode){
        initLiveSdk();
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        intent.putExtra("method", "live");
        intent.putExtra("showInvite",showInvite);
        intent.putExtra("source",method);
        intent.putExtra("sourceKey",liveParamsStr);
        if(isForResult && context instanceof Activity){
            ((Activity)context).startActivityForResult(intent,requestCode);
        }else{
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application context.
            if(!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Opens LiveVerificationActivity with method, both forms of the parameters, the subtitle and
     * the floating-window flag packed into one Params extra under the key params, with no launch
     * flags added.
     */
    public static void startVerification( Context context
                            , String method
                            , String liveParamsStr
                            , LiveParams liveParams
                            , String subTitle
                            , boolean isFromFloatView){
        Intent intent = new Intent(context, LiveVerificationActivity.class);
        final LiveVerificationActivity.Params params = new LiveVerificationActivity.Params();
        params.setMethod(method);
        params.setLiveParamsStr(liveParamsStr);
        params.setLiveParams(liveParams);
        params.setSubTitle(subTitle);
        params.setStartFromFloatView(isFromFloatView);
        intent.putExtra("params",params);
        context.startActivity(intent);
    }

    /**
     * Final launch reached from dispatchLive, dispatchReplay, checkLiveStatus and
     * checkLivePassword; it passes method ("live" or "replay"), both the raw string and the parsed
     * LiveParams, the subtitle and the floating-window flag to LaunchLiveActivity.
     */
    public static void startLiveOrFloat( Context context
                                , String method
                                , String liveParamsStr
                                , LiveParams liveParams
                                , String subTitle
                                , boolean isFromFloatView){
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        intent.putExtra("method", method);
        intent.putExtra("liveParamsStr", liveParamsStr);
        intent.putExtra("liveParams", liveParams);
        intent.putExtra("subTitle", subTitle);
        intent.putExtra("isStartFromFloatView", isFromFloatView);
        if(isFromFloatView){
            //从浮窗进入时，优先用当前的Activity启动
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            // For a floating-window request the caller's context is bypassed; the current activity
            // tracked by AppLifecycleManager starts the intent when it exists and is not
            // finishing.
            if(activity != null && !activity.isFinishing()){
                // REORDER_TO_FRONT brings an existing LaunchLiveActivity in the task to the front
                // instead of creating a second instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }else{
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // With no usable activity the launch falls back to AppLifecycleManager's context,
                // so NEW_TASK is added to allow a start from outside an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppLifecycleManager.getInstance().getContext().startActivity(intent);
            }
        }else{
            // A normal request uses the caller's context as given, with no extra flags.
            context.startActivity(intent);
        }
    }

    /**
     * Asks the server whether the room needs a password before launching. context is cast to
     * LifecycleOwner before observing, so any other context throws ClassCastException.
     */
    public static void checkLiveStatus( Context context
                                    , final String method
                                    , final String liveParamsStr
                                    , LiveParams params , final String subTitle,final boolean isFromFloatView
                                        ,boolean checkPwd){
        ApiClient.forBaseUrl("https://live.example/")
                .create(LiveApi.class)
                .checkNewLivePwd(params.getLiveId())
                .observe((LifecycleOwner)context, new Observer<Resource2<PwdVerification>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<PwdVerification> resource) {
                        // Null and loading updates carry no result, so they are skipped and the
                        // observer waits for a success or error update.
                        if(resource == null || resource.isLoading())return;
                        if (resource.isSuccess()) {
                            PwdVerification verification = resource.data;
                            if (verification == null) {
                                ToastUtils2.show(context, R.string.live_open_error);
                                return;
                            }
                            // When a password is needed and checkPwd is false, the verification
                            // screen opens. When checkPwd is true and the params carry an empty
                            // pwd, the verification screen also opens. When checkPwd is true and a
                            // pwd is present, checkLivePassword validates it. A room needing no
                            // password launches directly.
                            if (verification.needVerify()) {
                                if(checkPwd){
                                    if(StringUtils3.isEmpty(params.getPwd())){
                                        startVerification(context,method,liveParamsStr,params,subTitle,isFromFloatView);
                                        return;
                                    }
                                    checkLivePassword(context,method,liveParamsStr,params, subTitle,isFromFloatView);
                                }else{
                                    startVerification(context,method,liveParamsStr,params,subTitle,isFromFloatView);
                                }
                            } else {
                                startLiveOrFloat(context,method,liveParamsStr,params,subTitle ,isFromFloatView);
                            }
                        } else if (resource.isError()) {
                            // A failed request shows the same toast as a null verification body
                            // and launches nothing.
                            ToastUtils2.show(context,R.string.live_open_error);
                        }
                    }
                });
    }

    /**
     * Sends the liveId and the pwd carried in the params for server-side checking, with the same
     * LifecycleOwner requirement as checkLiveStatus. The outcome is posted on the default EventBus
     * as a ModeState: 1 after a valid password, 0 for a null body, an invalid password or a
     * request error. Only the valid case goes on to startLiveOrFloat; the others show the
     * password-error toast.
     */
    public static void checkLivePassword( Context context
                                    , final String method
                                    , final String liveParamsStr
                                    , LiveParams params , final String subTitle,final boolean isFromFloatView){
        ApiClient.forBaseUrl("https://zhibo.example/")
                .create(LiveApi.class)
                .checkLivePwd(params.getLiveId(),params.getPwd())
                .observe((LifecycleOwner) context, new Observer<Resource2<LivePwd>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<LivePwd> resource) {
                        if(resource == null || resource.isLoading())return;
                        if (resource.isSuccess()) {
                            LivePwd livePwd = resource.data;
                            if (livePwd == null) {
                                EventBus.getDefault().post(new ModeState(0));
                                ToastUtils2.show(context, R.string.live_pwd_error);
                                return;
                            }
                            if (livePwd.isValidate()){
                                EventBus.getDefault().post(new ModeState(1));
                                startLiveOrFloat(context, method, liveParamsStr,  params , subTitle , isFromFloatView);
                            }else{
                                EventBus.getDefault().post(new ModeState(0));
                                ToastUtils2.show(context, R.string.live_pwd_error);
                                return;
                            }
                        } else if (resource.isError()) {
                            EventBus.getDefault().post(new ModeState(0));
                            ToastUtils2.show(context, R.string.live_pwd_error);
                            return;
                        }
                    }
                });
    }


    /**
     * Runs at the start of dispatchLive, dispatchReplay and startLiveActivity, so the SDK's init
     * is called before LaunchLiveActivity opens on those paths.
     */
    public static void initLiveSdk() {
        SdkManager.getInstance().init();
    }

    public static void setFloatViewOpen(Context context, boolean isOpen) {
        // The application context is used so the static prefs field never keeps an Activity alive.
        context = context.getApplicationContext();
        if(prefs == null){
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Example: puid "1001" gives the key "sp_key_float_view_open_status1001", so switching
        // accounts reads a different value; AccountManager must hold an account here, since
        // getPuid is called on it directly.
        String key = PREFS_OPEN_KEY + AccountManager.getInstance().getAccount().getPuid();
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // isFloatViewOpen at once.
        prefs.edit().putBoolean(key, isOpen).apply();
    }

    public static boolean isFloatViewOpen(Context context) {
        context = context.getApplicationContext();
        if(prefs == null){
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        String key = PREFS_OPEN_KEY + AccountManager.getInstance().getAccount().getPuid();
        // Defaults to true, so an account that never set the switch sees the floating window as
        // open.
        return prefs.getBoolean(key, true);
    }

    /**
     * Whether the overlay permission may still be asked for; false once the user declined it.
     */
    public static boolean shouldRequestOverlay(Context context) {
        context = context.getApplicationContext();
        if(prefs == null){
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        String key = PREFS_REQUEST_OVERLAY_KEY + AccountManager.getInstance().getAccount().getPuid();
        // Also defaults to true; it becomes false only after setShouldRequestOverlay(context,
        // false) for this account.
        return prefs.getBoolean(key, true);
    }

    /**
     * Stores the overlay prompt switch under the same per-account key scheme and in the same file
     * as setFloatViewOpen.
     */
    public static void setShouldRequestOverlay(Context context, boolean shouldRequest) {
        context = context.getApplicationContext();
        if(prefs == null){
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        String key = PREFS_REQUEST_OVERLAY_KEY + AccountManager.getInstance().getAccount().getPuid();
        prefs.edit().putBoolean(key, shouldRequest).apply();
    }

    /**
     * True only when params is non-null and its puid, turned into a string by concatenation,
     * equals the account's puid string; for example, a puid value 1001 becomes "1001" and matches
     * an account puid "1001".
     */
    public static boolean isSameUser(LiveParams params){
        return params != null && StringUtils3.isEqual("" + params.getPuid(),AccountManager.getInstance().getAccount().getPuid());
    }


}
