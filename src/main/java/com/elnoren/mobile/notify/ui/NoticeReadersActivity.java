package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.popup2.CacheManager;
import app.course.select.NoticeReadersFragment;
import app.course.select.NoticeUnreadFragment;

@NBSInstrumented
public class NoticeReadersActivity extends BaseActivity {

    public RadioGroup radioGroup;
    public RadioButton readTab;
    public RadioButton unreadTab;
    public NoticeInfo notice;
    public ViewPager viewPager;
    public TextView remindView;
    public NoticeSendAuthInfo sendAuthInfo;
    public NBSTraceUnit traceUnit;

    @Override
    public void finish() {
        setResult(Activity.RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeReadersActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_readers);

        Object obj = CacheManager.getInstance().get("notice");
        CacheManager.getInstance().remove("notice");
        if (obj != null) {
            notice = (NoticeInfo) obj;
        }

        Object obj2 = CacheManager.getInstance().get("noticeSendAuthInfo");
        CacheManager.getInstance().remove("noticeSendAuthInfo");
        if (obj2 != null) {
            sendAuthInfo = (NoticeSendAuthInfo) obj2;
        }

        if (notice == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initViews();
        if (notice.getSourceType() == 10000) {
            unreadTab.setVisibility(View.GONE);
            readTab.setBackgroundResource(0);
        } else {
            unreadTab.setVisibility(View.VISIBLE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_head);
        readTab = (RadioButton) findViewById(R.id.rb_notice_tab_left);
        unreadTab = (RadioButton) findViewById(R.id.rb_notice_tab_right);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        remindView = (TextView) findViewById(R.id.tv_remind);
        remindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(NoticeReadersActivity.this, NoticeUnreadActivity.class);
                Bundle bundle = new Bundle();
                CacheManager.getInstance().put("notice", notice);
                bundle.putBoolean("read", false);
                intent.putExtras(bundle);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        viewPager.setAdapter(new NoticePagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                if (notice.getSourceType() == 10000) {
                    radioGroup.check(readTab.getId());
                } else {
                    if (position == 0) {
                        radioGroup.check(readTab.getId());
                        remindView.setVisibility(View.GONE);
                    } else {
                        radioGroup.check(unreadTab.getId());
                    }
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        readTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                viewPager.setCurrentItem(0);
                remindView.setVisibility(View.GONE);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        unreadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                viewPager.setCurrentItem(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 设置通知已读人数
     */
    public void setReadCount(int readCount) {
        if (readCount <= 0) {
            readTab.setText(getString(R.string.pcenter_contents_Readed) + "(0)");
            return;
        }
        readTab.setText(getString(R.string.pcenter_contents_Readed) + "(" + readCount + ")");
    }

    /**
     * 设置通知未读人数
     */
    public void setUnreadCount(int unreadCount) {
        unreadTab.setText(getString(R.string.pcenter_contents_Unread) + "(" + unreadCount + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NoticeReadersActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoticeReadersActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoticeReadersActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoticeReadersActivity.class.getName());
        super.onStop();
    }

    public class NoticePagerAdapter extends FragmentStatePagerAdapter {

        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (notice.getSourceType() == 10000) {
                Fragment readFragment = new NoticeReadersFragment();
                Bundle args = new Bundle();
                CacheManager.getInstance().put("notice", notice);
                args.putBoolean("read", true);
                readFragment.setArguments(args);
                return readFragment;
            } else {
                if (position == 0) {
                    Fragment readFragment = new NoticeReadersFragment();
                    Bundle args = new Bundle();
                    CacheManager.getInstance().put("notice", notice);
                    args.putBoolean("read", true);
                    readFragment.setArguments(args);
                    return readFragment;
                } else {
                    Fragment unReadFragment = new NoticeUnreadFragment();
                    Bundle args = new Bundle();
                    CacheManager.getInstance().put("notice", notice);
                    CacheManager.getInstance().put("noticeSendAuthInfo", sendAuthInfo);
                    args.putBoolean("read", false);
                    args.putBoolean("isShow", true);
                    unReadFragment.setArguments(args);
                    return unReadFragment;
                }
            }
        }

        @Override
        public int getCount() {
            return notice.getSourceType() == 10000 ? 1 : 2;
        }
    }
}
