package com.elnoren.reserveseat.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * 选座系统: callers start it without extras; the seat reservation page is then opened in the
 * app's web viewer.
 */
public class ChooseSeatMainActivity extends WebAppViewerActivity {

    // path inferred
    public static final String CHOOSE_SEAT_URL = "https://apps.learning.example/reserveseat/index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getParcelableExtra("webViewerParams") == null
                && TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            getIntent().putExtra("url", CHOOSE_SEAT_URL);
            getIntent().putExtra("title", getString(R.string.choose_seat_title));
        }
        super.onCreate(savedInstanceState);
    }
}
