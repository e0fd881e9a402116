/*
 * Bridges the CLIENT_CHOOSE_CONTACT web call to a native picker. execute parses the JSON argument
 * and starts either AddGroupMemberActivity or AddLeaveGroupMemberActivity for a result.
 * onActivityResult turns what comes back into JSON and sends it to the page as
 * CLIENT_CHOOSE_CONTACT_RESULT. ContactSelectionHolder is state shared between the two halves: it
 * is cleared before the chooser opens and read back when the returned intent has no selectedItems.
 * onActivityResult matches on the request code passed at launch, so the two constants must stay in
 * step with the launch calls.
 */
package app.bridge.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CHOOSE_CONTACT")
@NBSInstrumented
public class ChooseContactProtocol extends BaseProtocol {

    public ChooseContactProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * {
     * "multiple":true, //多选
     * "chooseDept": false, //是否可选择部门
     * "deptType":2, //部门type2或1　仅可选择联系人
     * "unitName":"校内", //顶级组织名称
     * "fid":"1000001", //部门id
     * "choosePerson": true or false  false跳转到添加退出成员界面  默认true
     * }
     */


    private void startChooser(JSONObject json) {
        // Each launch resets the holder to an empty list and passes an empty selectedDeptItems
        // list, so nothing starts preselected.
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, AddGroupMemberActivity.class);
        ContactSelectionHolder.setPersons(new ArrayList<ContactPersonInfo>());
        ArrayList<ContactsDepartmentInfo> departmentInfos = new ArrayList<>();
        bundle.putParcelableArrayList("selectedDeptItems", departmentInfos);
        bundle.putInt("NEWJSP", 1);
        //是否多选
        boolean multiple = json.optBoolean("multiple", true);
        //是否选择部门
        boolean chooseDept = json.optBoolean("chooseDept", false);
        //部门类型
        int deptType = json.optInt("deptType");
        //部门id
        String fid = json.optString("fid", "");
        //顶级组织名称
        String unitName = json.optString("unitName", "");


        // fid and unitName default to empty strings when absent and are sent under the extra names
        // fid_mu and topTitle.
        bundle.putString("fid_mu", fid);
        bundle.putString("topTitle", unitName);

        // deptType reads as 0 when it is absent or not numeric. Only an explicit 1 or 2 limits the
        // picker to people and adds the extraFrom3 marker; any other value allows departments too.
        if (deptType == 2 || deptType == 1) {//仅可选择联系人
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
        }

        // Picks the mode code, and single choice takes priority over chooseDept. For example,
        // multiple=false with chooseDept=true still gives requestCode11, while multiple=true with
        // chooseDept=true gives requestCode9. The defaults (multiple true, chooseDept false) give
        // requestCode10.
        int i = ListRequestCodes.requestCode10;
        if (!multiple) {
            i = ListRequestCodes.requestCode11;
        } else {
            if (chooseDept) {
                i = ListRequestCodes.requestCode9;
            }
        }
        bundle.putInt(ListRequestCodes.extraFrom, i);
        intent.putExtras(bundle);
        // This request code is what onActivityResult checks before building personList and
        // deptList.
        getActivity().startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Request codes for the two screens this protocol launches; the same values are declared in
     * the other choose protocols of this package.
     */
    public static final int REQUEST_ADD_MEMBER = 65330;
    public static final int REQUEST_LEAVE_MEMBER = 65331;

    @Override
    public void execute(String arg) {
        // An empty or null argument starts nothing, so the page gets no result.
        if (TextUtils.isEmpty(arg)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(arg);
            // resetState is called only after the argument parses; malformed JSON is logged and
            // nothing else happens.
            resetState();
            // The key check is on the raw text. If the text contains choosePerson anywhere,
            // optBoolean decides, and false or a missing key opens AddLeaveGroupMemberActivity.
            // For example, {"choosePerson":true} or no mention at all opens the chooser.
            if (arg.contains("choosePerson")) {
                boolean choosePerson = json.optBoolean("choosePerson", false);
                if (!choosePerson) {
                    Intent intent = new Intent(context, AddLeaveGroupMemberActivity.class);
                    ArrayList<ContactsDepartmentInfo> departmentInfos = new ArrayList<>();
                    // The leave screen also starts with an empty department list, passed under
                    // DeptItemsData.
                    intent.putParcelableArrayListExtra("DeptItemsData", departmentInfos);
                    getActivity().startActivityForResult(intent, REQUEST_LEAVE_MEMBER);
                } else {
                    startChooser(json);
                }
            } else {
                startChooser(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only OK results are handled; a cancel or any other result code sends nothing to the
        // page.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                ArrayList<ContactPersonInfo> data = intent.getParcelableArrayListExtra("selectedItems");
                if (data == null) {
                    // When the chooser returns no selectedItems extra, the people are taken from
                    // ContactSelectionHolder, which startChooser set before launch.
                    data = ContactSelectionHolder.getPersons(true);
                }
                ArrayList<ContactsDepartmentInfo> deptItemDatas = intent.getParcelableArrayListExtra("selectedDeptItems");
                try {
                    JSONObject jsonObject = new JSONObject();
                    Gson gson = GsonProvider.get();
                    if (data != null && !data.isEmpty()) {
                        JSONArray array = new JSONArray();
                        for (ContactPersonInfo personInfo : data) {
                            // Each item goes through Gson to a JSON string and is parsed back into
                            // an org.json object so it can be added to the JSONArray.
                            JSONObject object = new JSONObject(gson.toJson(personInfo));
                            array.put(object);
                        }
                        jsonObject.put("personList", array);

                    }

                    if (deptItemDatas != null && !deptItemDatas.isEmpty()) {
                        JSONArray array = new JSONArray();
                        for (ContactsDepartmentInfo departmentInfo : deptItemDatas) {
                            JSONObject object = new JSONObject(gson.toJson(departmentInfo));
                            array.put(object);
                        }
                        jsonObject.put("deptList", array);

                    }
                    // If neither list has entries, no result is sent, so an empty selection
                    // produces no callback.
                    if (jsonObject.length() > 0) {
                        sendResult("CLIENT_CHOOSE_CONTACT_RESULT", jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_LEAVE_MEMBER && resultCode == Activity.RESULT_OK) {
            // The leave screen's result carries departments only, sent as deptList under the same
            // result name.
            if (intent != null) {
                ArrayList<ContactsDepartmentInfo> deptItemDatas = intent.getParcelableArrayListExtra("selectedDeptItems");
                try {
                    JSONObject jsonObject = new JSONObject();
                    Gson gson = GsonProvider.get();

                    if (deptItemDatas != null && !deptItemDatas.isEmpty()) {
                        JSONArray array = new JSONArray();
                        for (ContactsDepartmentInfo departmentInfo : deptItemDatas) {
                            JSONObject object = new JSONObject(gson.toJson(departmentInfo));
                            array.put(object);
                        }
                        jsonObject.put("deptList", array);

                    }
                    if (jsonObject.length() > 0) {
                        sendResult("CLIENT_CHOOSE_CONTACT_RESULT", jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
