/*
 * Registers the CLIENT_UPLOAD_MEDIA_PROGRESS bridge name with a handler that does nothing with its
 * params, and a destory override that only calls the base class.
 */
package app.bridge.note;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_UPLOAD_MEDIA_PROGRESS")
public class UploadMediaProgressExecutor extends BaseProtocol {

    public UploadMediaProgressExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        // This protocol takes no action.
    }

    @Override
    public void destory() {
        super.destory();
    }
}
