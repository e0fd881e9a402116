/*
 * Starts face collection for a CLIENT_FACE_COLLECTION request, using the page's argument and its
 * fragment's session key. Activity results go to the shared FaceCollectManager. On destory,
 * collection is stopped and released only when the manager's session key matches this page's key.
 */
package app.exam.protocol;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import app.web.page.SessionKeyProvider;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.Objects;

@Protocol(name = "CLIENT_FACE_COLLECTION")
public class FaceCollectionProtocol extends BaseProtocol {


    public FaceCollectionProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, then the manager receives the same request
        // code, result code and data.
        FaceCollectManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleRequest(String url) {

        if (StringUtils2.isEmpty(url)) {
            return;
        }

        String sessionKey = SessionKeyProvider.getInstance().getKey(getFragment());

        // The request argument is passed through unchanged. The activity must be an
        // AppCompatActivity, or this cast throws ClassCastException.
        FaceCollectManager.getInstance().startCollect(1, sessionKey, 0, (AppCompatActivity) activity, url);
    }


    @Override
    public void destory() {

        String sessionKey = SessionKeyProvider.getInstance().getKey(getFragment());
        // Objects.equals also treats two null keys as a match. A collection started under another
        // page's key is left running.
        if (Objects.equals(FaceCollectManager.getInstance().getSessionKey(), sessionKey)) {
            FaceCollectManager.getInstance().stopCollect();
            FaceCollectManager.getInstance().release();
        }
        super.destory();
    }

}
