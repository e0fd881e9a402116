package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.base.lifecycle.BaseActivity;
import app.launch.SubjectChapterSearchFragment;

/**
 * Searches the chapters of a subject. Hosts SubjectChapterSearchFragment with the intent's extras
 * (subjectId); the chapters themselves are handed over through CacheManager.
 */
public class SubjectChapterSearchActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SubjectChapterSearchFragment fragment = new SubjectChapterSearchFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
