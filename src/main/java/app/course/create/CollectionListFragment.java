package app.course.create;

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

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.cloud.audio.ResourceNames;
import app.launch.ResourceOpener;
import app.launch.ResourceParser;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Another user's collection: the resources that user subscribed, found by the "uid" argument (or
 * "puid" without it), titled with "commonTitle" or else the user's "name". A tap opens the
 * resource through ResourceOpener.
 */
public class CollectionListFragment extends BaseFragment {

    public String uid;
    public String puid;
    public TextView titleView;
    public TextView emptyView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public List<Resource> resources = new ArrayList<>();
    public ResourceOpener resourceOpener = new ResourceOpener();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_list, container, false);
        titleView = view.findViewById(R.id.tvTitle);
        emptyView = view.findViewById(R.id.tvEmpty);
        listView = view.findViewById(R.id.lvItems);
        Bundle args = getArguments();
        String title = null;
        if (args != null) {
            uid = args.getString("uid");
            puid = args.getString("puid");
            title = args.getString("commonTitle");
            if (StringUtils3.isEmpty(title) && !StringUtils3.isEmpty(args.getString("name"))) {
                title = getString(R.string.collection_list_title, args.getString("name"));
            }
        }
        titleView.setText(title);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                resourceOpener.openResourceWithLogin(getActivity(), CollectionListFragment.this, resources.get(position));
            }
        });
        loadResources();
        return view;
    }

    /**
     * Reads the user's subscriptions from the server on a background thread.
     */
    private void loadResources() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> loaded = fetchSubscriptions(uid, puid);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        showResources(loaded);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the user's subscriptions from the server; null when it couldn't give them. Blocks, so
     * it runs off the main thread.
     */
    public static List<Resource> fetchSubscriptions(String uid, String puid) {
        try {
            JSONObject json = new JSONObject(HttpUtils2.get(ApiUrls.userSubscribesUrl(uid, puid)));
            if (json.optInt("result") == 1) {
                List<Resource> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("msg");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(ResourceParser.parse(array.getJSONObject(i)));
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showResources(List<Resource> list) {
        resources.clear();
        adapter.clear();
        if (list == null) {
            emptyView.setText(R.string.collection_list_failed);
            emptyView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            return;
        }
        resources.addAll(list);
        List<String> titles = new ArrayList<>();
        for (Resource resource : resources) {
            titles.add(ResourceNames.resolveTitle(resource));
        }
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(resources.isEmpty() ? View.VISIBLE : View.GONE);
        if (resources.isEmpty()) {
            emptyView.setText(R.string.collection_list_empty);
        }
    }
}
