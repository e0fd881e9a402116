/*
 * Assembles a PunchRecord for submission from PunchParams and signs it. Address and coordinates
 * come from the chosen POI, or else the raw location. Wi-Fi name and MAC are filled only for Wi-Fi
 * punches, and device info, one GMT+8 timestamp and the account and department ids are added. Each
 * builder concatenates the submitted values as "[key=value]" pieces in alphabetical key order,
 * appends a suffix and passes the string to SignUtils.encode to fill enc. The second builder
 * differs in how it picks duty and seq, blanks remark and objectId for normal punches, and takes
 * code from isShowIcon instead of isAbnormalPunch.
 */
package app.punch.quick;

import android.content.Context;

import com.elnoren.mobile.office.bean.PunchParams;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.study.account.AccountManager;

import app.book.util.SignUtils;
import attendance.statistics.DeptIdProvider;

public class PunchRecordBuilder {

    /**
     * Starts from a copy of the params' existing record when there is one, so its id, duty and seq
     * carry over. Otherwise it starts from a fresh record, where an id of 0 drops the "[id=...]"
     * piece from the signature and takes duty from params.
     */
    public static PunchRecord buildPunchRecord(PunchParams params, Context context) {

        PunchRecord copyRecord = new PunchRecord();
        if (params.getPunchRecord() != null) {
            copyRecord = PunchRules.copyAllFields(copyRecord, params.getPunchRecord());
        }

        String address;
        String latLng;
        // A chosen POI wins over the raw location; its address and name are joined with no
        // separator.
        if (params.getPoiInfo() == null) {
            address = WifiUtils.getAddress(params.getBdLocation());
            latLng = WifiUtils.getLngLat(params.getBdLocation());
        } else {
            address = params.getPoiInfo().address + params.getPoiInfo().name;
            latLng = WifiUtils.getPoiLatLng(params.getPoiInfo());
        }

        String wifiName;
        String wifiMac;
        if (!params.isWiFiPunch()) {
            wifiName = "";
            wifiMac = "";
        } else {
            // The current Wi-Fi is read twice here, once for the name and once for the MAC.
            wifiName = WifiUtils.getWifiName(WifiUtils.getCurrentWifiBean(context.getApplicationContext()));
            wifiMac = WifiUtils.getWifiMac(WifiUtils.getCurrentWifiBean(context.getApplicationContext()));
        }

        // deviceInfo needs at least three entries: index 0 becomes msign, and indices 1 and 2 form
        // the device string "x(y)".
        String[] deviceInfo = WifiUtils.getDeviceInfo();

        // One timestamp feeds insert, update and clock-in times and the formatted datetime, so all
        // four agree with the signed datetime.
        long mCurClockinDate = TimeUtils.currentTimeGmt8();

        String targetDate = TimeUtils.formatDateTime(mCurClockinDate);


        String mCurEnc;
        StringBuilder sb = new StringBuilder();
        // objectId and remark go onto the record before signing because the signature string reads
        // them back from copyRecord.
        copyRecord.setObjectId(params.getObjectId());
        copyRecord.setRemark(params.getRemark());

        // Signature over all submitted fields
        String mTmpEnc = sb.append("[address=").append(address).append("]").append("[automatic=").append("0").append("]").append("[code=").append(params.isAbnormalPunch() ? "-1" : "0").append("]").append("[datetime=").append(targetDate).append("]").append("[deptId=").append(DeptIdProvider.getDeptId()).append("]").append("[device=").append(deviceInfo[1] + "(" + deviceInfo[2] + ")").append("]").append("[duty=").append(copyRecord.getId() != 0 ? copyRecord.getDuty() : params.getDuty()).append("]").append(copyRecord.getId() != 0 ? "[id=" : "").append(copyRecord.getId() != 0 ? copyRecord.getId() : "").append(copyRecord.getId() != 0 ? "]" : "").append("[lngLat=").append(latLng).append("]").append("[msign=").append(deviceInfo[0]).append("]").append("[objectId=").append(copyRecord.getObjectId()).append("]").append("[remark=").append(copyRecord.getRemark()).append("]").append("[seq=").append(copyRecord.getSeq()).append("]").append("[sign=").append("officeApp").append("]").append("[uid=").append(AccountManager.getInstance().getCurrentAccount().getPuid()).append("]").append("[wifiMac=").append(wifiMac).append("]").append("[wifiName=").append(wifiName).append("]").append(WifiUtils.getSignSuffix()).toString();
        // For a record with id 42 and duty 1 the string contains "...[duty=1][id=42][lngLat=...",
        // and for id 0 it goes straight from "[duty=1]" to "[lngLat=...". The same value
        // expressions are stored on the record below, so a field changed in one place must change
        // in the other.
        mCurEnc = SignUtils.encode(mTmpEnc);


        copyRecord.setWifiName(wifiName);
        copyRecord.setWifiMac(wifiMac);
        // Repeats the duty choice used in the signature: a record with a nonzero id keeps its own
        // duty, otherwise params supply it.
        copyRecord.setDuty(copyRecord.getId() != 0 ? copyRecord.getDuty() : params.getDuty());
        copyRecord.setClockinAddress(address);
        copyRecord.setClockinLngLat(latLng);
        copyRecord.setInserttime(mCurClockinDate);
        copyRecord.setCode(params.isAbnormalPunch() ? -1 : 0);
        copyRecord.setSeq(copyRecord.getSeq());
        copyRecord.setUpdatetime(mCurClockinDate);
        // deptId is stored as its string form, matching how it was appended to the signed text.
        copyRecord.setDeptId(DeptIdProvider.getDeptId() + "");
        copyRecord.setUid(AccountManager.getInstance().getCurrentAccount().getPuid());
        copyRecord.setClockinDate(mCurClockinDate);
        copyRecord.setDatetime(targetDate);

        copyRecord.setAutomatic(0);
        copyRecord.setEnc(mCurEnc);
        copyRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
        copyRecord.setMsign(deviceInfo[0]);


        return copyRecord;
    }

