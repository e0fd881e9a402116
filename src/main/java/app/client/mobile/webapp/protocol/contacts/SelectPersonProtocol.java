package app.client.mobile.webapp.protocol.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge handler for CLINET_SELECT_PERSON: opens the person chooser ("multiple" for more than one,
 * "fid" and "unitName" for the unit to start in) and answers the page with the chosen people as
 * "personList".
 */
@Protocol(name = "CLINET_SELECT_PERSON")
public class SelectPersonProtocol extends BaseProtocol {

    public final int selectRequestCode = generateRequestCode(AddGroupMemberActivity.class.getName());

    public SelectPersonProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        JSONObject json = new JSONObject();
        if (!StringUtils3.isEmpty(params)) {
            try {
                json = new JSONObject(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ContactSelectionHolder.setPersons(new ArrayList<ContactPersonInfo>());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedDeptItems", new ArrayList<ContactsDepartmentInfo>());
        bundle.putInt("NEWJSP", 1);
        bundle.putString("fid_mu", json.optString("fid", ""));
        bundle.putString("topTitle", json.optString("unitName", ""));
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        boolean multiple = json.optBoolean("multiple", true);
        bundle.putInt(ListRequestCodes.extraFrom, multiple ? ListRequestCodes.requestCode10 : ListRequestCodes.requestCode11);
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, selectRequestCode);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != selectRequestCode || resultCode != Activity.RESULT_OK || intent == null) {
            return;
        }
        ArrayList<ContactPersonInfo> persons = intent.getParcelableArrayListExtra("selectedItems");
        if (persons == null) {
            persons = ContactSelectionHolder.getPersons(true);
        }
        try {
            Gson gson = GsonProvider.get();
            JSONArray array = new JSONArray();
            if (persons != null) {
                for (ContactPersonInfo person : persons) {
                    array.put(new JSONObject(gson.toJson(person)));
                }
            }
            JSONObject result = new JSONObject();
            result.put("personList", array);
            sendResult(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
