/*
 * Turns the page's video-edit JSON into a launch of TopicUploadActivity for a result.
 * parseVideoEdit reads the fields, flattens the label array into a comma list, and fills a
 * DalneTiaFile1 from the nested content JSON. It then either starts the upload screen in add mode
 * or passes the single file with its metadata. When that activity returns RESULT_OK for
 * REQUEST_CODE_VIDEO_EDIT, onActivityResult sends an empty result to the page; other outcomes send
 * nothing.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.branch.TopicUploadActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_VIDEO_EDIT")
public class OpenVideoEditProtocol extends BaseProtocol {

    /**
     * Tags both launches, so onActivityResult reports back only for this protocol's upload screen.
     */
    public static final int REQUEST_CODE_VIDEO_EDIT = 20633;

    public Activity activity;

    public OpenVideoEditProtocol(Activity activity, WebClient client) {
        super(activity, client);
        this.activity = activity;
    }

    @Override
    public void handle(String params) {
        parseVideoEdit(params);
    }

    private void parseVideoEdit(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            DalneTiaFile1 camera = new DalneTiaFile1();
            String creatorPuid = json.optString("creatorPuid", "");
            String bbsid = json.optString("bbsid", "");
            String coverUrl = json.optString("coverUrl", "");
            String title = json.optString("title", "");
            String introduce = json.optString("introduce", "");
            String uuid = json.optString("uuid", "");
            // Every label is split on ";" and each piece is appended with a trailing comma, then
            // the final comma is removed. For example, ["a;b","c"] builds "a,b," and then
            // "a,b,c,", which ends as "a,b,c".
            JSONArray labelArray = json.optJSONArray("label");
            StringBuilder tagUuid;
            if (labelArray != null && labelArray.length() > 0) {
                tagUuid = new StringBuilder();
                for (int i = 0; labelArray.length() > i; i++) {
                    String label = labelArray.optString(i);
                    // Labels without ";" are appended whole, empty ones included. For example,
                    // ["","x"] builds "," and then ",x,", which ends as ",x".
                    if (!TextUtils.isEmpty(label) && label.contains(";")) {
                        String[] labels = label.split(";");
                        if (labels != null && labels.length > 0) {
                            for (int j = 0; j < labels.length; j++) {
                                tagUuid.append(labels[j] + ",");
                            }
                        }
                    } else {
                        tagUuid.append(label + ",");
                    }
                }
                if (!TextUtils.isEmpty(tagUuid.toString())) {
                    // Only a trailing comma is stripped, so the joined list never ends with a
                    // separator.
                    String substring = tagUuid.substring(tagUuid.length() - 1, tagUuid.length());
                    if (substring.equals(",")) {
                        tagUuid.deleteCharAt(tagUuid.length() - 1);
                    }
                }
            } else {
                // A missing or empty label array sends an empty tag string.
                tagUuid = new StringBuilder("");
            }
            String operateType = json.optString("operateType", "");
            String content = json.optString("content", "");
            // content is a JSON string nested inside the params. When it is empty, the file
            // carries only puid, the file flag and the thumbnail; when it is not a JSON object,
            // the JSONException stops the call before any launch.
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                String createTime = jsonObject.optString("createTime", "");
                camera.setObjectId(jsonObject.optString("objectId2", ""));
                camera.setSize(jsonObject.optString("fileLength", ""));
                String type = jsonObject.optString("type", "");
                camera.setSuffix(type);
                camera.setResid(jsonObject.optString("resid", ""));
                // The file name joins the title and the type, so a title of "clip" with type "mp4"
                // gives "clip.mp4".
                camera.setName(title + "." + type);
                // videoLength is read as a long. A missing or non-numeric value gives the
                // optLong default of 0 instead of throwing.
                camera.setDuration(jsonObject.optLong("videoLength"));
            }
            camera.setPuid(creatorPuid);
            camera.setIsfile(true);
            camera.setThumbnail(coverUrl);
            // Only the exact operateType "add" selects add mode. In that mode only bbsid and
            // operateType are passed, and the parsed file, introduce, uuid and tags are not used.
            if (!TextUtils.isEmpty(operateType) && TextUtils.equals(operateType, "add")) {
                startUploadForAdd(operateType, bbsid);
            } else {
                List<DalneTiaFile1> list = new ArrayList<>();
                list.add(camera);
                startUploadWithFiles(list, bbsid, introduce, uuid, tagUuid.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startUploadWithFiles(List<DalneTiaFile1> list, String bbsid, String introduce,
                                      String uuid, String tagUuid) {
        Intent intent = new Intent(activity, TopicUploadActivity.class);
        Bundle bundle = new Bundle();
        if (list != null && !list.isEmpty()) {
            // The list is stored as Serializable; the ArrayList built by the caller implements it.
            bundle.putSerializable("selectCloudDiskFile1", (Serializable) list);
        }
        bundle.putString("bbsid", bbsid);
        bundle.putString("introduce", introduce);
        bundle.putInt("videoEdit", 1);
        bundle.putString("uuid", uuid);
        bundle.putString("tagUuid", tagUuid);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_VIDEO_EDIT);
    }

    private void startUploadForAdd(String operateType, String bbsid) {
        Intent intent = new Intent(activity, TopicUploadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bbsid", bbsid);
        bundle.putString("operateType", operateType);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_VIDEO_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and any non-OK result for this one, send nothing to the
        // page.
        if (requestCode == REQUEST_CODE_VIDEO_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                sendResult("");
            }
        }
    }
}
