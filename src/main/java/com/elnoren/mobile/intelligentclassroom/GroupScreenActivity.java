package com.elnoren.mobile.intelligentclassroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import d.g.w.screencast.PushController;
import d.g.w.screencast.ScreenPushLauncher;

import java.util.ArrayList;

/**
 * 小组屏幕：学生展示时，把本机屏幕推到小组的屏幕上
 */
public class GroupScreenActivity extends BaseActivity {

    public static final String SCREEN_IPS_EXTRA = "screen_ips";

    public ArrayList<String> screenIps;

    /**
     * A missing extra gives an empty list, shown as an empty address text.
     */
    private void loadScreenIps() {
        Intent intent = getIntent();
        screenIps = intent.getStringArrayListExtra(SCREEN_IPS_EXTRA);
        if (screenIps == null) {
            screenIps = new ArrayList<>();
        }
    }

    private void setupViews() {
        CToolbar toolbar = (CToolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.ic_group_screen);
        toolbar.setOnActionClickListener((v, action) -> {
            if (action == v.getLeftAction()) {
                finish();
            }
        });

        TextView screenIpsText = findViewById(R.id.screen_ips);
        screenIpsText.setText(TextUtils.join("\n", screenIps));

        TextView confirmScreenBtn = findViewById(R.id.confirm_screen);
        // The same duplicate check as ConfirmScreenActivity: a second cast is refused while one
        // is active.
        confirmScreenBtn.setOnClickListener(v -> {
            if (PushController.getInstance().isPushing()) { //重复投屏
                ToastUtils2.show(this, R.string.ic_student_show_duplicate);
                return;
            }
            ScreenPushLauncher.launchListShare(this, getString(R.string.ic_group_screen), screenIps);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_screen);
        loadScreenIps();
        setupViews();
    }
}
