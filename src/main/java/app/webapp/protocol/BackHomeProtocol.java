/*
 * Takes a web page back to the home screen. If the activity was opened with isNewWebPage true, it
 * finishes with RESULT_OK and puts this protocol's name in the result intent. Otherwise it calls
 * client.backToHome. onResult calls returnHome again when a returned intent carries a name that
 * matchesProtocol accepts, so stacked pages finish one after another.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 返回首页协议
 */
@Protocol(name = "CLIENT_BACK_HOME")
public class BackHomeProtocol extends BaseProtocol {
    public BackHomeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        super.onResult(requestCode, resultCode, data);
        if (data != null) {
            // The extra key is spelled "protocalName" here and when writing it in returnHome, and
            // both spellings must stay the same.
            String protocalName = data.getStringExtra("protocalName");
            if (matchesProtocol(protocalName)) {
                returnHome();
            }
        }
    }

    @Override
    public void execute(String json) {
        returnHome();
    }

    public void returnHome() {
        // Defaults to false when the activity has no intent or no such extra.
        boolean isNewWebPage = false;
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            isNewWebPage = intent.getBooleanExtra("isNewWebPage", false);
        }
        if (isNewWebPage) {
            intent = new Intent();
            intent.putExtra("protocalName", getProtocolName());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            client.backToHome();
        }
    }
}
