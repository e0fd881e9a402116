/*
 * Serves the CLIENT_CHOOSE_STRUCTURE web call by launching ChooseContactsPersonnelActivity with
 * options taken from the JSON argument. The picked people, departments and chat groups go back to
 * the page as CLIENT_CHOOSE_CONTACT_RESULT. execute parses the argument and resets state, then
 * startChooser builds the extras and seeds ContactSelectionHolder with any preselected user ids.
 * onActivityResult reads the returned intent and falls back to the holder for people. The flags
 * here are read as ints, not booleans, so the page must send 1 to turn on multiple or department
 * choice.
 */
package app.bridge.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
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

/**
 * 选择组织结构接口
 */
@Protocol(name = "CLIENT_CHOOSE_STRUCTURE")
@NBSInstrumented
public class ChooseStructureProtocol extends BaseProtocol {

    public ChooseStructureProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

//    {
//        "multiple":1,//等于 1:多选
//            "chooseDept":1, //是否可选择部门  1为可以选择部门  0为不可以选择部门
//            "deptType":1, //1或2仅可选择人  0默认可选择人和部门
//            "chooseChatGroup":0,//默认为0
//            "choosePerson":1,//默认为1
//            "functionalDept":1,//功能性部门
//            "fid":'1000001',//部门id
//            "userIds":[''],//已选人id
//            "chatIds":[''],//群聊id
//            "isShowSelAll":1//当前页是否显示全选
//        "fidName":"全部院系"
//     }
    private void startChooser(JSONObject json) {
        // Each launch first clears the holder and passes an empty selectedDeptItems list, so
        // nothing is preselected except the ids read below.
        Intent intent = new Intent(context, ChooseContactsPersonnelActivity.class);
        Bundle bundle = new Bundle();
        ContactSelectionHolder.setPersons(new ArrayList<ContactPersonInfo>());
        ArrayList<ContactsDepartmentInfo> departmentInfos = new ArrayList<>();
        bundle.putParcelableArrayList("selectedDeptItems", departmentInfos);
        bundle.putInt("NEWJSP", 1);
        //是否多选
        int multiple0 = json.optInt("multiple", 0);
        //是否选择部门
        int chooseDept0 = json.optInt("chooseDept", 0);
        //是否显示全选
        int isShowSelAll = json.optInt("isShowSelAll", 0);
        // Only the value 1 turns these flags on. Absent, 0, any other number, or a JSON true all
        // leave single choice with no department choice, because optInt returns 0 for a boolean.
        boolean multiple = multiple0 == 1;
        boolean chooseDept = chooseDept0 == 1;
        //部门类型
        int deptType = json.optInt("deptType", 0);
        //是否选择功能性部门
        int functionalDept = json.optInt("functionalDept", 0);
        // Entries are read as ints: 42 or "42" becomes puid "42", while an empty string, as in the
        // sample above, becomes "0".
        JSONArray userIds = json.optJSONArray("userIds");
        ArrayList<ContactPersonInfo> personInfos = new ArrayList<>();
        if (userIds != null) {
            for (int i = 0; i < userIds.length(); i++) {
                int optInt = userIds.optInt(i);
                ContactPersonInfo info = new ContactPersonInfo();
                info.setPuid(optInt + "");
                personInfos.add(info);
            }
        }
        // Preselected people replace the empty list only when at least one id was read.
        if (personInfos.size() > 0) {
            ContactSelectionHolder.setPersons(personInfos);
        }
        JSONArray chatIds = json.optJSONArray("chatIds");
        // Left null when chatIds is missing, which keeps selectedChatItems off the intent.
        ArrayList<ConversationInfo> conversationInfos = null;
        if (chatIds != null) {
            conversationInfos = new ArrayList<>();
            for (int i = 0; i < chatIds.length(); i++) {
                // Chat ids are kept as given, whether sent as strings or numbers.
                String chatId = chatIds.optString(i);
                ConversationInfo info = new ConversationInfo();
                info.setId(chatId);
                conversationInfos.add(info);
            }
        }
        int isShowChatGroup = json.optInt("showChatGroup", 0);
        int isChooseChatGroup = json.optInt("chooseChatGroup", 0);
        int isChoosePerson = json.optInt("choosePerson", 1);

        // deptType 1 or 2 limits the picker to people and adds the extraFrom3 marker; the default
        // 0 allows both people and departments.
        if (deptType == 2 || deptType == 1) {//仅可选择联系人
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
        }

        // Works out the mode code from the two flags. multiple 0 gives requestCode11 even with
        // chooseDept 1, multiple 1 with chooseDept 1 gives requestCode9, and multiple 1 alone
        // gives requestCode10.
        int i = ListRequestCodes.requestCode10;
        if (!multiple) {
            i = ListRequestCodes.requestCode11;
        } else {
            if (chooseDept) {
                i = ListRequestCodes.requestCode9;
            }
        }

        // fid, fidName and serviceId default to empty strings and are sent as fid_mu, topTitle and
        // serviceId.
        bundle.putString("fid_mu", json.optString("fid", ""));
        bundle.putString("topTitle", json.optString("fidName", ""));
        bundle.putString("serviceId", json.optString("serviceId",""));
        bundle.putInt("functionalDept", functionalDept);
        bundle.putInt(ListRequestCodes.extraFrom, i);
        bundle.putInt("showChatGroup", isShowChatGroup);
        bundle.putInt("chooseChatGroup", isChooseChatGroup);
        bundle.putInt("choosePerson", isChoosePerson);
        // isShowSelAll is passed on as given, and is 0 when absent.
        bundle.putInt("isShowSelAll", isShowSelAll);
        if (conversationInfos != null && !conversationInfos.isEmpty()) {
            intent.putExtra("selectedChatItems", conversationInfos);
        }
        // Merges the bundle into the intent's extras after the chat list is attached.
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Codes checked in onActivityResult; the chooser is launched with REQUEST_ADD_MEMBER.
     */
    public static final int REQUEST_ADD_MEMBER = 65330;
    public static final int REQUEST_LEAVE_MEMBER = 65331;

    @Override
    public void execute(String arg) {
        if (TextUtils.isEmpty(arg)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(arg);
            // resetState runs only after the JSON parses; a malformed argument is logged and
            // nothing opens.
            resetState();
            startChooser(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled; a cancelled chooser sends no reply.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                ArrayList<ContactPersonInfo> data = intent.getParcelableArrayListExtra("selectedItems");
                if (data == null) {
                    // If there is no selectedItems extra, the people are read from the holder
                    // seeded in startChooser.
                    data = ContactSelectionHolder.getPersons(true);
                }
                ArrayList<ContactsDepartmentInfo> deptItemDatas = intent.getParcelableArrayListExtra("selectedDeptItems");
                try {
                    JSONObject jsonObject = new JSONObject();
                    Gson gson = GsonProvider.get();
                    if (data != null && !data.isEmpty()) {
                        JSONArray array = new JSONArray();
                        for (ContactPersonInfo personInfo : data) {
                            // Each item is serialized by Gson and reparsed into an org.json object
                            // so it can join the array.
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

                    // Chat groups come back under selectedChatGroupItems and are sent as
                    // chatGroupList.
                    ArrayList<AttChatGroup> selectedChatGroupItems = intent.getParcelableArrayListExtra("selectedChatGroupItems");
                    if (selectedChatGroupItems != null && !selectedChatGroupItems.isEmpty()) {
                        JSONArray jsonArray = new JSONArray();
                        for (AttChatGroup chatGroup : selectedChatGroupItems) {
                            JSONObject object = new JSONObject(gson.toJson(chatGroup));
                            jsonArray.put(object);
                        }
                        jsonObject.put("chatGroupList", jsonArray);
                    }
                    // An empty selection sends nothing, so the page receives no reply in that
                    // case.
                    if (jsonObject.length() > 0) {
                        sendResult("CLIENT_CHOOSE_CONTACT_RESULT", jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_LEAVE_MEMBER && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // This branch reports departments only, under deptList.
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
