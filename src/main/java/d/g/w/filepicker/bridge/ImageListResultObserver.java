/*
 * Turns the result of a multi-file form upload into one {"files":[...]} response to the page under
 * CHOOSE_IMAGE_ACTION, then hides the loading view. Each JSON object in the result data that has
 * at least one key becomes an entry of the files array. A failed status, a null or empty data
 * list, or a list of only empty objects sends nothing.
 */
package d.g.w.filepicker.bridge;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ImageListResultObserver implements Observer<Result> {
    public final ImageFileListObserver outer;

    public ImageListResultObserver(ImageFileListObserver outer) {
        this.outer = outer;
    }

    @Override
    public void onChanged(@Nullable Result result) {
        // Returning early here also skips hideLoading below, so a finishing activity keeps
        // whatever loading state it had.
        if (outer.activity.isFinishing()) {
            return;
        }
        // Status 1 is the only case that sends data; any other status falls through to hiding the
        // loading view.
        if (result != null && result.getStatus() == 1) {
            ArrayList<JSONObject> data = (ArrayList<JSONObject>) result.getData();
            if (data != null && !data.isEmpty()) {
                try {
                    // Example: data [{}, {"url":"a"}] gives the array [{"url":"a"}], and the page
                    // receives {"files":[{"url":"a"}]}.
                    JSONArray images = new JSONArray();
                    JSONObject object = new JSONObject();
                    for (JSONObject item : data) {
                        Iterator<String> keys = item.keys();
                        // only non-empty entries are sent
                        if (keys.hasNext()) {
                            images.put(item);
                        }
                    }
                    // If every entry was empty, the array stays empty and no response is sent at
                    // all.
                    if (images.length() > 0) {
                        object.put("files", images);
                        String content = NBSJSONObjectInstrumentation.toString(object);
                        outer.protocol.respond(MediaPickerBridge.CHOOSE_IMAGE_ACTION, content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after success, failure, a null result and a caught JSONException alike, so the
        // loading view is hidden whenever the activity is still alive.
        outer.protocol.cancelView.hideLoading();
    }
}
