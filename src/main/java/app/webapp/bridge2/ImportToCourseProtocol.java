/*
 * Lets the user pick a course to import into and returns its id to the web page. handleData starts
 * a resource load and registers resourceListener with MyCourseManager. On the first list update,
 * the listener keeps only resources that convert to Course, unregisters itself and shows a dialog.
 * With no courses a notice appears; otherwise a list dialog lets the user select one. Confirming
 * sends a JSON object with courseId through sendResult, and cancelling resets MaterialPicker.
 * destory unregisters the listener.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.course.launch.MaterialPicker;
import app.core.course.ui.page.adapter.CourseAdapter;
import app.launch.MyCourseManager;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 选择导入到的课程对应的协议
 */
@Protocol(name = "CLIENT_IMPORT_TO_COURSE")
public class ImportToCourseProtocol extends BaseProtocol {

    /**
     * Created anew each time the list dialog is built; submitCourseId reads the selection from it.
     */
    public CourseAdapter courseAdapter;
    /**
     * Replaced on every list update and shared by the dialog methods, which branch on whether it
     * is empty.
     */
    public List<Course> courses = new ArrayList<Course>();

    public ImportToCourseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleData(String data) {
        start(data);
    }

    /**
     * Each call reloads the resource list and waits for the listener to open the dialog.
     */
    public void start(String data) {
        registerListeners();
    }

    @Override
    public void destory() {
        MyCourseManager.getInstance().removeUpdateListener(resourceListener);
        super.destory();
    }

    public MyCourseManager.ResourceUpdateListener resourceListener = new MyCourseManager.ResourceUpdateListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onListUpdated(List<Resource> resourceList) {
            // Rebuilt from the manager's full resource list rather than from the list passed to
            // the callback.
            courses = new ArrayList<Course>();
            List<Resource> resources = MyCourseManager.getInstance().getResources();
            for (Resource resource : resources) {
                // Resources whose converted object is not a Course are skipped.
                Object obj = ResourceClassBridge.toObjectByCataid(resource);
                if (obj instanceof Course) {
                    courses.add((Course) obj);
                }
            }
            // The first update after start opens the dialog; later updates are ignored until the next start.
            MyCourseManager.getInstance().removeUpdateListener(this);
            showCourseDialog();
        }
    };


    private void registerListeners() {
        MyCourseManager.getInstance().loadResources(activity);
        MyCourseManager.getInstance().addUpdateListener(resourceListener);
    }


    private void openCreateCourse() {
        Intent intent = new Intent(activity, CreateCourseActivity.class);
        intent.putExtra("folderId","-1");
        intent.putExtra("mode",30721);// CreateCourseActivity
        activity.startActivity(intent);
    }

    /**
     * When the adapter reports no selection, nothing is sent and the dialog still closes.
     */
    private void submitCourseId() {
        try {
            if (courseAdapter.getSelectedCourse() != null) {
                BaseGearBean selectedCourse = courseAdapter.getSelectedCourse();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("courseId",selectedCourse.id);
                sendResult(jsonObject.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Repeats the empty check, so a call with courses present shows nothing.
     */
    private void showNoCourseDialog() {
        if (courses.isEmpty()) {
            CustomerDialog customerDialog = new CustomerDialog(activity);
            customerDialog.setTitleText("未检测到引用课程，请至首页课程模块新建课程");
            customerDialog.setOkButton("确定", null);
            customerDialog.show();
        }
    }

    private void showCourseDialog() {
        // A finishing activity gets no dialog, so no window is attached to an activity that is
        // going away.
        if (activity.isFinishing())
            return;

        if (courses.isEmpty()) {
            showNoCourseDialog();
        } else {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setTitle("选择课程");
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_course_content_view, null, false);
            setupDialogViews(view, dialog);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    private void setupDialogViews(View view, CustomerDialog dialog) {
        // showCourseDialog has already checked for an empty list, so calls from there always take
        // the else branch.
        if (courses.isEmpty()) {
            showNoCourseDialog();
        } else {
            // The title and button ids come from the ocr module's R class, while the list and
            // checkbox ids come from the app's R.
            TextView tvTitle = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
            tvTitle.setText("选择课程");
            Button btnOk = (Button) view.findViewById(com.elnoren.ocr.R.id.btnOk);
            btnOk.setText("确定");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitCourseId();
                    dialog.dismiss();
                }
            });
            Button btnCancel = (Button) view.findViewById(com.elnoren.ocr.R.id.btnCancel);
            btnCancel.setText("取消");
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel clears the MaterialPicker state and sends no result.
                    MaterialPicker.reset();
                    dialog.dismiss();
                }
            });
            SwipeRecyclerView recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_course);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            // Each new adapter over the current list replaces the earlier one, so submitCourseId
            // reads the selection of the dialog built last.
            courseAdapter = new CourseAdapter(activity,courses);
            recyclerView.setOnItemClickListener(new com.yanzhenjie.recyclerview.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // 选中某一条
                    CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.cb_selector);
                    // Tapping anywhere on a row toggles that row's checkbox.
                    checkbox.setChecked(!checkbox.isChecked());
                }
            });
            recyclerView.setAdapter(courseAdapter);
            courseAdapter.notifyDataSetChanged();

        }
    }


}
