package app.webapp.protocol2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.webapp.ui.DownloadResFragment;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_REMOVE_RES")
public class RemoveResProtocol extends BaseProtocol {
    public RemoveResProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void invoke(String json) {
        if (StringUtils3.isBlank(json)) {
            return;
        }
        // A downloaded package's page asks to remove the package: its page confirms and removes it.
        if (getWebFragment() instanceof DownloadResFragment) {
            ((DownloadResFragment) getWebFragment()).exitPage();
        }
    }
}
