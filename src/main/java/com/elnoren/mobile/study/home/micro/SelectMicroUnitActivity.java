package com.elnoren.mobile.study.home.micro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;

import app.base.lifecycle.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择单位：lists the user's units (their invite codes); picking one opens the page that adds
 * that unit's micro apps to the common records.
 */
public class SelectMicroUnitActivity extends BaseActivity implements CToolbar.OnActionClickListener,
        AdapterView.OnItemClickListener {

    public CToolbar toolbar;
    public ListView unitList;
    public TextView emptyView;
    public final List<InviteCode> units = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, SelectMicroUnitActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_micro_unit);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.home20_select_unit);
        toolbar.setOnActionClickListener(this);
        unitList = findViewById(R.id.lv_unit);
        emptyView = findViewById(R.id.tv_empty);

        units.clear();
        units.addAll(InviteCodeManager.getInstance().loadInviteCodeData(this).getList());
        List<String> names = new ArrayList<>();
        for (InviteCode unit : units) {
            names.add(unit.getDisplayname());
        }
        unitList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        unitList.setOnItemClickListener(this);
        emptyView.setVisibility(units.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InviteCode unit = units.get(position);
        // 添加该单位的常用应用
        RecordManagerActivity.start(this, new RecordManagerActivity.Params(1, unit.getFid() + "", unit.getDwcode()));
        finish();
    }

    @Override
    public void onActionClick(CToolbar toolbar, View view) {
        if (view == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }
}
