/*
 * Takes raw push message strings and decides how each one reaches the user. onMessage drops
 * repeats and messages meant for another user, then routes by type id: popup types go through
 * showFloatingMessage to a UiThreadShowTask on the UI thread, which ends in showDialogMessage or
 * an overlay window; type 100 triggers a remote check against the local unique id; every other
 * type is stored and shown as a notification. Tapping a notification comes back through
 * onMessageWithExtras, where buildIntent either returns an Intent or opens the target itself after
 * a network call. dialogCount, floatingWindowCount, the executor and mainHandler are shared by
 * every message that passes through the single instance.
 */
package app.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.push.LoadingMessageBodyDlg;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TMsg;
import com.hyphenate.util.EasyUtils;

import app.net.ApiClient;
import app.json.GsonFactory;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.core.base.util.DisplayUtils;
import app.lib.base.util.PermissionHelper;
import app.base2.util.StringUtils2;
import app.swipeback.AppContext;
import app.api.ApiUrls;
import app.main.mobile.active.ActivePopupRecorder;
import app.messagecenter.list.MessageCategoryStore;
import app.zenvario.UniqueIdStore;
import app.main.mobile.event.AccountChangeEvent;
import app.attachment.videoupload.MessageSpeciesManager;
import app.notice.api.NoticeApi;
import app.notice.api.RecentKeywordStore;
import notice.popup.NoticeFloatingManager;
import app.image3.PreferenceUtils;
import app.launch.ResourceOpener;
import app.core.main.profile.settings.SettingsPrefs;
import app.shared.task.JsonTask;
import app.async.AsyncCallback;
import app.util2.CommonUtils2;
import app.util2.HttpUtils2;
import app.core.util.lang.StringUtil;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Response;

public class MessageDispatcher implements MessageListener {

    /**
     * Created lazily on the first getInstance call; there is no locking around the null check.
     */
    public static MessageDispatcher instance;
    /**
     * Bound to the main looper; used to run work on the UI thread, including the delayed retry
     * while a splash screen is showing.
     */
    public Handler mainHandler;
    /**
     * Number of dialogs currently open: incremented just before a dialog is built and decremented
     * in its dismiss listener. When it reaches 3 and floatingWindowCount is 0, new popups are
     * dropped.
     */
    public int dialogCount;
    /**
     * Three-thread pool used by checkUnreadNotice; its pending queue is cleared once the dialog
     * limit is hit.
     */
    public ThreadPoolExecutor executor;
    /**
     * Reloaded from preferences for the current uid on each showFloatingMessage call. A value of 0
     * means type 30 notices appear as dialogs; any other value means they appear in an overlay
     * window.
     */
    public int floatingWindowCount;

    public MessageDispatcher() {
        mainHandler = new Handler(Looper.getMainLooper());
        dialogCount = 0;
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
    }

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    @Override
    public void onMessage(Context context, String message) {
        // A raw string seen among the last two recorded entries, or an empty one, ends processing
        // here.
        if (RecentMessageFilter.getInstance().tryRecord(message)) return;

        MessageProfile messageProfile = MessageParser.parse(message, false);
        if (messageProfile == null) return;

        String messageId = messageProfile.getId();
        if (TextUtils.isEmpty(messageId)) return;

        // Second repeat check on the parsed id, so the same message arriving in a different raw
        // form is still dropped.
        if (RecentMessageFilter.getInstance().tryRecordId(messageId)) return;

        // Without a logged-in puid nothing is shown or stored.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (TextUtils.isEmpty(puid)) return;

        //服务器没有返回pid，说明对所有用户都生效
        if (!TextUtils.isEmpty(messageProfile.getPid())) {
            // When the message carries a pid, it must match the current account's puid exactly.
            if (!TextUtils.equals(puid, messageProfile.getPid())) return;
        }

        // Types 30, 33, 7, 36 and 101 are popup types. The application context is passed because
        // it may be used after the receiving context is gone.
        if (messageProfile.getTypeid() == 30 || messageProfile.getTypeid() == 33 || messageProfile.getTypeid() == 7 || messageProfile.getTypeid() == 36 || messageProfile.getTypeid() == 101) {
            showFloatingMessage(context.getApplicationContext(), message, messageProfile);
        } else if (messageProfile.getTypeid() == 100) {
            // Type 100 is not stored or shown; it only starts the remote check keyed by the
            // message ID.
            syncRemoteConfigIfNeeded(context, messageProfile.getMessageID());
        } else {
            MessageCategoryStore messageCategoryStore = new MessageCategoryStore(context);
            // The message is saved under the current account's uid so the message list can be
            // filtered per account.
            messageProfile.setUid(getCurrentUid(context));
            messageCategoryStore.save(messageProfile);

            // The message is stored even when notifications are disabled; only the system
            // notification is skipped.
            if (!MessageParser.isDisabled()) {
                PushMessageHandler.getInstance().showNotification(context, messageProfile.getCataname(), messageProfile.getDescription(), message);
            }

            // Type 31 also forces a reload of the message categories after the message is saved.
            if (messageProfile.getTypeid() == 31) {
                MessageSpeciesManager.getInstance(context).loadSpecies(true);
            }
        }
    }

