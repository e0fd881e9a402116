/*
 * Runs an automatic attendance clock-in while the device is on Wi-Fi. startPunchCheck checks
 * settings, Wi-Fi and location state, then a chain of signed asynchronous requests runs in order:
 * fetch the day's rules, fetch existing clock-in records, get a location through
 * PunchLocationHelper, validate it with the server and submit the record. Each network stage
 * either passes one shared QuickPunchParams to the next stage or ends the run through finishPunch.
 * The static WifiUtils.querying and WifiUtils.autoPunching flags keep a second run from starting
 * while one is active, and finishPunch clears them together with the two per-run switches.
 * Progress is broadcast as AutoPunchEvent messages on the EventBus.
 */
package app.punch.quick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.AttendanceScheduleGroup;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.bean.QuickPunchParams;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.attendance.AutoPunchEvent;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.book.util.SignUtils;
import app.image3.CollectionUtils;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.retrofit.ResponseParser;
import app.office.attendance.RemindRepository;
import app.office.attendance.RemindSyncTask;
import attendance.api.AttendanceApi;
import attendance.statistics.DeptIdProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * WiFi 快捷打卡
 */
public class WifiPunchManager {

    /**
     * Lazily created singleton. It is volatile so that the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    public static volatile WifiPunchManager instance;

    /**
     * Application context shared by the static helpers. The constructor assigns it, so it is null
     * until the first instance exists; getAppContext and refreshReminders depend on this.
     */
    public static Context appContext;
    /**
     * Device identity read once at construction. submitPunchRecord uses element 0 as the msign
     * value and builds the device label from element 1 followed by element 2 in parentheses.
     */
    public final String[] deviceInfo;

    /**
     * Handler bound to the main looper. It runs location start-up, the success path and EventBus
     * posts on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * On-duty quick punch switch. startPunchCheck loads it from PunchSettings for the current run
     * and finishPunch resets it to false, so every run reads fresh settings.
     */
    public boolean punchCardEnabled;
    /**
     * Off-duty quick punch switch, with the same lifecycle as punchCardEnabled. The off-duty
     * branches check this one.
     */
    public boolean wifiPunchEnabled;

    /**
     * Overwrites the static appContext with the application context as a side effect. Constructing
     * another instance directly therefore changes the context every static helper uses.
     */
    public WifiPunchManager(Context context) {
        appContext = context.getApplicationContext();
        deviceInfo = WifiUtils.getDeviceInfo();
    }

    /**
     * Triggers a reminder resync when the last sync time stored in PunchSettings is more than 7
     * minutes old (7 * 60 * 1000 = 420000 ms). A stored time of 0 would count as stale.
     */
    private void resetIfStale() {
        if (System.currentTimeMillis() - PunchSettings.getLastSyncTime(appContext) > 7 * 60 * 1000L) {
            refreshReminders(false);
        }
    }

    /**
     * Guarded entry into the query chain. Setting querying before the request makes a second
     * startPunchCheck skip the query until finishPunch clears the flag.
     */
    private void startQueryOnce() {
        if (WifiUtils.autoPunching || WifiUtils.querying) {
            return;
        }
        WifiUtils.querying = true;
        queryAttendanceRules();
    }

    /**
     * Moves from the decision stage to the punching stage. It marks autoPunching, announces the
     * start with AutoPunchEvent(true, false), then requests a location. With no network it ends
     * the run at once as a failure.
     */
    private void startPunch(QuickPunchParams params) {
        // Runs before autoPunching is set, and resets stored reminders at most once per six hours.
        clearExpiredReminders();
        WifiUtils.autoPunching = true;
        EventBus.getDefault().post(new AutoPunchEvent(true, false));
        if (StringUtils2.isNetworkAvailable(appContext.getApplicationContext())) {
            requestLocation(params);
        } else {
            finishPunch(false);
        }
    }

    /**
     * Called after a successful submit response. The data check runs on a TaskRunner thread, and
     * only the success path returns to mainHandler, where reminders are resynced with
     * canceled=true, a toast is shown and the run ends. Null data ends the run as a failure from
     * the worker thread; finishPunch copes with that by posting its event through mainHandler.
     */
    private void handlePunchResponse(PunchResponse response, QuickPunchParams params) {
        TaskRunner.execute(() -> {
            if (response.getData() != null) {
                mainHandler.post(() -> {
                    refreshReminders(true);
                    PunchToast.showPunchToast(appContext, params);
                    finishPunch(true);
                });
            } else {
                finishPunch(false);
            }
        });
    }

