/*
 * Keeps a local copy of the current account's contact directory in step with the server, stored
 * through DAOs: units, departments, persons and person-department relations. Sync entry points
 * first run initUnitConfigInfoForContact, which clears the progress keys of units whose
 * address-book data type changed. initUnitAndDeptData then runs on a background task and syncs
 * custom departments, the unit list and each unit in turn. For each unit, departments are paged
 * in, then persons and relations are pulled in full from saved cursors, or updated incrementally
 * once a full pull is recorded. Progress is kept in preferences under keys prefixed with puid and
 * the unit fid.
 */
package app.contacts;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactDepartmentInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CataPersons;
import com.elnoren.study.contacts.bean.IncrementalUpdatePerson;
import com.elnoren.study.contacts.bean.UserUnitInfo;
import com.gartetor.to.DeptPh;
import com.gartetor.to.DeptUnit;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;
import com.gartetor.to.TMsg_New;
import com.google.gson.reflect.TypeToken;

import app.api.ApiUrls;
import app.image3.PreferenceUtils;
import app.base2.AppBaseConfig;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.cache.store.Logger2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.dao.MultipleUnitsDao;
import app.contacts.dao.PersonsDeptsDao;
import app.contacts.load.UnitDeptCountManager;
import app.swipeback.AppContext;

import app.async.AsyncCallback;
import app.imaging.GsonProvider;
import app.util2.NumberUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:通讯录管理类
 */
public class ContactManager {
    /**
     * The four DAOs are taken once in the constructor from their getInstance factories.
     * departmentDao and multipleUnitsDao also have static accessors, which the anonymous
     * background tasks below use.
     */
    public ContactsDepartmentDao departmentDao;//部门信息dao
    public ContactPersonInfoDao contactPersonDao;
    public MultipleUnitsDao multipleUnitsDao;
    public PersonsDeptsDao personsDeptsDao;
    /**
     * The account this instance was built for. It prefixes every preference key written here.
     * Before each recursive page request the code checks that it still equals the current
     * account's puid, and stops the chain if the user has switched accounts.
     */
    public String puid;
    /**
     * The context given to the constructor; getInstance passes the application context. It is used
     * for preferences, network checks and string resources.
     */
    public Context appContext;

    /**
     * Cached instance. getInstance replaces it whenever the current account's puid differs from
     * the one it holds.
     */
    public static ContactManager instance;
    /**
     * Gets true after a full sync in which the unit list came back with result 1. It gets false
     * when that list failed or, from fetchSyncState, when there is no network. Failures of single
     * units do not change the posted value.
     */
    public MutableLiveData<Boolean> syncState = new MutableLiveData<>();
    /**
     * Static, so instances built for different accounts share it. initUnitAndDeptData sets it
     * inside its background task and refuses a new run while it is true. reloadMultipleUnits and
     * loadContactTeamData answer their callback with null while it is true.
     */
    public static boolean syncing = false;//正在同步数据

    public static final String TAG = "ContactManager";
    /**
     * Stored as puid + "_" + this key. It holds the code that syncCustomDepts sends with its first
     * page, and loadContactTeamData removes it.
     */
    public static final String SP_KEY_TEAM_DEPT_MD5 = "sp_key_teamDept_md5";
    /**
     * Appended after puid + "_" + unitFid, so each unit keeps its own department code.
     */
    public static final String SP_KEY_UNITS_DEPT_MD5 = "sp_key_unitsDept_md5";
    /**
     * Page size for every department request in both the page-number and the offset paths.
     */
    public static final int DEPT_PAGE_SIZE = 1000;
    /**
     * Page size for incremental change requests. incrementalUpdateByUnit passes it again on every
     * following page.
     */
    public static final int INCREMENTAL_PAGE_SIZE = 300;
    /**
     * Page size for person and relation pages. loadPersonsDeptsPage uses it for every page after
     * the first, whatever num it was first called with.
     */
    public static final int PERSON_PAGE_SIZE = 1000;
    /**
     * Stored as puid + "_" + this key. It is true once a first sync finished with every unit
     * succeeding, and false when one failed. syncContactData reruns the first-sync path while it
     * is not true.
     */
    public static final String third_syncContact_Key = "third_syncContact";
    /**
     * Holds the JSON of the last unit config list seen. Unlike the other keys it has no puid
     * prefix, so all accounts on the device share it. isAddressbookUnit parses it on every call.
     */
    public static final String UNIT_CONFIG_INFOS_KEY = "sp_tag_unit_config_infos";

    /**
     * Reads the current account on every call, so an account switch yields a fresh instance whose
     * keys use the new puid. Example: instance built for puid "A" while the current account is now
     * "B" → new ContactManager(appContext, "B") replaces it. Only the application context is kept.
     */
    public static ContactManager getInstance(Context context) {
        final String newPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (null == instance || !TextUtils.equals(instance.puid, newPuid)) {
            instance = new ContactManager(context.getApplicationContext(), newPuid);
        }
        return instance;
    }

    /**
     * After this, the next getInstance builds a new instance even for the same account.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * The DAOs come from their own singleton factories, so instances built for different accounts
     * work on the same DAO objects.
     */
    public ContactManager(Context context, String puid) {
        this.appContext = context;
        this.puid = puid;
        departmentDao = ContactsDepartmentDao.getInstance(context);
        contactPersonDao = ContactPersonInfoDao.getInstance(context);
        multipleUnitsDao = MultipleUnitsDao.getInstance(context);
        personsDeptsDao = PersonsDeptsDao.getInstance(context);
    }

    /**
     * description 初始化单位部门用户配置信息
     */
    public void initUnitConfigInfoForContact(TaskCallback<Boolean> callback) {
        // Runs on the secondary executor. When a callback is given it ends with onComplete(true),
        // whether config was present, absent or an exception was caught along the way. This lets
        // the chained sync in syncAfterUnitConfig proceed in every case.
        Logger2.getLogger().i(TAG, "initUnitConfigInfoForContact..");

        TaskExecutor.getSecondary().create(() -> {
            try {

                // With no config on the account, nothing is compared or stored and the callback
                // still gets true.
                List<UnitConfigInfo> list = AccountManager.getInstance().getCurrentAccount().getUnitConfigInfos();
                if (null == list) {
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                    return null;
                }

                List<UnitConfigInfo> spList = new ArrayList<>();
                // A parse failure of the stored copy is only logged. It leaves spList empty, which
                // takes the first-run branch below.
                try {
                    String oldString = PreferenceUtils.getString(appContext, UNIT_CONFIG_INFOS_KEY, "");
                    if (!TextUtils.isEmpty(oldString)) {
                        Type type = new TypeToken<List<UnitConfigInfo>>() {
                        }.getType();
                        List<UnitConfigInfo> infoList = GsonProvider.getGson().fromJson(oldString, type);
                        if (infoList != null) {
                            spList.addAll(infoList);
                        }
                    }
                } catch (Exception e) {
                    Logger2.getLogger().i(TAG, "initUnitConfigInfoForContact e1= " + e);
                }

                // No stored copy: every unit whose address-book data type is 1 has its progress
                // keys cleared. Its next sync then starts from empty cursors on the endpoints that
                // isAddressbookUnit selects for type 1. Units of other types keep their progress.
                if (spList.size() == 0) {
                    for (UnitConfigInfo infoBean : list) {
                        if (null == infoBean) {
                            continue;
                        }
                        if (infoBean.getAddressbookDataType() != 1) {
                            continue;
                        }
                        Logger2.getLogger().i(TAG, "initUnitConfigInfoForContact first clear = " + infoBean.getFid());
                        clearLocalFlags(infoBean.getFid() + "");
                    }
                } else {
                    // With a stored copy, only units whose type differs from the stored entry with
                    // the same fid are cleared. Example: stored {fid 10, type 0} and now {fid 10,
                    // type 1} → the keys of unit "10" are removed. A fid absent from the stored
                    // copy is not cleared.
                    for (UnitConfigInfo infoBean : list) {
                        if (null == infoBean) {
                            continue;
                        }

                        for (UnitConfigInfo infoLocal : spList) {
                            if (null == infoLocal) {
                                continue;
                            }
                            //通讯录数据类型变更时清除本地同步标记，重新同步
                            if (infoLocal.getFid() == infoBean.getFid() && infoBean.getAddressbookDataType() != infoLocal.getAddressbookDataType()) {
                                Logger2.getLogger().i(TAG, "initUnitConfigInfoForContact sp clear = " + infoBean.getFid());
                                clearLocalFlags(infoBean.getFid() + "");
                            }

                        }
                    }
                }

                // Written after the clearing, so the next call compares against this list and
                // isAddressbookUnit already reports the new types.
                String jsonStr = GsonProvider.getGson().toJson(list);
                PreferenceUtils.putString(appContext, UNIT_CONFIG_INFOS_KEY, jsonStr);
            } catch (Exception e) {
                Logger2.getLogger().i(TAG, "initUnitConfigInfoForContact e2= " + e);
            }
            Logger2.getLogger().i(TAG, "initUnitConfigInfoForContact finish");
            if (callback != null) {
                callback.onComplete(true);
            }
            return null;
        }).execute();
    }

