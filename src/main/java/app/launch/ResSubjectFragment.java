/*
 * Shows one folder of the user's subject resources as a swipeable list, with pinned entries first.
 * Taps, swipe-menu entries and toolbar actions lead to opening, pinning, moving, renaming,
 * deleting, creating and sharing entries. The data lives in the ResourceCache2 singleton. The
 * fragment registers its folder-load, sync and change listeners in onAttach and removes them in
 * onDestroy, and those callbacks redraw the list through loadFolder. Most paths read
 * currentFolder: onCreateView resolves it from the "folderKey" argument, and onActivityCreated
 * either asks the cache to refresh or renders the cached children directly. Server operations
 * report through OnOperationListener callbacks, which write successful results to ResourceDao and
 * the cache so the change listeners update the screen.
 */
package app.launch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResSubjectSearchActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.SubjectFolderCreatorActivity;
import com.elnoren.mobile.resource.SubjectListEditorActivity;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.api.ApiUrls;
import app.startup.api.AttachmentConverter;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.imaging.GsonProvider;
import app.course.create.SubjectLauncher;
import app.core.base.util.DisplayUtils;
import course.resource.store.ResourceDao;
import app.util2.AppConfig;
import app.popup.PopupListMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The View.OnClickListener part only handles the search bar header; every other click goes through
 * the dedicated listener fields below.
 */
