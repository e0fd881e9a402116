package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.gartetor.loader.Result;

import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.net.Resource2;
import app.network.api.CourseApi;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

/**
 * Creates a teaching class in a course, or renames one when a "clazzid" is passed. Extras:
 * courseid, clazzid, clazzname, title. A rename returns the class with its new name under
 * "clazz".
 */
public class CreateClassActivity extends BaseActivity {

    public CToolbar toolbar;
    public EditText nameEdit;
    public View loadingView;

    public String courseId;
    public String clazzId;
    public String clazzName;

    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                submit();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        Bundle args = getIntent().getExtras();
        String title = null;
        if (args != null) {
            courseId = args.getString("courseid");
            clazzId = args.getString("clazzid");
            clazzName = args.getString("clazzname");
            title = args.getString("title");
        }
        toolbar = findViewById(R.id.toolbar);
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.getRightAction().setActionText("完成");
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(actionClickListener);
        nameEdit = findViewById(R.id.et_class_name);
        loadingView = findViewById(R.id.pb_loading);
        if (clazzName != null) {
            nameEdit.setText(clazzName);
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    private boolean isRename() {
        return !StringUtils3.isEmpty(clazzId);
    }

    private void submit() {
        final String name = nameEdit.getText().toString().trim();
        if (StringUtils3.isEmpty(name)) {
            ToastUtils2.showToast(this, getString(R.string.create_class_name_hint));
            return;
        }
        toolbar.getRightAction().setEnabled(false);
        CourseApi api = ApiClient.getInstance().baseUrl("https://mooc1-api.learning.example/").create(CourseApi.class);
        if (isRename()) {
            api.setClassSetting(courseId, clazzId, name, "1").observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    onResult(resource, name);
                }
            });
        } else {
            api.createTeachingClass(courseId, name, "0").observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    onResult(resource, name);
                }
            });
        }
    }

    /**
     * Success (status 1) returns the class with its name and closes; anything else shows the
     * server's message and lets the user try again.
     */
    private void onResult(Resource2<Result> resource, String name) {
        if (resource == null) {
            return;
        }
        if (resource.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        Result result = resource.data;
        if (resource.isSuccess() && result != null && result.getStatus() == 1) {
            if (!isRename()) {
                ToastUtils2.showToast(this, getString(R.string.create_class_success));
            }
            Clazz clazz = new Clazz();
            clazz.id = clazzId;
            clazz.name = name;
            Intent data = new Intent();
            data.putExtra("clazz", (Parcelable) clazz);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            String msg = result != null ? result.getMessage() : null;
            ToastUtils2.showToast(this, StringUtils3.isEmpty(msg) ? getString(R.string.loading_failed) : msg);
        }
    }
}
