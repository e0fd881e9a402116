/*
 * Drives the attendance punch screens: it builds signed punch records and query parameters from
 * location, Wi-Fi, device and account data, hands them to the shared PunchRepository, and exposes
 * the replies as LiveData for the UI. Each one-shot request (submit, resubmit, Wi-Fi check, rules)
 * adds the repository's LiveData as a source of a MediatorLiveData, skips loading states, and
 * removes the source after the first settled value, so one call delivers one result. Punch records
 * flow differently: each value set on queryParams, directly or through loadAttendanceQuery,
 * switches punchRecords to a fresh repository query. Every signature is a run of bracketed
 * key=value pairs followed by a salt and passed to SignUtils.digest.
 */
package com.elnoren.mobile.office.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.PunchParams;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.study.account.AccountManager;

import app.book.util.SignUtils;
import app.office.attendance.PunchRepository;
import app.punch.quick.ObjectUtils;
import app.punch.quick.PunchRules;
import app.punch.quick.TimeUtils;
import app.punch.quick.WifiUtils;
import app.image3.CollectionUtils;
import app.util2.StringUtils3;
import app.base2.util.StringUtils2;
import attendance.statistics.DeptIdProvider;
import app.net.Resource2;

import java.util.ArrayList;
import java.util.List;

public class PunchViewModel extends AndroidViewModel {
    /**
     * Input of the punchRecords switchMap; each new value replaces the previous records query.
     */
    public final MutableLiveData<ASQueryParams> queryParams = new MutableLiveData<>();
    /**
     * No sources are added to it in this class, so its value changes only through setSwitchState.
     */
    public final MediatorLiveData<Boolean> switchState = new MediatorLiveData<>();
    /**
     * Holds only response.data of a settled resubmitPunch request, so the Resource2 wrapper and
     * its status are dropped; punchSubmitResult and wifiPunchResult do the same for their
     * requests.
     */
    public final MediatorLiveData<PunchResponse> punchResult = new MediatorLiveData<>();
    public final MediatorLiveData<PunchResponse> punchSubmitResult = new MediatorLiveData<>();
    public final MediatorLiveData<CommonResponse> wifiPunchResult = new MediatorLiveData<>();
    public final PunchRepository repository;
    /**
     * Unlike the punch results, both rules fields publish the whole Resource2, so observers get
     * its status as well as its data.
     */
    public final MediatorLiveData<Resource2<AttendanceRulesResponse>> rulesResult = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<AttendanceRulesResponse>> rulesCheckResult = new MediatorLiveData<>();
    public final LiveData<Resource2<PunchRecordResponse>> punchRecords;
    public PunchViewModel(@NonNull Application application) {
        super(application);
        repository = PunchRepository.getInstance();
        // switchMap drops the previous repository LiveData when queryParams changes, so only the
        // newest query's records reach observers; nothing loads until queryParams gets a value.
        punchRecords = Transformations.switchMap(queryParams, repository::getPunchRecords);
    }

