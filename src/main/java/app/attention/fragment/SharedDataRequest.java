package app.attention.fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.ListData;

import app.net.ApiClient;
import app.net.Resource2;
import com.gartetor.loader.Data2;
import resource.api.ResourceApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the data the signed-in user has shared (apis/activity/dataActivity), first page only.
 * With showTitle the list has the "Shared data" title above it.
 */
public class SharedDataRequest extends Fragment {

    public static final String ARG_SHOW_TITLE = "showTitle";
    public static final int PAGE_SIZE = 20;

    public boolean showTitle;
    public TextView titleView;
    public TextView emptyView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public List<SharedData> sharedData = new ArrayList<>();

    public static SharedDataRequest newInstance(boolean showTitle) {
        SharedDataRequest fragment = new SharedDataRequest();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_TITLE, showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_list, container, false);
        titleView = view.findViewById(R.id.tvTitle);
        emptyView = view.findViewById(R.id.tvEmpty);
        listView = view.findViewById(R.id.lvItems);
        showTitle = getArguments() != null && getArguments().getBoolean(ARG_SHOW_TITLE);
        titleView.setText(R.string.launch_shared_data_title);
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        loadSharedData();
        return view;
    }

    private void loadSharedData() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        ApiClient.create(ResourceApi.APPS_BASE_URL).create(ResourceApi.class)
                .getActivityData(account.getUid(), account.getPuid(), 1, PAGE_SIZE)
                .observe(this, new Observer<Resource2<Data2<SharedData>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Data2<SharedData>> response) {
                        if (response == null || response.isLoading() || !isAdded()) {
                            return;
                        }
                        showSharedData(response);
                    }
                });
    }

    private void showSharedData(Resource2<Data2<SharedData>> response) {
        sharedData.clear();
        ListData<SharedData> page = response.isSuccessful() && response.data != null ? response.data.getData() : null;
        if (page != null && page.getList() != null) {
            sharedData.addAll(page.getList());
        }
        List<String> titles = new ArrayList<>();
        for (SharedData data : sharedData) {
            titles.add(data.getTitle());
        }
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(sharedData.isEmpty() ? View.VISIBLE : View.GONE);
        emptyView.setText(response.isSuccessful() ? R.string.launch_shared_data_empty : R.string.launch_load_failed);
    }
}
