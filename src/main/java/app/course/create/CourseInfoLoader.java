/*
 * Parses a verified server response into a Result by passing the raw body and the stored activity
 * to CreateCourseActivity.readStatusResult. The AppCompatActivity and VerifyListener go only to
 * the VerifiedResponseParser constructor.
 */
package app.course.create;

import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.gartetor.loader.Result;

import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import java.io.IOException;

public class CourseInfoLoader extends VerifiedResponseParser<Result> {

    /**
     * Used on every parse; it can be a different object from the AppCompatActivity handed to the
     * superclass.
     */
    private final CreateCourseActivity activity;

    public CourseInfoLoader(CreateCourseActivity activity, AppCompatActivity appCompatActivity, VerifyListener listener) {
        super(appCompatActivity, listener);
        this.activity = activity;
    }

    @Override
    public Result parseContent(String responseString) throws IOException {
        return CreateCourseActivity.readStatusResult(activity, responseString);
    }
}
