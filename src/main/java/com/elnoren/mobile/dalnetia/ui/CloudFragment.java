package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.cloud.audio.DalneTiaFileHelper;
import app.dalnetia.adapter.CloudListHubFragment;
import app.dalnetia.api.CloudUrls;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.util2.StringUtils3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * One folder level of the cloud disk inside CloudListHubFragment: lists the folder's files page by
 * page (or the search results for a keyword, or the files of one category), opens sub folders as
 * new levels of the hub and files in their details screen. In edit mode 1 the files are picked
 * into the hub's selection and the DataSelector named by "selectId"; OK completes the selector.
 */
public class CloudFragment extends BaseFragment implements BackHandler {

    /**
     * Which cloud disk is listed; the ordinal travels in the "yunPanType" extra.
     */
    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD,
        TYPE_UNIT_CLOUD,
        TYPE_MIRROR_PERSONAL_CLOUD
    }

    /**
     * File categories; the name travels in the "type" extra and in CloudSelectRules' filter type.
     */
    public enum Category {
        document,
        image,
        video,
        music
    }

    /**
     * comeFrom of the search screen, which then lets its results be picked too.
     */
    public static final int FROM_SEARCH = 20497;

    public static final int PAGE_SIZE = 50;

    /**
     * Screens opened from the "more" menu; each reloads the list when it ends with RESULT_OK.
     */
    public static final int REQUEST_CREATE_FOLDER = 0x9101;
    public static final int REQUEST_UPLOAD = 0x9102;
    public static final int REQUEST_BATCH_EDIT = 0x9103;

    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView emptyView;
    private View loadingView;
    private Button confirmButton;

    private final List<DalneTiaFile1> files = new ArrayList<>();
    private CloudFileAdapter adapter;

    private int editMode;
    private int folderEnable;
    private int comeFrom;
    private int yunPanType = CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    private String fid;
    private String title;
    private String category;
    private String keyword;
    private DalneTiaFile1 folder;
    private MirrorConfig mirrorConfig;
    private DataSelector<Object> selector;

    private int pageNo = 1;
    private android.arch.lifecycle.LiveData<Resource2<CloudListResponse>> currentCall;
    private boolean loading;
    private boolean hasMore = true;

    public static CloudFragment newInstance(Bundle args) {
        CloudFragment fragment = new CloudFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud9_list, container, false);
        Bundle args = getArguments();
        if (args != null) {
            editMode = args.getInt("editMode", 0);
            folderEnable = args.getInt("folderEnable", 0);
            comeFrom = args.getInt("comeFrom", 0);
            yunPanType = args.getInt("yunPanType", CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            fid = args.getString("fid");
            title = args.getString("title");
            category = args.getString("type");
            folder = args.getParcelable("folder");
            mirrorConfig = args.getParcelable("mirrorConfig");
            selector = DataSelector.obtain(args.getString("selectId"), Object.class);
        }
        if (mirrorConfig == null) {
            // Without a passed config the list uses the current account's own cloud.
            mirrorConfig = new MirrorConfig(AccountManager.getInstance().getCurrentAccount().getFid(), 0, "");
        }
        initView(view);
        if (selector != null) {
            // When the pick is completed anywhere (here or on the search screen), this screen closes.
            DataSelector.observeFinish(this, selector, new DataSelector.OnFinishListener() {
                @Override
                public void onFinish() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
        if (getParentFragment() instanceof CloudListHubFragment) {
            ((CloudListHubFragment) getParentFragment()).addListener(hubListener);
        }
        // The search screen waits for a keyword before it lists anything.
        if (comeFrom != FROM_SEARCH) {
            loadData(true);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (getParentFragment() instanceof CloudListHubFragment) {
            ((CloudListHubFragment) getParentFragment()).removeListener(hubListener);
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        titleView = view.findViewById(R.id.tv_cloud9_title);
        emptyView = view.findViewById(R.id.tv_cloud9_empty);
        loadingView = view.findViewById(R.id.pb_cloud9_loading);
        confirmButton = view.findViewById(R.id.btn_cloud9_confirm);
        recyclerView = view.findViewById(R.id.rv_cloud9_files);
        TextView searchView = view.findViewById(R.id.tv_cloud9_search);

        if (folder != null) {
            titleView.setText(folder.getName());
        } else if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.cloud9_my_cloud);
        }
        view.findViewById(R.id.tv_cloud9_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The search screen has its own search bar, so the button shows only on the list screen.
        searchView.setVisibility(comeFrom == FROM_SEARCH ? View.GONE : View.VISIBLE);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        // Creating, uploading and editing belong to browsing; a pick or a search result list has
        // no "more" menu.
        final View moreView = view.findViewById(R.id.tv_cloud9_more);
        moreView.setVisibility(selector == null && comeFrom != FROM_SEARCH && TextUtils.isEmpty(category) ? View.VISIBLE : View.GONE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(moreView);
            }
        });
        confirmButton.setVisibility(selector != null ? View.VISIBLE : View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeSelection();
            }
        });
        updateConfirmButton();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CloudFileAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The next page loads once the last row comes into view.
                if (dy > 0 && !loading && hasMore
                        && layoutManager.findLastVisibleItemPosition() >= files.size() - 1) {
                    loadData(false);
                }
            }
        });
    }

    /**
     * Lists the search results for a keyword instead of the folder; an empty keyword clears them.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            files.clear();
            adapter.notifyDataSetChanged();
            updateEmptyView();
            return;
        }
        loadData(true);
    }

    private void loadData(final boolean reload) {
        if (reload) {
            pageNo = 1;
            hasMore = true;
        }
        loading = true;
        final int page = pageNo;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        DalneTiaApi api = ApiClient.getInstance()
                .addInterceptors(new TokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setResponseParser(new ResponseParser<CloudListResponse>() {
                    @Override
                    public CloudListResponse parse(ResponseBody body) throws IOException {
                        return GsonFactory.fromJson(body.string(), CloudListResponse.class);
                    }
                })
                .setBaseUrl(MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        String folderId = folder == null ? "" : folder.getResid();
        final android.arch.lifecycle.LiveData<Resource2<CloudListResponse>> call;
        if (!TextUtils.isEmpty(keyword)) {
            call = api.getListByUrl(CloudUrls.getSearchUrl(puid, keyword, PAGE_SIZE, page, folderId, 1));
        } else if (!TextUtils.isEmpty(category)) {
            String mirror = mirrorConfig.getIsMirror() == 1
                    ? MirrorResolver.resolveYunPanUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()) : null;
            // The url's parameters are filled in the order puid, type, size, page.
            call = api.getListByUrl(CloudUrls.getSortedFilesUrl(mirror, puid, category, PAGE_SIZE, page));
        } else {
            call = api.listMyDirAndFiles(puid, folderId, page, PAGE_SIZE, 0, 1);
        }
        currentCall = call;
        call.observe(this, new Observer<Resource2<CloudListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                if (resource == null || call != currentCall) {
                    return;
                }
                if (resource.isLoading()) {
                    loadingView.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
                    return;
                }
                loading = false;
                loadingView.setVisibility(View.GONE);
                if (resource.isSuccess() && resource.data != null && resource.data.getResult()) {
                    List<DalneTiaFile1> list = resource.data.getData();
                    if (page == 1) {
                        files.clear();
                    }
                    if (list != null) {
                        files.addAll(list);
                    }
                    hasMore = list != null && list.size() >= PAGE_SIZE;
                    pageNo = page + 1;
                    adapter.notifyDataSetChanged();
                } else if (resource.isError() || resource.data != null) {
                    String msg = resource.data != null ? resource.data.getMsg() : null;
                    Toast.makeText(getContext(), TextUtils.isEmpty(msg) ? getString(R.string.cloud9_load_failed) : msg,
                            Toast.LENGTH_SHORT).show();
                }
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        emptyView.setVisibility(files.isEmpty() && !loading ? View.VISIBLE : View.GONE);
    }

    private void onItemClick(DalneTiaFile1 item) {
        if (!item.isIsfile()) {
            openFolder(item);
        } else if (selector != null) {
            toggleSelection(item);
        } else {
            openFile(item);
        }
    }

    private void onItemLongClick(DalneTiaFile1 item) {
        // Folders are picked by a long press, and only when the rules allow folders.
        if (selector != null && !item.isIsfile() && folderEnable == 1) {
            toggleSelection(item);
        } else if (selector == null && !item.isIsfile() && yunPanType == CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal()) {
            // In the unit cloud a long press on a folder opens who may use it.
            UnitCloudAuthUsersActivity.Params params = new UnitCloudAuthUsersActivity.Params()
                    .setFolder(item).setFid(fid).setMirrorConfig(mirrorConfig);
            Intent intent = new Intent(getContext(), UnitCloudAuthUsersActivity.class);
            intent.putExtra(UnitCloudAuthUsersActivity.PARAMS_KEY, params);
            startActivity(intent);
        }
    }

    private void showMoreMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(0, R.string.cloud9_new_folder, 0, R.string.cloud9_new_folder);
        menu.getMenu().add(0, R.string.cloud9_upload_images, 1, R.string.cloud9_upload_images);
        menu.getMenu().add(0, R.string.cloud9_upload_videos, 2, R.string.cloud9_upload_videos);
        menu.getMenu().add(0, R.string.cloud9_upload_music, 3, R.string.cloud9_upload_music);
        menu.getMenu().add(0, R.string.cloud9_upload_documents, 4, R.string.cloud9_upload_documents);
        menu.getMenu().add(0, R.string.cloud9_batch_edit, 5, R.string.cloud9_batch_edit);
        menu.getMenu().add(0, R.string.cloud9_sync_from_computer, 6, R.string.cloud9_sync_from_computer);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.string.cloud9_new_folder) {
                    openCreateFolder();
                } else if (id == R.string.cloud9_upload_images) {
                    openUpload(CategoryDocumentsListActivity.TYPE_IMAGE);
                } else if (id == R.string.cloud9_upload_videos) {
                    openUpload(CategoryDocumentsListActivity.TYPE_VIDEO);
                } else if (id == R.string.cloud9_upload_music) {
                    openUpload(CategoryDocumentsListActivity.TYPE_MUSIC);
                } else if (id == R.string.cloud9_upload_documents) {
                    openUpload(CategoryDocumentsListActivity.TYPE_DOCUMENT);
                } else if (id == R.string.cloud9_batch_edit) {
                    openBatchEdit();
                } else if (id == R.string.cloud9_sync_from_computer) {
                    startActivity(new Intent(getContext(), CloudFileDescriptionActivity.class));
                }
                return true;
            }
        });
        menu.show();
    }

    private void openCreateFolder() {
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        intent.putExtra("mode", CloudEditActivity.MODE_CREATE);
        intent.putExtra("folder", folder);
        intent.putExtra("fid", fid);
        intent.putExtra("yunPanType", yunPanType);
        intent.putExtra("mirrorConfig", mirrorConfig);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Local files of the category are picked and then uploaded into this folder.
     */
    private void openUpload(String documentType) {
        Intent intent = new Intent(getContext(), CategoryDocumentsListActivity.class);
        intent.putExtra("documentType", documentType);
        intent.putExtra("folderId", folder == null ? "0" : folder.getResid());
        intent.putExtra("fid", fid);
        intent.putExtra("yunPanType", yunPanType);
        intent.putExtra("mirrorConfig", mirrorConfig);
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    private void openBatchEdit() {
        CloudBatchEditActivity.Params params = new CloudBatchEditActivity.Params()
                .setList(new ArrayList<>(files)).setFolder(folder).setYunPanType(yunPanType)
                .setFid(fid).setMirrorConfig(mirrorConfig);
        Intent intent = new Intent(getContext(), CloudBatchEditActivity.class);
        intent.putExtra(CloudBatchEditActivity.EXTRA_PARAMS, params);
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CREATE_FOLDER || requestCode == REQUEST_UPLOAD || requestCode == REQUEST_BATCH_EDIT)
                && resultCode == Activity.RESULT_OK) {
            loadData(true);
        }
    }

    /**
     * Opens the folder as the next level of the hub, with the same arguments otherwise.
     */
    private void openFolder(DalneTiaFile1 item) {
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        args.putParcelable("folder", item);
        args.putString("title", item.getName());
        // A folder opened from the search results is listed, not searched.
        args.remove("comeFrom");
        args.remove("type");
        if (getParentFragment() instanceof CloudListHubFragment) {
            ((CloudListHubFragment) getParentFragment()).pushFragment(newInstance(args));
        }
    }

    private void openFile(DalneTiaFile1 item) {
        CloudParams params = new CloudParams();
        params.setDalneTiaFile(item);
        params.setCloudType(yunPanType);
        params.setFid(fid);
        params.setIsMirror(mirrorConfig.getIsMirror());
        params.setMirrorConfig(mirrorConfig.getMirrorConfig());
        ARouter.getInstance().navigation(IDalneTiaService.class).openCloudFile(getContext(), params);
    }

    private void openSearch() {
        Intent intent = new Intent(getContext(), CloudSearchActivity.class);
        Bundle extras = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        extras.putInt("comeFrom", FROM_SEARCH);
        extras.putParcelable("mirrorConfig", mirrorConfig);
        intent.putExtras(extras);
        startActivity(intent);
    }

    private boolean isSelected(DalneTiaFile1 item) {
        if (selector == null) {
            return false;
        }
        for (Object o : selector.getSelected()) {
            if (o instanceof DalneTiaFile1 && StringUtils3.isEqual(((DalneTiaFile1) o).getResid(), item.getResid())) {
                return true;
            }
        }
        return false;
    }

    private void toggleSelection(DalneTiaFile1 item) {
        CloudListHubFragment hub = getParentFragment() instanceof CloudListHubFragment
                ? (CloudListHubFragment) getParentFragment() : null;
        if (isSelected(item)) {
            selector.remove(item, sameResId);
            if (hub != null) {
                hub.removeFile(item);
            }
        } else {
            int maxCount = selector.getRules() instanceof CloudSelectRules
                    ? ((CloudSelectRules) selector.getRules()).getMaxCount() : 0;
            if (maxCount > 0 && selector.getSelectedCount() >= maxCount) {
                Toast.makeText(getContext(), getString(R.string.cloud9_max_count, maxCount), Toast.LENGTH_SHORT).show();
                return;
            }
            selector.add(item, sameResId);
            if (hub != null) {
                hub.addFile(item);
            }
        }
        adapter.notifyDataSetChanged();
        updateConfirmButton();
    }

    private void updateConfirmButton() {
        if (selector == null) {
            return;
        }
        int count = selector.getSelectedCount();
        confirmButton.setEnabled(count > 0);
        confirmButton.setText(count > 0 ? getString(R.string.cloud9_confirm) + "(" + count + ")"
                : getString(R.string.cloud9_confirm));
    }

    /**
     * Hands the pick back. Unless the rules ask for the original data, collected resources are
     * handed back as the Resource saved in their extinfo.
     */
    private void completeSelection() {
        if (selector == null || selector.getSelectedCount() == 0) {
            return;
        }
        boolean original = selector.getRules() instanceof CloudSelectRules
                && ((CloudSelectRules) selector.getRules()).getNeedOriginalData() == 1;
        List<Object> out = new ArrayList<>();
        for (Object o : selector.getSelected()) {
            if (!original && o instanceof DalneTiaFile1 && DalneTiaFileHelper.isCollectClass((DalneTiaFile1) o)) {
                out.add(GsonFactory.fromJson(((DalneTiaFile1) o).getExtinfo(), Resource.class));
            } else {
                out.add(o);
            }
        }
        selector.clear();
        selector.addAll(out, null);
        DataSelector.complete(selector);
    }

    private final Comparator<Object> sameResId = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof DalneTiaFile1 && o2 instanceof DalneTiaFile1
                    && StringUtils3.isEqual(((DalneTiaFile1) o1).getResid(), ((DalneTiaFile1) o2).getResid())) {
                return 0;
            }
            return 1;
        }
    };

    private final CloudListHubFragment.CloudChangeListener hubListener = new CloudListHubFragment.CloudChangeListener() {
        @Override
        public void onCloudChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                updateConfirmButton();
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    private class CloudFileAdapter extends RecyclerView.Adapter<FileHolder> {

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud9_file, parent, false));
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            final DalneTiaFile1 item = files.get(position);
            holder.nameView.setText(item.getName());
            holder.iconView.setImageResource(item.isIsfile() ? R.drawable.ic_cloud9_file : R.drawable.ic_cloud9_folder);
            boolean selectable = selector != null && (item.isIsfile() || folderEnable == 1);
            holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(selectable && isSelected(item));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(item);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final CheckBox checkBox;

        FileHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_cloud9_icon);
            nameView = itemView.findViewById(R.id.tv_cloud9_name);
            checkBox = itemView.findViewById(R.id.cb_cloud9_select);
        }
    }
}
