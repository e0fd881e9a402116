package com.elnoren.mobile.fanya.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.classtask.HomeworkStudentsFragment;

/**
 * The students of a job in two tabs, finished and unfinished, each a
 * {@link HomeworkStudentsFragment} with the intent's extras plus its "finished" flag. The
 * fragments report the counts shown on the tabs.
 */
public class HomeworkStudentsActivity extends BaseActivity {

    private TextView finishedTab;
    private TextView unfinishedTab;
    private Fragment finishedFragment;
    private Fragment unfinishedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_students);
        finishedTab = findViewById(R.id.tv_homework_finished);
        unfinishedTab = findViewById(R.id.tv_homework_unfinished);
        setFinishedCount(0);
        setUnfinishedCount(0);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        finishedFragment = getSupportFragmentManager().findFragmentByTag("finished");
        unfinishedFragment = getSupportFragmentManager().findFragmentByTag("unfinished");
        if (finishedFragment == null || unfinishedFragment == null) {
            finishedFragment = createFragment(extras, true);
            unfinishedFragment = createFragment(extras, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_homework_students, finishedFragment, "finished")
                    .add(R.id.fl_homework_students, unfinishedFragment, "unfinished")
                    .commitAllowingStateLoss();
        }
        showTab(extras.getBoolean("finished", true));

        finishedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        unfinishedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
    }

    private Fragment createFragment(Bundle extras, boolean finished) {
        Bundle args = new Bundle(extras);
        args.putBoolean("finished", finished);
        Fragment fragment = new HomeworkStudentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showTab(boolean finished) {
        finishedTab.setTextColor(finished ? 0xFF0099FF : Color.GRAY);
        unfinishedTab.setTextColor(finished ? Color.GRAY : 0xFF0099FF);
        getSupportFragmentManager().beginTransaction()
                .show(finished ? finishedFragment : unfinishedFragment)
                .hide(finished ? unfinishedFragment : finishedFragment)
                .commitAllowingStateLoss();
    }

    public void setFinishedCount(int count) {
        finishedTab.setText(getString(R.string.homework_finished_count, Math.max(count, 0)));
    }

    public void setUnfinishedCount(int count) {
        unfinishedTab.setText(getString(R.string.homework_unfinished_count, Math.max(count, 0)));
    }
}
