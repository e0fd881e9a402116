/*
 * Builds a course action menu as a PopupWindow listing the entries of a string-array resource, and
 * maps each tapped entry to one CourseMenuListener callback. Entries are matched by comparing
 * their text with specific string resources, so an entry with no matching resource only dismisses
 * the popup. The popup is created lazily by the first show call and then reused. This means the
 * layout and menu array in effect at that first call stay fixed, so setMenuArrayRes must be called
 * before showing. Each show also registers the window with PopupManager.
 */
package app.classtask;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.swipeback.PopupManager;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

public class CoursePopupWindow {

    public CourseMenuListener listener;
    public PopupWindow popupWindow;
    public Context context;
    /**
     * Default menu entries. Changing it affects only popups created afterwards.
     */
    public int menuArrayRes = R.array.course_popupwindow;

    public CoursePopupWindow(Context context) {
        this.context = context;
    }

    /**
     * Width is fixed at 116 dp and height wraps the list. The new window replaces any earlier one
     * stored in popupWindow.
     */
    public PopupWindow createPopupWindow(int menuLayoutRes) {
        // Inflated with a null parent because the view becomes the popup's own content.
        View conentView = LayoutInflater.from(context).inflate(menuLayoutRes, null);
        popupWindow = new PopupWindow(conentView, DensityUtils.dp2px(context, 116.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = conentView.findViewById(R.id.listView);
        String[] list = context.getResources().getStringArray(menuArrayRes);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.group_popupwindow_item, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instrumentation enter and exit calls bracket the whole handler, so any early
                // return would have to call the exit as well.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Matching by text means array order does not matter. Adding a menu item needs
                // both an array entry and a branch here. Each string is looked up again from
                // resources on every tap.
                if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_teach))) {
                    if (listener != null) {
                        listener.onTeach();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_manage))) {
                    if (listener != null) {
                        listener.onManage();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_statistics))) {
                    if (listener != null) {
                        listener.onStatistics();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.student_manage))) {
                    if (listener != null) {
                        listener.onStudentManage();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_edit))) {
                    if (listener != null) {
                        listener.onEdit();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_exam))) {
                    if (listener != null) {
                        listener.onExam();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_thesis))) {
                    if (listener != null) {
                        listener.onThesis();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_notice))) {
                    if (listener != null) {
                        listener.onNotice();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_homework))) {
                    if (listener != null) {
                        listener.onHomework();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_mission))) {
                    if (listener != null) {
                        listener.onMission();
                    }
                } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.course_catalog))) {
                    if (listener != null) {
                        listener.onCatalog();
                    }
                }
                // Dismissed after every tap, whether or not any entry matched.
                popupWindow.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // A background drawable, together with outside-touchable and focusable, lets touches
        // outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void showAtTopLeft(View parent) {
        if (popupWindow == null) {
            // The left layout is used only if this is the first show. After that, both show
            // methods reuse whichever window exists.
            createPopupWindow(R.layout.home_popwindow_left);
        }
        // Placed 6 dp from the left and 64 dp from the top of the window that holds parent.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, DensityUtils.dp2px(context, 6.0F), DensityUtils.dp2px(context, 64.0F));
        PopupManager.getInstance().add(popupWindow);
    }

    public void showAtTopRight(View parent) {
        if (popupWindow == null) {
            createPopupWindow(R.layout.group_popupwindow);
        }
        // Placed 5 dp from the right edge and 64 dp from the top.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, DensityUtils.dp2px(context, 5.0f), DensityUtils.dp2px(context, 64.0F));
        PopupManager.getInstance().add(popupWindow);
    }

    public void setMenuArrayRes(int res) {
        this.menuArrayRes = res;
    }

    public void setListener(CourseMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback takes no arguments, so the implementer only learns which entry was tapped.
     */
    public interface CourseMenuListener {
        void onTeach();

        void onManage();

        void onStudentManage();

        void onEdit();

        void onStatistics();

        void onExam();

        void onThesis();

        void onHomework();

        void onMission();

        void onNotice();

        void onCatalog();
    }
}
