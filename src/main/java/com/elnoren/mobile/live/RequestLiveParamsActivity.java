package com.elnoren.mobile.live;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.json.GsonFactory;
import app.live.push.LiveLauncher;
import app.net.ApiClient;
import app.net.Resource2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import d.g.w.e1.liveapi.LiveApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from a link that names a live only by stream name and vdoid: loads the live's params
 * from the server, hands them to the launcher and closes.
 */
public class RequestLiveParamsActivity extends BaseActivity {

    private String streamName;
    private String vdoid;
    private boolean launched;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamName = getIntent().getStringExtra("streamName");
        vdoid = getIntent().getStringExtra("vdoid");
        if (StringUtils3.isEmpty(streamName) || StringUtils3.isEmpty(vdoid)) {
            ToastUtils2.showToast(this, R.string.live_params_empty);
            finish();
            return;
        }
        loadLiveParams();
    }

    private void loadLiveParams() {
        ApiClient.withBaseUrl("https://live.example/")
                .create(LiveApi.class)
                .getLiveDetail(streamName, vdoid)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> result) {
                        if (result == null || result.isLoading()) {
                            return;
                        }
                        if (result.isSuccess() && onLiveDetail(result.data)) {
                            return;
                        }
                        if (!result.isSuccess()) {
                            ToastUtils2.showToast(RequestLiveParamsActivity.this, R.string.live_params_load_error);
                        }
                        finish();
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The launchers check status and password with this screen as their lifecycle owner, so it
        // stays until the live screen covers it.
        if (launched) {
            finish();
        }
    }

    /**
     * The reply's "data" holds a JSON string whose "description" is the live's params. Returns
     * whether the live was handed to a launcher.
     */
    private boolean onLiveDetail(String body) {
        String description = null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            description = new JSONObject(jsonObject.getString("data")).optString("description");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        LiveParams params = StringUtils3.isEmpty(description) ? null : GsonFactory.fromJson(description, LiveParams.class);
        if (params == null) {
            ToastUtils2.showToast(this, R.string.live_params_empty);
            return false;
        }
        launched = true;
        // Cloud lives go through the cloud-live launcher, the others open from their JSON.
        if (params.getIsYunShi() == 1) {
            app.course.LiveLauncher.launchLive(this, params, params.getLiveTitle());
        } else {
            String title = StringUtils3.isEmpty(params.getLiveTitle()) ? params.getViewerName() : params.getLiveTitle();
            LiveLauncher.openLiveFromJson(this, description, title);
        }
        return true;
    }
}
