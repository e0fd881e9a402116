/*
 * Loads recommended courses and shows each one as a page in a view pager, with one small radio dot
 * per page. A RecommendLoadTask reports through loadCallback: the start clears pages and dots,
 * each progress item adds a RecommendDetailFragment page and a posted dot, and the end selects the
 * first page and tells the load state fragment of success or failure. loadPending marks a load
 * that has not reached its end; onPause cancels the task and onResume restarts it through onReload
 * if that flag was set. onReload is also the ReloadListener method of the load state fragment this
 * class shows.
 */
package opencourse.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;

import app.async.AsyncCallback;
import app.util2.DensityUtils;
import android.util.Log;
import app.cache.store.Logger2;
import app.api.ApiUrls2;
import app.viewer.LoadStateFragment;
import app.fragment.base.AbstractViewPagerAndRadioGroupFragment;
import course.task.RecommendLoadTask;

public class RecommendListFragment extends AbstractViewPagerAndRadioGroupFragment implements LoadStateFragment.ReloadListener {

    public static final String TAG3 = RecommendListFragment.class.getSimpleName();
    public RecommendPagerAdapter pagerAdapter;

    public RecommendLoadTask recommendTask;
    public LoadSateCallback loadState;
    public FragmentActivity hostActivity;
    private boolean loadPending;
    private boolean reloadOnResume;
    /**
     * Forwards the three task stages to this fragment's public methods of the same names;
     * cancelRecommendTask detaches it, so a cancelled task calls none of them.
     */
    public AsyncCallback loadCallback = new AsyncCallback() {
        @Override
        public void onPreExecute() {
            RecommendListFragment.this.onPreExecute();
        }

        @Override
        public void onUpdateProgress(Object progress) {
            RecommendListFragment.this.onUpdateProgress(progress);
        }

        @Override
        public void onPostExecute(Object result) {
            RecommendListFragment.this.onPostExecute(result);
        }
    };

    /**
     * Builds pages from the items list: getItem makes a new detail fragment for the item at that
     * position.
     */
    public class RecommendPagerAdapter extends FragmentTabAdapter<OpenCourseRecommendInfo> {

        public RecommendPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return RecommendDetailFragment.newInstance(items.get(position));
        }

