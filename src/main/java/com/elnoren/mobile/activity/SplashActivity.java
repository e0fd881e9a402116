/*
 * Splash screen that first asks for privacy consent on a fresh install, then starts login,
 * promotion and service-config loading, and after a one-second delay sends the user on. The user
 * goes to the main tab screen, to a push-notification target, or to an ad shown in the promotion
 * view. Control enters through onResume, which calls runSpecialActions; that either shows the
 * consent dialog or calls doLogin once, and doLogin schedules doStart. doStart and onPromotionEnd
 * must run while the activity is resumed, so when paused they queue themselves in pendingActions,
 * which is drained on the next resume or on consent.
 */
package com.elnoren.mobile.activity;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.elnoren.mobile.study.account.LoginMethodHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.main.base.statusbar.StatusBarUtil;
import app.attachment.videoupload.ChatManager;
import app.datalist.NotificationChannelHelper;
import app.service.config.ServiceConfigManager;
import account.login.LoginUriParser;
import app.web.WebLauncher;
import app.push.MessageDispatcher;
import app.push.PushMessageHandler;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the promotion callback so the promotion view can report when an ad finishes
 * (onPromotionEnd) or is tapped (onPromotionClick).
 */
@NBSInstrumented
public class SplashActivity extends BaseActivity implements PromotionView.PromotionCallback {

    /**
     * Obtained through ViewModelProviders, so the same instance and its loaded promotion data
     * survive configuration changes.
     */
    public SplashViewModel viewModel;

    // views
    public PromotionView promotionView;

    // state
    public boolean started;
    /**
     * Guards doLogin so its startup work runs at most once per activity instance.
     */
    public boolean loginStarted;
    /**
     * True between onResume and onPause; doStart and onPromotionEnd check it before navigating.
     */
    public boolean resumed;
    /**
     * Runnables deferred while the activity was not resumed. Draining copies, clears, then posts
     * each one, so anything re-queued while they run goes into the emptied list.
     */
    public List<Runnable> pendingActions = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;
    /**
     * Last consent dialog created; checked so repeated resumes while it is still showing do not
     * stack a second one.
     */
    private AlertDialog intimateDialog;

    /**
     * Returns null unless the launching intent carries isFromPush=true. Custom messages are routed
     * through buildMessageIntent, which also yields null when the serialized message is absent;
     * other pushes open PushNotificationActivity with the original title and message.
     */
    private Intent getPushIntent() {
        if (getIntent().getBooleanExtra("isFromPush", false)) {
            if (getIntent().getBooleanExtra("isCustomMessage", false)) {
                MessageProfile pushMessage = (MessageProfile) getIntent().getSerializableExtra("pushMessage");
                return buildMessageIntent(pushMessage);
            } else {
                String title = getIntent().getStringExtra("title");
                String msg = getIntent().getStringExtra("message");
                Intent pushIntent = new Intent(this, PushNotificationActivity.class);
                pushIntent.putExtra("title", title);
                pushIntent.putExtra("message", msg);
                return pushIntent;
            }
        }
        return null;
    }

