/*
 * Shows one level of a resource tree as a list of the current resource's children whose cataid is
 * "100000017", so the user can pick one as a target. Tapping a row delivers that resource through
 * ResourceFolderPicker.deliverResult and finishes the activity. The adapter's open callback pushes
 * a new instance for the child onto the parent FragmentHub. onCreateView reads the arguments, and
 * onActivityCreated resolves currentFolder from AppStateManager and fills the list. A resource
 * listener registered there reloads the same level on each update and is removed in onDestroy.
 */
package app.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.base.FragmentHub;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class FolderChooserFragment extends BaseFragment {

    /**
     * Argument keys; onOpenFolder copies all three into each child level's bundle, so every level
     * shares the same placeholder key and held resources.
     */
    public static final String FOLDER_KEY = "folderKey";
    public static final String PLACEHOLDER_FOLDER_KEY = "placeholderFolderKey";
    public static final String HOLD_RESOURCE_LIST = "holdResourceList";

    /**
     * Null means the root level (see isRootLevel); otherwise the key looked up under cataid
     * "100000017".
     */
    private String folderKey;
    /**
     * Used by isUnselectable: an entry with this key cannot be chosen; when it is empty and there
     * are held resources, entries with an empty key are blocked instead.
     */
    private String placeholderFolderKey;
    /**
     * Never null after onCreateView; an entry matching one of these by cataid and key cannot be
     * chosen, and hasChildFolders reports no children for it.
     */
    private ArrayList<Resource> holdResources;
 
    /**
     * Looked up again from AppStateManager on each loadFolders call, so it follows the refreshed
     * tree.
     */
    private Resource currentFolder;

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private TextView emptyTipView;
    private ListFooter footer;
    private FolderAdapter adapter;

    /**
     * Passed to FolderAdapter at creation; loadFolders refills this same list in place and then
     * calls notifyDataSetChanged.
     */
    private List<Resource> folders = new ArrayList<>();
    private SwipeBackLayout swipeBackLayout;

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // The callback parameter shadows the field, so the outer toolbar field is named
            // explicitly.
            if (view == FolderChooserFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == FolderChooserFragment.this.toolbar.getRightAction()) {
                // 创建文件夹
                openFolderCreator();
            }
        }
    };

    private AppStateManager.ResourceListener resourceListener = new AppStateManager.ResourceListener() {
        @Override
        public void onUpdateStarted() {

        }

        @Override
        public void onUpdated() {
            // Updates can arrive after the fragment is detached; without this check loadFolders
            // would run with no context or host.
            if (!isAdded()) return;
            // Passing currentFolder re-finds it by cataid and key in the updated tree, so the same
            // level stays shown.
            loadFolders(currentFolder);
        }
    };

    private Comparator<Resource> topSignComparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource o1, Resource o2) {
            // Descending by topsign: o2 is compared before o1, so topsign 3 sorts ahead of 1;
            // Collections.sort is stable, so equal values keep their order.
            return Integer.compare(o2.getTopsign(), o1.getTopsign());
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // 屏蔽快速点击
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource resource = adapter.getItem(position);
            // Blocked entries stay in the list; choosing one only shows a toast and nothing is
            // delivered.
            if (isUnselectable(resource)) {
                ToastUtils2.showText(getContext(),"不能移动到此目录");
                return;
            }
            // 结束选择
            ResourceFolderPicker.deliverResult(resource);
            // Finishing the activity closes the hub and every pushed level at once, after the
            // result has been delivered.
            getActivity().finish();
        }
    };

    private FolderAdapter.AdapterListener adapterListener = new FolderAdapter.AdapterListener() {

        // True only when the resource has at least one child with cataid "100000017" and is not
        // itself a held resource; a null or empty child list gives false. For example, a held
        // resource with such children still reports false.
        @Override
        public boolean hasChildFolders(Resource resource) {
            // 是否包含子文件夹
            boolean hasPlan = false;
            if (resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
                for (Resource resched : resource.getSubResource()) {
                    if (StringUtils3.isEqual(resched.getCataid(), "100000017")) {
                        hasPlan = true;
                        break;
                    }
                }
            }
            if (hasPlan) {
                // 不能放到被移动的文件夹中
                for (Resource reched : holdResources) {
                    if (StringUtils3.isEqual(reched.getCataid(), resource.getCataid()) &&
                            StringUtils3.isEqual(reched.getKey(), resource.getKey())) {
                        hasPlan = false;
                    }
                }
            }
            return hasPlan;
        }

        @Override
        public boolean isDisabled(Resource resource) {
            return isUnselectable(resource);
        }

        // Requires the parent fragment to be a FragmentHub; otherwise the cast in this method
        // throws ClassCastException.
        @Override
        public void onOpenFolder(Resource resource) {
            // 进入下一级
            Bundle bundle = new Bundle();
            bundle.putString(FolderChooserFragment.FOLDER_KEY, resource.getKey());
            bundle.putString(FolderChooserFragment.PLACEHOLDER_FOLDER_KEY, placeholderFolderKey);
            bundle.putParcelableArrayList(FolderChooserFragment.HOLD_RESOURCE_LIST, holdResources);
            // The folder key, the placeholder key and the held resources are passed on to the
            // child level.
            FolderChooserFragment fragment = FolderChooserFragment.newInstance(bundle);
            ((FragmentHub) getParentFragment()).pushFragment(fragment);
        }
    };

    private void checkLoadMore() {
        // Acts only while the footer status is 2. Example: with 20 items and positions 0..9
        // visible, 19 > 9 enables and starts loading. With 5 items all visible (0..4), 4 > 4 is
        // false, so loading is disabled.
        if (footer.getStatus() == 2) {
            LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
            int lastPos = manager.findLastVisibleItemPosition();
            int firstPos = manager.findFirstVisibleItemPosition();

            if (recyclerView.getAdapter().getItemCount() - 1 > lastPos - firstPos) {
                footer.setLoadEnable(true);
                footer.startLoad();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    private void updateTitle() {
        if (isRootLevel()) {
            toolbar.setTitle(R.string.sub_addSub);
        } else {
            // Non-root levels require currentFolder's contents to be a FolderInfo, or this cast
            // throws.
            FolderInfo folderInfo = (FolderInfo) currentFolder.getContents();
            toolbar.setTitle(folderInfo.getFolderName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        
        Bundle bundle = getArguments();
        if (bundle != null) {
            folderKey = bundle.getString(FOLDER_KEY);
            placeholderFolderKey = bundle.getString(PLACEHOLDER_FOLDER_KEY);
            holdResources = bundle.getParcelableArrayList(HOLD_RESOURCE_LIST);
        }
        // A missing bundle or argument leaves this null; an empty list lets the loops in
        // isUnselectable and hasChildFolders run without a null check.
        if (holdResources == null) {
            holdResources = new ArrayList<>();
        }


        // Not attached to the container, because the view is wrapped before being returned.
        View view = inflater.inflate(R.layout.fragment_resource_folder_chooser,
                container, false);
        initView(view);

        // The wrapper, not the inflated view, is returned, so a swipe acts like the back key.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy, so it is active for the fragment's lifetime.
        AppStateManager.getInstance(getContext()).addResourceListener(resourceListener);

        if (folderKey == null) {
            currentFolder = AppStateManager.getInstance(getContext()).getRootFolder();
            // If the root has no children yet, a refresh is requested. The list is still filled
            // now, and resourceListener reloads it on the next update.
            if (currentFolder.getSubResource() == null || currentFolder.getSubResource().isEmpty()) {
                AppStateManager.getInstance(getContext()).refresh(getContext());
            }
        } else {
            // A key not found gives null, and loadFolders then falls back to the root.
            currentFolder = AppStateManager.getInstance(getContext()).findResource("100000017", folderKey);
        }
        loadFolders(currentFolder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        
        // Stops AppStateManager calling into this fragment after it is destroyed.
        AppStateManager.getInstance(getContext()).removeResourceListener(resourceListener);
        super.onDestroy();
    }

    /**
     * Opens the folder creator for a new folder inside the current one. The creator is named by
     * its class name, so this screen does not depend on that screen's code.
     */
    private void openFolderCreator() {
        Intent intent = new Intent();
        intent.setClassName(getContext(), "com.elnoren.mobile.resource.ui.CreateFolderActivity");
        // The parent FolderInfo goes in only when currentFolder holds one; otherwise the creator
        // starts with no args bundle.
        if (currentFolder.getContents() instanceof FolderInfo) {
            Bundle args = new Bundle();
            args.putParcelable("parentFolder", (FolderInfo) currentFolder.getContents());
            intent.putExtra("args", args);
        }
        startActivity(intent);
    }

    private boolean isRootLevel() {
        return folderKey == null;
    }

    private void initView(View view) {
        // 初始化toolbar
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setActionIcon(R.drawable.create_folder);
        // 初始化文件夹列表
        recyclerView = view.findViewById(R.id.rv_folders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(itemClickListener);
        // Loading starts disabled; checkLoadMore turns it on only on a scroll-state change while
        // the footer status is 2.
        footer = new ListFooter(getActivity());
        footer.setLoadEnable(false);
        recyclerView.addFooterView(footer);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });
        adapter = new FolderAdapter(getContext(), folders);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);
        emptyTipView = view.findViewById(R.id.tv_new_folder);
        // Hidden until loadFolders decides there is nothing selectable.
        emptyTipView.setVisibility(View.GONE);
        SpannableString ss = new SpannableString("请先" + "创建文件夹");
        // The range 2..7 skips the two-character prefix and covers the five-character link text
        // (total length 7). The ClickableSpan below uses the same range.
        ss.setSpan(new ForegroundColorSpan(0xFF0099FF), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 创建文件夹
                openFolderCreator();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Sets the color here and drops the underline that ClickableSpan would otherwise
                // draw.
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        }, 2, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        emptyTipView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyTipView.setText(ss);
    }

    private void loadFolders(Resource folder) {
        // 查找子文件夹
        if (folder != null) {
            // Looks the folder up again so the latest tree is used; if it is missing, null makes
            // the root the current folder.
            currentFolder = AppStateManager.getInstance(getContext()).findResource(folder.getCataid(), folder.getKey());
        }
        if (currentFolder == null) {
            currentFolder = AppStateManager.getInstance(getContext()).getRootFolder();
        }
        updateTitle();
        // Fixes a null child list on the stored resource itself, not on a copy.
        if (currentFolder.getSubResource() == null) {
            currentFolder.setSubResource(new ArrayList<Resource>());
        }
        List<Resource> subFolders = new ArrayList<>();
        for (Resource res : currentFolder.getSubResource()) {
            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                subFolders.add(res);
            }
        }
        // Sorted before the root item is inserted, so the root item always stays first.
        Collections.sort(subFolders, topSignComparator);
        if (isRootLevel()) {
            subFolders.add(0, AppStateManager.getRootItem());
        }
        // With exactly one candidate, the list is kept only if it is a selectable "100000017"
        // entry; otherwise it is emptied and the create-folder tip shown. Zero candidates take the
        // else branch: the tip stays hidden and the list is empty.
        if (subFolders.size() == 1) {
            Resource onlyFolder = subFolders.get(0);
            if (StringUtils3.isEqual(onlyFolder.getCataid(), "100000017") && !isUnselectable(onlyFolder)) {
                emptyTipView.setVisibility(View.GONE);
            } else {
                // 没有可选的文件夹时提示创建
                emptyTipView.setVisibility(View.VISIBLE);
                subFolders.clear();
            }
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        folders.clear();
        folders.addAll(subFolders);
        adapter.notifyDataSetChanged();
        // Cleared only after its items are copied into folders, so the adapter's list keeps them.
        subFolders.clear();
    }

    private boolean isUnselectable(Resource folder) {
        // With no placeholder key and no held resources, nothing is blocked.
        if (StringUtils3.isEmpty(placeholderFolderKey) && (holdResources == null || holdResources.isEmpty())) {
            return false;
        }
        boolean found = false;
        for (Resource res : holdResources) {
            if (StringUtils3.isEqual(res.getCataid(), folder.getCataid()) &&
                    StringUtils3.isEqual(res.getKey(), folder.getKey())) {
                found = true;
            }
        }
        // Blocked if the folder matches a held resource, or if the placeholder key and the
        // folder's key are both empty, or if its key equals the placeholder key. Example:
        // placeholder "" with one held item blocks every folder whose key is empty.
        return found ||
                (StringUtils3.isEmpty(placeholderFolderKey) && StringUtils3.isEmpty(folder.getKey())) ||
                (placeholderFolderKey != null && StringUtils3.isEqual(folder.getKey(), placeholderFolderKey));
    }

    /**
     * Arguments are read in onCreateView; a null bundle gives the root level with no held
     * resources.
     */
    public static FolderChooserFragment newInstance(Bundle bundle) {
        FolderChooserFragment f = new FolderChooserFragment();
        f.setArguments(bundle);
        return f;
    }

}