    /**
     * Uses the current time formatted to year-month-day-hour, the department from DeptIdProvider
     * and the current account's puid; Integer.parseInt throws NumberFormatException if the puid is
     * not a decimal integer.
     */
    private ASQueryParams buildDefaultParams() {
        ASQueryParams params = new ASQueryParams();
        params.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        params.setDeptId(DeptIdProvider.getDeptId());
        int uid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid());
        params.setUid(uid);
        return params;
    }

    /**
     * needResubmit selects buildPunchRecord, which keeps the duty and seq of a record that already
     * has a clockinDate; otherwise buildBasicPunchRecord is used. The outcome is published to
     * punchSubmitResult.
     */
    public void submitPunch(PunchParams params, boolean needResubmit) {
        PunchRecord punchRecord = needResubmit ? buildPunchRecord(params) : buildBasicPunchRecord(params);
        LiveData<Resource2<PunchResponse>> source = repository.submitPunch(punchRecord);

        // Ignore updates while the request is still loading, then detach the source
        punchSubmitResult.addSource(source, response -> {
            // A null response is not treated as loading: it still removes the source but sets no
            // value, so the previous result stays.
            if (ObjectUtils.isNotNull(response) && response.isLoading()) return;
            punchSubmitResult.removeSource(source);
            if (ObjectUtils.isNotNull(response)) {
                punchSubmitResult.setValue(response.data);
            }
        });
    }

    /**
     * Same flow as submitPunch, but sends through repository.resubmitPunch and publishes to
     * punchResult, so the two calls can be observed separately.
     */
    public void submitRecordPunch(PunchParams params, boolean needResubmit) {
        PunchRecord punchRecord = needResubmit ? buildPunchRecord(params) : buildBasicPunchRecord(params);
        LiveData<Resource2<PunchResponse>> source = repository.resubmitPunch(punchRecord);

        punchResult.addSource(source, response -> {
            if (ObjectUtils.isNotNull(response) && response.isLoading()) return;
            punchResult.removeSource(source);
            if (ObjectUtils.isNotNull(response)) {
                punchResult.setValue(response.data);
            }
        });
    }

    public MediatorLiveData<PunchResponse> getPunchSubmitResult() {
        return punchSubmitResult;
    }

    public MediatorLiveData<CommonResponse> getWifiPunchResult() {
        return wifiPunchResult;
    }

    /**
     * Signs datetime, deptId, the address under the key latLng, sign and wifiMac in that fixed
     * order; an address or MAC that StringUtils3.isEmpty reports empty is signed as an empty
     * value. The raw MAC and address are also passed to the repository with the params.
     */
    public void submitWifiPunch(String address, String wifiMac) {
        ASQueryParams params = buildDefaultParams();
        StringBuilder encBuilder = new StringBuilder();
        encBuilder.append("[datetime=").append(params.getDateTime()).append("]");
        encBuilder.append("[deptId=").append(params.getDeptId()).append("]");
        encBuilder.append("[latLng=").append(StringUtils3.isEmpty(address) ? "" : address).append("]");
        encBuilder.append("[sign=officeApp]");
        encBuilder.append("[wifiMac=").append(StringUtils3.isEmpty(wifiMac) ? "" : wifiMac).append("]");
        // The salt is appended last without brackets; any change to the order or format of the
        // pairs changes the digest.
        encBuilder.append(WifiUtils.getSignSalt());
        String enc = SignUtils.digest(encBuilder.toString());
        params.setEnc(enc);
        LiveData<Resource2<CommonResponse>> source = repository.getAttendanceStatus(params, wifiMac, address);

        wifiPunchResult.addSource(source, response -> {
            if (ObjectUtils.isNotNull(response) && response.isLoading()) return;
            wifiPunchResult.removeSource(source);
            if (ObjectUtils.isNotNull(response)) {
                wifiPunchResult.setValue(response.data);
            }
        });
    }

    /**
     * Publishes the whole Resource2 once it is no longer loading, including a null one.
     */
    public void loadRules(ASQueryParams asQueryParams) {
        LiveData<Resource2<AttendanceRulesResponse>> source = repository.getAttendanceRules(asQueryParams);
        rulesResult.addSource(source, response -> {
            if (ObjectUtils.isNotNull(response) && response.isLoading()) return;
            rulesResult.removeSource(source);
            rulesResult.setValue(response);
        });
    }

    /**
     * Same repository request as loadRules, but routed to rulesCheckResult so its result stays
     * separate from rulesResult.
     */
    public void loadRulesCheck(ASQueryParams asQueryParams) {
        LiveData<Resource2<AttendanceRulesResponse>> source = repository.getAttendanceRules(asQueryParams);
        rulesCheckResult.addSource(source, response -> {
            if (response != null && response.isLoading()) return;
            rulesCheckResult.removeSource(source);
            rulesCheckResult.setValue(response);
        });
    }

    public MediatorLiveData<PunchResponse> getPunchResult() {
        return punchResult;
    }

    public LiveData<Resource2<PunchRecordResponse>> getPunchRecords() {
        return punchRecords;
    }

    public MediatorLiveData<Boolean> getSwitchState() {
        return switchState;
    }

    /**
     * Both ids go through Integer.parseInt, so a null or non-numeric deptId or uid throws
     * NumberFormatException.
     */
    private ASQueryParams buildQueryParams(String deptId, String uid) {
        ASQueryParams params = new ASQueryParams();
        params.setDateTime(TimeUtils.formatYearMonthDayHour(System.currentTimeMillis()));
        params.setDeptId(Integer.parseInt(deptId));
        params.setUid(Integer.parseInt(uid));
        return params;
    }

    public MediatorLiveData<Resource2<AttendanceRulesResponse>> getRulesCheckResult() {
        return rulesCheckResult;
    }

    /**
     * A passed-in record counts only when it is present and has a non-zero clockinDate; its fields
     * are then copied and its duty kept, while seq falls back to params when the copied seq is 0.
     * Example: copied seq 0 and params seq 2 give seq 2; copied seq 3 stays 3.
     */
    private PunchRecord buildPunchRecord(PunchParams params) {
        PunchRecord oldRecord = new PunchRecord();
        int currentDuty, currentSeq;
        if (params.getPunchRecord() == null || params.getPunchRecord().getClockinDate() == 0) {
            currentSeq = params.getSeq();
            currentDuty = params.getDuty();
        } else {
            oldRecord = PunchRules.copyAllFields(oldRecord, params.getPunchRecord());
            currentDuty = oldRecord.getDuty();
            currentSeq = oldRecord.getSeq() == 0 ? params.getSeq() : oldRecord.getSeq();
        }
        String address;
        String gisCoordinate;
        // A chosen POI takes precedence over the raw location, and its address string is its
        // address followed directly by its name.
        if (params.getPoiInfo() == null) {
            address = WifiUtils.getAddress(params.getBdLocation());
            gisCoordinate = WifiUtils.getLngLat(params.getBdLocation());
        } else {
            address = params.getPoiInfo().address + params.getPoiInfo().name;
            gisCoordinate = WifiUtils.getLngLat(params.getPoiInfo());
        }

        String currentWifiName = "", currentWifiMac = "";
        // Wi-Fi name and MAC stay empty strings unless this is a Wi-Fi punch, and are signed that
        // way.
        if (params.isWiFiPunch()) {
            WiFiBean currentWiFi = WifiUtils.getCurrentWifi(getApplication().getApplicationContext());
            currentWifiName = WifiUtils.getWifiName(currentWiFi);
            currentWifiMac = WifiUtils.getWifiMac(currentWiFi);
        }

        // Index 0 becomes msign and indexes 1 and 2 form the device string as 1(2), so the array
        // needs at least three entries or an ArrayIndexOutOfBoundsException follows.
        String[] deviceInfo = WifiUtils.getDeviceInfo();
        long currentTime = TimeUtils.currentTimeGmt8();
        String datetime = TimeUtils.formatYearMonthDayHour(currentTime);

        StringBuilder encBuilder = new StringBuilder();
        // Only an abnormal punch keeps the caller's remark and objectId; otherwise both are
        // blanked before they are signed.
        if (params.isAbnormalPunch()) {
            oldRecord.setRemark(params.getRemark());
            oldRecord.setObjectId(params.getObjectId());
        } else {
            oldRecord.setRemark("");
            oldRecord.setObjectId("");
        }
        // Keys are appended in alphabetical order; the facePicture pair is left out entirely when
        // there is no picture, and the id pair when the id is 0.
        encBuilder.append("[address=").append(address).append("]");
        encBuilder.append("[automatic=0]");
        // code is -1 when isShowIcon is set, else 0; buildBasicPunchRecord derives it from
        // isAbnormalPunch instead.
        encBuilder.append("[code=").append(params.isShowIcon() ? -1 : 0).append("]");
        encBuilder.append("[datetime=").append(datetime).append("]");
        encBuilder.append("[deptId=").append(DeptIdProvider.getDeptId()).append("]");
        encBuilder.append("[device=").append(deviceInfo[1] + "(" + deviceInfo[2] + ")").append("]");
        encBuilder.append("[duty=").append(currentDuty).append("]");
        encBuilder.append(StringUtils2.isEmpty(params.getFacePictureBase64()) ? "" : "[facePicture=");
        encBuilder.append(StringUtils2.isEmpty(params.getFacePictureBase64()) ? "" : params.getFacePictureBase64());
        encBuilder.append(StringUtils2.isEmpty(params.getFacePictureBase64()) ? "" : "]");
        encBuilder.append(oldRecord.getId() == 0 ? "" : "[id=");
        encBuilder.append(oldRecord.getId() == 0 ? "" : oldRecord.getId());
        encBuilder.append(oldRecord.getId() == 0 ? "" : "]");
        encBuilder.append("[lngLat=").append(gisCoordinate).append("]");
        encBuilder.append("[msign=").append(deviceInfo[0]).append("]");
        encBuilder.append("[objectId=").append(oldRecord.getObjectId()).append("]");
        encBuilder.append("[remark=").append(oldRecord.getRemark()).append("]");
        encBuilder.append("[seq=").append(currentSeq).append("]");
        encBuilder.append("[sign=officeApp]");
        encBuilder.append("[uid=").append(AccountManager.getInstance().getCurrentAccount().getPuid()).append("]");
        encBuilder.append("[wifiMac=").append(currentWifiMac).append("]");
        encBuilder.append("[wifiName=").append(currentWifiName).append("]");
        encBuilder.append(WifiUtils.getSignSalt());
        String enc = SignUtils.digest(encBuilder.toString());

        // The setters below store the same values that were signed, and inserttime, updatetime and
        // clockinDate all share currentTime, from which the signed datetime was formatted.
        oldRecord.setWifiName(currentWifiName);
        oldRecord.setWifiMac(currentWifiMac);
        oldRecord.setDuty(currentDuty);
        oldRecord.setClockinAddress(address);
        oldRecord.setClockinLngLat(gisCoordinate);
        oldRecord.setInserttime(currentTime);
        oldRecord.setSeq(currentSeq);
        oldRecord.setFacePicture(params.getFacePictureBase64());
        oldRecord.setCode(params.isShowIcon() ? -1 : 0);
        oldRecord.setUpdatetime(currentTime);
        oldRecord.setDeptId(String.valueOf(DeptIdProvider.getDeptId()));
        oldRecord.setUid(AccountManager.getInstance().getCurrentAccount().getPuid());
        oldRecord.setClockinDate(currentTime);
        oldRecord.setDatetime(datetime);
        oldRecord.setAutomatic(0);
        oldRecord.setEnc(enc);
        oldRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
        oldRecord.setMsign(deviceInfo[0]);
        return oldRecord;
    }

    /**
     * A value containing "http" is shown as a remote URL; anything else, including a blank value,
     * is set as a local path. The single image is opened at index 0.
     */
    public void openImageViewer(Context context, String facePictureBase64) {
        List<TopicImage> postImages = new ArrayList<>();
        TopicImage image = new TopicImage();
        image.setPosition(0);
        if (StringUtils3.isBlank(facePictureBase64) || !facePictureBase64.contains("http")) {
            image.setLocalPath(facePictureBase64);
        } else {
            image.setImgUrl(facePictureBase64);
        }
        postImages.add(image);
        TopicImageViewerActivity.startWithItems(context, postImages, 0, false);
    }

    public void setSwitchState(boolean isOn) {
        switchState.setValue(isOn);
    }

    /**
     * With a wifiCard, its clockinDate, deptId and uid are queried and share is set to 1; without
     * one, today's GMT+8 date and the current account and department are used. Setting queryParams
     * at the end starts the punchRecords query.
     */
    public void loadAttendanceQuery(AttWifiCard wifiCard) {
        String date = TimeUtils.formatDate(TimeUtils.currentTimeGmt8());

        if (ObjectUtils.isNotNull(wifiCard))
            date = wifiCard.getClockinDate();
        ASQueryParams params;
        if (ObjectUtils.isNotNull(wifiCard)) {
            params = buildQueryParams(wifiCard.getDeptId(), wifiCard.getUid());
            params.setDate(date);
            params.setShare(1);
            params.setEnc(buildSignature(date, params.getDateTime(), wifiCard.getDeptId()));
        } else {
            params = buildQueryParams(String.valueOf(DeptIdProvider.getDeptId()),
                    AccountManager.getInstance().getCurrentAccount().getPuid());
            params.setDate(date);
            params.setEnc(buildSignature(date, params.getDateTime(), String.valueOf(DeptIdProvider.getDeptId())));
        }
        queryParams.setValue(params);
    }

    /**
     * LiveData.setValue must run on the main thread; the new params restart the records query.
     */
    public void setQueryParams(ASQueryParams queryParams) {
        this.queryParams.setValue(queryParams);
    }

    public MediatorLiveData<Resource2<AttendanceRulesResponse>> getRulesResult() {
        return rulesResult;
    }

    /**
     * Copies any supplied record whatever its clockinDate; duty comes from params only when the
     * copied id is 0, and seq is kept from the copy, which is 0 for a fresh record. Remark and
     * objectId are always taken from params, not only for abnormal punches.
     */
    private PunchRecord buildBasicPunchRecord(PunchParams params) {
        PunchRecord oldRecord = new PunchRecord();
        if (params.getPunchRecord() != null) {
            oldRecord = PunchRules.copyAllFields(oldRecord, params.getPunchRecord());
        }
        String address;
        String gisCoordinate;
        if (params.getPoiInfo() == null) {
            address = WifiUtils.getAddress(params.getBdLocation());
            gisCoordinate = WifiUtils.getLngLat(params.getBdLocation());
        } else {
            address = params.getPoiInfo().address + params.getPoiInfo().name;
            gisCoordinate = WifiUtils.getLngLat(params.getPoiInfo());
        }
        String currentWifiName = "", currentWifiMac = "";
        if (params.isWiFiPunch()) {
            WiFiBean currentWiFi = WifiUtils.getCurrentWifi(getApplication().getApplicationContext());
            currentWifiName = WifiUtils.getWifiName(currentWiFi);
            currentWifiMac = WifiUtils.getWifiMac(WifiUtils.getCurrentWifi(getApplication().getApplicationContext()));
        }
        String[] deviceInfo = WifiUtils.getDeviceInfo();
        long currentTime = TimeUtils.currentTimeGmt8();
        String datetime = TimeUtils.formatYearMonthDayHour(currentTime);
        StringBuilder encBuilder = new StringBuilder();
        oldRecord.setObjectId(params.getObjectId());
        oldRecord.setRemark(params.getRemark());
        encBuilder.append("[address=").append(address).append("]");
        encBuilder.append("[automatic=0]");
        // Here code follows isAbnormalPunch: -1 for an abnormal punch, else 0.
        encBuilder.append("[code=").append(params.isAbnormalPunch() ? -1 : 0).append("]");
        encBuilder.append("[datetime=").append(datetime).append("]");
        encBuilder.append("[deptId=").append(DeptIdProvider.getDeptId()).append("]");
        encBuilder.append("[device=").append(deviceInfo[1] + "(" + deviceInfo[2] + ")").append("]");
        // The duty rule here must match the one passed to setDuty below, or the stored duty would
        // differ from the signed one.
        encBuilder.append("[duty=").append(oldRecord.getId() == 0 ? params.getDuty() : oldRecord.getDuty()).append("]");
        encBuilder.append(StringUtils2.isEmpty(params.getFacePictureBase64()) ? "" : "[facePicture=");
        encBuilder.append(StringUtils2.isEmpty(params.getFacePictureBase64()) ? "" : params.getFacePictureBase64());
        encBuilder.append(StringUtils2.isEmpty(params.getFacePictureBase64()) ? "" : "]");
        // The id pair is signed only for an existing record whose id is non-zero.
        encBuilder.append(oldRecord.getId() == 0 ? "" : "[id=");
        encBuilder.append(oldRecord.getId() == 0 ? "" : oldRecord.getId());
        encBuilder.append(oldRecord.getId() == 0 ? "" : "]");
        encBuilder.append("[lngLat=").append(gisCoordinate).append("]");
        encBuilder.append("[msign=").append(deviceInfo[0]).append("]");
        encBuilder.append("[objectId=").append(oldRecord.getObjectId()).append("]");
        encBuilder.append("[remark=").append(oldRecord.getRemark()).append("]");
        encBuilder.append("[seq=").append(oldRecord.getSeq()).append("]");
        encBuilder.append("[sign=officeApp]");
        encBuilder.append("[uid=").append(AccountManager.getInstance().getCurrentAccount().getPuid()).append("]");
        encBuilder.append("[wifiMac=").append(currentWifiMac).append("]");
        encBuilder.append("[wifiName=").append(currentWifiName).append("]");
        encBuilder.append(WifiUtils.getSignSalt());
        String enc = SignUtils.digest(encBuilder.toString());

        oldRecord.setWifiName(currentWifiName);
        oldRecord.setWifiMac(currentWifiMac);
        oldRecord.setDuty(oldRecord.getId() == 0 ? params.getDuty() : oldRecord.getDuty());
        oldRecord.setClockinAddress(address);
        oldRecord.setClockinLngLat(gisCoordinate);
        oldRecord.setFacePicture(params.getFacePictureBase64());
        oldRecord.setInserttime(currentTime);
        oldRecord.setCode(params.isAbnormalPunch() ? -1 : 0);
        oldRecord.setSeq(oldRecord.getSeq());
        oldRecord.setUpdatetime(currentTime);
        oldRecord.setDeptId(String.valueOf(DeptIdProvider.getDeptId()));
        oldRecord.setUid(AccountManager.getInstance().getCurrentAccount().getPuid());
        oldRecord.setClockinDate(currentTime);
        oldRecord.setDatetime(datetime);
        oldRecord.setAutomatic(0);
        oldRecord.setEnc(enc);
        oldRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
        oldRecord.setMsign(deviceInfo[0]);
        return oldRecord;
    }

    // Returns 2 when the last record's duty is 1, otherwise 1 (also for an empty list)
    public int resolveDuty(List<PunchRecord> records) {
        // An empty list is seeded with 2 only so that the mapping below turns it into 1; a last
        // duty of 2, or any value other than 1, also gives 1.
        int duty = CollectionUtils.isEmpty(records) ? 2 : records.get(records.size() - 1).getDuty();
        return duty == 1 ? 2 : 1;
    }

    /**
     * Signs clockinDate, datetime, deptId, sign and uid in that order, followed by the salt; the
     * uid is always the logged-in account's puid, even when the query uses a shared card's uid.
     */
    private String buildSignature(String date, String datetime, String deptId) {
        StringBuilder encBuilder = new StringBuilder();
        encBuilder.append("[clockinDate=").append(date).append("]");
        encBuilder.append("[datetime=").append(datetime).append("]");
        encBuilder.append("[deptId=").append(deptId).append("]");
        encBuilder.append("[sign=officeApp]");
        encBuilder.append("[uid=").append(AccountManager.getInstance().getCurrentAccount().getPuid()).append("]");
        encBuilder.append(WifiUtils.getSignSalt());
        return SignUtils.digest(encBuilder.toString());
    }
}
