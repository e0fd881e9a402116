package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.util2.ToastUtils2;
import group.circle.api.GroupTopicApi;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新建话题标签: adds a label named by the user to the group of extra "bbsid" ("folder", a
 * TopicTagsInfo, pre-fills the name) and returns it with RESULT_OK as "addLableRes".
 */
public class BuildNewTagActivity extends BaseActivity {

    private static final String BASE_URL = "https://community.example/";

    public EditText nameEdit;
    public Button confirmButton;
    public String bbsid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bbsid = getIntent().getStringExtra("bbsid");
        TopicTagsInfo folder = getIntent().getParcelableExtra("folder");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setHint("标签名称");
        nameEdit.setSingleLine(true);
        if (folder != null) {
            nameEdit.setText(folder.getName());
        }
        root.addView(nameEdit);
        confirmButton = new Button(this);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils2.showToast(BuildNewTagActivity.this, "请输入标签名称");
                    return;
                }
                addTag(name);
            }
        });
        root.addView(confirmButton);
        setContentView(root);
    }

    private void addTag(String name) {
        Map<String, Object> fields = new HashMap<>();
        // Same fields as TopicTagsInfoFragment.addTag: the group's bbsid and the label's name.
        fields.put("bbsid", bbsid);
        fields.put("name", name);
        confirmButton.setEnabled(false);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.getClient(BASE_URL, true).a(GroupTopicApi.class).addLabel(puid, fields).enqueue(new Callback<TData<TopicTagsInfo>>() {
            @Override
            public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                confirmButton.setEnabled(true);
                TData<TopicTagsInfo> body = response.body();
                if (body != null && body.getResult() == 1 && body.getData() != null) {
                    Intent data = new Intent();
                    data.putExtra("addLableRes", body.getData());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils2.showToast(BuildNewTagActivity.this, body != null && body.getErrorMsg() != null ? body.getErrorMsg() : "添加失败");
                }
            }

            @Override
            public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable t) {
                confirmButton.setEnabled(true);
                ToastUtils2.showToast(BuildNewTagActivity.this, "添加失败");
            }
        });
    }
}
