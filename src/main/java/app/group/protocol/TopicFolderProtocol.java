/*
 * Opens the topic list inside one folder. The JSON args supply a board id, a group name and a
 * folder uuid, which are packed into a minimal Group and TopicFolder and passed to the folder
 * screen, which is started for a result. When that screen returns RESULT_OK, the hosting activity
 * also finishes with RESULT_OK, passing the success up one more level.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import app.util2.StringUtils3;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 专题文件夹
 */
@Protocol(name = "CLIENT_OPEN_TOPIC_FOLDER")
public class TopicFolderProtocol extends BaseProtocol {
    /**
     * Kept across calls and never cleared, so each execute appends another folder; on a second
     * call the folderlist extra holds two entries.
     */
    public ArrayList<TopicFolder> folders = new ArrayList<>();

    public TopicFolderProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String args) {
        if(StringUtils3.isEmpty(args)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(args);
            String groupbbsId = object.optString("bbsid");
            String groupName = object.optString("name");
            String folder_uuid= object.optString("folder_uuid");
            Intent intent = new Intent(getActivity(), TopicListInFolderActivity.class);
            Bundle args1= new Bundle();
            args1.putBoolean("group_choiceModel", false);
            Group groupObj = new Group();
            groupObj.setName(groupName);
            groupObj.setBbsid(groupbbsId);
            args1.putParcelable("groupInfo", groupObj);

            TopicFolder folder= new TopicFolder();
            folder.setFolder_uuid(folder_uuid);
            args1.putParcelable("folder", folder);

            folders.add(folder);
            args1.putParcelableArrayList("folderlist", folders);
            intent.putExtras(args1);

            // The request code lets onActivityResult tell this screen's reply apart from others.
            startActivityForResult(intent, TOPIC_FOLDER_REQUEST);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code is only passed to the superclass, and the hosting
        // activity stays open.
        if ( requestCode == TOPIC_FOLDER_REQUEST && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    public static final int TOPIC_FOLDER_REQUEST = 4068;
}
