package com.elnoren.study.contacts.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.contacts.person.AttentionMemberFragment;
import app.contacts.person.MyAttentionMemberFragment2;

/**
 * 关注我的 / 我关注的 两页：displayChild 0 打开关注我的（isfollower 1），1 打开我关注的（isfollower 0）；
 * 其余 extras 原样交给两页
 */
public class MyFollowToFollowMeActivity extends BaseActivity {
    public static final int CHILD_FOLLOW_ME = 0;
    public static final int CHILD_MY_FOLLOW = 1;

    public ViewPager viewPager;
    public TextView followMeTab;
    public TextView myFollowTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_to_follow_me);
        followMeTab = findViewById(R.id.tv_follow_me);
        myFollowTab = findViewById(R.id.tv_my_follow);
        viewPager = findViewById(R.id.vp_follow);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
                Fragment fragment;
                if (position == CHILD_FOLLOW_ME) {
                    args.putInt("isfollower", 1);
                    fragment = new MyAttentionMemberFragment2();
                } else {
                    args.putInt("isfollower", 0);
                    fragment = new AttentionMemberFragment();
                }
                args.putBoolean("choiceModel", false);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        followMeTab.setOnClickListener(v -> viewPager.setCurrentItem(CHILD_FOLLOW_ME));
        myFollowTab.setOnClickListener(v -> viewPager.setCurrentItem(CHILD_MY_FOLLOW));
        int child = getIntent().getIntExtra("displayChild", CHILD_FOLLOW_ME);
        viewPager.setCurrentItem(child);
        selectTab(child);
    }

    private void selectTab(int position) {
        followMeTab.setTextColor(Color.parseColor(position == CHILD_FOLLOW_ME ? "#0099FF" : "#333333"));
        myFollowTab.setTextColor(Color.parseColor(position == CHILD_MY_FOLLOW ? "#0099FF" : "#333333"));
    }
}
