/*
 * Shows a full-screen, swipeable set of images from an Ad parcelable passed in the launching
 * intent, then moves on to MainTabActivity, with the account screen stacked on top when no one is
 * logged in. setupViews builds one ImageView per image URL plus an ImagePagerAdapter. With a
 * single image, updateCountdown and handleMessage form a one-second message loop that ends in
 * skipToMain. Tapping an image goes through buildAdIntent to a web page, group topic or note
 * opened above the main screen. The skip view or a left fling on the last page also ends the page.
 */
package com.elnoren.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.rd.PageIndicatorView;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
@Deprecated
public class PromotionActivity extends BaseActivity {

    /**
     * Message code for countdown ticks; arg1 carries the seconds still remaining.
     */
    public static final int MSG_SKIP_COUNTDOWN = 0x2001;
    /**
     * Extras key under which onCreate expects the Ad parcelable.
     */
    public static String promotionDataKey = "promotionData";
    public ViewPager viewPager;
    public PageIndicatorView pageIndicator;
    public TextView jumpButton;
    public View jumpView;

    public Ad ad;
    /**
     * True between onResume and onPause. It decides whether the countdown end may start activities
     * now or must wait for the next onResume.
     */
    public boolean resumed;
    /**
     * Work queued while the activity is not resumed; onResume posts it and clears the list.
     */
    public List<Runnable> pendingRunnables = new ArrayList<>();

    public GestureDetector gestureDetector;
    public NBSTraceUnit _nbs_trace;

