/*
 * Opens the online course virtual background screen when the page asks, ignoring the call's data.
 * The launch uses this handler's request code and REORDER_TO_FRONT, so an existing instance of
 * that screen in the task is brought forward rather than stacked again.
 */
package app.bridge.meeting;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.conferencesw.OnlineCourseVirtureBackGroundActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_CXMEETING_SET_VIRTUALVIEW")
public class VirtualViewHandler extends BaseProtocol {
    public final int VIRTUAL_VIEW_REQUEST_CODE = 0x3f3;

    public VirtualViewHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        Intent intent = new Intent(getActivity(), OnlineCourseVirtureBackGroundActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, VIRTUAL_VIEW_REQUEST_CODE);
    }
}
