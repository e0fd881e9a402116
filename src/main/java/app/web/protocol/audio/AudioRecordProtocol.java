/*
 * Bridges the page's CLIENT_AUDIO_RECORD calls to the shared AudioRecordManager and
 * AudioUploadManager, or to AudioRecordActivity, and reports status, finished attachments and
 * upload results back through sendResult. handleProtocol copies the request into fields (from,
 * audioType, upload settings, mirror config), and the later callbacks and onActivityResult read
 * those fields, so it has to run first. audioType picks the path: 1 and 2 record in place, 3 is
 * driven step by step by recordstatus, and any other value opens the record activity. Each
 * instance claims the manager with its own recordUuid, which canExit and destory use to tell
 * whether the active recording belongs to it.
 */
package app.web.protocol.audio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.live.dalvifen.VoiceParams;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.main.base.event.OpenRecordPageEvent;
import app.attachment.videoupload.VoiceUploadManager;
import app.datalist.ListRequestCodes;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.webspeed.WebSpeedManager;
import app.json.GsonFactory;
import app.voicerecord.AudioRecordManager;
import app.voicerecord.AudioUploadManager;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_AUDIO_RECORD")
@NBSInstrumented
public class AudioRecordProtocol extends BaseProtocol implements AudioRecordManager.RecordListener, AudioUploadManager.AudioUploadListener {
    /**悬浮窗权限请求*/
    public static final int OVERLAY_PERMISSION_REQUEST = 41010;

    /**
     * Request code used when launching AudioRecordActivity; onActivityResult only treats a result
     * as a recording when it comes back with this code and RESULT_OK.
     */
    public int requestCode = 101;
    /**
     * Copied from the request's "from" value; onActivityResult reads a ThirdCloudData result when
     * it is 1 and an Attachment result otherwise.
     */
    public int from = 0;
    /**
     * Selects every branch in this class; it stays 0 until handleProtocol runs, and 0 means
     * openRecordPage and handleProtocol launch the record activity.
     */
    public int audioType = 0;
    /**
     * Set once the user confirms leaving in the exit dialog; after that canExit returns true
     * without asking again.
     */
    public boolean leaveConfirmed = false;
    /**
     * True from onUploadStart until a failure, a cancel or onAttachmentReady; while it is true,
     * handleProtocol rejects new audioType 1, 2 and 3 requests with a toast.
     */
    public boolean uploading = false;
    public boolean needSyncUpload;
    public String uploadConfig;
    public String uploadParams;
    public MirrorConfig mirrorConfig;
    public VoiceParams.FunConfig funConfig;
    /**
     * Random per instance; handed to the manager as owner and to AudioRecordActivity as
     * "record_uuid".
     */
    public String recordUuid;

