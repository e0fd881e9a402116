package com.elnoren.reminder.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.RemindBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 提醒详情：shows the remind passed under "remind" (content, happen time and repeat interval).
 */
public class RemindDetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_detail);
        findViewById(R.id.remind_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RemindBean remind = getIntent().getParcelableExtra("remind");
        if (remind == null) {
            finish();
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        ((TextView) findViewById(R.id.remind_detail_content)).setText(remind.getRemindContent());
        ((TextView) findViewById(R.id.remind_detail_time)).setText(format.format(new Date(remind.getHappenTime())));
        TextView repeatText = (TextView) findViewById(R.id.remind_detail_repeat);
        if (remind.getRemindTime() > 0) {
            // The repeat interval is stored in milliseconds; shown in whole minutes.
            repeatText.setText(getString(R.string.remind_detail_repeat, remind.getRemindTime() / 60000));
        } else {
            repeatText.setVisibility(View.GONE);
        }
    }
}
