/*
 * Handles the page's CLIENT_COMMON_ATTACHMENT_TRANSFER call. It parses the "attachment" array of
 * the JSON argument into Attachment objects and passes them to AttachmentConverter.open, together
 * with a SourceData whose source type is 9. An empty argument, a missing array or malformed JSON
 * leads to no open call, and JSON errors are only logged.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.attachment.AttachmentParser;
import app.startup.api.AttachmentConverter;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件转移
 */
@Protocol(name = "CLIENT_COMMON_ATTACHMENT_TRANSFER")
public class AttachmentTransferProtocol extends BaseProtocol {

    public AttachmentTransferProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void parseAttachments(String argument) {
        // An empty or null argument returns before any parsing is tried.
        if (StringUtils3.isEmpty(argument)) return;
        try {
            JSONObject object = new JSONObject(argument);
            // getJSONArray throws JSONException when the key is absent or not an array, so that
            // case ends in the catch below; an empty array passes no check and opens nothing.
            JSONArray array = object.getJSONArray("attachment");
            if (null != array && array.length() > 0) {
                ArrayList<Attachment> attachments = new ArrayList<>();
                for (int i = 0, count = array.length(); i < count; i++) {
                    // A non-object entry makes getJSONObject throw, which aborts the whole
                    // transfer rather than skipping that entry.
                    JSONObject jsonObject = array.getJSONObject(i);
                    Attachment attachment = AttachmentParser.fromJsonObject(jsonObject);
                    // Entries the parser returns null for are skipped, so the list handed on can
                    // be shorter than the array or even empty.
                    if (attachment != null) {
                        attachments.add(attachment);
                    }
                }
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(9);
                AttachmentConverter.open(activity,1,sourceData,attachments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String argument) {
        parseAttachments(argument);
    }
}
