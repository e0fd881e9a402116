package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;

import app.base.lifecycle.BaseActivity;
import app.course.select.ShowNoticeFragment;
import app.net.ApiClient;
import app.net.Resource2;
import app.notice.api.NoticeApi;
import app.popup2.CacheManager;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

/**
 * Shows one notice. The notice lists, chats, pushes, deep links and course pages open it with the
 * notice id ("noticeId", and "s_noticeId" from links); "noticetitle" is shown until the notice has
 * loaded. The notice is loaded from the server, shown with its replies in a ShowNoticeFragment and marked read; on
 * finish the loaded notice is handed back under "notice" in CacheManager with RESULT_OK, so the
 * opening list can replace its row.
 */
public class NoticeBodyActivity extends BaseActivity {
    public static final String NOTICE_HOST = "https://notice.example/";

    public int noticeId;
    public String sNoticeId;
    public NoticeInfo notice;

    public View backView;
    public TextView titleView;
    public View loadingView;
    public TextView emptyView;
    public NoticeBaseItem noticeItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_body);
        Intent intent = getIntent();
        noticeId = intent.getIntExtra("noticeId", 0);
        sNoticeId = intent.getStringExtra("s_noticeId");
        initViews();
        String title = intent.getStringExtra("noticetitle");
        if (!StringUtils3.isEmpty(title)) {
            titleView.setText(title);
        }
        // Without an id there is nothing to load.
        if (noticeId == 0 && StringUtils3.isEmpty(sNoticeId)) {
            finish();
            return;
        }
        loadNotice();
    }

    private void initViews() {
        backView = findViewById(R.id.btnLeft);
        titleView = findViewById(R.id.tvTitle);
        loadingView = findViewById(R.id.pbWait);
        emptyView = findViewById(R.id.tv_empty);
        noticeItem = findViewById(R.id.notice_body);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The read/all count opens the readers of the notice, which take the notice from the
        // cache; the item makes the count clickable only for notices whose readers can be seen.
        noticeItem.readerCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notice == null) {
                    return;
                }
                CacheManager.getInstance().put("notice", notice);
                startActivity(new Intent(NoticeBodyActivity.this, NoticeReadersActivity.class));
            }
        });
    }

    private String getPuid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    /**
     * Loads the notice; the image width asked for is the screen width.
     */
    private void loadNotice() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        String id = noticeId == 0 ? "" : String.valueOf(noticeId);
        ApiClient.create(NOTICE_HOST)
                .create(NoticeApi.class)
                .getNoticeInfo(getPuid(), id, id, sNoticeId, String.valueOf(DensityUtils.getScreenWidth(this)), "")
                .observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        TMsg<NoticeInfo> msg = resource.data;
                        if (resource.isSuccess() && msg != null && msg.getResult() == 1 && msg.getMsg() != null) {
                            showNotice(msg.getMsg());
                            markRead();
                        } else {
                            String error = msg == null ? null : msg.getErrorMsg();
                            emptyView.setText(StringUtils3.isEmpty(error) ? getString(R.string.notice_load_failed) : error);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void showNotice(NoticeInfo info) {
        notice = info;
        noticeId = info.getId();
        if (!StringUtils3.isEmpty(info.getTitle())) {
            titleView.setText(info.getTitle());
        }
        noticeItem.setData(info);
        // The notice is shown with its replies and the reply button by ShowNoticeFragment.
        Bundle args = new Bundle();
        args.putParcelable("notice", info);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.notice_replies, ShowNoticeFragment.newInstance(args))
                .commitAllowingStateLoss();
    }

    /**
     * Tells the server the notice has been read; the notice handed back then counts as read.
     */
    private void markRead() {
        if (notice == null || notice.getIsread() == 1) {
            return;
        }
        String id = String.valueOf(notice.getId());
        ApiClient.create(NOTICE_HOST)
                .create(NoticeApi.class)
                .getNoticeRead(getPuid(), id, id)
                .observe(this, new Observer<Resource2<TData<NoticeReadResult>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeReadResult>> resource) {
                        if (resource != null && resource.isSuccess() && resource.data != null
                                && resource.data.getResult() == 1 && notice != null) {
                            notice.setIsread(1);
                        }
                    }
                });
    }

    @Override
    public void finish() {
        if (notice != null) {
            CacheManager.getInstance().put("notice", notice);
            setResult(Activity.RESULT_OK, new Intent());
        }
        super.finish();
    }
}
