/*
 * Turns a SelPersonInfo selection into the JSON strings or lists that a notice-publishing request
 * carries. There are two families of builders. The first reads one typed list (departments,
 * classes, persons, contacts or chat groups) and emits an ad-hoc map per item. The second, the
 * receiver builders, walks getSelDataInfo and picks a numeric type code and id fields from each
 * item's runtime type. The static receiveMode is shared by every call and, with per-department
 * flags, decides whether a department goes out as type 16 or in the builder's fallback form. Most
 * builders return "" when nothing is built, but the two 20-capped receiver builders return null.
 */
package app.notice.util;

import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import app.cache.store.Logger2;
import app.contacts.ContactManager;
import app.imaging.GsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 构造接口参数的通知工具类
 */
public class NoticeParamUtils {

    public static final String TAG = "NoticeParamUtils";

    /**
     * Static, so one value serves every call in the process; it is 0 until setReceiveMode runs,
     * and the value 1 sends every selected department through the type-16 branch of the three
     * receiver builders.
     */
    public static int receiveMode;

    /**
     * 设置接收方式
     */
    public static void setReceiveMode(int mode) {
        // The receiver builders read receiveMode at call time, so this must run before them; the
        // value then persists for all later calls until set again.
        receiveMode = mode;
    }

    /**
     * 构造接口参数所要的部门json
     */
    public static String buildDeptJson(SelPersonInfo listInfo) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = null;
        // Only departments whose getNoticeReceiveType() is exactly 0 are written, each as a
        // deptId/deptName pair; any other receive type is skipped here.
        for (ContactsDepartmentInfo df : listInfo.list_dept) {
            int type = df.getNoticeReceiveType();
            if (type==0){
                map = new HashMap<String, String>();
                map.put("deptId", df.getId());
                map.put("deptName", df.getName());
                list.add(map);
            }
        }
        // A selection with no such department yields "", not the Gson text "[]".
        if (list.isEmpty()) {
            return "";
        }
        return GsonProvider.getGson().toJson(list);
    }



    /**
     * 构造接口参数所要的班级json(仅构造班级学生的json)
     */
    public static String buildClassJson(SelPersonInfo listInfor) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> maps = null;
        //选择班级
        if (listInfor.list_clazz != null) {
            // Each whole class becomes an entry with an empty studentIds list, which is serialized
            // as an empty array; these entries come before any built from individual students.
            for (int idx = 0; idx < listInfor.list_clazz.size(); idx++) {
                //构建班级id
                maps = new HashMap<>();
                maps.put("classId", listInfor.list_clazz.get(idx).id);
                //班级下的学生列表初始为空
                List<String> students = new ArrayList<>();
                maps.put("studentIds", students);
                list.add(maps);
            }
        }
        //选择学生
        if (listInfor.list_person != null) {
            //用来保留未重复过的classId
            List<String> persons = new ArrayList<>();
            // The first pass collects distinct non-null classIds in first-seen order; contains()
            // keeps duplicates out of persons.
            for (int i = 0; i < listInfor.list_person.size(); i++) {
                String classId = listInfor.list_person.get(i).getClassId();
                //classId=null就给忽略
                if (!persons.contains(classId) && classId != null) {
                    persons.add(classId);
                }
            }
            //persons保留的是所有的并且未重复过的classId 而学生按照每个classId对应学生的puid放
            //一个班级一个Maps集合 学生的puid 用逗号隔开
            for (String className : persons) {
                maps = new HashMap<>();
                maps.put("classId", className);
                StringBuilder studentUid = new StringBuilder("");
                for (int i = 0; i < listInfor.list_person.size(); i++) {
                    if (TextUtils.equals(listInfor.list_person.get(i).getClassId(), className)) {
                        studentUid.append(listInfor.list_person.get(i).getPuid());
                        studentUid.append(",");
                    }
                }
                String studentId = studentUid.toString();
                //去掉最后多余的逗号
                if (studentId.length() >= 1) {
                    studentId = studentId.substring(0, studentId.length() - 1);
                }
                // Here studentIds is a String[], while whole-class entries hold an empty List;
                // Gson's default adapters write both as JSON arrays.
                maps.put("studentIds", studentId.split(","));
                //全部添加带list中
                list.add(maps);
            }
        }
        if (list.isEmpty()) {
            return "";
        }
        return GsonProvider.getGson().toJson(list);
    }


    /**
     * 构造接口所要的PersonId
     */
    public static String buildPersonIdJson(SelPersonInfo listInfo) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = null;
        // Emits id (taken from getUid) and name for each person returned by getPersonList(10); an
        // empty result gives "".
        for (ContactPersonInfo cf : listInfo.getPersonList(10)) {
            map = new HashMap<>();
            map.put("id", cf.getUid());
            map.put("name", cf.getName());
            list.add(map);
        }
        if (list.isEmpty()) {
            return "";
        }
        return GsonProvider.getGson().toJson(list);
    }

    /**
     * 选择联系人构造接口所要的参数
     */
    public static String buildPersonContactJson(SelPersonInfo personInfo) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map;
        for (ContactPersonInfo cf : personInfo.getList_person_all()) {
            map = new HashMap<>();
            //email参数
            if (cf.getEmail() != null && cf.getEmail().length() != 0) {
                map.put("email", cf.getEmail());
            } else {
                map.put("email", "");
            }
            //phone参数
            if (cf.getPhone() != null && cf.getPhone().length() != 0) {
                map.put("phone", cf.getPhone());
            } else {
                map.put("phone", "");
            }
            //fid参数
            if (cf.getFid() != null && cf.getFid().length() != 0) {
                map.put("fid", cf.getFid());
            } else {
                map.put("fid", "");
            }
            //添加name
            map.put("name", cf.getName());
            //puid
            map.put("puid", cf.getPuid());
            list.add(map);
        }
        if (list.isEmpty()) {
            return "";
        }
        return GsonProvider.getGson().toJson(list);
    }


    /**
     * 获取发布接口中的receiver
     */
    public static String buildNoticeReceiverJson(SelPersonInfo obj) {
        // Only two runtime types are accepted: departments that qualify for type 16, and
        // CommonReceiver items. Persons, groups, classes, chat groups and non-qualifying
        // departments leave ns null and are dropped.
        ArrayList<SelReceiverInfo> arrayList = obj.getSelDataInfo();
        final ArrayList<NoticePersonnelInfo> noticePersonnels = new ArrayList<>();

        for (SelReceiverInfo receiver : arrayList) {
            Parcelable vParcel = receiver.getObj();
            NoticePersonnelInfo ns = null;
            if (vParcel instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo department = (ContactsDepartmentInfo) vParcel;
                // getOpen() == 2 is tested first, so ContactManager.isAddressbookUnit is called
                // only for departments whose open value is 2.
                boolean isAddressbookUnit = department.getOpen() == 2 &&
                        ContactManager.isAddressbookUnit(department.getFid());
                Logger2.getInstance().getLogger().i(TAG, "togen_zhinengbumen----"+isAddressbookUnit+"-"+receiveMode
                        +"-"+department.getName()+"-"+department.getId()+"-"+department.getDeptConfigJson());
                // Any one of the three conditions promotes the department to type 16, with its fid
                // as id and its own id moved to ext; for example, receiveMode 0 and receive type 0
                // still qualify if open is 2 and the fid passes the address-book test.
                if(receiveMode == 1 || department.getNoticeReceiveType() == 1 || isAddressbookUnit){
                    ns = new NoticePersonnelInfo();
                    ns.setType(16);
                    ns.setId(department.getFid());
                    ns.setName(department.getName());
                    ns.setExt(department.getId());
                } else {
                    // continue skips both the add and the size check; the check is not needed
                    // because nothing was added.
                    continue;
                }
            } else if (vParcel instanceof CommonReceiver) {
                    CommonReceiver commonReceiver = (CommonReceiver) vParcel;
                    Logger2.getInstance().getLogger().i(TAG,"togen_zhinengbumen----type=" + commonReceiver.getType()
                                               + "-name=" + commonReceiver.getName()
                                               + "-ext=" + commonReceiver.getExt());

                    ns = new NoticePersonnelInfo();
                    // CommonReceiver items carry their own type code, which is copied through
                    // unchanged along with id, name and ext.
                    ns.setType(commonReceiver.getType());
                    ns.setName(commonReceiver.getName());
                    ns.setId(commonReceiver.getId());
                    ns.setExt(commonReceiver.getExt());

            }
            if (ns != null) {
                noticePersonnels.add(ns);
            }
            // The cap is checked after each add. With 25 qualifying items, the loop stops once the
            // 20th is added, and the remaining items are never examined or logged.
            if ((noticePersonnels.size() >= 20)) {
                break;
            }
        }

        // Returns null rather than "" when nothing qualifies, so callers of this class see both
        // empty conventions.
        if (noticePersonnels.isEmpty()) {
            return null;
        }
        return GsonProvider.getGson().toJson(noticePersonnels);
    }

    /**
     * 获取发布接口中的ccreceiver
     */
    public static String buildCcReceiverJson(SelPersonInfo obj) {
        // There is no 20-entry cap here: each selected item adds one element, and type is written
        // as a string such as "1", "2", "3", "4", "6", "16" or the CommonReceiver's own code.
        ArrayList<SelReceiverInfo> arrayListCcReceivers = obj.getSelDataInfo();
        List<Map<String, String>> list = new ArrayList<>();
        for (SelReceiverInfo ccReceiver : arrayListCcReceivers) {
            Parcelable objt = ccReceiver.getObj();
            Logger2.getInstance().getLogger().i(TAG, "tocc----" + objt.toString());
            Map<String, String> maps = null;
            if (objt instanceof ContactPersonInfo) {
                ContactPersonInfo cf = (ContactPersonInfo) objt;
                maps = new HashMap<>();
                maps.put("name", cf.getName());
                maps.put("puid", cf.getPuid());
                maps.put("type", "1");
            } else if (objt instanceof Group) {
                Group group = (Group) objt;
                maps = new HashMap<>();
                maps.put("name", group.getName());
                maps.put("circleId", group.getId());
                maps.put("type", "2");

            } else if (objt instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo department = (ContactsDepartmentInfo) objt;
                maps = new HashMap<>();
                boolean isAddressbookUnit = department.getOpen() == 2 &&
                        ContactManager.isAddressbookUnit(department.getFid());
                Logger2.getInstance().getLogger().i(TAG, "cs_zhinengbumen----"+isAddressbookUnit+"-"+receiveMode
                        +"-"+department.getName()+"-"+department.getId()+"-"+department.getDeptConfigJson());
                // Qualifying departments get the same type-16 shape as in buildNoticeReceiverJson;
                // the others fall back to type "3" keyed by deptId instead of being dropped.
                if(receiveMode == 1 || department.getNoticeReceiveType() == 1 || isAddressbookUnit){
                    maps.put("type", "16");
                    maps.put("id", department.getFid());
                    maps.put("name", department.getName());
                    maps.put("ext", department.getId());
                } else {
                    maps.put("name", department.getName());
                    maps.put("deptId", department.getId());
                    maps.put("type", "3");
                }
            } else if (objt instanceof Clazz) {
                Clazz clazz = (Clazz) objt;
                maps = new HashMap<>();
                maps.put("name", clazz.name);
                maps.put("clazzId", clazz.id);
                maps.put("type", "4");
            } else if (objt instanceof AttChatGroup) {
                AttChatGroup group = (AttChatGroup) objt;
                maps = new HashMap<>();
                maps.put("name", group.getGroupName());
                maps.put("chatId", group.getGroupId());
                maps.put("type", "6");
            } else if (objt instanceof CommonReceiver) {
                CommonReceiver commonReceiver = (CommonReceiver) objt;
                Logger2.getInstance().getLogger().i(TAG,"cs_zhinengbumen----type=" + commonReceiver.getType()
                            + "-name=" + commonReceiver.getName()
                            + "-ext=" + commonReceiver.getExt());

                maps = new HashMap<>();
                // Concatenating with "" turns the int type into its decimal string, so the map
                // stays String-valued.
                maps.put("type", "" + commonReceiver.getType());
                maps.put("id", commonReceiver.getId());
                maps.put("name", commonReceiver.getName());
                maps.put("ext", commonReceiver.getExt());

            }
            list.add(maps);
        }

        if (list.isEmpty()) {
            return "";
        }
        return GsonProvider.getGson().toJson(list);
    }

    /**
     * 获取发布接口中的Receiver至少1个最多20个
     */
    public static ArrayList<NoticePersonnelInfo> buildUploadReceiverList(SelPersonInfo obj) {
        // Builds typed NoticePersonnelInfo objects using the same type codes that the cc builder
        // writes as strings, but stops at 20 entries, as buildNoticeReceiverJson does.
        ArrayList<SelReceiverInfo> arrayList = obj.getSelDataInfo();
        ArrayList<NoticePersonnelInfo> noticePersonnels = new ArrayList<>();

        for(SelReceiverInfo receiver : arrayList){
                Parcelable vParcel = receiver.getObj();
                NoticePersonnelInfo ns = null;
                Logger2.getInstance().getLogger().i(TAG, "getUploadReceiver----" + vParcel.toString());
                if(vParcel instanceof ContactPersonInfo) {
                    ContactPersonInfo cf = (ContactPersonInfo)vParcel;
                    ns = new NoticePersonnelInfo();
                    ns.setType(1);
                    ns.setName(cf.getName());
                    ns.setPuid(cf.getPuid());
                } else if(vParcel instanceof Group) {
                    Group group = (Group)vParcel;
                    ns = new NoticePersonnelInfo();
                    ns.setType(2);
                    ns.setName(group.getName());
                    ns.setCircleId(group.getId());
                } else if(vParcel instanceof ContactsDepartmentInfo) {
                    ContactsDepartmentInfo department = (ContactsDepartmentInfo)vParcel;
                    ns = new NoticePersonnelInfo();
                    boolean isAddressbookUnit = department.getOpen() == 2 &&
                            ContactManager.isAddressbookUnit(department.getFid());
                    Logger2.getInstance().getLogger().i(TAG, "zhinengbumen----"+isAddressbookUnit+"-"+receiveMode
                                +"-"+department.getName()+"-"+department.getId()+"-"+department.getDeptConfigJson());
                    // Uses the same three-way department test; a department that fails it becomes
                    // type 3 with deptId instead of being skipped.
                    if(receiveMode == 1 || department.getNoticeReceiveType() == 1 || isAddressbookUnit){
                        ns.setType(16);
                        ns.setId(department.getFid());
                        ns.setName(department.getName());
                        ns.setExt(department.getId());
                    } else {
                        ns.setType(3);
                        ns.setName(department.getName());
                        ns.setDeptId(department.getId());
                    }
                } else if(vParcel instanceof Clazz) {
                    Clazz clazz = (Clazz)vParcel;
                    ns = new NoticePersonnelInfo();
                    ns.setType(4);
                    ns.setName(clazz.name);
                    ns.setClazzId(clazz.id);
                }
                  else if(vParcel instanceof AttChatGroup) {
                    AttChatGroup group = (AttChatGroup)vParcel;
                    ns = new NoticePersonnelInfo();
                    ns.setType(6);
                    ns.setName(group.getGroupName());
                    ns.setChatId(group.getGroupId());
                }else if(vParcel instanceof CommonReceiver) {
                    CommonReceiver commonReceiver = (CommonReceiver)vParcel;
                    Logger2.getInstance().getLogger().i(TAG, "zhinengbumen----type=" + commonReceiver.getType()
                            + "-name=" + commonReceiver.getName()
                            + "-ext=" + commonReceiver.getExt());

                    ns = new NoticePersonnelInfo();
                    ns.setType(commonReceiver.getType());
                    ns.setName(commonReceiver.getName());
                    ns.setId(commonReceiver.getId());
                    ns.setExt(commonReceiver.getExt());

                }
                // ns stays null only when the item matches none of the six types above, and such
                // items add nothing.
                if (ns != null) {
                    noticePersonnels.add(ns);
                }
                if ((noticePersonnels.size() >= 20)) {
                    break;
                }
        }
        // An empty result becomes null, which buildUploadReceiverJson then passes straight to
        // Gson.
        if (noticePersonnels.isEmpty()) {
            return null;

        }
        return noticePersonnels;
    }


    /**
     * 获取发布接口中的Receiver至少1个最多20个
     */
    public static String buildUploadReceiverJson(SelPersonInfo obj) {
        // Gson serializes a null argument as the text "null", so an empty selection yields the
        // string "null" rather than "" or a Java null.
        return GsonProvider.getGson().toJson(buildUploadReceiverList(obj));
    }


    /**
     * 获取群聊json
     */
    public static String buildChatGroupJson(SelPersonInfo listInfo) {
        List<Map<String,String>> list = new ArrayList<>();
        Map<String,String> map = null;
        // Every chat group gets type "6", the same code the receiver builders use for AttChatGroup
        // items; an empty list gives "".
        for(AttChatGroup chat : listInfo.list_chat_group){
            map = new HashMap<>();
            map.put("name",chat.getGroupName());
            map.put("chatId",chat.getGroupId());
            map.put("type","6");
            list.add(map);
        }
        if(list.isEmpty()){
            return "";
        }
        return GsonProvider.getGson().toJson(list);
    }

}
