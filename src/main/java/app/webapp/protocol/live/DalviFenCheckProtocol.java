/*
 * Handles the web page's CLIENT_VOICE_LIVE_CHECK call, which passes a JSON string holding liveId
 * and synClassroomId. When the voice float window has no live, a dialog the user must answer asks
 * whether to continue the unfinished live. Confirming fetches the unfinished live from the server
 * and, if one is reported, shows it in the float window. Declining finishes the classroom locally
 * and tells the server it is over. If a different live is already in the window, the user only
 * sees a toast. Server results arrive through LiveData observers bound to the protocol's lifecycle
 * owner.
 */
package app.webapp.protocol.live;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.dalvifen.VoiceParams;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.dalvifen.VoiceFloatWindow;
import app.network.api.CourseApi;
import app.popup2.FunManager;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_VOICE_LIVE_CHECK")
@NBSInstrumented
public class DalviFenCheckProtocol extends BaseProtocol {

    public DalviFenCheckProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onProtocolCall(String method) {
        if (activity.isFinishing()) {
            return;
        }
        // The method argument is the JSON payload; empty input ends the call silently.
        if (TextUtils.isEmpty(method)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(method);
            String liveId = json.optString("liveId");
            String synClassroomId = json.optString("synClassroomId");
            // An empty float-window live id means nothing is live right now, so a resume prompt
            // may be offered.
            if (TextUtils.isEmpty(VoiceFloatWindow.getInstance(activity).getLiveId())) {
                // Without a synClassroomId there is nothing to resume or finish, so no dialog
                // appears.
                if (StringUtils2.isEmpty(synClassroomId)) {
                    return;
                }
                confirmResumeLive(liveId, synClassroomId);
            } else {
                // The same liveId already live needs no action; a different one is refused with a
                // toast.
                if (!TextUtils.equals(liveId, VoiceFloatWindow.getInstance(activity).getLiveId())) {
                    ToastUtils2.show(activity, R.string.live_other_living);
                }
            }
        } catch (Exception e) {
            // Malformed JSON ends up here, and the call finishes without any reply.
            e.printStackTrace();
        }
    }

    private void confirmResumeLive(String resumeLiveId, final String resumeSynId) {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.setMessage("你有未结束的速课直播，是否继续？");
        customerDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming does not pass the page's ids on; the server reply decides which live
                // is restored.
                checkUnfinishedLive();
            }
        });
        customerDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining runs finishClassroom, resets the iclass uid to empty, then has
                // submitLive report the end to the server, in that order.
                if (!StringUtils2.isEmpty(resumeSynId)) {
                    FunManager.getInstance().finishClassroom(activity, resumeSynId);
                    FunManager.getInstance().setIclassUid("");
                    submitLive(resumeSynId);
                }
            }
        });
        // The dialog cannot be cancelled, so the user must pick one of the two buttons.
        customerDialog.setCancelable(false);
        customerDialog.show();
    }

    private void checkUnfinishedLive() {
        try {
            CourseApi api = ApiClient.forUrl("https://x.elnoren.com/").create(CourseApi.class);
            api.getUnfinishedLive().observe(getLifecycleOwner(), new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> resource) {
                    // Loading states are skipped; only a final success or error triggers any
                    // action.
                    if (resource.isLoading()) {
                        return;
                    } else if (resource.isSuccess()) {
                        parseUnfinishedLive(resource.data);
                    } else if (resource.isError()) {
                        // On error, handling is handed to FunManager together with the activity.
                        FunManager.getInstance().onCheckError(activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseUnfinishedLive(String resource) {
        try {
            JSONObject jo = new JSONObject(resource);
            // Only result 1 counts as a valid reply. The data object is turned into JSON text and
            // mapped to VoiceParams with the shared Gson.
            if (jo.optInt("result") == 1) {
                Gson gson = GsonProvider.getGson();
                JSONObject dataJO = jo.optJSONObject("data");
                String dataJson = !(dataJO instanceof JSONObject) ? dataJO.toString() :
                        NBSJSONObjectInstrumentation.toString(dataJO);
                VoiceParams data = !(gson instanceof Gson) ? gson.fromJson(dataJson, VoiceParams.class) :
                        NBSGsonInstrumentation.fromJson(gson, dataJson, VoiceParams.class);
                if (data != null) {
                    int hasUnfinishedClassroomLive = data.getHasUnfinishedClassroomLive();
                    // hasUnfinishedClassroomLive must be exactly 1 for the float window to appear;
                    // any other value leaves the screen unchanged.
                    if (hasUnfinishedClassroomLive == 1) {
                        applyVoiceParams(data);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyVoiceParams(VoiceParams voiceParams) {
        // Fun config is applied only when funConfigs exists and funTag is 1, with the iclass uid
        // set before applyFunConfig. The float window is shown either way.
        if (voiceParams.getFunConfigs() != null && voiceParams.getFunConfigs().getFunTag() == 1) {
            FunManager.getInstance().setIclassUid(voiceParams.getFunConfigs().getIclassuid());
            FunManager.getInstance().applyFunConfig(activity, FunManager.parseFunConfig(voiceParams.getFunConfig()));
        }
        VoiceFloatWindow.getInstance(activity).show(voiceParams);
    }

    private void submitLive(final String synClassroomId) {
        // An empty id sends no request.
        if (StringUtils3.isEmpty(synClassroomId)) {
            return;
        }
        try {
            CourseApi sApi = ApiClient.forUrl("https://x.elnoren.com/").create(CourseApi.class);
            sApi.overSyncClassroom(synClassroomId).observe(getLifecycleOwner(), new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> resource) {
                    if (resource.isLoading()) {

                    } else if (resource.isSuccess()) {

                    } else if (resource.isError()) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
