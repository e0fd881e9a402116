/*
 * Bridge handler that takes a JSON params string with "key" and "needLoad" and opens the HTML
 * editor screen with both values as extras. Nothing is sent back to the page.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.client.module.editor.HtmlEditorActivity;
import app.list.IntentRouter;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_CLASS_GROUP_TASK")
public class ClassGroupTaskProtocol extends BaseProtocol {

    public ClassGroupTaskProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        // An empty params string is ignored silently, so the page gets no reply and no screen
        // opens.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String key = jsonObject.optString("key");
            // optInt yields 0 when needLoad is missing or not numeric, so the editor always
            // receives an int.
            int needLoad = jsonObject.optInt("needLoad");
            Intent intent = new Intent(getContext(), HtmlEditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key",key);
            bundle.putInt("needLoad",needLoad);
            intent.putExtras(bundle);
            // The editor is started through the router's swipe-back path rather than
            // activity.startActivity.
            IntentRouter.startSwipeBackFragment(getContext(), intent);
        } catch (Exception e) {
            // Malformed JSON is only logged, and the editor is not opened.
            e.printStackTrace();
        }
    }
}
