package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import group.topic.detail.PariseListFragment;

/**
 * 收到的赞：承载点赞列表，参数取自调用方放在 "args" 里的 Bundle
 */
public class PariseListActivity extends BaseActivity {
    public PariseListFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        Bundle bundle = getIntent().getBundleExtra("args");
        fragment = PariseListFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }
}