        @Override
        public void addItem(final OpenCourseRecommendInfo item) {
            super.addItem(item);
            // The dot is added in a Runnable posted to the radio group, so it runs later on the
            // view's thread instead of inside addItem; dots are still queued in the same order as
            // the pages.
            radioGroupForPost(RecommendListFragment.this).post(new Runnable() {

                @Override
                public void run() {
                    View radioView = hostActivityOf(RecommendListFragment.this).getLayoutInflater().inflate(R.layout.opencourse_recommend_bottom_radiobtn, radioGroupOf(RecommendListFragment.this), false);
                    // The dot is 7 by 7, with a left margin of 5 and a right margin of 4, each
                    // passed through DensityUtils.dip2px before use.
                    RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(DensityUtils.dip2px(RecommendListFragment.this.getActivity(), 7), DensityUtils.dip2px(RecommendListFragment.this.getActivity(), 7));
                    param.rightMargin = DensityUtils.dip2px(RecommendListFragment.this.getActivity(), 4);
                    param.leftMargin = DensityUtils.dip2px(RecommendListFragment.this.getActivity(), 5);
                    radioGroupForAdd(RecommendListFragment.this).addView(radioView, param);
                }
            });

        }

    }

    /**
     * The four static accessors just read this fragment's fields; three of them return the same
     * radioGroup.
     */
    public static RadioGroup radioGroupForAdd(RecommendListFragment recommendListFragment) {
        return recommendListFragment.radioGroup;
    }

    public static FragmentActivity hostActivityOf(RecommendListFragment recommendListFragment) {
        return recommendListFragment.hostActivity;
    }

    public static RadioGroup radioGroupOf(RecommendListFragment recommendListFragment) {
        return recommendListFragment.radioGroup;
    }

    public static RadioGroup radioGroupForPost(RecommendListFragment recommendListFragment) {
        return recommendListFragment.radioGroup;
    }

    public static Fragment newInstance() {
        Logger2.getLogger().v(TAG3, "newInstance");
        return new RecommendListFragment();
    }

    public RecommendListFragment() {
        Logger2.getLogger().v(TAG3, "OpenCourseRecommendFragment");
    }

    @Override
    public int getSelectedTabColor() {
        // 0 keeps the default tab colours.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_opencourse_recommend;
    }

    @Override
    public FragmentTabAdapter<OpenCourseRecommendInfo> createTabAdapter(Fragment parentFragment) {
        pagerAdapter = new RecommendPagerAdapter(parentFragment.getChildFragmentManager());
        return pagerAdapter;
    }

    @Override
    public int getUnselectedTabColor() {
        return 0;
    }

    /**
     * Cancels any running load. It first detaches the callback, so a stopping task can no longer
     * touch the adapter. The field is cleared only when the task was still running.
     */
    private void cancelRecommendTask() {
        if (recommendTask != null) {
            recommendTask.setCallback(null);
            if (!recommendTask.isCancelled()) {
                recommendTask.cancel(true);
                recommendTask = null;
            }
        }
    }

    private void onDataReset() {
        recommendTask = new RecommendLoadTask();
        recommendTask.setCallback(loadCallback);
        // Set before the task starts and cleared only in onPostExecute, so a task cancelled
        // mid-load leaves it true for onPause to see.
        loadPending = true;
        // The two format arguments, 1 and 20, are filled into videoRecomsUrl.
        String courseURL = String.format(ApiUrls2.videoRecomsUrl, 1, 20);
        Log.d(TAG3, courseURL);
        recommendTask.executeOnExecutor(new String[]{courseURL});
    }

    @Override
    public void onReload() {
        // Shows the loading state again, then replaces any running task with a new one.
        loadState.loading(null, 0);
        cancelRecommendTask();
        onDataReset();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load state fragment is shown in loadStateContainer with this fragment as its reload
        // listener, and cast to LoadSateCallback for the loading, success and failure calls.
        loadState = (LoadSateCallback) LoadStateFragment.show(this, getChildFragmentManager(), R.id.loadStateContainer);
        loadState.setLoadingText(getString(R.string.loading_opencourse));
        // hostActivity must be set before onDataReset starts the task, because each added item
        // inflates its dot through it.
        hostActivity = getActivity();
        onDataReset();

        Logger2.getLogger().v(TAG3, "onActivityCreated");
        if (null == getActivity()) {
            Log.i(TAG3, "onActivityCreated is null");
        } else {
            Log.i(TAG3, "onActivityCreated is not null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels the load. A load that was still running is started again on resume.
        reloadOnResume = loadPending;
        cancelRecommendTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            // Cleared before onReload, so a later resume without a new pause does not load again.
            reloadOnResume = false;
            onReload();
        }
    }

    public void onPreExecute() {
        // Dots and pages are cleared together so their counts keep matching as items arrive.
        radioGroup.removeAllViews();
        pagerAdapter.clearItems();
    }

    public void onUpdateProgress(Object object) {
        OpenCourseRecommendInfo item = (OpenCourseRecommendInfo) object;
        pagerAdapter.addItem(item);
    }

    public void onPostExecute(Object object) {
        loadPending = false;
        final boolean hasData = pagerAdapter.getCount() > 0;
        if (hasData) {
            // A tab is selected only when there is at least one page; an empty result shows the
            // retry text through loadFailed instead.
            selectTab(0);
            radioGroup.invalidate();
        }
        if (hasData) {
            loadState.loadSuccess(getChildFragmentManager());
        } else {
            loadState.loadFailed(getString(R.string.retry_load), 0);
        }
    }

}
