/*
 * Pages in a list of groups from the URL built by getHideActivityCirclesUrl and opens a group's
 * topics when its row is tapped. When the adapter reports a chosen group, it sends a request built
 * by showCircleActivityUrl and drops that group from the list on success. The request runs through
 * the fragment's loader manager under the single LOADER_ID. That loader is destroyed before each
 * start and after each finish, so every request uses its own arguments. emptyView is shown while
 * the request runs and hidden when it ends.
 */
package note.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.api.ApiUrls;
import app.datalist.BaseDataListFragment;
import app.group.listing.GroupUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

@NBSInstrumented
public class ShieldedGroupFragment extends BaseDataListFragment<Group> implements GroupAdapter.GroupClickListener, AdapterView.OnItemClickListener {

    /**
     * This is the only loader id the fragment uses for its request. A second request replaces the
     * first because the id is destroyed before initLoader.
     */
    public static final int LOADER_ID = 6;

    @Override
    public Class<Group> getDataClass() {
        return Group.class;
    }

    @Override
    public BaseAdapter createAdapter() {
        GroupAdapter adapter = new GroupAdapter(groups, activity);
        adapter.setGroupClickListener(this);
        return adapter;
    }

    @Override
    public void onLoadEmpty() {
        hideProgress();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the empty-state tip, hides the loading view at once and sends row taps to
        // onItemClick.
        tipView.setTipText("暂无被屏蔽小组");
        hideProgress();
        listView.setOnItemClickListener(this);
    }

    @Override
    public String buildUrl(int pageNum, int pageSize) {
        return ApiUrls.getHideActivityCirclesUrl(activity, pageNum, pageSize, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    private void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGroupChosen(Group group) {
        if (group == null) {
            return;
        }
        loadShieldedGroup(group);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instrumentation enter and exit calls bracket the handler and stay paired around it.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Checks the position against groups before asking the ListView for that row's object. The
        // group's id, bbsid and name are passed on to open its topics.
        if (position >= 0 && position <= groups.size()) {
            Group group = (Group) listView.getItemAtPosition(position);

            GroupUtils.openGroupTopicsById(activity, group.getId(), group.getBbsid(), group.getName());

        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadShieldedGroup(Group g) {
        try {
            // initLoader reuses an existing loader with the same id and ignores new arguments. The
            // old loader is destroyed first so that this request carries its own url.
            loaderManager.destroyLoader(LOADER_ID);
            emptyView.setVisibility(View.VISIBLE);
            // A non-numeric group id makes parseInt throw; the catch prints the exception and no
            // request starts.
            String url = ApiUrls.showCircleActivityUrl(Integer.parseInt(g.getId()), AccountManager.getInstance().getCurrentAccount().getUid(), 1 );
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_ID, args, new GroupLoaderCallbacks(g));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public Group group;

        public GroupLoaderCallbacks(Group group) {
            this.group = group;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            // Returns null for any id other than LOADER_ID.
            DepDataLoader<String> loader = null;
            if (id == LOADER_ID) {
                loader = new DepDataLoader<>(activity, args, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> tData) {
            // Destroying the loader here frees the id, so the next chosen group starts a fresh
            // loader.
            loaderManager.destroyLoader(LOADER_ID);
            emptyView.setVisibility(View.GONE);
            // A result of 1 counts as success: the group is removed from the shared groups list by
            // equals and the adapter is redrawn. Any other result shows the server's message, or a
            // fixed fallback text when that message is empty.
            if (tData.getResult() == 1) {
                groups.remove(group);
                adapter.notifyDataSetChanged();
            } else {
                String errorMsg = tData.getErrorMsg();
                if(StringUtils3.isEmpty(errorMsg)){
                    errorMsg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }
}
