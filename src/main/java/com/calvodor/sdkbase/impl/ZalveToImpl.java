/*
 * Holds the SDK's process-wide login state in static fields and drives its lifecycle. init checks
 * its arguments and that it runs in the main process, stores the account in BaseConfig, registers
 * mCallBack with BaseHttpManager and marks the status Sucess. HTTP results later reach mCallBack,
 * which either applies a fresh profile, falls back to values cached in config through
 * doOfflineInit, or resets to Idle and reports a mapped error code. A successful profile starts
 * the LPS connection and requests messages. registerMessageListener feeds LPS connection, auth and
 * message events back into the HTTP kit and BaseMessageManager, while unInit and
 * httpResponseOnAccountAbnormal tear the state down.
 */
package com.calvodor.sdkbase.impl;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.calvodor.android.lps.ConnectState;
import com.calvodor.android.lps.LPS;
import com.calvodor.android.lps.RKPushMessageListener;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.http.BaseHttpManager;
import com.calvodor.sdkbase.http.ZalveToHttpKit;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.calvodor.sdkbase.interfaces.ZalveToFatalExceptionCallBack;
import com.calvodor.sdkbase.interfaces.ZalveToLogCallBack;
import com.calvodor.sdkbase.interfaces.ZalveToReceivedUserDefinedMsgCallBack;
import com.calvodor.sdkbase.thirdpush.ThirdPartPushManager;
import com.calvodor.sdkbase.util.BaseConfig;
import com.calvodor.sdkbase.util.SystemInfo;
import com.calvodor.sdkbase.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ZalveToImpl {
    public static final String TAG = ZalveToImpl.class.getSimpleName();

    /**
     * Passed both to the LPS constructor and to LPS.registerNPSMessageListener, so the connection
     * and the listener use the same key.
     */
    public final static String TYPE = "vnd.android.calvodor.lps/rongkebasecloud";
    public static final String SDK_VERSION = "3.2.6.1";

    public static final int MSG_WHAT_ZALVETO_INIT = 1;

    /**
     * Application context stored by init. registerLogReciver uses it without a null check, so init
     * must have received a non-null context first.
     */
    public static Context context;

    // my profile varaible
    public static String userName;
    /**
     * Filled from the HTTP result map or from config. getPwd falls back to config while this is
     * empty.
     */
    public static String pwd;
    public static String session;
    public static String uid;
    /**
     * Only setRootHost writes rootHost and rootPort, and only for a non-empty host with a positive
     * port.
     */
    public static String rootHost;
    public static int rootPort;

    // enterprise config;
    public static String enterprisekey;

    /**
     * One LPS instance per process, created at class load. Each successful profile calls init and
     * startLPS on it, and unInit calls lps.unInit.
     */
    public static final LPS lps = new LPS(TYPE);
    public static BaseConfig config;

    // http kit obj
    public static ZalveToHttpKit zalveToHttpKit;

    @SuppressWarnings("rawtypes")
	public static volatile InitStatus initStatus = InitStatus.Idle;
    
    public static boolean debugEnabled = false;
    
    /**
     * Holds the callback from the most recent init call. sendMessage reports every later init
     * result to it.
     */
    public static InitCallBack mInitCallBack;    
    
    /**
     * Guarded by the synchronized registerLogReciver, so the log receiver is registered at most
     * once and is unregistered only while registered.
     */
    public static boolean isRegistedLog = false;

    // 本地日志广播
    public static final String BROADRECEIVER_ACTION_LOG = "action_remote_log";
    /**
     * Extra keys read by internalBroadReceiver. A missing level falls back to 3.
     */
    public static final String BROADRECEIVER_ACTION_LOG_KEY_LEVEL = "remote_log_key_level";
    public static final String BROADRECEIVER_ACTION_LOG_KEY_TAG = "remote_log_key_tag";
    public static final String BROADRECEIVER_ACTION_LOG_KEY_CONTENT = "remote_log_key_content";

    // /////////////////// above impl varaible field ////////////////////////
    public static int createGroupMaxNum = 0;
    /**
     * Values from the profile response. Zero means unknown, and the getters below then fall back
     * to config and then to fixed defaults.
     */
    public static int groupUsersMaxNum = 0;
    public static long mediaMmsMaxSize = 0;
    public static int audioMmsDurationMaxNum = 0;
    public static int videoMmsDurationMaxNum = 0;
    /**
     * Both profile handlers overwrite this with revinter, or 0 when that key is absent.
     * getRevokeMessageTimeout then falls back to config and finally to 120.
     */
    public static long revokeMessageTimeout = 120;
    public static boolean isSupportHistoryMessage = false;
    public static ZalveToFatalExceptionCallBack mAccountFatalCallBack;
    /**
     * Set to true once the fatal callback has fired and reset to false after a successful profile,
     * so the app is told at most once per login.
     */
    public static boolean mIsDoFatalCallBack = false;

    // 存放消息回调方法
    public static HashMap<Integer, ZalveTo.MessageCallBack> messageCallBacks = new HashMap<Integer, ZalveTo.MessageCallBack>();
    /**
     * Serves both as the registered flag and as the lock object in registerMessageListener.
     */
    public static final AtomicBoolean registerMessageListener = new AtomicBoolean(false);
    
    /**
     * The TreeSet keeps the entries in ascending order, so getZalveToTypeString always emits them
     * as 0,1,2,3.
     */
    public static TreeSet<Integer> zalveToModelTypes;
    static {
    	zalveToModelTypes = new TreeSet<Integer>();
    	zalveToModelTypes.add(0);
    	zalveToModelTypes.add(1);
    	zalveToModelTypes.add(2);
    	zalveToModelTypes.add(3);
    }

    // 阶段信息
    public static enum InitStatus {
        /**
         * Sucess is spelled this way everywhere the status is compared, so any rename must cover
         * all of those uses.
         */
        Idle, Progress, Fail, Sucess;
    };

    public interface ZalveToSendUserMsgCallBack {
        void onFailed(int errorCode);

        void onSuccess(Object result);

        void onThreadProgress(Progress progress);
    }

    /**
     * Re-logs broadcasts sent with BROADRECEIVER_ACTION_LOG through ZalveToLog. registerLogReciver
     * attaches and detaches it.
     */
    public static BroadcastReceiver internalBroadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADRECEIVER_ACTION_LOG.equals(action)) {
                // When no level extra is present the entry is logged at level 3.
                int level = intent.getIntExtra(BROADRECEIVER_ACTION_LOG_KEY_LEVEL, 3);
                String tag = intent.getStringExtra(BROADRECEIVER_ACTION_LOG_KEY_TAG);
                String content = intent.getStringExtra(BROADRECEIVER_ACTION_LOG_KEY_CONTENT);
                ZalveToLog.log(level, tag, content);
            }
        }
    };

    // ///////////////////////////////////////////// self init method

    /**
     * 手动设置debug模式， 默认未false
     * 
     * @param mode
     */
    public static void setDebugMode(boolean mode) {
    	debugEnabled = mode;
    	
        // Sends the same flag to LPS and to the foundation logger, so all three debug switches
        // stay in step.
        LPS.setDebug(debugEnabled);
        com.calvodor.foundation.common.util.ZalveToLog.setDebug(debugEnabled);
    }
    
    /**
     * 获取debug 状态
     * 
     * @return
     */
    public static boolean getDebugMode() {
        return debugEnabled;
    }

    /**
     * 设置日志的回调接口
     * 
     * @param callback
     */
    public static void setZalveToLogCallBack(ZalveToLogCallBack callback) {
        ZalveToLog.setZalveToLogCallBack(callback);
    }
    
    /**
     * 华为推送，appId 设置
     * 
     * @param huaweiPushAppId
     */
    public static void setHuaweiPushAppId(String huaweiPushAppId) {
        ThirdPartPushManager.setHuaweiAppId(huaweiPushAppId);
    }
    
    /**
     * 小米推送appId
     * 
     * @param miPushAppId
     * @param miPushAppKey
     */
    public static void setMiPushAppIdAndAppKey(String miPushAppId, String miPushAppKey) {
        ThirdPartPushManager.setMiPushAppIdAndAppKey(miPushAppId, miPushAppKey);
    }

    // ///////////////////////////////////////////////// ZalveTo init
    // /////////////////////////////////////

    /**
     * 
     * @param userName
     *            账号，大小写不敏感（小写自动转换并做trim去掉两边空格）
     * @param initCallBack
     *            初始化的回调函数
     * 
     */
    public synchronized static void init(Context appContext, String userName, String password, InitCallBack initCallBack) {
        // The context is stored even when the validation below fails, so logging and LPS still get
        // a context.
        if (appContext != null) {
            context = appContext.getApplicationContext();
            
            // 设置util 中的
            com.calvodor.foundation.common.util.ZalveToLog.setContext(appContext.getApplicationContext());
            LPS.setContext(context);
        }
        
        ZalveToLog.d(TAG, "-----------------init sdk--begin------------------------" + "sdk_ver : " + SDK_VERSION + " userName:" + userName);
        // Any missing argument fails with code 3. A null callback only produces the warning,
        // because there is nothing to call.
        if (appContext == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || initCallBack == null) {
            if (initCallBack != null) {
                initCallBack.onFail(3);
            }

            ZalveToLog.w(TAG, "init sdk--some params are empty.");
            return;
        }
        
        // Normalized before it is compared with the stored account and before it is saved. For
        // example, " Alice " becomes "alice".
        userName = userName.toLowerCase(Locale.US).trim();
        
        // 仅仅需要主进程初始化
        if (!shouldInit(ZalveToImpl.context)) {
            // Returns without calling the callback, so a secondary process never gets onSuccess or
            // onFail.
            ZalveToLog.w(TAG, "init sdk--Application on start by Other service, ingore. ");
            return;
        }
        
        // A call that overlaps an init still in progress returns silently with no callback.
        if (initStatus == InitStatus.Progress) {
            ZalveToLog.w(TAG, "init sdk--ZalveTo is Progressing, so return.");
            return;
        }
        
        // For an already initialized SDK, the same account (case-insensitive) succeeds at once. A
        // different one, for example stored "alice" and new "bob", runs unInit and then continues
        // with a full init.
        if (initStatus == InitStatus.Sucess) {
            // 1 判断是否已经初始卡成功
            String oldAccount = "";
            if (config != null) {
                oldAccount = config.getString("key_user_name", "");
            }
            ZalveToLog.w(TAG, "init sdk--ZalveTo has been initialized " + "old account :" + oldAccount);

            // 判断用户名是否相同
            if (oldAccount.equalsIgnoreCase(userName)) {
                initCallBack.onSuccess();
                ZalveToLog.w(TAG, "init sdk--ZalveTo has been success, so return.");
                return;
            }
            
            // 用户不同,则卸载后再次初始化
            ZalveToLog.d(TAG, "init sdk--username changed, so exeute unInit function, and name before: " + oldAccount + ", after: " + userName);
            unInit();
        }

        ZalveToLog.d(TAG, "-----------------init sdk--begin[2]------------------------");
        ZalveToLog.d(TAG, "init sdk--context=" + context);
        ZalveToImpl.mInitCallBack = initCallBack;
        
        // clear is called on the config before the new account keys are written, so values cached
        // for a previous account do not remain.
        config = BaseConfig.getInstance();
        
        config.clear();
        zalveToHttpKit = ZalveToHttpKit.getInstance();
        BaseMessageManager.getInstance();

        String pkg = SystemInfo.getPackage(appContext);
        String osname = SystemInfo.getOsName();
        String osver = SystemInfo.getOsVersion();
        String manufactory = SystemInfo.getManufacturer();
        String device = SystemInfo.getDeviceModel();
        String zalveToType = getZalveToTypeString(); // sdk 类型

        // The password is replaced by asterisks in the log. The other values are the same ones
        // later sent with updateMyProfile.
        ZalveToLog.d(TAG, String.format("init sdk--userName=%s pwd=%s package=%s OsName=%s OsVersion=%s Manufacturer=%s DeviceModel=%s ZalveToType=%s",
                userName, "******", pkg, osname, osver, manufactory, device, zalveToType));
      
        // Progress is visible only between here and the Sucess assignment a few lines below.
        initStatus = InitStatus.Progress;

        // From here on, profile request results are routed to mCallBack.
        BaseHttpManager.getInstance().setCallBack(mCallBack);
        config.put("key_user_name", userName);
        config.put("key_user_pwd", password);

        // Reads the name back from config rather than from the argument, so the field matches
        // exactly what was stored.
        ZalveToImpl.userName = config.getString("key_user_name", "");
        // Success is reported here without waiting for a server reply. Later profile results in
        // mCallBack may still reset the status to Idle or report another result.
        initStatus = InitStatus.Sucess;
        ZalveToLog.d(TAG, "-----------------init sdk success --end------------------------");
        initCallBack.onSuccess();
    }

    /**
     * Only MSG_WHAT_ZALVETO_INIT is handled. A result of 0 calls onSuccess and any other value is
     * passed to onFail. Nothing happens when no init callback is stored.
     */
    @SuppressWarnings("unchecked")
	public static void sendMessage(int what, int result) {
        // 判断是否是首次初始化
        if (what == MSG_WHAT_ZALVETO_INIT && mInitCallBack != null) {
            if (result == 0)
                mInitCallBack.onSuccess();
            else
                mInitCallBack.onFail(result);
        }
    }

    /**
     * Receives every BaseHttpManager result. It first makes sure the local log receiver is
     * registered, then dispatches on the request type.
     */
    public static BaseHttpManager.CallBack mCallBack = new BaseHttpManager.CallBack() {

        @SuppressWarnings("unchecked")
        @Override
        public void doCallBack(Result result) {
            ZalveToLog.d(TAG, "-----------------base:result[getProfile]--begin------------------------");
            ZalveToLog.d(TAG, "base:result[getProfile]--opCode=" + result.getResultCode());

            // 注册本地日志广播
            registerLogReciver(true);

            int type = result.getType();
            // For a profile fetch, code 0 applies the fresh profile, code 1 switches to the cached
            // offline values, and any other code is treated as a login failure.
            if (BaseHttpRequestType.BASE_GET_PROFILE == type) {
                if (result.getResultCode() == 0) {
                    getProfileSuccessDo(result);
                    mIsDoFatalCallBack = false;
                } else if (result.getResultCode() == 1) {
                    doOfflineInit();
                } else {
                    // 登录失败
                    ZalveToImpl.userName = "";
                    initStatus = InitStatus.Idle;

                    // 消息回调
                    int errorCode = 1;

                    // Maps server codes to init error codes. For example, 1003 becomes 1001, 1010
                    // becomes 1003, 1999 becomes 1004, and any other code stays 1.
                    switch (result.getResultCode()) {
                    case 1003:
                        errorCode = 1001;
                        break;

                    case 1010:
                        errorCode = 1003;
                        break;

                    case 1999:
                        errorCode = 1004;
                        break;
                    }

                    sendMessage(MSG_WHAT_ZALVETO_INIT, errorCode);
                }

            } else if (BaseHttpRequestType.BASE_UPDATE_PROFILE == type) {
                if (result.getResultCode() == 0) {
                    try {
                        // Parses the same fields as getProfileSuccessDo, but does not report to
                        // the init callback or request a push token. It also records the push
                        // registration id sent in the request.
                        JSONObject obj = new JSONObject(result.getJsonResult());
                        zalveToHttpKit.setApiHost(obj.getString("api"));
                        session = obj.getString("ss");
                        uid = obj.getString("uid");

                        // 存储企业设置
                        createGroupMaxNum = obj.optInt("groupmax", 0);
                        groupUsersMaxNum = obj.optInt("attendeemax", 0);
                        mediaMmsMaxSize = obj.optInt("mmsmax", 0);
                        revokeMessageTimeout = obj.optLong("revinter", 0);
                        // Any nonzero suphis enables history messages. Offline init treats only a
                        // stored 1 as true, so a value of 2 is true here but false offline.
                        isSupportHistoryMessage = obj.optInt("suphis") == 0 ? false : true;
                        // 语音或视频的最大时长采用默认值
                        audioMmsDurationMaxNum = 60;
                        videoMmsDurationMaxNum = 10;

                        // result.obj is expected to be the request's string map with userName, pwd
                        // and mid entries.
                        HashMap<String, String> map = (HashMap<String, String>) result.obj;
                        userName = map.get("userName");
                        pwd = map.get("pwd");
                        String miPushRegisterId = map.get("mid"); // 如果为空，则表示无小米推送
                        // Saves the id the server just accepted as the last id. onReceiveToken
                        // compares new tokens against it.
                        if (!TextUtils.isEmpty(miPushRegisterId)) {
                            config.put("key_last_xiaomi_registerid", miPushRegisterId);

                            // 清空注销缓存
                            LogoutManager.getInstance().clearCache(context, miPushRegisterId);
                        }

                        String lpsAddress = obj.getString("lps");

                        config.put("key_is_support_history", obj.optInt("suphis", 0));
                        config.put("key_user_session", session);
                        config.put("key_api_host", obj.getString("api"));
                        config.put("key_user_name", userName);
                        config.put("key_user_pwd", pwd);
                        config.put("key_user_uid", uid);
                        config.put("key_user_lps", lpsAddress);

                        config.put("key_user_group_max", createGroupMaxNum);
                        config.put("key_user_attend_max", groupUsersMaxNum);
                        config.put("key_mediafile_size_max", mediaMmsMaxSize);

                        config.put("key_duration_audiomms_max", audioMmsDurationMaxNum);
                        config.put("key_duration_videomms_max", videoMmsDurationMaxNum);

                        initStatus = InitStatus.Sucess;

                        /* 登录lps */
                        String[] ipandport = lpsAddress.split(":");
                        // lpsAddress is expected in host:port form. For example, "a:80" gives host
                        // "a" and port "80", which are passed as strings.
                        lps.init(context, uid, ipandport[0], ipandport[1], session, uid);
                        lps.startLPS(uid, ipandport[0], ipandport[1], session, uid);

                        ZalveToLog.d(TAG, "init Result success. isSupportHistoryMessage = " + isSupportHistoryMessage);

                        // 请求消息
                        zalveToHttpKit.getMessage();

                        mIsDoFatalCallBack = false;

                        // 向第三方push平台发送注册
                        String registerId = config.getString("key_new_xiaomi_registerid", "");
                        if (!TextUtils.isEmpty(registerId) && !registerId.equals(miPushRegisterId)) {
                            String pkg = SystemInfo.getPackage(context);
                            String osname = SystemInfo.getOsName();
                            String osver = SystemInfo.getOsVersion();
                            String manufactory = SystemInfo.getManufacturer();
                            String device = SystemInfo.getDeviceModel();
                            String zalveToType = ZalveToImpl.getZalveToTypeString();

                            ZalveToImpl.zalveToHttpKit.updateMyProfile(session, enterprisekey, userName, pwd, pkg, osname, osver, SDK_VERSION,
                                    manufactory, device, zalveToType, registerId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (1011 == result.getResultCode()) {
                    ZalveToImpl.httpResponseOnAccountAbnormal(result.getResultCode());
                } else if (1010 == result.getResultCode()) {
                    ZalveToImpl.httpResponseOnAccountAbnormal(result.getResultCode());
                }
            }
            ZalveToLog.d(TAG, "-----------------base:result[getProfile]--end------------------------");
        }
    };

    /**
     * Restores the session from values an earlier successful profile saved in config, so the SDK
     * works without reaching the server.
     */
    public static void doOfflineInit() {
        ZalveToLog.d(TAG, "doOfflineInit--begin");

        // 获取离线配置
        String sessionid = config.getString("key_user_session", "");
        // An empty cached session means no earlier login, so init fails with code 1 and the status
        // returns to Idle.
        if (TextUtils.isEmpty(sessionid)) { // 这里表示错误了，因为session不可能为空，除非就是没有登录信息
            initStatus = InitStatus.Idle;
            sendMessage(MSG_WHAT_ZALVETO_INIT, 1);
        } else {
            String api_host = config.getString("key_api_host", "");
            zalveToHttpKit.setApiHost(api_host);

            userName = config.getString("key_user_name", "");
            pwd = config.getString("key_user_pwd", "");
            uid = config.getString("key_user_uid", "");
            // Only a stored 1 counts as support, matching the raw suphis value saved by the
            // profile handlers.
            isSupportHistoryMessage = config.getInt("key_is_support_history", 0) == 1;
            session = sessionid;
            String lpsAddress = config.getString("key_user_lps", "");

            // 存储企业设置
            createGroupMaxNum = config.getInt("key_user_group_max", 50);
            groupUsersMaxNum = config.getInt("key_user_attend_max", 500);
            mediaMmsMaxSize = config.getLong("key_mediafile_size_max", 2097152L);

            ZalveToLog.d(TAG, "doOfflineInit--offline init Result success. isSupportHistoryMessage = " + isSupportHistoryMessage);
            // The status is set before sendMessage, so the callback already sees isSDKInitSuccess
            // as true. LPS is started only after the callback returns.
            initStatus = InitStatus.Sucess; // 离线时，设置为成功

            // 消息回调成功
            sendMessage(MSG_WHAT_ZALVETO_INIT, 0);

            // 登录lps
            String[] ipandport = lpsAddress.split(":");
            lps.init(context, uid, ipandport[0], ipandport[1], session, uid);
            lps.startLPS(uid, ipandport[0], ipandport[1], session, uid);
        }

        ZalveToLog.d(TAG, "doOfflineInit--end");
    }

    /**
     * 获取rkcloud type
     * 
     * @return
     */
    public static String getZalveToTypeString() {
    	zalveToModelTypes.comparator();
        // Converts the sorted set to an array and joins it with commas through Tools.join.
        return Tools.join(zalveToModelTypes.toArray(), ",");
    }

    /**
     * Applies a successful profile response. It fills the fields, persists them for doOfflineInit,
     * reports success, connects LPS, pulls messages and requests a push token.
     */
    public static void getProfileSuccessDo(@SuppressWarnings("rawtypes") Result result) {
        try {
            JSONObject obj = new JSONObject(result.getJsonResult());
            zalveToHttpKit.setApiHost(obj.getString("api"));
            session = obj.getString("ss");
            uid = obj.getString("uid");

            // 存储企业设置
            createGroupMaxNum = obj.optInt("groupmax", 0);
            groupUsersMaxNum = obj.optInt("attendeemax", 0);
            // optInt is widened to long. A missing mmsmax gives 0, and getMediaMmsMaxSize then
            // falls back to config or 2097152.
            mediaMmsMaxSize = obj.optInt("mmsmax", 0);
            revokeMessageTimeout = obj.optLong("revinter", 0);
            isSupportHistoryMessage = obj.optInt("suphis") == 0 ? false : true;
            // 语音或视频的最大时长采用默认值
            audioMmsDurationMaxNum = 60;
            videoMmsDurationMaxNum = 10;

            @SuppressWarnings("unchecked")
            HashMap<String, String> map = (HashMap<String, String>) result.obj;
            userName = map.get("userName");
            pwd = map.get("pwd");
            String lpsAddress = obj.getString("lps");

            config.put("key_is_support_history", obj.optInt("suphis", 0));
            config.put("key_user_session", session);
            config.put("key_api_host", obj.getString("api"));
            config.put("key_user_name", userName);
            config.put("key_user_pwd", pwd);
            config.put("key_user_uid", uid);
            config.put("key_user_lps", lpsAddress);

            config.put("key_user_group_max", createGroupMaxNum);
            config.put("key_user_attend_max", groupUsersMaxNum);
            config.put("key_mediafile_size_max", mediaMmsMaxSize);

            config.put("key_duration_audiomms_max", audioMmsDurationMaxNum);
            config.put("key_duration_videomms_max", videoMmsDurationMaxNum);

            // Marked before the init callback and the LPS start, so listeners reacting to either
            // see a successful status.
            initStatus = InitStatus.Sucess;

            // 消息回调成功
            sendMessage(MSG_WHAT_ZALVETO_INIT, 0);

            /* 登录lps */
            String[] ipandport = lpsAddress.split(":");
            lps.init(context, uid, ipandport[0], ipandport[1], session, uid);
            lps.startLPS(uid, ipandport[0], ipandport[1], session, uid);

            ZalveToLog.d(TAG, "init Result success. isSupportHistoryMessage = " + isSupportHistoryMessage);

            // 请求消息
            zalveToHttpKit.getMessage();

            ThirdPartPushManager.getPush().requestToken();
        } catch (JSONException e) {
            // A missing required key such as api, ss, uid or lps stops processing at that point.
            // The init status is left as it was and no init result is reported.
            e.printStackTrace();
        }
    }
    
    // 仅当前进程为主进程时返回true
    public static boolean shouldInit(Context context) {
        // Returns true only when a running process has this pid and its name equals the package
        // name, which is the default process name. If no entry matches, it returns false.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取当前登录的uid;
     * 
     * @return
     */
    public static String getUid() {
        return uid;
    }

    public static String getSession() {
        return session;
    }

    public static String getPwd() {
        // While pwd is empty, for example before any profile response, the value saved by init in
        // config is returned instead.
        return TextUtils.isEmpty(pwd) ? config.getString("key_user_pwd", "") : pwd; // 有可能处于，离线模式
    }

    public static String getUserName() {
        return TextUtils.isEmpty(userName) ? config.getString("key_user_name", "") : userName;
    }

    // //////////////////////////////////////////////////////////////// set callback //////////////////////////////////////////

    /**
     * 设置通知类消息回调
     * 
     * @param MessageType
     * @param callBack
     *            当callBack为null时，则取消回调
     */
    public static void setMessageCallBack(int MessageType, ZalveTo.MessageCallBack callBack) {
        // Passing null unregisters the type. A second registration for the same type replaces the
        // first.
        if (callBack == null) {
            messageCallBacks.remove(MessageType);
        } else {
            messageCallBacks.put(MessageType, callBack);
        }
    }

    /**
     * 获取所有通知类消息回调
     * 
     * @return
     */
    public static HashMap<Integer, ZalveTo.MessageCallBack> getMessageCallBacks() {
        // Returns the live map itself, so callers see and cause later changes.
        return messageCallBacks;
    }

    /**
     * 设置被踢下线 CallBack
     * 
     * @param callBack
     */
    public static void setOnZalveToFatalExceptionCallBack(ZalveToFatalExceptionCallBack callBack) {
        mAccountFatalCallBack = callBack;
    }

    public static void setOnZalveToReceivedUserDefinedMsgCallBack(ZalveToReceivedUserDefinedMsgCallBack callBack) {
        BaseHttpManager.getInstance().setOnZalveToReceivedUserDefinedMsgCallBack(callBack);
    }

    // ///////////////////////////// product config varaible ///////////////////////////////////////////////////

    /**
     * 设置根地址，host为空或port不大于0时忽略
     * 
     * @param host
     * @param port
     */
    public static void setRootHost(String host, int port) {
        // Invalid input is ignored. When the HTTP kit does not exist yet, only the fields are
        // stored.
        if (!TextUtils.isEmpty(host) && port > 0) {
            rootHost = host;
            rootPort = port;
            if (zalveToHttpKit != null) {
                zalveToHttpKit.setRootHost(host, port);
            }
        }
    }

    public static int getMaxNumOfCreateGroups() {
        // Uses the field if positive, else a positive config value, else 50. For example, field 0
        // with config 30 gives 30, and both at 0 gives 50.
        return createGroupMaxNum > 0 ? createGroupMaxNum : (config != null ? config.getInt("key_user_group_max", 0) : 0) > 0 ? config.getInt(
                "key_user_group_max", 0) : 50;
    }

    public static int getMaxNumOfGroupUsers() {
        // Same fallback chain as above with a final default of 100, which differs from the 500
        // offline default used by doOfflineInit.
        return groupUsersMaxNum > 0 ? groupUsersMaxNum : (config != null ? config.getInt("key_user_attend_max", 0) : 0) > 0 ? config.getInt(
                "key_user_attend_max", 0) : 100;
    }

    public static long getMediaMmsMaxSize() {
        // The field, then the config value, then 2097152 bytes, each used only when positive.
        return mediaMmsMaxSize > 0 ? mediaMmsMaxSize : (config != null ? config.getLong("key_mediafile_size_max", 0) : 0) > 0 ? config.getLong(
                "key_mediafile_size_max", 0) : 2097152L;
    }

    public static int getAudioMmsMaxDuration() {
        // Falls back to config and then to 60. In practice the field is already 60 after any
        // profile response.
        return audioMmsDurationMaxNum > 0 ? audioMmsDurationMaxNum : (config != null ? config.getInt("key_duration_audiomms_max", 0) : 0) > 0 ? config
                .getInt("key_duration_audiomms_max", 0) : 60;
    }

    public static int getVideoMmsMaxDuration() {
        // Falls back to config and then to 10, the value both profile handlers assign.
        return videoMmsDurationMaxNum > 0 ? videoMmsDurationMaxNum : (config != null ? config.getInt("key_duration_videomms_max", 0) : 0) > 0 ? config
                .getInt("key_duration_videomms_max", 0) : 10;
    }

    public static long getRevokeMessageTimeout() {
        // Reads key_revoke_message_timeout, which the profile handlers in this class do not write,
        // so after a 0 revinter the result is 120.
        return revokeMessageTimeout > 0 ? revokeMessageTimeout : (config != null ? config.getLong("key_revoke_message_timeout", 0) : 0) > 0 ? config
                .getLong("key_revoke_message_timeout", 0) : 120L;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void onReceiveToken(String newToken) {
        // An empty token is only logged. A token equal to the last accepted id is ignored, so the
        // profile is not sent twice.
        ZalveToLog.i(TAG, "recive token : " + newToken);
        // 收到新third push的token,进行注册
        if (!TextUtils.isEmpty(newToken)) {
            if (config == null) {
                ZalveToLog.w(TAG, "recive token : " + newToken + ", but config was null.");
                return;
            }
            
            String oldToken = config.getString("key_last_xiaomi_registerid", "");
            // 与原来的token不一致才发送
            if (!newToken.equals(oldToken)) {
                // Stored as the pending token. The profile-update result promotes it to the last
                // id once the server accepts it.
                config.put("key_new_xiaomi_registerid", newToken);

                // 当前已经登录成功
                if (initStatus == InitStatus.Sucess) {
                    String pkg = SystemInfo.getPackage(context);
                    String osname = SystemInfo.getOsName();
                    String osver = SystemInfo.getOsVersion();
                    String manufactory = SystemInfo.getManufacturer();
                    String device = SystemInfo.getDeviceModel();
                    String zalveToType = getZalveToTypeString();
                    zalveToHttpKit.updateMyProfile(session, enterprisekey, userName, pwd, pkg, osname, osver, SDK_VERSION, manufactory, device, zalveToType,
                            newToken);
                    ThirdPartPushManager.getPush().startPush();
                }
            }
        }
    }

    /**
     * 小米推送向平台发送注销
     */
    public static void unInit() {
        // The push stop and the push logout run before the Idle check, so they happen even when
        // the SDK is not initialized.
        String xiaomiRigisterId = "";
        String tempSession = null;
        if (config != null) {
            xiaomiRigisterId = config.getString("key_last_xiaomi_registerid", "");
            tempSession = config.getString("key_user_session", "");
        }

        ThirdPartPushManager.getPush().stopPush(xiaomiRigisterId);

        HttpHost host = null;
        if (zalveToHttpKit != null) {
            host = zalveToHttpKit.getApiHost();
        }

        // The push logout needs a cached session, a registration id and a known API host. If any
        // of them is missing, the step is skipped.
        if (!TextUtils.isEmpty(tempSession) && !TextUtils.isEmpty(xiaomiRigisterId) && host != null) {
            ZalveToLog.i(TAG, "logout third push.");
            LogoutManager.getInstance().logout(context, host.getHostName(), host.getPort(), xiaomiRigisterId, tempSession);
        }
        
        // An idle SDK has nothing else to release, so the teardown below runs at most once per
        // login.
        if (initStatus == InitStatus.Idle) {
            ZalveToLog.w(TAG, "-----------------sdk unInit----but status was idle-------------------");
            return;
        }

        initStatus = InitStatus.Idle;
        ZalveToLog.w(TAG, "-----------------sdk unInit-----------------------");

        // Copied to a local so that the null check and the clear act on the same reference.
        BaseConfig currentConfig = config;
        if (currentConfig != null) {
        	currentConfig.clear();
        }

        if (zalveToHttpKit != null) {
            zalveToHttpKit.destroyClient();
        }

        // The LPS connection is released and the log receiver detached. registerLogReciver ignores
        // the call if the receiver was never registered.
        lps.unInit();
        if (context != null && internalBroadReceiver != null) {
            registerLogReciver(false);
        }

        // Cleared to empty strings rather than null, so getUserName and getPwd fall through to
        // config, which was just cleared.
        session = "";
        userName = "";
        pwd = "";
        uid = "";
    }

    /**
     * 获取notification 通知显示的name.
     * 
     * @return
     */
    public static String notificationDisplayName() {
        // Returns null both when config does not exist yet and when no name was stored.
        String name = null;
        if (config != null) {
            name = config.getString("key_notification_name", null);
        }
        return name;
    }

    /**
     * 设置notification 通知显示的name，为空时移除
     * 
     * @param name
     */
    public static void setNotificationDisplayName(String name) {
        // Has no effect before init has created config. An empty name removes the stored entry.
        if (config != null) {
            if (TextUtils.isEmpty(name)) {
                config.remove("key_notification_name");
            } else {
                config.put("key_notification_name", name);
            }
        }
    }
    
    /**
     * 本地日志广播的注册与反注册
     * 
     * @param isEnable
     */
    public synchronized static void registerLogReciver(boolean isEnable) {
        // The flag is checked and changed inside this synchronized method, so repeated enable or
        // disable calls never register or unregister twice.
        if (isEnable) {
            if (isRegistedLog) {
                return;
            }
            isRegistedLog = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction(BROADRECEIVER_ACTION_LOG);
            context.registerReceiver(internalBroadReceiver, filter);
        } else {
            if (!isRegistedLog) {
                return;
            }
            isRegistedLog = false;

            context.unregisterReceiver(internalBroadReceiver);
        }
    }
    
    /**
     * 注册登录和断线的消息接收
     */
    public static void registerMessageListener() {
        // 检查是否已经注册该接收器
        synchronized (registerMessageListener) {
            // The flag is only ever set to true, so the listener is registered once per process no
            // matter how often this is called.
            if (registerMessageListener.get()) {
                return;
            }
            registerMessageListener.set(true);

            // 注册接收器
            LPS.registerNPSMessageListener(TYPE, new RKPushMessageListener() {

                @Override
                public void onConnectionChange(String type, ConnectState state) {
                    ZalveToLog.i(TAG, "onConnectionChange state : " + state);
                    // After a reconnect, messages are pulled again, but only for an initialized
                    // SDK.
                    if (ConnectState.CONNECTED == state) {
                        if (!isSDKInitSuccess()) {
                            ZalveToLog.w(TAG, "onConnectionChange notify, but not init; so  just return.");
                            return;
                        }
                        zalveToHttpKit.getMessage();
                    }
                }

                @Override
                public void onReciveAuthResult(String type, boolean authResult) {
                    ZalveToLog.i(TAG, "onReciveAuthResult result : " + authResult);
                    if (!authResult) {
                        // A rejected LPS authentication is treated like server code 1011, so the
                        // fatal callback receives 1.
                        ZalveToImpl.httpResponseOnAccountAbnormal(1011);
                    }
                }

                @Override
                public void onReciveMessage(String type, String message) {
                    ZalveToLog.d(TAG, "onReciveMessage---begin---received type = " + type + ", message = " + message);
                    // 还未初始化成功，
                    if (!isSDKInitSuccess()) {
                        ZalveToLog.w(TAG, "onReciveMessage type = " + type + ", but sdk not init sucess so do nothing.");
                        return;
                    }

                    // The literal "NMN" triggers a message pull over HTTP. Any other payload is
                    // handed to BaseMessageManager as a message.
                    if (message.equals("NMN")) {
                        if (isSDKInitSuccess()) {
                            // 消息请求
                        	ZalveToLog.d(TAG, "onReciveMessage--received NMN, and call getMmessage()");
                            zalveToHttpKit.getMessage();
                        } else {
                        	ZalveToLog.w(TAG, "onReciveMessage--received NMN, but ZalveTo is uninit, so ingore.");
                        }
                    } else {
                        BaseMessageManager.getInstance().onReceivedMessage(message);

                        ZalveToLog.d(TAG, "onReciveMessage---end---received  type = " + type + ", message = " + message);
                    }
                }
            });
        }
    }

    public static boolean isSDKInitSuccess() {
        return initStatus == InitStatus.Sucess;
    }

    public static HttpHost getAPIHost() {
        // Returns null before init has created the HTTP kit.
        return zalveToHttpKit != null ? zalveToHttpKit.getApiHost() : null;
    }

    /**
     * Synchronized so that overlapping failures tear down once and notify in order. State is
     * cleared first, then the app is told: 1 for code 1011 and 2 for any other code, at most once
     * until the next successful profile.
     */
    public static synchronized void httpResponseOnAccountAbnormal(int result) {
        unInit();
        if (mAccountFatalCallBack != null) {
            if (!mIsDoFatalCallBack) {
                mAccountFatalCallBack.onZalveToFatalException(result == 1011 ? 1 : 2);
                mIsDoFatalCallBack = true;
            } else {
                ZalveToLog.w(TAG, "session error is callback");
            }
        }
    }
    
    /**
     * 是否支持历史消息
     * 
     * @return
     */
    public static boolean isSupportHistoryMessage() {
        // Every query writes a verbose log entry before returning the flag.
        ZalveToLog.v(TAG, "isSupportHistoryMessage : " + isSupportHistoryMessage);
        return isSupportHistoryMessage;
    }
}
