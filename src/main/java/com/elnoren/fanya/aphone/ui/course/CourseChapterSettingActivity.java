package com.elnoren.fanya.aphone.ui.course;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.CourseChapterListViewModel;
import com.gartetor.loader.Result;

import app.base.lifecycle.BaseActivity;
import app.mooc.course.net.api.ApiUrls;
import app.util2.ToastUtils2;

import java.util.HashMap;

/**
 * Chapter settings of a course: whether chapters show numbers ("Number") or dots ("Dot"). The
 * choice is saved on the server when switched, and handed back on leaving as RESULT_CANCELED
 * with the boolean extra "show".
 */
public class CourseChapterSettingActivity extends BaseActivity {

    public CToolbar toolbar;
    public Switch numberSwitch;
    public Course course;
    public boolean showNumber;
    public CourseChapterListViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_chapter_setting);
        course = getIntent().getParcelableExtra("course");
        if (course == null) {
            finish();
            return;
        }
        showNumber = "Number".equals(course.bulletformat);
        viewModel = ViewModelProviders.of(this).get(CourseChapterListViewModel.class);
        viewModel.getImportLive().observe(this, saveObserver);

        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.course_chapter_setting));
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar actionToolbar, View v) {
                if (v == toolbar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        numberSwitch = (Switch) findViewById(R.id.switch_show_number);
        numberSwitch.setChecked(showNumber);
        numberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBulletFormat(isChecked);
            }
        });
    }

    /**
     * Sends the new format; the held choice changes only once the server accepts it.
     */
    private void saveBulletFormat(boolean number) {
        HashMap params = new HashMap<>();
        // Form field names inferred from the course fields (id, bulletformat).
        params.put("courseid", course.id);
        params.put("bulletformat", number ? "Number" : "Dot");
        viewModel.submitImport(params, ApiUrls.courseBulletFormatUrl(), this);
    }

    public Observer<Result> saveObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null && result.getStatus() == 1) {
                showNumber = numberSwitch.isChecked();
            } else {
                if (result != null) {
                    ToastUtils2.showShort(CourseChapterSettingActivity.this, result.getMessage());
                }
                numberSwitch.setOnCheckedChangeListener(null);
                numberSwitch.setChecked(showNumber);
                numberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        saveBulletFormat(isChecked);
                    }
                });
            }
        }
    };

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("show", showNumber);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }
}
