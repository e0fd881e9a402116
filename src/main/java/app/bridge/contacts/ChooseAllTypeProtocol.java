/*
 * Bridges the web client's CLIENT_CHOOSE_ALLTYPE request to the app's native pickers for people,
 * departments, classes and groups, and sends the picked items back as JSON. execute parses the
 * request into the public fields, then opens a module picker when several sources are enabled, or
 * lets routeByConfig start one specific screen. Each screen is started for a result with a request
 * code, and onActivityResult uses that code to collect the returned extras into a SelPersonInfo.
 * returnSelection turns that selection into one JSON object and sends it as
 * CLIENT_CHOOSE_ALLTYPE_RESULT. The fields only shape the launch extras; the result path reads
 * only the returned Intent.
 */
package app.bridge.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.SelReceiverModuleActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.study.contacts.ui.GroupMemberActivity;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.classtask.HomeworkStudentsFragment;
import app.contacts.selection.ContactSelectionHolder;
import app.imaging.GsonProvider;
import app.util2.NumberUtils;
import app.base2.util.StringUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CHOOSE_ALLTYPE")
@NBSInstrumented
public class ChooseAllTypeProtocol extends BaseProtocol {

    /**
     * The MODE values double as request codes for startActivityForResult and pick the branch in
     * onActivityResult: PERSON for the personnel chooser, CLASS for both course screens, GROUP for
     * group members, DEPT for the contacts screens.
     */
    public static final int MODE_PERSON = 2;

    public static final int MODE_CLASS = 3;

    public static final int MODE_GROUP = 1;

    public static final int MODE_DEPT = 4;

    /**
     * Request code for the module picker opened when several sources are enabled; 0xFF13 (65299)
     * differs from every MODE value, so its result, which already carries a finished
     * SelPersonInfo, is told apart from the single-screen results.
     */
    public static final int REQUEST_PERSON_RECEIVER = 0xFF13;

    // 参数
    public int showContact;
    /**
     * Show flags from the request: only a value of 1 enables a source in routeByConfig, while
     * execute adds up the eight of them to choose between the module picker and direct routing.
     */
    public int showStructures;
    public int showTeam;
    public int showCourse;
    public int showGroup;
    public int showChatGroup;
    public int showMyFollower;
    public int showFollowerMy;
    /**
     * Read from the request key isShowSelAll, not showSelectAll, and forwarded under that same key
     * to the personnel chooser.
     */
    public int showSelectAll; //是否显示全选按钮

    /**
     * Choose flags are compared with 1 to set the choiceMode or choosePersonisShow extra of the
     * launched screen; chooseChatGroup and choosePerson also go to the personnel chooser as raw
     * ints.
     */
    public int chooseUnit;
    public int chooseDept;
    public int chooseClazz;
    public int chooseChatGroup;
    public int chooseGroup;
    public int choosePerson;

    public int multiple;
    /**
     * Forwarded unchanged as an int to the personnel chooser.
     */
    public int functionalDept;

    /**
     * Identifiers are kept as the request's strings, defaulting to empty; routeByConfig converts
     * fid, departmentId, serviceId and classId with NumberUtils.parseInt to choose a screen.
     */
    public String fid;
    public String name;
    public String serviceId;
    public String departmentId;
    public String bbsid;
    public String courseId;
    public String classId;

    public JSONObject jsonParams;

