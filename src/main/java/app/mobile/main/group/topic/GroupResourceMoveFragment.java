package app.mobile.main.group.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.cloud.audio.ResourceNames;
import app.launch.ResourceHelper;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

/**
 * Edit and move screens of a group's resources, opened through ResourceMover.
 * MODE_EDIT lists the items of the current folder for selection; they can be deleted or moved.
 * MODE_MOVE (and the move step of MODE_EDIT) walks the group's folder tree; "move here" moves the
 * items on the server, reports each to the list screen's listener and returns the destination's
 * "folderId" and "folderCfid".
 */
public class GroupResourceMoveFragment extends BaseFragment implements View.OnClickListener {

    public static final int MODE_EDIT = 1;
    public static final int MODE_MOVE = 2;

    private static final String CATA_FOLDER = "100000017";

    private Group group;
    private int mode;
    private boolean choosingFolder;
    private Resource editFolder;
    private Resource browseFolder;
    private List<Resource> movingResources = new ArrayList<>();
    private List<Resource> shownItems = new ArrayList<>();

    private TextView titleView;
    private TextView emptyView;
    private ListView listView;
    private View backButton;
    private View moveButton;
    private View deleteButton;
    private View moveHereButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_resource_move, container, false);
        titleView = view.findViewById(R.id.tv_move_title);
        emptyView = view.findViewById(R.id.tv_move_empty);
        listView = view.findViewById(R.id.lv_move_items);
        backButton = view.findViewById(R.id.btn_move_back);
        moveButton = view.findViewById(R.id.btn_move_action);
        deleteButton = view.findViewById(R.id.btn_move_delete);
        moveHereButton = view.findViewById(R.id.btn_move_here);
        backButton.setOnClickListener(this);
        view.findViewById(R.id.btn_move_cancel).setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moveHereButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (choosingFolder) {
                    browseFolder = shownItems.get(position);
                    showFolders();
                }
            }
        });

        Bundle args = getArguments();
        group = args == null ? null : (Group) args.getParcelable("group");
        mode = args == null ? MODE_MOVE : args.getInt("mode", MODE_MOVE);
        if (mode == MODE_EDIT) {
            ResourceMover.MoveListener listener = ResourceMover.getInstance().getMoveListener();
            editFolder = listener == null ? null : listener.getCurrentFolder();
            if (editFolder == null) {
                getActivity().finish();
                return view;
            }
            showEditItems();
        } else {
            ResourceMover.MoveListener2 listener = ResourceMover.getInstance().getMoveListener2();
            if (listener == null || listener.getRootFolder() == null) {
                getActivity().finish();
                return view;
            }
            movingResources.addAll(listener.getSelectedResources());
            browseFolder = listener.getRootFolder();
            showFolders();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_move_cancel) {
            getActivity().finish();
        } else if (id == R.id.btn_move_back) {
            onBack();
        } else if (id == R.id.btn_move_action) {
            movingResources = checkedItems();
            if (!movingResources.isEmpty()) {
                browseFolder = rootOf(editFolder);
                showFolders();
            }
        } else if (id == R.id.btn_move_delete) {
            List<Resource> checked = checkedItems();
            if (!checked.isEmpty()) {
                deleteResources(checked);
            }
        } else if (id == R.id.btn_move_here) {
            moveResources(browseFolder, movingResources);
        }
    }

    /**
     * Up one folder while choosing; back from the chooser to the selection in edit mode; else
     * closes the screen.
     */
    private void onBack() {
        if (choosingFolder && browseFolder != null && browseFolder.getParent() != null) {
            browseFolder = browseFolder.getParent();
            showFolders();
        } else if (choosingFolder && mode == MODE_EDIT) {
            showEditItems();
        } else {
            getActivity().finish();
        }
    }

    private void showEditItems() {
        choosingFolder = false;
        shownItems = new ArrayList<>();
        if (editFolder.getSubResource() != null) {
            shownItems.addAll(editFolder.getSubResource());
        }
        titleView.setText(R.string.group_res_edit_title);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, titlesOf(shownItems)));
        emptyView.setVisibility(View.GONE);
        moveButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        moveHereButton.setVisibility(View.GONE);
    }

    /**
     * Lists the sub-folders of browseFolder, leaving out the folders being moved so none goes into
     * itself.
     */
    private void showFolders() {
        choosingFolder = true;
        if (browseFolder.getSubResource() == null) {
            loadFolder(browseFolder);
        }
        shownItems = new ArrayList<>();
        if (browseFolder.getSubResource() != null) {
            for (Resource r : browseFolder.getSubResource()) {
                if (StringUtils3.isEqual(r.getCataid(), CATA_FOLDER) && !isMoving(r)) {
                    shownItems.add(r);
                }
            }
        }
        titleView.setText(browseFolder.getParent() == null ? getString(R.string.group_res_move_root)
                : ResourceHelper.getFolderInfo(browseFolder).getFolderName());
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titlesOf(shownItems)));
        emptyView.setVisibility(shownItems.isEmpty() ? View.VISIBLE : View.GONE);
        moveButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        moveHereButton.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the items of a folder whose children were never loaded (or were dropped after a move),
     * then shows it again if it is still the folder being browsed.
     */
    private void loadFolder(final Resource folder) {
        final String url = ApiUrls.getGroupResourceUrl(1, group.getId(), ResourceHelper.getFolderInfo(folder).getCfid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                result.setRawData(HttpUtils2.get(url));
                DataParser.parseList3(getContext(), result, Resource.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || result.getStatus() != 1) {
                            return;
                        }
                        List<Resource> children = (List<Resource>) result.getData();
                        for (Resource child : children) {
                            child.setParent(folder);
                        }
                        folder.setSubResource(children);
                        if (choosingFolder && browseFolder == folder) {
                            showFolders();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean isMoving(Resource folder) {
        for (Resource r : movingResources) {
            if (StringUtils3.isEqual(r.getCataid(), folder.getCataid()) && StringUtils3.isEqual(r.getId(), folder.getId())) {
                return true;
            }
        }
        return false;
    }

    private List<String> titlesOf(List<Resource> items) {
        List<String> titles = new ArrayList<>();
        for (Resource r : items) {
            titles.add(ResourceNames.resolveTitle(r));
        }
        return titles;
    }

    private List<Resource> checkedItems() {
        List<Resource> checked = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < shownItems.size(); i++) {
            if (positions != null && positions.get(i)) {
                checked.add(shownItems.get(i));
            }
        }
        return checked;
    }

    private Resource rootOf(Resource folder) {
        Resource root = folder;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * Sends one request per item off the main thread; true when every answer has result 1.
     */
    private boolean requestAll(List<String> urls) {
        for (String url : urls) {
            try {
                String response = HttpUtils2.get(url);
                if (response == null || new JSONObject(response).optInt("result") != 1) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void moveResources(final Resource destination, final List<Resource> items) {
        final long cfid = ResourceHelper.getFolderInfo(destination).getCfid();
        final List<String> urls = new ArrayList<>();
        for (Resource r : items) {
            urls.add(ApiUrls.moveRecsUrl(1, group.getId(), r.getId(), cfid));
        }
        moveHereButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = requestAll(urls);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMoved(success, destination, cfid, items);
                    }
                });
            }
        }).start();
    }

    private void onMoved(boolean success, Resource destination, long cfid, List<Resource> items) {
        if (!isAdded()) {
            return;
        }
        moveHereButton.setEnabled(true);
        if (!success) {
            ToastUtils2.show(getContext(), getString(R.string.group_res_move_failed));
            return;
        }
        for (Resource r : items) {
            if (mode == MODE_EDIT) {
                if (editFolder.getSubResource() != null) {
                    editFolder.getSubResource().remove(r);
                }
                ResourceMover.MoveListener listener = ResourceMover.getInstance().getMoveListener();
                if (listener != null) {
                    listener.onResourceAdded(destination, r);
                }
            } else {
                ResourceMover.MoveListener2 listener = ResourceMover.getInstance().getMoveListener2();
                if (listener != null) {
                    listener.onResourceAdded(destination, r);
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("folderId", destination.getId());
        data.putExtra("folderCfid", cfid);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void deleteResources(final List<Resource> items) {
        final List<String> urls = new ArrayList<>();
        for (Resource r : items) {
            // Folders and other items use different delete endpoints, as in the list screen.
            if (StringUtils3.isEqual(CATA_FOLDER, r.getCataid())) {
                urls.add(ApiUrls.deleteRecsUrl2(1, group.getId(), r.getId(), 1));
            } else {
                urls.add(ApiUrls.deleteRecsUrl(1, group.getId(), r.getId(), 0));
            }
        }
        deleteButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = requestAll(urls);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDeleted(success, items);
                    }
                });
            }
        }).start();
    }

    private void onDeleted(boolean success, List<Resource> items) {
        if (!isAdded()) {
            return;
        }
        deleteButton.setEnabled(true);
        if (!success) {
            ToastUtils2.show(getContext(), getString(R.string.group_res_delete_failed));
            return;
        }
        if (editFolder.getSubResource() != null) {
            editFolder.getSubResource().removeAll(items);
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