    //增量更新单位的用户部门关系
    private void incrementalUpdateByUnit(String unitFid, int num, long offsetValue, String offsetAuxValue, boolean isSaveTime) {
        // Pulls one page of changes after the cursor (offsetValue, offsetAuxValue), applies it,
        // saves the new cursor and recurses for the next page. A network error or empty body ends
        // the chain silently. The stored cursor is left as it was, so the next sync repeats the
        // same request.
        Logger2.getLogger().i(TAG, "incrementalUpdateByUnit unitFid = " + unitFid + ";" + offsetValue + ";" + offsetAuxValue);

        String url = buildUnitDeptUrl(puid, unitFid, num, offsetValue, offsetAuxValue);
        String jsonString = null;
        try {
            jsonString = HttpHelper.getText(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        boolean isSuccess;

        try {
            JSONObject obj = new JSONObject(jsonString);

            int result = obj.optInt("result");
            if (result == 1) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    int lastPage = data.optInt("lastPage");
                    String mLastAuxValue = data.optString("lastAuxValue");
                    long mLastValue = data.optLong("lastValue");
                    JSONArray putRelationsArr = data.optJSONArray("list");

                    if (putRelationsArr != null) {
                        List<IncrementalUpdatePerson> putRelations = new ArrayList<>();
                        putRelations = GsonProvider.getGson().fromJson(putRelationsArr.toString(), new TypeToken<List<IncrementalUpdatePerson>>() {
                        }.getType());

                        // Once an entry fails, isSuccess stays false and the remaining entries of
                        // this page are no longer applied. Entries whose type is neither "1" nor
                        // "2" are ignored. An empty or absent list counts as success.
                        if (putRelations != null && putRelations.size() > 0) {
                            isSuccess = true;
                            for (IncrementalUpdatePerson person : putRelations) {
                                if (person == null) {
                                    continue;
                                }

                                if (TextUtils.equals(person.getType(), "1")) { // 修改人员基础信息

                                    if (isSuccess) {
                                        isSuccess = applyIncrementalPerson(person, unitFid);
                                    }

                                } else if (TextUtils.equals(person.getType(), "2")) { // 修改人员部门关系

                                    if (isSuccess) {
                                        isSuccess = applyIncrementalRelation(person, unitFid);
                                    }

                                }
                            }
                        } else {
                            isSuccess = true;
                        }
                    } else {
                        isSuccess = true;
                    }

                    Logger2.getLogger().i(TAG, "----incrementalUpdateByUnit----isSuccess===" + isSuccess + "====isSaveTime===" + isSaveTime + "====unitFid===" + unitFid);

                    // The cursor is saved only when this page and every earlier page of the chain
                    // succeeded; isSaveTime carries that state forward. A zero lastValue or empty
                    // lastAuxValue leaves the matching key untouched.
                    if (isSuccess && isSaveTime) {
                        if (mLastValue > 0) {
                            Logger2.getLogger().i(TAG, "incrementalUpdateByUnit put _lastGetTime" + mLastValue);
                            PreferenceUtils.put(appContext, puid + "_" + unitFid + "_lastGetTime", mLastValue);
                        }
                        if (!TextUtils.isEmpty(mLastAuxValue)) {
                            PreferenceUtils.putString(appContext, puid + "_" + unitFid + "_lastAuxValue", mLastAuxValue);
                        }
                    }

                    // After a failed page the chain still continues, but later cursors are no
                    // longer saved. The next sync then restarts from the last cursor saved before
                    // the failure and replays those pages.
                    isSaveTime = isSuccess && isSaveTime;

                    // Continues only while the server says this is not the last page and returned
                    // both cursor parts. Each further page adds one level of recursion.
                    if (lastPage != 1 && !TextUtils.isEmpty(mLastAuxValue) && mLastValue > 0) {
                        if (!TextUtils.equals(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
                            return;
                        }
                        incrementalUpdateByUnit(unitFid, INCREMENTAL_PAGE_SIZE, mLastValue, mLastAuxValue, isSaveTime);
                    }

                }
            }
        } catch (JSONException e) {
            // A JSON error ends the chain without saving a cursor for this page.
            e.printStackTrace();
        }
    }

    /**
     * Saves the person's base record and one relation row for the unit. Returns true without
     * writing when neither uid nor puid is set or the entry carries no user, and false when either
     * DAO write reports failure. Unit "-1" writes category 2 and also sets it on the user; any
     * other unit writes category 1.
     */
    private boolean applyIncrementalPerson(IncrementalUpdatePerson person, String unitFid) {
        boolean isUidEmpty = TextUtils.isEmpty(person.getUid());
        boolean isPuidEmpty = TextUtils.isEmpty(person.getPuid());
        boolean isSuccess = true;
        if (person != null && (!isUidEmpty || !isPuidEmpty)) {
            ContactPersonInfo user = person.getUser();
            if (user != null) {
                int cata = 2;
                if (TextUtils.equals(unitFid, "-1")) {
                    user.setCata(2);
                } else {
                    cata = 1;
                }
                boolean isInserSucceed = contactPersonDao.saveWithUnit(user, unitFid, cata);
                PersonsDeptsInfo mPersonsDeptsInfo = new PersonsDeptsInfo();
                mPersonsDeptsInfo.setFid(person.getFid());
                mPersonsDeptsInfo.setUid(person.getUid());
                mPersonsDeptsInfo.setDeptid(person.getDeptid());
                mPersonsDeptsInfo.setRootDeptid(person.getRootDeptid());
                // An empty ppath is not copied, so the relation object keeps its own default.
                if (!TextUtils.isEmpty(person.getPpath())) {
                    mPersonsDeptsInfo.setPpath(person.getPpath());
                }
                if (!isInserSucceed || !personsDeptsDao.savePerson(mPersonsDeptsInfo, unitFid)) {
                    isSuccess = false;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Each non-empty uid from the comma-separated uids, or else the single uid, goes through
     * isPersonStillInUnit with the entry's deptid. isSuccess is reassigned per uid, so the value
     * returned is that of the last uid processed. Example: uids "5,,7" → "5" and "7" are handled
     * and the empty piece is skipped. unitFid goes through Integer.parseInt, so "-1" becomes -1.
     */
    private boolean applyIncrementalRelation(IncrementalUpdatePerson person, String unitFid) {
        boolean isSuccess = true;
        if (person == null) {
            return true;
        }
        String uids = person.getUids();
        String uid = person.getUid();
        if (uids != null && !TextUtils.isEmpty(uids)) {
            String[] uidArray = uids.split(",");
            if (uidArray != null && uidArray.length > 0) {
                for (String itemUid : uidArray) {
                    if (!TextUtils.isEmpty(itemUid)) {
                        isSuccess = isPersonStillInUnit(itemUid, Integer.parseInt(unitFid), person.getDeptid());
                    }
                }
            }
        } else if (uid != null && !TextUtils.isEmpty(uid)) {
            isSuccess = isPersonStillInUnit(uid, Integer.parseInt(unitFid), person.getDeptid());
        }
        return isSuccess;
    }

    /**
     * description 分页查询单位的联系人
     */
    private boolean loadUnitPersonsPage(String md5Code, String mUnitFid, String offsetValue, String offsetAuxValue) {
        // Loads one page of a unit's persons and recurses for the rest. It returns true only if
        // this page and all later ones were stored. Units with address-book data type 1 are handed
        // to loadUnitPersonsNew for the whole call.
        boolean isNewUnit = isAddressbookUnit(mUnitFid);

        if (isNewUnit) {
            return loadUnitPersonsNew(md5Code, mUnitFid, offsetValue, offsetAuxValue);
        }

        Logger2.getLogger().info("unitOnePersonForPage unitFid = " + mUnitFid + "；md5Code =" + md5Code + "----offsetValue===" + offsetValue + "----offsetAuxValue_t==" + offsetAuxValue);
        String url = "";
        // Unit "-1" uses the "bycustom" query and sends the aux cursor. Other units use "byunit"
        // and send an empty aux value.
        if (TextUtils.equals("-1", mUnitFid)) {
            url = ApiUrls.getPersonListUrl(puid, "bycustom",
                    null, null, md5Code, mUnitFid, null, PERSON_PAGE_SIZE + "",
                    offsetValue, offsetAuxValue);
        } else {

            url = ApiUrls.getPersonListUrl(puid, "byunit", null, null, md5Code, mUnitFid, null, PERSON_PAGE_SIZE + "",
                    offsetValue, "");
        }

        TMsg_New<CataPersons> tMsg = null;
        try {
            String json = HttpHelper.getText(url);
            if (!TextUtils.isEmpty(json)) {
                tMsg = GsonProvider.getGson().fromJson(json, new TypeToken<TMsg_New<CataPersons>>() {
                }.getType());
            }
        } catch (Exception e) {
            // A request or parse failure is reported with the URL and ends the chain with false.
            // Saved cursors stay, so a later full pull resumes from the last stored page.
            e.printStackTrace();
            ErrorReporter.getInstance().reportError(url, "" + e.getMessage());
            return false;
        }

        if (null == tMsg) {
            // A null result, as from an empty body, builds the generic parse-error result from the
            // string resource and returns false.
            TMsg_New.generateErrorResult(appContext, null, appContext.getString(R.string.exception_json_syntax));
            return false;
        }

        if (tMsg.getResult() == 1) {
            CataPersons data = tMsg.getMsg();
            if (data != null) {

                boolean isSuccess = true;

                int cata = TextUtils.equals(mUnitFid, "-1") ? 2 : 1;

                // An empty offset marks the first page of a fresh pull, so the unit's existing
                // persons of this category are removed before the insert. A resumed pull keeps
                // what earlier pages stored.
                if (TextUtils.isEmpty(offsetValue)) {
                    boolean isDeleteSucceed = contactPersonDao.removeUnitCata(mUnitFid, cata);
                    Logger2.getLogger().info("deleteUnitContactPersonByUnitFid = " + isDeleteSucceed);
                }

                data.updateCata(mUnitFid);
                List<ContactPersonInfo> list = data.getAllUserList();

                boolean isInserSucceed = contactPersonDao.insertContactsAndPurge(list, mUnitFid, cata);
                Logger2.getLogger().info("deleteUnitContactPersonByUnitFid flag = " + isInserSucceed);

                if (isInserSucceed) {
                    String offsetValue_new = "";
                    String offsetAuxValue_new = "";

                    // Only the first page records _lastGetTime, which getContactByFid later uses
                    // as one input to the incremental starting point. A resumed pull keeps the
                    // value saved by the pull that started it.
                    if (TextUtils.isEmpty(offsetValue)) {
                        long mLastGetTime = tMsg.getLastGetTime();
                        if (mLastGetTime > 0) {
                            Logger2.getLogger().info("unitOnePersonForPage put _lastGetTime = " + mLastGetTime);
                            PreferenceUtils.put(appContext, puid + "_" + mUnitFid + "_lastGetTime", mLastGetTime);
                        }
                    }

                    // The paging cursor is saved after every stored page. If a later page fails,
                    // getContactByFid resumes from here on the next sync.
                    if (tMsg.getPagesOffset() != null) {
                        offsetValue_new = tMsg.getPagesOffset().getLastValue() + "";
                        offsetAuxValue_new = tMsg.getPagesOffset().getLastAuxValue() + "";
                        PreferenceUtils.putString(appContext, puid + "_" + mUnitFid + "person_offsetValue", offsetValue_new);
                        PreferenceUtils.putString(appContext, puid + "_" + mUnitFid + "person_offsetAuxValue", offsetAuxValue_new);

                        // Another page is requested only when the server says more remain and this
                        // page was not empty. A switched account ends the chain with false.
                        if (tMsg.getPagesOffset().getLastPage() != 1 && !list.isEmpty()) {
                            if (!TextUtils.equals(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                return false;
                            }
                            isSuccess &= loadUnitPersonsPage(md5Code, mUnitFid, offsetValue_new, offsetAuxValue_new);
                        }
                    }

                    logSyncStep("------------unitOnePersonForPage------------isLoadSuccess====" + isSuccess);

                    return isSuccess;
                }

            }
        } else {

            String errMsg = "";
            if (tMsg != null && !TextUtils.isEmpty(tMsg.getErrorMsg())) {
                errMsg = tMsg.getErrorMsg();
            }
            ErrorReporter.getInstance().reportError(url, "" + errMsg);
        }

        // Reached when the result is 1 but no data came back or the insert failed, and after a
        // non-1 result has been reported.
        return false;
    }

    /**
     * Offline, it posts false at once. Online and idle, it starts a full sync that posts its
     * result later. While a sync already runs, nothing new starts and observers get the value that
     * run posts.
     */
    public LiveData<Boolean> fetchSyncState() {
        if (!StringUtils2.isNetworkAvailable(appContext)) {
            syncState.postValue(false);
        } else if (!syncing) {
            syncUnitsAndDepts(null);
        }
        return syncState;
    }

    /**
     * Recounts persons per department for the given fid and passes the map to
     * UnitDeptCountManager; getContactByFid calls it with the unit fid. An empty fid does nothing.
     */
    private void updateDeptIndex(String deptFid) {
        if (TextUtils.isEmpty(deptFid)) {
            return;
        }
        Map<String, Integer> indexMap = personsDeptsDao.countPersonsByDept(deptFid);
        UnitDeptCountManager.getInstance(appContext).refreshDeptUserCounts(deptFid, indexMap, true);
    }

    /**
     * Builds a comma list with a trailing comma and hands it to the department, relation and
     * person DAO calls. Example: units 10, 20 and -1 give "10,20,-1,". The caller appends unit
     * "-1" before calling.
     */
    private void saveUnitFids(List<MultipleUnitsInfo> mUnitsList) {
        StringBuffer unitsFid = new StringBuffer();
        for (int i = 0; i < mUnitsList.size(); i++) {
            unitsFid.append(mUnitsList.get(i).getFid());
            unitsFid.append(",");
        }
        departmentDao.deleteExcludingFids(unitsFid.toString());

        personsDeptsDao.deleteUnitsNotIn(unitsFid.toString());

        contactPersonDao.removeUnitContactNotUserByFid(unitsFid.toString());
    }

    /**
     * Full sync without the first-sync flag, so the saved progress keys are reused.
     */
    private void syncUnitsAndDepts(AsyncCallback callback) {
        syncAfterUnitConfig(callback, false);
    }

    // 先初始化单位配置信息，再同步单位和部门数据
    private void syncAfterUnitConfig(final AsyncCallback callback, final boolean isFirstSync) {
        // Unit config is refreshed first. Type-changed units then already have cleared keys, and
        // isAddressbookUnit reports current types when each unit's sync picks its endpoints.
        // onError proceeds the same way, so a config failure never blocks the sync.
        initUnitConfigInfoForContact(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                callInitUnitAndDeptData(ContactManager.this, callback, isFirstSync);
            }

            @Override
            public void onError(Throwable e) {
                callInitUnitAndDeptData(ContactManager.this, callback, isFirstSync);
            }
        });
    }

    /**
     * 同步单位列表及各单位的部门、联系人数据
     */
    private void initUnitAndDeptData(final AsyncCallback callback, final boolean isFirstSync) {

        // Body of the full sync. On the default executor it syncs custom departments, the unit
        // list and then each unit. isFirstSync clears every unit's progress keys first and records
        // the outcome under third_syncContact_Key.
        Logger2.getLogger().i(TAG, "initUnitAndDeptData...firstFlag = " + isFirstSync);

        // While a sync runs, a new request returns here without calling either callback method.
        if (syncing) {
            Logger2.getLogger().i(TAG, "initUnitAndDeptData...firstFlag = " + isFirstSync + "--同步状态：" + syncing);
            return;
        }

        logSyncStep("------------initUnitAndDeptData------------firstFlag====" + isFirstSync);
        if (callback != null) {
            callback.onPreExecute();
        }

        TaskExecutor.getDefault().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                syncing = true;
                // Custom departments sync before the unit list and regardless of its outcome.
                syncCustomDepts();

                TMsgList<MultipleUnitsInfo> mMultipUnitsList =
                        new TMsgListLoader<MultipleUnitsInfo>(appContext).load(
                                ApiUrls.getMultipleUnitsUrl(), MultipleUnitsInfo.class);
                TMsg tMsg = null;
                boolean isSuccess = true;
                // A null unit list or a non-1 result leaves all local data as it was. tMsg stays
                // null, so syncState gets false and the callback gets null.
                if (mMultipUnitsList != null && mMultipUnitsList.getResult() == 1) {
                    tMsg = new TMsg<>();
                    tMsg.setResult(1);

                    List<MultipleUnitsInfo> msg = mMultipUnitsList.getMsg();
                    List<MultipleUnitsInfo> infolist = new ArrayList<>();
                    if (msg != null) {
                        infolist.addAll(msg);
                    }

                    // A non-empty list replaces the stored units and marks the open ones. Then a
                    // "-1" unit with an empty name is appended; it is not stored in the units
                    // table. saveUnitFids keeps that unit's data, and the loops below sync it too.
                    if (infolist.size() > 0) {
                        boolean isSucceed = getMultipleUnitsDao(ContactManager.this).deleteAll();
                        Logger2.getLogger().i(TAG, "multipUnitsDao.deleteAll = " + isSucceed);
                        isSucceed = getMultipleUnitsDao(ContactManager.this).insertAll(infolist);
                        Logger2.getLogger().i(TAG, "multipUnitsDao.deleteAll = " + isSucceed + "; size = " + infolist.size());

                        markOpenUnits();

                        MultipleUnitsInfo mPersonalUnitsInfo = new MultipleUnitsInfo();
                        mPersonalUnitsInfo.setName("");
                        mPersonalUnitsInfo.setFid("-1");
                        infolist.add(mPersonalUnitsInfo);
                        saveUnitFids(infolist);

                        // A first sync clears the progress of every unit, "-1" included, so each
                        // one does a full pull from empty cursors.
                        if (isFirstSync) {
                            //第一次初始化数据，先清空本地sp数据
                            for (int i = 0; i < infolist.size(); i++) {
                                String fid = infolist.get(i).getFid();
                                if (TextUtils.isEmpty(fid)) {
                                    continue;
                                }
                                clearLocalFlags(fid);
                            }
                        }

                        //逐个单位同步部门和联系人数据
                        for (int i = 0; i < infolist.size(); i++) {
                            String unitFid = infolist.get(i).getFid();
                            if (TextUtils.isEmpty(unitFid)) {
                                continue;
                            }
                            // Units sync one after another on this thread. The non-short-circuit &
                            // makes every unit run even after one fails, and isSuccess ends false
                            // if any did.
                            isSuccess = isSuccess & getContactByFid(unitFid);
                        }

                        logSyncStep("------------initUnitAndDeptData------------firstFlag====" + isFirstSync + "------isSuccess====" + isSuccess);

                        // Recorded only on a first sync. A false value makes the next
                        // syncContactData repeat the first-sync path.
                        if (isFirstSync) {
                            if (isSuccess) {
                                //第一次同步数据正常完成
                                PreferenceUtils.put(getAppContext(ContactManager.this), getPuid4(ContactManager.this) + "_" + third_syncContact_Key, true);
                            } else {
                                PreferenceUtils.put(getAppContext(ContactManager.this), getPuid4(ContactManager.this) + "_" + third_syncContact_Key, false);
                            }
                        }


                    } else {
                        // The server returned result 1 with no units, so the local unit,
                        // department, relation and person data is cleared.
                        clearUserAllDao();
                    }

                }

                syncing = false;
                // The posted value reflects only the unit-list request. Example: a list with
                // result 1 and one failed unit still posts true.
                getSyncState(ContactManager.this).postValue(tMsg != null && tMsg.getResult() == 1);

                return tMsg;
            }
        }).subscribe(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                // syncing is reset here as well as inside the task. The callback gets the task's
                // TMsg, or null.
                if (null != callback) {
                    callback.onPostExecute(result);
                }
                syncing = false;
            }

            @Override
            public void onError(Throwable e) {
                if (null != callback) {
                    callback.onPostExecute(null);
                }
                syncing = false;
            }
        });


    }

    /**
     * description 重新加载单位列表数据
     */
    private void loadMultipleUnits(final boolean isReloadAll, AsyncCallback callback) {
        // Fetches the unit list and replaces the stored units; the result is a TMsg with result 1,
        // or null. Unlike initUnitAndDeptData, it deletes the stored units even when the new list
        // is empty. It neither marks open units nor passes the list to saveUnitFids.
        if (callback != null) {
            callback.onPreExecute();
        }

        TaskExecutor.getDefault().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                String url = ApiUrls.getMultipleUnitsUrl();
                TMsgList<MultipleUnitsInfo> mMultipUnitsList =
                        new TMsgListLoader<MultipleUnitsInfo>(appContext).load(
                                url, MultipleUnitsInfo.class);

                TMsg tMsg = null;
                if (mMultipUnitsList.getResult() == 1) {
                    tMsg = new TMsg<>();
                    tMsg.setResult(1);

                    List<MultipleUnitsInfo> msg = mMultipUnitsList.getMsg();
                    List<MultipleUnitsInfo> infolist = new ArrayList<>();
                    if (msg != null) {
                        infolist.addAll(msg);
                    }
                    getMultipleUnitsDao(ContactManager.this).deleteAll();
                    if (infolist.size() > 0) {
                        getMultipleUnitsDao(ContactManager.this).insertAll(infolist);
                    }
                }


                return tMsg;
            }
        }).subscribe(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (null != callback) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != callback) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    /**
     * During a full sync the callback gets null at once and no request is made.
     */
    public void reloadMultipleUnits(AsyncCallback callback) {
        if (syncing) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
        loadMultipleUnits(false, callback);
    }

    //同步自建部门及单位列表
    private void syncTeamDepts(final boolean isReloadAll, AsyncCallback callback) {
        // Reloads team departments page by page, then the unit list. When the task completes
        // normally the callback gets a TMsg with result 1, whatever the pages returned.
        if (callback != null) {
            callback.onPreExecute();
        }

        TaskExecutor.getDefault().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {

                List<ContactsDepartmentInfo> listDept = new ArrayList<>();

                // Page 1 sets mTpageNum from the response. If page 1 fails, mTpageNum stays 0 and
                // the loop ends after one request. Example: pageNum 3 → pages 1, 2 and 3 are
                // requested.
                int lastPage = 1;
                int mTpageNum = 0;

                do {
                    String url = ApiUrls.getTeamDeptListUrl(getPuid4(ContactManager.this), lastPage, DEPT_PAGE_SIZE);
                    TMsgList2<ListContactsDepartmentInfo> tMsgList = new TMsgList2Loader<ListContactsDepartmentInfo>(getAppContext(ContactManager.this))
                            .load(url, ListContactsDepartmentInfo.class);

                    if (tMsgList != null && tMsgList.getResult() == 1 && tMsgList.getData() != null) {
                        TextUtils.isEmpty(tMsgList.getData().getMcode());
                        DeptUnit mDeptUnit = tMsgList.getData().getUnit();
                        // Each successful page calls deleteCustomRoots and then re-inserts
                        // everything collected so far. Example: after page 2, pages 1 and 2 are
                        // inserted together.
                        getDepartmentDao(ContactManager.this).deleteCustomRoots();

                        List<ContactsDepartmentInfo> list = tMsgList.getData().getDepts();
                        if (lastPage == 1) {
                            DeptPh mDeptPh = tMsgList.getData().getPh();
                            if (mDeptPh != null) {
                                mTpageNum = mDeptPh.getPageNum();
                            }
                        }
                        if (list != null) {
                            if (mDeptUnit != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setUnit(mDeptUnit.getName());
                                }
                            }
                            listDept.addAll(list);
                        }

                        getDepartmentDao(ContactManager.this).insertAll(listDept);

                    }
                    lastPage++;
                } while (lastPage <= mTpageNum);


                TMsg tMsg = new TMsg<>();
                tMsg.setResult(1);

                TMsgList<MultipleUnitsInfo> mMultipUnitsList =
                        new TMsgListLoader<MultipleUnitsInfo>(getAppContext(ContactManager.this)).load(
                                ApiUrls.getMultipleUnitsUrl(), MultipleUnitsInfo.class);

                // Same unit refresh as the full sync, except the stored list is deleted even when
                // the new one is empty. Open units are marked only when the new list is not empty.
                if (mMultipUnitsList != null && mMultipUnitsList.getResult() == 1) {
                    List<MultipleUnitsInfo> msg = mMultipUnitsList.getMsg();
                    List<MultipleUnitsInfo> infolist = new ArrayList<>();
                    if (msg != null) {
                        infolist.addAll(msg);
                    }
                    getMultipleUnitsDao(ContactManager.this).deleteAll();
                    if (infolist.size() > 0) {
                        getMultipleUnitsDao(ContactManager.this).insertAll(infolist);
                        markOpenUnits();
                    }
                }


                return tMsg;
            }
        }).subscribe(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (null != callback) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != callback) {
                    callback.onPostExecute(null);
                }
            }
        });


    }

    /**
     * Removes the stored team code, so the next syncCustomDepts sends an empty code with its first
     * page, then runs syncTeamDepts. During a full sync the callback gets null instead.
     */
    public void loadContactTeamData(AsyncCallback callback) {
        Logger2.getLogger().i(TAG, "loadContactTeamData ...");
        if (syncing) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
        PreferenceUtils.remove(appContext, puid + "_" + SP_KEY_TEAM_DEPT_MD5);
        syncTeamDepts(false, callback);
    }

    /**
     * description 同步自建部门
     */
    private void syncCustomDepts() {
        Logger2.getLogger().i(TAG, "getCustomDept... ");
        logSyncStep("------------getCustomDept------------");

        // The stored code goes only with page 1. Page 1 also fixes the page count, so a failed
        // page 1 means only one request is made.
        String md5CodeString = PreferenceUtils.getString(appContext, puid + "_" + SP_KEY_TEAM_DEPT_MD5, "");

        List<ContactsDepartmentInfo> listDept = new ArrayList<>();

        int page = 1;
        int maxPageNum = 0;
        boolean succeed = true;
        do {
            // 自建部门
            String url = ApiUrls.getCustomDeptListUrl(puid, page == 1 ? md5CodeString : "", page, DEPT_PAGE_SIZE);
            TMsgList2<ListContactsDepartmentInfo> info = new TMsgList2Loader<ListContactsDepartmentInfo>(appContext)
                    .load(url, ListContactsDepartmentInfo.class);

            if (info != null && info.getResult() == 1 && info.getData() != null) {
                List<ContactsDepartmentInfo> list = info.getData().getDepts();

                if (page == 1) {
                    DeptPh mDeptPh = info.getData().getPh();
                    if (mDeptPh != null) {
                        maxPageNum = mDeptPh.getPageNum();
                    }
                }

                DeptUnit mDeptUnit = info.getData().getUnit();

                // An empty page or a failed request marks the run as failed, which skips the
                // relation cleanup below. An empty page also leaves the stored departments as they
                // were.
                if (list == null || list.isEmpty()) {
                    succeed = false;
                } else {
                    // Each non-empty page calls deleteCustomRoots and re-inserts all departments
                    // gathered so far, so the last stored page holds the full accumulated list.
                    boolean isDelete = departmentDao.deleteCustomRoots();
                    Logger2.getLogger().i(TAG, "deleteStairSelfDept = " + isDelete);
                    if (mDeptUnit != null) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setUnit(mDeptUnit.getName());
                        }
                    }
                    listDept.addAll(list);
                    isDelete = departmentDao.insertAll(listDept);
                    Logger2.getLogger().i(TAG, "getCustomDept insertAll = " + isDelete + "; size = " + listDept.size());
                }

                // The returned code is saved even on a page whose list was empty.
                if (!TextUtils.isEmpty(info.getData().getMcode())) {
                    Logger2.getLogger().i(TAG, "getCustomDept... put Mcode");
                    PreferenceUtils.putString(appContext, puid + "_" + SP_KEY_TEAM_DEPT_MD5, info.getData().getMcode());
                }
            } else {
                if (info != null) {
                    info.getResult();
                }
                succeed = false;
            }
        } while (++page <= maxPageNum);

        // Runs only when every page stored departments. The rows returned by
        // getPersonsNotUnderDepts for the gathered departments are read before deleteNotUnderDepts
        // runs, because they are needed afterwards. Any of those uids with no relation left
        // (countByUid 0) then loses its contact in unit "-1".
        if (succeed) {
            List<PersonsDeptsInfo> deletUId = personsDeptsDao.getPersonsNotUnderDepts(listDept);
            personsDeptsDao.deleteNotUnderDepts(listDept);

            if (deletUId != null && !deletUId.isEmpty()) {
                for (PersonsDeptsInfo info : deletUId) {
                    String uid = info.getUid();
                    if (TextUtils.isEmpty(uid)) {
                        continue;
                    }

                    if (personsDeptsDao.countByUid(uid) != 0) {
                        continue;
                    }

                    contactPersonDao.removeByUidAndUnitGuarded(uid, "-1");
                    Logger2.getLogger().i(TAG, "deleteTeamPerson -1 uid = " + uid);
                }
            }
        }
    }

    /**
     * description 根据学校隐私配置标记本地单位是否开放
     */
    private void markOpenUnits() {
        // Fetches the privacy config using the interceptor from AppBaseConfig. Any request or
        // parse failure returns here, leaving the stored flags as they were.
        TDataList<UserUnitInfo> tMUnitList = null;
        String url = String.format("https://user.example/apis/school/getSchoolPrivacyConfig?puid=%s", puid);
        try {
            String json = HttpHelper.getText(url, new AppBaseConfig().getInterceptor());
            tMUnitList = GsonProvider.getGson().fromJson(json, new TypeToken<TDataList<UserUnitInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tMUnitList == null || tMUnitList.getResult() != 1) {
            return;
        }

        List<UserUnitInfo> openUnits = tMUnitList.getData().getList();
        List<MultipleUnitsInfo> list = multipleUnitsDao.getAll();
        if (list == null || list.isEmpty()) {
            return;
        }
        // Both fids are compared as strings, so a stored fid "12" matches a listed 12. Flags are
        // only set to "1" here, never cleared. A stored unit keeps "1" until its row is replaced,
        // as the full sync does with deleteAll and insertAll.
        for (int i = 0; i < list.size(); i++) {
            MultipleUnitsInfo unit = list.get(i);
            String openUnitFid = "";
            openUnitFid += list.get(i).getFid();
            for (int j = 0; j < openUnits.size(); j++) {
                boolean unitExists = TextUtils.equals(openUnitFid, "" + openUnits.get(j).getFid());
                if (unitExists) {
                    unit.setIsOpenUnit("1");
                    multipleUnitsDao.update(unit);
                    break;
                }
            }
        }
    }


    /**
     * Both arguments are required. The observer is bound to the owner's lifecycle, then
     * fetchSyncState either posts false offline or may start a sync.
     */
    public void observeSyncState(LifecycleOwner owner, Observer<Boolean> observer) {
        if (null != owner && null != observer) {
            syncState.observe(owner, observer);
            fetchSyncState();
        }
    }

    /**
     * description 同步联系人数据
     */
    public void loadContactData(AsyncCallback callback) {
        // Offline, the callback gets onPostExecute(null) without a preceding onPreExecute.
        Logger2.getLogger().info("loadContactData...");
        if (StringUtils2.isNetworkAvailable(appContext)) {
            logSyncStep("------------loadContactData------------");
            syncUnitsAndDepts(callback);
        } else {
            if (callback != null) {
                callback.onPostExecute(null);
            }
        }
    }

    /**
     * Same as loadContactData without a callback; offline it does nothing.
     */
    public void checkContactData() {
        if (!StringUtils2.isNetworkAvailable(appContext)) {
            return;
        }

        logSyncStep("------------checkContactData------------");
        syncUnitsAndDepts(null);
    }


    /**
     * Joins the uids of the unit's relations that have an empty ppath and passes them to
     * removeCata1ByUids. Example: "3,8," is trimmed to "3,8" before the DAO call.
     */
    private void removeDeptPersons(String unitFid) {
        StringBuffer deletePersons = new StringBuffer();
        String persons = joinPersonUids(unitFid);
        deletePersons.append(persons);

        if (!TextUtils.isEmpty(deletePersons.toString())) {
            String lastStr = deletePersons.substring(deletePersons.length() - 1, deletePersons.length());
            if (lastStr.equals(",")) {
                deletePersons.deleteCharAt(deletePersons.length() - 1);
            }
            if (contactPersonDao != null) {
                contactPersonDao.removeCata1ByUids(deletePersons.toString());
            }
        }
    }

    /**
     * Every uid is followed by a comma, e.g. "3,8,", and no relations give "". Callers trim the
     * last comma.
     */
    private String joinPersonUids(String unitFid) {
        StringBuilder personId = new StringBuilder();
        List<PersonsDeptsInfo> value = personsDeptsDao.getPersonsByPpathAndUnit("", unitFid);
        if (value != null && value.size() > 0) {
            for (int j = 0; j < value.size(); j++) {
                personId.append(value.get(j).getUid() + ",");
            }
        }
        return personId.toString();
    }

    /**
     * Collects the uids of relations under each department with a non-empty id; duplicates across
     * departments are kept. The trailing comma is dropped, e.g. "3,8,3," becomes "3,8,3".
     */
    private String joinDeptPersonUids(List<ContactsDepartmentInfo> deptList) {
        StringBuilder personId = new StringBuilder();
        for (int i = 0; i < deptList.size(); i++) {
            ContactsDepartmentInfo info = deptList.get(i);
            if (info != null && !TextUtils.isEmpty(info.getId())) {
                PersonsDeptsDao dao = personsDeptsDao;
                if (dao != null) {
                    List<PersonsDeptsInfo> value = dao.getPersonsByDeptId(info.getId());
                    if (value != null && value.size() > 0) {
                        for (int j = 0; j < value.size(); j++) {
                            personId.append(value.get(j).getUid() + ",");
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(personId.toString())
                && personId.substring(personId.length() - 1, personId.length()).equals(",")) {
            personId.deleteCharAt(personId.length() - 1);
        }
        return personId.toString();
    }

    /**
     * description 同步当前用户的通讯录数据
     */
    public void syncContactData() {
        // Needs network and a verified login. Until third_syncContact_Key holds true for this
        // account, the first-sync path runs and clears all progress. After that only the unit
        // config is refreshed here, which can clear the keys of type-changed units but fetches no
        // contacts.
        logSyncStep("------------syncContactData------------");
        if (!StringUtils2.isNetworkAvailable(appContext)) {
            return;
        }

        if (!AccountManager.getInstance().isLoginVerified()) {
            return;
        }

        boolean firstFlag = (Boolean) PreferenceUtils.getValue(appContext, puid + "_" + third_syncContact_Key, false);
        logSyncStep("------------syncContactData------------firstFlag===" + firstFlag);
        if (!firstFlag) {
            syncAfterUnitConfig(null, true);
        } else {
            Logger2.getLogger().i(TAG, "syncContactData else");
            initUnitConfigInfoForContact(null);
        }
    }

    /**
     * Loads one page of person-department relations from the cursor and recurses for the rest. It
     * returns true only if the chain reached its end with every page stored. The endpoint depends
     * on the unit's address-book type.
     */
    private boolean loadPersonsDeptsPage(final String unitFid, final int num, final long offsetValue, final String offsetAuxValue) {
        Logger2.getLogger().i(TAG, "getPersonsDeptsData.. fid = " + unitFid);

        String url_new = buildPersonsDeptsUrl(puid, unitFid, num, offsetValue, offsetAuxValue);

        boolean isSucceed = false;
        String json = null;
        try {
            json = HttpHelper.getText(url_new);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().reportError(url_new, "" + e.getMessage());
            return isSucceed;
        }

        if (TextUtils.isEmpty(json)) {
            return isSucceed;
        }

        try {
            JSONObject obj = new JSONObject(json);

            boolean isLoadSuccess = true;
            int lastPage = 1;
            String mLastAuxValue = "";
            long mLastValue = 0;
            int result = obj.optInt("result");
            if (result == 1) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    lastPage = data.optInt("lastPage");
                    mLastAuxValue = data.optString("lastAuxValue");
                    mLastValue = data.optLong("lastValue");
                    long mLastGetTime = data.optLong("lastGetTime");
                    JSONArray putRelationsArr = data.optJSONArray("list");
                    // A response without a list stores nothing and ends with false.
                    boolean isInserSucceed = false;
                    if (putRelationsArr != null) {
                        List<PersonsDeptsInfo> dptRelations = new ArrayList<>();
                        dptRelations = GsonProvider.getGson().fromJson(putRelationsArr.toString(), new TypeToken<List<PersonsDeptsInfo>>() {
                        }.getType());
                        if (dptRelations != null && !dptRelations.isEmpty()) {
                            isInserSucceed = personsDeptsDao.saveAll(dptRelations, unitFid, true);
                            Logger2.getLogger().i(TAG, "personsDeptsDao.insertAll = " + isInserSucceed + "; size = " + dptRelations.size());
                        } else {
                            // An empty list counts as stored only on the last page.
                            isInserSucceed = lastPage == 1;
                        }
                    }

                    logSyncStep("------------getPersonsDeptsData------------isInserSucceed===" + isInserSucceed);

                    // The cursor and fetch time are saved after every stored page, so a failed
                    // later page resumes from here. A non-zero relation_lastValue also keeps
                    // getContactByFid from wiping the unit's relations on its next full pull.
                    if (isInserSucceed) {
                        Logger2.getLogger().i(TAG, "put relation_lastGetTime ：" + mLastGetTime);
                        PreferenceUtils.put(appContext, puid + "_" + unitFid + "relation_lastGetTime", mLastGetTime);
                        Logger2.getLogger().i(TAG, "put relation_lastValue ：" + mLastValue + ";offsetAuxValue ：" + mLastAuxValue);
                        PreferenceUtils.put(appContext, puid + "_" + unitFid + "relation_lastValue", mLastValue);
                        PreferenceUtils.putString(appContext, puid + "_" + unitFid + "relation_offsetAuxValue", mLastAuxValue);

                        // The last page marks the unit's full pull as done right away.
                        // getContactByFid then writes the flag again from the combined person and
                        // relation result.
                        if (lastPage == 1) {
                            Logger2.getLogger().i(TAG, "put getPersonsDeptsData = Finish" + unitFid);
                            // 联系人关系表加载完成
                            PreferenceUtils.putInt(appContext, puid + "_" + unitFid + "_getAllContactSuccess", 1);
                        } else {

                            // Without both cursor parts the chain stops here and still returns
                            // true.
                            if (!TextUtils.isEmpty(mLastAuxValue) && mLastValue > 0) {

                                // Later pages always use PERSON_PAGE_SIZE, whatever num was
                                // passed.
                                isLoadSuccess &= loadPersonsDeptsPage(unitFid, PERSON_PAGE_SIZE, mLastValue, mLastAuxValue);
                            }
                        }

                        logSyncStep("------------getPersonsDeptsData------------isSuccess===" + isLoadSuccess);
                        return isLoadSuccess;

                    }
                }
            } else {

                // A non-1 result is reported with its errorMsg and returns false. JSON errors also
                // end with false.
                String errMsg = obj.optString("errorMsg", "");
                ErrorReporter.getInstance().reportError(url_new, errMsg);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSucceed;
    }

    /**
     * Syncs one unit: departments, then persons and relations, then per-department counts. It
     * returns true when an incremental update ran or a full pull fully succeeded. Units with
     * address-book data type 1 go to getContactByFidNew instead.
     */
    private boolean getContactByFid(String unitFid) {
        boolean isNewUnit = isAddressbookUnit(unitFid);
        if (isNewUnit) {
            return getContactByFidNew(unitFid);
        }

        Logger2.getLogger().i(TAG, "getContactByFid unitFid = " + unitFid);

        String md5CodeString = PreferenceUtils.getString(appContext, puid + "_" + unitFid + SP_KEY_UNITS_DEPT_MD5, "");
        List<ContactsDepartmentInfo> listDept = new ArrayList<>();
        int page = 1;
        int maxPageNum = 0;
        // Page 1 sends the stored code and sets the page count; a failed page 1 leaves the count
        // at 0 and ends the loop. Unit "-1" uses the custom query.
        do {
            String url = "";
            if (TextUtils.equals("-1", unitFid)) {
                url = ApiUrls.getDeptListUrl(puid, "custom", unitFid, page, DEPT_PAGE_SIZE, page == 1 ? md5CodeString : "");
            } else {
                url = ApiUrls.getDeptListUrl(puid, "unit", unitFid, page, DEPT_PAGE_SIZE, page == 1 ? md5CodeString : "");
            }

            Logger2.getLogger().d(TAG, "getContactByFid url = " + url);
            TMsgList2<ListContactsDepartmentInfo> info = new TMsgList2Loader<ListContactsDepartmentInfo>(appContext)
                    .load(url, ListContactsDepartmentInfo.class);

            if (info != null && info.getResult() == 1 && info.getData() != null) {
                List<ContactsDepartmentInfo> list = info.getData().getDepts();

                if (page == 1) {
                    DeptPh mDeptPh = info.getData().getPh();
                    if (mDeptPh != null) {
                        maxPageNum = mDeptPh.getPageNum();
                    }
                }

                DeptUnit mDeptUnit = info.getData().getUnit();

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (mDeptUnit != null) {
                            String name = TextUtils.isEmpty(mDeptUnit.getName()) ? "" : mDeptUnit.getName();
                            list.get(i).setUnit(name);
                        }
                    }
                    listDept.addAll(list);
                }

                // For other units, each successful page deletes the unit's non-custom departments
                // and re-inserts all gathered so far. Unit "-1" stores none here. lastUpdateTime
                // is saved under "_flag".
                if (!TextUtils.equals("-1", unitFid)) {
                    boolean symbol = departmentDao.deleteNonCustomByFid(unitFid);
                    Logger2.getLogger().i(TAG, "deleteUnitDept = " + symbol);

                    if (listDept.size() > 0) {
                        symbol = departmentDao.insertAll(listDept);
                        Logger2.getLogger().i(TAG, "insertAll = " + symbol + "; listDept.size = " + listDept.size());
                    }
                    long mLastUpdateTime = info.getData().getLastUpdateTime();
                    if (mLastUpdateTime > 0) {
                        PreferenceUtils.putString(appContext, puid + "_" + unitFid + "_flag", String.valueOf(mLastUpdateTime));
                    }

                }
                if (!TextUtils.isEmpty(info.getData().getMcode())) {
                    Logger2.getLogger().i(TAG, "getContactByFid put Mcode");
                    PreferenceUtils.putString(appContext, puid + "_" + unitFid + SP_KEY_UNITS_DEPT_MD5, info.getData().getMcode());
                }
            }
        } while (++page <= maxPageNum);

        //查询单位部门所属联系人
        boolean all = false;

        // 已全量拉取过则增量更新，否则进行全量拉取
        int getAllContactSuccess = PreferenceUtils.getInt(appContext, puid + "_" + unitFid + "_getAllContactSuccess", 0);
        // A recorded full pull switches to incremental updates from the older of the person and
        // relation fetch times. A relation time of 0 falls back to the person time. Example:
        // person 1700 and relation 1500 → 1500; relation 0 → 1700. This branch returns true
        // whatever the incremental result.
        if (getAllContactSuccess == 1) {
            long mLastGetTime = PreferenceUtils.getLong(appContext, puid + "_" + unitFid + "_lastGetTime", 0l);

            long relationLastGetTime = PreferenceUtils.getLong(appContext, puid + "_" + unitFid + "relation_lastGetTime", 0l);

            long min_lastGetTime = Math.min(mLastGetTime, relationLastGetTime == 0 ? mLastGetTime : relationLastGetTime);
            String lastAuxValue = PreferenceUtils.getString(appContext, puid + "_" + unitFid + "_lastAuxValue", "");
            incrementalUpdateByUnit(unitFid, INCREMENTAL_PAGE_SIZE, min_lastGetTime, lastAuxValue, true);

            all = true;
        } else {

            // Otherwise a full pull resumes persons from the saved cursor. Empty values mean the
            // first page, which clears the unit's persons.
            String offsetValue = PreferenceUtils.getString(appContext, puid + "_" + unitFid + "person_offsetValue", "");
            String offsetAuxValue = PreferenceUtils.getString(appContext, puid + "_" + unitFid + "person_offsetAuxValue", "");
            boolean isSuccess = loadUnitPersonsPage("", unitFid, offsetValue + "", offsetAuxValue + "");

            long relationLastValue = PreferenceUtils.getLong(appContext, puid + "_" + unitFid + "relation_lastValue", 0l);
            String relationAuxValue = PreferenceUtils.getString(appContext, puid + "_" + unitFid + "relation_offsetAuxValue", "");
            // The unit's relations are wiped only when no relation cursor is saved, so a resumed
            // relation download keeps its earlier pages.
            if (relationLastValue == 0l) {
                //开始删除数据
                personsDeptsDao.deleteByUnitFid(Integer.parseInt(unitFid));
            }
            // Relations load even when persons failed, and both must succeed for true.
            isSuccess &= loadPersonsDeptsPage(unitFid, PERSON_PAGE_SIZE, relationLastValue, relationAuxValue + "");

            Logger2.getLogger().i(TAG, "getPersonsDeptsData = " + isSuccess);

            all = isSuccess;

            // Writing 0 after a failed person load overrides the 1 that loadPersonsDeptsPage may
            // have written on its last page, so the next sync pulls again.
            if (all) {
                PreferenceUtils.putInt(appContext, puid + "_" + unitFid + "_getAllContactSuccess", 1);
                Logger2.getLogger().i(TAG, "put_getAllContactSuccess = 1");
            } else {
                PreferenceUtils.putInt(appContext, puid + "_" + unitFid + "_getAllContactSuccess", 0);
                Logger2.getLogger().i(TAG, "put_getAllContactSuccess = 0");
            }

            Logger2.getLogger().info("------------getContactByFid------------retValue====" + all);

        }

        // Counts are refreshed for every unit except "-1". A switched account returns false before
        // that.
        if (!TextUtils.equals("-1", unitFid)) {
            if (!TextUtils.equals(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
                return false;
            }
            updateDeptIndex(unitFid);
        }

        return all;
    }

    /**
     * Type-1 version of loadUnitPersonsPage. It always uses the "byunit" query with an empty aux
     * value in the URL and gives every person category 1. It writes no _lastGetTime, so
     * incremental updates for these units start from relation_lastGetTime in getContactByFidNew
     * until an incremental page saves one.
     */
    private boolean loadUnitPersonsNew(String md5Code, String mUnitFid, String offsetValue, String offsetAuxValue) {
        Logger2.getLogger().info("unitOnePersonForPageNew unitFid = " + mUnitFid);

        TData<TList<ContactPersonInfo>> tMsg = null;
        String url = ApiUrls.getStructurePersonListUrl(puid, "byunit",
                null, null, md5Code, mUnitFid, null, PERSON_PAGE_SIZE + "",
                offsetValue, "");
        try {
            String json = HttpHelper.getText(url);
            if (!TextUtils.isEmpty(json)) {
                tMsg = GsonProvider.getGson().fromJson(json, new TypeToken<TData<TList<ContactPersonInfo>>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().reportError(url, "" + e.getMessage());
            return false;
        }

        // A null result returns false without a report.
        if (null == tMsg) {
            return false;
        }

        if (tMsg.getResult() == 1) {

            TList<ContactPersonInfo> data = tMsg.getData();
            if (data != null) {

                boolean isSuccess = true;

                List<ContactPersonInfo> list = data.getList();
                if (list != null) {

                    // An empty offset means the first page, so the unit's category-1 persons are
                    // removed first.
                    if (TextUtils.isEmpty(offsetValue)) {
                        boolean isDeleteSucceed = contactPersonDao.removeUnitCata(mUnitFid, 1);
                        Logger2.getLogger().info("unitOnePersonForPageNew deleteUnit= " + isDeleteSucceed);
                    }

                    // Category 1 is set on each returned person before the insert; null entries
                    // are skipped.
                    for (ContactPersonInfo contactPersonInfo : list) {
                        if (null == contactPersonInfo) {
                            continue;
                        }
                        contactPersonInfo.setCata(1);
                    }

                    boolean isInserSucceed = contactPersonDao.insertContactsAndPurge(list, mUnitFid, 1);
                    Logger2.getLogger().info("unitOnePersonForPageNew insert flag = " + isInserSucceed);

                    if (isInserSucceed) {
                        String offsetValue_new = data.getLastValue() + "";
                        String offsetAuxValue_new = data.getLastAuxValue() + "";
                        PreferenceUtils.putString(appContext, puid + "_" + mUnitFid + "person_offsetValue", offsetValue_new);
                        PreferenceUtils.putString(appContext, puid + "_" + mUnitFid + "person_offsetAuxValue", offsetAuxValue_new);

                        // The next page goes through loadUnitPersonsPage, which routes back here
                        // while the unit stays type 1.
                        if (data.getLastPage() != 1 && !list.isEmpty()) {
                            if (!TextUtils.equals(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                return false;
                            }
                            Logger2.getLogger().i(TAG, "unitOnePersonForPageNew next page = " + mUnitFid + "; offsetValue = " + offsetValue_new);
                            isSuccess &= loadUnitPersonsPage(md5Code, mUnitFid, offsetValue_new, offsetAuxValue_new);
                        } else {
                            Logger2.getLogger().i(TAG, "unitOnePersonForPageNew finish page = " + mUnitFid);
                        }

                        return isSuccess;
                    }
                }

            }
        } else {
            String errMsg = "";
            if (tMsg != null && !TextUtils.isEmpty(tMsg.getErrorMsg())) {
                errMsg = tMsg.getErrorMsg();
            }
            ErrorReporter.getInstance().reportError(url, "" + errMsg);
            return false;
        }

        // Reached when the data or its list is absent, or the insert failed.
        return false;
    }

    /**
     * Deletes the uid's relation with deptFid in the unit when existsByUidDeptUnit finds one.
     * Then, if the uid has no relation left in the unit but has a contact there, that contact is
     * removed. Returns true for an empty uid or when nothing needed deleting. A failed relation
     * delete short-circuits the contact removal and returns false.
     */
    private boolean isPersonStillInUnit(String uid, int unitFid, int deptFid) {
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        boolean isSucceed;
        PersonsDeptsInfo mPersonsDeptsInfo = new PersonsDeptsInfo();
        mPersonsDeptsInfo.setUnitFid("" + unitFid);
        mPersonsDeptsInfo.setUid(uid);
        mPersonsDeptsInfo.setDeptid(deptFid);
        if (personsDeptsDao.existsByUidDeptUnit(uid, deptFid, unitFid)) {
            isSucceed = personsDeptsDao.deletePerson(mPersonsDeptsInfo, unitFid);
        } else {
            isSucceed = true;
        }
        List<PersonsDeptsInfo> deptsList = personsDeptsDao.getPersonsByUidAndUnit(uid, unitFid);
        if ((deptsList == null || deptsList.isEmpty()) && contactPersonDao.existsByUidAndUnitFid(uid, "" + unitFid)) {
            //删除当前单位下已无部门关系的联系人
            isSucceed = isSucceed && contactPersonDao.removeByUidAndUnit(uid, unitFid);
        }

        return isSucceed;
    }

    /**
     * description  根据部门号加载通讯录部门联系人数据
     */
    public void loadContactInteriorData(final AsyncCallback callback, final String unitFid, final boolean needReload) {
        // Public entry that passes isOnlyPerson as false to the private overload.
        loadContactInteriorData(false, callback, unitFid, needReload);
    }

    /**
     * Runs getContactByFid for one unit in the background; needReload first clears the unit's
     * progress keys, forcing a full pull. Offline, an empty fid or a failed unit sync gives the
     * callback null, and success gives a TMsg with result 1. It does not check syncing.
     */
    private void loadContactInteriorData(
            boolean isOnlyPerson,
            final AsyncCallback callback,
            final String fid,
            final boolean needReload) {
        Logger2.getLogger().info("loadContactInteriorData needReload = " + needReload);

        if (callback != null) {
            callback.onPreExecute();
        }
        TaskExecutor.getDefault().create(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                boolean details = false;
                if (StringUtils2.isNetworkAvailable(getAppContext(ContactManager.this)) && (!TextUtils.isEmpty(fid))) {
                    if (needReload) {
                        //清除部门号相关的sp
                        clearLocalFlags(fid);
                    }

                    details = getContactByFid(fid);
                }
                if (details) {
                    TMsg tMsg = new TMsg<>();
                    tMsg.setResult(1);
                    return tMsg;
                }
                return null;
            }
        }).subscribe(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (null != callback) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != callback) {
                    callback.onPostExecute(null);
                }
            }
        });


    }

    /**
     * Returns, in list order, the elements of list that recycle does not contain, compared by
     * equals. Example: list [A, B, C] and recycle [B] → [A, C].
     */
    private List<ContactsDepartmentInfo> subtractDepartments(List<ContactsDepartmentInfo> recycle, List<ContactsDepartmentInfo> list) {
        List<ContactsDepartmentInfo> validOns = new ArrayList<>();
        for (ContactsDepartmentInfo info : list) {
            if (!recycle.contains(info)) {
                validOns.add(info);
            }

        }
        return validOns;
    }

    /**
     * 按偏移量分页同步单位的部门及联系人数据
     */
    private boolean getContactByFidNew(String unitFid) {
        // Offset-paged version of getContactByFid for type-1 units. Departments load from the
        // saved dept_offsetValue until lastPage is 1, a request fails or a page has no
        // departments. Persons and relations then follow the same full-or-incremental rule.
        Logger2.getLogger().i(TAG, "getContactByFidNew unitFid = " + unitFid);

        String md5CodeString = PreferenceUtils.getString(appContext, puid + "_" + unitFid + SP_KEY_UNITS_DEPT_MD5, "");
        List<ContactsDepartmentInfo> listDept = new ArrayList<>();
        long offsetValue = PreferenceUtils.getLong(appContext, puid + "_" + unitFid + "dept_offsetValue", 0l);
        final long startOffsetValue = offsetValue;

        int lastPage = 1;

        do {
            String url = ApiUrls.getDeptListByOffsetUrl(puid, "unit", unitFid, offsetValue, DEPT_PAGE_SIZE, md5CodeString);
            TMsgList2<ContactDepartmentInfo> info = new TMsgList2Loader<ContactDepartmentInfo>(appContext)
                    .load(url, ContactDepartmentInfo.class);

            // A failed or empty page ends the loop by setting lastPage to 1, after logging why.
            if (info != null && info.getResult() == 1 && info.getData() != null && info.getData().getDepts() != null && info.getData().getDepts().size() > 0) {
                lastPage = info.getData().getLastPage();
                offsetValue = info.getData().getLastValue();

                List<ContactsDepartmentInfo> list = info.getData().getDepts();
                DeptUnit mDeptUnit = info.getData().getUnit();

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (mDeptUnit != null) {
                            String name = TextUtils.isEmpty(mDeptUnit.getName()) ? "" : mDeptUnit.getName();
                            list.get(i).setUnit(name);
                        }
                    }
                    listDept.addAll(list);
                }

                // Starting from offset 0, each page deletes the unit's non-custom departments and
                // inserts everything gathered so far. Resumed from a saved offset, only the
                // current page is inserted. Example: start 0 with pages A then B → the table gets
                // A, then A+B; start 500 → only the new page is added.
                if (!TextUtils.equals("-1", unitFid)) {
                    boolean symbol = true;
                    // Only a download that started from offset 0 replaces all of the unit's
                    // departments. A download resumed from a stored offset adds to them.
                    if (startOffsetValue == 0) {
                        symbol = departmentDao.deleteNonCustomByFid(unitFid);
                    }
                    Logger2.getLogger().i(TAG, "deleteUnitDept = " + symbol);

                    if (listDept.size() > 0) {
                        symbol = departmentDao.insertAll(startOffsetValue == 0 ? listDept : list);
                        Logger2.getLogger().i(TAG, "insertAll = " + symbol + "; listDept.size = " + listDept.size());
                        //保存一次offsetValue
                        if (offsetValue != 0) {
                            // The saved offset is not reset when the download ends, so later syncs
                            // continue from it and do not delete. Only clearLocalFlags removes it.
                            PreferenceUtils.put(appContext, puid + "_" + unitFid + "dept_offsetValue", offsetValue);
                        }
                    }
                    long mLastUpdateTime = info.getData().getLastUpdateTime();
                    if (mLastUpdateTime > 0) {
                        PreferenceUtils.putString(appContext, puid + "_" + unitFid + "_flag", String.valueOf(mLastUpdateTime));
                    }

                }
                // The new code is also sent with the following pages of this loop.
                if (!TextUtils.isEmpty(info.getData().getMcode())) {
                    Logger2.getLogger().i(TAG, "getContactByFidNew put Mcode");
                    md5CodeString = info.getData().getMcode();
                    PreferenceUtils.putString(appContext, puid + "_" + unitFid + SP_KEY_UNITS_DEPT_MD5, info.getData().getMcode());
                }
            } else {
                String msg = "";
                if (null == info) {
                    msg = "tMsgList is null";
                } else {
                    int result = info.getResult();
                    msg = result == 1 ? "getData is null?" + (info.getData() == null) : "result = " + result + " ; =" + info.getErrorMsg();
                }

                Logger2.getLogger().i(TAG, "getContactByFidNew e = " + msg);
                // Forces the loop to end after a failed or empty page.
                lastPage = 1;
            }
        } while (lastPage != 1);

        //查询单位部门所属联系人
        boolean getContactAll = false;

        // 已全量拉取过则增量更新，否则进行全量拉取
        int getAllContactSuccess = PreferenceUtils.getInt(appContext, puid + "_" + unitFid + "_getAllContactSuccess", 0);
        if (getAllContactSuccess == 1) {

            Logger2.getLogger().i(TAG, "增量更新 = " + unitFid);

            //全量数据拉取好后，直接对单位数据进行增量更新
            long mLastGetTime = PreferenceUtils.getLong(appContext, puid + "_" + unitFid + "_lastGetTime", 0l);
            long relationLastValueTime = PreferenceUtils.getLong(appContext, puid + "_" + unitFid + "relation_lastGetTime", 0l);
            // Uses the person fetch time when it is positive, otherwise the relation fetch time.
            // Example: 0 and 1500 → 1500.
            long lastGetTime = mLastGetTime <= 0 ? relationLastValueTime : mLastGetTime;
            String lastAuxValue = PreferenceUtils.getString(appContext, puid + "_" + unitFid + "_lastAuxValue", "");
            incrementalUpdateByUnit(unitFid, INCREMENTAL_PAGE_SIZE, lastGetTime, lastAuxValue, true);

            getContactAll = true;
        } else {

            Logger2.getLogger().i(TAG, "全量更新 = " + unitFid);

            String offsetAuxValue = PreferenceUtils.getString(appContext, puid + "_" + unitFid + "person_offsetAuxValue", "");
            // Persons always restart from an empty offset, so the first page clears the unit's
            // persons. The saved aux value is passed along, but loadUnitPersonsNew does not put it
            // in the URL.
            boolean isSuccess = loadUnitPersonsPage("", unitFid, "" + "", offsetAuxValue + "");

            //第一层联系人表结束
            long relationLastValue = PreferenceUtils.getLong(appContext, puid + "_" + unitFid + "relation_lastValue", 0l);
            String relationOffsetAuxValue = PreferenceUtils.getString(appContext, puid + "_" + unitFid + "relation_offsetAuxValue", "");
            // Relations are wiped only when no relation cursor is saved, as in getContactByFid.
            if (relationLastValue == 0l) {
                personsDeptsDao.deleteByUnitFid(Integer.parseInt(unitFid));
            }
            //第二层关系表结束
            isSuccess &= loadPersonsDeptsPage(unitFid, PERSON_PAGE_SIZE, relationLastValue, relationOffsetAuxValue + "");
            Logger2.getLogger().i(TAG, "getPersonsDeptsData = " + isSuccess);

            getContactAll = isSuccess;

            // Same 0/1 write as in getContactByFid. A 0 overrides the done mark from
            // loadPersonsDeptsPage, so the next sync pulls again.
            if (getContactAll) {
                PreferenceUtils.putInt(appContext, puid + "_" + unitFid + "_getAllContactSuccess", 1);
                Logger2.getLogger().i(TAG, "_getAllContactSuccess 1= " + unitFid);
            } else {
                PreferenceUtils.putInt(appContext, puid + "_" + unitFid + "_getAllContactSuccess", 0);
                Logger2.getLogger().i(TAG, "_getAllContactSuccess 0 " + unitFid);
            }

        }

        if (!TextUtils.equals("-1", unitFid)) {
            if (!TextUtils.equals(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
                return false;
            }
            updateDeptIndex(unitFid);
        }

        return getContactAll;
    }

    /**
     * True when the stored unit config has an entry with this fid and address-book data type 1. It
     * is static and reads preferences through the application context, so it needs no instance.
     * The fid is parsed with NumberUtils.parseInt, and any exception yields false.
     */
    public static boolean isAddressbookUnit(String unitFid) {
        try {
            List<UnitConfigInfo> spList = new ArrayList<>();
            String oldString = PreferenceUtils.getString(AppContext.getContext(), UNIT_CONFIG_INFOS_KEY, "");
            if (!TextUtils.isEmpty(oldString)) {
                Type type = new TypeToken<List<UnitConfigInfo>>() {
                }.getType();
                List<UnitConfigInfo> infoList = GsonProvider.getGson().fromJson(oldString, type);
                if (infoList != null) {
                    spList.addAll(infoList);
                }
            }

            for (UnitConfigInfo infoLocal : spList) {
                if (null == infoLocal) {
                    continue;
                }

                if (infoLocal.getFid() != NumberUtils.parseInt(unitFid)) {
                    continue;
                }

                if (infoLocal.getAddressbookDataType() == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger2.getLogger().i(TAG, "getUnitDepartmentListUrl e1= " + e);
        }
        return false;
    }

    /**
     * Type-1 units use the structure endpoint for relation pages, others the regular one. All
     * arguments pass through unchanged.
     */
    private String buildPersonsDeptsUrl(String puid, String fid, int num, long offsetValue, String offsetAuxValue) {
        boolean isAddressbookUnit = isAddressbookUnit(fid);
        if (isAddressbookUnit) {
            Logger2.getLogger().i(TAG, "getPersonsDeptsStructureyd = " + fid);
            return ApiUrls.getStructurePersonsDeptsUrl(puid, fid, num, offsetValue, offsetAuxValue);
        } else {
            Logger2.getLogger().i(TAG, "getPersonsDepts = " + fid);
            return ApiUrls.getPersonsDeptsUrl(puid, fid, num, offsetValue, offsetAuxValue);
        }
    }

    /**
     * Same choice for the incremental change pages requested by incrementalUpdateByUnit.
     */
    private String buildUnitDeptUrl(String puid, String fid, int num, long offsetValue, String offsetAuxValue) {
        boolean isAddressbookUnit = isAddressbookUnit(fid);
        if (isAddressbookUnit) {
            Logger2.getLogger().i(TAG, "getUnitDepartmentListUrlStructureyd = " + fid);
            return ApiUrls.getUnitDepartmentListStructureUrl(puid, fid, num, offsetValue, offsetAuxValue);
        } else {
            Logger2.getLogger().i(TAG, "getUnitDepartmentListUrl = " + fid);

            return ApiUrls.getUnitDepartmentListUrl(puid, fid, num, offsetValue, offsetAuxValue);
        }
    }

    /**
     * Used when the server lists no units.
     */
    private void clearUserAllDao() {
        Logger2.getLogger().i(TAG, "------clearUserAllDao---------clearUserAllDao-------");

        //先清除单位部门用户的sp字段
        List<MultipleUnitsInfo> localUnits = multipleUnitsDao.getAll();
        // Progress keys are cleared first, because the unit fids are read from the units table
        // that is deleted next.
        if (localUnits != null && localUnits.size() > 0) {
            for (int i = 0; i < localUnits.size(); i++) {
                String unitFid = localUnits.get(i).getFid();
                if (TextUtils.isEmpty(unitFid)) {
                    continue;
                }
                clearLocalFlags(unitFid);
            }
        }

        if (multipleUnitsDao != null) {
            multipleUnitsDao.deleteAll();
        }

        // When findTopLevel(false) returns departments, only non-custom departments and category-1
        // contacts are removed. Relations returned by getPersonsNotUnderDepts for those
        // departments are dropped, and uids left with no relation lose their unit "-1" contact.
        // When it returns none, all departments, relations and contacts are cleared.
        List<ContactsDepartmentInfo> stairDept = departmentDao.findTopLevel(false);

        if (stairDept != null && !stairDept.isEmpty()) {
            if (departmentDao != null) {
                departmentDao.deleteNonCustom();
            }

            if (contactPersonDao != null) {
                contactPersonDao.removeCata1();
            }

            if (personsDeptsDao != null) {
                List<PersonsDeptsInfo> mPDInfo =
                        personsDeptsDao.getPersonsNotUnderDepts(stairDept);
                personsDeptsDao.deleteNotUnderDepts(stairDept);

                if (mPDInfo != null && !mPDInfo.isEmpty()) {
                    for (PersonsDeptsInfo info : mPDInfo) {
                        String uid = info.getUid();
                        if (TextUtils.isEmpty(uid)) {
                            continue;
                        }

                        if (personsDeptsDao.countByUid(uid) != 0) {
                            continue;
                        }

                        contactPersonDao.removeByUidAndUnitGuarded(uid, "-1");

                        Logger2.getLogger().i(TAG, "deleteTeamPerson -1 uid = " + uid);
                    }
                }


            }
        } else {
            if (departmentDao != null) {
                departmentDao.deleteAll();
            }
            if (personsDeptsDao != null) {
                personsDeptsDao.deleteAll();
            }
            if (contactPersonDao != null) {
                contactPersonDao.clearAll();
            }
        }
    }

    /**
     * Removes every per-unit progress key the sync paths read. The unit then gets a full person
     * pull, its departments restart at offset 0 with replacement, and its relations are wiped and
     * reloaded. The "_flag" key is not removed.
     */
    public void clearLocalFlags(final String unitFid) {

        Logger2.getLogger().i(TAG, "clearLocalFlags fid = " + unitFid);

        PreferenceUtils.remove(appContext, puid + "_" + unitFid + "_lastGetTime");
        PreferenceUtils.remove(appContext, puid + "_" + unitFid + "_lastAuxValue");
        PreferenceUtils.remove(appContext, puid + "_" + unitFid + "_getAllContactSuccess");

        PreferenceUtils.remove(appContext, puid + "_" + unitFid + SP_KEY_UNITS_DEPT_MD5);
        PreferenceUtils.remove(appContext, puid + "_" + unitFid + "person_offsetValue");
        PreferenceUtils.remove(appContext, puid + "_" + unitFid + "dept_offsetValue");
        PreferenceUtils.remove(appContext, puid + "_" + unitFid + "person_offsetAuxValue");

        //清除persons信息
        PreferenceUtils.remove(appContext, puid + "_" + unitFid + "relation_lastGetTime");
        PreferenceUtils.remove(appContext, puid + "_" + unitFid + "relation_lastValue");
        PreferenceUtils.remove(appContext, puid + "_" + unitFid + "relation_offsetAuxValue");

    }

    /**
     * Same tag and level as logMessage; used for sync-step traces.
     */
    public void logSyncStep(String logStr) {
        Logger2.getLogger().i(TAG, logStr);
    }

    public void logMessage(String logStr) {
        Logger2.getLogger().i(TAG, logStr);
    }

    /**
     * Static accessors that return the instance's field directly. The anonymous background tasks
     * use them to reach the enclosing manager's state.
     */
    public static MutableLiveData getSyncState(ContactManager contactManager) {
        return contactManager.syncState;
    }

    public static String getPuid4(ContactManager contactManager) {
        return contactManager.puid;
    }

    public static Context getAppContext(ContactManager contactManager) {
        return contactManager.appContext;
    }

    public static ContactsDepartmentDao getDepartmentDao(ContactManager contactManager) {
        return contactManager.departmentDao;
    }

    public static MultipleUnitsDao getMultipleUnitsDao(ContactManager contactManager) {
        return contactManager.multipleUnitsDao;
    }

    /**
     * Static wrappers that run the private method on the given instance with no extra checks.
     * Example: callInitUnitAndDeptData still returns early while syncing is true.
     */
    public static void callMarkOpenUnits(ContactManager contactManager) {
        contactManager.markOpenUnits();
    }

    public static void callSyncCustomDepts(ContactManager contactManager) {
        contactManager.syncCustomDepts();
    }

    public static void callClearUserAllDao(ContactManager contactManager) {
        contactManager.clearUserAllDao();
    }

    public static boolean callGetContactByFid(ContactManager contactManager, String unitFid) {
        return contactManager.getContactByFid(unitFid);
    }

    /**
     * syncAfterUnitConfig calls this from both branches of its config callback.
     */
    public static void callInitUnitAndDeptData(ContactManager contactManager, AsyncCallback callback, boolean isFirstSync) {
        contactManager.initUnitAndDeptData(callback, isFirstSync);
    }

    /**
     * Takes a raw list; saveUnitFids reads each element as a MultipleUnitsInfo.
     */
    public static void callSaveUnitFids(ContactManager contactManager, List list) {
        contactManager.saveUnitFids(list);
    }

}