    /**
     * Builds the signed parameters for the rules request. The enc digest covers "[key=value]"
     * pieces in the fixed order datetime, deptId, sign, uid, followed by the salt from WifiUtils.
     * For example, deptId 12 and uid 7 give "[datetime=…][deptId=12][sign=officeApp][uid=7]" plus
     * the salt. Changing the order, the bracket format or any value changes enc.
     */
    private ASQueryParams buildQueryParams() {
        ASQueryParams queryParams = new ASQueryParams();
        queryParams.setDateTime(TimeUtils.formatDateTime(System.currentTimeMillis()));
        queryParams.setDeptId(DeptIdProvider.getDeptId());
        // The account puid must be a numeric string, because Integer.parseInt throws
        // NumberFormatException otherwise.
        queryParams.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));

        // An ordered list of entries is used, rather than a HashMap, so the digest input keeps
        // this exact key order.
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        entries.add(new HashMap.SimpleEntry<>("datetime", queryParams.getDateTime()));
        entries.add(new HashMap.SimpleEntry<>("deptId", queryParams.getDeptId()));
        entries.add(new HashMap.SimpleEntry<>("sign", "officeApp"));
        entries.add(new HashMap.SimpleEntry<>("uid", queryParams.getUid()));

        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Object> entry : entries) {
            stringBuilder.append("[");
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
            stringBuilder.append("]");
        }
        stringBuilder.append(WifiUtils.getSignSalt());
        String enc = SignUtils.digest(stringBuilder.toString());
        queryParams.setEnc(enc);
        return queryParams;
    }

    /**
     * First network stage. It ends the run on a failed call, a non-success body, a stale server
     * time, or a rule set it cannot auto-punch. Otherwise it chooses between quick punch without
     * rules and rule-based punch, and passes a fresh QuickPunchParams to queryPunchRecords.
     */
    private void queryAttendanceRules() {
        ASQueryParams queryParams = buildQueryParams();
        ApiClient.newInstance()
                .setResponseParser(new ResponseParser<AttendanceRulesResponse>() {
                    @Override
                    public AttendanceRulesResponse parse(ResponseBody body) throws IOException {
                        // Custom parser: the body is read once as a string and mapped to
                        // AttendanceRulesResponse with the shared Gson from GsonProvider, through
                        // the instrumentation helper.
                        Gson gson = GsonProvider.getGson();
                        String json = body.string();
                        return !(gson instanceof Gson) ? gson.fromJson(json, AttendanceRulesResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, AttendanceRulesResponse.class);
                    }
                })
                .withBaseUrl("https://office.example")
                .create(AttendanceApi.class)
                .getAutoAttendanceRules(queryParams.getDeptId(), queryParams.getUid(), queryParams.getDateTime(), "officeApp", queryParams.getEnc())
                .enqueue(new Callback<AttendanceRulesResponse>() {
                    @Override
                    public void onResponse(Call<AttendanceRulesResponse> call, Response<AttendanceRulesResponse> response) {
                        // A non-2xx status, an empty body or a body whose success flag is false
                        // all end the run as a failure.
                        if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                            finishPunch(false);
                            return;
                        }
                        QuickPunchParams params = new QuickPunchParams();
                        AttendanceRulesBean data = response.body().getData();
                        AttendanceRules rules = null;
                        List<AttendanceScheduleGroup> groupList = null;
                        // When data is null, rules and groupList stay null and currentTime stays
                        // 0. That 0 is the value the staleness check receives.
                        long currentTime = 0L;
                        if (ObjectUtils.isNotNull(data)) {
                            rules = data.getAttendSchedule();
                            groupList = data.getAttendScheduleGroup();
                            currentTime = data.getCurrentTime();
                        }
                        // Judges the response by the server-supplied currentTime, not the device
                        // clock.
                        if (TimeUtils.isStaleTimestamp(currentTime)) {
                            finishPunch(false);
                            return;
                        }

                        // Only the first schedule group's facePunch value is read. With no groups
                        // it stays 0 and does not block punching.
                        int facePunch = 0;
                        if (!CollectionUtils.isEmpty(groupList)) {
                            facePunch = groupList.get(0).getFacePunch();
                        }
                        // Set to false first; only the rule-based branch below turns it on.
                        params.setHasAttendanceRules(false);
                        // No schedule and no groups means the local time windows decide the
                        // direction. Inside the daytime window with the on-duty switch on, it is
                        // an on-duty punch. Inside the night window with the off-duty switch on,
                        // it is an off-duty punch. rules is passed as null, so queryPunchRecords
                        // takes its no-rules path.
                        if (!ObjectUtils.isNotNull(rules) && CollectionUtils.isEmpty(groupList)) {
                            // 快捷打卡
                            if (TimeUtils.isWithinDaytimeWindow(getAppContext()) && getPunchCardFlag(WifiPunchManager.this)) {
                                params.setPunchCard(true);
                                queryPunchRecords(null, params);
                            } else if (TimeUtils.isWithinNightWindow(getAppContext()) && getWifiPunchFlag(WifiPunchManager.this)) {
                                params.setPunchCard(false);
                                queryPunchRecords(null, params);
                            } else {
                                finishPunch(false);
                            }

                        } else if (facePunch != 0
                                || !ObjectUtils.isNotNull(rules)
                                || rules.getPunchCountStatus() != 1) {
                            // Rules exist but are not auto-punched in three cases: a non-zero
                            // facePunch, groups present while the schedule is null, or a
                            // punchCountStatus other than 1.
                            finishPunch(false);
                        }
                        // 存在考勤的规则
                        else {
                            // Only this branch sets hasAttendanceRules to true. queryPunchRecords
                            // then derives the direction and seq from the rules instead of the
                            // time windows.
                            params.setHasAttendanceRules(true);
                            queryPunchRecords(rules, params);
                        }
                    }

                    @Override
                    public void onFailure(Call<AttendanceRulesResponse> call, Throwable t) {
                        // A transport or parsing failure ends the run; nothing is retried.
                        finishPunch(false);
                    }
                });
    }

    /**
     * Second network stage: fetches today's clock-in list and decides whether a punch is still
     * needed. With rules, the merged rule and record list picks the next seq, and its parity sets
     * the direction. Without rules, the direction chosen earlier stands, and the punch goes ahead
     * only if no valid record of that duty exists yet.
     */
    private void queryPunchRecords(AttendanceRules attendanceRules, QuickPunchParams params) {
        // The clock-in date and datetime are both taken from TimeUtils.currentTimeGmt8 rather than
        // System time, so they match the time base used when the record is submitted.
        String clockinDate = TimeUtils.formatDate(TimeUtils.currentTimeGmt8());
        String datetime = TimeUtils.formatDateTime(TimeUtils.currentTimeGmt8());

        // Signed the same way as buildQueryParams, with clockinDate added first and keys kept in
        // alphabetical order. uid is signed as the raw puid string, while the request sends it
        // parsed to an int.
        List<Map.Entry<String, Object>> queryMap = new ArrayList<>();
        queryMap.add(new HashMap.SimpleEntry<>("clockinDate", clockinDate));
        queryMap.add(new HashMap.SimpleEntry<>("datetime", datetime));
        queryMap.add(new HashMap.SimpleEntry<>("deptId", DeptIdProvider.getDeptId()));
        queryMap.add(new HashMap.SimpleEntry<>("sign", "officeApp"));
        queryMap.add(new HashMap.SimpleEntry<>("uid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, Object> objectEntry : queryMap) {
            str.append("[");
            str.append(objectEntry.getKey());
            str.append("=");
            str.append(objectEntry.getValue());
            str.append("]");
        }
        str.append(WifiUtils.getSignSalt());
        String sign = SignUtils.digest(str.toString());

        ApiClient.forBaseUrl("https://office.example").create(AttendanceApi.class)
                .getAutoPunchRecordList(DeptIdProvider.getDeptId(), Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()), clockinDate, datetime, "officeApp", sign)
                .enqueue(new Callback<PunchRecordResponse>() {
                    @Override
                    public void onResponse(Call<PunchRecordResponse> call, Response<PunchRecordResponse> response) {
                        // Along with the status and success flag, a null data object is also
                        // treated as a failure.
                        if (!response.isSuccessful() || !ObjectUtils.isNotNull(response.body()) || !response.body().isSuccess()
                                || !ObjectUtils.isNotNull(response.body().getData())) {
                            finishPunch(false);
                            return;
                        }
                        // getData() is null-checked above before getClockinList is called.
                        List<PunchRecord> clockinList = response.body().getData().getClockinList();
                        // 有考勤规则
                        if (ObjectUtils.isNotNull(attendanceRules)) {
                            // Copies the rule-derived records into a new ArrayList, which
                            // mergeRecords then receives together with the fetched clock-in list.
                            List<PunchRecord> punchRecords = new ArrayList<>(PunchRules.buildRecordsFromRules(attendanceRules));
                            PunchRules.mergeRecords(punchRecords, clockinList);
                            // compareIndex[1] is the 0-based slot index used by the rest of this
                            // branch. Record seq values are 1-based, so hasSeqRecord compares them
                            // against compareIndex[1] + 1.
                            int[] compareIndex = PunchRules.computeRange(attendanceRules.getPunchTimeArray(), punchRecords);
                            // Stops when a valid record already exists for that seq, so the same
                            // slot is not punched twice.
                            if (checkSeqRecord(WifiPunchManager.this, compareIndex, punchRecords)) {
                                finishPunch(false);
                                return;
                            }
                            // The slot must also be the one getValidPunchIndex accepts for the
                            // current time. A result of -1, or a different index, ends the run.
                            int validPunchIndex = PunchRules.getValidPunchIndex(getAppContext(), attendanceRules, compareIndex[1]);
                            if (validPunchIndex == -1
                                    || compareIndex[1] != validPunchIndex) {
                                finishPunch(false);
                                return;
                            }
                            // Converts the index to a 1-based seq; odd seqs are on-duty and even
                            // seqs off-duty. For example, index 0 gives seq 1 and an on-duty
                            // punch, while index 3 gives seq 4 and an off-duty punch.
                            validPunchIndex += 1;
                            boolean punchCard = validPunchIndex % 2 != 0;
                            params.setPunchCard(punchCard);
                            params.setSeq(validPunchIndex);
                            // Each direction still needs its own switch. A rule-based punch in a
                            // direction the user has turned off ends the run.
                            if (punchCard && getPunchCardFlag(WifiPunchManager.this)) {
                                callStartPunch(WifiPunchManager.this, params);
                            } else if (!punchCard && getWifiPunchFlag(WifiPunchManager.this)) {
                                callStartPunch(WifiPunchManager.this, params);
                            } else {
                                finishPunch(false);
                            }
                        } else {
                            // No-rules path: the direction set in queryAttendanceRules is kept. An
                            // on-duty punch proceeds only when no valid duty-1 record exists, and
                            // an off-duty punch only when no valid duty-2 record exists. The duty
                            // that submitPunchRecord sends is recomputed from isPunchCard as 1 or
                            // 2.
                            if (!callHasValidRecord(WifiPunchManager.this, clockinList, true) && params.isPunchCard()) {
                                params.setDuty(0);
                                callStartPunch(WifiPunchManager.this, params);
                            } else if (!callHasValidRecord(WifiPunchManager.this, clockinList, false) && !params.isPunchCard()) {
                                params.setDuty(1);
                                callStartPunch(WifiPunchManager.this, params);
                            } else {
                                finishPunch(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PunchRecordResponse> call, Throwable t) {
                        finishPunch(false);
                    }
                });
    }

    /**
     * Final stage: builds a PunchRecord from the verified params and the current GMT+8 time, signs
     * it and sends it. Duty is 1 for an on-duty punch and 2 otherwise. Wi-Fi name and MAC are
     * filled only when verifyWifiPunch marked a Wi-Fi punch; otherwise they stay empty strings.
     * Any exception while building or signing ends the run as a failure.
     */
    private void submitPunchRecord(QuickPunchParams params) {
        try {

            PunchRecord punchRecord = new PunchRecord();
            String clockinAddress = params.getAddress();
            String clockinLngLat = params.getLatLng();
            int duty = params.isPunchCard() ? 1 : 2;
            boolean result = params.isWifiPunch();
            String wifiName = "";
            String wifiMac = "";
            if (result) {
                wifiName = params.getWifiName();
                wifiMac = params.getWifiMac();
            }

            // One timestamp is reused for insert time, update time, clock-in date and the
            // formatted datetime, so all four agree.
            long currentTimeStamp = TimeUtils.currentTimeGmt8();
            String currentDateTimeStr = TimeUtils.formatDateTime(currentTimeStamp);
            punchRecord.setWifiName(wifiName);
            punchRecord.setWifiMac(wifiMac);
            punchRecord.setDuty(duty);
            punchRecord.setSeq(params.getSeq());
            punchRecord.setClockinAddress(clockinAddress);
            punchRecord.setInserttime(currentTimeStamp);
            punchRecord.setAutomatic(params.getAutomic());
            punchRecord.setUpdatetime(currentTimeStamp);
            punchRecord.setDeptId(String.valueOf(DeptIdProvider.getDeptId()));
            punchRecord.setUid(AccountManager.getInstance().getCurrentAccount().getPuid());
            punchRecord.setClockinDate(currentTimeStamp);
            punchRecord.setDatetime(currentDateTimeStr);
            punchRecord.setClockinLngLat(clockinLngLat);

            // Device and msign stay unset when no device info is available.
            if (deviceInfo != null && deviceInfo.length > 0) {
                punchRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
                punchRecord.setMsign(deviceInfo[0]);
            }
            // The signature covers the whole record through buildRecordInfo, so every field
            // must be set before this line.
            StringBuilder punchChangeStr = new StringBuilder(WifiUtils.buildRecordInfo(punchRecord));
            String punchSign = SignUtils.digest(punchChangeStr.toString());

            ApiClient.forBaseUrl("https://office.example").create(AttendanceApi.class)
                    .addAutoPunchRecord(Integer.parseInt(punchRecord.getDeptId()), Integer.parseInt(punchRecord.getUid()),
                            punchRecord.getDevice(), punchRecord.getMsign(), punchRecord.getDuty(), punchRecord.getSeq(), punchRecord.getClockinAddress(), punchRecord.getAutomatic(),
                            punchRecord.getClockinLngLat(), punchRecord.getWifiName(), punchRecord.getWifiMac(), punchRecord.getDatetime(), punchRecord.getSign(), punchSign)
                    .enqueue(new Callback<PunchResponse>() {
                        @Override
                        public void onResponse(Call<PunchResponse> call, Response<PunchResponse> response) {
                            // Success here needs a 2xx status, a body and its success flag. The
                            // data check is left to handlePunchResponse.
                            if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                                handlePunchResponse(response.body(), params);
                            } else {
                                finishPunch(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<PunchResponse> call, Throwable t) {
                            finishPunch(false);
                        }
                    });
        } catch (Exception e) {
            finishPunch(false);
        }
    }

    /**
     * These static accessors and call bridges expose private state and stages to any code holding
     * an instance. The anonymous callbacks in this class also go through several of them.
     */
    public static boolean getPunchCardFlag(WifiPunchManager wifiPunchManager) { return wifiPunchManager.punchCardEnabled; }

    public static boolean getWifiPunchFlag(WifiPunchManager wifiPunchManager) { return wifiPunchManager.wifiPunchEnabled; }

    public static void callFinishPunch(WifiPunchManager wifiPunchManager, boolean punchSuccess) { wifiPunchManager.finishPunch(punchSuccess); }

    public static void callHandlePunchResponse(WifiPunchManager wifiPunchManager, PunchResponse punchResponse, QuickPunchParams params) { wifiPunchManager.handlePunchResponse(punchResponse, params); }

    public static void callQueryPunchRecords(WifiPunchManager wifiPunchManager, AttendanceRules rules, QuickPunchParams params) {
        wifiPunchManager.queryPunchRecords(rules, params);
    }

    public static void callStartPunch(WifiPunchManager wifiPunchManager, QuickPunchParams params) { wifiPunchManager.startPunch(params); }

    public static void callSubmitPunchRecord(WifiPunchManager wifiPunchManager, QuickPunchParams params) { wifiPunchManager.submitPunchRecord(params); }

    /**
     * Within this class, verifyWifiPunch is reached only through this bridge.
     */
    public static void callVerifyWifiPunch(WifiPunchManager wifiPunchManager, QuickPunchParams params) { wifiPunchManager.verifyWifiPunch(params); }

    public static boolean checkSeqRecord(WifiPunchManager wifiPunchManager, int[] compareIndexs, List punchRecords) {
        return wifiPunchManager.hasSeqRecord(compareIndexs, punchRecords);
    }

    public static boolean callHasValidRecord(WifiPunchManager wifiPunchManager, List punchRecords, boolean punchCard) {
        return wifiPunchManager.hasValidRecord(punchRecords, punchCard);
    }

    /**
     * Returns null until an instance has been constructed.
     */
    public static Context getAppContext() { return appContext; }

    /**
     * Double-checked locking: the unlocked read keeps the common path lock-free, and the second
     * check inside the lock stops two threads from both constructing. The context argument is
     * ignored once an instance exists.
     */
    public static WifiPunchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiPunchManager.class) {
                if (instance == null) {
                    instance = new WifiPunchManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Public entry point. It migrates legacy preferences, resyncs stale reminders and reloads both
     * switches. It starts the rules query only when Wi-Fi is enabled, no run is active and at
     * least one switch is on. On Android 9 or later it also needs either connected Wi-Fi or
     * enabled location with full location access; for example, Wi-Fi enabled but disconnected with
     * location off starts nothing.
     */
    public void startPunchCheck() {
        WifiPunchPrefs.migrateLegacyData(appContext);
        resetIfStale();
        this.punchCardEnabled = PunchSettings.isQuickPunchEnabled(appContext.getApplicationContext());
        this.wifiPunchEnabled = PunchSettings.isAfterWorkQuickPunchEnabled(appContext.getApplicationContext());
        boolean canPunch = WifiUtils.isWifiEnabled(appContext.getApplicationContext())
                && !WifiUtils.autoPunching
                && !WifiUtils.querying
                && (punchCardEnabled || wifiPunchEnabled);
        if(WifiUtils.isAndroid9OrLater() && canPunch) {
            if (WifiUtils.isWifiConnected(appContext.getApplicationContext())) {
                startQueryOnce();
            } else if (WifiUtils.isLocationEnabled(appContext.getApplicationContext()) && WifiUtils.hasFullLocationAccess(appContext)) {
                startQueryOnce();
            }
        } else if (canPunch) {
            startQueryOnce();
        }
    }

    /**
     * At most once every six hours (6 * 60 * 60 * 1000 = 21600000 ms), resets the current
     * account's reminders with operation 3 and remindType 1 back to operation 0, saving each one.
     * The reset time is saved even when the list is empty, so the next reset waits another six
     * hours.
     */
    private void clearExpiredReminders() {
        if (System.currentTimeMillis() - PunchSettings.getReminderResetTime(appContext) > 6 * 60 * 60 * 1000L) {
            List<RemindInfo> remindTimes =
                    RemindRepository.getInstance(appContext).getRemindInfosByKey(AccountManager.getInstance().getCurrentAccount().getPuid());
            if (!CollectionUtils.isEmpty(remindTimes)) {
                for (RemindInfo remindInfo : remindTimes) {
                    // Null entries in the list are skipped.
                    if (remindInfo != null
                            && remindInfo.getOperation() == 3
                            && remindInfo.getRemindType() == 1) {
                        remindInfo.setOperation(0);
                        RemindRepository.getInstance(appContext).saveRemindInfo(remindInfo);
                    }
                }
            }
            PunchSettings.saveReminderResetTime(appContext);
        }
    }

    /**
     * Static so it can run without an instance, but it depends on the static appContext that the
     * constructor sets.
     */
    public static void refreshReminders(boolean canceled) { new RemindSyncTask().syncReminders(appContext, canceled); }

    /**
     * True when any record has a nonzero clockinDate, valid == 1 and seq equal to compareIndexs[1]
     * + 1. An empty list gives false. Example: compareIndexs[1] = 2 matches a valid record with
     * seq 3.
     */
    private boolean hasSeqRecord(int[] compareIndexs, List<PunchRecord> punchRecords) {
        boolean hit = false;
        if (!CollectionUtils.isEmpty(punchRecords)) {
            for (int i = 0; i < punchRecords.size(); i++) {
                PunchRecord record = punchRecords.get(i);
                if (record.getClockinDate() != 0
                        && record.getValid() == 1
                        && record.getSeq() == compareIndexs[1] + 1) {
                    hit = true;
                    break;
                }
            }
        }
        return hit;
    }

    /**
     * Returns true at the first record with a nonzero clockinDate, valid == 1 and duty 1 (when
     * punchCard) or duty 2 (otherwise). An empty list gives false.
     */
    private boolean hasValidRecord(List<PunchRecord> punchRecords, boolean punchCard) {
        if (!CollectionUtils.isEmpty(punchRecords)) {
            for (PunchRecord record : punchRecords) {
                boolean valid = record.getClockinDate() != 0
                        && record.getValid() == 1;
                if (punchCard && valid && record.getDuty() == 1) {
                    return true;
                } else if (!punchCard && valid && record.getDuty() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the server whether the current location and Wi-Fi MAC are acceptable, signing datetime,
     * deptId, latLng, sign and wifiMac in that order. Result 1 marks a Wi-Fi punch and result 3 a
     * non-Wi-Fi punch; both continue to submitPunchRecord. Any other result, a missing body or
     * data, or a failed call ends the run.
     */
    private void verifyWifiPunch(QuickPunchParams params) {
        try {

            String datetime = TimeUtils.formatDateTime(TimeUtils.currentTimeGmt8());
            int deptId = DeptIdProvider.getDeptId();

            List<Map.Entry<String, Object>> queryMap = new ArrayList<>();
            queryMap.add(new HashMap.SimpleEntry<>("datetime", datetime));
            queryMap.add(new HashMap.SimpleEntry<>("deptId", deptId));
            queryMap.add(new HashMap.SimpleEntry<>("latLng", params.getLatLng()));
            queryMap.add(new HashMap.SimpleEntry<>("sign", "officeApp"));
            queryMap.add(new HashMap.SimpleEntry<>("wifiMac", params.getWifiMac()));
            StringBuilder str = new StringBuilder();
            for (Map.Entry<String, Object> objectEntry : queryMap) {
                str.append("[");
                str.append(objectEntry.getKey());
                str.append("=");
                str.append(objectEntry.getValue());
                str.append("]");
            }
            str.append(WifiUtils.getSignSalt());
            String sign = SignUtils.digest(str.toString());

            ApiClient.forBaseUrl("https://office.example").create(AttendanceApi.class)
                    .validateAutoPunchLocation(deptId, params.getWifiMac(), params.getLatLng(), datetime, "officeApp", sign)
                    .enqueue(new Callback<CommonResponse>() {
                        @Override
                        public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                            if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()
                                    || response.body().getData() == null) {
                                finishPunch(false);
                                return;
                            }
                            int result = response.body().getData().getResult();
                            if (result != 1 && result != 3) {
                                finishPunch(false);
                            } else {
                                params.setWifiPunch(result == 1);
                                callSubmitPunchRecord(WifiPunchManager.this, params);
                            }
                        }

                        @Override
                        public void onFailure(Call<CommonResponse> call, Throwable t) {
                            finishPunch(false);
                        }
                    });
        } catch (Exception e) {
            finishPunch(false);
        }
    }

    /**
     * Starts location on the main thread after a 100 ms delay, registering a listener that holds
     * this instance and the params. finishPunch later clears that callback and stops the helper.
     */
    private void requestLocation(QuickPunchParams params) {
        mainHandler.postDelayed(() -> {
            PunchLocationHelper.getInstance(appContext.getApplicationContext()).setCallback(new PunchLocationListener(this, params));
            PunchLocationHelper.getInstance(appContext.getApplicationContext()).start();
        }, 100L);
    }

    /**
     * End point of every run, on success and on each failure. It clears both static busy flags so
     * the next startPunchCheck can query again, and resets both switches. It then posts
     * AutoPunchEvent(false, success) on the main thread and detaches and stops the location
     * helper.
     */
    private void finishPunch(boolean success) {
        WifiUtils.autoPunching = false;
        WifiUtils.querying = false;
        this.punchCardEnabled = false;
        this.wifiPunchEnabled = false;
        // Callers include network callbacks and TaskRunner threads, so the event is posted
        // directly only when already on the main looper, and through mainHandler otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().post(new AutoPunchEvent(false, success)); // Post message on UI thread
        } else {
            mainHandler.post(() -> EventBus.getDefault().post(new AutoPunchEvent(false, success)));
        }

        PunchLocationHelper.getInstance(appContext.getApplicationContext()).setCallback(null);
        PunchLocationHelper.getInstance(appContext.getApplicationContext()).stop();
    }

}
