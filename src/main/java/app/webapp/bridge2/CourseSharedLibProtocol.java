/*
 * Opens CoursePreparationListActivity for the course named in the web payload and reports back
 * when it finishes. openCoursePrep stores courseId and courseName in fields and starts the
 * activity for a result. On RESULT_OK, onActivityResult reads those fields again and sends them to
 * the web page, so the reply always reflects the most recent call.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.CoursePreparationListActivity;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_COURSE_SHARED_LIB")
public class CourseSharedLibProtocol extends BaseProtocol {

    public static final int REQUEST_CODE_COURSE_PREP = 0x8988;

    /**
     * These fields carry the values from openCoursePrep to onActivityResult. A later call
     * overwrites them, and optString leaves them as empty strings when the keys are missing.
     */
    private String courseId, courseName;

    public CourseSharedLibProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    /**
     * @param data "openMode" int 打开模式：0、1、2
     *             courseId String 课程id
     *             courseName String 课程名
     * @JSbridge CLIENT_COURSE_SHARED_LIB
     */
    public void openCoursePrep(String data) {

        try {
            if (StringUtils3.isEmpty(data)) return;

            JSONObject object = new JSONObject(data);
            courseId = object.optString("courseId");
            courseName = object.optString("courseName");
            int openMode = object.optInt("openMode", 0);
            // A missing openMode defaults to 0. Any value other than 0, 1 or 2 returns here, after
            // courseId and courseName have already been updated.
            if (openMode != 0 && openMode != 1 && openMode != 2) return;

            Course course = new Course();
            course.id = courseId;
            course.name = courseName;

            Intent intent = new Intent(hostActivity, CoursePreparationListActivity.class);
            intent.putExtra("course", (Parcelable) course);
            intent.putExtra("openMode", openMode);
            startForResult(intent, REQUEST_CODE_COURSE_PREP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String data) {
        openCoursePrep(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and non-OK results send nothing to the page.
        switch (requestCode) {
            case REQUEST_CODE_COURSE_PREP:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("courseId", this.courseId);
                        object.put("courseName", this.courseName);
                        sendResult(object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