    /**
     * Takes seq and duty from params when there is no previous record or it has no clock-in date
     * (0). Otherwise it copies the record, keeps its duty, and keeps its seq unless that is 0; for
     * example, a copied seq of 0 with params seq 3 gives seq 3.
     */
    public static PunchRecord buildPunchRecordWithSeq(PunchParams params, Context context) {

        PunchRecord copyRecord = new PunchRecord();
        int duty, seq;
        if (params.getPunchRecord() == null || params.getPunchRecord().getClockinDate() == 0) {
            seq = params.getSeq();
            duty = params.getDuty();
        } else {
            copyRecord = PunchRules.copyAllFields(copyRecord, params.getPunchRecord());
            duty = copyRecord.getDuty();
            seq = copyRecord.getSeq() == 0 ? params.getSeq() : copyRecord.getSeq();
        }

        String address;
        String latLng;
        if (params.getPoiInfo() == null) {
            address = WifiUtils.getAddress(params.getBdLocation());
            latLng = WifiUtils.getLngLat(params.getBdLocation());
        } else {
            address = params.getPoiInfo().address + params.getPoiInfo().name;
            latLng = WifiUtils.getPoiLatLng(params.getPoiInfo());
        }

        String wifiName;
        String wifiMac;
        if (!params.isWiFiPunch()) {
            wifiName = "";
            wifiMac = "";
        } else {
            // The Wi-Fi state is read once, so name and MAC come from the same snapshot.
            WiFiBean wiFiBean = WifiUtils.getCurrentWifiBean(context.getApplicationContext());
            wifiName = WifiUtils.getWifiName(wiFiBean);
            wifiMac = WifiUtils.getWifiMac(wiFiBean);
        }


        String[] deviceInfo = WifiUtils.getDeviceInfo();

        long mCurClockinDate = TimeUtils.currentTimeGmt8();

        String targetDate = TimeUtils.formatDateTime(mCurClockinDate);


        String mCurEnc;
        StringBuilder sb = new StringBuilder();
        // Only abnormal punches carry a remark and objectId; normal ones sign and store empty
        // strings.
        if (params.isAbnormalPunch()) {
            copyRecord.setRemark(params.getRemark());
            copyRecord.setObjectId(params.getObjectId());
        } else {
            copyRecord.setRemark("");
            copyRecord.setObjectId("");
        }
        // Signature over all submitted fields
        String mTmpEnc = sb.append("[address=").append(address).append("]").append("[automatic=").append("0").append("]").append("[code=").append(params.isShowIcon() ? "-1" : "0").append("]").append("[datetime=").append(targetDate).append("]").append("[deptId=").append(DeptIdProvider.getDeptId()).append("]").append("[device=").append(deviceInfo[1] + "(" + deviceInfo[2] + ")").append("]").append("[duty=").append(duty).append("]").append(copyRecord.getId() != 0 ? "[id=" : "").append(copyRecord.getId() != 0 ? copyRecord.getId() : "").append(copyRecord.getId() != 0 ? "]" : "").append("[lngLat=").append(latLng).append("]").append("[msign=").append(deviceInfo[0]).append("]").append("[objectId=").append(copyRecord.getObjectId()).append("]").append("[remark=").append(copyRecord.getRemark()).append("]").append("[seq=").append(seq).append("]").append("[sign=").append("officeApp").append("]").append("[uid=").append(AccountManager.getInstance().getCurrentAccount().getPuid()).append("]").append("[wifiMac=").append(wifiMac).append("]").append("[wifiName=").append(wifiName).append("]").append(WifiUtils.getSignSuffix()).toString();
        // Unlike the first builder, code is signed from isShowIcon, and the same flag sets code on
        // the record below.
        mCurEnc = SignUtils.encode(mTmpEnc);


        copyRecord.setWifiName(wifiName);
        copyRecord.setWifiMac(wifiMac);
        copyRecord.setDuty(duty);
        copyRecord.setClockinAddress(address);
        copyRecord.setClockinLngLat(latLng);
        copyRecord.setInserttime(mCurClockinDate);
        copyRecord.setSeq(seq);
        copyRecord.setCode(params.isShowIcon() ? -1 : 0);
        copyRecord.setUpdatetime(mCurClockinDate);
        copyRecord.setDeptId(DeptIdProvider.getDeptId() + "");
        copyRecord.setUid(AccountManager.getInstance().getCurrentAccount().getPuid());
        copyRecord.setClockinDate(mCurClockinDate);
        copyRecord.setDatetime(targetDate);
        copyRecord.setAutomatic(0);
        copyRecord.setEnc(mCurEnc);
        copyRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
        copyRecord.setMsign(deviceInfo[0]);


        return copyRecord;
    }
}
