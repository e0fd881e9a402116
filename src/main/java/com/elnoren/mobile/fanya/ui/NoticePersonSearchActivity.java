package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.classtask.HomeworkStudentsFragment;
import app.util2.StringUtils3;

/**
 * Searches the members of a class: a {@link HomeworkStudentsFragment} in search mode (the intent's
 * extras as its arguments) lists the matches of the typed keyword; "done" hands the selection back
 * to the caller.
 */
public class NoticePersonSearchActivity extends BaseActivity {

    private EditText keywordInput;
    private TextView doneView;
    private HomeworkStudentsFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_person_search);
        keywordInput = findViewById(R.id.et_person_search);
        doneView = findViewById(R.id.tv_person_search_done);
        findViewById(R.id.tv_person_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.submitSelection();
            }
        });
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                if (!StringUtils3.isEmpty(keyword)) {
                    fragment.search(keyword);
                }
            }
        });

        if (savedInstanceState != null) {
            fragment = (HomeworkStudentsFragment) getSupportFragmentManager().findFragmentById(R.id.fl_person_search);
        }
        if (fragment == null) {
            fragment = new HomeworkStudentsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_person_search, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shows the number of selected persons on "done", which is enabled only with a selection.
     */
    public void updateSelectionState() {
        int count = fragment.getSelected().size();
        if (count > 0) {
            doneView.setText(getString(R.string.comment_done) + "(" + count + ")");
        } else {
            doneView.setText(R.string.comment_done);
        }
        doneView.setEnabled(count > 0);
    }
}
