package app.course.create;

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
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.cloud.audio.ResourceNames;
import app.launch.AppStateManager;
import app.launch.UrlRequestTask;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import course.resource.store.ResourceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits which rows of a shelf folder are pinned: lists the rows of the folder of the "folderId"
 * of the "extras" argument, pinned ones marked; a tap pins or unpins the row in the store and on
 * the server, and the shelf reloads when it is shown again. "editMode" 1 (opened from a pinned
 * row) lists the pinned rows only.
 */
public class FolderEditorFragment extends BaseFragment {

    public long folderId;
    public int editMode;
    public TextView emptyView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public List<Resource> resources = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_list, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.folder_editor_title);
        emptyView = view.findViewById(R.id.tvEmpty);
        emptyView.setText(R.string.folder_shelf_empty);
        listView = view.findViewById(R.id.lvItems);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                toggleTop(resources.get(position));
            }
        });
        Bundle args = getArguments();
        Bundle extras = args != null ? args.getBundle("extras") : null;
        if (extras != null) {
            folderId = extras.getLong("folderId");
            editMode = extras.getInt("editMode");
        }
        loadRows();
        return view;
    }

    private void loadRows() {
        AppStateManager.getInstance().loadFolderResources(getActivity(), folderId, new AppStateManager.ResourcesCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(long fid, List<Resource> rows, Account updatedAccount) {
                if (!isAdded()) {
                    return;
                }
                resources.clear();
                for (Resource row : rows) {
                    if (editMode != 1 || row.getTopsign() == 1) {
                        resources.add(row);
                    }
                }
                showRows();
            }
        });
    }

    private void showRows() {
        List<String> titles = new ArrayList<>();
        for (Resource resource : resources) {
            String title = ResourceNames.resolveTitle(resource);
            titles.add(resource.getTopsign() == 1 ? getString(R.string.folder_row_untop) + " · " + title : title);
        }
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(resources.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Pins the row, or unpins a pinned one, in the store and on the server.
     */
    private void toggleTop(Resource resource) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        int topsign = resource.getTopsign() == 1 ? 0 : 1;
        String url = topsign == 1
                ? ApiUrls.stickSubscribeUrl(uid, resource.getKey(), resource.getCataid(), resource.getCfid())
                : ApiUrls.cancelStickSubscribeUrl(uid, resource.getKey(), resource.getCataid(), resource.getCfid());
        if (ResourceDao.getInstance(getContext()).updateTopSign(resource.getOwner(), resource.getCataid(),
                resource.getKey(), topsign)) {
            resource.setTopsign(topsign);
            ShelfPrefs.setLastUpdateTime(getContext(), System.currentTimeMillis());
        }
        new UrlRequestTask(getContext()).run(new String[]{url});
        showRows();
    }
}
