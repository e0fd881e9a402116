package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.fanya.TaskGroupResponse;

import app.base.lifecycle.ActivityLauncher;
import app.course.live.CourseTaskRepository;
import app.net.Resource2;

import java.util.List;

/**
 * Bottom popup that lets a teacher pick the task group an activity is saved into. The groups of
 * the course are loaded when the popup shows; a "switch class" row lets the teacher change the
 * classes the activity goes to.
 */
public class TaskGroupPicker {

    private final Context context;
    private Course course;
    private TaskGroupListener listener;
    private LifecycleOwner owner;
    private int switchVisibility = View.VISIBLE;
    private int selectedCount;

    private PopupWindow popupWindow;
    private LinearLayout groupsLayout;
    private TextView switchView;

    public TaskGroupPicker(Context context) {
        this.context = context;
    }

    /**
     * Opens the class picker; the chosen classes come back to the activity under requestCode.
     */
    public static void startClazzPicker(Activity activity, Bundle args, int requestCode) {
        ActivityLauncher.launchForResult(activity, SelectClassFragment.class, args, requestCode);
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setListener(TaskGroupListener listener) {
        this.listener = listener;
    }

    /**
     * The activity whose lifecycle the group request follows.
     */
    public void setActivity(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void setSwitchVisibility(int visibility) {
        this.switchVisibility = visibility;
        if (switchView != null) {
            switchView.setVisibility(visibility);
        }
    }

    public void setSelectedCount(int count) {
        this.selectedCount = count;
        if (switchView != null) {
            switchView.setText(switchText());
        }
    }

    private String switchText() {
        return "切换班级(" + selectedCount + ")";
    }

    public void show(View parent) {
        if (popupWindow == null) {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            switchView = new TextView(context);
            switchView.setText(switchText());
            switchView.setVisibility(switchVisibility);
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onSwitchClazz();
                    }
                }
            });
            content.addView(switchView);
            groupsLayout = new LinearLayout(context);
            groupsLayout.setOrientation(LinearLayout.VERTICAL);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(groupsLayout);
            content.addView(scrollView);
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        loadGroups();
    }

    private void loadGroups() {
        if (course == null || owner == null) {
            return;
        }
        CourseTaskRepository.getInstance().fetchTaskGroups(course.id).observe(owner, new Observer<Resource2<TaskGroupResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<TaskGroupResponse> resource) {
                if (resource != null && resource.isSuccess() && resource.data != null) {
                    showGroups(resource.data.getData());
                }
            }
        });
    }

    private void showGroups(List<TaskGroup> groups) {
        groupsLayout.removeAllViews();
        if (groups == null) {
            return;
        }
        for (final TaskGroup group : groups) {
            TextView groupView = new TextView(context);
            groupView.setText(group.getName());
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onGroupSelected(group);
                    }
                }
            });
            groupsLayout.addView(groupView);
        }
    }

    public interface TaskGroupListener {

        void onGroupSelected(TaskGroup group);

        void onSwitchClazz();

        void onClose();
    }
}
