package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.classtask.ClassPptFragment;

/**
 * The PPT list of a course or class: hosts {@link ClassPptFragment} with the intent's extras
 * ("course", "clazz", "openMode", "folder") as its arguments.
 */
public class ClassPPTActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ll_parent, ClassPptFragment.newInstance(bundle))
                .commitAllowingStateLoss();
    }
}
