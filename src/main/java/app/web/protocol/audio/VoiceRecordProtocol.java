/*
 * Records audio for the web page and returns it encoded. handle logs an event and starts
 * RecorderActivity for a result through the fragment. onActivityResult accepts only request code
 * 100 with RESULT_OK, reads the UploadRecorderInfo from the "args" bundle and passes it to
 * uploadRecording. uploadRecording builds a JSON of the file's type, name, Base64 data, duration
 * and size on a background thread, then hands it to the page on the UI thread.
 */
package app.web.protocol.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elnoren.mobile.graphicwork.RecorderActivity;
import com.elnoren.mobile.graphicwork.UploadRecorderInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.image3.VideoUploadHelper;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.web.page.SessionKeyProvider;
import app.face.collect.ExamLogCollector;

import java.io.File;

import org.json.JSONObject;

/**
 * 打开录音机协议
 *
 */

@Protocol(name = "CLIENT_VOICE_RECORD")
public class VoiceRecordProtocol extends BaseProtocol {

    /**
     * Matches the recorder's result in onActivityResult; other request codes are ignored there.
     */
    public int requestCode = 100;
    public UploadRecorderInfo recorderInfo;
    public Activity hostActivity;

    public VoiceRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.hostActivity = activity;
    }

    private void startRecording() {
        //上报日志
        ExamLogCollector.getInstance().log(SessionKeyProvider.getInstance().getSessionKey(getFragment()), "audio_recorder");
        Intent intent = new Intent(hostActivity, RecorderActivity.class);
        // Launched through getFragment(), so the result comes back through the fragment rather
        // than the activity.
        getFragment().startActivityForResult(intent, requestCode);
    }

    @Override
    public void handle(String msg) {
        startRecording();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && Activity.RESULT_OK == resultCode) {
            // The info is reset before the null check, so a result with no intent leaves an empty
            // info and uploads nothing.
            recorderInfo = new UploadRecorderInfo();
            if (data == null) {
                return;
            }
            Bundle bundle = data.getBundleExtra("args");
            recorderInfo = (UploadRecorderInfo) bundle.get("recorder");
            uploadRecording(recorderInfo);
        }
    }

    private void uploadRecording(final UploadRecorderInfo info) {
        //此处将录音数据返回给网页
        new AsyncTask<Void, String, String>() {

            @Override
            public String doInBackground(Void... params) {
                JSONObject result = new JSONObject();
                File audioFile;
                String audioPath;
                try {
                    audioPath = info.getAudioPath();
                    audioFile = new File(audioPath);
                    String name = audioFile.getName();
                    //获取类型即文件后缀
                    result.put("type", name.substring(name.lastIndexOf(".") + 1));
                    result.put("name", name);
                    // The whole file is read and Base64-encoded in memory on the background
                    // thread.
                    result.put("data", VideoUploadHelper.encodeFileToBase64(info.getAudioPath()));
                    result.put("time", String.valueOf(info.getAudioLegth()));
                    result.put("size", String.valueOf(audioFile.length()));
                    // The JSON goes out through publishProgress so sendResult runs on the UI
                    // thread; any exception skips it, so the page gets no reply, and the returned
                    // empty string is not delivered.
                    publishProgress(NBSJSONObjectInstrumentation.toString(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public void onProgressUpdate(String... values) {
                // Replies to the page under this protocol's own name.
                sendResult(protocolName, values[0]);
            }
        }.execute();
    }
}
