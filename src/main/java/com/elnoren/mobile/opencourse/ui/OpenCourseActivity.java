/*
 * Runs the open-course home screen: a title bar, a drop-down category grid shown over a dimming
 * mask, and a four-page pager fragment whose selected page index becomes the activity's mode.
 * onCreate attaches OpenCourseFragment and starts NamedInfoLoadTask. The task's callbacks clear
 * the category list, seed it with "全部" (id -1), append each category as it streams in, and then
 * set loaded. Picking a category filters the course-list page. Page changes reach onModeChanged,
 * which shows the category and search controls on page 1 and the edit button on page 2. It also
 * installs selection callbacks, so edit mode (page 2) or delete mode (page 3) shows a bar with a
 * live delete count.
 */
package com.elnoren.mobile.opencourse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.document.NamedInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.async.AsyncCallback;
import app.anim.AnimationEndListener;
import app.util2.Logger2;
import app.util2.ToastUtils2;
import app.swipeback.BaseActivity2;
import app.fragment.base.AbstractViewPagerAndRadioGroupFragment;
import course.task.NamedInfoLoadTask;
import opencourse.ui.ClassListFragment;
import opencourse.ui.CourseListFragment;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager.OnModeChangeListener;
import opencourse.ui.PlayRecordAdapter;
import opencourse.ui.PlayRecordFragment;
import opencourse.ui.RecommendListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公开课主页界面
 */
