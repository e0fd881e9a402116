package com.elnoren.mobile.resource.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.swipeback.NavigationFragment;
import app.base2.util.StringUtils2;
import course.resource.store.ResourceDao;
import broadcast.PermissionNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the subscription screens: the current user's subscribed resources in the root folder
 * (cfid 0). Screens that add or remove resources send the refresh broadcast, whose action is this
 * class's name, and the list is read again from the resource table.
 */
public class MyAndFriendsSubDataFragment extends NavigationFragment {

    public static final String ACTION_REFRESH = MyAndFriendsSubDataFragment.class.getName();

    public ListView listView;
    public TextView emptyView;
    public ArrayAdapter<String> adapter;
    public List<Resource> resources = new ArrayList<>();
    public RefreshReceiver refreshReceiver;

    public static MyAndFriendsSubDataFragment newInstance() {
        return new MyAndFriendsSubDataFragment();
    }

    /**
     * Asks the shown list to read the subscribed resources again.
     */
    public static void sendRefreshBroadcast(Context context) {
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent(ACTION_REFRESH));
    }

    public static void notifyRefresh(Context context) {
        sendRefreshBroadcast(context);
    }

    public static void refresh(Context context) {
        sendRefreshBroadcast(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_and_friends_sub_data, container, false);
        listView = (ListView) view.findViewById(R.id.lvSubData);
        emptyView = (TextView) view.findViewById(R.id.tvSubDataEmpty);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerRefreshReceiver();
        loadResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    public void onBackStackPopped() {
        loadResources();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH);
        refreshReceiver = new RefreshReceiver();
        // Only senders that hold the built permission can trigger a refresh.
        getActivity().registerReceiver(refreshReceiver, filter, PermissionNames.buildBroadcastPermission(getActivity()), null);
    }

    /**
     * Reads the root-folder resources of the current user off the main thread, then shows them.
     */
    private void loadResources() {
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                final List<Resource> list = ResourceDao.getInstance(context).listByCfid(uid, 0);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResources(list);
                    }
                });
            }
        }).start();
    }

    private void showResources(List<Resource> list) {
        if (!isAdded()) {
            return;
        }
        resources.clear();
        resources.addAll(list);
        List<String> titles = new ArrayList<>();
        for (Resource resource : resources) {
            titles.add(titleOf(resource));
        }
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
    }

    /**
     * The resource's own name, or its category name when it has none.
     */
    private static String titleOf(Resource resource) {
        return StringUtils2.isNotBlank(resource.getDataName()) ? resource.getDataName() : resource.getCataName();
    }

    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                loadResources();
            }
        }
    }
}
