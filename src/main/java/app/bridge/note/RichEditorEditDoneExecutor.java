/*
 * Closes the editor screen hosting this page and returns its result: the raw params string goes
 * back in the "Vaule" extra with RESULT_OK, then the activity finishes.
 */
package app.bridge.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_RICHEIDTOR_EDIT_DONE")
public class RichEditorEditDoneExecutor extends BaseProtocol {

    public RichEditorEditDoneExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        Intent intent = new Intent();
        intent.putExtra("Vaule",params);
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();

    }
}