@NBSInstrumented
public class OpenCourseActivity extends BaseActivity2 implements View.OnClickListener, OnModeChangeListener,
        AdapterView.OnItemClickListener {
    public static final String TAG = OpenCourseActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult to pick out results from the search screen.
     */
    public static final int REQUEST_CODE_SEARCH = 0;
    public Button backButton;
    public Button editButton;
    public TextView allText;
    public TextView titleView;
    public ImageView searchView, maskView;;
    public Button deleteButton;
    public Button doneButton;
    public View allView;
    public RelativeLayout editLayout;
    public OpenCourseFragment fragment;

    /**
     * Set false while a load is in flight and true in onPostExecute; the "全部" button checks it
     * before opening the grid.
     */
    public boolean loaded = false;
    public boolean gridShown = false;
    /**
     * Shared by edit mode (page 2) and delete mode (page 3); onBackPressed reads it together with
     * mode.
     */
    public boolean editing = false;

    public GridView gridView;
    /**
     * Index 0 is always the "全部" seed after onPreExecute. CategoryAdapter reads this list
     * directly, so the grid shows its current contents.
     */
    public List<NamedInfo> categories = new ArrayList<NamedInfo>();
    public CategoryAdapter categoryAdapter;
    /**
     * The page index last reported through onModeChanged; it stays 0 until the first page
     * selection.
     */
    public int mode;

    public NamedInfoLoadTask loadTask;
    /**
     * Forwards task callbacks to the activity. cancelLoadTask detaches it, so a cancelled task no
     * longer changes the list.
     */
    public AsyncCallback loadCallback = new AsyncCallback() {
        @Override
        public void onPreExecute() {
            OpenCourseActivity.this.onPreExecute();
        }

        @Override
        public void onUpdateProgress(Object progress) {
            OpenCourseActivity.this.onUpdateProgress(progress);
        }

        @Override
        public void onPostExecute(Object result) {
            OpenCourseActivity.this.onPostExecute(result);
        }
    };
    /**
     * True only for the load started in onCreate, so that load fills the list without popping up
     * the grid.
     */
    public boolean initialLoading;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(OpenCourseActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opencourse);
        initViews();
        // attachFragment reuses a fragment already registered under its tag, for example after
        // recreation, rather than adding a second one.
        fragment = OpenCourseFragment.attachFragment(getSupportFragmentManager(), R.id.fragmentContainer);
        initialLoading = true;
        loadCategories();
        Logger2.log(TAG, "onCreate");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void loadCategories() {
        Logger2.log(TAG, "loadCata " + new Date().toLocaleString());
        // Cancels any running task first, so only one task appends to categories at a time.
        cancelLoadTask();
        loadTask = new NamedInfoLoadTask();
        loadTask.setCallback(loadCallback);
        loadTask.execute();
    }

    private void showGrid() {
        // The gridShown guard makes repeated calls do nothing while the grid is already open.
        if (!gridShown) {
            animateMask(true);
            gridShown = true;
            gridView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
            gridView.startAnimation(animation);
        }
    }

    private void updateDeleteCount(int selections) {
        // Fills the delete_num format string with the count, for example 3 selected items gives
        // that label with 3.
        deleteButton.setText(String.format(getResources().getString(R.string.delete_num), selections));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful search result that carries data; the keyword extra is passed
        // to the fragment.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            if (data != null) {
                String keyWord = data.getStringExtra("keyWord");
                fragment.search(keyWord);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (fragment != null) {
            // commitAllowingStateLoss is used because onDestroy can run after state is saved, and
            // a plain commit() would then throw.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        super.onDestroy();
        Logger2.log(TAG, "onDestroy");
        // Detaches the load callback so a task that finishes late cannot touch this destroyed
        // activity.
        cancelLoadTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.log(TAG, "onPause");
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OpenCourseActivity.class.getName());
        super.onResume();
        Logger2.log(TAG, "onResume");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart(){
        NBSAppInstrumentation.activityRestartBeginIns(OpenCourseActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart(){
        NBSApplicationStateMonitor.getInstance().activityStarted(OpenCourseActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop(){
        NBSApplicationStateMonitor.getInstance().activityStopped(OpenCourseActivity.class.getName());
        super.onStop();
    }

    /**
     * Turns class-list edit mode on the pager on or off, and swaps the title bar (back, title,
     * edit) for the edit bar, or back again.
     */
    private void setEditMode(boolean editing) {
        this.editing = editing;
        fragment.setCourseEditMode(editing);
        editButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        editLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
        backButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        titleView.setVisibility(editing ? View.GONE : View.VISIBLE);
    }
    
    private void setDeleteMode(boolean editing) {
        this.editing = editing;
        // Only leaving delete mode is passed to the play-record page. Entering it comes from that
        // page's selection callback reporting -1, as set up in onModeChanged.
        if (!editing) {
            fragment.setClassEditMode(editing);
        }
        editLayout.setVisibility(editing ? View.VISIBLE : View.GONE);
        backButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        titleView.setVisibility(editing ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public void onBackPressed() {
        // Back first leaves edit or delete mode instead of closing the screen. While editing in
        // any other mode, back does nothing.
        if (editing) {
            if (mode == 2) {
                setEditMode(false);
            } else if (mode == 3) {
                setDeleteMode(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnBack) {
            hideGrid();
            finish();
        } else if (id == R.id.llAll) {
            // Until a load finishes, a toast asks the user to wait instead of opening the grid.
            if (loaded) {
                // More than one entry means at least one real category beyond the "全部" seed. With
                // only the seed (size 1), a new load starts instead.
                boolean hasCats = categories.size() > 1;
                if (hasCats) {
                    if (gridShown) {
                        hideGrid();
                    } else {
                        showGrid();
                    }
                } else {
                    loaded = false;
                    // Clearing initialLoading makes onPostExecute open the grid on success, or
                    // show a failure toast.
                    initialLoading = false;
                    loadCategories();
                }
            } else {
                ToastUtils2.showResToast(OpenCourseActivity.this, R.string.loading_data_please_wait);
            }
        } else if (id == R.id.btnEdit) {
            // 编辑课程
            if (!fragment.canEdit()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Edit mode is entered only if the class-list page reports it has something to edit.
            setEditMode(true);
            if (mode == 2) {
                // On page 2, each selection change updates the delete button's count.
                fragment.setClassCallback(new PlayRecordAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged(int selections) {
                        updateDeleteCount(selections);
                    }
                });
            }
        } else if (id == R.id.ivSearch) {
            hideGrid();
            Logger2.debug(TAG, "btnSearch onclick");
            Intent intent = new Intent(OpenCourseActivity.this, OpenCourseSearchActivity.class);
            intent.putExtra("channel", 6);
            startActivityForResult(intent, REQUEST_CODE_SEARCH);
        } else if (id == R.id.ivTransBlack) {
            // Tapping the dimming mask closes the category grid.
            hideGrid();
        } else if (id == R.id.btnDone) {
            // Done leaves whichever mode the current page uses; delete below works on the same
            // page.
            if (mode == 2) {
                setEditMode(false);
            } else if (mode == 3) {
                setDeleteMode(false);
            }
        } else if (id == R.id.btnDelete) {
            if (mode == 2) {
                fragment.deleteSelectedCourses();
            } else if (mode == 3) {
                fragment.deleteSelectedClasses();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void hideGrid() {
        if (gridShown) {
            // The flag is cleared at once so a second call is ignored. The grid is set GONE only
            // when the slide-out animation ends, so the animation stays visible.
            gridShown = false;
            animateMask(false);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.cx_slide_out_top);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    gridView.setVisibility(View.GONE);
                }
            });
            gridView.startAnimation(animation);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The grid position is an index into categories. "全部" at index 0 carries id -1, which
        // filterByCategory treats as no filter.
        NamedInfo info = (NamedInfo) categoryAdapter.getItem(position);
        allText.setText(info.getName());
        hideGrid();
        // Moves the highlight to the chosen entry and redraws the grid.
        categoryAdapter.setSelectedIndex(position);
        fragment.filterByCategory(info.getId());
        NBSActionInstrumentation.onItemClickExit();
    }

    public void onUpdateProgress(Object value) {
        // Each progress value is one category; any other type would make this cast throw.
        NamedInfo info = (NamedInfo) value;
        categories.add(info);
    }

    public void onPreExecute() {
        // Clearing and re-seeding before each load stops repeated loads from duplicating entries.
        categories.clear();
        addAllCategory();
    }

    public void onPostExecute(Object result) {
        // loaded is set even if only the seed came back. The size check then decides between
        // showing the grid and a failure toast.
        loaded = true;
        if (!initialLoading) {
            if (categories.size() > 1) {
                showGrid();
            } else {
                ToastUtils2.showTextToast(this, "获取讲堂分类信息失败");
            }
        }
    }

    @Override
    public void onModeChanged(int mode) {
        this.mode = mode;
        // Page 1 (course list) shows the category selector and search in place of the title; only
        // page 2 shows the edit button.
        boolean hideTitle = mode == 1;
        titleView.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        allView.setVisibility(hideTitle ? View.VISIBLE : View.GONE);
        searchView.setVisibility(hideTitle ? View.VISIBLE : View.GONE);
        boolean showEdit = mode == 2;
        editButton.setVisibility(showEdit ? View.VISIBLE : View.GONE);
        // Leaving page 3 while its grid is in edit mode leaves delete mode. setDeleteMode makes
        // the title visible again, so on page 1 it is hidden once more.
        if (mode != 3 && fragment.isGridShown()) {
            setDeleteMode(false);
            if (mode == 1) {
                titleView.setVisibility(View.GONE);
            }
        }
        if (mode == 3) {
            fragment.setGridCallback(new PlayRecordAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(int selections) {
                    // A count of -1 is the signal to enter delete mode; the label then shows 0.
                    if (selections == -1) {
                        setDeleteMode(true);
                        selections = 0;
                    }
                    updateDeleteCount(selections);
                }
            });
        }
    }

    private void initViews() {

        gridView = (GridView) findViewById(R.id.gvAllClass);

        // The adapter reads categories directly, so the list must be filled before the grid is
        // shown.
        categoryAdapter = new CategoryAdapter();
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(this);

        findViewById(R.id.ivTransBlack).setOnClickListener(this);
        // The mask view is also the tap target that closes the grid.
        maskView = (ImageView) findViewById(R.id.ivTransBlack);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("公开课");
        searchView = (ImageView) findViewById(R.id.ivSearch);
        searchView.setOnClickListener(this);
        // 编辑
        editButton = (Button) findViewById(R.id.btnEdit);
        editButton.setOnClickListener(this);
        // 全部
        allView = findViewById(R.id.llAll);
        allView.setOnClickListener(this);
        allText = (TextView) findViewById(R.id.tvAll);

        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setText("");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        editLayout = (RelativeLayout) findViewById(R.id.rlEdit);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        // Sets the delete button's label to a count of 0 before any selection.
        updateDeleteCount(0);
        doneButton = (Button) findViewById(R.id.btnDone);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        allView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recolours the "全部" text while it is pressed: white on down, move or cancel, and
                // back to normal on up. Returning false lets the click still reach onClick.
                if (allView.getVisibility() == View.VISIBLE) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        allText.setTextColor(getResources()
                                .getColor(R.color.normal_black));
                    } else {
                        allText.setTextColor(getResources()
                                .getColor(R.color.white));
                    }
                }
                return false;
            }
        });
    }

    private void addAllCategory() {
        NamedInfo namedInfo = new NamedInfo();
        // The id -1 is the value filterByCategory checks for to load courses with no filter.
        namedInfo.setId(-1);
        namedInfo.setName("全部");
        this.categories.add(namedInfo);
    }

    private void cancelLoadTask() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                // The task is cancelled only if it isn't already cancelled, but its callback is
                // always cleared and the reference dropped.
                loadTask.cancel(true);
            }
            loadTask.setCallback(null);
            loadTask = null;
        }
    }

    private void animateMask(boolean setVisible) {
        // Fades the mask in or out over 500 ms. It becomes visible and comes to the front when the
        // fade-in starts, and goes GONE when the fade-out ends, so it is never hidden mid-fade.
        if (setVisible) {
            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setDuration(500);
            aa.setAnimationListener(new AnimationEndListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    maskView.setVisibility(View.VISIBLE);
                    maskView.bringToFront();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            maskView.startAnimation(aa);
        } else {
            AlphaAnimation aa = new AlphaAnimation(1, 0);
            aa.setDuration(500);
            aa.setAnimationListener(new AnimationEndListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    maskView.setVisibility(View.GONE);
                }
            });
            maskView.startAnimation(aa);
        }
    }

    @NBSInstrumented
    public static class OpenCourseFragment extends AbstractViewPagerAndRadioGroupFragment {
        public static final String TAG = OpenCourseFragment.class.getSimpleName();
        public CourseFragmentAdapter pagerAdapter;
        public OnModeChangeListener listener;

        public static OpenCourseFragment attachFragment(FragmentManager fm, int containerViewId) {
            // Looks up an existing fragment by tag. If one is found it is put back into the
            // container; otherwise a new one is added. Both commits run asynchronously.
            OpenCourseFragment courseFragment = (OpenCourseFragment) fm.findFragmentByTag(TAG);
            if (courseFragment == null) {
                courseFragment = new OpenCourseFragment();
                Logger2.log(TAG, "onCreate new OpenCourseFragment");
                fm.beginTransaction().add(containerViewId, courseFragment, TAG).commit();
            } else {
                Logger2.log(TAG, "onCreate replaces OpenCourseFragment");
                fm.beginTransaction().replace(containerViewId, courseFragment, TAG).commit();
            }
            return courseFragment;
        }

        @Override
        public int getSelectedTabColor() {
            return 0;
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_opencourse;
        }

        @Override
        public int getUnselectedTabColor() {
            return 0;
        }

        public void search(String keyWord) {
            pagerAdapter.getCourseFragment().loadCourses("", 0);
        }

        @Override
        public FragmentTabAdapter<Object> createTabAdapter(Fragment fm) {
            // Page fragments are created under the given fragment's child fragment manager.
            pagerAdapter = new CourseFragmentAdapter(fm.getChildFragmentManager());
            return pagerAdapter;
        }

        /**
         * 有讲堂可以编辑
         */
        public boolean canEdit() {
            return pagerAdapter.getClassFragment().isEditable();
        }

        public void exitEditCourses() {
            pagerAdapter.getGridFragment().deleteAll();
        }

        /**
         * 删除选中的讲堂
         */
        public void deleteSelectedCourses() {
            pagerAdapter.getClassFragment().deleteSelected();
        }

        /**
         * 删除浏览记录
         */
        public void deleteSelectedClasses() {
            pagerAdapter.getGridFragment().deleteSelected();
        }

        public boolean isPopupShown() {
            return pagerAdapter.getGridFragment().isEditMode();
        }

        public boolean isGridShown() {
            // Returns false while the page-3 fragment has not yet been created by getItem.
            return pagerAdapter.getGridFragment() == null ? false : pagerAdapter.getGridFragment().isEditMode();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            viewPager.setForbidenScroll(true);
            viewPager.setExpenseOnTouch(true);
            Logger2.log(TAG, "onActivityCreated");
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The mode listener is set only when the host activity implements
            // OnModeChangeListener, which OpenCourseActivity does.
            if (activity instanceof OnModeChangeListener) {
                listener = (OnModeChangeListener) activity;
            }
            Logger2.log(TAG, "onAttach");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger2.log(TAG, "onDestroy " + new Date().toLocaleString());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            onPageChanged(position);
        }

        /**
         * Creates page fragments on demand and keeps references to the course-list, class-list and
         * play-record pages. Each getter returns null until getItem has built that page.
         */
        public class CourseFragmentAdapter extends FragmentTabAdapter<Object> {
            public CourseListFragment courseFragment;
            public ClassListFragment classFragment;
            public PlayRecordFragment gridFragment;

            public CourseFragmentAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            public CourseListFragment getCourseFragment() {
                return courseFragment;
            }

            public ClassListFragment getClassFragment() {
                return classFragment;
            }

            public PlayRecordFragment getGridFragment() {
                return gridFragment;
            }

            @Override
            public Fragment getItem(int position) {
                Logger2.log(OpenCourseFragment.TAG, "getItem " + position + ", " + new Date().toLocaleString());
                // Page 0 is the recommend list, and page 2 makes a new class list on each call.
                // Page 3 reuses one play-record fragment. Any other position, meaning page 1,
                // makes a course list with an empty filter.
                if (position == 0) {
                    return RecommendListFragment.newInstance();
                } else if (position == 2) {
                    classFragment = (ClassListFragment) ClassListFragment.newInstance(1);
                    return classFragment;
                } else if (position == 3) {
                    if (gridFragment == null) {
                        gridFragment = new PlayRecordFragment();
                    }
                    return gridFragment;
                } else {
                    courseFragment = (CourseListFragment) CourseListFragment.newInstance("", 0);
                    return courseFragment;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            super.onPageSelected(position);
            if (listener != null) {
                // The page index is reported as the mode, so the activity's modes 1 to 3 map to
                // pages 1 to 3.
                listener.onModeChanged(position);
            }
            onPageChanged(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPause() {
            super.onPause();
            Logger2.log(TAG, "onPause " + new Date().toLocaleString());
        }

        @Override
        public void onResume() {
            super.onResume();
            Logger2.log(TAG, "onResume " + new Date().toLocaleString());
        }

        private void onPageChanged(int position) {

        }

        public void setCourseEditMode(boolean canEdit) {
            pagerAdapter.getClassFragment().setEditMode(canEdit);
        }

        public void setClassEditMode(boolean isEdit) {
            pagerAdapter.getGridFragment().setEditMode(isEdit);
        }

        public void filterByCategory(int filter) {
            // -1 loads all courses with an empty filter. Any other id is sent as its decimal
            // string, for example 12 becomes "12".
            if (filter == -1) {
                pagerAdapter.getCourseFragment().loadCourses("", 0);
            } else {
                pagerAdapter.getCourseFragment().loadCourses(filter + "", 0);
            }
        }

        public void setGridCallback(PlayRecordAdapter.SelectionListener selectionListener) {
            pagerAdapter.getGridFragment().setSelectionListener(selectionListener);
        }

        public void setClassCallback(PlayRecordAdapter.SelectionListener selectionListener) {
            pagerAdapter.getClassFragment().setSelectionListener(selectionListener);
        }
    }

    public class CategoryAdapter extends BaseAdapter {
        /**
         * Starts at 0, so "全部" is highlighted until a category is picked.
         */
        public int selectedIndex = 0;

        @Override
        public int getCount() {
            return categories.size();
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, and inflates a new one only when it isn't.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.opencourse_popup_item, parent, false);
            }

            TextView tvItem = (TextView) convertView.findViewById(R.id.tvItem);
            tvItem.setText(categories.get(position).getName());
            // The selected entry is marked selected and drawn white; all other entries are drawn
            // in normal gray.
            if (position == selectedIndex) {
                tvItem.setSelected(true);
                tvItem.setTextColor(getResources().getColor(R.color.white));
            } else {
                tvItem.setSelected(false);
                tvItem.setTextColor(getResources().getColor(R.color.normal_gray));
            }
            return convertView;
        }

    }

    public static interface KeywordCallback {
        public void onKeywordChosen(String keyword);
    }
}
