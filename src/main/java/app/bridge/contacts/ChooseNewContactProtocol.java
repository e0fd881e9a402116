/*
 * Serves the CLIENT_CHOOSE_NEWCONTACT web call. execute parses the JSON argument, and startChooser
 * launches AddGroupNewMember2Activity with options plus any preselected people and chat ids.
 * onActivityResult then reports the picked people, departments and chat groups back as
 * CLIENT_CHOOSE_CONTACT_RESULT. Preselected people travel through ContactSelectionHolder rather
 * than the intent, and the holder is read back when the result has no selectedItems. Unlike
 * ChooseContactProtocol, choosePerson does not switch screens; it is passed on as an int extra.
 */
package app.bridge.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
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
 * 选择联系人接口
 */
@Protocol(name = "CLIENT_CHOOSE_NEWCONTACT")
@NBSInstrumented
public class ChooseNewContactProtocol extends BaseProtocol {

    public ChooseNewContactProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

//    {
//        "multiple":true,//多选  false为单选
//            "chooseDept": false, //是否可选择部门
//            "deptType":1, //部门type传1或2 仅可选择联系人
//            "chooseChatGroup":0,//默认为0
//            "choosePerson":1,//默认为1
//            "functionalDept":1,//功能性部门
//            "userIds":[],//已选人的ID
//            "chatIds":[]//已选的群聊ID
//     }
    private void startChooser(JSONObject json) {
        // Each launch first resets the holder to an empty list and passes an empty
        // selectedDeptItems list, so no departments are preselected.
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, AddGroupNewMember2Activity.class);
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
        //是否选择功能性部门
        int functionalDept = json.optInt("functionalDept");
        // userIds entries are read as ints, so 42 or "42" becomes puid "42" while a non-numeric
        // entry becomes "0". Only puid is set on each placeholder person.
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
        // The holder keeps the empty list set above unless at least one id was given.
        if (personInfos.size() > 0) {
            ContactSelectionHolder.setPersons(personInfos);
        }
        JSONArray chatIds = json.optJSONArray("chatIds");
        // Stays null when chatIds is absent. Each entry becomes a ConversationInfo that holds only
        // its id, read as a string so numbers are kept as their text.
        ArrayList<ConversationInfo> conversationInfos = null;
        if (chatIds != null) {
            conversationInfos = new ArrayList<>();
            for (int i = 0; i < chatIds.length(); i++) {
                String chatId = chatIds.optString(i);
                ConversationInfo info = new ConversationInfo();
                info.setId(chatId);
                conversationInfos.add(info);
            }
        }
        // The defaults are showChatGroup 0, chooseChatGroup 0 and choosePerson 1; all three are
        // passed on unchanged as int extras.
        int isShowChatGroup = json.optInt("showChatGroup", 0);
        int isChooseChatGroup = json.optInt("chooseChatGroup", 0);
        int isChoosePerson = json.optInt("choosePerson", 1);

        // Only deptType 1 or 2 limits the chooser to people; an absent deptType reads as 0 and
        // allows departments.
        if (deptType == 2 || deptType == 1) {//仅可选择联系人
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
        }

        // Same mode choice as ChooseContactProtocol. multiple=false gives requestCode11 whatever
        // chooseDept says, multiple with chooseDept gives requestCode9, and otherwise the code is
        // requestCode10.
        int i = ListRequestCodes.requestCode10;
        if (!multiple) {
            i = ListRequestCodes.requestCode11;
        } else {
            if (chooseDept) {
                i = ListRequestCodes.requestCode9;
            }
        }

        bundle.putInt("functionalDept", functionalDept);
        bundle.putInt(ListRequestCodes.extraFrom, i);
        bundle.putInt("showChatGroup", isShowChatGroup);
        bundle.putInt("chooseChatGroup", isChooseChatGroup);
        bundle.putInt("choosePerson", isChoosePerson);
        // Chat ids are attached only when at least one was given, so an empty array sends no
        // selectedChatItems extra.
        if (conversationInfos != null && !conversationInfos.isEmpty()) {
            intent.putExtra("selectedChatItems", conversationInfos);
        }
        // The bundle is merged into the same extras that already hold selectedChatItems.
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Codes matched in onActivityResult; startChooser launches with REQUEST_ADD_MEMBER.
     */
    public static final int REQUEST_ADD_MEMBER = 65330;
    public static final int REQUEST_LEAVE_MEMBER = 65331;

    @Override
    public void execute(String arg) {
        // An empty argument returns without launching anything.
        if (TextUtils.isEmpty(arg)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(arg);
            // resetState runs only once the argument parses; a JSONException is logged and nothing
            // is launched.
            resetState();
            startChooser(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results match neither branch and send nothing.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                ArrayList<ContactPersonInfo> data = intent.getParcelableArrayListExtra("selectedItems");
                if (data == null) {
                    // Falls back to the holder filled before launch when selectedItems is absent.
                    data = ContactSelectionHolder.getPersons(true);
                }
                ArrayList<ContactsDepartmentInfo> deptItemDatas = intent.getParcelableArrayListExtra("selectedDeptItems");
                try {
                    JSONObject jsonObject = new JSONObject();
                    Gson gson = GsonProvider.get();
                    if (data != null && !data.isEmpty()) {
                        JSONArray array = new JSONArray();
                        for (ContactPersonInfo personInfo : data) {
                            // Gson renders each item to a string that org.json parses back, so the
                            // output field names follow Gson's mapping of the class.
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

                    // Chat groups are read here and added as chatGroupList; the leave branch below
                    // returns departments only.
                    ArrayList<AttChatGroup> selectedChatGroupItems = intent.getParcelableArrayListExtra("selectedChatGroupItems");
                    if (selectedChatGroupItems != null && !selectedChatGroupItems.isEmpty()) {
                        JSONArray jsonArray = new JSONArray();
                        for (AttChatGroup chatGroup : selectedChatGroupItems) {
                            JSONObject object = new JSONObject(gson.toJson(chatGroup));
                            jsonArray.put(object);
                        }
                        jsonObject.put("chatGroupList", jsonArray);
                    }
                    // With no people, departments or chat groups picked, nothing is sent.
                    if (jsonObject.length() > 0) {
                        sendResult("CLIENT_CHOOSE_CONTACT_RESULT", jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_LEAVE_MEMBER && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // Only departments are read from this result and sent as deptList.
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
