package app.course.create;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import app.base2.util.StringUtils2;
import app.launch.AppStateManager;
import app.launch.ResourceOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the resources stored in one shelf folder (cataid 100000014), titled with the folder name.
 * A tap opens the resource through ResourceOpener.
 */
public class FolderRequest extends Fragment {

    public static final String ARG_FOLDER_NAME = "folderName";
    public static final String ARG_FOLDER_ID = "folderId";

    public String folderName;
    public long folderId;
    public TextView titleView;
    public TextView emptyView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public List<Resource> resources = new ArrayList<>();
    public ResourceOpener resourceOpener = new ResourceOpener();

    public static FolderRequest newInstance(String folderName, long folderId) {
        FolderRequest fragment = new FolderRequest();
        Bundle args = new Bundle();
        args.putString(ARG_FOLDER_NAME, folderName);
        args.putLong(ARG_FOLDER_ID, folderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_list, container, false);
        titleView = view.findViewById(R.id.tvTitle);
        emptyView = view.findViewById(R.id.tvEmpty);
        listView = view.findViewById(R.id.lvItems);
        Bundle args = getArguments();
        if (args != null) {
            folderName = args.getString(ARG_FOLDER_NAME);
            folderId = args.getLong(ARG_FOLDER_ID);
        }
        titleView.setText(folderName);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                resourceOpener.openResourceWithLogin(getActivity(), FolderRequest.this, resources.get(position));
            }
        });
        loadResources();
        return view;
    }

    private void loadResources() {
        AppStateManager.getInstance(getContext()).loadFolderResources(getContext(), folderId, new AppStateManager.ResourcesCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(long fid, List<Resource> list, Account updatedAccount) {
                if (!isAdded()) {
                    return;
                }
                showResources(list);
            }
        });
    }

    private void showResources(List<Resource> list) {
        resources.clear();
        resources.addAll(list);
        List<String> titles = new ArrayList<>();
        for (Resource resource : resources) {
            titles.add(StringUtils2.isNotBlank(resource.getDataName()) ? resource.getDataName() : resource.getCataName());
        }
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(resources.isEmpty() ? View.VISIBLE : View.GONE);
        if (resources.isEmpty()) {
            emptyView.setText(R.string.launch_folder_empty);
        }
    }
}
