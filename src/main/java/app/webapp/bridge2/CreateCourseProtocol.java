/*
 * Opens the course creation screen for the web page and sends the created course back to it.
 * handleData reads funTag from the request, starts CreateCourseActivity from the current fragment,
 * and subscribes courseCreatedObserver to the create_course_success channel of LiveDataBus. The
 * first non-null Resource on that channel is serialised with Gson and sent as the result, after
 * which the observer unsubscribes itself. destory also unsubscribes it, so the observer does not
 * outlive the protocol.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.punch.quick.LiveDataBus;
import app.json.GsonFactory;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 创建课程协议
 */
@Protocol(name = "CLIENT_CREATE_COURSE")
public class CreateCourseProtocol extends BaseProtocol {
    public static final int REQUEST_CREATE_COURSE = 33795;
    public CreateCourseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleData(String data) {
        parseFunTag(data);
    }

    private void parseFunTag(String data) {
        // funTag stays 0 when the JSON is malformed, so the creation screen still opens.
        int funTag = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            funTag = jsonObject.optInt("funTag",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openCreateCourse(funTag);
    }

    @Override
    public void destory() {
        super.destory();
        removeCourseObserver();
    }

    private void removeCourseObserver() {
        // The null check covers the bus returning no channel for this key; removal then does
        // nothing.
        if (LiveDataBus.getInstance().get("create_course_success", Resource.class) != null) {
            LiveDataBus.getInstance().get("create_course_success", Resource.class).removeObserver(courseCreatedObserver);
        }
    }

    private void openCreateCourse(int funTag) {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        intent.putExtra("mode", 30721);
        intent.putExtra("funTag", funTag);
        intent.putExtra("folderId","0");
        getFragment().startActivityForResult(intent, REQUEST_CREATE_COURSE);
        // Subscribes after starting the activity, tied to the fragment's lifecycle, and only when
        // the bus returns a channel for the key.
        if (LiveDataBus.getInstance().get("create_course_success", Resource.class) != null) {
            LiveDataBus.getInstance().get("create_course_success", Resource.class).observe(getFragment(), courseCreatedObserver);
        }
    }
    /**
     * Null emissions are skipped, so the observer stays subscribed until a real course arrives.
     */
    public Observer courseCreatedObserver = new Observer<Resource>() {
        @Override
        public void onChanged(@Nullable Resource resource) {
            if (resource != null) {
                sendResult(GsonFactory.toJson(resource));
                removeCourseObserver();
            }
        }
    };
}
