package com.elnoren.mobile.study.home.invitecode.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;

import java.util.ArrayList;
import java.util.List;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import errors.ErrorMessages;
import invitecode.repository.InviteCodeRepository;

/**
 * 已删除的单位：lists the invite codes the user deleted and restores the one tapped.
 */
public class InviteCodeRestoreActivity extends BaseActivity {

    private final List<InviteCode> codes = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View loadingView;
    private TextView emptyView;

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteCodeRestoreActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code_restore);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login10_deleted_units);
        toolbar.setOnActionClickListener((bar, action) -> {
            if (action == bar.getLeftAction()) {
                onBackPressed();
            }
        });
        loadingView = findViewById(R.id.loading_view);
        emptyView = findViewById(R.id.tv_empty);
        ListView listView = findViewById(R.id.lv_codes);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRestore(codes.get(position));
            }
        });
        loadDeletedCodes();
    }

    private void loadDeletedCodes() {
        loadingView.setVisibility(View.VISIBLE);
        InviteCodeRepository.getInstance().getInviteCodeLiveData().observe(this, resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            codes.clear();
            names.clear();
            if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
                InviteCodeData data = resource.data.getData();
                if (data != null && data.getList() != null) {
                    for (InviteCode code : data.getList()) {
                        codes.add(code);
                        names.add(code.getDisplayname());
                    }
                }
            } else if (resource.isError()) {
                ToastUtils2.show(this, ErrorMessages.toUserMessage(resource.message));
            }
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(codes.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private void confirmRestore(final InviteCode code) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(R.string.invite_code_restore_confirm, code.getDisplayname()));
        dialog.setPositiveButton(R.string.invite_code_restore, (d, which) -> restore(code));
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show();
    }

    private void restore(final InviteCode code) {
        loadingView.setVisibility(View.VISIBLE);
        InviteCodeRepository.getInstance().recoverInviteCode(code.getDwcode()).observe(this, resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            InviteCodeResult result = resource.data;
            if (resource.isSuccess() && result != null && result.getResult() == 1) {
                ToastUtils2.show(this, result.getMsg());
                // the restored code comes back with the user's invite codes
                InviteCodeManager.getInstance().requestInviteCodes(getApplicationContext());
                int index = codes.indexOf(code);
                codes.remove(index);
                names.remove(index);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(codes.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (resource.isSuccess() && result != null) {
                ToastUtils2.show(this, result.getErrorMsg());
            } else if (resource.isError()) {
                ToastUtils2.show(this, ErrorMessages.toUserMessage(resource.message));
            }
        });
    }
}
