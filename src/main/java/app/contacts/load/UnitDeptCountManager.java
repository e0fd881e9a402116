/*
 * Merges per-unit contact records into one entry per user with a single chosen department
 * description, and rolls department head counts up the department tree of one unit. The two build
 * methods group records by uid, collect each user's unit-to-department pairs in the person's dept
 * map, pick one description from the units marked open in the stored unit list, and sort the
 * result by category. refreshDeptUserCounts reads the stored departments, writes each department's
 * direct count, then walks levels from deepest to shallowest, adds child totals into their
 * parents, saves each updated row and notifies the static listener set. The instance is tied to
 * the current account's puid and is rebuilt when that changes, which also reassigns the static DAO
 * fields.
 */
package app.contacts.load;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.bean.Fid2DeptDescription;

import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.dao.MultipleUnitsDao;
import app.cache.store.Logger2;
import app.datalist.BaseManager;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 获取通讯录人数统计
 */
public class UnitDeptCountManager extends BaseManager {

    public static final String TAG = "UnitDeptCountManager";
    /**
     * Static, so registered listeners survive when getInstance replaces the instance after an
     * account switch.
     */
    public static Set<ContactActionListener> listeners = new HashSet<>();
    /**
     * Static and reassigned by each constructor call, so every instance uses the DAO from the most
     * recent construction.
     */
    public static ContactsDepartmentDao departmentDao;
    public static MultipleUnitsDao multipleUnitsManager;
    /**
     * Cached singleton, valid only while its puid matches the logged-in account's puid.
     */
    public static UnitDeptCountManager instance;
    /**
     * Account puid this instance was built for; getInstance compares it to decide whether to
     * rebuild.
     */
    public String puid;

    /**
     * Binds the instance to one puid and refreshes both static DAO references from the given
     * context.
     */
    public UnitDeptCountManager(Context context, String puid) {
        super(context);
        this.puid = puid;
        departmentDao = ContactsDepartmentDao.getInstance(context);
        multipleUnitsManager = MultipleUnitsDao.getInstance(context);
    }


