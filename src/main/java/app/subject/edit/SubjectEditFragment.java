package app.subject.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.base.FragmentHub;
import app.cloud.audio.ResourceNames;
import app.launch.ResourceCache2;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import course.resource.store.ResourceDao;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the subject list of {@link ResourceCache2}. With "operation" 0 it lists the folder
 * "folderKey" (the top level without it) for picking several entries to delete or move; with
 * "operation" 1 it lists the folders of the move provider's tree, and "move here" moves the
 * provider's sources into the folder shown.
 */
public class SubjectEditFragment extends BaseFragment {

    public static final int OPERATION_EDIT = 0;
    public static final int OPERATION_MOVE = 1;

    private CToolbar toolbar;
    private ListView listView;
    private TextView emptyView;
    private View progressBar;
    private View bottomBar;
    private ArrayAdapter<String> adapter;

    private int operation;
    private Resource currentFolder;
    private final List<Resource> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_edit, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        listView = view.findViewById(R.id.lv_subject_edit);
        emptyView = view.findViewById(R.id.tv_subject_edit_empty);
        progressBar = view.findViewById(R.id.pb_subject_edit);
        bottomBar = view.findViewById(R.id.ll_subject_edit_bottom);
        Bundle args = getArguments();
        String folderKey = null;
        if (args != null) {
            operation = args.getInt("operation", OPERATION_EDIT);
            folderKey = args.getString("folderKey");
        }
        if (operation == OPERATION_MOVE) {
            ResourceCache2.MoveSourceProvider provider = ResourceCache2.getInstance().getMoveSourceProvider();
            currentFolder = folderKey == null && provider != null ? provider.getRoot()
                    : ResourceCache2.getInstance().getResource(ResourceCache2.FOLDER_CATAID, folderKey);
        } else if (!StringUtils3.isEmpty(folderKey)) {
            currentFolder = ResourceCache2.getInstance().getResource(ResourceCache2.FOLDER_CATAID, folderKey);
        }
        if (currentFolder == null) {
            currentFolder = ResourceCache2.getInstance().getRootFolder();
        }
        initView(view.getContext());
        loadItems();
        return view;
    }

    private void initView(Context context) {
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View v) {
                if (v == toolbar.getLeftAction()) {
                    getActivity().onBackPressed();
                } else if (v == toolbar.getRightAction() && operation == OPERATION_MOVE) {
                    moveSourcesHere();
                }
            }
        });
        if (operation == OPERATION_MOVE) {
            toolbar.setTitle(R.string.subject_edit_move_title);
            toolbar.getRightAction().setActionText(R.string.subject_edit_move_here);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    openFolder(items.get(position));
                }
            });
        } else {
            toolbar.setTitle(R.string.subject_edit_title);
            toolbar.getRightAction().setVisibility(View.GONE);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
            bottomBar.findViewById(R.id.tv_subject_edit_move).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveSelected();
                }
            });
            bottomBar.findViewById(R.id.tv_subject_edit_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelected();
                }
            });
        }
        listView.setAdapter(adapter);
    }

    /**
     * Fills the list with the entries of the current folder; the move screen shows folders only,
     * without the ones being moved.
     */
    private void loadItems() {
        items.clear();
        List<Resource> sources = movingSources();
        if (currentFolder.getSubResource() != null) {
            for (Resource sub : currentFolder.getSubResource()) {
                boolean folder = StringUtils3.isEqual(sub.getCataid(), ResourceCache2.FOLDER_CATAID);
                if (operation != OPERATION_MOVE || (folder && !contains(sources, sub))) {
                    items.add(sub);
                }
            }
        }
        List<String> titles = new ArrayList<>();
        for (Resource item : items) {
            titles.add(ResourceNames.resolveTitle(item));
        }
        listView.clearChoices();
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (items.isEmpty()) {
            emptyView.setText(operation == OPERATION_MOVE ? R.string.subjectfolder_no_data : R.string.subject_no_data);
        }
    }

    private List<Resource> movingSources() {
        ResourceCache2.MoveSourceProvider provider = ResourceCache2.getInstance().getMoveSourceProvider();
        return provider != null && provider.getSources() != null ? provider.getSources() : new ArrayList<Resource>();
    }

    private static boolean contains(List<Resource> list, Resource resource) {
        for (Resource item : list) {
            if (item != null && StringUtils3.isEqual(item.getCataid(), resource.getCataid())
                    && StringUtils3.isEqual(item.getKey(), resource.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a folder of the move screen one level down in the hub.
     */
    private void openFolder(Resource folder) {
        SubjectEditFragment fragment = new SubjectEditFragment();
        Bundle args = new Bundle();
        args.putInt("operation", OPERATION_MOVE);
        args.putString("folderKey", folder.getKey());
        fragment.setArguments(args);
        ((FragmentHub) getParentFragment()).pushFragment(fragment);
    }

    private List<Resource> selectedItems() {
        List<Resource> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < items.size(); i++) {
            if (checked.get(i)) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }

    /**
     * Hands the picked entries to the move screen, opened in the hub with the whole tree.
     */
    private void moveSelected() {
        final List<Resource> selected = selectedItems();
        if (selected.isEmpty()) {
            ToastUtils2.showText(getActivity(), getString(R.string.subject_edit_none_selected));
            return;
        }
        ResourceCache2.getInstance().setMoveSourceProvider(new ResourceCache2.MoveSourceProvider() {
            @Override
            public List<Resource> getSources() {
                return selected;
            }

            @Override
            public Resource getRoot() {
                return ResourceCache2.getRoot(currentFolder);
            }
        });
        SubjectEditFragment fragment = new SubjectEditFragment();
        Bundle args = new Bundle();
        args.putInt("operation", OPERATION_MOVE);
        fragment.setArguments(args);
        ((FragmentHub) getParentFragment()).pushFragment(fragment);
    }

    /**
     * Deletes the picked entries one after the other on the server, then from the store and the
     * cache.
     */
    private void deleteSelected() {
        List<Resource> selected = selectedItems();
        if (selected.isEmpty()) {
            ToastUtils2.showText(getActivity(), getString(R.string.subject_edit_none_selected));
            return;
        }
        deleteNext(selected, 0);
    }

    private void deleteNext(final List<Resource> selected, final int index) {
        if (index >= selected.size()) {
            progressBar.setVisibility(View.GONE);
            loadItems();
            return;
        }
        ResourceCache2.getInstance().deleteResource(getActivity(), selected.get(index), new ResourceCache2.OnOperationListener() {
            @Override
            public void onStart(Resource resource) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Resource resource, Result result) {
                if (!isAdded()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    ResourceDao.getInstance(getActivity()).delete(AccountManager.getInstance().getCurrentAccount().getUid(),
                            resource.getCataid(), resource.getKey());
                    ResourceCache2.getInstance().removeResource(resource);
                } else {
                    ToastUtils2.showText(getActivity(), result.getMessage());
                }
                deleteNext(selected, index + 1);
            }
        });
    }

    /**
     * Moves every source into the folder shown: the server first, then the store; the cache
     * listeners then move the entries in the tree. The screen closes when all are done.
     */
    private void moveSourcesHere() {
        final List<Resource> sources = movingSources();
        if (sources.isEmpty()) {
            return;
        }
        final Resource dest = currentFolder;
        FolderInfo info = ResourceClassBridge.toFolderInfo(dest);
        final long cfid = info != null && info.getCfid() > 0 ? info.getCfid() : 0;
        final Context context = getActivity().getApplicationContext();
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> moved = new ArrayList<>();
                for (Resource src : sources) {
                    try {
                        JSONObject json = new JSONObject(HttpUtils2.get(
                                ApiUrls.moveFolderUserSubsUrl(context, cfid, src.getKey(), src.getCataid())));
                        if (json.optInt("result") == 1) {
                            src.setCfid(cfid);
                            ResourceDao.getInstance(context).update(src);
                            moved.add(src);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Resource src : moved) {
                            ResourceCache2.getInstance().notifyMoved(dest, src);
                        }
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        if (moved.size() < sources.size()) {
                            ToastUtils2.showText(getActivity(), getString(R.string.subject_edit_failed));
                        }
                        getActivity().finish();
                    }
                });
            }
        }).start();
    }
}
