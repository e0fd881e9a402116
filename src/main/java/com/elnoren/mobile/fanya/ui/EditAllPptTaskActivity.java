package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import app.base.lifecycle.BaseActivity;
import app.chat.model.PptPair;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.network.api.CourseApi;
import app.popup2.PptListEvent;
import app.util2.ToastUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Batch edit of the lesson plans (PPT) the list screen handed over as a sticky
 * {@link PptListEvent}: several are picked and deleted together; the list screen is then told to
 * reload through a {@link PptPair} of the "folder" extra.
 */
public class EditAllPptTaskActivity extends BaseActivity {

    private ListView listView;
    private View loadingView;
    private ClassPPT folder;
    private final List<ClassPPT> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_all_ppt);
        folder = getIntent().getParcelableExtra("folder");
        PptListEvent event = EventBus.getDefault().getStickyEvent(PptListEvent.class);
        if (event != null && event.getItems() != null) {
            items.addAll(event.getItems());
        }
        final CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ppt_edit_title);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View v) {
                if (v == toolbar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        loadingView = findViewById(R.id.pb_ppt_edit);
        listView = findViewById(R.id.lv_ppt_edit);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> titles = new ArrayList<>();
        for (ClassPPT item : items) {
            titles.add(item.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        findViewById(R.id.tv_ppt_edit_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
    }

    private void deleteSelected() {
        StringBuilder ids = new StringBuilder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < items.size(); i++) {
            if (checked.get(i)) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(items.get(i).getAid());
            }
        }
        if (ids.length() == 0) {
            ToastUtils2.showText(this, getString(R.string.subject_edit_none_selected));
            return;
        }
        ApiClient.getInstance().responseParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.getGson().fromJson(body.string(), CourseBaseResponse.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class)
                .deleteCPlans(ids.toString())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                        if (response == null || response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
                            EventBus.getDefault().post(new PptPair(folder));
                            finish();
                        } else if (response.data != null) {
                            ToastUtils2.showToast(EditAllPptTaskActivity.this, response.data.getErrorMsg());
                        }
                    }
                });
    }
}
