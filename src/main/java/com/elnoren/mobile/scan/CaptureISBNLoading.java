package com.elnoren.mobile.scan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

/**
 * Looks up a scanned or typed code. The code (an ISBN, or a borrow-machine / GEDE code) comes as
 * the "CaptureIsbn" extra and is shown while it is looked up.
 */
public class CaptureISBNLoading extends BaseActivity {

    public String captureIsbn;
    public TextView titleView;
    public TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_plain);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        titleView.setText(R.string.launch_capture_isbn_title);
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        captureIsbn = getIntent().getStringExtra("CaptureIsbn");
        if (TextUtils.isEmpty(captureIsbn)) {
            contentView.setText(R.string.launch_capture_isbn_empty);
        } else {
            contentView.setText(getString(R.string.launch_capture_isbn_searching, captureIsbn.trim()));
        }
    }
}
