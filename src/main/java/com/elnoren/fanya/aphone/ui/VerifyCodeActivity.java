package com.elnoren.fanya.aphone.ui;

import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.course.VerificationHelper;

import app.base.lifecycle.BaseActivity;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.network.api.CourseApi;
import app.util2.ToastUtils2;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码: the server asked for a picture code before it answers again. Shows the server's
 * description and picture (imgUrl; a tap loads a new one), sends the typed code to the unlock
 * form (path) under the form's code name (name), and on success lets the waiting requests run
 * again.
 */
public class VerifyCodeActivity extends BaseActivity {

    public TextView descriptionView;
    public ImageView codeImage;
    public EditText codeInput;
    public View progressView;
    public String path;
    public String imgUrl;
    public String name;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        path = getIntent().getStringExtra("path");
        imgUrl = getIntent().getStringExtra("imgUrl");
        name = getIntent().getStringExtra("name");

        descriptionView = (TextView) findViewById(R.id.tv_verify_description);
        descriptionView.setText(getIntent().getStringExtra("description"));
        codeImage = (ImageView) findViewById(R.id.iv_verify_code);
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCodeImage();
            }
        });
        codeInput = (EditText) findViewById(R.id.et_verify_code);
        progressView = findViewById(R.id.pb_verify);
        findViewById(R.id.btn_verify_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_verify_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
        loadCodeImage();
    }

    /**
     * A time parameter makes every load fetch a new picture instead of a cached one.
     */
    private void loadCodeImage() {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        String url = Uri.parse(imgUrl).buildUpon()
                .appendQueryParameter("t", String.valueOf(System.currentTimeMillis())).build().toString();
        Glide.with(this).load(url).into(codeImage);
    }

    private void submitCode() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils2.show(this, R.string.verify_code_empty);
            return;
        }
        String url = Uri.parse(path).buildUpon().appendQueryParameter(name, code).build().toString();
        progressView.setVisibility(View.VISIBLE);
        new NetworkBuilder()
                .setResponseParser(new ResponseParser<String>() {
                    @Override
                    public String parse(ResponseBody body) throws IOException {
                        return body.string();
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.moocHost)
                .create(CourseApi.class)
                .fetchStringByUrl(url)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        progressView.setVisibility(View.GONE);
                        if (resource.isSuccess()) {
                            handleAnswer(resource.data);
                        } else {
                            ToastUtils2.show(VerifyCodeActivity.this, R.string.verify_code_failed);
                        }
                    }
                });
    }

    /**
     * An answer that again carries an "error" means a wrong code: its description is shown and
     * a new picture loaded. Any other answer unlocks.
     */
    private void handleAnswer(String answer) {
        String error = null;
        String description = null;
        try {
            JSONObject json = new JSONObject(answer == null ? "" : answer);
            error = json.optString("error");
            description = json.optString("error_description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(error)) {
            ToastUtils2.show(this, TextUtils.isEmpty(description) ? getString(R.string.verify_code_failed) : description);
            codeInput.setText("");
            loadCodeImage();
            return;
        }
        VerificationHelper.getInstance().notifyAndClear();
        setResult(RESULT_OK);
        finish();
    }
}
