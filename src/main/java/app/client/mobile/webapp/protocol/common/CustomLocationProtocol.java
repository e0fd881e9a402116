package app.client.mobile.webapp.protocol.common;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.imaging.GsonProvider;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_CUSTOM_LOCATION: lets the user pick a place on the map and answers the
 * page with it ("result" 1 and the place as "location"); a cancelled pick answers "result" 0.
 */
@Protocol(name = "CLIENT_CUSTOM_LOCATION")
public class CustomLocationProtocol extends BaseProtocol {

    public final int locationRequestCode = generateRequestCode(MyLocationMapActivity.class.getName());

    public CustomLocationProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        Intent intent = new Intent(activity, MyLocationMapActivity.class);
        startActivityForResult(intent, locationRequestCode);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != locationRequestCode) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            Attachment attachment = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    attachment = attachments.get(0);
                }
            }
            if (attachment != null && attachment.getAtt_map_location() != null) {
                json.put("result", 1);
                json.put("location", new JSONObject(GsonProvider.getGson().toJson(attachment.getAtt_map_location())));
            } else {
                json.put("result", 0);
            }
            sendResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
