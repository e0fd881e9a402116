/*
 * Wraps two NoteApi calls and returns the LiveData each call produces. The service is fetched
 * again for the same base URL on every call, and callers reach it through the eagerly created
 * shared instance.
 */
package d.g.w.n1.remote;

import android.arch.lifecycle.LiveData;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.net.ApiClient;
import app.net.Resource2;

import app.note.remote.NoteApi;

import java.util.HashMap;

public class ContactRemoteApi {

    public static ContactRemoteApi instance = new ContactRemoteApi();

    public static ContactRemoteApi getInstance() {
        return instance;
    }

    /**
     * The token, basePageSize and page numbers go unchanged to getGroupUsers, so any paging rules
     * are left to the service.
     */
    public LiveData<Resource2<TDataList<ContactPersonInfo>>> getContactPersons(String ut, String basePageSize, int pageNum, int pageSize) {
        return ApiClient.forBaseUrl("https://social.example/")
                .getService(NoteApi.class)
                .getGroupUsers(ut, basePageSize, pageNum, pageSize);
    }

    /**
     * The whole parameter map is passed to addUsersGroup as given, with no checks or added keys.
     */
    public LiveData<Resource2<TData<String>>> queryContacts(HashMap<String, String> paramsMap) {
        return ApiClient.forBaseUrl("https://social.example/")
                .getService(NoteApi.class).addUsersGroup(paramsMap);
    }
}
