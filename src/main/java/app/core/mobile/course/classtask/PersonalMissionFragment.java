package app.core.mobile.course.classtask;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import app.base.BaseFragment;
import app.mooc.course.net.api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The teacher's own mission library: the missions and folders of one folder, starting at the root.
 * A tap on a folder opens it, and Back goes up again. The search screen (arguments "from" 1) lists
 * only the missions whose names hold the keyword it hands to {@link #search(boolean, String)}.
 */
public class PersonalMissionFragment extends BaseFragment {

    public static final int LIBRARY_LOADER_ID = 0x8120;

    public ListView listView;
    public TextView emptyView;
    public View loadingView;
    // The ids of the folders opened from the root, the open one last
    public List<String> folderIds = new ArrayList<>();
    public List<JSONObject> items = new ArrayList<>();
    public List<String> names = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public String keyword = "";
    public String courseId = "";
    public int from;

    public static PersonalMissionFragment newInstance(Bundle args) {
        PersonalMissionFragment fragment = new PersonalMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            from = args.getInt("from");
            Course course = args.getParcelable("course");
            if (course != null) {
                courseId = course.id;
            }
        }
        View view = inflater.inflate(R.layout.fragment_personal_mission, container, false);
        listView = view.findViewById(R.id.lvMission);
        emptyView = view.findViewById(R.id.showEmpty);
        loadingView = view.findViewById(R.id.viewLoading);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                JSONObject item = items.get(position);
                if (item.optInt("isFolder") == 1) {
                    folderIds.add(item.optString("id"));
                    loadLibrary();
                }
            }
        });
        // The search screen waits for its keyword.
        if (from != 1) {
            loadLibrary();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * True while a folder below the root is open.
     */
    public boolean hasPrevious() {
        return !folderIds.isEmpty();
    }

    /**
     * Goes up to the folder above the open one.
     */
    public void onBackPressed() {
        if (hasPrevious()) {
            folderIds.remove(folderIds.size() - 1);
            loadLibrary();
        }
    }

    /**
     * Lists the missions matching key, from the root; refresh drops the rows shown until the answer
     * comes.
     */
    public void search(boolean refresh, String key) {
        keyword = key == null ? "" : key;
        folderIds.clear();
        if (refresh) {
            items.clear();
            names.clear();
            adapter.notifyDataSetChanged();
        }
        loadLibrary();
    }

    private void loadLibrary() {
        if (!isAdded()) return;
        getLoaderManager().destroyLoader(LIBRARY_LOADER_ID);
        String folderId = folderIds.isEmpty() ? "0" : folderIds.get(folderIds.size() - 1);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.personalMissionListUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                courseId, folderId, keyword));
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LIBRARY_LOADER_ID, args, new LibraryLoaderCallbacks());
    }

    public class LibraryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int loaderId, Result result) {
                    parseLibrary(result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            items.clear();
            names.clear();
            if (result.getStatus() == 1) {
                for (JSONObject item : (List<JSONObject>) result.getData()) {
                    items.add(item);
                    names.add(item.optString("name"));
                }
            } else {
                emptyView.setText(result.getMessage());
            }
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Reads {"result":1,"data":[{"id","name","isFolder"}]} into status 1 with the rows; any other
     * answer gives status 0 with its "msg".
     */
    private void parseLibrary(Result result) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            if (json.optInt("result") == 1) {
                List<JSONObject> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
                result.setStatus(1);
                result.setData(list);
            } else {
                result.setStatus(0);
                result.setMessage(json.optString("msg"));
            }
        } catch (Exception e) {
            result.setStatus(0);
        }
    }
}
