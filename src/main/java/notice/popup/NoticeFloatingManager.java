/*
 * Shows one notice banner in a system overlay window: it slides the banner in from the top, and
 * removes it when the banner or its close image is tapped or when an exit animation ends.
 * getInstance caches a single manager built on the application context, and its constructor
 * registers the lifecycle listener that toggles the banner. show calls showNotice, which detaches
 * any old banner, builds the new view, stores the notice sid under a per-account preference key
 * and adds the view; animateIn then runs on that view. A MSG_DISMISS message leads to animateOut,
 * which ends in remove; remove detaches the view and clears the same key.
 */
package notice.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.notify.widget.NoticeFloatingWindowView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base.lifecycle.ActivityCallbackAdapter;
import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;
import app.image3.PreferenceUtils;
import app.push.MessageDispatcher;
import app.util2.DensityUtils;

import java.lang.ref.WeakReference;

/**
 * Shows one notice banner at a time in a system overlay window across the whole app, hiding it
 * while the most recently started activity is stopped.
 */
public class NoticeFloatingManager {

    /**
     * The handler reacts only to this code, by sliding the banner out; it ignores every other
     * code.
     */
    public static final int MSG_DISMISS = 20;

    /**
     * Created lazily by getInstance and never cleared here.
     */
    public static NoticeFloatingManager instance;
    public Context context;
    public WindowManager windowManager;
    /**
     * The attached banner, or null when none is attached; remove and showNotice use this null to
     * decide whether there is a view to detach.
     */
    public NoticeFloatingWindowView noticeView;

    public static final int DISPLAY_DURATION = 2000;
    public static final int ANIMATION_DURATION = 600;//动画的执行时间

    public NoticeFloatingManager(Context context) {
        this.context = context;
        // When the manager is built through getInstance this runs once, so the listener is
        // registered only once.
        AppLifecycleManager.getInstance().addActivityListener(activityCallback);
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the manager must
     * be built on a thread that has a looper, normally the main thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISMISS:
                    animateOut();
                    break;
            }
        }
    };

    public ActivityStateListener activityCallback = new ActivityCallbackAdapter() {

        // Held weakly, so remembering the last started activity does not keep it alive.
        private WeakReference<Activity> startedActivity;

        @Override
        public void onActivityStopped(Activity activity) {
            // The banner hides only when the stopping activity is the last one started, or when
            // none was recorded. Going from A to B, B starts before A stops, so A's stop is
            // ignored and the banner stays up.
            if (null != activity&&null!=noticeView
                    && (null == startedActivity || startedActivity.get() == activity)) {
                noticeView.hide();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivity = new WeakReference<Activity>(activity);
            if (null != activity&&null!=noticeView) {
                noticeView.show();
            }
        }
    };

    /**
     * 从屏幕顶部进入动画
     */
    private void animateIn() {
        // Moves the view from 700 px above its resting place down to 0 over ANIMATION_DURATION,
        // 600 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(noticeView, "translationY", -700, 0);
        oa.setDuration(ANIMATION_DURATION);
        oa.start();
    }

    public void show(final MessageProfile messageProfile) {
        // showNotice must run first so that noticeView is the new banner the animator targets.
        showNotice(messageProfile);
        animateIn();
    }

    /**
     * 向屏幕顶部退出动画
     */
    private void animateOut() {
        // Returns early when no banner is attached, for example when a tap already removed it
        // before the dismiss message arrived.
        if (null == noticeView || null == noticeView.getParent()) return;
        ObjectAnimator oa = ObjectAnimator.ofFloat(noticeView, "translationY", 0, -700);
        oa.setDuration(ANIMATION_DURATION);
        oa.start();
        // The listener is added after start() but still receives the end event 600 ms later; only
        // onAnimationEnd does any work, detaching the view through remove().
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                remove();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        });

    }

    /**
     * The application context is stored instead of the caller's, so the cached instance holds no
     * activity.
     */
    public static NoticeFloatingManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeFloatingManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * 移除悬浮框
     */
    public void remove() {
        // With no banner attached this does nothing, so repeated calls are no-ops; otherwise it
        // also empties the per-account key that showNotice wrote.
        if (noticeView != null) {
            windowManager.removeView(noticeView);
            noticeView = null;
            PreferenceUtils.putString(context, "floatingWindowViewNoticeId_" + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
        }
    }

    /**
     * 显示悬浮框Notice的View
     */
    public void showNotice(final MessageProfile messageProfile) {
        // The previous banner is detached first, so at most one banner is attached at a time.
        remove();
        noticeView = new NoticeFloatingWindowView(context);
        noticeView.setContent(messageProfile.getWt(), messageProfile.getWst());
        noticeView.setIcon(messageProfile.getWlogo());

        // The key gets the current account's puid as its suffix, so puid 42 gives
        // floatingWindowViewNoticeId_42; an empty sid writes nothing.
        if (!TextUtils.isEmpty(messageProfile.getSid())) {
            PreferenceUtils.putString(context, "floatingWindowViewNoticeId_" + AccountManager.getInstance().getCurrentAccount().getPuid(), messageProfile.getSid());
        }

        // The close image consumes its own click, so it removes the banner without opening any
        // page.
        noticeView.findViewById(R.id.header_toast_bigimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                remove();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        /**
         * 当点击了轻提示后，打开对应页面并将轻提示移除。
         */
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // buildIntent may return null; in that case the tap only removes the banner.
                Intent intent = MessageDispatcher.buildIntent(context, messageProfile);
                if (intent != null) {
                    context.startActivity(intent);
                }

                remove();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY exists only from API 26 (O); older versions use TYPE_PHONE.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window is neither focusable nor touch-modal, so key input and touches outside the
        // strip reach the app beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        params.alpha = 1;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is converted from dp, so at density 2.0 the 90 dp strip is about 180 px tall.
        params.height = DensityUtils.dpToPx(context, 90);
        windowManager.addView(noticeView, params);
    }


}
