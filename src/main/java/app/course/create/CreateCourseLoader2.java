/*
 * Parses a verified course-creation response into a Result by passing the raw body and the stored
 * activity to CreateCourseActivity.readCreateResult. It also builds the clone endpoint URL from
 * the configured MOOC host. The AppCompatActivity and VerifyListener go only to the superclass
 * constructor.
 */
package app.course.create;

import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.gartetor.loader.Result;

import app.config.ApiHosts;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import java.io.IOException;

public class CreateCourseLoader2 extends VerifiedResponseParser<Result> {

    private final CreateCourseActivity activity;

    /**
     * Clones a course into a new one of the current teacher.
     */
    public static String getCloneCourseUrl() {
        // The path is joined with no separator, so moocHost must end in a slash for the path to
        // resolve under it.
        return ApiHosts.moocHost + "phone/coursecontroller/clone";
    }

    public CreateCourseLoader2(CreateCourseActivity activity, AppCompatActivity appCompatActivity, VerifyListener listener) {
        super(appCompatActivity, listener);
        this.activity = activity;
    }

    @Override
    public Result parseContent(String responseString) throws IOException {
        return CreateCourseActivity.readCreateResult(activity, responseString);
    }
}
