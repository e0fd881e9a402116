package app.mobile.group.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TDataList;

import app.base.BaseFragment;
import app.group.topic.GroupApi;
import app.net.ApiClient;
import app.net.Resource2;
import group.circle.api.CircleApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists who has read a group topic. Arguments: "topicId", "uuid" and "readCount" (shown in the
 * title).
 */
public class TopicReadersFragment extends BaseFragment {

    private static final int PAGE_SIZE = 100;

    private TextView titleView;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<String> names = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_readers, container, false);
        titleView = view.findViewById(R.id.tv_readers_title);
        listView = view.findViewById(R.id.lv_readers);
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        titleView.setText(getString(R.string.note_readers_title, args.getInt("readCount")));
        loadReaders(args.getString("topicId"), args.getString("uuid"));
    }

    private void loadReaders(String topicId, String uuid) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.getInstance().setBaseUrl(GroupApi.BASE_URL).create(CircleApi.class)
                .getTopicReaders(puid, topicId, uuid, 1, PAGE_SIZE)
                .observe(this, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                        if (resource == null || !resource.isSuccess() || resource.data == null
                                || resource.data.getData() == null || resource.data.getData().getList() == null) {
                            return;
                        }
                        names.clear();
                        for (ContactPersonInfo person : resource.data.getData().getList()) {
                            names.add(person.getName());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
