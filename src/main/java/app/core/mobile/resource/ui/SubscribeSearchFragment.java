package app.core.mobile.resource.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.base.BaseFragment;
import app.cloud.audio.ResourceNames;
import app.course.create.CollectionListFragment;
import app.launch.AppStateManager;
import app.launch.ResourceOpener;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches another user's subscriptions (SearchHisSubscripeActivity): the subscriptions of the
 * user of the "uid" and "puid" arguments are read from the server once, and each search lists
 * those whose title holds the keyword. A tap opens the resource; a long press adds it to my own
 * collection, and getDataChange() then tells the caller that my shelf changed.
 */
public class SubscribeSearchFragment extends BaseFragment {

    public String uid;
    public String puid;
    public String keyword;
    /**
     * The user's subscriptions, null until the server answered.
     */
    public List<Resource> subscriptions;
    public boolean loading;
    public List<Resource> results = new ArrayList<>();
    public boolean dataChange;
    public TextView emptyView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public ResourceOpener resourceOpener = new ResourceOpener();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SubscribeSearchFragment newInstance(Bundle args) {
        SubscribeSearchFragment fragment = new SubscribeSearchFragment();
        fragment.setArguments(args);
        Bundle bundle = args != null ? args : new Bundle();
        fragment.uid = bundle.getString("uid");
        fragment.puid = bundle.getString("puid");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_list, container, false);
        view.findViewById(R.id.tvTitle).setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.tvEmpty);
        emptyView.setText(R.string.mine_search_empty);
        listView = view.findViewById(R.id.lvItems);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                resourceOpener.openResourceWithLogin(getActivity(), SubscribeSearchFragment.this, results.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                addSubscription(results.get(position));
                return true;
            }
        });
        refreshList();
        return view;
    }

    /**
     * Finds the subscriptions whose title holds the keyword, reading them from the server first if
     * they aren't there yet; an empty keyword finds nothing.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (subscriptions == null) {
            loadSubscriptions();
        }
        results.clear();
        if (subscriptions != null && !StringUtils3.isEmpty(keyword)) {
            for (Resource resource : subscriptions) {
                String title = ResourceNames.resolveTitle(resource);
                if (title != null && title.contains(keyword)) {
                    results.add(resource);
                }
            }
        }
    }

    /**
     * Shows the results of the last search.
     */
    public void refreshList() {
        if (adapter == null) {
            return;
        }
        List<String> titles = new ArrayList<>();
        for (Resource resource : results) {
            titles.add(ResourceNames.resolveTitle(resource));
        }
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(results.isEmpty() && subscriptions != null ? View.VISIBLE : View.GONE);
    }

    public void clearResult() {
        results.clear();
        refreshList();
    }

    /**
     * True once a resource of the list was added to my collection.
     */
    public Boolean getDataChange() {
        return dataChange;
    }

    /**
     * Reads the user's subscriptions on a background thread, then searches the current keyword.
     */
    private void loadSubscriptions() {
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> loaded = CollectionListFragment.fetchSubscriptions(uid, puid);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        subscriptions = loaded;
                        if (loaded != null) {
                            search(keyword);
                        }
                        refreshList();
                    }
                });
            }
        }).start();
    }

    private void addSubscription(Resource resource) {
        AppStateManager.getInstance().subscribe(getActivity(), resource, new AppStateManager.SubscribeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPrepared(Context context, List<Resource> resources, boolean refresh, String tips) {
            }

            @Override
            public void onCompleted(Context context, List<Resource> resources, boolean add, String tips) {
                if (add) {
                    dataChange = true;
                    if (isAdded()) {
                        ToastUtils2.showTextRes(getActivity(), R.string.add_subscription_success);
                    }
                }
            }
        });
    }
}
