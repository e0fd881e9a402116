/*
 * Finishes the hosting activity with RESULT_OK and a goBack extra whenever the page calls
 * CLIENT_EXIT_WEBAPP; the JSON argument is never read.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_EXIT_WEBAPP")
public class ExitWebAppProtocol extends BaseProtocol {
    public ExitWebAppProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Adds nothing to the base class handling.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        super.onResult(requestCode, resultCode, data);
    }

    @Override
    public void execute(String json) {
        exitWithResult();
    }

    /**
     * 带Result回退
     */
    public void exitWithResult() {
        Intent intent = new Intent();
        // goBack is always true here, which tells whoever reads the result that the web app asked
        // to go back.
        intent.putExtra("goBack", true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