    @Override
    public void onMessageWithExtras(Context context, String title, String desc, String extra) {
        openMessageTarget(context, title, desc, extra);
    }

    /**
     * Opens whatever a tapped notification points to. The extra string is parsed in the same way
     * as a pushed message, but with the flag set to true.
     */
    public void openMessageTarget(Context context, String title, String desc, String extra) {
        if (TextUtils.isEmpty(extra)) return;

        // When the app process is not running, only the launcher activity is started and this
        // message's target is not opened.
        if (!CommonUtils2.isPackageRunning(context, AppContext.getPackageName())) {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(AppContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        // All notifications are cleared only when the extra parses into a profile, even if
        // buildIntent returns null because it opens the target itself.
        MessageProfile messageProfile = MessageParser.parse(extra, true);
        if (messageProfile != null) {
            messageProfile.setUid(getCurrentUid(context));
            Intent intent = buildIntent(context, messageProfile);
            if (intent != null) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity.
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        }

    }

    /**
     * Entry point for popup types, also reached again through DelayedShowTask. It applies keyword,
     * category and setting checks before choosing between an in-app popup and a notification.
     */
    void showFloatingMessage(Context context, final String message, final MessageProfile messageProfile) {
        if (messageProfile == null) return;

        // A sid held by RecentKeywordStore suppresses the popup entirely; no notification is shown
        // either.
        if (RecentKeywordStore.getInstance().hasKeyword(messageProfile.getSid())) {
            return;
        }
        // Type 30 refreshes categories before the popup-disabled check, so the refresh happens
        // even when popups are turned off.
        if (messageProfile.getTypeid() == 30) {
            MessageSpeciesManager.getInstance(context).loadSpecies(true);
        }
        // With popups disabled the message is neither shown nor stored on this path.
        if (SettingsPrefs.popupDisabled == 1) {
            return;
        }

        // The preference key is the fixed prefix joined with the current uid, so each account
        // keeps its own setting.
        floatingWindowCount = PreferenceUtils.getInt(context, "notice_floationg_window" + AccountManager.getInstance().getCurrentAccount().getUid(), 0);
        Activity currentActivity = AppLifecycleManager.getInstance().getCurrentActivity();
        // A popup needs a live foreground activity to attach to; otherwise the message falls back
        // to a stored notification.
        if (!EasyUtils.isAppRunningForeground(context) || currentActivity == null || currentActivity.isFinishing()) {
            postStatusMessage(context, message, messageProfile);
            return;
        }
        // UiThreadShowTask applies the remaining checks on the UI thread before any dialog is
        // built.
        currentActivity.runOnUiThread(new UiThreadShowTask(this, currentActivity, context, message, messageProfile));
    }

    /**
     * Fallback for when no popup can be shown: re-parses the raw message, saves it under the
     * current uid and posts a system notification using the passed-in profile's category name and
     * description.
     */
    private void postStatusMessage(Context context, String message, MessageProfile messageProfile) {
        MessageProfile profile = MessageParser.parse(message, false);
        if (profile != null) {
            MessageCategoryStore messageCategoryStore = new MessageCategoryStore(context);
            profile.setUid(getCurrentUid(context));
            messageCategoryStore.save(profile);
            profile.setTitle(context.getString(R.string.this_app_name));
            PushMessageHandler.getInstance().showNotification(context, messageProfile.getCataname(), messageProfile.getDescription(), message);
        }
    }

    /**
     * Builds and shows the popup for one message; expects to run on the UI thread, since it
     * creates dialogs on currentActivity.
     */
    void showDialogMessage(MessageProfile profile, Activity currentActivity) {
        // The same limit is checked in UiThreadShowTask, but checkUnreadNotice reaches this method
        // later. Clearing the queue drops unread checks that have not started yet, so they never
        // open more dialogs.
        if (floatingWindowCount == 0 && dialogCount >= 3) {
            executor.getQueue().clear();
            return;
        }
        // A message without a description never produces a dialog or an overlay.
        if (StringUtils3.isEmpty(profile.getDescription())) {
            return;
        }
        if (profile.getTypeid() == 30) {
            // For type 30, a floatingWindowCount of 0 means a dialog; any other value means the
            // overlay window used below.
            if (floatingWindowCount == 0) {
                // Counted before show so that the dismiss listener's decrement keeps the count
                // balanced.
                dialogCount++;
                CustomerDialog dialog = new CustomerDialog(currentActivity);
                if (!StringUtils2.isEmpty(profile.getCataname())) {
                    dialog.setTitleText(profile.getCataname());
                }
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogCount--;
                    }
                });
                // atype 3 shows a single look-over button that opens the message target; the
                // dialog cannot be cancelled with back.
                if (profile.getAtype() == 3) {
                    dialog.setCancelable(false);
                    dialog.setMessage(profile.getDescription()).setCancelButton2(R.string.look_over,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = buildIntent(currentActivity, profile);
                                    if (intent != null) {
                                        currentActivity
                                                .startActivity(intent);
                                    }
                                }
                            }).show();
                } else if (profile.getAtype() == 4) {
                    // atype 4 shows one button labelled with abname, or with an empty label when
                    // abname is empty; the button has no click action.
                    String okName = "";
                    if (!TextUtils.isEmpty(profile.getAbname())) {
                        okName = profile.getAbname();
                    }
                    dialog.setCancelable(false);
                    dialog.setMessage(profile.getDescription())
                            .setCancelButton2(okName, null).show();
                } else {
                    // Any other atype shows cancel and look-over buttons; only look-over opens the
                    // target.
                    dialog.setCancelable(false);
                    dialog.setMessage(profile.getDescription())
                            .setCancelButton(R.string.cancel,
                                    null)
                            .setOkButton(R.string.look_over,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = buildIntent(currentActivity, profile);
                                            if (intent != null) {
                                                currentActivity.startActivity(intent);
                                            }
                                        }
                                    }).show();
                }
            } else {
                // The overlay needs the draw-over-apps permission. Without it the permission
                // request is started and this message is not shown.
                if (PermissionHelper.checkOverlayPermission(currentActivity)) {
                    NoticeFloatingManager.getInstance(currentActivity).show(profile);
                } else {
                    PermissionHelper.requestOverlayPermission(currentActivity, 63222);
                }
            }
        } else {
            // Types other than 30 always use a dialog, whatever floatingWindowCount holds, with
            // the same three button layouts by atype.
            dialogCount++;
            CustomerDialog dialog = new CustomerDialog(currentActivity);
            if (!StringUtils2.isEmpty(profile.getCataname())) {
                dialog.setTitleText(profile.getCataname());
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogCount--;
                }
            });
            if (profile.getAtype() == 3) {
                dialog.setCancelable(false);
                dialog.setMessage(profile.getDescription()).setCancelButton2(R.string.look_over,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = buildIntent(currentActivity, profile);
                                if (intent != null) {
                                    currentActivity.startActivity(intent);
                                }
                            }
                        }).show();
            } else if (profile.getAtype() == 4) {
                String okName = "";
                if (!TextUtils.isEmpty(profile.getAbname())) {
                    okName = profile.getAbname();
                }
                dialog.setCancelable(false);
                dialog.setMessage(profile.getDescription())
                        .setCancelButton2(okName, null).show();
            } else {
                dialog.setCancelable(false);
                dialog.setMessage(profile.getDescription())
                        .setCancelButton(R.string.cancel,
                                null)
                        .setOkButton(R.string.look_over,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = buildIntent(currentActivity, profile);
                                        if (intent != null) {
                                            currentActivity.startActivity(intent);
                                        }
                                    }
                                }).show();
            }
        }
    }

    private String getCurrentUid(Context context) {
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    /**
     * Starts each intent in array order; a null array does nothing.
     */
    public void startIntents(Context context, Intent[] intents) {
        if (intents != null) {
            for (Intent intent : intents) {
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns an Intent for the caller to start, or null when there is nothing to open or when the
     * target is opened here asynchronously. Types 30, 33 and 36 take the asynchronous route, so
     * their callers always receive null.
     */
    public static Intent buildIntent(final Context context, final MessageProfile profile) {
        if (profile.getTypeid() == 30) {
            String sid = profile.getSid();
            // A type 30 notice without a sid cannot be looked up, so nothing is opened.
            if (TextUtils.isEmpty(sid)) return null;

            // openNoticeDetail starts its own activity after a network call, so this branch falls
            // through to return null.
            openNoticeDetail(context, profile);
        } else if (profile.getTypeid() == 31) {

        } else if (profile.getTypeid() == 32) {
            // Type 32 opens the group message screen, with a bundle marking it as opened from a
            // push.
            Intent i = new Intent(context, GroupMessageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            i.putExtra("args", bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return i;
        } else if (profile.getTypeid() == 33 || profile.getTypeid() == 36) {
            // Types 33 and 36 fetch the full message body first; the result decides which screen
            // opens.
            String url = ApiUrls.getMessageUrl(profile.getId());
            new JsonTask<JSONObject>(context, url, JSONObject.class, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // A null result or a result code other than 1 opens nothing and shows no
                    // error.
                    if (result == null) return;
                    TMsg<JSONObject> msg = (TMsg<JSONObject>) result;
                    if (msg.getResult() == 1) {
                        JSONObject jsonObject = msg.getMsg();
                        if (profile.getTypeid() == 33) {
                            openActiveContent(jsonObject, context);
                        } else if (profile.getTypeid() == 36) {
                            openResourceContent(jsonObject, context);
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The remaining types need an id; the loading dialog receives the whole profile and
            // fetches the body itself.
            if (TextUtils.isEmpty(profile.getId())) return null;

            Intent i = new Intent(context, LoadingMessageBodyDlg.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("pushMessage", profile);
            return i;
        }
        return null;
    }

    /**
     * The body field holds JSON as a string, so it is parsed a second time. A missing content
     * object raises an exception that is caught and printed.
     */
    public static void openActiveContent(JSONObject jsonObject, Context context) {
        if (jsonObject == null) return;
        try {
            JSONObject msgObj = new JSONObject(jsonObject.optString("body"));
            JSONObject contentObj = msgObj.optJSONObject("content");
            String title = contentObj.optString("resTitle");
            String url = contentObj.optString("resUrl");
            String activeId = contentObj.optString("activeId");
            // The active id is recorded for the current puid before the URL check, so it is
            // recorded even when nothing opens.
            ActivePopupRecorder recorder = new ActivePopupRecorder(context);
            recorder.record(activeId, AccountManager.getInstance().getCurrentAccount().getPuid());
            if (!StringUtils2.isEmpty(url)) {
                WebViewerParams params = new WebViewerParams();
                params.setTitle(title);
                params.setUseClientTool(1);
                params.setUrl(url);
                Intent intent = new Intent(context, WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserializes the body string into a Resource and passes it to ResourceOpener; parse errors
     * are caught and printed.
     */
    public static void openResourceContent(JSONObject jsonObject, Context context) {
        if (jsonObject == null) return;
        try {
            Resource resource = GsonFactory.fromJson(jsonObject.optString("body"), Resource.class);
            if (resource != null) {
                new ResourceOpener().openResourceWithLogin(context, null, resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redirects an intent aimed at a fragment class to FragmentContainerActivity in the same
     * package, passing the fragment's class name in the fragment extra. An intent without a
     * component throws IllegalArgumentException.
     */
    public static Intent wrapFragmentIntent(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(cn.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", cn.getClassName());
        return intent;
    }

    /**
     * Checks network and login, fetches the notice on a background task, then opens either the
     * native notice body or a web page.
     */
    public static void openNoticeDetail(final Context context, final MessageProfile profile) {
        if (!StringUtils2.isNetworkAvailable(context)) {
            ToastUtils2.showNoNetwork(context);
            return;
        }
        // Guests are sent to the not-logged-in handling instead of the notice.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            return;
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<TMsg<NoticeInfo>>() {

            @Override
            public TMsg<NoticeInfo> doInBackground() {
                TMsg<NoticeInfo> msg = null;
                // The width sent is the screen width minus 24dp; for example, 1080 px at density 3
                // gives 1080 - 72 = 1008.
                int width = DisplayUtils.getScreenWidth(context)
                        - DisplayUtils.dp2px(context, 24.0F);
                try {
                    // The call runs synchronously on the background thread. Any exception or an
                    // unsuccessful response leaves msg null.
                    Response<TMsg<NoticeInfo>> myResponse = ApiClient.forBaseUrl("https://notice.example/").create(NoticeApi.class).getNoticeInfoCall(AccountManager.getInstance().getCurrentAccount().getPuid(), profile.getSid() + "",
                            profile.getSid() + "", width + "")
                            .execute();
                    if (myResponse.isSuccessful() && myResponse.body() != null) {
                        msg = myResponse.body();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }
        }).setCallback(new TaskCallback<TMsg<NoticeInfo>>() {

            @Override
            public void onComplete(TMsg<NoticeInfo> msg) {
                // A null result, from a failed request or a parse error, only shows a toast.
                if (msg == null) {
                    ToastUtils2.showMessage(context, "");
                } else {
                    if (msg.getResult() == 1) {
                        NoticeInfo noticeInfo = msg.getMsg();
                        if (noticeInfo != null) {
                            // With no source URL the notice opens natively; the sid must be
                            // decimal integer text, or Integer.parseInt throws.
                            if (StringUtil.isEmpty(noticeInfo.getSourceUrl())) {
                                Intent intent = new Intent(context, NoticeBodyActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("noticeId", Integer.parseInt(profile.getSid()));
                                intent.putExtra("noticetitle", profile.getCataname());
                                context.startActivity(intent);
                            } else {
                                // The read flags are set only on this local object before the web
                                // viewer opens.
                                noticeInfo.setIsread(1);
                                noticeInfo.setRedDot(1);
                                Intent intent = new Intent(context, WebAppViewerActivity.class);
                                WebViewerParams params = new WebViewerParams();
                                params.setTitle("");
                                params.setUseClientTool(1);
                                params.setUrl(noticeInfo.getSourceUrl());
                                intent.putExtra("webViewerParams", params);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                // Opening through the source URL also lowers the unread count for
                                // category type 3.
                                MessageSpeciesManager.getInstance(context).decrementUnreadByType(3);
                            }
                        }
                    } else {
                        // A server error message is shown as given, or replaced with the fallback
                        // text when empty.
                        String err = msg.getErrorMsg();
                        if (TextUtils.isEmpty(err)) {
                            err = "";
                        }
                        ToastUtils2.showMessage(context, err);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showMessage(context, "");
            }
        });
    }

    /**
     * Fetches the notice on the dispatcher's executor and shows the dialog unless the server
     * confirms it has been read.
     */
    void checkUnreadNotice(final MessageProfile profile, final Activity activity) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {

            @Override
            public Boolean doInBackground() {
                boolean isRead = false;
                int width = DisplayUtils.getScreenWidth(activity)
                        - DisplayUtils.dp2px(activity, 24.0F);
                try {
                    Response<TMsg<NoticeInfo>> myResponse = ApiClient.forBaseUrl("https://notice.example/").create(NoticeApi.class)
                            .getNoticeInfoCall(AccountManager.getInstance().getCurrentAccount().getPuid(), profile.getSid() + "", profile.getSid() + "", width + "").execute();
                    if (myResponse.isSuccessful() && myResponse.body() != null) {
                        TMsg<NoticeInfo> msg = myResponse.body();
                        if (msg.getResult() == 1) {
                            NoticeInfo noticeInfo = msg.getMsg();
                            if (noticeInfo != null) {
                                // isRead becomes true only when the call succeeds, the result is
                                // 1, the notice is present and isread equals 1.
                                isRead = noticeInfo.getIsread() != 1 ? false : true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return isRead;
            }

        }, executor).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean isRead) {
                // An unread notice, or any failure that left isRead false, leads to
                // showDialogMessage.
                if (!isRead) {
                    showDialogMessage(profile, activity);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors also show the dialog, so a failed check never hides a notice.
                showDialogMessage(profile, activity);
            }
        });
    }

    /**
     * Runs the fetch on a new thread. On a result of 1 it parses the body string as JSON and reads
     * the remote value from it. The comparison runs on the main thread, and a mismatch with the
     * local unique id posts AccountChangeEvent. Every exception, including a missing msg object,
     * is caught and printed.
     */
    private void syncRemoteConfig(final String id) {
        final String url = ApiUrls.getMessageUrl(id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpUtils2.fetchString(url, false);
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("result") == 1) {
                        String key = jsonObject.optJSONObject("msg").optString("body");
                        JSONObject jsonObj = new JSONObject(key);
                        final String remoteValue = jsonObj.optString("");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String localValue = UniqueIdStore.peekInstance().getUniqueId();
                                if (!TextUtils.equals(remoteValue, localValue)) {
                                    EventBus.getDefault().post(new AccountChangeEvent());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * An empty key makes no request.
     */
    private void syncRemoteConfigIfNeeded(Context context, String key) {
        if (TextUtils.isEmpty(key)) return;
        syncRemoteConfig(key);
    }
}
