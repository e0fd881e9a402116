package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.classtask.ClassStudentListFragment;
import app.list.BaseSearchActivity;

/**
 * 班级管理中搜索学生：按姓名/学号搜索班级（或小组）的学生。The extras ("class", "course",
 * "classInfo", "authority", "group", "option", "searchMore", "from") become the arguments of the
 * student list, which runs in its search mode.
 */
public class ClassManageSearchActivity extends BaseSearchActivity {

    public ClassStudentListFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // searchType has to be set before super.onCreate, since the base class reads it while
        // building the screen.
        searchType = 36;
        super.onCreate(savedInstanceState);
        keywordEdit.setHint("姓名/学号");
    }

    @Override
    public Fragment createResultFragment() {
        if (fragment == null) {
            fragment = ClassStudentListFragment.newInstance(getIntent().getExtras());
        }
        return fragment;
    }

    @Override
    public void doSearch(String keyword) {
        fragment.setSearchKeyword(keyword);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public static void start(Activity act, Bundle bundle, int requestCode) {
        Intent intent = new Intent(act, ClassManageSearchActivity.class);
        intent.putExtras(bundle);
        act.startActivityForResult(intent, requestCode);
    }
}
