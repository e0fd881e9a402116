package com.gartetor.bookstore.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

/**
 * Book store (书城) screen opened from the shucheng app entry and the reader bridge.
 * It is started without extras and shows its title.
 */
public class BookStoreActivity extends BaseActivity {

    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_plain);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.launch_book_store_title);
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
