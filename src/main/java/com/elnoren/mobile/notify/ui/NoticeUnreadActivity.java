package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.course.select.NoticeUnreadFragment;

/**
 * Hosts a NoticeUnreadFragment (the unread receivers of a notice, to remind them) and hands it the
 * launch extras as its arguments; the notice itself is passed through CacheManager under "notice".
 */
public class NoticeUnreadActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        NoticeUnreadFragment fragment = new NoticeUnreadFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fra_main, fragment).commit();
    }
}