    /**
     * Registration here is what lets openRecordPage receive OpenRecordPageEvent; destory undoes
     * it.
     */
    public AudioRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        recordUuid = UUID.randomUUID().toString();
        EventBus.getDefault().register(this);
    }

    @Override
    public void destory() {
        // In audioType 2 the ownership is left alone here; the other types give up this instance's
        // claim on the recorder before the upload manager is released.
        if (audioType != 2) {
            AudioRecordManager.onOwnerStopped(recordUuid);
        }
        AudioUploadManager.getInstance().release();
        EventBus.getDefault().unregister(this);
        super.destory();
    }

    /**
     * Marks the upload as busy so handleProtocol refuses a new recording; the toast is skipped for
     * audioType 2.
     */
    @Override
    public void onUploadStart() {
        uploading = true;
        if (audioType != 2) {
            ToastUtils2.showToast(hostActivity, "录音上传中.....");
        }
    }

    @Override
    public void onUploadFailed() {
        uploading = false;
        AudioRecordManager.onOwnerStopped(recordUuid);
    }

    @Override
    public void onCancelUpload() {
        uploading = false;
        AudioRecordManager.onOwnerStopped(recordUuid);
    }

    public void onFinish() {
        // Passing 0, 0 closes the host page without an exit animation.
        hostActivity.overridePendingTransition(0, 0);
        hostActivity.finish();
    }

    @Subscribe
    public void openRecordPage(OpenRecordPageEvent event) {
        // Only types other than 1, 2 and 3 react, for example 0 or 4, and they reopen the activity
        // with the last parsed from and needSyncUpload.
        if (audioType != 1 && audioType != 2 && audioType != 3) {
            launchRecordActivity(from, needSyncUpload);
        }
    }

    @Override
    public void handleProtocol(String args) {
        try {
            // An empty request is dropped before any field changes, so values from the previous
            // call remain.
            if (StringUtils3.isEmpty(args)) return;
            JSONObject jsonObject = new JSONObject(args);
            from = jsonObject.optInt("from", 0);
            audioType = jsonObject.optInt("audioType", 0);
            int closeAudio = jsonObject.optInt("closeAudio", 0);//是否关闭（1 关闭）
            // Only the value 1 enables sync upload; a missing key or any other number gives false.
            needSyncUpload = jsonObject.optInt("needSyncUpload", 0) == 1;
            uploadConfig = jsonObject.optString("uploadConfig");
            uploadParams = jsonObject.optString("uploadParams");
            int isMirror = jsonObject.optInt("isMirror", 0);
            String fid = jsonObject.optString("fid");
            String mirrorConfigStr = jsonObject.optString("mirrorConfig", "");
            // optString returns an empty string for a missing key, so MirrorConfig is always
            // built, even when the request carries no mirror data.
            mirrorConfig = new MirrorConfig(fid, isMirror, mirrorConfigStr);

            WebSpeedManager.getInstance().saveSpeedClass(hostActivity, "");
            // For audioType 2 the upload listener is registered before the closeAudio shortcut and
            // the busy checks, so upload callbacks reach this instance even when the request only
            // closes audio.
            if (audioType == 2) {
                AudioUploadManager.getInstance().setUploadListener(this);
                if (closeAudio == 1) {
                    AudioUploadManager.getInstance().closeAudio();
                    return;
                }
            }

            // 录音正在进行时，新增录音会被禁止
            if (AudioRecordManager.isOtherRecordActive(hostActivity, recordUuid)) {
                return;
            }

            // Types 1 and 2 share one setup: create the manager only if none exists, claim
            // ownership, push the upload and mirror settings, attach listeners, set the mode, then
            // start.
            if (audioType == 1
                    || audioType == 2) {
                if (uploading) {
                    ToastUtils2.showToast(hostActivity, "有录音正在上传，请稍后再试");
                    return;
                }
                if (AudioRecordManager.getInstance() == null) {
                    AudioRecordManager.create(hostActivity);
                }

                AudioRecordManager.getInstance().setRecordOwner(recordUuid);
                AudioRecordManager.getInstance().setSyncEnabled(needSyncUpload);
                AudioRecordManager.getInstance().setUploadConfigs(uploadConfig);
                AudioRecordManager.getInstance().setExtraParams(uploadParams);
                AudioRecordManager.getInstance().setMirrorConfig(mirrorConfig);

                // audioType 2 sends recorded data to the upload manager's data listener instead of
                // to this class, turns on attach mode and tags the recording with the current
                // millisecond time; funConfig is kept both parsed in the field and as the raw
                // string.
                if (audioType == 2) {
                    String funStr = jsonObject.optString("funConfig");
                    funConfig = GsonFactory.fromJson(funStr, VoiceParams.FunConfig.class);
                    AudioRecordManager.getInstance().setDataListener(AudioUploadManager.getInstance().getDataListener());
                    AudioRecordManager.getInstance().setAttachMode(true);
                    AudioUploadManager.getInstance().setRecordTag(timestampString());
                    AudioUploadManager.getInstance().setFunConfig(jsonObject.optString("funConfig"));
                } else {
                    // audioType 1 receives the record callbacks (time, start, pause, attachment)
                    // on this object.
                    AudioRecordManager.getInstance().setRecordListener(this);
                }
                AudioRecordManager.getInstance().setMode(audioType);

                int managerState = AudioRecordManager.getInstance().getState();
                // Recording is started only when the manager is in neither state 1 nor 4, the two
                // states onTimeUpdate reports as 1 and 2, so a repeated request does not restart
                // it; the overlay request code returns to onActivityResult.
                if (managerState != 1 && managerState != 4) {
                    AudioRecordManager.getInstance().recordForFragment(fragment,
                            OVERLAY_PERMISSION_REQUEST);
                }
            } else if (audioType == 3) {
                if (uploading) {
                    ToastUtils2.showToast(hostActivity, "有录音正在上传，请稍后再试");
                    return;
                }
                // recordstatus drives audioType 3: 1 starts, 2 stops, 3 stops and submits, 4 stops
                // and releases; values above 4 do nothing, and 0 or a missing key also starts.
                int recordStatus = jsonObject.optInt("recordstatus", 0);
                if (recordStatus >= 1) {
                    if (recordStatus == 1) {
                        if (AudioRecordManager.getInstance() == null) {
                            AudioRecordManager.create(hostActivity);
                        } else {
                            // An existing manager already in state 1 is left untouched, keeping
                            // its current owner and settings.
                            if (AudioRecordManager.getInstance().getState() == 1) {
                                return;
                            }
                        }

                        AudioRecordManager.getInstance().setRecordOwner(recordUuid);
                        AudioRecordManager.getInstance().setSyncEnabled(needSyncUpload);
                        AudioRecordManager.getInstance().setUploadConfigs(uploadConfig);
                        AudioRecordManager.getInstance().setExtraParams(uploadParams);
                        AudioRecordManager.getInstance().setMirrorConfig(mirrorConfig);
                        AudioRecordManager.getInstance().setRecordListener(this);
                        AudioRecordManager.getInstance().setMode(audioType);
                        AudioRecordManager.getInstance().recordForFragment(fragment,
                                OVERLAY_PERMISSION_REQUEST);
                    } else if (recordStatus == 2) {
                        // Stops only when the manager exists and is in state 1; otherwise the
                        // request is ignored.
                        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getState() == 1) {
                            AudioRecordManager.getInstance().stopRecording();
                        }
                    } else if (recordStatus == 3) {
                        if (AudioRecordManager.getInstance() != null) {
                            AudioRecordManager.getInstance().stopAndSubmit();
                        }
                    } else if (recordStatus == 4) {
                        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getState() == 1) {
                            AudioRecordManager.getInstance().stopRecording();
                        }
                        // The manager is released even if it was not in state 1, then the page
                        // gets {"recordstatus":4,"recordTime":0}.
                        AudioRecordManager.releaseInstance();
                        sendResult(buildStatusJson(4, 0));
                    }
                } else {
                    // Same setup as recordstatus 1, but without the state 1 check, so it calls
                    // recordForFragment even on a manager already in state 1.
                    if (AudioRecordManager.getInstance() == null) {
                        AudioRecordManager.create(hostActivity);
                    }
                    AudioRecordManager.getInstance().setRecordOwner(recordUuid);
                    AudioRecordManager.getInstance().setSyncEnabled(needSyncUpload);
                    AudioRecordManager.getInstance().setUploadConfigs(uploadConfig);
                    AudioRecordManager.getInstance().setExtraParams(uploadParams);
                    AudioRecordManager.getInstance().setMirrorConfig(mirrorConfig);
                    AudioRecordManager.getInstance().setRecordListener(this);
                    AudioRecordManager.getInstance().setMode(audioType);
                    AudioRecordManager.getInstance().recordForFragment(fragment,
                            OVERLAY_PERMISSION_REQUEST);
                }
            } else if (audioType == 4) {
                // audioType 4 opens the same activity as unknown types; it differs later, when the
                // result is turned into an upload in onActivityResult and onAttachmentReady.
                launchRecordActivity(from, needSyncUpload);
            } else {
                launchRecordActivity(from, needSyncUpload);
            }
        } catch (JSONException e) {
            // Among the calls here only the JSONObject constructor declares this exception, so a
            // malformed string stops before any field is reassigned and is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public boolean canExit() {
        // Only types 1 and 3 guard the exit, and only when this instance owns the manager and it
        // is in state 1 or 4; then the dialog is shown once and false blocks leaving until the
        // user confirms.
        if (audioType == 1
                || audioType == 3) {
            if (AudioRecordManager.getInstance() != null
                    && StringUtils3.isEqual(recordUuid, AudioRecordManager.getRecordOwner()) &&
                    (AudioRecordManager.getInstance().getState() == 1 ||
                            AudioRecordManager.getInstance().getState() == 4)) {
                if (!leaveConfirmed) {
                    showExitDialog();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onUploadResult(String json) {
        // Upload results from AudioUploadManager are forwarded to the page unchanged.
        sendResult(json);
    }

    public void showExitDialog() {

        // For audioType 3 OK stops and submits while staying on the page, with the result arriving
        // in onAttachmentReady, and cancel leaves without submitting; for other types OK leaves
        // and cancel does nothing in its listener.
        String tips = audioType == 3 ? "是否上传录音" : "退出后录音将丢失，且无法恢复哦";

        CustomerDialog customerDialog = new CustomerDialog(hostActivity);
        customerDialog.setMessage(tips);
        customerDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                if (audioType == 3) {
                    // Set before finish so any later canExit check lets the exit through instead
                    // of showing the dialog again.
                    leaveConfirmed = true;
                    hostActivity.finish();
                }
            }
        }).setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                if (audioType == 3) {
                    //end record
                    AudioRecordManager.getInstance().stopAndSubmit();
                } else {
                    leaveConfirmed = true;
                    hostActivity.finish();
                }
            }
        });
        customerDialog.show();
    }

    private void launchRecordActivity(int from, boolean needSyncUpload) {
        // All request settings plus recordUuid travel to AudioRecordActivity in one Bundle; the
        // result comes back to onActivityResult under requestCode.
        Intent intent = new Intent(hostActivity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putInt("audioType", audioType);
        bundle.putString("record_uuid", recordUuid);
        bundle.putBoolean("needSyncUpload", needSyncUpload);
        bundle.putString("uploadConfig", uploadConfig);
        bundle.putString("uploadParams", uploadParams);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        intent.putExtras(bundle);
        getHost().startActivityForResult(intent, requestCode);
        hostActivity.overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a non-OK result for this code, falls to the overlay
        // permission check below.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            if (from == 1) {//选择云盘
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                ThirdCloudData resultData = bundle.getParcelable("resultData");
                if (resultData != null) {
                    sendCloudData(resultData);
                }
            } else {
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    // A fresh cid on every result; for audioType 4 the same cid appears in the
                    // CLIENT_UPLOAD_MEDIA_DATA message (status 0) and in the upload queued one
                    // second later.
                    attachment.setCid(UUID.randomUUID().toString());
                    if (audioType == 4) {
                        String json = buildUploadJson(attachment, 0);
                        if (!StringUtils3.isBlank(json)) {
                            postMessage("CLIENT_UPLOAD_MEDIA_DATA", json);
                        }
                        // The Handler is tied to the current thread's looper, so the queued upload
                        // runs on that thread after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUploadManager.getInstance(hostActivity)
                                        .addVoiceAttachment(attachment, attachment.getCid(),
                                                ListRequestCodes.requestCode32);
                            }
                        }, 1000);
                    } else {
                        Gson gson = GsonProvider.getGson();
                        // For a non-null gson the instanceof test is true, so
                        // NBSGsonInstrumentation.toJson produces the JSON that is returned to the
                        // page.
                        sendResult(!(gson instanceof Gson) ? gson.toJson(attachment) : NBSGsonInstrumentation.toJson(gson, attachment));
                    }
                }
            }
        } else if (requestCode == OVERLAY_PERMISSION_REQUEST) {
            // Returning from the overlay settings screen on API 23 or later: if the permission is
            // granted, recording starts at once; otherwise the manager is released unless a
            // recording is active, and a toast explains the denial. Older versions do nothing
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getContext())) {
                    AudioRecordManager.getInstance().startRecordNow();
                } else {
                    if (!AudioRecordManager.isRecordActive()) {
                        AudioRecordManager.releaseInstance();
                    }
                    Toast.makeText(getContext(),
                            hostActivity.getString(R.string.alert_window_permission_denied),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends html, size and duration of a cloud pick; any exception is swallowed, so nothing
     * reaches the page in that case.
     */
    private void sendCloudData(ThirdCloudData resultData) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("html", resultData.getHtml());
            jo.put("size", resultData.getSize());
            jo.put("duration", resultData.getDuration());
            sendResult(NBSJSONObjectInstrumentation.toString(jo));
        } catch (Exception e) {
        }
    }

    @Override
    public void onTimeUpdate(long ms) {
        if (AudioRecordManager.getInstance() != null) {
            int status;
            // Maps manager state 1 to status 1, state 4 to status 2 and every other state to 0;
            // milliseconds become whole seconds, for example 65432 ms gives recordTime 65.
            if (AudioRecordManager.getInstance().getState() == 1) {
                status = 1;
            } else if (AudioRecordManager.getInstance().getState() == 4) {
                status = 2;
            } else {
                status = 0;
            }
            sendResult(buildStatusJson(status, ms / 1000));
        }
    }

    @Override
    public void onRecordStart() {
        // audioType 1 shows the floating view; audioType 3 instead reports status 1 with the
        // elapsed whole seconds.
        if (audioType == 1) {
            AudioRecordManager.getInstance().showFloatView();
        }
        if (audioType == 3
                && AudioRecordManager.getInstance() != null) {
            sendResult(buildStatusJson(1, AudioRecordManager.getInstance().getElapsedTime() / 1000));
        }
    }

    @Override
    public void onFloatClicked() {

    }

    @Override
    public void onRecordPaused() {
        // Only audioType 3 reports the pause, as status 2 with the elapsed whole seconds.
        if (audioType == 3
                && AudioRecordManager.getInstance() != null) {
            sendResult(buildStatusJson(2, AudioRecordManager.getInstance().getElapsedTime() / 1000));
        }
    }

    @Override
    public void onRecordStopped() {

    }

    @Override
    public void onRecordFinished() {
    }

    @Override
    public void onSaveRequested() {

    }

    @Override
    public void onStartRequested() {

    }

    @Override
    public void onAttachmentReady(Attachment result) {
        // Ownership and the busy flag are cleared before the null check, so even a null result
        // frees the recorder.
        AudioRecordManager.onOwnerStopped(recordUuid);
        uploading = false;
        if (result != null) {
            Gson gson = GsonProvider.getGson();
            // audioType 2 sends nothing here; its result reaches the page through onUploadResult.
            if (audioType != 2) {
                result.setCid(UUID.randomUUID().toString());
                // The JSON is built after the cid is set, so the sent JSON carries the new cid.
                String json = !(gson instanceof Gson) ? gson.toJson(result) : NBSGsonInstrumentation.toJson(gson, result);
                sendResult(json);
                // Unlike the activity path, audioType 4 queues the upload immediately with no
                // delay and no CLIENT_UPLOAD_MEDIA_DATA message.
                if (audioType == 4) {
                    //调用接口上传
                    VoiceUploadManager.getInstance(hostActivity).addVoiceAttachment(result, result.getCid(), ListRequestCodes.requestCode32);
                }
            }
        }
    }

    /**
     * For example buildStatusJson(2, 65) returns {"recordstatus":2,"recordTime":65}.
     */
    private String buildStatusJson(int recordStatus, long duration) {
        JSONObject status = new JSONObject();
        try {
            status.put("recordstatus", recordStatus);
            status.put("recordTime", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(status);
    }

    /**
     * Returns null for a null attachment, which the caller drops through its isBlank check;
     * attachment type 26 maps to 2, 29 to 3 and any other to 0, and the whole attachment is nested
     * under "data" with progress as "status".
     */
    private String buildUploadJson(Attachment result, int progress) {
        if (result == null) {
            return null;
        }
        int aType = 0;
        if (result.getAttachmentType() == 26) {
            aType = 2;
        } else if (result.getAttachmentType() == 29) {
            aType = 3;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cid", result.getCid());
            json.put("type", aType);
            json.put("status", progress);
            Gson gson = GsonProvider.getGson();
            json.put("data", new JSONObject(!(gson instanceof Gson) ? gson.toJson(result) : NBSGsonInstrumentation.toJson(gson, result)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(json);
    }

    public String timestampString() {
        // Current epoch milliseconds as a decimal string, used as the upload record tag.
        return System.currentTimeMillis() + "";
    }
}