public class ResSubjectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for SubjectFolderCreatorActivity in create mode; the edit code is the next
     * value, so onActivityResult can tell the two results apart.
     */
    public static final int REQUEST_CREATE_FOLDER = 0x9060;
    public static final int REQUEST_EDIT_FOLDER = REQUEST_CREATE_FOLDER + 1;

    /**
     * When the "from" argument equals this value, updateTitle shows the createsubject title
     * instead of the default one.
     */
    public static final String PROTOCOL_FROM = "protocol";

    /**
     * openMoveEditor sends OPERATION_NEW as the "operation" extra together with moveMethod 1.
     */
    public static final int OPERATION_NEW = 1;
    public static final int OPERATION_MOVE = 2;

    public CToolbar toolbar;
    public TextView tipView;
    public ResourceDao resourceCache;
    public SearchBar searchBar;
    public View progressBar;
    public View reloadView;
    public ResSubjectAdapter adapter;
    public SwipeRecyclerView recyclerView;

    /**
     * Folder whose children are on screen. It stays null until onCreateView finds it by key;
     * loadFolder replaces it with the cache's current instance and falls back to the cache root.
     */
    public Resource currentFolder;
    /**
     * Set by the swipe "move" entry just before openMoveEditor, because dataProvider hands this
     * single entry to the editor as the move source.
     */
    public Resource selectedResource;
    public Activity hostActivity;
    public ResourceOpener resourceHandler = new ResourceOpener();

    /**
     * The same list instance is given to the adapter in initView, so it is always cleared and
     * refilled in place and then notified; assigning a new list would detach the adapter from it.
     */
    public List<Resource> resources = new ArrayList<>();
    public PopupListMenu popupMenu = new PopupListMenu();
    /**
     * Copied from the "from" argument. "search" stops folderListener from triggering a local
     * reload, and PROTOCOL_FROM changes the title.
     */
    public String from = "";

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int i) {
            // isFastClick drops rapid repeated taps, so one tap can't open the same entry twice.
            if (CommonUtils.isFastClick())
                return;

            Resource sub = (Resource) adapter.getItem(i);
            if (sub == null) {
                return;
            }

            // Entries with cataid 100000017 open in a new ResSubjectActivity for that entry's key
            // and log an "openFolder" analytics event. Everything else goes through
            // ResourceOpener's login-aware open path.
            if (StringUtils3.isEqual(sub.getCataid(), "100000017")) {
                ResSubjectActivity.launchFromActivity(getActivity(), "", sub.getKey());

                MobclickAgent.onEvent(getContext(), "openFolder");
            } else {
                ResourceOpener handler = resourceHandler;
                handler.openResourceWithLogin(getContext(), ResSubjectFragment.this, sub);
            }
        }
    };

    /**
     * rightAction2 has two roles. At root, refreshHeader gives it the add icon and a click opens
     * the add menu. In a subfolder it shows the share icon and a click shares the current folder.
     * rightAction always opens the add menu, and the left action goes back.
     */
    public CToolbar.OnActionClickListener toolbarClickListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == ResSubjectFragment.this.toolbar.getRightAction2()) {
                if (isRootFolder()) {
                    showAddMenu(ResSubjectFragment.this.toolbar.getRightAction2());
                } else {
                    share();
                }
            } else if (v == ResSubjectFragment.this.toolbar.getRightAction()) {
                showAddMenu(ResSubjectFragment.this.toolbar.getRightAction());
            } else if (v == ResSubjectFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Builds each row's swipe menu. The order of the items fixes the positions that
     * menuClickListener decodes. Rows with cataid 100000017 get pin, move, rename, delete (0 to
     * 3); other rows get pin, move, delete (0 to 2). Reordering entries here also needs the
     * dispatch to change.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Resource r = (Resource) adapter.getItem(position);
            if (StringUtils3.isEqual(r.getCataid(), "100000017")) {

                // The first label follows the current state: topsign 1 shows Unpin, and any other
                // value shows Top.
                String txt = r.getTopsign() == 1 ? getString(R.string.topic_Unpin) : getString(R.string.topic_Top);
                rightMenu.addMenuItem(createMenuItem(txt, getResources().getColor(R.color.public_swipe_menu_gray)));
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.public_swipe_menu_orange)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.delete), getResources().getColor(R.color.public_swipe_menu_red)));


            } else {

                String txt = r.getTopsign() == 1 ? getString(R.string.topic_Unpin) : getString(R.string.topic_Top);
                rightMenu.addMenuItem(createMenuItem(txt, getResources().getColor(R.color.public_swipe_menu_gray)));
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.delete), getResources().getColor(R.color.public_swipe_menu_red)));

            }

        }
    };

    /**
     * Used only by createMenuItem to measure label widths before the swipe items are sized.
     */
    public Paint textPaint = new Paint();

    //长按监听
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int i) {
            // A long press on any existing row opens the batch editor for the whole current
            // folder, not for the pressed entry; that needs currentFolder to be non-null.
            Resource resource = (Resource) adapter.getItem(i);
            if (resource == null)
                return;
            openSubjectEditor();
        }
    };

    /**
     * These listeners are registered in onAttach, before the view exists, and may fire after
     * detach. The isAdded and progressBar checks keep them from touching views in either state.
     */
    public ResourceCache2.OnFolderLoadListener folderListener = new ResourceCache2.OnFolderLoadListener() {
        @Override
        public void onComplete(boolean successful) {
            if (!isAdded() || progressBar == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // After a load the list is redrawn from the cache. Unless the screen came from search,
            // a successful load also reloads local data, which reports back through the same
            // listeners.
            loadFolder(currentFolder);
            if (StringUtils3.isEqual(from, "search")) {
                return;
            }
            if (successful) {
                loadLocalSubjects();
            }
        }

        @Override
        public void onStart() {
            if (!isAdded() || progressBar == null) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    public ResourceCache2.OnSyncListener resourceListener = new ResourceCache2.OnSyncListener() {
        @Override
        public void onFailure(String message) {
            if (!isAdded() || progressBar == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // The reload view appears only when nothing is listed, so a failed sync over existing
            // content just shows the toast. Tapping reload retries the local reload.
            if (resources.isEmpty()) {
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadLocalSubjects();
                    }
                });
                reloadView.setVisibility(View.VISIBLE);
            }
            ToastUtils2.showText(getActivity(), message);
        }

        @Override
        public void onStart() {
            if (!isAdded() || progressBar == null) {
                return;
            }
            reloadView.setVisibility(View.GONE);

            // The spinner is shown only for an empty list, so already-displayed entries aren't
            // covered during a background sync.
            if (resources.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(String message) {
            if (!isAdded() || progressBar == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            loadFolder(currentFolder);
        }
    };

    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Same fast-click guard as the item tap, so one swipe-menu tap can't start the same
            // request twice.
            if (CommonUtils.isFastClick())
                return;
            Resource sub = (Resource) adapter.getItem(adapterPosition);
            int dir = menuBridge.getPosition(); // 菜单项的序号
            // The menu layout depends on the row type, as built by swipeMenuCreator. Delete is
            // position 3 for cataid 100000017 rows and position 2 for the others, where there is
            // no rename entry.
            if (StringUtils3.isEqual(sub.getCataid(), "100000017")) {
                if (dir == 0) {

                    // Topsign 0 pins and 1 unpins; any other value only closes the menu. The
                    // result comes back through topOperationListener, which persists the updated
                    // resource.
                    if(sub.getTopsign() == 0)//置顶
                    {
                        ResourceCache2.getInstance().setTop(hostActivity,currentFolder,sub,topOperationListener);

                    }
                    else if(sub.getTopsign() == 1)//取消置顶
                    {
                        ResourceCache2.getInstance().cancelTop(hostActivity,currentFolder,sub,topOperationListener);
                    }



                    // The menu closes right away; the pin result arrives later, asynchronously.
                    menuBridge.closeMenu();
                } else if (dir == 1) {//移动
                    // Must be stored before the editor starts, because the editor takes its source
                    // list from dataProvider.
                    selectedResource = sub;
                    openMoveEditor();
                    menuBridge.closeMenu();
                } else if (dir == 2) {
                    if (StringUtils3.isEqual(sub.getCataid(), "100000017")) {
                        // Opens SubjectFolderCreatorActivity in edit mode; the new name comes back
                        // through onActivityResult with REQUEST_EDIT_FOLDER.
                        editFolder(sub);
                    }
                    menuBridge.closeMenu();
                } else if (dir == 3) {//删除
                    // The menu stays open while the dialog is up; showDeleteDialog closes it
                    // through the bridge on either button.
                    showDeleteDialog(sub, menuBridge);
                }
            } else {

                if (dir == 0) {//置顶

                    if(sub.getTopsign() == 0)//置顶
                    {
                        ResourceCache2.getInstance().setTop(hostActivity,currentFolder,sub,topOperationListener);

                    }
                    else if(sub.getTopsign() == 1)//取消置顶
                    {
                        ResourceCache2.getInstance().cancelTop(hostActivity,currentFolder,sub,topOperationListener);
                    }
                    menuBridge.closeMenu();
                } else if (dir == 1) {//移动
                    selectedResource = sub;
                    openMoveEditor();
                    menuBridge.closeMenu();
                } else if (dir == 2) {//删除
                    showDeleteDialog(sub, menuBridge);
                }
            }
        }
    };

    /**
     * Installed on the cache by openMoveEditor. The editor gets the single selectedResource as
     * what to move, and the root of the current folder's tree as where it can go.
     */
    public ResourceCache2.MoveSourceProvider dataProvider = new ResourceCache2.MoveSourceProvider() {
        @Override
        public List<Resource> getSources() {
            List<Resource> list = new ArrayList<>();
            list.add(selectedResource);
            return list;
        }

        @Override
        public Resource getRoot() {
            return ResourceCache2.getRoot(currentFolder);
        }
    };

    /**
     * Keeps the cached tree and the visible list in step after cache operations. Entries are
     * matched by cataid plus key rather than by object identity, and each loop stops at the first
     * match.
     */
    public ResourceCache2.OnResourceChangeListener resourceOpListener = new ResourceCache2.OnResourceChangeListener() {
        @Override
        public void onRemoved(Resource folder) {
            // Tells WebViewerUtil that resource data changed before the local structures are
            // edited.
            WebViewerUtil.getInstance().notifyChanged();
            // The search starts at the root of the current tree, so the removed entry is found
            // even when it isn't a direct child of the shown folder.
            Resource found = ResourceCache2.findResource(ResourceCache2.getRoot(currentFolder), folder.getCataid(), folder.getKey());
            if (found != null) {
                for (Iterator<Resource> it = found.getParent().getSubResource().iterator(); it.hasNext(); ) {
                    Resource resource = it.next();
                    if (StringUtils3.isEqual(folder.getCataid(), resource.getCataid())
                            && StringUtils3.isEqual(folder.getKey(), resource.getKey())) {
                        it.remove();
                        break;
                    }
                }
            }
            for (Iterator<Resource> it = resources.iterator(); it.hasNext(); ) {
                Resource resource = it.next();
                if (StringUtils3.isEqual(folder.getCataid(), resource.getCataid())
                        && StringUtils3.isEqual(folder.getKey(), resource.getKey())) {
                    it.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // Undoes saveResourceOf's onStart by re-enabling the toolbar action and hiding the
            // spinner.
            toolbar.getRightAction().setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onMoved(Resource dest, Resource src) {
            WebViewerUtil.getInstance().notifyChanged();
            Resource account = ResourceCache2.getRoot(currentFolder);
            Resource srcFolder = ResourceCache2.findResource(account, src.getCataid(), src.getKey());
            if (srcFolder == null) {
                return;
            }
            Resource srcResource = null;
            for (Iterator<Resource> it = srcFolder.getParent().getSubResource().iterator(); it.hasNext(); ) {
                Resource resource = it.next();
                if (StringUtils3.isEqual(src.getCataid(), resource.getCataid())
                        && StringUtils3.isEqual(src.getKey(), resource.getKey())) {
                    it.remove();
                    srcResource = resource;
                    break;
                }
            }
            // No matching child under the found parent means there is nothing to move, and the
            // tree is left unchanged.
            if (srcResource == null) {
                return;
            }
            // src carries the values after the move, so they are copied onto the cached instance
            // that stays in the tree.
            srcResource.setCfid(src.getCfid());
            srcResource.setOrder(src.getOrder());

            Resource destFolder = ResourceCache2.findResource(account, dest.getCataid(), dest.getKey());
            // If the destination isn't in the cached tree, the entry stays detached and disappears
            // from the view.
            if (destFolder != null) {
                srcResource.setParent(destFolder);
                destFolder.getSubResource().add(0, srcResource);
            }

            // The current folder is looked up again by cataid and key. If it can no longer be
            // found in the tree, the root is shown instead.
            Resource resource = ResourceCache2.findResource(account, currentFolder.getCataid(), currentFolder.getKey());
            if (resource == null) {
                resource = account;
            }
            loadFolder(resource);
        }

        @Override
        public void onResourcesChanged(List<Resource> list) {
            // Bulk changes only empty the visible list; it stays empty until loadFolder runs
            // again.
            resources.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFolderResourcesChanged(Resource folder, List<Resource> list) {
            resources.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onChanged(Resource resource) {
            WebViewerUtil.getInstance().notifyChanged();
            // A single-entry change triggers a full local reload; the folder-load callback then
            // redraws the list through loadFolder.
            ResourceCache2.getInstance().reload(hostActivity);
            // Re-enables the action that the operation listeners' onStart disabled and hides their
            // spinner.
            toolbar.getRightAction().setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onCleared() {
            resources.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles pin and unpin results. Status 1 is success: the resource is written
     * to the store and the cache, and the cache change listeners then refresh the view.
     */
    public ResourceCache2.OnOperationListener topOperationListener = new ResourceCache2.OnOperationListener() {
        @Override
        public void onStart(Resource resource) {
            // The add-menu action stays disabled while the request runs; the failure branch or the
            // change listeners turn it back on.
            toolbar.getRightAction().setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onComplete(Resource resource, Result result) {
            if (result.getStatus() == 1) {
                // The update is persisted to the local store first and then applied to the
                // in-memory cache.
                ResourceDao.getInstance(getActivity()).update(resource);
                ResourceCache2.getInstance().updateResource(resource);
            } else {
                toolbar.getRightAction().setEnabled(true);
                progressBar.setVisibility(View.GONE);
                ToastUtils2.showText(getActivity(), result.getMessage());
            }
            // The spinner is hidden in both branches.
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Creates the fragment with no arguments. There is then no folderKey, so the data is refreshed
     * and the root is shown, and the toolbar is visible because the "toolBar" default applies.
     */
    public static ResSubjectFragment newInstance() {
        return new ResSubjectFragment();
    }

    /**
     * Adds list headers, which has to happen before setAdapter in initView. The search bar is
     * always added first. The market header is added only at root when
     * AppConfig.specialMarketEnabled is set; isRootFolder is checked once here, after onCreateView
     * has resolved currentFolder.
     */
    private void initSearchBar() {
        searchBar = new SearchBar(getActivity());
        searchBar.setSearchText(com.gartetor.R.string.elnoren_finding);
        searchBar.setOnClickListener(this);
        recyclerView.addHeaderView(searchBar);

        boolean isShowTopicMarketHeader = AppConfig.specialMarketEnabled;
        if (isRootFolder() && isShowTopicMarketHeader) {
            LabelHeader labelHeader = new LabelHeader(getContext());
            labelHeader.setIcon(R.drawable.ic_resource_bookmark);
            labelHeader.showIcon();
            labelHeader.setLabel(getString(R.string.subscrip_res_center));
            labelHeader.setLabelTextColor(0xFF0099FF);
            labelHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTopicMarketPage();
                }
            });
            recyclerView.addHeaderView(labelHeader);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search bar registers this fragment as its click listener.
        if (v.getId() == searchBar.getId()) {
            openSearch();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the three listeners added in onAttach, so the singleton stops holding and
        // calling back into a destroyed fragment.
        ResourceCache2.getInstance().removeFolderLoadListener(folderListener);
        ResourceCache2.getInstance().removeSyncListener(resourceListener);
        ResourceCache2.getInstance().removeResourceChangeListener(resourceOpListener);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host activity for the listeners and launches that use hostActivity after this
        // point.
        hostActivity = getActivity();
        ResourceCache2.getInstance().addFolderLoadListener(folderListener);
        ResourceCache2.getInstance().addSyncListener(resourceListener);
        ResourceCache2.getInstance().addResourceChangeListener(resourceOpListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_res_suject, null);
        // This DAO instance is used only by onActivityResult to save a renamed folder.
        resourceCache = new ResourceDao(getActivity());
        Bundle arg = getArguments();
        if (arg != null) {
            from = arg.getString("from");
            String folderKey = arg.getString("folderKey");
            if (!StringUtils3.isEmpty(folderKey)) {
                // The key is looked up with cataid 100000017. An empty key or a failed lookup
                // leaves currentFolder null, and the root is used later.
                currentFolder = ResourceCache2.getInstance().getResource("100000017", folderKey);
            }
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no folder, or nothing cached under it, a refresh is requested and folderListener
        // draws the result. Otherwise the cached children are shown without waiting.
        if (currentFolder == null || currentFolder.getSubResource() == null || currentFolder.getSubResource().isEmpty()) {
            refreshSubjectsFromServer();
        } else {
            loadFolder(currentFolder);
        }
    }

    //选择移动到
    private void openMoveEditor() {
        ResourceCache2 folder = ResourceCache2.getInstance();
        // The provider must be installed before the editor starts, because the editor reads its
        // sources from the cache.
        folder.setMoveSourceProvider(dataProvider);
        Intent intent = new Intent(getActivity(), SubjectListEditorActivity.class);
        intent.putExtra("operation", OPERATION_NEW);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshHeader() {
        // A folder with a parent gets its folder name as title, a share icon on rightAction2 and
        // the add-menu action for non-guests. At root the default title returns, rightAction2
        // becomes the add button for non-guests only, and rightAction is hidden.
        if (currentFolder != null && currentFolder.getParent() != null) {
            toolbar.setTitle(ResourceHelper.getFolderInfo(currentFolder).getFolderName());
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.group_shared, 0, 0, 0);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(AccountManager.getInstance().isGuest() ? View.GONE : View.VISIBLE);
        } else {
            updateTitle();
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
            toolbar.getRightAction2().setVisibility(AccountManager.getInstance().isGuest() ? View.GONE : View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);

        updateTitle();
        toolbar.setOnActionClickListener(this.toolbarClickListener);
        // rightAction keeps this icon; refreshHeader only toggles whether it is visible.
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);


        recyclerView = view.findViewById(R.id.lv_subject);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        initSearchBar();
        // The adapter is created after the headers are added and wraps the shared resources list.
        adapter = new ResSubjectAdapter(getActivity(), resources);
        recyclerView.setAdapter(adapter);

        progressBar = view.findViewById(R.id.pbWait);
        // Both start hidden; the listeners show them while loading or after a failure.
        progressBar.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        // Passing a value of 2 hides the toolbar, for example when the host screen has its own.
        // Any other value, default 1, shows it. Without arguments the default applies.
        int toolbarViewId = getArguments() != null ? getArguments().getInt("toolBar", 1) : 1;
        if (toolbarViewId == 2) {
            View v = view.findViewById(R.id.toolbar);
            v.setVisibility(View.GONE);
        } else {
            View v = view.findViewById(R.id.toolbar);
            v.setVisibility(View.VISIBLE);
        }

        tipView = view.findViewById(R.id.tv_message_tip);
        tipView.setVisibility(View.GONE);

        // Guests see no create action from the start; refreshHeader applies the same rule each
        // time loadFolder runs.
        if (AccountManager.getInstance().isGuest()) {//游客模式，不需要创建话题
            tipView.setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        if (StringUtils3.isEqual(from, PROTOCOL_FROM)) {
            toolbar.setTitle(R.string.createsubject);
        } else {
            toolbar.setTitle(R.string.mine_createsubject);
        }
    }

    private void refreshSubjectsFromServer() {
        // Asks the cache to refresh; progress and results come back through folderListener and
        // resourceListener.
        ResourceCache2.getInstance().refresh(getActivity(), true);
    }

    private void loadLocalSubjects() {
        // Reloads through the cache, whose folder-load callback redraws the list.
        ResourceCache2.getInstance().reload(getActivity());
    }

    private boolean isRootFolder() {
        // Root means no folder, a folder without a parent, or a folder whose cfid is -1. It
        // decides whether rightAction2 opens the add menu or shares, whether the market header
        // appears, and where the add popup sits.
        return currentFolder == null
                || currentFolder.getParent() == null
                || ResourceHelper.getFolderInfo(currentFolder).getCfid() == -1;
    }

    private void openTopicMarketPage() {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.subscrip_res_center));
        // The URL is built from a fixed label and the current account's fid, so a current account
        // must exist when this runs.
        params.setUrl(ApiUrls.circleMarketUrl("专题市场", AccountManager.getInstance().getCurrentAccount().getFid()));
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSubjectEditor() {
        Intent intent = new Intent(getActivity(), SubjectListEditorActivity.class);
        // Operation 0 opens the editor for batch editing of the current folder; openMoveEditor
        // sends OPERATION_NEW instead. currentFolder must be non-null here.
        intent.putExtra("operation", 0);
        intent.putExtra("folderKey", currentFolder.getKey());
        startActivity(intent);
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), ResSubjectSearchActivity.class);
        startActivity(intent);
    }

    private void showDeleteDialog(final Resource resource, final SwipeMenuBridge bridge) {
        String message = null;
        // Three messages: cataid 100000017 with children, cataid 100000017 without children, and
        // any other entry.
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")
                    && resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
                message = getString(R.string.comment_delete_folder_nonempty_message);
            } else {
                message = getString(R.string.comment_delete_folder_empty_message);
            }
        } else {
            message = getString(R.string.subject_delete_tip);
        }

        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (bridge != null) {
                            bridge.closeMenu();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setOkButton(getString(R.string.common_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // saveResourceOf sends the delete request. The dialog isn't dismissed
                        // here, and only the swipe menu is closed.
                        saveResourceOf(resource);
                        if (bridge != null) {
                            bridge.closeMenu();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Returns true for any entry that doesn't have cataid 100000017 or that has no children.
     * Otherwise it shows a notice dialog and returns false.
     */
    private boolean canDelete(Resource resource) {
        if (!StringUtils3.isEqual(resource.getCataid(), "100000017")
                || resource.getSubResource() == null || resource.getSubResource().isEmpty()) {
            return true;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleText("提示");
        dialog.setMessage("文件夹中存在内容不允许删除");
        dialog.setOkButton(R.string.ok, null);
        dialog.show();
        return false;
    }

    private SwipeMenuItem createMenuItem(String txt, int color) {
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 16));
        // Width is the label measured at 16sp plus 24dp of padding. Example: a label measuring
        // 96px on a density-3 screen, where 24dp is 72px, gives a 168px item.
        int w = (int) textPaint.measureText(txt) + DisplayUtils.dp2px(getContext(), 24);

        SwipeMenuItem menuItem = new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(txt)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(w)
                .setHeight(Color.WHITE);
        return menuItem;
    }

    private void openFolderCreator() {
        // Does nothing when no folder is resolved, because the new folder's parent id comes from
        // currentFolder's cfid.
        if (currentFolder == null) {
            return;
        }
        long fid = ResourceHelper.getFolderInfo(currentFolder).getCfid();
        SubjectFolderCreatorActivity.start(this.getActivity(), fid, REQUEST_CREATE_FOLDER);
    }

    /**
     * Always switches to the cache's live instance of the folder, falling back to the root, and
     * rebuilds the list in two passes. Pinned children (topsign 1) come first and then all others,
     * each group keeping its cached order. Example: children A(0), B(1), C(0), D(1) display as B,
     * D, A, C. It then refreshes the toolbar and the empty-state tip.
     */
    private void loadFolder(Resource folder) {
        if (folder != null) {
            currentFolder = ResourceCache2.getInstance().getResource(folder.getCataid(), folder.getKey());
        }
        if (currentFolder == null) {
            currentFolder = ResourceCache2.getInstance().getRootFolder();
        }
        // Cleared in place because the adapter holds this same list.
        resources.clear();

        List<Resource> list = new ArrayList<>();
        for(Resource sub:currentFolder.getSubResource())
        {
            if(sub.getTopsign() == 1){
                list.add(sub);
            }
        }
        for(Resource sub:currentFolder.getSubResource())
        {
            if(sub.getTopsign() != 1){
                list.add(sub);
            }
        }

        resources.addAll(list);
        adapter.notifyDataSetChanged();

        refreshHeader();

        // The empty-state text differs between the root and a subfolder; a non-empty list hides
        // the tip.
        if (currentFolder.getParent() == null) {
            if (resources.isEmpty()) {
                tipView.setText(R.string.subject_no_data);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            if (resources.isEmpty()) {
                tipView.setText(R.string.subjectfolder_no_data);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }
    }


    private void openSubjectCreator() {
        Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
        intent.putExtra("type", 30720);
        if (currentFolder != null) {
            // The current folder's cfid is sent as a string, so the new subject is created in the
            // folder on screen.
            intent.putExtra("folderId", "" + ResourceHelper.getFolderInfo(currentFolder).getCfid());
        }
        hostActivity.startActivity(intent);
    }

    private void showAddMenu(View anchor) {
        // Entries are create folder, batch edit, create-in-folder (only when currentFolder is set
        // and its cfid isn't -1), and create resource. Clicks are matched by label text, so these
        // strings must stay distinct from one another.
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.create_folder));
        items.add(getString(com.gartetor.R.string.common_batch_edit));
        if (currentFolder != null && ResourceHelper.getFolderInfo(currentFolder).getCfid() != -1) {
            items.add(getString(R.string.create_folder_subject));
        }
        items.add(getString(R.string.create_resource));
        popupMenu.setItems(getActivity(), items);
        // At root the popup uses the default background and an 8dp offset; in a subfolder it uses
        // the mid background and a 38dp offset.
        if (isRootFolder()) {
            popupMenu.show(anchor, Gravity.TOP | Gravity.RIGHT, DisplayUtils.dp2px(hostActivity, 8), 0);
        } else {
            popupMenu.setBackground(hostActivity, com.gartetor.R.drawable.bg_popup_mid);
            popupMenu.show(anchor, Gravity.TOP | Gravity.RIGHT, DisplayUtils.dp2px(hostActivity, 38), 0);
        }
        popupMenu.setOnPopupItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String item) {
                // Dismissed first so the popup doesn't stay open over the activity being launched.
                popupMenu.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.create_folder))) {
                    openFolderCreator();
                } else if (StringUtils3.isEqual(item, getString(R.string.create_resource))) {
                    openSubjectCreator();
                } else if (StringUtils3.isEqual(item, getString(com.gartetor.R.string.common_batch_edit))) {
                    openSubjectEditor();
                } else if (StringUtils3.isEqual(item, getString(R.string.create_folder_subject))) {
                    // Converts the current folder to a FolderInfo so the subject is created inside
                    // it.
                    FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(currentFolder);
                    SubjectLauncher.startSubjectForFolder(hostActivity, folderInfo);
                }
            }
        });
    }


    private void saveResourceOf(final Resource resource) {
        // Deletes the entry through the cache. onStart disables the toolbar action and shows the
        // spinner. On status 1 the entry is removed from the local store for the current account's
        // uid and then from the cache, whose onRemoved updates the list and restores the toolbar.
        // On failure the toolbar and spinner are restored here and the message is shown as a
        // toast.
        ResourceCache2.getInstance().deleteResource(getActivity(), resource, new ResourceCache2.OnOperationListener() {
            @Override
            public void onStart(Resource resource) {
                toolbar.getRightAction().setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Resource resource, Result result) {
                // The result can arrive after the fragment has left its activity, so nothing is
                // touched then.
                if (!isAdded()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    ResourceDao.getInstance(getActivity()).delete(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getCataid(), resource.getKey());
                    ResourceCache2.getInstance().removeResource(resource);
                } else {
                    toolbar.getRightAction().setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    ToastUtils2.showText(getActivity(), result.getMessage());
                }
            }
        });

    }

    private void editFolder(final Resource resource) {
        // Edit mode is operation 1. The extras carry the edited entry's key, cfid and name, plus
        // the current folder's cfid as parent. The result returns as REQUEST_EDIT_FOLDER.
        long fid = ResourceHelper.getFolderInfo(currentFolder).getCfid();
        Intent intent = new Intent(getActivity(), SubjectFolderCreatorActivity.class);
        intent.putExtra("folderKey", resource.getKey());
        intent.putExtra("folderId", ResourceHelper.getFolderInfo(resource).getCfid());
        intent.putExtra("folderName", ResourceHelper.getFolderInfo(resource).getFolderName());
        intent.putExtra("parentFolderId", fid);
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    private void share() {
        // Builds a separate Resource from the current folder's fields, so the forwarded object
        // isn't the cached instance.
        Resource resource = new Resource();
        resource.setCataid(currentFolder.getCataid());
        resource.setKey(currentFolder.getKey());
        resource.setContent(currentFolder.getContent());
        resource.setCataName(currentFolder.getCataName());
        resource.setTopsign(currentFolder.getTopsign());
        resource.setOwner(currentFolder.getOwner());
        resource.setUnitId(currentFolder.getUnitId());
        resource.setCfid(currentFolder.getCfid());
        resource.setId(currentFolder.getId());
        resource.setOrder(currentFolder.getOrder());
        SourceData forward = new SourceData();
        forward.setSourceType(37);
        forward.setResource(resource);
        Account user = new Account();
        user.setUid(resource.getOwner());
        // The owner is attached as the user only when the owner uid is non-empty.
        if (!StringUtils3.isEmpty(user.getUid())) {
            forward.setUser(user);
        }
        AttachmentConverter.forward(getContext(), forward);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rename result updates the first entry with cataid 100000017 and the returned key,
        // first in the displayed list and then among currentFolder's children. Only the second
        // search writes to the local store.
        if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().notifyChanged();
                String folderKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                for (Resource folder : resources) {
                    if (StringUtils3.isEqual(folder.getCataid(), "100000017")
                            &&  StringUtils3.isEqual(folder.getKey(), folderKey)){
                        // The name is changed on the parsed FolderInfo and the content JSON is
                        // rebuilt with GsonProvider's Gson, so the stored content matches the
                        // parsed contents.
                        FolderInfo folderInfo = (FolderInfo) folder.getContents();
                        folderInfo.setFolderName(folderName);
                        Gson gson = GsonProvider.getGson();
                        folder.setContent(gson.toJson(folderInfo));
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                for (Resource resource : currentFolder.getSubResource()) {
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017")
                            && StringUtils3.isEqual(resource.getKey(), folderKey)) {
                        FolderInfo folderInfo = (FolderInfo) resource.getContents();
                        folderInfo.setFolderName(folderName);
                        Gson gson = GsonProvider.getGson();
                        resource.setContent(gson.toJson(folderInfo));
                        resourceCache.update(resource);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            // A successful create only notifies WebViewerUtil; this branch leaves the list
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                WebViewerUtil.getInstance().notifyChanged();
            }
        }
    }

    private void shareToChat(Resource resource) {
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        AppStateManager.getInstance(getContext()).share(hostActivity, list, null);
    }

}
