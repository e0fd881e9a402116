/*
 * Fetches attendance statistics from AttendanceApi: daily and monthly counts; lists of late,
 * early, unpunched, out, overtime and leave records; and managed departments. Each method returns
 * the LiveData<Resource2<...>> of one call. Requests are built in two ways: ApiClient.forUrl with
 * the attendance base URL and no custom parser, or ApiClient.getInstance() or getDefault() with an
 * anonymous ResponseParser. Those parsers either map the whole body with GsonFactory, or call
 * parseData, which first extracts the JSON "data" field and maps only that. The single instance
 * comes from a holder class and keeps no state between calls.
 */
package app.office.attendance;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.elnoren.mobile.office.apiresponse.DailyCountResponse;
import com.elnoren.mobile.office.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.office.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.office.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.office.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveTypeParams;
import com.elnoren.mobile.office.bean.OutParams;
import com.elnoren.mobile.office.bean.OvertimeParams;
import com.elnoren.mobile.office.bean.UserCountParams;

import app.json.GsonFactory;
import app.net.retrofit.ResponseParser;
import attendance.api.AttendanceApi;
import app.net.ApiClient;
import app.net.Resource2;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsRepository {
    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private StatisticsRepository() {
        super();
    }

    public static StatisticsRepository getInstance() {
        // Delegates to the holder. Its INSTANCE is built during the holder's class initialisation,
        // and the JVM's class-initialisation lock makes that creation happen once without explicit
        // locking.
        return SingletonHolder.getInstance();
    }

    public LiveData<Resource2<DailyDetailsResponse>> getDailyDetails(int type, int status,
                                                              ASQueryParams params) {
        // Uses forUrl without a custom parser, so no data-field unwrapping happens here, unlike
        // the parseData-based methods. type and status are forwarded together with the date, duty
        // and orgId.
        return ApiClient.forUrl("https://attendance.example").create(AttendanceApi.class)
                .getDailyPunchList(type, params.getDate(), params.getDateTime(),
                        params.getDeptId(), params.getDuty(), params.getOrgId(), status,
                        params.getUid(), "officeApp", params.getEnc());
    }

    public LiveData<Resource2<DepartmentResponse>> getDepartments(ASQueryParams params) {
        // The only method that starts from ApiClient.getDefault() and a separate departments base
        // URL. It sends just deptId, uid and page size, with no date-time, sign or enc.
        return ApiClient.getDefault().withParser(new ResponseParser<DepartmentResponse>() {
            @Override
            public DepartmentResponse parse(ResponseBody body) throws IOException {
                return GsonFactory.fromJson(body.string(), DepartmentResponse.class);
            }
        }).baseUrl("https://departments.example/").create(AttendanceApi.class)
                .getManagedDepartments(params.getDeptId(), params.getUid(), params.getPageSize());
    }

    public LiveData<Resource2<MonthlyCountResponse>> getMonthlyCount(ASQueryParams params) {
        // Monthly totals keyed by deptId, date and orgId, sent through forUrl with no custom
        // parser.
        return ApiClient.forUrl("https://attendance.example").create(AttendanceApi.class)
                .getMonthlyTotalCount(params.getDeptId(), params.getDate(), params.getOrgId(),
                        params.getUid(), params.getDateTime(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<DailyUnPunchedResponse>> getDailyUnPunched(int type, int status,
                                                                  ASQueryParams params) {
        // GsonFactory maps the whole body here, so DailyUnPunchedResponse must match the full JSON
        // and not just its data field.
        return ApiClient.getInstance().withParser(new ResponseParser<DailyUnPunchedResponse>() {
            @Override
            public DailyUnPunchedResponse parse(ResponseBody body) throws IOException {
                return GsonFactory.fromJson(body.string(), DailyUnPunchedResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getDailyUnpunchedList(type, params.getDate(), params.getDateTime()
                        , params.getDeptId(), params.getDuty(), params.getOrgId(), status
                        , params.getUid(), "officeApp", params.getEnc());
    }

    /**
     * Holder for the lazily created instance: INSTANCE is created when this class is first
     * initialised, at the latest on the first getInstance call.
     */
    public static class SingletonHolder {
        public final static StatisticsRepository INSTANCE = new StatisticsRepository();

        public static StatisticsRepository getInstance() {
            return INSTANCE;
        }
    }


    public LiveData<Resource2<UserCountParams>> getUserCount(int type, int status, ASQueryParams params) {
        // Maps only the data field through parseData. A null or empty body, or one without a data
        // key, yields a null UserCountParams instead of an exception. The month from params is
        // sent in place of a date.
        return ApiClient.getInstance().withParser(new ResponseParser<UserCountParams>() {
            @Override
            public UserCountParams parse(ResponseBody body) throws IOException {
                return (UserCountParams) parseData(body.string(), UserCountParams.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getMonthlyAttendDays(type, params.getDateTime()
                        , params.getDeptId(), params.getMonth(), params.getOrgId()
                        , status, params.getUid(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<DailyCountResponse>> getDailyCount(ASQueryParams params) {
        // Daily counts for the date from params, sent through forUrl with no custom parser.
        return ApiClient.forUrl("https://attendance.example").create(AttendanceApi.class)
                .getDailyCounts(params.getDate(), params.getDateTime(), params.getDeptId(),
                        params.getOrgId(), params.getUid(), "officeApp", params.getEnc());
    }

    public LiveData<Resource2<OutParams>> getOutRecords(int type, int status,
                                                                 ASQueryParams params) {
        // Daily out records; parseData extracts the data field into OutParams, with the same null
        // outcome on an empty or malformed body.
        return ApiClient.getInstance().withParser(new ResponseParser<OutParams>() {
            @Override
            public OutParams parse(ResponseBody body) throws IOException {
                return (OutParams) parseData(body.string(), OutParams.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getDailyGoOutList(type, params.getDate(), params.getDateTime(),
                        params.getDeptId(), params.getOrgId(), status, params.getUid(),
                        params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<LateEarlyListResponse>> getLateEarlyList(boolean isLate, int type,
                                                                       int status, ASQueryParams params) {
        // One AttendanceApi proxy is built first, then shared by both branches below.
        AttendanceApi api = ApiClient.getInstance().withParser(new ResponseParser<LateEarlyListResponse>() {
            @Override
            public LateEarlyListResponse parse(ResponseBody body) throws IOException {
                return GsonFactory.fromJson(body.string(), LateEarlyListResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class);
        // isLate true selects the monthly late list and false the monthly early list; both receive
        // identical arguments, keyed by month rather than date.
        return isLate ? api.getMonthlyLateList
                        (type, params.getDateTime(), params.getDeptId(), params.getMonth(),
                                params.getOrgId(), status, params.getUid(), "officeApp", params
                                        .getEnc())
                : api.getMonthlyEarlyList
                (type, params.getDateTime(), params.getDeptId(), params.getMonth()
                        , params.getOrgId(), status, params.getUid(), "officeApp", params.getEnc());
    }

    public LiveData<Resource2<OvertimeParams>> getOvertimeRecords(int type, int status,
                                                                           ASQueryParams params) {
        // Daily overtime records; parseData maps the data field into OvertimeParams.
        return ApiClient.getInstance().withParser(new ResponseParser<OvertimeParams>() {
            @Override
            public OvertimeParams parse(ResponseBody body) throws IOException {
                return (OvertimeParams) parseData(body.string(), OvertimeParams.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getDailyOvertimeList(type, params.getDate(), params.getDateTime(),
                        params.getDeptId(), params.getOrgId(), status, params.getUid(),
                        params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<LateEarlyListResponse>> getLateEarlyListByDaily(boolean isLate,
                                                                              int type, int status, ASQueryParams params) {
        // Builds one proxy whose parser maps the whole body, shared by all four endpoint choices
        // below.
        AttendanceApi api = ApiClient.getInstance().withParser(new ResponseParser<LateEarlyListResponse>() {
            @Override
            public LateEarlyListResponse parse(ResponseBody body) throws IOException {
                return GsonFactory.fromJson(body.string(), LateEarlyListResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class);
        // Two flags select one of four endpoints. isDailyEntry true selects the daily late or
        // early list by date. Otherwise the monthly late or early count is used, by month. For
        // example, isDailyEntry false and isLate true calls getMonthlyLateCount with
        // params.getMonth().
        if (params.isDailyEntry()) {
            return isLate ? api.getDailyLateList(type, params.getDate(), params.getDateTime(),
                    params.getDeptId(), params.getOrgId(), status, params.getUid(), "officeApp", params.getEnc()) :
                    api.getDailyEarlyList(type, params.getDate(), params.getDateTime(),
                            params.getDeptId(), params.getOrgId(), status, params.getUid(), "officeApp", params.getEnc());
        }
        return isLate ? api.getMonthlyLateCount(type, params.getDateTime(), params.getDeptId(),
                params.getMonth(), params.getOrgId(), status, params.getUid(), "officeApp", params.getEnc()) :
                api.getMonthlyEarlyCount(type, params.getDateTime(), params.getDeptId(),
                        params.getMonth(), params.getOrgId(), status, params.getUid(), "officeApp", params.getEnc());
    }

    // Parses the "data" field of the response JSON into the given type
    private Object parseData(String body, Class<?> cls) {
        // TextUtils.isEmpty treats null and the empty string alike, so both return null without
        // any parsing.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        Object obj = null;
        // Only JSONException is caught; it is logged and obj stays null. Any other exception
        // thrown by GsonFactory.fromJson propagates to the parser's caller.
        try {
            JSONObject object = new JSONObject(body);
            // getString throws JSONException when the body is not a JSON object or has no data
            // key. A nested object comes back as its JSON text, so {"data":{"total":3}} gives
            // {"total":3}, which is then mapped into cls.
            String data = object.getString("data");
            obj = GsonFactory.fromJson(data, cls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public LiveData<Resource2<LeaveTypeParams>> getLeaveTypeParams(ASQueryParams params) {
        // Leave types for one day; the data field is mapped into LeaveTypeParams.
        return ApiClient.getInstance().withParser(new ResponseParser<LeaveTypeParams>() {
            @Override
            public LeaveTypeParams parse(ResponseBody body) throws IOException {
                return (LeaveTypeParams) parseData(body.string(), LeaveTypeParams.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getDailyLeaveTypes
                        (params.getDate(), params.getDateTime(), params.getDeptId(), params.getOrgId(),
                                params.getUid(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<LeaveTypeParams>> getLeaveTypeDetail(ASQueryParams params,
                                                                            int type) {
        // Same parsing as getLeaveTypeParams. The extra type argument sits between orgId and uid
        // in the getLeaveTypeCount call.
        return ApiClient.getInstance().withParser(new ResponseParser<LeaveTypeParams>() {
            @Override
            public LeaveTypeParams parse(ResponseBody body) throws IOException {
                return (LeaveTypeParams) parseData(body.string(), LeaveTypeParams.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getLeaveTypeCount
                        (params.getDate(), params.getDateTime(), params.getDeptId(), params.getOrgId(),
                                type, params.getUid(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<LeaveTypeResponse>> getLeaveTypeList(ASQueryParams params,
                                                                   int type, int status, int id) {
        // Sends status, id and type, in that order, after the month, through forUrl with no custom
        // parser.
        return ApiClient.forUrl("https://attendance.example").create(AttendanceApi.class)
                .getMonthlyLeaveUserCount(params.getDeptId(), params.getUid(), params.getOrgId()
                        , params.getMonth(), status, id, type, params.getDateTime(), params.getSign()
                        , params.getEnc());
    }

    public LiveData<Resource2<LeaveParams>> getLeaveRecords
            (int type, int status, ASQueryParams params) {
        // Daily leave records; parseData maps the data field into LeaveParams.
        return ApiClient.getInstance().withParser(new ResponseParser<LeaveParams>() {
            @Override
            public LeaveParams parse(ResponseBody body) throws IOException {
                return (LeaveParams) parseData(body.string(), LeaveParams.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getDailyLeaveList
                        (type, params.getDate(), params.getDateTime(), params.getDeptId(),
                                params.getOrgId(), status, params.getUid(), params.getSign(),
                                params.getEnc());
    }

    public LiveData<Resource2<BaseStatisticsDataParams>> getLeaveStatistics(int type, int status, ASQueryParams params) {
        // The parser yields LeaveParams while the method is declared to return
        // BaseStatisticsDataParams. The request is keyed by month and sends no orgId.
        return ApiClient.getInstance().withParser(new ResponseParser<LeaveParams>() {
            @Override
            public LeaveParams parse(ResponseBody body) throws IOException {
                return (LeaveParams) parseData(body.string(), LeaveParams.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getMonthlyLeaveUserList
                        (type, params.getDateTime(), params.getDeptId(), params.getMonth(),
                                status, params.getUid(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<UserCountParams>> getUserCountByOrg(int type, int status,
                                                                   ASQueryParams params) {
        // Monthly go-out user counts; parseData maps the data field into UserCountParams.
        return ApiClient.getInstance().withParser(new ResponseParser<UserCountParams>() {
            @Override
            public UserCountParams parse(ResponseBody body) throws IOException {
                return (UserCountParams) parseData(body.string(), UserCountParams.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getMonthlyGoOutUserCount(type, params.getDateTime()
                        , params.getDeptId(), params.getMonth(), params.getOrgId()
                        , status, params.getUid(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<BaseStatisticsDataParams>> getOutStatistics(int type, int status, ASQueryParams params) {
        // The parser is typed for BaseStatisticsDataParams, but parse declares the narrower
        // OutParams return type, which Java allows as a covariant override. The request is keyed
        // by month and sends no orgId.
        return ApiClient.getInstance().withParser(new ResponseParser<BaseStatisticsDataParams>() {
            @Override
            public OutParams parse(ResponseBody body) throws IOException {
                return (OutParams) parseData(body.string(), OutParams.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                .getMonthlyGoOutList
                        (type, params.getDateTime(), params.getDeptId(), params.getMonth(),
                                status, params.getUid(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<UserCountParams>> getUserCountSummary(int type, int status, ASQueryParams params) {
            // Monthly overtime user counts; parseData maps the data field into UserCountParams.
            return ApiClient.getInstance().withParser(new ResponseParser<UserCountParams>() {
                @Override
                public UserCountParams parse(ResponseBody body) throws IOException {
                    return (UserCountParams) parseData(body.string(), UserCountParams.class);
                }
            }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                    .getMonthlyOvertimeUserCount(type, params.getDateTime()
                            , params.getDeptId(), params.getMonth(), params.getOrgId()
                            , status, params.getUid(), params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<BaseStatisticsDataParams>> getOvertimeStatistics(int type, int status, ASQueryParams params) {
            // Monthly overtime user list keyed by month with no orgId; parseData maps the data
            // field into OvertimeParams.
            return ApiClient.getInstance().withParser(new ResponseParser<OvertimeParams>() {
                @Override
                public OvertimeParams parse(ResponseBody body) throws IOException {
                    return (OvertimeParams) parseData(body.string(), OvertimeParams.class);
                }
            }).baseUrl("https://attendance.example").create(AttendanceApi.class)
                    .getMonthlyOvertimeUserList(type, params.getDateTime()
                            , params.getDeptId(), params.getMonth(), status, params.getUid()
                            , params.getSign(), params.getEnc());
    }
}
