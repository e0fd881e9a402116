package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;

import app.base.lifecycle.BaseActivity;

/**
 * The text of a chat message full screen in large type (extra "MessageText"); a tap closes it.
 */
public class ChatMessageBigTextActivity extends BaseActivity {

    public TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message_big_text);
        textView = (TextView) findViewById(R.id.tv_big_text);
        String text = getIntent().getStringExtra("MessageText");
        textView.setText(SmileUtils.getSmiledText(this, text == null ? "" : text, 1));
        findViewById(R.id.sv_big_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
