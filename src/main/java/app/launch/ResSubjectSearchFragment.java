package app.launch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.Resource;

import app.base.BaseFragment;
import app.cloud.audio.ResourceNames;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the user's subjects and subject folders whose title holds the keyword, anywhere in the
 * tree of {@link ResourceCache2}. A folder opens in ResSubjectActivity (from "search"); any other
 * entry opens through ResourceOpener.
 */
public class ResSubjectSearchFragment extends BaseFragment {

    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    private final List<Resource> results = new ArrayList<>();
    private final ResourceOpener resourceOpener = new ResourceOpener();

    public static ResSubjectSearchFragment newInstance(Bundle args) {
        ResSubjectSearchFragment fragment = new ResSubjectSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_list, container, false);
        view.findViewById(R.id.tvTitle).setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.tvEmpty);
        ListView listView = view.findViewById(R.id.lvItems);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Resource resource = results.get(position);
                if (StringUtils3.isEqual(resource.getCataid(), ResourceCache2.FOLDER_CATAID)) {
                    ResSubjectActivity.launchFromActivity(getActivity(), "search", resource.getKey());
                } else {
                    resourceOpener.openResourceWithLogin(getActivity(), ResSubjectSearchFragment.this, resource);
                }
            }
        });
        if (getArguments() != null) {
            doSearch(getArguments().getString("keyword"));
        }
        return view;
    }

    public void doSearch(String keyword) {
        results.clear();
        if (!StringUtils3.isEmpty(keyword)) {
            collect(ResourceCache2.getInstance().getRootFolder(), keyword, results);
        }
        List<String> titles = new ArrayList<>();
        for (Resource resource : results) {
            titles.add(ResourceNames.resolveTitle(resource));
        }
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(results.isEmpty() && !StringUtils3.isEmpty(keyword) ? View.VISIBLE : View.GONE);
        emptyView.setText(R.string.subject_no_data);
    }

    private static void collect(Resource parent, String keyword, List<Resource> out) {
        if (parent == null || parent.getSubResource() == null) {
            return;
        }
        for (Resource child : parent.getSubResource()) {
            String title = ResourceNames.resolveTitle(child);
            if (title != null && title.contains(keyword)) {
                out.add(child);
            }
            collect(child, keyword, out);
        }
    }
}
