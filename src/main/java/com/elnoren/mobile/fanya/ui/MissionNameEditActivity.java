package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import app.base.lifecycle.BaseActivity;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.network.api.CourseApi;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Renames a lesson plan (PPT) of the class: the "task" extra is the plan; on success it returns
 * with RESULT_OK and the renamed plan as "task".
 */
public class MissionNameEditActivity extends BaseActivity {

    private CToolbar toolbar;
    private EditText nameInput;
    private View loadingView;
    private ClassPPT task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_task);
        task = getIntent().getParcelableExtra("task");
        if (task == null) {
            finish();
            return;
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.common_rename));
        toolbar.getRightAction().setText(getResources().getString(R.string.positive));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        nameInput = findViewById(R.id.et_task);
        nameInput.setText(task.getTitle());
        nameInput.setSelection(nameInput.getText().length());
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View v) {
                if (v == toolbar.getLeftAction()) {
                    onBackPressed();
                } else if (v == toolbar.getRightAction()) {
                    rename();
                }
            }
        });
    }

    private void rename() {
        final String name = nameInput.getText().toString().trim();
        if (StringUtils3.isBlank(name)) {
            return;
        }
        ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.getGson().fromJson(body.string(), CourseBaseResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class)
                .renameCPlan("" + task.getAid(), name)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                        if (response == null || response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
                            task.setTitle(name);
                            Intent data = new Intent();
                            data.putExtra("task", task);
                            setResult(RESULT_OK, data);
                            finish();
                        } else if (response.data != null) {
                            ToastUtils2.showToast(MissionNameEditActivity.this, response.data.getErrorMsg());
                        }
                    }
                });
    }
}
