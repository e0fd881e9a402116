/*
 * Connects the app to the push SDK and keeps the device token bound to the signed-in account on
 * the server. init stores the context, registers this object with PushManager, registers the
 * device with PushAgent, and installs the message and click handlers. When registration succeeds,
 * the token is checked against TokenStore and passed to PushManager.reportToken. onTokenReceived
 * saves a new or stale token and binds it as an alias through addAlias, and removeAlias undoes
 * that binding. init must run before any instance method that reads the context or pushAgent
 * fields.
 */
package app.push;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.mobile.push.UmengNotificationService;
import com.elnoren.study.account.AccountManager;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmengMessageDeviceConfig;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.umeng.socialize.PlatformConfig;

import app.api.ApiUrls;
import app.async.AsyncCallback;
import app.async.TaskCallback;
import app.base2.util.SupportChecker;
import app.cache.store.Logger2;
import app.request.RequestTask2;
import app.util2.AppConfig;

import java.util.HashMap;
import java.util.Objects;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class UmengHelper implements MessageCallback {

    public static final String TAG = "UmengHelper";
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

    public Context context;
    public PushAgent pushAgent;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that first calls
     * getInstance; that thread must have a looper, or the Handler constructor throws.
     */
    public Handler handler = new Handler();

    /**
     * Null until init runs, so onMessage drops anything that arrives before then.
     */
    public MessageListener tokenReceiver;

    public static UmengHelper instance;
    /**
     * Lazily creates the shared helper; the second null check inside the lock keeps two concurrent
     * first callers from each building one.
     */
    public static UmengHelper getInstance() {
        if (instance == null) {
            synchronized (UmengHelper.class) {
                if (instance == null) {
                    instance = new UmengHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Adds and then sets one fixed alias of one fixed type; both callbacks ignore the outcome, and
     * pushAgent must already be assigned by init.
     */
    private void setupAliases() {
        // 别名相关接口：aliasType 为别名类型，alias 为别名
        pushAgent.addAlias("xxxx", "aaaa", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean success, String message) {

            }
        });

        pushAgent.setAlias("xxxx", "aaaa", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean success, String message) {

            }
        });
    }

    /**
     * Adds two fixed tags to this device; the result is ignored, and pushAgent must be set first.
     */
    private void setupTags() {
        // 标签设置
        pushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean b, ITagManager.Result result) {

            }
        }, "movie", "sport");
    }

    /**
     * The config tag and the tag given to TaobaoRegister must match, so both use "default". An
     * AccsException is only printed, and the app carries on without this client.
     */
    public void initAccs(Context context) {
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            builder.setAppKey("YOUR_ACCS_APP_KEY");
            builder.setAppSecret("YOUR_ACCS_APP_SECRET");
            builder.setTag("default");
            ACCSClient.init(context,builder.build());
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (AccsException e) {
            e.printStackTrace();
        }
    }
    public void initMessageHandler() {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Tracking uses the helper's stored context, while the toast uses the context the
                // SDK passed to this callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        //调用友盟自定义消息统计API
                        UTrack.getInstance(UmengHelper.this.context).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 通知消息
             */
            @Override
            public void dealWithNotificationMessage(final Context context, final UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
            }

            /**
             * 按 builder_id 获取通知样式
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Logger2.getLogger().d(TAG, "getNotification 111 msg=" + msg + ", msg.builder_id=" + msg.builder_id);
                // Both branches return the SDK's default notification, so builder_id only shows up
                // in the log line above.
                switch (msg.builder_id) {
                    case 1:
                        return super.getNotification(context, msg);
                    default:
                        return super.getNotification(context, msg);
                }
            }
        };
        // Reads the context field, so init must have assigned it before this runs.
        PushAgent.getInstance(context).setMessageHandler(messageHandler);
    }

    public void init(Context context) {
        this.context = context;
        // Set before registering so tokens forwarded through onMessage have a receiver.
        tokenReceiver = MessageDispatcher.getInstance();
        PushManager.getInstance().registerListener(this);

        //获取消息推送代理示例
        pushAgent = PushAgent.getInstance(this.context);

        //设置资源包名
        pushAgent.setResourcePackageName("com.elnoren.mobile");
        //设置通知通道名
        pushAgent.setNotificationChannelName("离线推送");

        //注册推送服务
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Logger2.getLogger().i("AppApplication", "注册成功：deviceToken：-------->  " + deviceToken);
                // An empty token is neither stored nor reported.
                if (!TextUtils.isEmpty(deviceToken)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String lastToken = TokenStore.getString(UmengHelper.this.context, "token");
                            // Stored "abc" and new "abc" keeps the store; stored "abc" and new
                            // "xyz", or nothing stored, clears it. In every case the new token is
                            // then reported.
                            if (!TextUtils.isEmpty(lastToken)) {
                                if (!lastToken.equals(deviceToken)) {
                                    TokenStore.clear(UmengHelper.this.context);
                                }
                            } else {
                                TokenStore.clear(UmengHelper.this.context);
                            }
                            PushManager.getInstance().reportToken(UmengHelper.this.context, deviceToken);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger2.getLogger().e("AppApplication", "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure is reported with code 1; the two SDK strings go only to the
                        // log.
                        PushManager.getInstance().reportFailure(UmengHelper.this.context, 1);
                    }
                });
            }
        });

        //设置推送回调
        pushAgent.setPushIntentServiceClass(UmengNotificationService.class);

        //查看device token，应用相关信息等
        logDeviceInfo();

        //设置接收消息的处理方式
        initMessageHandler();

        //设置通知点击的处理方式
        setClickHandler();
    }

    /**
     * Logs the registration id, the app version name and code, and the package name. The SDK
     * version is a fixed string here, not read from the SDK.
     */
    private void logDeviceInfo() {
        String device_token = PushAgent.getInstance(context).getRegistrationId();
        String versionName = UmengMessageDeviceConfig.getAppVersionName(context);
        String versionCode = UmengMessageDeviceConfig.getAppVersionCode(context);
        String sdkversion = "6.4.5";
        String pkgName = context.getPackageName();

        String deviceInfo = String.format(
                "DeviceToken:%s\nSdkVersion:%s\nAppVersionCode:%s\nAppVersionName:%s",
                device_token, sdkversion, versionCode, versionName);

        Logger2.getLogger().d(TAG, "应用包名:" + pkgName + "\n" + deviceInfo);
    }

    /**
     * Forwards to the dispatcher set in init; before init the message is dropped.
     */
    @Override
    public void onMessage(Context context, String token) {
        if (tokenReceiver != null) {
            tokenReceiver.onMessage(context, token);
        }
    }

    /**
     * token 未变且登记时间未超时则不再登记，否则保存 token 并重新登记
     */
    @Override
    public void onTokenReceived(Context context, String token) {
        // If the token matches the stored one and its stored time passes TokenStore.isRecent with
        // a window of 24, nothing is done. A missing time, an old time or an exception while
        // checking it falls through to saving the token again and rebinding.
        if (TokenStore.getString(context, "token").equals(token)) {
            String tokenTime = TokenStore.getString(context, "token_Time");
            try {
                if (!TextUtils.isEmpty(tokenTime) && TokenStore.isRecent(tokenTime, 24)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TokenStore.saveToken(context, token);
        bindStoredAlias(context);
    }

    /**
     * Extra message fields and badge counts are accepted and discarded.
     */
    @Override
    public void onMessageWithExtras(Context context, String messageId, String messageInfo, String counts) {

    }

    @Override
    public void onBadgeCount(Context context, int count) {
    }

    /**
     * Pairs a token with the account puid read at construction, so the same token under another
     * account compares unequal. equals and hashCode both use the two fields.
     */
    public static class AliasKey {

        public String userId;
        public String alias;

        public AliasKey(String alias) {
            this.alias = alias;
            userId = AccountManager.getInstance().getCurrentAccount().getPuid();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            AliasKey aliasKey = (AliasKey) o;
            return Objects.equals(alias, aliasKey.alias) && Objects.equals(userId, aliasKey.userId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(alias, userId);
        }
    }

    /**
     * The last token and account pair sent to the server; addAlias skips a repeat of it, and
     * removeAlias resets it to null.
     */
    public AliasKey lastAlias;

    /**
     * 设置别名
     */
    public void addAlias(final Context context, final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            return;
        }
        AliasKey currentAlias = new AliasKey(token);
        if (lastAlias != null && lastAlias.equals(currentAlias)) {
            return;
        }

        lastAlias = currentAlias;
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();

        RequestTask2 reportTask = new RequestTask2();
        reportTask.setCallback(new TaskCallback() {
            @Override
            public void onPostExecute(Object resultObj) {
                // resultObj must be an Integer; it is stored under "add_client_state" before the
                // add state is cleared.
                int result = ((Integer) resultObj).intValue();
                TokenStore.putInt(context, "add_client_state", result);
                TokenStore.clearAddState(context);
            }
        });

        // The version code is turned into a string by concatenating it with an empty string.
        reportTask.execute(ApiUrls.registerUmengUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), fid, AppConfig.versionCode + "", token));
    }

    /**
     * Clearing lastAlias lets the next addAlias send again, even for the same pair. The stored
     * token is read before the request, and the store is cleared only in the callback.
     */
    public void removeAlias(final Context context, final AsyncCallback callback) {
        lastAlias = null;

        RequestTask2 reportTask = new RequestTask2();
        reportTask.setCallback(new TaskCallback() {
            @Override
            public void onPostExecute(Object resultObj) {
                // resultObj must be an Integer; after it is saved and the store is cleared, the
                // caller's callback gets the raw result.
                int result = ((Integer) resultObj).intValue();
                TokenStore.putInt(context, "cancel_client_state", result);
                TokenStore.clear(context);
                if (callback != null) {
                    callback.onPostExecute(resultObj);
                }
            }
        });
        String token = TokenStore.getString(context, "token");
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();

        reportTask.execute(ApiUrls.buildLogoffUmengUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), fid, AppConfig.versionCode + "", token));
    }

    public void setClickHandler() {
        // The custom action is only logged; launch, activity and URL actions log and then fall
        // back to the SDK's default handling.
        UmengNotificationClickHandler handler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(final Context context, final UMessage msg) {
                //重写此方法
                HashMap<String, String> map = new HashMap<>();
                map.put("msg_id", msg.msg_id);
                Logger2.getLogger().d(TAG, "dealWithCustomAction msg=" + msg.toString() + ", msg.custom=" + msg.custom);
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                Logger2.getLogger().d(TAG, "launchApp msg=" + msg.toString() + ", msg.custom=" + msg.custom);
                super.launchApp(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                Logger2.getLogger().d(TAG, "openActivity msg=" + msg.toString() + ", msg.custom=" + msg.custom);
                super.openActivity(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                Logger2.getLogger().d(TAG, "openUrl msg=" + msg.toString() + ", msg.custom=" + msg.custom);
                super.openUrl(context, msg);
            }
        };
        // Reads the context field, so it needs init to have run.
        PushAgent.getInstance(context).setNotificationClickHandler(handler);
    }

    /**
     * Rebinds whatever token is stored; addAlias ignores an empty one.
     */
    public void bindStoredAlias(Context context) {
        String token = TokenStore.getString(context, "token");
        addAlias(context, token);
    }

    /**
     * Does nothing unless SupportChecker accepts the context. Otherwise it sets the share file
     * provider authorities and registers each vendor push channel.
     */
    public void initChannels(Context context) {

        if (SupportChecker.isSupported(context)) {

            // File provider authority is built from the package name plus ".appFileProvider" and must
            // match the one the manifest declares.
            PlatformConfig.setWXFileProvider(context.getPackageName() + ".appFileProvider");
            PlatformConfig.setQQFileProvider(context.getPackageName() + ".appFileProvider");

            //开启小米推送
            String mi_appid = "YOUR_MI_APP_ID";
            String mi_appkey = "YOUR_MI_APP_KEY";
            MiPushRegistar.register(context, mi_appid, mi_appkey);
            //初始化华为启用华为推送
            HuaWeiRegister.register((Application)context);

            //魅族推送
            String mz_appid = "YOUR_MEIZU_APP_ID";
            String mz_appkey = "YOUR_MEIZU_APP_KEY";
            MeizuRegister.register(context, mz_appid, mz_appkey);

            //OPPO设备厂商推送
            String appkey = "YOUR_OPPO_APP_KEY";
            String appsecret = "YOUR_OPPO_APP_SECRET";
            OppoRegister.register(context, appkey, appsecret);

            VivoRegister.register(context);
        }
    }
}
