package app.client.mobile.webapp.protocol.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicVideoEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.account.UsernameCompletionHelper;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源评论编辑：打开评论编辑框（可带原评论内容），写完把内容回传页面
 */
@Protocol(name = "CLIENT_RESCOMMENT_EDIT")
public class ResCommentEditProtocol extends BaseProtocol {

    public static final int REQUEST_RES_COMMENT = 0xff8a;
    public long randomId = new Random(System.currentTimeMillis()).nextLong();

    public ResCommentEditProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            if (!UsernameCompletionHelper.ensureUserNameCompleted(activity, false)) {
                return;
            }
            JSONObject json = new JSONObject(params);
            // The editor needs a group; the comment belongs to no real one.
            Group group = new Group();
            group.setId(randomId + "");
            Bundle args = new Bundle();
            args.putInt("from", 1);
            args.putInt("commentType", 1);
            args.putInt("inputType", json.optInt("inputType"));
            args.putParcelable("group", group);
            args.putString("hintText", json.optString("hintText"));
            String content = json.optString("content");
            if (!TextUtils.isEmpty(content)) {
                TopicReply reply = new TopicReply();
                reply.setContent(content);
                args.putString("updateUUID", json.optString("uuid"));
                args.putParcelable("editReply", reply);
            }
            Intent intent = new Intent(activity, TopicVideoEditorActivity.class);
            intent.putExtra("args", args);
            startActivityForResult(intent, REQUEST_RES_COMMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_RES_COMMENT || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bundle args = data.getBundleExtra("args");
        String reply = args != null ? args.getString("reply", "") : "";
        if (TextUtils.isEmpty(reply)) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("data", reply);
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
