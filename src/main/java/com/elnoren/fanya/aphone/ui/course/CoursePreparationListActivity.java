package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.classtask.ClassPptFragment;

import java.util.ArrayList;

/**
 * The lesson plans (PPT) of a course, opened from a web page: "openMode" 0 views them, 1 picks
 * several plans, 2 picks a folder. The list is a {@link ClassPptFragment}; in the pick modes the
 * confirm bar, shown while the list has entries, returns the picked plans as "selectList".
 */
public class CoursePreparationListActivity extends BaseActivity {

    private ClassPptFragment fragment;
    private View confirmView;
    private boolean pickMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_preparation_list);
        int openMode = getIntent().getIntExtra("openMode", 0);
        pickMode = openMode == 1 || openMode == 2;
        Bundle args = new Bundle();
        args.putParcelable("course", getIntent().getParcelableExtra("course"));
        args.putInt("openMode", openMode == 1 ? ClassPptFragment.OPEN_MODE_PICK_MULTI
                : openMode == 2 ? ClassPptFragment.OPEN_MODE_PICK_FOLDER : ClassPptFragment.OPEN_MODE_VIEW);
        fragment = (ClassPptFragment) getSupportFragmentManager().findFragmentById(R.id.fl_course_preparation);
        if (fragment == null) {
            fragment = ClassPptFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_course_preparation, fragment)
                    .commitAllowingStateLoss();
        }

        confirmView = findViewById(R.id.tv_course_preparation_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectList",
                        new ArrayList<Parcelable>(fragment.getSelectedItems()));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Told by the list whether it has entries; the confirm bar shows only then, in the pick modes.
     */
    public void m(boolean hasItems) {
        confirmView.setVisibility(pickMode && hasItems ? View.VISIBLE : View.GONE);
    }
}
