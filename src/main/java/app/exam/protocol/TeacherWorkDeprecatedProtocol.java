/*
 * Bridge handler for the web call named CLIENT_TEACHER_OPEN_WORKOREXAM. It ignores its parameters,
 * sends nothing back to the page, and only shows the shared deprecation toast.
 */
package app.exam.protocol;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_TEACHER_OPEN_WORKOREXAM")
@Deprecated
public class TeacherWorkDeprecatedProtocol extends BaseProtocol {

    public TeacherWorkDeprecatedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onViewCreated(View v) {
        super.onViewCreated(v);
    }

    @Override
    public void execute(String params) {
        // This is the same string resource as the face-recognition handler, so both deprecated
        // calls show an identical message.
        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
