/*
 * Shows one level of a course resource tree as a tappable list, letting the user open folders or
 * pick a course. With no "folder" argument it is the root level: it asks MyCourseManager to load
 * resources and refills the list from the manager's root resource when the listener reports an
 * update. With a folder argument it lists that folder's sub-resources at once, with no loading.
 * Tapping a folder pushes a new instance of this fragment onto the parent FragmentHub, and tapping
 * anything else hands the resource to the host activity. The resources list is the adapter's
 * backing data, so each change to it is followed by notifyDataSetChanged and updateEmptyView.
 */
package app.course.create;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.forward.ForwardCourseActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.CourseListAdapter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.base.FragmentHub;
import app.launch.MyCourseManager;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends BaseFragment {
    public SwipeRecyclerView recyclerView;
    public CourseListAdapter adapter;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Set in onAttach, so it is non-null by the time initView builds the adapter with it.
     */
    public Context context;
    public TextView emptyView;
    public CToolbar toolbar;
    public View loadingView;
    public View reloadView;

    /**
     * Null for the root level; otherwise the folder whose sub-resources are listed, read from the
     * "folder" argument in onCreateView.
     */
    public Resource folder;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    public List<Resource> resources = new ArrayList<>();
    /**
     * Registered only by root-level instances in loadResources; a subfolder instance never
     * receives these callbacks.
     */
    public MyCourseManager.ResourceUpdateListener resourceListener = new MyCourseManager.ResourceUpdateListener() {

        @Override
        public void onListUpdated(List<Resource> resourceList) {
            // Callbacks can arrive after the fragment has left its activity, when touching views
            // or resources would be unsafe, so they are dropped.
            if (!CourseListFragment.this.isAdded()) return;
            loadingView.setVisibility(View.GONE);
            updateResources(resourceList);
        }

        @Override
        public void onStart() {
            if (!CourseListFragment.this.isAdded()) return;
            loadingView.setVisibility(View.VISIBLE);
        }
    };

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View button) {
            if (button == CourseListFragment.this.toolbar.getRightAction()) {
                // the right action has no handler here
            } else if (button == CourseListFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position comes from the recycler view's item click listener and is looked up on
            // the adapter.
            Resource resource = adapter.getItem(position);
            // Only resources whose contents are a FolderInfo are opened as folders; every other
            // kind is treated as a selectable course.
            if (resource.getContents() instanceof FolderInfo) {
                openFolder(resource);
            } else {
                forwardResource(resource);
            }
        }
    };


    private void openFolder(Resource resource) {
        // The cast requires this fragment to sit inside a FragmentHub such as
        // CourseListHubFragment; any other parent would throw ClassCastException here.
        FragmentHub fragmentHub = (FragmentHub) getParentFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("folder", resource);
        CourseListFragment fragment = new CourseListFragment();
        fragment.setArguments(arguments);
        // The child gets the tapped resource as its "folder" argument, so its loadResources takes
        // the subfolder branch and lists getSubResource() directly.
        fragmentHub.addFragment(fragment, false, true);
    }

    private void setupLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        // Paging is switched off and the footer hidden at start; updateLoadMoreFooter later
        // decides whether the footer is shown.
        recyclerView.loadMoreFinish(false, false);
        loadMoreFooter.setLoadMoreEnabled(false, false);
        loadMoreFooter.hideFootView();
    }


    private void loadResources() {
        if (folder == null) {
            MyCourseManager.getInstance().loadResources(getContext());
            // The listener is added after the load request, and onStart then onListUpdated drive
            // the loading view and the list.
            MyCourseManager.getInstance().addUpdateListener(resourceListener);
        } else {
            // A folder with a null sub-resource list is shown as empty rather than failing.
            if (folder.getSubResource() != null) {
                resources.addAll(folder.getSubResource());
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    private void updateResources(List<Resource> resourceList) {
        Resource forumResource = MyCourseManager.getInstance().getRootResource();
        // The list is cleared even when folder is set, but only root instances register for
        // updates, so in practice the refill always runs.
        resources.clear();
        if (folder == null) {
            resources.addAll(forumResource.getSubResource());
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateLoadMoreFooter() {
        // When the footer reports more data it stays as it is; the visibility check below runs
        // only once there is nothing more to load.
        if (loadMoreFooter.isHasMore()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();

        // Item count without headers and footers, minus one. Example: 12 adapter items, 0 headers,
        // 1 footer gives 10.
        int childCount = recyclerView.getAdapter().getItemCount() - footerCount - headerCount
                - 1;
        int visiableCount = lastVisibleItemPosition - firstVisibleItemPosition;

        // Continuing the example, visible positions 0 to 5 give visiableCount 5, and 10 > 5 shows
        // the footer. With 4 items and 1 footer all visible (0 to 4), 2 > 4 fails and it hides.
        // NO_POSITION (-1) means nothing is laid out, so the footer hides.
        if (childCount > visiableCount && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    private void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.choose_course));
        toolbar.setOnActionClickListener(toolbarListener);

        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.viewReload);
        // The listener consumes taps on the reload view so they do nothing.
        reloadView.setOnClickListener(v -> {
            // clicks on the reload view are consumed without action
        });
        emptyView = rootView.findViewById(R.id.showEmpty);
        recyclerView = rootView.findViewById(R.id.rv_ppt);
        // The footer is re-evaluated each time scrolling starts, stops or settles, not on every
        // scrolled pixel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMoreFooter();
            }
        });
        // Must run after recyclerView is assigned and before setAdapter, since the footer is added
        // to the view.
        setupLoadMoreFooter();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new CourseListAdapter(context, resources);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    public void updateEmptyView() {
        if (resources.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Re-checking the footer here keeps it in step after every list change, not only after
        // scrolls.
        updateLoadMoreFooter();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the adapter, which is built in initView during onCreateView, after
        // attachment.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container the fragment creates no view, and then no resources are loaded either.
        if (container == null) {
            return null;
        }
        // getArguments() must be non-null; newInstance and openFolder always set a bundle, but a
        // missing "folder" key leaves folder null and selects the root level.
        folder = getArguments().getParcelable("folder");
        View rootView = inflater.inflate(R.layout.fragment_course_list, null);
        initView(rootView);
        // Runs after initView because loadResources notifies the adapter and updates emptyView.
        loadResources();
        return rootView;
    }

    private void forwardResource(Resource resource) {
        Activity activity = getActivity();
        // Other hosts silently ignore the selection.
        if (activity instanceof ForwardCourseActivity) {
            ((ForwardCourseActivity) activity).onResourceSelected(resource);
        }
    }

    public static CourseListFragment newInstance(Bundle arguments) {
        CourseListFragment fragment = new CourseListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
