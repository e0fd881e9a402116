/*
 * Forwards the editor's context-menu request to the app: each call posts a ContextTextHolder
 * holding the host activity and the raw params on the default EventBus, for whichever subscriber
 * handles it.
 */
package app.bridge.note;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import editor.holder.ContextTextHolder;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.greenrobot.eventbus.EventBus;

@Protocol(name = "CLIENT_RICHEIDTOR_EDIT_MENU")
public class RichEditorEditMenuExecutor extends BaseProtocol {

    public RichEditorEditMenuExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        EventBus.getDefault().post(new ContextTextHolder(activity,params));

    }
}
