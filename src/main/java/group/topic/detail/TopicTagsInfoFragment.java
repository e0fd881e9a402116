package group.topic.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.net.ApiClient;
import app.util2.ToastUtils2;
import group.circle.api.GroupTopicApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 话题标签：lists the topic labels of the group passed as "groupInfo", lets the user add a label
 * and delete one (long press). On leaving, the current list is handed back as "listLabelArray",
 * so a topic editor started for result can offer the edited labels.
 */
public class TopicTagsInfoFragment extends BaseFragment implements BackHandler, View.OnClickListener {

    private static final String BASE_URL = "https://community.example/";

    public TitleBarView titleBar;
    public EditText newTagEdit;
    public Button addButton;
    public ListView tagListView;
    public TextView noTagsView;
    public View loadingView;

    public Group group;
    public ArrayList<TopicTagsInfo> tags = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public List<String> tagNames = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_tags_info, container, false);
        titleBar = view.findViewById(R.id.viewTitleBar);
        newTagEdit = view.findViewById(R.id.etNewTag);
        addButton = view.findViewById(R.id.btnAddTag);
        tagListView = view.findViewById(R.id.lvTags);
        noTagsView = view.findViewById(R.id.tvNoTags);
        loadingView = view.findViewById(R.id.pbWait);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        group = args != null ? (Group) args.getParcelable("groupInfo") : null;
        if (group == null) {
            getActivity().finish();
            return;
        }
        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.btnLeft.setOnClickListener(this);
        titleBar.tvTitle.setText(R.string.topic_tag_title_misc23);
        addButton.setOnClickListener(this);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, tagNames);
        tagListView.setAdapter(adapter);
        tagListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(tags.get(position));
                return true;
            }
        });
        loadTags();
    }

    private GroupTopicApi api() {
        return ApiClient.getClient(BASE_URL, true).a(GroupTopicApi.class);
    }

    private String puid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    private void loadTags() {
        loadingView.setVisibility(View.VISIBLE);
        api().getLabelList(puid(), group.getBbsid()).enqueue(new Callback<TDataListNew<TopicTagsInfo>>() {
            @Override
            public void onResponse(Call<TDataListNew<TopicTagsInfo>> call, Response<TDataListNew<TopicTagsInfo>> response) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                TDataListNew<TopicTagsInfo> body = response.body();
                if (body != null && body.getResult() == 1) {
                    tags.clear();
                    if (body.getData() != null) {
                        tags.addAll(body.getData());
                    }
                    refreshList();
                } else {
                    showError(body != null ? body.getErrorMsg() : null);
                }
            }

            @Override
            public void onFailure(Call<TDataListNew<TopicTagsInfo>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                showError(t.getMessage());
            }
        });
    }

    private void addTag(String name) {
        Map<String, Object> fields = new HashMap<>();
        // Inferred field names: the group's bbsid and the label's name.
        fields.put("bbsid", group.getBbsid());
        fields.put("name", name);
        loadingView.setVisibility(View.VISIBLE);
        api().addLabel(puid(), fields).enqueue(new Callback<TData<TopicTagsInfo>>() {
            @Override
            public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                TData<TopicTagsInfo> body = response.body();
                if (body != null && body.getResult() == 1 && body.getData() != null) {
                    tags.add(body.getData());
                    newTagEdit.setText("");
                    refreshList();
                } else {
                    showError(body != null ? body.getErrorMsg() : null);
                }
            }

            @Override
            public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                showError(t.getMessage());
            }
        });
    }

    private void confirmDelete(final TopicTagsInfo tag) {
        new CustomerDialog(getActivity())
                .setMessage(getString(R.string.topic_tag_delete_confirm_misc23, tag.getName()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTag(tag);
                    }
                })
                .show();
    }

    private void deleteTag(final TopicTagsInfo tag) {
        Map<String, Object> fields = new HashMap<>();
        // Inferred field names: the group's bbsid and the label's uuid.
        fields.put("bbsid", group.getBbsid());
        fields.put("uuid", tag.getUuid());
        loadingView.setVisibility(View.VISIBLE);
        api().deleteLabel(puid(), fields).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                TData<String> body = response.body();
                if (body != null && body.getResult() == 1) {
                    tags.remove(tag);
                    refreshList();
                } else {
                    showError(body != null ? body.getErrorMsg() : null);
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                showError(t.getMessage());
            }
        });
    }

    private void refreshList() {
        tagNames.clear();
        for (TopicTagsInfo tag : tags) {
            tagNames.add(tag.getName());
        }
        adapter.notifyDataSetChanged();
        noTagsView.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            ToastUtils2.showText(getActivity(), getString(R.string.topic_tag_failed_misc23));
        } else {
            ToastUtils2.showText(getActivity(), msg);
        }
    }

    /**
     * Hands the current labels back to a caller that started this screen for result.
     */
    private void deliverResult() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("listLabelArray", tags);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.btnLeft) {
            deliverResult();
            getActivity().finish();
        } else if (v == addButton) {
            String name = newTagEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                addTag(name);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        deliverResult();
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }
}
