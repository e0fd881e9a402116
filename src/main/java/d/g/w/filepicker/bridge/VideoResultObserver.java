/*
 * Sends only the first object of a successful upload result to the page under CHOOSE_IMAGE_ACTION,
 * then hides the loading view. A failed status or empty data sends nothing but still hides the
 * view, unless the activity is finishing.
 */
package d.g.w.filepicker.bridge;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONObject;

@NBSInstrumented
public class VideoResultObserver implements Observer<Result> {
    public final VideoFileObserver outer;

    public VideoResultObserver(VideoFileObserver outer) {
        this.outer = outer;
    }

    @Override
    public void onChanged(@Nullable Result result) {
        if (outer.activity.isFinishing()) {
            return;
        }
        if (result != null && result.getStatus() == 1) {
            // The result data is expected to be a list of JSON objects, as in the multi-file
            // result.
            ArrayList<JSONObject> data = (ArrayList<JSONObject>) result.getData();
            if (data != null && !data.isEmpty()) {
                // Any further objects in the list are ignored.
                JSONObject object = data.get(0);
                // For a non-null element the instanceof test holds, so the text comes from the
                // instrumented toString.
                String content = !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString(object);
                outer.protocol.respond(MediaPickerBridge.CHOOSE_IMAGE_ACTION, content);
            }
        }
        // Reached on every path except an early return for a finishing activity.
        outer.protocol.cancelView.hideLoading();
    }
}
