/*
 * Answers the page's meeting-record-actions bridge call only with a toast showing the
 * deprecated-executor message. The incoming data is never read, and the page gets no result back.
 */
package app.bridge.meeting;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_MEETING_RECORD_ACTIONS")
@Deprecated
public class DeprecatedRecordActionsHandler extends BaseProtocol{

    public DeprecatedRecordActionsHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        ToastUtils2.show(activity,activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
