/*
 * Fetches group, topic and recycle-bin data for the signed-in account through GroupTopicApi, with
 * one asynchronous request per method. Each method reads the current account's puid, builds the
 * Retrofit service against the forum base URL, enqueues the call and returns a fresh LiveData at
 * once; the response body is posted into it later. Callers must observe the returned LiveData to
 * get anything. No results are cached, so two calls issue two requests and fill two separate
 * LiveData objects. The one shared instance comes from getInstance.
 */
package app.group.topic;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.net.ApiClient;

import group.circle.api.GroupTopicApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicRepository2 {
    /**
     * Set lazily by getInstance. Because the field is public, other code can also read or
     * overwrite it directly.
     */
    public static TopicRepository2 instance;
    public static TopicRepository2 getInstance() {
        // The outer null check skips locking once the instance exists. The inner check, made while
        // holding the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (TopicRepository2.class) {
                if (instance == null) {
                    instance = new TopicRepository2();
                }
            }
        }
        return instance;
    }
    /**
     * Sends the account puid followed by param to getMyGroups and delivers the reply as raw string
     * data wrapped in TData.
     */
    public LiveData<TData<String>> getMyGroups(String param) {
        // puid is read on every call, so each request uses whichever account is current at that
        // moment, not the one active when the repository was created.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // MediatorLiveData serves here only as a holder the callback can write to; no sources are
        // ever added to it.
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        // enqueue runs the request off the calling thread, so this method returns before any
        // response arrives.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getMyGroups(puid, param).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                // Retrofit calls onResponse for any HTTP status. A 404, for example, fails
                // isSuccessful and posts nothing, so the LiveData stays without a value. A
                // successful reply can still carry a null body, which is then posted as null.
                if (response.isSuccessful()) {
                    // postValue hands the value to the main thread, so it works from whichever
                    // thread runs the callback. If two posts land before delivery, observers see
                    // only the later one.
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        // The caller receives the LiveData before it holds a value; an observer attached now gets
        // the body once it is posted.
        return liveData;
    }


    /**
     * Same flow as getMyGroups, but calling getGroupInfo with puid followed by param.
     */
    public LiveData<TData<String>> getGroupInfo(String param) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getGroupInfo(puid, param).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        return liveData;
    }


    /**
     * Forwards puid, topicId and time in that order; topicId and time go unchanged as strings.
     */
    public LiveData<TData<String>> getTopicDetailsByPuid(String topicId ,String time) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicDetailsByPuid(puid,topicId,time).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        return liveData;
    }



    //TopicRecycleList
    public LiveData<TData<TopicRecycleList>> getRecycledTopics(String groupId,String bbsId) {
        // The reply is typed TData<TopicRecycleList>, so the body arrives already deserialized
        // into that type rather than as a raw string.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicRecycleList>> liveData = new MediatorLiveData<>();
        // Arguments go as puid, groupId, bbsId.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getRecycledTopics(puid,groupId,bbsId).enqueue(new Callback<TData<TopicRecycleList>>() {
            @Override
            public void onResponse(Call<TData<TopicRecycleList>> call, Response<TData<TopicRecycleList>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicRecycleList>> call, Throwable throwable) {

            }
        });
        return liveData;
    }



    //TopicParseList<Topic>
    public LiveData<TData<TopicParseList<Topic>>> getTopicParseList(String type ,String groupId) {
        // type and groupId follow the puid, and the body arrives as a TopicParseList of Topic
        // inside TData.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicParseList<Topic>>> liveData = new MediatorLiveData<>();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicParseList(puid,type,groupId).enqueue(new Callback<TData<TopicParseList<Topic>>>() {
            @Override
            public void onResponse(Call<TData<TopicParseList<Topic>>> call, Response<TData<TopicParseList<Topic>>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicParseList<Topic>>> call, Throwable throwable) {

            }
        });
        return liveData;
    }

    //TopicParseList<Topic>
    public LiveData<TData<TopicParseList<Topic>>> getTopicParseListByClass(String type ,String classId) {
        // Differs from getTopicParseList only in sending classId where that method sends groupId,
        // and in calling getTopicParseListByClass.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicParseList<Topic>>> liveData = new MediatorLiveData<>();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicParseListByClass(puid,type,classId).enqueue(new Callback<TData<TopicParseList<Topic>>>() {
            @Override
            public void onResponse(Call<TData<TopicParseList<Topic>>> call, Response<TData<TopicParseList<Topic>>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicParseList<Topic>>> call, Throwable throwable) {

            }
        });
        return liveData;
    }


    //TopicRecycleList
    public LiveData<TData<TopicRecycleList>> getRecycleTopicList(String classId ,String groupId) {
        // classId goes before groupId, after puid, matching this method's own parameter order.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicRecycleList>> liveData = new MediatorLiveData<>();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getRecycleTopicList(puid,classId,groupId).enqueue(new Callback<TData<TopicRecycleList>>() {
            @Override
            public void onResponse(Call<TData<TopicRecycleList>> call, Response<TData<TopicRecycleList>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicRecycleList>> call, Throwable throwable) {

            }
        });
        return liveData;
    }

    //TopicRecycleList
    public LiveData<TData<TopicRecycleList>> getTopicRecycleByDate(String groupId ,String time) {
        // time is passed as a String, so any date formatting is up to the caller.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicRecycleList>> liveData = new MediatorLiveData<>();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicRecycleByDate(puid,groupId,time).enqueue(new Callback<TData<TopicRecycleList>>() {
            @Override
            public void onResponse(Call<TData<TopicRecycleList>> call, Response<TData<TopicRecycleList>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicRecycleList>> call, Throwable throwable) {

            }
        });
        return liveData;
    }

    //TopicParseList<Topic>
    public LiveData<TData<TopicParseList<Topic>>> getTopicParseListByCircle(String groupId ,String time) {
        // Takes the same groupId and time pair as getTopicRecycleByDate, but yields a
        // TopicParseList of Topic instead of a TopicRecycleList.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicParseList<Topic>>> liveData = new MediatorLiveData<>();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicParseListByCircle(puid,groupId,time).enqueue(new Callback<TData<TopicParseList<Topic>>>() {
            @Override
            public void onResponse(Call<TData<TopicParseList<Topic>>> call, Response<TData<TopicParseList<Topic>>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicParseList<Topic>>> call, Throwable throwable) {

            }
        });
        return liveData;
    }


    public LiveData<TData<String>> getTopicStringByKey(String roleId ,String key) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        // puid sits second here, between roleId and key. Java binds arguments by position, so this
        // order must match the parameter order of GroupTopicApi.getTopicStringByKey.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicStringByKey(roleId,puid,key).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        return liveData;
    }

    public LiveData<TData<String>> getTopicStringByDate(String groupId ,String time) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        // Sends groupId, then puid, then time. puid is again second, whereas getTopicRecycleByDate
        // sends the same three values with puid first.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicStringByDate(groupId,puid,time).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        return liveData;
    }


    public LiveData<TData<String>> getTopicStringByCircle(String recycleId ,String bbsId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        // Sends recycleId, puid, bbsId, with puid in the middle.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicStringByCircle(recycleId,puid,bbsId).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        return liveData;
    }

    //TData<String>
    public LiveData<TData<String>> getTopicStringByPuid(String name) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        // Only two values reach the server: puid and name.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicStringByPuid(puid,name).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        return liveData;
    }



    //TData<String>; deletename is not sent to the server
    public LiveData<TData<String>> getTopicStringByCircleId(String deletename ,String classId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicStringByCircleId(puid,classId).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        return liveData;
    }

    public LiveData<TData<String>> getTopicStringByGroup(String groupId ,String bbsId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        // Sends puid first, then groupId and bbsId.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicStringByGroup(puid,groupId,bbsId).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        return liveData;
    }



    public LiveData<TData<TopicBody>> getTopicBodyByPuid(String version) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicBody>> liveData = new MediatorLiveData<>();
        // version is the only value the caller supplies; the body is deserialized to TopicBody.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicBodyByPuid(puid,version).enqueue(new Callback<TData<TopicBody>>() {
            @Override
            public void onResponse(Call<TData<TopicBody>> call, Response<TData<TopicBody>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicBody>> call, Throwable throwable) {

            }
        });
        return liveData;
    }


    // classId is not sent to the server
    public LiveData<TData<String>> getTopicStringByClass(String classId ,String time) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicStringByClass(puid,time).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {

            }
        });
        // As in each method of this class, this LiveData is created per call and never reused, so
        // a later call does not update observers of an earlier one.
        return liveData;
    }


}
