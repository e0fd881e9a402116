package app.screencast.js;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import app.webapp.readbook.BookProtocolUtils;

@Deprecated
@Protocol(name = "CLIENT_PROJECTOR_FILE")
public class ProjectorFileExecutor extends BookProtocolUtils {
    public ProjectorFileExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Deprecated bridge call: it ignores params and only shows a toast saying the call is no
     * longer supported.
     */
    @Override
    public void execute(String params) {
        ToastUtils2.show(activity,activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