    /**
     * Guests get ManualLogin, signed-in users AutoLogin. A login URI short-circuits the splash: it
     * opens the main tab only if that screen is not already active, then finishes, skipping
     * promotion loading and the delayed start.
     */
    private void doLogin() {
        if (loginStarted) {
            return;
        }
        loginStarted = true;
        LoginMethodHelper.getInstance().setLoginMethod(AccountManager.getInstance().isGuest()
                ? LoginMethodHelper.LoginMethod.ManualLogin : LoginMethodHelper.LoginMethod.AutoLogin);
        if (LoginUriParser.isLoginUri(getIntent().getData())) {
            if (!MainTabActivity.isMainTabActive()) {
                startActivity(getMainTabIntent());
                AccountManager.getInstance().syncAccount(false);
            }
            this.finish();
        } else {
            AccountManager.getInstance().resetLoginVerified();
            AccountManager.getInstance().syncAccount(false);

            viewModel.loadPromotion();
            ServiceConfigManager.getInstance(this).loadCachedConfig();
            ServiceConfigManager.getInstance(this).fetchServiceConfig();

            // Notification channels exist only from Android O (API 26).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelHelper.createChannels(getApplicationContext());
            }

            // Queued before the chat login below, so a failure there cannot stop the navigation
            // timer.
            scheduleLaunch();
            // Chat login needs either stored consent or a signed-in account. Any exception is
            // printed and ignored so startup continues.
            if (PrivacyPolicyHelper.hasAgreed(this) || !AccountManager.getInstance().isGuest()) {
                try {
                    ChatManager.getInstance(getApplicationContext()).loginImUser((EMCallBack) null, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When paused it re-queues itself instead of navigating. A push target takes priority and is
     * started on top of the main tab, so backing out of it lands on the main tab. Otherwise a
     * valid ad is shown, else the main tab opens; any Throwable falls back to doMainTab.
     */
    private void doStart() {
        if (!resumed) {
            pendingActions.add(this::doStart);
        } else {
            try {
                Intent pushIntent = getPushIntent();
                if (pushIntent != null) {
                    startActivities(new Intent[]{getMainTabIntent(), pushIntent});
                    SplashActivity.this.finish();
                } else {
                    // Uses whatever rawPromotionData holds after the delay; if neither the cache
                    // read nor the fetch has finished yet, no ad is shown this launch.
                    Ad ad = viewModel.parsePromotionAd();
                    if (ad != null) {
                        showAd(ad);
                    } else {
                        doMainTab();
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                doMainTab();
            }
        }
    }

    private void doMainTab() {
        if (AccountManager.getInstance().isGuest()) {
            startActivity(getMainTabIntent());
        } else {
            startActivity(getMainTabIntent());
        }
        SplashActivity.this.finish();
    }

    /**
     * Runs doStart after 1000 ms, which gives the promotion data time to arrive before deciding
     * whether to show an ad.
     */
    private void scheduleLaunch() {
        getWeakHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doStart();
            }
        }, 1000);
    }

    /**
     * "First" defaults to true, so a fresh install sees the consent dialog. Once agreed, the first
     * resume calls doLogin and later resumes replay deferred work. Example: the user leaves during
     * the one-second delay, doStart finds resumed false and queues itself, and on return this
     * method posts it so navigation continues.
     */
    private void runSpecialActions() {
        SharedPreferences sp = getSharedPreferences("FirstStart", Context.MODE_PRIVATE);
        Boolean isFirstStart = sp.getBoolean("First", true);
        if (isFirstStart) {
            if (intimateDialog == null || !intimateDialog.isShowing()) {
                showIntimateDialog(sp);
            }
        } else {
            if (!loginStarted) {
                doLogin();
            } else if (!pendingActions.isEmpty()) {
                List<Runnable> actionsToRun = new ArrayList<>(pendingActions);
                pendingActions.clear();
                for (Runnable r : actionsToRun) {
                    getWeakHandler().post(r);
                }
            }
        }
    }

    private Intent getAccountIntent() {
        return AccountManager.getInstance().getUiIntent();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added to every main-tab intent built here, including the first
     * entry of each startActivities array.
     */
    private Intent getMainTabIntent() {
        Intent intentMainTabActivity = new Intent(this, MainTabActivity.class);
        intentMainTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intentMainTabActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SplashActivity.class.getName());
        super.onCreate(savedInstanceState);
        // From API 23 the layout is drawn behind the status and navigation bars with a transparent
        // status bar; the protection level, when active, is passed through to the colouring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (AppLifecycleManager.getInstance().isProtectionActive()) {
                StatusBarUtil.setStatusBarColor(getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), getResources().getColor(android.R.color.transparent), true);
            } else {
                StatusBarUtil.setStatusBarColor(getWindow(), getResources().getColor(android.R.color.transparent), true);
            }
        }
        setContentView(R.layout.n_activity_splash);
        viewModel = ViewModelProviders.of(this).get(SplashViewModel.class);
        StatusBarHelper.from(this).setEnabled(false);
        // A launch that only brought an existing task to the front finishes at once. The
        // instrumentation end call must precede this early return, as it does at the normal end.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        promotionView = findViewById(R.id.promotion_view);
        promotionView.setPromotionCallback(this);

        AccountManager.getInstance().flushPendingCookies();

        if (getIntent() != null) {
            // A push payload passed as message_body is handed to the push handler immediately.
            String messageBody = getIntent().getStringExtra("message_body");
            if (!TextUtils.isEmpty(messageBody))
                PushMessageHandler.getInstance().handleMessage(this, null, null, messageBody);

            // Posted so the notification-click handling runs after onCreate returns, and only with
            // consent or a signed-in account.
            getWeakHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (PrivacyPolicyHelper.hasAgreed(SplashActivity.this) || !AccountManager.getInstance().isGuest()) {
                        ChatManager.getInstance(SplashActivity.this).handleNotificationClick(getIntent().getExtras());
                    }
                }
            });
        }

        // If the jump screen or main tab is already active, this splash is not needed and closes.
        if (JumpActivity.isActive() || MainTabActivity.isMainTabActive()) {
            finish();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so navigation attempted while in the background is deferred through
        // pendingActions.
        resumed = false;
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SplashActivity.class.getName());
        super.onResume();
        // Set before runSpecialActions so that runnables it posts find the activity resumed.
        resumed = true;
        runSpecialActions();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Deferred like doStart, so an ad ending while the app is in the background does not open the
     * main tab until the user returns.
     */
    @Override
    public void onPromotionEnd() {
        if (!resumed) {
            pendingActions.add(this::onPromotionEnd);
        } else {
            doMainTab();
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        return Color.BLACK;
    }

    /**
     * The dialog is shown before its window content is replaced, because show() installs the
     * default dialog content. It is not cancelable, so only the two buttons close it.
     */
    private void showIntimateDialog(final SharedPreferences sp) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        intimateDialog = dialog;
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_intimate);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Assigning rather than OR-ing replaces all existing window flags with dim-behind
            // alone.
            wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wl.dimAmount = 0.5f;//设置昏暗度为0.5
            window.setAttributes(wl);
            TextView tv1 = (TextView) window.findViewById(R.id.tv_1);
            final TextView tv2 = (TextView) window.findViewById(R.id.tv_cancel);
            final TextView tv3 = (TextView) window.findViewById(R.id.tv_agree);
            // Cancel only moves the task to the background; "First" stays true, so the dialog
            // appears again on the next resume.
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    moveTaskToBack(true);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // commit() writes synchronously, so the consent is stored before login starts.
                    // The following branches mirror runSpecialActions' post-consent path.
                    sp.edit().putBoolean("First", false).commit();
                    if (!loginStarted) {
                        doLogin();
                    } else if (!pendingActions.isEmpty()) {
                        List<Runnable> actionsToRun = new ArrayList<>(pendingActions);
                        pendingActions.clear();
                        for (Runnable r : actionsToRun) {
                            getWeakHandler().post(r);
                        }
                    }
                    dialog.cancel();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            tv1.setText("感谢您选择云端课堂APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款; \n2. 约定我们的限制责任、免责条款;\n3.其他以颜色或加粗进行标识的重要条款。\n如您对以上协议有任何疑问，可通过人工客服与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append("感谢您选择云端课堂APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款; \n2. 约定我们的限制责任、免责条款;\n3.其他以颜色或加粗进行标识的重要条款。\n如您对以上协议有任何疑问，可通过人工客服与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");
            // The span ranges 63–69 and 70–76 are character offsets into the appended text; any
            // edit to that text requires recomputing them or the links will cover the wrong
            // characters.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    WebLauncher.open(SplashActivity.this, "隐私政策", "http://portal.example/agree/agreement?appId=YOUR_APP_ID&type=1");
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Link text gets its own colour with no underline.
                    ds.setColor(getResources().getColor(R.color.color_E5738F));
                    ds.setUnderlineText(false);
                }
            }, 63, 69, 0);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    WebLauncher.open(SplashActivity.this, "用户协议", "http://portal.example/agree/agreement?appId=YOUR_APP_ID&type=2");
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_E5738F));
                    ds.setUnderlineText(false);
                }
            }, 70, 76, 0);
            // LinkMovementMethod is required for ClickableSpan taps to be delivered.
            tv1.setMovementMethod(LinkMovementMethod.getInstance());
            tv1.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // overide to disable back key
    }

    /**
     * On API 23+ the hide-navigation flag is OR-ed onto the current flags so the ad can fill the
     * screen. Once visible, the promotion view drives the rest through onPromotionEnd and
     * onPromotionClick.
     */
    private void showAd(Ad ad) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            if (window != null && window.getDecorView() != null) {
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        promotionView.setData(ad);
        promotionView.setVisibility(View.VISIBLE);
    }

    private Intent buildMessageIntent(MessageProfile message) {
        if (message == null) {
            return null;
        }
        return MessageDispatcher.buildIntent(this, message);
    }

    /**
     * Type 0 opens the ad link in the web viewer, with the title only if non-blank. Type 1 opens a
     * group topic and type 2 a note; both require their ids and a signed-in account. Any other
     * type or missing field returns null. Example: type 1 with topicId "abc" makes parseLong
     * throw, the exception is caught, and null is returned.
     */
    private Intent buildAdIntent(Ad ad) {
        Intent intent = null;
        int adType = ad.getAdType();
        if (adType == 0) {
            String link = ad.getLink();
            String title = ad.getTitle();
            if (!StringUtils3.isEmpty(link)) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(link);
                if (!StringUtils3.isBlank(title)) {
                    params.setTitle(title);
                }
                params.setUseClientTool(1);
                intent = new Intent(this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
            }
        } else if (ad.getAdType() == 1) {
            String topicGroupId = ad.getGroupId();
            String topicId = ad.getTopicId();
            try {
                if (!StringUtils3.isEmpty(topicGroupId) && !StringUtils3.isEmpty(topicId) && !AccountManager.getInstance().isGuest()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", topicGroupId);
                    bundle.putLong("topicId", Long.parseLong(topicId));
                    bundle.putInt("from", 2);
                    intent = new Intent(this, TopicBodyActivity.class);
                    intent.putExtra("args", bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ad.getAdType() == 2) {
            String noteUid = ad.getNoteUid();
            String noteCid = ad.getNoteCid();
            if (!StringUtils3.isEmpty(noteUid) && !StringUtils3.isEmpty(noteCid) && !AccountManager.getInstance().isGuest()) {
                intent = new Intent(this, ShowNoteActivity.class);
                intent.putExtra("uId", noteUid);
                intent.putExtra("noteId", noteCid);
                intent.putExtra("edit", 1);
            }
        }

        return intent;
    }

    @Override
    public void onPromotionClick(ImageView imageView, Ad ad) {
        // A null intent falls back to the plain main tab; otherwise the target opens over the main
        // tab with transition animations suppressed.
        Intent intent = buildAdIntent(ad);
        if (intent != null) {
            startActivities(new Intent[]{getMainTabIntent(), intent});
            overridePendingTransition(0, 0);
            finish();
        } else {
            doMainTab();
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SplashActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Lifecycle hooks here only report activity start and stop to the tracing instrumentation
        // around the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStarted(SplashActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SplashActivity.class.getName());
        super.onStop();
    }
}
