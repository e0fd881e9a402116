/*
 * Wraps the attendance punch endpoints of AttendanceApi behind a process-wide singleton, and each
 * method returns the LiveData of a Resource2 produced by one API call. Every method takes the
 * shared ApiClient, sets the attendance base URL, creates the AttendanceApi proxy and calls one
 * endpoint with fields read from an ASQueryParams or a PunchRecord. Every method except
 * getAttendanceStatus first attaches an anonymous ResponseParser that reads the whole body as a
 * string and maps it with Gson to the response class. The repository holds no state besides its
 * instance, so its methods may be called in any order.
 */
package app.office.attendance;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.PunchRecord;

import app.imaging.GsonProvider;
import app.net.retrofit.ResponseParser;
import attendance.api.AttendanceApi;
import app.net.ApiClient;
import app.net.Resource2;

import java.io.IOException;

import okhttp3.ResponseBody;

public class PunchRepository {
    /**
     * Volatile, so a thread that sees a non-null reference in the unlocked check of getInstance
     * also sees a fully constructed object.
     */
    public static volatile PunchRepository instance;

    public PunchRepository() {
        super();
    }

    /**
     * Double-checked locking. The first null test skips the lock once the instance exists. The
     * second test, under the class lock, stops two threads that both saw null from each building
     * an instance.
     */
    public static PunchRepository getInstance() {
        if (instance == null) {
            synchronized (PunchRepository.class) {
                if (null == instance) {
                    instance = new PunchRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends deptId and uid with the date-time, sign and enc from params unchanged, and the parser
     * maps the body to AttendanceRulesResponse.
     */
    public LiveData<Resource2<AttendanceRulesResponse>> getAttendanceRules(ASQueryParams params) {
        return ApiClient.getInstance().withParser(new ResponseParser<AttendanceRulesResponse>() {
            @Override
            public AttendanceRulesResponse parse(ResponseBody body) throws IOException {
                // body.string() reads the entire body into memory and can be consumed only once;
                // an IOException from that read propagates out of parse.
                return GsonProvider.get().fromJson(body.string(), AttendanceRulesResponse.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getAttendanceRules(params.getDeptId(), params.getUid(), params.getDateTime(),
                        params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<CommonResponse>> getAttendanceStatus(ASQueryParams params, String lol, String lat) {
        // Sends the lol and lat strings with deptId to validatePunchLocation. No parser is
        // attached here, unlike every other call in this class.
        return ApiClient.getInstance().baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .validatePunchLocation(params.getDeptId(), lol, lat, params.getDateTime(),
                        params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<CommonResponse>> getAttendanceDetail(ASQueryParams params, String puid,
                                                            String filePath) {

        // Calls verifyFaceMatch with puid and filePath in the two slots that compareFace fills
        // with remoteImage and image; the parser and all other arguments are the same.
        return ApiClient.getInstance().withParser(new ResponseParser<CommonResponse>() {
            @Override
            public CommonResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.get().fromJson(body.string(), CommonResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .verifyFaceMatch(Integer.valueOf(params.getDeptId()), Integer.valueOf(params.getUid()), puid, filePath,
                        params.getDateTime(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<PunchResponse>> resubmitPunch(PunchRecord record) {
        // Sends the record's fields to addPunchRecord without record.getId(), which submitPunch
        // includes. deptId and uid go through Integer.parseInt, so a null or non-numeric value
        // throws NumberFormatException before any request is built.
        return ApiClient.getInstance().withParser(new ResponseParser<PunchResponse>() {
            @Override
            public PunchResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.get().fromJson(body.string(), PunchResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .addPunchRecord(Integer.parseInt(record.getDeptId()), Integer.parseInt(record.getUid())
                        , record.getDevice(), record.getMsign(), record.getDuty(), record.getSeq()
                        , record.getClockinAddress(), record.getAutomatic(), record.getCode()
                        , record.getRemark(), record.getObjectId(), record.getClockinLngLat()
                        , record.getWifiName(), record.getWifiMac(), record.getFacePicture()
                        , record.getDatetime(), record.getSign(), record.getEnc());
    }


    public LiveData<Resource2<PunchRecordResponse>> getPunchRecords(ASQueryParams params) {
        // A share value of 1 selects the per-day statistics endpoint. Any other value, such as 0
        // or 2, falls through to the record list below.
        if (params.getShare() == 1) {
            return ApiClient.getInstance().withParser(new ResponseParser<PunchRecordResponse>() {
                @Override
                public PunchRecordResponse parse(ResponseBody body) throws IOException {
                    return GsonProvider.get().fromJson(body.string(), PunchRecordResponse.class);
                }
            }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                    .getDayPunchStatistics(params.getDeptId(), params.getUid(), params.getDate(),
                            params.getDateTime(), params.getSign(), params.getEnc());
        }
        // Sends the same params as the share branch and uses the same parser, so callers get a
        // PunchRecordResponse either way.
        return ApiClient.getInstance().withParser(new ResponseParser<PunchRecordResponse>() {
            @Override
            public PunchRecordResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.get().fromJson(body.string(), PunchRecordResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getPunchRecordList(params.getDeptId(), params.getUid(), params.getDate(),
                        params.getDateTime(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<CommonResponse>> getPunchRecordsByDate(ASQueryParams params,
                                                              String date, String sign) {
        // The caller's date and sign go ahead of the date-time, sign and enc from params, so two
        // sign values travel in one request.
        return ApiClient.getInstance().withParser(new ResponseParser<CommonResponse>() {
            @Override
            public CommonResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.get().fromJson(body.string(), CommonResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .matchFace(Integer.valueOf(params.getDeptId()), Integer.valueOf(params.getUid()),
                        date, sign, params.getDateTime(), params.getSign(), params.getEnc());
    }

    /**
     * Matches the photo (base64) against the account's stored face image remoteImage.
     */
    public LiveData<Resource2<CommonResponse>> compareFace(ASQueryParams params, String remoteImage, String image) {
        // Same parser and endpoint as getAttendanceDetail; only the sources of the two string
        // arguments differ.
        return ApiClient.getInstance().withParser(new ResponseParser<CommonResponse>() {
            @Override
            public CommonResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.get().fromJson(body.string(), CommonResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .verifyFaceMatch(Integer.valueOf(params.getDeptId()), Integer.valueOf(params.getUid()),
                        remoteImage, image, params.getDateTime(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<CommonResponse>> getPunchRecordsBySign(ASQueryParams params, String sign) {
        // Calls verifyFace with the caller's sign, followed by the date-time, sign and enc from
        // params.
        return ApiClient.getInstance().withParser(new ResponseParser<CommonResponse>() {
            @Override
            public CommonResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.get().fromJson(body.string(), CommonResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .verifyFace(Integer.valueOf(params.getDeptId()), Integer.valueOf(params.getUid()),
                        sign, params.getDateTime(), params.getSign(), params.getEnc());
    }


    public LiveData<Resource2<PunchResponse>> submitPunch(PunchRecord record) {
        // Uses editPunchRecord and places record.getId() right after uid; the remaining fields
        // follow in the same order as in resubmitPunch. The same NumberFormatException rule
        // applies to deptId and uid.
        return ApiClient.getInstance().withParser(new ResponseParser<PunchResponse>() {
            @Override
            public PunchResponse parse(ResponseBody body) throws IOException {
                return GsonProvider.get().fromJson(body.string(), PunchResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .editPunchRecord(Integer.parseInt(record.getDeptId()), Integer.parseInt(record.getUid())
                        , record.getId()
                        , record.getDevice(), record.getMsign(), record.getDuty(), record.getSeq()
                        , record.getClockinAddress(), record.getAutomatic(), record.getCode()
                        , record.getRemark(), record.getObjectId(), record.getClockinLngLat()
                        , record.getWifiName(), record.getWifiMac(), record.getFacePicture()
                        , record.getDatetime(), record.getSign(), record.getEnc()
                );
    }
}
