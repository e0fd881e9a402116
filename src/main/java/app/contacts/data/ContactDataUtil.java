/*
 * Wraps ContactApi calls for contact groups, followers and person lookups so callers receive
 * results through a plain Observer instead of handling LiveData. Each subscribing method obtains a
 * Retrofit service for one of two hosts through ApiClient.getClient and calls one endpoint. It
 * then subscribes with observeForever, using an anonymous observer that hands every emitted
 * Resource2 to the caller's observer when that observer is not null. No state is kept between
 * calls, and getPersonMsgLiveData is the one method that returns the LiveData instead of
 * subscribing.
 */
package app.contacts.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;

import app.net.ApiClient;
import app.net.Resource2;
import app.base.trace.CallTracer;
import app.cache.store.Logger2;
import app.contacts.api.ContactApi;
import app.util2.StringUtils3;

public class ContactDataUtil {
    /**
     * Log tag, used when getPersonsByPostNew writes through Logger2.
     */
    public static final String TAG = "ContactDataUtil";

    /**
     * Pages through person groups with start and size and forwards each result. observeForever
     * requires the main thread, so this method must be called there. The forwarding observer is
     * not tied to a lifecycle and stays subscribed after the first value, so later emissions from
     * the same LiveData also reach the caller.
     */
    public static void getPersonGroups(String puid, String key, int start, int size, Observer<Resource2<TDataList<PersonGroup>>> observer) {
        ApiClient.getClient("https://api.example/").create(ContactApi.class).getPersonGroups(puid, key, start, size).observeForever(new Observer<Resource2<TDataList<PersonGroup>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<PersonGroup>> tDataListNewResource2) {
                // A null observer is allowed: the request still runs, and its results are dropped
                // here.
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    /**
     * ousId and clazzId are ints here, while most methods in this class take String ids. Threading
     * and forwarding follow the same rules as getPersonGroups.
     */
    public static void getContactPersons(String puid, String enc, int ousId, int clazzId, Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {
        ApiClient.getClient("https://api.example/").create(ContactApi.class).getPersonUserGroup(puid, enc, ousId, clazzId).observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    /**
     * Calls ContactApi.updatePersonGroup with pid, puid, gid and gname in that order.
     */
    public static void updatePersonGroup(String pid, String puid, String gid, String gname, Observer<Resource2<TData<String>>> observer) {
        // The same forwarding observer is used here as in every other subscribing method, so the
        // caller gets each value this LiveData emits, not only the first.
        ApiClient.getClient("https://api.example/").create(ContactApi.class).updatePersonGroup(pid, puid, gid, gname).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    /**
     * Goes to the users host rather than the api host. getPersonMsgLiveData calls the same getUser
     * endpoint but returns the LiveData, so the caller can observe it with a lifecycle.
     */
    public static void getPersonMsg(String pid, String puid, String imei, Observer<Resource2<TMsg<ContactPersonInfo>>> observer) {
        ApiClient.getClient("https://users.example/").create(ContactApi.class).getUser(pid, puid, imei).observeForever(new Observer<Resource2<TMsg<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<ContactPersonInfo>> tMsgTResource2) {
                if (observer != null) {
                    observer.onChanged(tMsgTResource2);
                }
            }
        });
    }

    /**
     * This calls addUsersToPersonGroup.
     */
    public static void addUsersToPersonGroup(String puid, String enc, String typeId, String ids, String type, Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {
        // Member ids travel as one String, ids, and the service receives them unchanged; the reply
        // is a list of ContactPersonInfo rather than a status string.
        ApiClient.getClient("https://api.example/").create(ContactApi.class).addUsersToPersonGroup(puid, enc, typeId, ids, type).observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    /**
     * This calls deletePersonGroup.
     */
    public static void deletePersonGroup(String puid, String enc, String typeId, String name, Observer<Resource2<TData<String>>> observer) {
        // The group is identified by both typeId and name, and both are passed through unchanged.
        ApiClient.getClient("https://api.example/").create(ContactApi.class).deletePersonGroup(puid, enc, typeId, name).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    /**
     * No group id is sent, unlike deletePersonGroup; the request carries only puid, enc and name.
     */
    public static void updatePersonGroupOrder(String puid, String enc, String name, Observer<Resource2<TData<String>>> observer) {
        ApiClient.getClient("https://api.example/").create(ContactApi.class).updatePersonGroupOrder(puid, enc, name).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    /**
     * The result wraps a single PersonGroup, while the other group edits here return TData of
     * String.
     */
    public static void addPersonGroup(String puid, String enc, String type, Observer<Resource2<TData<PersonGroup>>> observer) {
        ApiClient.getClient("https://api.example/").create(ContactApi.class).addPersonGroup(puid, enc, type).observeForever(new Observer<Resource2<TData<PersonGroup>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<PersonGroup>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }


    /**
     * The reply is a TDataList of String, as the observer type shows, and ids are passed as one
     * String without splitting.
     */
    public static void deleteUsersFromPersonGroup(String puid, String enc, String followerId, String ids, String typeName, Observer<Resource2<TDataList<String>>> observer) {
        ApiClient.getClient("https://api.example/").create(ContactApi.class).deleteUsersFromPersonGroup(puid, enc, followerId, ids, typeName).observeForever(new Observer<Resource2<TDataList<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<String>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    /**
     * The four int arguments go to getFollowers in the same order, with no range or sign checks,
     * so zero or negative values reach the server as they are.
     */
    public static void getFollowers(int ouid, int fid, int order, int size, Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {
        ApiClient.getClient("https://api.example/").create(ContactApi.class).getFollowers(ouid, fid, order, size).observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    public static void changeUserFriendGroup(String puid, String enc, String followerId, String followingId, String name, String id, Observer<Resource2<TData<String>>> observer) {
        // followerId and followingId are both sent along with the target group's name and id, and
        // all six strings go through unchanged.
        ApiClient.getClient("https://api.example/").create(ContactApi.class).changeUserFriendGroup(puid, enc, followerId, followingId, name, id).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    public static void addUserFollow(String puid, String enc, String ouid, String fid, String typeName, String ids, Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {
        // ids is a single String holding every user to follow, and typeName names the group they
        // are placed in.
        ApiClient.getClient("https://api.example/").create(ContactApi.class).addUserFollow(puid, enc, ouid, fid, typeName, ids).observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    public static void getFollowersWithPull(int ouid, int fid, int order, int size, Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {
        // This is the same as getFollowers, except that it uses getFollowersWithPull
        // with a fixed trailing argument of 1.
        ApiClient.getClient("https://api.example/").create(ContactApi.class).getFollowersWithPull(ouid, fid, order, size, 1).observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            // Forwards results exactly as getFollowers does, so callers can switch between the two
            // without changing their observer.
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    public static void deleteUserFollow(String puid, String enc, String followerId, String consignerId, Observer<Resource2<TData<String>>> observer) {
        // A follow link is named by followerId and consignerId; the reply is TData of String, like
        // the other single-item edits.
        ApiClient.getClient("https://api.example/").create(ContactApi.class).deleteUserFollow(puid, enc, followerId, consignerId).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    public static void getPersonMsgList(String puid, String enc, Observer<Resource2<TMsgList<ContactPersonInfo>>> observer) {
        // Returns a TMsgList, a list of ContactPersonInfo, unlike getPersonMsg, which wraps one
        // person in a TMsg on the users host.
        ApiClient.getClient("https://api.example/").create(ContactApi.class).getUserForClient(puid, enc).observeForever(new Observer<Resource2<TMsgList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsgList<ContactPersonInfo>> tMsgListTResource2) {
                if (observer != null) {
                    observer.onChanged(tMsgListTResource2);
                }
            }
        });

    }

    /**
     * The token sent is the puid of the account that AccountManager reports as current, read at
     * call time, so this needs a current account. tel and cpi go to getUsers4C on the users host.
     */
    public static void getPersonsByPost(String tel, String cpi, Observer<Resource2<TDataListNew<ContactPersonInfo>>> observer) {
        CallTracer.trace("getPersonsByPost");
        String token = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.getClient("https://users.example/").create(ContactApi.class).getUsers4C(token, tel, cpi).observeForever(new Observer<Resource2<TDataListNew<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataListNew<ContactPersonInfo>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    /**
     * 新版班级名单 接口
     */
    public static void getPersonsByPostNew(String specity, String clazzid, String type, Observer<Resource2<TDataListNew<ContactPersonInfo>>> observer) {
        // The log line is written before the default below is applied, so it runs even when the
        // request later fails.
        Logger2.getLogger().i(TAG, "getPersonsByPostNew");
        //这里spectiy如果为空的话，要传入默认值
        specity = StringUtils3.isEmpty(specity)?"cxdefault" : specity;
        // By now an empty specity has been replaced, so "" becomes "cxdefault" while "abc" is sent
        // unchanged. The token is the current account's puid, as in getPersonsByPost.
        String token = AccountManager.getInstance().getCurrentAccount().getPuid();
        // specity comes first, ahead of the token, in this call; clazzid and type are sent without
        // checks.
        ApiClient.getClient("https://users.example/").create(ContactApi.class).getUsersByIds(specity, token, clazzid, type).observeForever(new Observer<Resource2<TDataListNew<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataListNew<ContactPersonInfo>> tDataListNewResource2) {
                if (observer != null) {
                    observer.onChanged(tDataListNewResource2);
                }
            }
        });
    }

    /**
     * Returns the LiveData from getUser on the users host without subscribing, so nothing here
     * forwards results. The caller decides how, and on which lifecycle, to observe it.
     */
    public static LiveData<Resource2<TMsg<ContactPersonInfo>>> getPersonMsgLiveData(String pid, String puid, String imei) {
        return ApiClient.getClient("https://users.example/").create(ContactApi.class).getUser(pid, puid, imei);
    }

}
