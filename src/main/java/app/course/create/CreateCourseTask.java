/*
 * Turns response content into a Result by passing the raw string, together with the stored course
 * activity, to CreateCourseActivity.readResourceData.
 */
package app.course.create;

import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.gartetor.loader.Result;

import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import java.io.IOException;

public class CreateCourseTask extends VerifiedResponseParser<Result> {
    public final CreateCourseActivity activity;
    /**
     * Two activities are taken: the second goes to the superclass with the listener, while the
     * first is kept for parsing.
     */
    public CreateCourseTask(CreateCourseActivity context, AppCompatActivity activity, VerifyListener verifyListener) {
        super(activity, verifyListener);
        this.activity = context;
    }

    @Override
    public Result parseContent(String content) throws IOException {
        return CreateCourseActivity.readResourceData(activity, content);
    }
}