    private void setupViews() {
        viewPager = findViewById(R.id.vp_promotion);
        List<ImageView> imageViews = new ArrayList<>();
        // One ImageView per image URL; the adapter pairs views and URLs by index, so both lists
        // must keep the same size.
        for (int i = 0; i < ad.getImgs().size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        // An offscreen limit equal to the page count keeps every page attached, so the adapter's
        // fixed views are not destroyed and re-added during normal paging.
        viewPager.setOffscreenPageLimit(imageViews.size());
        viewPager.setAdapter(new ImagePagerAdapter(this, imageViews, ad.getImgs()));
        pageIndicator = findViewById(R.id.page_indicator);
        // A single page needs no indicator.
        if (ad.getImgs().size() <= 1) {
            pageIndicator.setVisibility(View.GONE);
        }
        jumpButton = findViewById(R.id.btn_jump);
        jumpView = findViewById(R.id.jump_view);
        // The skip view stays invisible for the first 300 ms and is then revealed by the delayed
        // runnable, unless the activity is already finishing.
        jumpView.setVisibility(View.INVISIBLE);

        getWeakHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    jumpView.setVisibility(View.VISIBLE);
                }
            }
        }, 300);

        jumpView.setOnClickListener(jumpClickListener);
        // The default countdown is 3 seconds. When expire lies in the future and duration is
        // positive, duration is read as milliseconds: 5000 gives 5, while 999 gives 0, which makes
        // the first updateCountdown call skip at once.
        long defCd = 3;
        long nowMillis = System.currentTimeMillis();
        if (ad.getExpire() > nowMillis && ad.getDuration() > 0) {
            defCd = ad.getDuration() / 1000;
        }
        updateCountdown((int) defCd);
    }

    private void updateCountdown(int countdown) {
        // With several images the label has no number and no message is sent, so nothing skips
        // automatically; the user must tap the skip view, fling or tap an image.
        if (ad.getImgs().size() > 1) {
            jumpButton.setText("跳过");
        } else {
            jumpButton.setText("跳过" + countdown + "s");
            // Starting at 3, the label shows 3s, 2s, 1s and 0s one second apart, and at 0 the
            // activity moves on to the main screen.
            if (countdown > 0) {
                Message msg = new Message();
                msg.what = MSG_SKIP_COUNTDOWN;
                msg.arg1 = countdown - 1;
                getWeakHandler().sendMessageDelayed(msg, 1000);
            } else {
                // Activities are not started while paused: the skip is queued and runs from
                // onResume.
                if (resumed) {
                    skipToMain();
                } else {
                    pendingRunnables.add(new Runnable() {
                        @Override
                        public void run() {
                            skipPromotion(PromotionActivity.this);
                        }
                    });
                }
            }
        }
    }

    public View.OnClickListener jumpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.jump_view) {
                skipPromotion(PromotionActivity.this);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void skipToMain() {
        // Clearing every pending handler message and runnable stops the countdown and the delayed
        // reveal from running after the jump.
        getWeakHandler().removeCallbacksAndMessages(null);
        if (AccountManager.getInstance().isLoggedOut()) {
            // startActivities puts the last intent on top, so the account screen shows first and
            // going back from it leads to MainTabActivity.
            startActivities(new Intent[]{
                    buildMainIntent(),
                    buildAccountIntent()
            });
        } else {
            startActivity(buildMainIntent());
        }
        finish();
    }

    private Intent buildAccountIntent() {
        return AccountManager.getInstance().getUiIntent();
    }

    private Intent buildMainIntent() {
        return new Intent(this, MainTabActivity.class);
    }

    private Intent buildAdIntent() {
        Intent intent = null;
        // Type 0 opens the link in WebAppViewerActivity, type 1 a group topic and type 2 a note.
        // Any other type, or a case whose checks fail, returns null, and the click then falls back
        // to skipPromotion.
        switch (ad.getAdType()) {
            case 0:
                String url = ad.getLink();
                String title = ad.getTitle();
                // An empty link gives no intent; a blank title is simply left unset.
                if (StringUtils3.isEmpty(url)) {
                    break;
                }
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                if (!StringUtils3.isBlank(title)) {
                    params.setTitle(title);
                }
                params.setUseClientTool(1);
                intent = new Intent(PromotionActivity.this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                break;
            case 1:
                String groupId = ad.getGroupId();
                String topicId = ad.getTopicId();
                try {
                    if (StringUtils3.isEmpty(groupId)) {
                        break;
                    }
                    if (StringUtils3.isEmpty(topicId)) {
                        break;
                    }
                    // Topic and note pages are only opened for a logged-in user.
                    if (AccountManager.getInstance().isLoggedOut()) {
                        break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", groupId);
                    // A topicId that is not a number throws before the intent is created; the
                    // catch logs it and the method returns null.
                    long topicIdLong = Long.parseLong(topicId);
                    bundle.putLong("topicId", topicIdLong);
                    bundle.putInt("from", 2);
                    intent = new Intent(PromotionActivity.this, TopicBodyActivity.class);
                    intent.putExtra("args", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                String uid = ad.getNoteUid();
                String cid = ad.getNoteCid();
                if (StringUtils3.isEmpty(uid)) {
                    break;
                }
                if (StringUtils3.isEmpty(cid)) {
                    break;
                }
                if (AccountManager.getInstance().isLoggedOut()) {
                    break;
                }
                intent = new Intent(PromotionActivity.this, ShowNoteActivity.class);
                intent.putExtra("uId", uid);
                intent.putExtra("noteId", cid);
                intent.putExtra("edit", 1);
                break;
            default:
                break;
        }
        return intent;
    }

    public View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Rapid repeated taps are ignored; the instrumentation exit call still runs before
            // returning.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            Intent adIntent = buildAdIntent();
            if (adIntent != null) {
                getWeakHandler().removeCallbacksAndMessages(null);
                if (AccountManager.getInstance().isLoggedOut()) {
                    // When logged out, the stack is main, then account, then the target page on
                    // top, so closing the target returns to the account screen.
                    startActivities(new Intent[]{
                            buildMainIntent(),
                            buildAccountIntent(),
                            adIntent
                    });
                    // Empty animations let the new stack appear without a visible transition.
                    overridePendingTransition(R.anim.cx_empty, R.anim.cx_empty);
                } else {
                    startActivities(new Intent[]{
                            buildMainIntent(),
                            adIntent
                    });
                    overridePendingTransition(R.anim.cx_empty, R.anim.cx_empty);
                }
                finish();
            } else {
                skipPromotion(PromotionActivity.this);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Back is swallowed, so the page can only be left by the skip view, a fling, an image tap or
     * the end of the countdown.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回键
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_SKIP_COUNTDOWN:
                updateCountdown(msg.arg1);
                break;
            default:
                break;
        }
    }

    public class ImagePagerAdapter extends PagerAdapter {
        public Context context;
        public List<ImageView> imageViews;
        public List<String> imageUrls;

        public ImagePagerAdapter(Context context, List<ImageView> imageViews, List<String> imageUrls) {
            this.context = context;
            this.imageViews = imageViews;
            this.imageUrls = imageUrls;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The ImageView stays in imageViews and is added again by
            // instantiateItem.
            container.removeView(imageViews.get(position));
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            String url = imageUrls.get(position);
            // The image load and click listener are set again each time a page is instantiated.
            CommonUtils2.loadImage(context, url, imageView);
            imageView.setOnClickListener(adClickListener);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int currentItem = viewPager.getCurrentItem();
            int count = ad.getImgs().size();
            // A fling skips only on the last page, and only when it is mostly horizontal and moves
            // left at least 20 dp from the press point. Any other fling gets the default handling.
            if (currentItem == count - 1) {
                int minSlipDistance = DensityUtils.dp2px(PromotionActivity.this, 20);
                // e1为按下时的MotionEvent,e2为当前动作的MotionEvent
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    if (e1.getX() - e2.getX() <= -minSlipDistance || e1.getX() - e2.getX() >= minSlipDistance) {
                        // 检测到向左滑动, 跳转主页
                        if (e1.getX() - e2.getX() >= minSlipDistance) {
                            skipPromotion(PromotionActivity.this);
                            return true;
                        }
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector consumes a fling, the event becomes ACTION_CANCEL before dispatch, so
        // the pager and the image click listeners drop the gesture instead of also acting on it.
        if (gestureDetector.onTouchEvent(ev)) {
            // 如果是fling事件，直接将事件修改为cancel
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PromotionActivity.class.getName());
        // 布局延伸到状态栏下方
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        StatusBarHelper.with(this).setStatusBarDarkFont(false);
        ad = getIntent().getExtras().getParcelable(promotionDataKey);
        // With no Ad or no images, the activity goes straight to skipToMain. setupViews and the
        // gesture detector are only created when there is at least one image.
        if (ad == null || ad.getImgs() == null || ad.getImgs().isEmpty()) {
            skipToMain();
        } else {
            setupViews();
            gestureDetector = new GestureDetector(this, gestureListener);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public int getBaseStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PromotionActivity.class.getName());
        super.onResume();
        resumed = true;
        // The runnables are copied and the queue cleared before posting, so anything queued again
        // while they run waits for the next resume.
        if (!pendingRunnables.isEmpty()) {
            List<Runnable> runnables = new ArrayList<>();
            runnables.addAll(pendingRunnables);
            pendingRunnables.clear();
            for (Runnable r : runnables) {
                getWeakHandler().post(r);
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳过宣传页
     */
    public static void skipPromotion(PromotionActivity activity) {
        activity.skipToMain();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PromotionActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PromotionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PromotionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

}
