/*
 * Lets the user drag the resources of one folder into a new order and saves it. Both lists are
 * filled with the same loaded order; drags reorder only resources, while sortedResources keeps the
 * original order as the baseline. On "done", an edited list is written to ResourceDao in a
 * background task, then the activity finishes with RESULT_OK; an unedited list just finishes. The
 * folder comes from the activity intent's "folderId" extra, or -1 when missing.
 */
package app.course.create;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.mobeta.android.dslv.DragSortListView;

import app.lib.task.BackgroundTask;
import app.async.TaskCallback;
import app.util2.StringUtils3;
import app.launch.AppStateManager;
import course.resource.store.ResourceDao;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.swipeback.BaseFragment;

import java.util.ArrayList;
import java.util.List;

//文件夹排序
public class SortSubResourceFragment extends BaseFragment implements View.OnClickListener {
    public View rootView;

    public DragSortListView dragListView;

    public FolderResourceAdapter adapter;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;

    public List<Resource> resources;
    public List<Resource> sortedResources;

    /**
     * Set only by a drop that moves an item; decides whether the right button saves or just
     * closes.
     */
    public boolean edited;
    public long folderId = -1;


    private void setupViews(View rootView) {
        dragListView = rootView.findViewById(R.id.listView);
        titleView = rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        leftButton = rootView.findViewById(R.id.btnLeft);
        rightButton = rootView.findViewById(R.id.btnRight);
        waitView = rootView.findViewById(com.gartetor.R.id.vsWait);

        titleView.setText("收藏排序");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("完成");
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // New lists on each call, so re-running this method does not duplicate items from an
        // earlier load.
        resources = new ArrayList<Resource>();
        sortedResources = new ArrayList<Resource>();
        adapter = new FolderResourceAdapter(getActivity(), resources);
        adapter.setSortable(true);
        dragListView.setAdapter(adapter);

        dragListView.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // Dropping an item back where it was does not count as an edit.
                if (from == to) {
                    return;
                }
                edited = true;

                // Only resources is reordered; sortedResources keeps the loaded order that
                // saveOrder compares against.
                Resource resource = resources.remove(from);
                resources.add(to, resource);
                adapter.notifyDataSetChanged();
            }
        });

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // A missing extra keeps -1, which is passed to loadFolderResources as is.
            folderId = bundle.getLong("folderId", -1);
        }
        loadFolderResources();
    }

    public View waitView;

    private void loadFolderResources() {
        AppStateManager.getInstance().loadFolderResources(getActivity(), folderId, new AppStateManager.ResourcesCallback() {
            @Override
            public void onStart() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(long fid, List<Resource> resources, Account updatedAccount) {
                waitView.setVisibility(View.GONE);
                SortSubResourceFragment.this.resources.addAll(resources);
                sortedResources.addAll(resources);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void saveOrder() {
        final Activity hostActivity = getActivity();
        BackgroundTask backgroundTask = new BackgroundTask();
        backgroundTask.addWork(new BackgroundTask.Work() {

            @Override
            public void run() {
                // For each position whose resource changed, the resource now there takes the order
                // value of the one originally there. Example: loaded [A(order 1), B(order 2)], B
                // dragged to top gives [B, A]; i=0 writes order 1 to B, i=1 writes order 2 to A.
                for (int i = 0; i < resources.size(); i++) {
                    Resource resource1 = resources.get(i);
                    Resource resource2 = sortedResources.get(i);
                    if (!StringUtils3.isSame(resource1.getKey(), resource2.getKey())) {
                        int order = resource2.getOrder();
                        // Runs off the main thread; uses the activity captured before the task
                        // started, so the fragment may detach while the task runs.
                        boolean success = ResourceDao.getInstance(hostActivity).updateSortOrder(resource1, order);
                        if (success) {
                            // The update time is stamped after each successful write, so several
                            // moved items stamp it several times.
                            ShelfPrefs.setResourceUpdateTime(hostActivity, System.currentTimeMillis());
                        }
                    }
                }
            }
        });
        backgroundTask.addCallback(new TaskCallback() {

            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                Activity activity = getActivity();
                // The task can finish after the fragment has detached, when getActivity() returns
                // null and there is nothing to close.
                if (activity == null) {
                    return;
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

        });
        backgroundTask.execute(new Void[0]);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(leftButton)){
            getActivity().finish();
        }else if(v.equals(rightButton)){
            if (edited) {
                saveOrder();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing view is reused and setupViews is not run again, so listeners and texts are
        // set only once.
        rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.folder_sort_layout, null);
            setupViews(rootView);
        }

        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        // A view can only have one parent, so it is detached from any previous parent before being
        // returned, which would otherwise throw IllegalStateException when the view is added
        // again.
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

}
