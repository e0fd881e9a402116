/*
 * Shows a drop-down filter panel under an anchor view, listing FilterLabelBean groups through a
 * FilterPopupAdapter bound to the shared labels list. show either copies the caller's labels or,
 * when none are given, asks MyCourseManager to load resources and rebuilds the groups from the
 * Course entries whenever the manager reports an update. Confirm hands the labels to the
 * FilterListener and closes the window, and closing the window runs dismissPopup through the
 * dismiss listener. show must run before any rebuild because rebuildLabels calls filterAdapter,
 * and unregisterResourceListener detaches the update listener.
 */
package app.classtask;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;
import com.elnoren.mobile.fanya.FilterLabelBean;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.launch.MyCourseManager;
import app.util2.StringUtils3;
import app.widget.PopupUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterPopup {

    public interface FilterListener {
        void onConfirm(List<FilterLabelBean> labels);

        void onDismiss();
    }

    public Activity activity;
    public View popupView;
    public PopupWindow popupWindow;
    public FilterPopupAdapter filterAdapter;
    public FilterListener listener;
    public Button resetButton;
    public Button confirmButton;
    public MissionFilterFactory labelFactory;
    /**
     * Same list object the adapter receives in show, so it is cleared and refilled in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    public List<FilterLabelBean> labels = new ArrayList<>();
    public FilterLabelBean allLabel;
    public ListView listView;
    public FilterLabelBean courseLabel;
    public FilterLabelBean libraryLabel;
    public List<Course> courses = new ArrayList<>();
    public MyCourseManager.ResourceUpdateListener resourceListener;
    /**
     * Entries of the course group built by rebuildLabels: the "all" item, then course items,
     * possibly cut short by a "more" item; allLabel is handed this list when it is first created.
     */
    public List<FilterItemBean> items = new ArrayList<>();
    /**
     * Course id whose item buildCourseItems checks and moves to the front.
     */
    public String selectedCourseId;

    public FilterPopup(Activity activity, String selectedCourseId) {
        this.activity = activity;
        labelFactory = new MissionFilterFactory();
        this.selectedCourseId = selectedCourseId;
    }

    public FilterPopupAdapter.FilterItemCallback filterCallback = new FilterPopupAdapter.FilterItemCallback() {
        @Override
        public void onMoreClick() {
            // Swaps the course group's list for a new list holding every course, without the "all"
            // and "more" entries, so the group shows all courses; from then on allLabel no longer
            // holds the items field.
            if (allLabel != null) {
                List<FilterItemBean> filterItemBeans = new ArrayList<>();
                List<FilterItemBean> allFilterList = buildCourseItems();
                filterItemBeans.addAll(allFilterList);
                allLabel.setFilterList(filterItemBeans);
                filterAdapter.notifyDataSetChanged();
            }
        }
    };

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void unregisterResourceListener() {
        if (resourceListener != null) {
            MyCourseManager.getInstance().removeUpdateListener(resourceListener);
        }
    }

    public void show(List<FilterLabelBean> filterLabels, View anchorView) {
        popupView = LayoutInflater.from(activity).inflate(R.layout.filter_popwindow_view, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = (ListView) popupView.findViewById(R.id.list_view);
        // The adapter gets the labels list itself, so later fills of labels appear once
        // notifyDataSetChanged runs.
        filterAdapter = new FilterPopupAdapter(activity, labels);
        filterAdapter.setCallback(filterCallback);
        listView.setAdapter(filterAdapter);
        resetButton = (Button) popupView.findViewById(R.id.btn_reset);
        confirmButton = (Button) popupView.findViewById(R.id.btn_positive);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissals, including the one after confirm, arrive here after PopupWindow has
                // cleared its showing flag, so dismissPopup takes the branch that only calls
                // onDismiss.
                dismissPopup();
            }
        });
        PopupUtils.showAsDropDown(popupWindow, anchorView);
        confirmButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        // An empty list means the groups are built from loaded courses once MyCourseManager
        // reports an update; otherwise the given labels replace the current ones.
        if (filterLabels.isEmpty()) {
            registerResourceListener();
        } else {
            if (!labels.isEmpty()) {
                labels.clear();
            }
            labels.addAll(filterLabels);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btn_reset) {
                resetFilters();

            } else if (id == R.id.btn_positive) {
                // listener is used without a null check, so setListener must be called before the
                // user can confirm.
                listener.onConfirm(labels);
                popupWindow.dismiss();

            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public void dismissPopup() {
        // When called directly while showing, onDismiss fires, then dismiss re-enters this method
        // through the dismiss listener with the window no longer showing, so onDismiss fires a
        // second time.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (listener != null) {
                listener.onDismiss();
            }
            popupWindow.dismiss();
        } else {
            if (listener != null) {
                listener.onDismiss();
            }

        }
    }

    private void registerResourceListener() {
        // Loading is requested on every call, while the listener object is created once and the
        // same object is added to the manager each time.
        MyCourseManager.getInstance().loadResources(activity);
        if (resourceListener == null) {
            resourceListener = new MyCourseManager.ResourceUpdateListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onListUpdated(List<Resource> resources) {
                    // The list passed in is not used; the manager's current resources are read
                    // instead, only Course contents are kept, and the groups are rebuilt.
                    List<Resource> currentResources = MyCourseManager.getInstance().getResources();
                    fillCourses(currentResources);
                    rebuildLabels();
                }
            };
        }
        MyCourseManager.getInstance().addUpdateListener(resourceListener);
    }

    private void fillCourses(List<Resource> resources) {
        courses.clear();
        for (Resource resource : resources) {
            Object content = resource.getContents();
            if (content instanceof Course) {
                Course course = (Course) content;
                courses.add(course);
            }
        }
    }

    private void rebuildLabels() {
        List<FilterItemBean> allFilterList = buildCourseItems();
        items.clear();
        items.add(createAllItem());
        // More than 13 courses are cut to the first 11 plus a "more" item: 20 courses give "all",
        // 11 courses and "more", 13 entries; exactly 13 courses give "all" plus all 13, 14
        // entries.
        if (allFilterList.size() > 13) {
            items.addAll(allFilterList.subList(0, 11));
            items.add(createMoreItem());
        } else {
            items.addAll(allFilterList);
        }
        // The group is created only when null, so after the first build an existing allLabel keeps
        // its name, type and whatever filter list it holds.
        if (allLabel == null) {
            allLabel = new FilterLabelBean();
            allLabel.setName(activity.getResources().getString(R.string.mission_course_label));
            allLabel.setFold(false);
            allLabel.setType(1);
            allLabel.setFilterList(items);
        }
        courseLabel = labelFactory.getTypeLabel(activity);
        libraryLabel = labelFactory.getDurationLabel(activity);
        if (!labels.isEmpty()) {
            labels.clear();
        }
        // The three groups are re-added in a fixed order: the duration label, the type label, then
        // the course group.
        labels.add(libraryLabel);
        labels.add(courseLabel);
        labels.add(allLabel);
        filterAdapter.notifyDataSetChanged();
    }

    //课程分类的“全部”项
    private FilterItemBean createAllItem() {
        FilterItemBean allItem = new FilterItemBean();
        allItem.setName(activity.getResources().getString(R.string.mission_lib_task_all));
        allItem.setChecked(false);
        // Unchecked, with course id "-1" and the same filter type 1 as the course items.
        allItem.setCourseId("-1");
        allItem.setFilterType(1);
        return allItem;
    }

    /**
     * Makes one item per loaded course in course order, unchecked except the one matching
     * selectedCourseId, which is checked and inserted at index 0; courses A, B, C with B selected
     * give B, A, C. Returns an empty list, not null, when no courses are loaded.
     */
    @NonNull
    private List<FilterItemBean> buildCourseItems() {
        List<FilterItemBean> filterLabelBeans = new ArrayList<>();
        for (Course course : courses) {
            FilterItemBean item = new FilterItemBean();
            item.setFilterType(1);
            item.setCourseId(course.id);
            item.setName(course.name);
            if (StringUtils3.isEqual(selectedCourseId, course.id)) {
                item.setChecked(true);
                filterLabelBeans.add(0, item);
            } else {
                item.setChecked(false);
                filterLabelBeans.add(item);
            }
        }
        return filterLabelBeans;
    }

    //构建更多
    private FilterItemBean createMoreItem() {
        FilterItemBean moreItem = new FilterItemBean();
        moreItem.setName(activity.getResources().getString(com.gartetor.R.string.more));
        moreItem.setChecked(false);
        // Id "-2" and filter type 4 set it apart from the type-1 course items; FilterAdapter draws
        // type 4 with the blue border style.
        moreItem.setCourseId("-2");
        moreItem.setFilterType(4);
        return moreItem;
    }

    private void resetFilters() {
        // Reset before any labels exist does nothing. Otherwise the groups are rebuilt from the
        // stored courses with allLabel cleared, so a fresh course group with the short list is
        // made, and the selected course stays checked because selectedCourseId is unchanged.
        if (labels.isEmpty()) {
            return;
        }
        labels.clear();
        items.clear();
        allLabel = null;
        rebuildLabels();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }
}
