package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.base.lifecycle.BaseActivity;
import app.config.ApiHosts;
import app.imaging.GsonProvider;
import app.mooc.course.net.api.ApiUrls;
import app.net.ApiClient;
import app.net.retrofit.NetworkBuilder;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.network.api.CourseApi;
import okhttp3.ResponseBody;

/**
 * Picks teachers of a course as copy-to receivers of a notice. Reads the course's teachers for
 * notices, checks the ones passed in "selectedItems", and hands the checked ones back under
 * "selectedItems".
 */
public class SelTeacherReceiverActivity extends BaseActivity implements View.OnClickListener {

    public ListView teacherListView;
    public TextView tipView;
    public String courseId;
    public ArrayList<ContactPersonInfo> teachers = new ArrayList<>();
    public ArrayList<ContactPersonInfo> preselected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_teacher_receiver);
        courseId = getIntent().getStringExtra("courseId");
        preselected = getIntent().getParcelableArrayListExtra("selectedItems");
        teacherListView = (ListView) findViewById(R.id.lv_teacher);
        teacherListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tipView = (TextView) findViewById(R.id.tv_sel_teacher_tip);
        findViewById(R.id.tv_sel_teacher_back).setOnClickListener(this);
        findViewById(R.id.tv_sel_teacher_ok).setOnClickListener(this);
        loadTeachers();
    }

    private void loadTeachers() {
        String url = ApiUrls.teacherNoticeUrl(courseId);
        new NetworkBuilder()
                .setResponseParser(new ResponseParser<String>() {
                    @Override
                    public String parse(ResponseBody body) throws IOException {
                        return body.string();
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.moocHost)
                .create(CourseApi.class)
                .fetchStringByUrl(url)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        if (resource.isSuccess() && showTeachers(resource.data)) {
                            return;
                        }
                        tipView.setText(R.string.sel_teacher_receiver_failed);
                        tipView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The answer is read as {"result":1,"data":[person...]} with the contact fields (puid, name,
     * pic ...) on each person. Inferred: no parser of getTeacher_notice is in the tree. Returns
     * false when the answer cannot be read or result is not 1.
     */
    private boolean showTeachers(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(answer);
            if (json.optInt("result") != 1) {
                return false;
            }
            JSONArray data = json.optJSONArray("data");
            Gson gson = GsonProvider.getGson();
            teachers.clear();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    teachers.add(gson.fromJson(data.getJSONObject(i).toString(), ContactPersonInfo.class));
                }
            }
        } catch (JSONException e) {
            return false;
        }
        ArrayList<String> names = new ArrayList<>();
        for (ContactPersonInfo teacher : teachers) {
            names.add(teacher.name);
        }
        teacherListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Set<String> checkedPuids = new HashSet<>();
        if (preselected != null) {
            for (ContactPersonInfo info : preselected) {
                checkedPuids.add(info.puid);
            }
        }
        for (int i = 0; i < teachers.size(); i++) {
            teacherListView.setItemChecked(i, checkedPuids.contains(teachers.get(i).puid));
        }
        if (teachers.isEmpty()) {
            tipView.setText(R.string.sel_teacher_receiver_empty);
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sel_teacher_back) {
            finish();
        } else if (id == R.id.tv_sel_teacher_ok) {
            ArrayList<ContactPersonInfo> selected = new ArrayList<>();
            for (int i = 0; i < teachers.size(); i++) {
                if (teacherListView.isItemChecked(i)) {
                    selected.add(teachers.get(i));
                }
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selectedItems", selected);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
