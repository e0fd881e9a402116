/*
 * Registers the deprecated CLIENT_OUTPUT_CHAPTER call from the web page with an invoke that
 * ignores its JSON and does nothing.
 */
package app.webapp.protocol2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_OUTPUT_CHAPTER")
@Deprecated
public class OutputChapterProtocol extends BaseProtocol {
    public OutputChapterProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void invoke(String json) {
    }
}
