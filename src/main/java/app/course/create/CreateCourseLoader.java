/*
 * Parses the server response for a create request, choosing between the resource and the class
 * reader of CreateCourseActivity by the activity's current mode.
 */
package app.course.create;

import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.gartetor.loader.Result;

import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import java.io.IOException;

public class CreateCourseLoader extends VerifiedResponseParser<Result> {
    public final CreateCourseActivity activity;

    public CreateCourseLoader(CreateCourseActivity activity,AppCompatActivity context, VerifyListener listener ) {
        super(context, listener);
        this.activity = activity;
    }

    @Override
    public Result parseContent(String content) throws IOException {
        // The mode is read when the response is parsed, not when the loader is built, so a change
        // of mode in between affects which reader runs.
        int uploadPicText = activity.mode;
        // Only the exact mode 30721 selects readResourceResult; any other mode falls through to
        // readClazzResult.
        if (uploadPicText == 30721) {
            return CreateCourseActivity.readResourceResult(activity, content);
        } else {
            return CreateCourseActivity.readClazzResult(activity, content);
        }
    }
}
