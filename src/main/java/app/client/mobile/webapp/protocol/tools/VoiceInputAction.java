package app.client.mobile.webapp.protocol.tools;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.VoiceInputActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 语音输入：打开语音输入页，录完把录音附件（attachment）和识别文字（speechRecText）回传页面
 */
@Protocol(name = "CLIENT_VOICE_INPUT")
public class VoiceInputAction extends BaseProtocol {

    public static final int REQUEST_VOICE_INPUT = 0xff8c;

    public VoiceInputAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        Intent intent = new Intent(activity, VoiceInputActivity.class);
        startActivityForResult(intent, REQUEST_VOICE_INPUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_VOICE_INPUT || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra("result");
        if (!StringUtils3.isEmpty(result)) {
            sendResult(result);
        }
    }
}
