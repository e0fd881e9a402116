/*
 * Applies editor panel status reported by the web page. A non-blank value is parsed into an
 * EditingItemStatus, stored as the original status on the editor bridge obtained for this
 * activity, and then broadcast as a ContextStatusHolder event. A value that parses to null is
 * ignored.
 */
package app.webbridge.editor;

import android.app.Activity;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.live.JsonEditJsBridge;
import editor.holder.ContextStatusHolder;
import app.util2.Logger2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.greenrobot.eventbus.EventBus;

@Protocol(name = "CLIENT_EDITOR_A_PANNEL_STATUS")
public class EditorPanelStatusProtocol extends BaseProtocol {

    public EditorPanelStatusProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleRequest(String paramStr) {
        // Logs the raw value before the blank check, so empty requests are logged too.
        Logger2.debug("EDITOR_A_PANNEL", "value====" + paramStr);
        if (StringUtils3.isBlank(paramStr)) {
            return;
        }
        EditingItemStatus status = EditingItemStatus.createFromJsValue(paramStr);
        if (status != null) {
            JsonEditJsBridge.getInstance(activity).setOriginalStatus(status);
            EventBus.getDefault().post(new ContextStatusHolder(activity, status));
        }
    }

}
