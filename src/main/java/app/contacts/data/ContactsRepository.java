/*
 * Wraps the contact and organisation-structure HTTP endpoints of ContactApi and hands results back
 * either as LiveData or as a raw Retrofit Response. Each asynchronous method builds its query
 * values, creates a fresh ContactApi from ApiClient.getClient for one of three hosts, enqueues the
 * call and returns a new MediatorLiveData that the callback fills through postValue. The two fetch
 * methods instead call execute() and block until the server answers. Account values such as puid,
 * uid and fid are read from AccountManager's current account on every call. Apart from the
 * singleton instance, no state is kept between calls, so each returned LiveData receives at most
 * one value.
 */
package app.contacts.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;

import app.contacts.api.ContactApi;
import app.net.ApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsRepository {

    /**
     * Holds the single repository once getInstance has created it; the class keeps no other
     * fields.
     */
    public static ContactsRepository instance;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each building one.
     */
    public static ContactsRepository getInstance() {
        if (instance == null) {
            synchronized (ContactsRepository.class) {
                if (instance == null) {
                    instance = new ContactsRepository();
                }
            }
        }
        return instance;
    }

    /**
     * uid, phone and email are forwarded to ContactApi.sendInviteMsg unchanged, so any null or
     * blank handling is left to the server.
     */
    public LiveData<TMsg<String>> sendInviteMsg(String uid,String phone,String email){
        final MediatorLiveData<TMsg<String>> liveData = new MediatorLiveData<>();
        // Every call builds its own ContactApi from ApiClient.getClient, here for the learn host;
        // the second argument is true in every method.
        ContactApi service = ApiClient.getClient("https://learn.example/", true).create(ContactApi.class);
        Call<TMsg<String>> call = service.sendInviteMsg(uid,phone,email);
        call.enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                // A value is posted only when response.isSuccessful() is true. Otherwise observers of this
                // LiveData receive nothing at all, not even null.
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }
            // A transport failure posts nothing here, so a caller waiting on this LiveData cannot
            // tell a failure from a request still in flight.
            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable t) {
            }
        });
        return liveData;
    }

    /**
     * Asks for a department config by deptid through ContactApi.createDeptCode. Like the other
     * learn-host calls, only a successful response reaches observers.
     */
    public LiveData<TData<CreateDeptData.Deptconfig>> getDeptConfig(String deptid){
        final MediatorLiveData<TData<CreateDeptData.Deptconfig>> liveData = new MediatorLiveData<>();
        ContactApi service = ApiClient.getClient("https://learn.example/", true).create(ContactApi.class);
        Call<TData<CreateDeptData.Deptconfig>> call = service.createDeptCode(deptid);
        call.enqueue(new Callback<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onResponse(Call<TData<CreateDeptData.Deptconfig>> call, Response<TData<CreateDeptData.Deptconfig>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }
            @Override
            public void onFailure(Call<TData<CreateDeptData.Deptconfig>> call, Throwable t) {

            }
        });
        return liveData;
    }

    /**
     * Shares getDeptConfig's return type and pattern and differs only in the endpoint,
     * ContactApi.getCloseDeptCode.
     */
    public LiveData<TData<CreateDeptData.Deptconfig>> getCreateDeptConfig(String deptid){
        final MediatorLiveData<TData<CreateDeptData.Deptconfig>> liveData = new MediatorLiveData<>();
        ContactApi service = ApiClient.getClient("https://learn.example/", true).create(ContactApi.class);
        Call<TData<CreateDeptData.Deptconfig>> call = service.getCloseDeptCode(deptid);
        call.enqueue(new Callback<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onResponse(Call<TData<CreateDeptData.Deptconfig>> call, Response<TData<CreateDeptData.Deptconfig>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }
            @Override
            public void onFailure(Call<TData<CreateDeptData.Deptconfig>> call, Throwable t) {

            }
        });
        return liveData;
    }

    /**
     * Sends recordid through ContactApi.deleteDept and posts the returned TMsg. Nothing is posted
     * for a failed transport or a non-2xx answer.
     */
    public LiveData<TMsg<String>> postRecord(String recordid){
        final MediatorLiveData<TMsg<String>> liveData = new MediatorLiveData<>();

        ContactApi service = ApiClient.getClient("https://learn.example/", true).create(ContactApi.class);
        Call<TMsg<String>> call = service.deleteDept(recordid);
        call.enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable t) {

            }
        });
        return liveData;
    }

    /**
     * Both the id and the caller-built params map go straight to ContactApi.deleteUserFromDept.
     * This method adds no keys of its own.
     */
    public LiveData<TMsg<String>> updateRecord(String recordid,Map<String, String> params){
        final MediatorLiveData<TMsg<String>> liveData = new MediatorLiveData<>();

        ContactApi service = ApiClient.getClient("https://learn.example/", true).create(ContactApi.class);
        Call<TMsg<String>> call = service.deleteUserFromDept(recordid,params);
        call.enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable t) {

            }
        });
        return liveData;
    }

    /**
     * Fetches custom departments in a single request: cpage 1 with pageSize 9999 asks for the
     * whole list at once, and type and open are fixed. The int level is turned into text, so level
     * 2 is sent as "2".
     */
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> getCustomDepartments(String pid, int level) {
        // The puid is taken from the account current at call time, so an account switch only
        // affects later calls.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Map<String, String> params = new HashMap<>();
        params.put("type", "custom");
        params.put("puid", "" + puid);
        // Concatenating with "" turns a null pid into the text "null" rather than leaving the key
        // out. The same holds for every "" + value below.
        params.put("pid", "" + pid);
        params.put("level", "" + level);
        params.put("cpage", "1");
        params.put("pageSize", "9999");
        params.put("open", "2");
        final MediatorLiveData<TMsgList2<ListContactsDepartmentInfo>> liveData = new MediatorLiveData<>();
        ContactApi service = ApiClient.getClient("https://contacts.example/", true).create(ContactApi.class);
        Call<TMsgList2<ListContactsDepartmentInfo>> call = service.getDepts(params);
        call.enqueue(new Callback<TMsgList2<ListContactsDepartmentInfo>>() {
            @Override
            public void onResponse(Call<TMsgList2<ListContactsDepartmentInfo>> call, Response<TMsgList2<ListContactsDepartmentInfo>> response) {
                // A non-2xx response still posts nothing here. Null therefore signals a transport
                // failure, or a 2xx answer whose body() is null.
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            // Unlike sendInviteMsg and the record calls, a failure here posts null. Observers must
            // treat null as "request failed".
            @Override
            public void onFailure(Call<TMsgList2<ListContactsDepartmentInfo>> call, Throwable t) {
                liveData.postValue(null);
            }
        });
        return liveData;
    }

    /**
     * Searches a department's roster by name on the learn host with type byuid. It identifies the
     * user by uid, where most other methods here use puid.
     */
    public LiveData<TMsgList<ContactPersonInfo>> searchDeptMembers(String deptId, String name) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        Map<String, String> params = new HashMap<>();
        params.put("type", "byuid");
        params.put("deptid", "" + deptId);
        params.put("name", "" + name);
        params.put("uid", "" + uid);
        params.put("cpage", "1");
        params.put("pageSize", "9999");
        final MediatorLiveData<TMsgList<ContactPersonInfo>> liveData = new MediatorLiveData<>();
        ContactApi service = ApiClient.getClient("https://learn.example/", true).create(ContactApi.class);
        Call<TMsgList<ContactPersonInfo>> call = service.getRosterUsers(params);
        call.enqueue(new Callback<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onResponse(Call<TMsgList<ContactPersonInfo>> call, Response<TMsgList<ContactPersonInfo>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<ContactPersonInfo>> call, Throwable t) {

            }
        });
        return liveData;
    }

    /**
     * Uses the same getRosterUsers endpoint as searchDeptMembers but scopes the search to a unit
     * by fid and sends no type key.
     */
    public LiveData<TMsgList<ContactPersonInfo>> searchUnitMembers(String fid,String deptId, String name) {
        String mayFid = AccountManager.getInstance().getCurrentAccount().getFid();
        Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so either value falls back to the
        // account's own fid. For example, fid "" with an account fid of 10 sends fid "10".
        if (!TextUtils.isEmpty(fid)) {
            params.put("fid", "" + fid);
        } else {
            params.put("fid", "" + mayFid);
        }

        params.put("deptid", "" + deptId);
        params.put("name", "" + name);
        // uid is sent as an empty value instead of being left out of the map.
        params.put("uid", "");
        params.put("cpage", "1");
        params.put("pageSize", "9999");
        final MediatorLiveData<TMsgList<ContactPersonInfo>> liveData = new MediatorLiveData<>();
        ContactApi service = ApiClient.getClient("https://learn.example/", true).create(ContactApi.class);
        Call<TMsgList<ContactPersonInfo>> call = service.getRosterUsers(params);
        call.enqueue(new Callback<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onResponse(Call<TMsgList<ContactPersonInfo>> call, Response<TMsgList<ContactPersonInfo>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<ContactPersonInfo>> call, Throwable t) {

            }
        });

        return liveData;
    }

    /**
     * Runs synchronously through execute(), so it blocks the calling thread until the contacts
     * host answers and must not run on the main thread.
     */
    public Response<TMsgList<ContactPersonInfo>> fetchDeptMembers(String fid,String deptId, String name,int page) {
        String mayFid = AccountManager.getInstance().getCurrentAccount().getFid();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(fid)) {
            params.put("fid", "" + fid);
        } else {
            params.put("fid", "" + mayFid);
        }
        params.put("type", "byuid");
        params.put("deptid", "" + deptId);
        params.put("name", "" + name);
        params.put("puid", "" + puid);
        // page goes out as cpage with a fixed pageSize of 1000, so page 3 asks for the third block
        // of 1000 members.
        params.put("cpage", "" + page);
        params.put("pageSize", "1000");
        final MediatorLiveData<TMsgList<ContactPersonInfo>> liveData = new MediatorLiveData<>();
        // Stays null if execute() throws IOException, so callers get null for a transport failure.
        // Otherwise they get the Response and must check isSuccessful() themselves.
        Response<TMsgList<ContactPersonInfo>> response = null;
        try {
            ContactApi service = ApiClient.getClient("https://contacts.example/", true).create(ContactApi.class);
            response = service.getRosterUsersV2(params).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Mirrors fetchDeptMembers but pages by offsetValue instead of cpage and calls the structure
     * host. The result is wrapped as TData of TList rather than TMsgList.
     */
    public Response<TData<TList<ContactPersonInfo>>> fetchDeptMembersByOffset(String fid,String deptId, String name,String offsetValue) {
        String mayFid = AccountManager.getInstance().getCurrentAccount().getFid();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(fid)) {
            params.put("fid", "" + fid);
        } else {
            params.put("fid", "" + mayFid);
        }
        params.put("type", "byuid");
        params.put("deptid", "" + deptId);
        params.put("name", "" + name);
        params.put("puid", "" + puid);
        // offsetValue is sent as given, so null becomes the text "null" and the server decides how
        // to treat it.
        params.put("offsetValue", "" + offsetValue);
        params.put("pageSize", "1000");
        Response<TData<TList<ContactPersonInfo>>> response = null;
        try {
            ContactApi service = ApiClient.getClient("https://structure.example/", true).create(ContactApi.class);
            // An IOException leaves response null, exactly as in fetchDeptMembers, and a non-2xx
            // Response is returned unchanged.
            response = service.getRosterUsers4Client(params).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Lists the child departments of pid under unit fid using page-number paging, with cpage and
     * pageSize supplied by the caller. This is the server-side variant, getChildDepts4Server.
     */
    public LiveData<TMsgList<ContactsDepartmentInfo>> getSubDepartments(String fid, String pid, int cpage, int pageSize, String serviceId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Map<String, String> params = new HashMap<>();
        params.put("puid", "" + puid);
        // fid is not replaced by the account's fid here, unlike the roster searches, so an empty
        // fid is sent as given.
        params.put("fid", "" + fid);
        params.put("pid", "" + pid);
        params.put("serviceId", "" + serviceId);
        //过滤功能部门
        params.put("filterFuncDept", "1");
        params.put("cpage", "" + cpage);
        params.put("pageSize", "" + pageSize);

        final MediatorLiveData<TMsgList<ContactsDepartmentInfo>> liveData = new MediatorLiveData<>();
        ContactApi service = ApiClient.getClient("https://structure.example/", true).create(ContactApi.class);
        Call<TMsgList<ContactsDepartmentInfo>> call = service.getChildDepts4Server(params);
        call.enqueue(new Callback<TMsgList<ContactsDepartmentInfo>>() {
            @Override
            public void onResponse(Call<TMsgList<ContactsDepartmentInfo>> call, Response<TMsgList<ContactsDepartmentInfo>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList<ContactsDepartmentInfo>> call, Throwable t) {
                // As in getCustomDepartments, null reaches observers only on transport failure; a
                // non-2xx answer posts nothing.
                liveData.postValue(null);
            }
        });
        return liveData;
    }

    /**
     * 查询部门下成员
     */
    public LiveData<TMsgList2<TList<ContactPersonInfo>>> getDeptStudents(String deptId, int cpage, int pageSize){
        // Lists the members of deptId through getSubDeptUsers. includeSub is always "0", and the
        // key is spelled deptId, not deptid as in the roster calls.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Map<String, String> params = new HashMap<>();

        params.put("deptId", "" + deptId);
        params.put("includeSub", "0");
        params.put("puid", "" + puid);
        params.put("cpage", "" + cpage);
        params.put("pageSize", "" + pageSize);

        final MediatorLiveData<TMsgList2<TList<ContactPersonInfo>>> liveData = new MediatorLiveData<>();
        ContactApi service = ApiClient.getClient("https://structure.example/", true).create(ContactApi.class);
        Call<TMsgList2<TList<ContactPersonInfo>>> call = service.getSubDeptUsers(params);
        call.enqueue(new Callback<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onResponse(Call<TMsgList2<TList<ContactPersonInfo>>> call, Response<TMsgList2<TList<ContactPersonInfo>>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList2<TList<ContactPersonInfo>>> call, Throwable t) {
                // A transport failure posts null, the same contract as the other structure-host
                // list calls.
                liveData.postValue(null);
            }
        });

        return liveData;
    }

    /**
     * 按关键字查询成员
     */
    public LiveData<TMsgList2<TList<ContactPersonInfo>>> searchStudents(String fid, String deptId, String keyword, int page, int pageSize, String serviceId){
        // Searches members by keyword through searchRosterUsers. Unlike the roster calls, fid and
        // includeSub go into the query only under conditions.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Map<String, String> params = new HashMap<>();
        // An empty or null fid leaves the fid key out entirely rather than substituting the
        // account's fid.
        if (!TextUtils.isEmpty(fid)){
            params.put("fid",""+fid);
        }
        // includeSub "0" is added only when a department is given. With no deptId the server
        // receives no includeSub key at all.
        if (!TextUtils.isEmpty(deptId)){
            params.put("includeSub", "0");
        }
        params.put("serviceId",""+serviceId);
        params.put("puid",""+puid);
        // deptId is still put unconditionally, so a null deptId is sent as the text "null" even
        // though includeSub was skipped for it.
        params.put("deptId",""+deptId);
        params.put("keyword",""+keyword);
        // This endpoint takes the page number under the key page, not cpage.
        params.put("page",""+page);
        params.put("pageSize",""+pageSize);

        final MediatorLiveData<TMsgList2<TList<ContactPersonInfo>>> liveData = new MediatorLiveData<>();
        ContactApi service = ApiClient.getClient("https://structure.example/", true).create(ContactApi.class);
        Call<TMsgList2<TList<ContactPersonInfo>>> call = service.searchRosterUsers(params);
        call.enqueue(new Callback<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onResponse(Call<TMsgList2<TList<ContactPersonInfo>>> call, Response<TMsgList2<TList<ContactPersonInfo>>> response) {
                if (response.isSuccessful()){
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList2<TList<ContactPersonInfo>>> call, Throwable t) {
                // Null marks a transport failure; a non-2xx answer posts nothing.
                liveData.postValue(null);
            }
        });

        return liveData;
    }

    /**
     * 按偏移量分页查询单位下部门
     */
    public LiveData<TMsgList2<TList<ContactsDepartmentInfo>>> getSchoolDepartments(String fid, String pid, String offsetValue, String offsetAuxValue, int pageSize,String serviceId) {
        // Pages a unit's departments by offset: both offsetValue and offsetAuxValue are passed as
        // text, so null becomes "null". The call goes to getChildDepts4Client, where
        // getSubDepartments uses getChildDepts4Server.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Map<String, String> params = new HashMap<>();
        params.put("puid", "" + puid);
        params.put("fid", "" + fid);
        params.put("pid", "" + pid);
        params.put("serviceId", "" + serviceId);
        //过滤功能部门
        params.put("filterFuncDept", "1");
        params.put("offsetValue", "" + offsetValue);
        params.put("offsetAuxValue", "" + offsetAuxValue);
        params.put("pageSize", "" + pageSize);

        final MediatorLiveData<TMsgList2<TList<ContactsDepartmentInfo>>> liveData = new MediatorLiveData<>();
        ContactApi service = ApiClient.getClient("https://structure.example/", true).create(ContactApi.class);
        // Each call builds a new ContactApi and a new LiveData, so each page request needs its own
        // observer.
        Call<TMsgList2<TList<ContactsDepartmentInfo>>> call = service.getChildDepts4Client(params);
        call.enqueue(new Callback<TMsgList2<TList<ContactsDepartmentInfo>>>() {
            @Override
            public void onResponse(Call<TMsgList2<TList<ContactsDepartmentInfo>>> call, Response<TMsgList2<TList<ContactsDepartmentInfo>>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TMsgList2<TList<ContactsDepartmentInfo>>> call, Throwable t) {
                // Follows the same null-on-transport-failure rule as the other structure-host list
                // methods.
                liveData.postValue(null);
            }
        });

        return liveData;
    }


}