    /**
     * Reads the current account on every call, so the current account must be non-null. An
     * instance built for another puid is dropped and replaced.
     */
    public static UnitDeptCountManager getInstance(Context context) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The application context is passed so the cached instance holds no Activity.
        // TextUtils.equals also treats two null puids as a match.
        if (instance == null || !TextUtils.equals(instance.puid, puid)) instance = new UnitDeptCountManager(context.getApplicationContext(), puid);
        return instance;
    }

    /**
     * Collapses records with the same uid into one person and sets each person's description to
     * one department name, picked by preferring the logged-in unit, then the person's own unit,
     * then the smallest numeric unit fid. Returns an empty list for null or empty input.
     */
    public List<ContactPersonInfo> buildContactListWithDepts(List<ContactPersonInfo> tempList){
        List<ContactPersonInfo> result = new ArrayList<>();
        if(tempList != null && !tempList.isEmpty()) {
            // Keyed by uid. Records whose unit fid is empty are skipped and never reach the
            // result.
            Map<String, ContactPersonInfo> userTempMap= new HashMap<>();
            for (int i = 0; i < tempList.size(); i++) {
                ContactPersonInfo person = tempList.get(i);
                String uid = person.getUid();
                String fid = person.getUnitFid();
                if (!TextUtils.isEmpty(fid)) {
                    // A unit fid of "-1" moves the record into category 2, which the final sort
                    // places after category 1.
                    if (TextUtils.equals(fid, "-1")) person.setCata(2);
                    ContactPersonInfo tempPerson = userTempMap.get(uid);

                    // Each unit fid maps to that record's description, or to "" when it has none,
                    // so later steps can tell units without a department.
                    if (tempPerson == null) {//第一次添加
                        userTempMap.put(uid, person);
                        if (!TextUtils.isEmpty(person.getDescription())) person.getDeptMap().put(fid, person.getDescription());
                        else person.getDeptMap().put(fid, "");
                    } else {
                        // A category-1 record becomes the stored person even when another record
                        // for the uid came first. It takes over the dept map built so far, so no
                        // unit collected earlier is lost.
                        if (person.getCata() == 1) {//合并部门后以当前联系人为准
                            userTempMap.put(uid, person);
                            if (!TextUtils.isEmpty(person.getDescription())) tempPerson.getDeptMap().put(fid, person.getDescription());
                            else tempPerson.getDeptMap().put(fid, "");
                            // After this line both objects share one map instance, and later
                            // records for this uid add to it through whichever object is stored.
                            person.setDeptMap(tempPerson.getDeptMap());
                        } else {
                            //保留已有联系人，只合并部门
                            userTempMap.put(uid, tempPerson);
                            // A record that is not category 1 only adds its unit and description
                            // to the stored person's map; its other fields are dropped.
                            if (!TextUtils.isEmpty(person.getDescription())) tempPerson.getDeptMap().put(fid, person.getDescription());
                            else tempPerson.getDeptMap().put(fid, "");
                        }
                    }
                }
            }
            // Each person is added to the result whether or not a description is found.
            if(!userTempMap.isEmpty()){
                // Read once per call and used by the sort below to put the logged-in unit first.
                String currentFid = AccountManager.getInstance().getCurrentAccount().getFid();
                for (String uid : userTempMap.keySet()) {
                    ContactPersonInfo person = userTempMap.get(uid);
                    Map<String, String> deptMap = person.getDeptMap();
                    if(deptMap!=null && !deptMap.isEmpty()){
                        StringBuffer fid2desc = new StringBuffer();
                        List<Fid2DeptDescription> sortList = new ArrayList<>();
                        ServiceHub serviceHub = null;
                        boolean isContactOpen = serviceHub.getContactsHelper().isEnabled();
                        // Holds "1" for each configured unit fid counted as open; fids missing
                        // from the unit list are never open.
                        Map<String, String> openMap = new HashMap<>();
                        // 加载单位配置
                        List<MultipleUnitsInfo> multipleUnitsInfoList = null;
                        if (multipleUnitsManager!= null) multipleUnitsInfoList = multipleUnitsManager.getAll();
                        if (multipleUnitsInfoList != null && !multipleUnitsInfoList.isEmpty()) {
                            for (MultipleUnitsInfo unitsInfo : multipleUnitsInfoList) {
                                String openFlag = unitsInfo.getIsOpenUnit();
                                if(isContactOpen){//开关开启时所有单位都视为开放
                                    openMap.put(unitsInfo.getFid(), "1");
                                }else{
                                    if (!TextUtils.isEmpty(openFlag) && TextUtils.equals(openFlag, "1")) openMap.put(unitsInfo.getFid(), "1");
                                }
                            }
                        }
                        // Only units that appear both in this person's dept map and in the open
                        // map can supply the description.
                        List<String> openFidList = new ArrayList<>();
                        for (String fid : deptMap.keySet()) {//遍历所有单位
                            String status = openMap.get(fid);
                            if (!TextUtils.isEmpty(status) && TextUtils.equals(status, "1")) {//通讯录开放单位中存在
                                openFidList.add(fid);
                            }
                        }
                        for (int i = 0; i < openFidList.size(); i++) {//遍历开放单位
                            String openFid = openFidList.get(i);
                            String description = deptMap.get(openFid);
                            // Open units whose description is empty are left out, so every entry
                            // in sortList has text.
                            if (!TextUtils.isEmpty(description)) {
                                Fid2DeptDescription item = new Fid2DeptDescription();
                                item.setFid(openFid);
                                item.setDeptDescription(description);
                                sortList.add(item);
                            }
                        }
                        if(!sortList.isEmpty()){
                            // Order: the logged-in unit first, then the person's own unit fid,
                            // then the rest by ascending numeric fid.
                            Collections.sort(sortList, new Comparator<Fid2DeptDescription>() {
                                @Override
                                public int compare(Fid2DeptDescription t1, Fid2DeptDescription t2) {
                                    if (TextUtils.equals(t1.getFid(), currentFid) && !TextUtils.equals(t1.getFid(), t2.getFid())) return -1;
                                    else if (TextUtils.equals(t2.getFid(), currentFid) && !TextUtils.equals(t1.getFid(), t2.getFid())) return 1; //当前登录单位要靠前
                                    else if (TextUtils.equals(t1.getFid(), person.getUnitFid()) && !TextUtils.equals(t1.getFid(), t2.getFid()) && !TextUtils.equals(t2.getFid(), currentFid)) return -1;
                                    else if (TextUtils.equals(t2.getFid(), person.getUnitFid()) && !TextUtils.equals(t1.getFid(), t2.getFid()) && !TextUtils.equals(t1.getFid(), currentFid)) return 1;
                                    else if (!TextUtils.equals(t1.getFid(), t2.getFid())) return Long.parseLong(t1.getFid()) >= Long.parseLong(t2.getFid()) ? 1 : -1; //非当前登录单位需要比较ID
                                    else return 0;
                                }
                            });
                            // Only the first entry is taken because of the break, so the
                            // description holds a single department name.
                            for (Fid2DeptDescription item : sortList) {
                                if (!TextUtils.isEmpty(item.getDeptDescription())) {
                                    fid2desc.append(item.getDeptDescription() + "；");
                                    break;
                                }
                            }

                            // sortList is non-empty here and every entry has text, so the buffer
                            // is not empty and the trailing separator is removed.
                            if (fid2desc.substring(fid2desc.length() - 1, fid2desc.length()).equals("；")) fid2desc.deleteCharAt(fid2desc.length() - 1);//删除最后一个的；
                            if (!TextUtils.isEmpty(fid2desc.toString())) person.setDescription(fid2desc.toString().trim());//将拼接完的部门名称存进person实例的description中.
                        }else{
                            if (!TextUtils.isEmpty(fid2desc.toString())) person.setDescription(fid2desc.toString().trim());
                        }
                    }else{
                        // A person with no units left gets an empty description instead of keeping
                        // the raw record's text.
                        person.setDescription("");
                    }
                    result.add(person);
                }
            }
            // 先按类别排序，再按拼音和姓名排序
            Collections.sort(result, new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo t1, ContactPersonInfo t2) {
                    // Category ascending, then full pinyin, then name. Any null pinyin or name
                    // skips that key, and the pair may end up equal.
                    int c = t1.getCata();
                    int c2 = t2.getCata();
                    if (c != c2) {
                        return t1.getCata() >= t2.getCata() ? 1 : -1;
                    } else if (t1.getFullpinyin() != null && t2.getFullpinyin() != null && t1.getFullpinyin().compareTo(t2.getFullpinyin()) != 0) {
                        return t1.getFullpinyin().compareTo(t2.getFullpinyin()) >= 0 ? 1 : -1;
                    } else if (t1.getName() != null && t2.getName() != null && t1.getName().compareTo(t2.getName()) != 0) {
                        return t1.getName().compareTo(t2.getName()) >= 0 ? 1 : -1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        // Every person in the result is a record object from the input, changed in place
        // (category, description, dept map).
        return result;
    }

    /**
     * 统计并保存指定单位下各部门的人数
     *
     * @param pid          单位fid
     * @param userCountMap 部门id对应的人数
     * @param r            是否通知监听器
     */
    public void refreshDeptUserCounts(String pid, Map<String, Integer> userCountMap,boolean r) {
        // Holds stored departments except those with custom == 1 or open == 2. Level-1 totals are
        // later written only to departments in this list.
        List<ContactsDepartmentInfo> allDepartmentList = new ArrayList<>();

        List<ContactsDepartmentInfo> departmentList = departmentDao.getAll();
        if (departmentList != null && departmentList.size() > 0) {
            for (int i = 0; i < departmentList.size(); i++) {
                if (departmentList.get(i).getCustom() != 1){//把所有用户自定义去除
                    if(departmentList.get(i).getOpen() != 2){//将open=2的去除
                        allDepartmentList.add(departmentList.get(i));
                    }
                }
            }
        }
        List<ContactsDepartmentInfo> departmentPidList = new ArrayList<>();
        if (allDepartmentList.size() > 0) {
            for (int i = 0; i < allDepartmentList.size(); i++) {
                ContactsDepartmentInfo departmentInfo = allDepartmentList.get(i);
                String depFid = departmentInfo.getFid();
                // Only departments whose fid equals pid are counted; an empty pid means no counts
                // are written and no listener is notified.
                if (!TextUtils.isEmpty(pid) && depFid.equals(pid)) {
                    String depId = departmentInfo.getId();
                    // When the department's first stored record has hideUser == 1, its direct
                    // count is saved as 0 whatever userCountMap holds.
                    boolean depIdHasHideUser = isDeptHidden(depId);
                    if(depIdHasHideUser){//部门隐藏用户时人数记为0
                        departmentInfo.setUsercount(0);
                    }else {
                        // A missing or non-positive entry is stored as 0. userCountMap is keyed by
                        // department id.
                        if (userCountMap.get(depId) != null && userCountMap.get(depId) > 0) {
                            departmentInfo.setUsercount(userCountMap.get(depId));
                        } else {
                            departmentInfo.setUsercount(0);
                        }
                    }
                    Logger2.getLogger().i(TAG, "0-->getAllUnitListDeptData fid：" + depFid + ",name：" + departmentInfo.getId() + ",userCount：" + departmentInfo.getUsercount());
                    // Saves the direct count now, so a department with no child rows keeps this
                    // value after the roll-up.
                    if (departmentDao != null) departmentDao.save(departmentInfo);
                }
                //获取非第一级别的所有部门
                if (departmentInfo.getLevel() != 1 && !TextUtils.isEmpty(pid) && depFid.equals(pid)) departmentPidList.add(departmentInfo);
            }

            // The roll-up and the listener notification run only when the unit has at least one
            // department above level 1.
            if (departmentPidList.size() > 0) {
                //按级别分组
                Map<Integer, List<ContactsDepartmentInfo>> tempMap = new TreeMap<>();
                // Groups departments by level. The TreeMap keeps levels sorted, though
                // sortLevelsDescending reorders them next.
                for (int i = 0; i < departmentPidList.size(); i++) {
                    int level = departmentPidList.get(i).getLevel();
                    List<ContactsDepartmentInfo> tempList = tempMap.get(level);
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                        tempList.add(departmentPidList.get(i));
                        tempMap.put(level, tempList);
                    } else {
                        tempList.add(departmentPidList.get(i));
                    }
                }

                if (tempMap.size() > 0) {
                    // Deepest level first, so each child's usercount is already a full total when
                    // it is added to its parent.
                    Map<Integer, List<ContactsDepartmentInfo>> levelMap = sortLevelsDescending(tempMap);
                    // Maps a parent department id to its direct count plus the usercounts of the
                    // children seen so far.
                    Map<String, Integer> userCountTempMap = new TreeMap<>();
                    for (Integer level : levelMap.keySet()) {
                        List<ContactsDepartmentInfo> depList = levelMap.get(level);
                        if (depList != null && depList.size() > 0) {
                            for (int i = 0; i < depList.size(); i++) {
                                String pidTemp = depList.get(i).getPid();
                                int userCountTemp = depList.get(i).getUsercount();

                                // On the first child of a parent, the parent's own direct count
                                // from userCountMap is added once, unless the parent is hidden.
                                // Later children only add their own totals.
                                if (userCountTempMap.get(pidTemp) == null) {
                                    //当前pid第一次出现，先加上userCountMap中该部门的人数
                                    int count = 0;//添加到当前pid的用户数
                                    if(userCountMap != null && !TextUtils.isEmpty(pidTemp) && userCountMap.get(pidTemp) != null){
                                        boolean depIdHasHideUser = isDeptHidden(pidTemp);
                                        if(!depIdHasHideUser){
                                            count += userCountMap.get(pidTemp);
                                        }
                                    }
                                    // A hidden child still passes on its saved usercount, which
                                    // includes totals rolled up from its children.
                                    count += userCountTemp;
                                    userCountTempMap.put(pidTemp, count);
                                } else {
                                    int count = userCountTempMap.get(pidTemp);
                                    count += userCountTemp;
                                    userCountTempMap.put(pidTemp, count);
                                }
                            }
                        }
                        // Changing the loop variable does not affect iteration; it only selects
                        // the next shallower level so its departments get totals from their
                        // children. Example: C (level 3, 4 users) under B (3 users) gives B 7; B
                        // under A (2 users) gives A 9.
                        level--;
                        // Level 1 is skipped here because departmentPidList excludes level 1;
                        // those totals come from allDepartmentList below.
                        if (level > 1) {//第1级在后面单独处理
                            List<ContactsDepartmentInfo> toSetDepList = levelMap.get(level);
                            if (toSetDepList != null && toSetDepList.size() > 0) {
                                for (ContactsDepartmentInfo dep : toSetDepList) {
                                    Integer userCount = userCountTempMap.get(dep.getId());
                                    if (userCount != null) {
                                        dep.setUsercount(userCount);
                                        departmentDao.save(dep);
                                    }
                                }
                            }
                        }
                    }

                    if (allDepartmentList.size() > 0) {
                        for (ContactsDepartmentInfo dep : allDepartmentList) {
                            // Level-1 departments with no child rows keep the direct count saved
                            // earlier, because they have no key in userCountTempMap.
                            if (dep.getLevel() == 1) {
                                Integer userCount = userCountTempMap.get(dep.getId());
                                if (userCount != null) {
                                    dep.setUsercount(userCount);
                                    Logger2.getLogger().info("1-->getAllUnitListDeptData 单位fid：" + pid + ",部门名称：" + dep.getName() + ",部门数量：" + dep.getUsercount());
                                    departmentDao.save(dep);
                                }
                            }
                        }
                    }
                }
                // Listeners are notified only after every changed department has been saved.
                if(r){
                    notifyListeners();
                }
            }

        }

    }


    /**
     * Returns a copy of the map keyed in descending level order, or null for null or empty input.
     * The lists themselves are shared, not copied.
     */
    public Map<Integer, List<ContactsDepartmentInfo>> sortLevelsDescending(Map<Integer, List<ContactsDepartmentInfo>> levels) {
        if (levels == null || levels.isEmpty()) {
            return null;
        }

        Map<Integer, List<ContactsDepartmentInfo>> sortedLevels = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                // Arguments are swapped so larger levels come first.
                return Integer.compare(o2, o1);
            }
        });

        sortedLevels.putAll(levels);

        return sortedLevels;
    }

    /**
     * Returns false for an empty id or when no record is found. Otherwise the result depends only
     * on the first record returned.
     */
    private boolean isDeptHidden(String depId) {
        List<ContactsDepartmentInfo> departmentListTemp = null;
        if (!TextUtils.isEmpty(depId)) departmentListTemp = departmentDao.findAllById(depId);
        if (departmentListTemp != null && !departmentListTemp.isEmpty()) {
            // 只看第一条记录
            for (ContactsDepartmentInfo departmentInfo : departmentListTemp) {
                // The loop returns on its first pass, so later records with the same id are never
                // checked.
                if (departmentInfo.getHideUser() == 1) {
                    return true;
                } else return false;
            }
        }
        return false;
    }

    /**
     * Backed by a HashSet, so adding the same listener twice registers it once. Listeners are
     * shared by every instance.
     */
    public void addListener(ContactActionListener l) {
        listeners.add(l);
    }

    public void removeListener(ContactActionListener l) {
        listeners.remove(l);
    }

    public void notifyListeners() {
        // Iterates the live set, so a listener that adds or removes listeners during its callback
        // throws ConcurrentModificationException.
        if (listeners != null)
            for (ContactActionListener l : listeners) {
                l.onDeptCountUpdated();
            }
    }


    /**
     * Uses the same uid merge as buildContactListWithDepts, but a unit counts as open only by its
     * own flag, and the description comes from a single pass over the open units. tempList must
     * not be null.
     */
    public List<ContactPersonInfo> buildContactList(List<ContactPersonInfo> tempList){
        List<ContactPersonInfo> infoList = new ArrayList<>();
        Map<String, ContactPersonInfo> userTempMap = new HashMap<>();

        for (int i = 0; i < tempList.size(); i++) {
            ContactPersonInfo person = tempList.get(i);
            String uid = person.getUid();
            String fid = person.getUnitFid();
            if (!TextUtils.isEmpty(fid)) {
                // The "-1" unit fid moves the record into category 2, as in
                // buildContactListWithDepts.
                if (TextUtils.equals(fid, "-1")) person.setCata(2);
                ContactPersonInfo tempPerson = userTempMap.get(uid);
                if (tempPerson == null) { // 第一次添加
                    userTempMap.put(uid, person);
                    if (!TextUtils.isEmpty(person.getDescription())) {
                        person.getDeptMap().put(fid, person.getDescription());
                    } else {
                        person.getDeptMap().put(fid, "");
                    }
                } else {
                    // A category-1 record replaces the stored one and takes over its accumulated
                    // dept map, so units seen before are kept.
                    if (person.getCata() == 1) { // 合并部门后以当前联系人为准
                        userTempMap.put(uid, person);
                        if (!TextUtils.isEmpty(person.getDescription())) {
                            tempPerson.getDeptMap().put(fid, person.getDescription());
                        } else {
                            tempPerson.getDeptMap().put(fid, "");
                        }
                        person.setDeptMap(tempPerson.getDeptMap());
                    } else {
                        // 保留已有联系人，只合并部门
                        userTempMap.put(uid, tempPerson);
                        if (!TextUtils.isEmpty(person.getDescription())) {
                            tempPerson.getDeptMap().put(fid, person.getDescription());
                        } else {
                            tempPerson.getDeptMap().put(fid, "");
                        }
                    }
                }
            }
        }
        // Unit settings are loaded once per call here, not once per person.
        if (!userTempMap.isEmpty()) {
            Map<String,String> openMap= new HashMap<>();
            // 加载单位配置
            List<MultipleUnitsInfo> multipleUnitsInfoList = multipleUnitsManager.getAll();
            // Only units whose isOpenUnit flag equals "1" are open; no global switch is consulted.
            if (multipleUnitsInfoList != null && !multipleUnitsInfoList.isEmpty()) {
                for (MultipleUnitsInfo unitsInfo : multipleUnitsInfoList) {
                    String openFlag = unitsInfo.getIsOpenUnit();
                    if (!TextUtils.isEmpty(openFlag) && TextUtils.equals(openFlag,"1")){//该单位开放
                        openMap.put(unitsInfo.getFid(), "1");
                    }
                }
            }
            for (String uid : userTempMap.keySet()) {
                ContactPersonInfo person = userTempMap.get(uid);
                Map<String, String> deptMap = person.getDeptMap();
                // Open units are listed in the dept map's iteration order, which the selection
                // loop below depends on.
                List<String> openFidList = new ArrayList<>();
                for (String fid : deptMap.keySet()) {
                    String status = openMap.get(fid);
                    if (!TextUtils.isEmpty(status) &&TextUtils.equals(status,"1")) {//单位开放
                        openFidList.add(fid);
                    }
                }
                // Holds at most one entry, the unit picked so far, because every put comes right
                // after clear.
                Map<String, String> sortList = new HashMap<>();//保存选中单位的fid和部门

                // Read once for each person; the current account must be non-null.
                String currentFid = AccountManager.getInstance().getCurrentAccount().getFid();
                // The result depends on list order. A later match on the person's fid or on the
                // logged-in unit replaces any earlier pick, and no other unit replaces it. Among
                // other units, the smallest fid by string comparison is kept, so "10" sorts before "9".
                for (int i = 0; i < openFidList.size(); i++) {
                    String fid = openFidList.get(i);
                    if (TextUtils.equals(person.getFid(), fid)) {//开放单位的fid与联系人的fid相同
                        String department = deptMap.get(fid);
                        person.setDescription(department);
                        sortList.clear();
                        sortList.put(fid, department);
                    } else if (TextUtils.equals(currentFid, fid)) {//开放单位中包含当前登录的单位fid
                        String department = deptMap.get(fid);
                        person.setDescription(department);
                        sortList.clear();
                        sortList.put(fid, department);
                    } else {//其他开放单位
                        // sortList holds one entry, so its first key is the current pick.
                        if (sortList.keySet().size() > 0) {
                            String preHsmapKey= sortList.keySet().iterator().next();
                            // A unit that matched the person's fid or the logged-in unit is never
                            // replaced by another unit in this branch.
                            if (fid.compareTo(preHsmapKey)< 0 && !TextUtils.equals(preHsmapKey, person.getFid()) && !TextUtils.equals(preHsmapKey, currentFid)) {//保留fid较小的单位
                                sortList.clear();
                                sortList.put(fid, deptMap.get(fid));
                            }
                        } else {//第一次加入.
                            sortList.clear();
                            sortList.put(fid, deptMap.get(fid));
                        }
                    }
                }

                // Overwrites any description set inside the loop with the final pick. The
                // description becomes "" when no open unit remains.
                if (!sortList.isEmpty()) {
                    String value= sortList.keySet().iterator().next();
                    person.setDescription(sortList.get(value));
                } else {
                    person.setDescription("");
                }
                infoList.add(person);
            }
        }
        // Sorts only by category. Collections.sort is stable, so people in the same category keep
        // the HashMap key order from the loop above.
        Collections.sort(infoList, new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo t1, ContactPersonInfo t2) {
                int c = t1.getCata();
                int c2 = t2.getCata();
                if (c != c2) {
                    return t1.getCata() >= t2.getCata() ? 1 : -1;
                } else {
                    return 0;
                }
            }
        });
        // Returns an empty list when no record had a unit fid.
        return infoList;
    }

}
