package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

/**
 * Edits the dictated text (extra editContent). Done returns the text; send returns it with
 * sendVoice set, so the voice input sends right away. Back leaves the text unchanged.
 */
public class VoiceInputEditActivity extends BaseActivity implements View.OnClickListener {

    public EditText contentEdit;
    public View cancelButton;
    public View doneButton;
    public View sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_input_edit);
        contentEdit = findViewById(R.id.et_voice_edit_content);
        cancelButton = findViewById(R.id.tv_voice_edit_cancel);
        doneButton = findViewById(R.id.tv_voice_edit_done);
        sendButton = findViewById(R.id.tv_voice_edit_send);
        String content = getIntent().getStringExtra("editContent");
        if (content != null) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == doneButton || v == sendButton) {
            Intent data = new Intent();
            data.putExtra("editContent", contentEdit.getText().toString());
            data.putExtra("sendVoice", v == sendButton);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
