// Stand-in for the bookstore library's OPDS search result screen, which is not available: a plain
// screen that shows the library's title and the searched keyword (extras "lib" and "keyWord").
package com.gartetor.bookstore.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;

import java.net.URLDecoder;

import app.base.lifecycle.BaseActivity;

public class SearchOpdsResultActivity extends BaseActivity {

    public TextView titleView;
    public TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_plain);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        OpdsLibraryInfo lib = getIntent().getParcelableExtra("lib");
        if (lib != null) {
            titleView.setText(lib.getTitle());
        }
        String keyword = getIntent().getStringExtra("keyWord");
        if (keyword != null) {
            try {
                keyword = URLDecoder.decode(keyword, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            contentView.setText(keyword);
        }
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
