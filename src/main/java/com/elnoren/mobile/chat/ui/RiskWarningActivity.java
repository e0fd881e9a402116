package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

/**
 * Warns before a web page whose host the server marked as risky is opened. The page address comes in
 * the "webpageUrl" extra; "continue" finishes with RESULT_OK and the address in "url", "back" finishes
 * without a result.
 */
public class RiskWarningActivity extends BaseActivity implements View.OnClickListener {

    public String webpageUrl;

    public TextView tvUrl;
    public Button btnContinue;
    public Button btnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_warning);
        webpageUrl = getIntent().getStringExtra("webpageUrl");
        tvUrl = (TextView) findViewById(R.id.tv_risk_url);
        tvUrl.setText(webpageUrl);
        btnContinue = (Button) findViewById(R.id.btn_risk_continue);
        btnContinue.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btn_risk_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            Intent data = new Intent();
            data.putExtra("url", webpageUrl);
            setResult(RESULT_OK, data);
            finish();
        } else if (v == btnBack) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