    public ChooseAllTypeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String param) {

        // A null or empty request does nothing: no screen opens and the web client gets no result.
        if (TextUtils.isEmpty(param)) return;

        try {
            JSONObject json = new JSONObject(param);

            // Every key is optional; a missing flag reads as 0, which every routing check treats
            // as disabled.
            showContact = json.optInt("showContact", 0);
            showStructures = json.optInt("showStructures", 0);
            showTeam = json.optInt("showTeam", 0);
            showCourse = json.optInt("showCourse", 0);
            showGroup = json.optInt("showGroup", 0);
            showChatGroup = json.optInt("showChatGroup", 0);
            showMyFollower = json.optInt("showMyFollower", 0);
            showFollowerMy = json.optInt("showFollowerMy", 0);

            chooseUnit = json.optInt("chooseUnit", 0);
            chooseDept = json.optInt("chooseDept", 0);
            chooseClazz = json.optInt("chooseClazz", 0);
            chooseChatGroup = json.optInt("chooseChatGroup", 0);
            chooseGroup = json.optInt("chooseGroup", 0);
            choosePerson = json.optInt("choosePerson", 0);

            multiple = json.optInt("multiple", 0);
            functionalDept = json.optInt("functionalDept", 0);
            showSelectAll = json.optInt("isShowSelAll", 0);


            fid = json.optString("fid", "");
            name = json.optString("name", "");
            serviceId = json.optString("serviceId", "");
            departmentId = json.optString("departmentId", "");

            bbsid = json.optString("bbsid", "");
            courseId = json.optString("courseId", "");
            classId = json.optString("classId", "");

            // Runs after every field is assigned, so it sees the whole parsed request before any
            // screen is launched.
            onParamsParsed();

            // several sources requested: let the user pick a module first
            if (showContact + showStructures + showTeam + showCourse + showGroup + showChatGroup + showMyFollower + showFollowerMy >= 2) {
                // The flags are summed, not counted, so one flag sent as 2 also lands here. For
                // example showContact=1 and showGroup=1 give 2 and open the module picker, while
                // showGroup=1 alone gives 1 and goes to routeByConfig.
                openReceiverModule(json, param);
            } else {
                routeByConfig();
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged; no screen opens and nothing is sent back.
            e.printStackTrace();
        }
    }

    /**
     * Hands the whole raw request string to the module picker as the jsonValue extra, not the
     * parsed fields; its result comes back under REQUEST_PERSON_RECEIVER.
     */
    private void openReceiverModule(JSONObject json, String param) {
        Intent intent = new Intent();
        intent.putExtra("jsonValue", param);
        SelReceiverModuleActivity.startSelReceiver(hostActivity, intent.getExtras(), REQUEST_PERSON_RECEIVER);
    }

    /**
     * Checks the cases in order and opens only the first that matches, so a request with both a
     * group bbsid and a course takes the group path; if none matches, nothing opens. The course
     * cases split on classId being above 0, and the contact cases split on departmentId. showTeam
     * needs fid to parse to exactly -1. The structure cases split on serviceId being 0 and on
     * departmentId; serviceId 0 together with a departmentId above 0 matches no branch.
     */
    private void routeByConfig() {
        if (showGroup == 1 && !StringUtils2.isEmpty(bbsid)) {
            openGroupMembers(bbsid);
        } else if (showCourse == 1 && !StringUtils2.isEmpty(courseId) && NumberUtils.parseInt(classId) > 0) {
            openCourseChooser(classId, courseId);
        } else if (showCourse == 1 && !StringUtils2.isEmpty(courseId) && NumberUtils.parseInt(classId) <= 0) {
            openClazzReceiver(courseId);
        } else if (showContact == 1 && NumberUtils.parseInt(fid) > 0 && NumberUtils.parseInt(departmentId) <= 0) {
            openContactsByFid();
        } else if (showContact == 1 && NumberUtils.parseInt(fid) > 0 && NumberUtils.parseInt(departmentId) > 0) {
            openContactsByDept();
        } else if (showTeam == 1 && NumberUtils.parseInt(fid) == -1 && NumberUtils.parseInt(departmentId) > 0) {
            openRootDepartment();
        } else if (showStructures == 1 && NumberUtils.parseInt(fid) > 0 && NumberUtils.parseInt(serviceId) == 0 && NumberUtils.parseInt(departmentId) <= 0) {
            openChoosePersonnel();
        } else if (showStructures == 1 && NumberUtils.parseInt(fid) > 0 && NumberUtils.parseInt(serviceId) != 0 && NumberUtils.parseInt(departmentId) <= 0) {
            openChoosePersonnelWithDept();
        } else if (showStructures == 1 && NumberUtils.parseInt(fid) > 0 && NumberUtils.parseInt(serviceId) != 0 && NumberUtils.parseInt(departmentId) > 0) {
            openChoosePersonnelWithDeptId();
        }
    }

    /**
     * Opens the member list for bbsid, always in choice mode; choosePerson only toggles
     * choosePersonisShow, and the result comes back under MODE_GROUP.
     */
    private void openGroupMembers(String bbsid) {
        Group group = new Group();
        group.setBbsid(bbsid);
        // The name falls back to an empty string so groupTitle is never null.
        if (!TextUtils.isEmpty(name)) {
            group.setName(name);
        } else {
            group.setName("");
        }
        Intent intent = new Intent(hostActivity, GroupMemberActivity.class);
        Bundle args = new Bundle();
        // The Group was just built with only bbsid and name set, so groupId falls back to an empty
        // string when it has no id.
        args.putString("groupId", !TextUtils.isEmpty(group.getId()) ? group.getId() : "");
        args.putParcelable("group", group);
        args.putString("groupTitle", group.getName());
        args.putBoolean("choiceModel", true);
        if (choosePerson == 1) {
            args.putBoolean("choosePersonisShow", true);
        } else {
            args.putBoolean("choosePersonisShow", false);
        }
        intent.putExtras(args);
        hostActivity.startActivityForResult(intent, MODE_GROUP);
    }

    /**
     * Hosts HomeworkStudentsFragment inside FragmentContainerActivity, naming it through the
     * fragment extra; choiceMode follows choosePerson, and the picked students come back under
     * MODE_CLASS.
     */
    private void openCourseChooser(String classId, String courseId) {
        Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
        Bundle args = new Bundle();
        args.putString("clazzid", classId);
        args.putString("courseid", courseId);
        if (choosePerson == 1) {
            args.putBoolean("choiceMode", true);
        } else {
            args.putBoolean("choiceMode", false);
        }
        intent.putExtras(args);
        intent.putExtra("fragment", HomeworkStudentsFragment.class.getName());
        hostActivity.startActivityForResult(intent, MODE_CLASS);
    }

    /**
     * Lets the user pick classes of the course, with choiceMode from chooseClazz and
     * choosePersonisShow from choosePerson; it shares MODE_CLASS, so its result is read as classes
     * plus persons.
     */
    private void openClazzReceiver(String courseId) {
        Intent intent = new Intent(getContext(), SelClazzReceiverActivity.class);
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        if (chooseClazz == 1) {
            args.putBoolean("choiceMode", true);
        } else {
            args.putBoolean("choiceMode", false);
        }
        if (choosePerson == 1) {
            args.putBoolean("choosePersonisShow", true);
        } else {
            args.putBoolean("choosePersonisShow", false);
        }
        intent.putExtras(args);
        hostActivity.startActivityForResult(intent, MODE_CLASS);
    }

    /**
     * Opens the contacts of unit fid with no department object, titled with name; choiceMode
     * follows chooseDept, and the result comes back under MODE_DEPT.
     */
    private void openContactsByFid() {
        Intent intent = new Intent(hostActivity, ContactsPersonActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        args.putString("topTitle", name);
        args.putString("fid_mu", fid);
        if (chooseDept == 1) {
            args.putBoolean("choiceMode", true);
        } else {
            args.putBoolean("choiceMode", false);
        }
        intent.putExtras(args);
        hostActivity.startActivityForResult(intent, MODE_DEPT);
    }

    /**
     * Same screen as openContactsByFid, but it passes a department built from fid, name and
     * departmentId and sends no topTitle.
     */
    private void openContactsByDept() {
        Intent intent = new Intent(hostActivity, ContactsPersonActivity.class);
        Bundle args = new Bundle();
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setFid(fid);
        dept.setName(name);
        dept.setId(departmentId);
        if (chooseDept == 1) {
            args.putBoolean("choiceMode", true);
        } else {
            args.putBoolean("choiceMode", false);
        }
        args.putParcelable("dept", dept);
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        intent.putExtras(args);
        hostActivity.startActivityForResult(intent, MODE_DEPT);
    }

    /**
     * Like openContactsByDept, but the department's fid is fixed to -1, the same value
     * routeByConfig required for the showTeam case.
     */
    private void openRootDepartment() {
        Intent intent = new Intent(hostActivity, ContactsPersonActivity.class);
        Bundle args = new Bundle();
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setFid("-1");
        dept.setName(name);
        dept.setId(departmentId);
        if (chooseDept == 1) {
            args.putBoolean("choiceMode", true);
        } else {
            args.putBoolean("choiceMode", false);
        }
        args.putParcelable("dept", dept);
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        intent.putExtras(args);
        hostActivity.startActivityForResult(intent, MODE_DEPT);
    }

    /**
     * Launches the personnel chooser with only the unit and title and no choiceMode extra; results
     * come back under MODE_PERSON.
     */
    private void openChoosePersonnel() {
        Intent intent = new Intent(hostActivity, ChooseContactsPersonnelActivity.class);
        Bundle args = new Bundle();
        args.putString("fid_mu", fid);
        args.putString("topTitle", name);
        intent.putExtras(args);
        hostActivity.startActivityForResult(intent, MODE_PERSON);
    }

    /**
     * Used for a non-zero serviceId with no usable department id; choiceMode follows chooseUnit,
     * not chooseDept, and the chat-group, person, functional-department and select-all flags are
     * forwarded as raw ints.
     */
    private void openChoosePersonnelWithDept() {
        Intent intent = new Intent(hostActivity, ChooseContactsPersonnelActivity.class);
        Bundle args = new Bundle();
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setFid(fid);
        dept.setName(name);
        dept.setServiceId(serviceId);
        if (chooseUnit == 1) {
            args.putBoolean("choiceMode", true);
        } else {
            args.putBoolean("choiceMode", false);
        }
        args.putParcelable("dept", dept);
        args.putString("fid_mu", fid);
        args.putString("topTitle", name);
        args.putString("serviceId", serviceId);
        args.putInt("functionalDept", functionalDept);
        args.putInt("showChatGroup", showChatGroup);
        args.putInt("chooseChatGroup", chooseChatGroup);
        args.putInt("choosePerson", choosePerson);
        args.putInt("isShowSelAll",showSelectAll);
        intent.putExtras(args);
        hostActivity.startActivityForResult(intent, MODE_PERSON);
    }

    /**
     * Sends the same extras as openChoosePersonnelWithDept and differs only in also setting
     * departmentId on the dept object.
     */
    private void openChoosePersonnelWithDeptId() {
        Intent intent = new Intent(hostActivity, ChooseContactsPersonnelActivity.class);
        Bundle args = new Bundle();
        ContactsDepartmentInfo deptInfo = new ContactsDepartmentInfo();
        deptInfo.setFid(fid);
        deptInfo.setName(name);
        deptInfo.setServiceId(serviceId);
        deptInfo.setId(departmentId);
        if (chooseUnit == 1) {
            args.putBoolean("choiceMode", true);
        } else {
            args.putBoolean("choiceMode", false);
        }
        args.putString("fid_mu", fid);
        args.putString("topTitle", name);
        args.putParcelable("dept", deptInfo);
        args.putString("serviceId", serviceId);
        args.putInt("functionalDept", functionalDept);
        args.putInt("showChatGroup", showChatGroup);
        args.putInt("chooseChatGroup", chooseChatGroup);
        args.putInt("choosePerson", choosePerson);
        args.putInt("isShowSelAll",showSelectAll);

        intent.putExtras(args);
        hostActivity.startActivityForResult(intent, MODE_PERSON);
    }


    /**
     * Dispatches on the request code used at launch and ignores any result other than RESULT_OK
     * with a non-null Intent. The module picker already returns a finished SelPersonInfo. The
     * other branches build one from the selectedItems extra plus one list of their own: groups for
     * MODE_GROUP, classes for MODE_CLASS, and departments for MODE_PERSON and MODE_DEPT.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERSON_RECEIVER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                SelPersonInfo selPersonInfo = data.getParcelableExtra("selPersonInfo");
                returnSelection(selPersonInfo);
            }
        } else if (requestCode == MODE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    SelPersonInfo selPersonInfo = new SelPersonInfo();
                    ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
                    // When the screen put no person list in the Intent, the picked persons are
                    // read from ContactSelectionHolder instead.
                    if (list == null) list = ContactSelectionHolder.getSelectedPersons(true);
                    ArrayList<Group> list_group = data.getParcelableArrayListExtra("selectedGroupItems");
                    if (list_group != null) {
                        selPersonInfo.list_group.clear();
                        selPersonInfo.list_group.addAll(list_group);
                    }
                    if (list != null) {
                        selPersonInfo.setPersonList(list, 0);
                    }
                    returnSelection(selPersonInfo);
                }
            }
        } else if (requestCode == MODE_CLASS) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    SelPersonInfo selPersonInfo = new SelPersonInfo();
                    // No ContactSelectionHolder fallback on this branch: persons are taken only
                    // from the Intent.
                    ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<Clazz> list_clazz = data.getParcelableArrayListExtra("selectedClazzItems");
                    if (list_clazz != null) {
                        selPersonInfo.list_clazz.clear();
                        selPersonInfo.list_clazz.addAll(list_clazz);
                    }
                    if (list != null) {
                        selPersonInfo.setPersonList(list, 0);
                    }
                    returnSelection(selPersonInfo);
                }
            }
        } else if (requestCode == MODE_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    SelPersonInfo selPersonInfo = new SelPersonInfo();
                    ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
                    if (list == null) list = ContactSelectionHolder.getSelectedPersons(true);
                    ArrayList<ContactsDepartmentInfo> list_dept = data.getParcelableArrayListExtra("selectedDeptItems");
                    // With neither persons (after the holder fallback) nor departments, it returns
                    // without notifying the web client.
                    if (list == null && list_dept == null) return;
                    if (list != null) {
                        selPersonInfo.setPersonList(list, 0);
                    }
                    if (list_dept != null) {
                        // Person results pass true as the second argument, whereas the MODE_DEPT
                        // branch passes false at the same step.
                        selPersonInfo.setDepartmentInfoList(list_dept, true);
                    }
                    returnSelection(selPersonInfo);
                }
            }
        } else if (requestCode == MODE_DEPT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    SelPersonInfo selPersonInfo = new SelPersonInfo();
                    ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
                    if (list == null) list = ContactSelectionHolder.getSelectedPersons(true);
                    ArrayList<ContactsDepartmentInfo> list_dept = data.getParcelableArrayListExtra("selectedDeptItems");
                    if (list == null && list_dept == null) return;
                    if (list != null) {
                        selPersonInfo.setPersonList(list, 0);
                    }
                    if (list_dept != null) {
                        selPersonInfo.setDepartmentInfoList(list_dept, false);
                    }
                    returnSelection(selPersonInfo);
                }
            }
        }
    }

    /**
     * Turns each non-empty list of the selection into its own array (personList, deptList,
     * clazzList, groupList, chatGroupList, structureList); null or empty lists add no key.
     * notifyWeb is the last step in the try, so an exception while building is only logged and no
     * partial result is sent.
     */
    private void returnSelection(SelPersonInfo selPersonInfo) {
        if (selPersonInfo != null) {
            ArrayList<ContactPersonInfo> list_person = selPersonInfo.list_person;
            ArrayList<ContactsDepartmentInfo> list_dept = selPersonInfo.list_dept;
            ArrayList<Clazz> list_class = selPersonInfo.list_clazz;
            ArrayList<Group> list_group = selPersonInfo.list_group;
            ArrayList<AttChatGroup> list_chat_group = selPersonInfo.list_chat_group;
            ArrayList<CommonReceiver> list_common = selPersonInfo.list_common;
            try {
                JSONObject json = new JSONObject();
                GsonProvider.get();
                if (list_person != null && !list_person.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ContactPersonInfo info : list_person) {
                        JSONObject item = new JSONObject();
                        item.put("name", info.getName());
                        item.put("pic", info.getPic());
                        item.put("puid", info.getPuid());
                        jsonArray.put(item);
                    }
                    json.put("personList", jsonArray);
                }
                if (list_dept != null && !list_dept.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ContactsDepartmentInfo info : list_dept) {
                        JSONObject item = new JSONObject();
                        item.put("id", info.getId());
                        item.put("fid", info.getFid());
                        item.put("name", info.getName());
                        item.put("serviceId", info.getServiceId());
                        item.put("type", info.getNoticeReceiveType());
                        item.put("custom", info.getCustom());
                        jsonArray.put(item);
                    }
                    json.put("deptList", jsonArray);
                }
                if (list_class != null && !list_class.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (Clazz info : list_class) {
                        JSONObject item = new JSONObject();
                        item.put("id", info.id);
                        // courseId is added only when the class carries a course, so it may be
                        // absent from an entry.
                        if (info.course != null) {
                            item.put("courseId", info.course.id);
                        }
                        item.put("name", info.name);
                        jsonArray.put(item);
                    }
                    json.put("clazzList", jsonArray);
                }
                if (list_group != null && !list_group.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (Group info : list_group) {
                        JSONObject item = new JSONObject();
                        item.put("id", info.getId());
                        item.put("name", info.getName());
                        item.put("bbsid", info.getBbsid());
                        // pic appears only when the group has a logo image.
                        if (info.getLogo_img() != null) {
                            item.put("pic", info.getLogo_img().getImgUrl());
                        }
                        jsonArray.put(item);
                    }
                    json.put("groupList", jsonArray);
                }
                if (list_chat_group != null && !list_chat_group.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (AttChatGroup info : list_chat_group) {
                        JSONObject item = new JSONObject();
                        item.put("id", info.getGroupId());
                        item.put("name", info.getGroupName());
                        // avatar copies the chat group's picture entries in order and is left out
                        // when there are none.
                        if (info.getListPic() != null && !info.getListPic().isEmpty()) {
                            JSONArray avatarArray = new JSONArray();
                            for (int i = 0; i < info.getListPic().size(); i++) {
                                avatarArray.put(info.getListPic().get(i));
                            }
                            item.put("avatar", avatarArray);
                        }
                        jsonArray.put(item);
                    }
                    json.put("chatGroupList", jsonArray);
                }
                if (list_common != null && !list_common.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (CommonReceiver info : list_common) {
                        JSONObject item = new JSONObject();
                        // Receivers of type 14 send their own id. Every other type sends ext as id
                        // and moves its id into fid; for example, a receiver with id A and ext B
                        // becomes id B, fid A, plus its name.
                        if (info.getType() == 14) {
                            item.put("id", info.getId());
                            item.put("name", info.getName());
                        } else {
                            item.put("id", info.getExt());
                            item.put("fid", info.getId());
                            item.put("name", info.getName());
                        }
                        jsonArray.put(item);
                    }
                    json.put("structureList", jsonArray);
                }
                // If no list added a key, the web client is not notified at all.
                if (json.length() > 0) {
                    notifyWeb("CLIENT_CHOOSE_ALLTYPE_RESULT", NBSJSONObjectInstrumentation.toString(json));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
