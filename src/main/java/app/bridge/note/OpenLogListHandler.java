/*
 * Opens the work log list when the page asks, ignoring the call's data. The fast-click check drops
 * repeated calls made in quick succession before anything is launched.
 */
package app.bridge.note;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.attachment.menu.WorkLogLauncher;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_LOG_LIST")
public class OpenLogListHandler extends BaseProtocol {

    public OpenLogListHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (CommonUtils.isFastClick()) return;
        WorkLogLauncher.start(activity);
    }
}
