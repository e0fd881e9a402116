package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import chat.conversation.ui.GroupMsgReadersFragment;
import chat.conversation.ui.GroupMsgUnReadersFragment;

/**
 * Readers and non-readers of one group message (extras "groupId" and "msgId"), on two tabs.
 */
public class GroupMsgReadersActivity extends BaseActivity {

    public RadioGroup radioGroup;
    public RadioButton readTab;
    public RadioButton unreadTab;
    public ViewPager viewPager;
    public GroupMsgUnReadersFragment unReadersFragment;
    public String groupId;
    public String msgId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_msg_readers);
        groupId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra("msgId");
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.group_msg_readers_title);
        radioGroup = (RadioGroup) findViewById(R.id.rg_head);
        readTab = (RadioButton) findViewById(R.id.rb_msg_read);
        unreadTab = (RadioButton) findViewById(R.id.rb_msg_unread);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.setAdapter(new ReadersPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                radioGroup.check(position == 0 ? readTab.getId() : unreadTab.getId());
            }
        });
        radioGroup.check(readTab.getId());

        readTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        unreadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置消息已读人数
     */
    public void setReadCount(int readCount) {
        readTab.setText(getString(R.string.pcenter_contents_Readed) + "(" + Math.max(readCount, 0) + ")");
    }

    /**
     * 设置消息未读人数；有未读成员时可提醒
     */
    public void setUnreadCount(int unreadCount) {
        unreadTab.setText(getString(R.string.pcenter_contents_Unread) + "(" + unreadCount + ")");
        if (unReadersFragment != null && unReadersFragment.isAdded()) {
            unReadersFragment.setRemindVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public class ReadersPagerAdapter extends FragmentPagerAdapter {

        public ReadersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putString("groupId", groupId);
            args.putString("msgId", msgId);
            if (position == 0) {
                Fragment readFragment = new GroupMsgReadersFragment();
                args.putBoolean("read", true);
                readFragment.setArguments(args);
                return readFragment;
            }
            unReadersFragment = new GroupMsgUnReadersFragment();
            args.putBoolean("read", false);
            unReadersFragment.setArguments(args);
            return unReadersFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
