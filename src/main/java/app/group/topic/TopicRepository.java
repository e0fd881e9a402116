/*
 * Wraps asynchronous Retrofit calls on GroupTopicApi as LiveData for topic, comment, praise,
 * label, reminder and group-setting screens, plus one local helper that builds the text of a
 * praise-name line. Each request method creates an empty MediatorLiveData, enqueues one call
 * against either the community host or the workflow host, and returns the LiveData at once. The
 * value arrives later through postValue once a response comes back. Most requests carry the
 * current account's puid, read from AccountManager at call time, along with caller-built params.
 * Failure handling differs by method: most post nothing, loadGroupSettings posts null, and
 * updateTopic, saveTopic, submitPraise and createTopic post a TData that carries a user-facing
 * error message.
 */
package app.group.topic;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.elnoren.mobile.group.CommModuleSetupBean;
import com.elnoren.mobile.group.GroupManagerList;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.GroupAuthorityBean;
import com.elnoren.mobile.group.bean.TGroupAuthority;
import com.elnoren.mobile.group.bean.TPageOffTopicList;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.branch.TopicVideoTagList;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;

import errors.ErrorMessages;
import app.net.ApiClient;
import app.contacts.ContactManager2;
import group.circle.api.GroupTopicApi;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no per-request state: the request methods and buildPraiseNames touch no fields. Each
 * caller gets its own LiveData that only its own request writes to, so concurrent calls from
 * different screens never share results.
 */
public class TopicRepository {

    /**
     * The lazily created shared repository; it stays null until the first getInstance call builds
     * it.
     */
    public static TopicRepository instance;

    /**
     * Double-checked creation. The outer null test skips the class lock once an instance exists.
     * The inner test stops a thread that waited on the lock from building a second repository
     * after another thread has already assigned one.
     */
    public static TopicRepository getInstance() {
        if (instance == null) {
            synchronized (TopicRepository.class) {
                if (instance == null) {
                    instance = new TopicRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the current puid and params to updateCheckRemind on the community host and returns
     * right away. A non-2xx HTTP status reaches onResponse, not onFailure, so both of those paths
     * leave this LiveData without a value. Callers must observe the returned object, because no
     * other method here exposes the result.
     */
    public LiveData<TData<String>> loadGroupInfo(Map<String, Object> params) {
        // The puid is captured when the method runs, not when the response arrives, so the request
        // stays bound to the account that was current at call time.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateCheckRemind(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    // onFailure covers network errors and failures to build the call or parse the
                    // body. Here it posts nothing, so observers cannot tell a failed request from
                    // one still in flight.
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        // The body is posted only when response.isSuccessful() holds. Otherwise observers
                        // receive nothing, as on failure.
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        // Returned before the callback has run; an observer attached now receives the posted body
        // later, on the main thread, as postValue does.
        return result;
    }

    /**
     * Calls updateCircleByPuid on the community host with puid and params. It is the one request
     * here that reacts to a transport failure by posting null. Observers therefore get a callback
     * on failure but must handle a null TData; an unsuccessful HTTP status still posts nothing.
     */
    public LiveData<TData<String>> loadGroupSettings(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateCircleByPuid(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {
                        result.postValue(null);
                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        // Retrofit's body() can be null even for a 2xx status, for example when
                        // the server sends no content, so observers of every method here may
                        // receive null on success too.
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls updateExtendItem on the community host with the current puid and params. The result is
     * a TData<String>, posted only for a successful status; on a transport failure nothing is
     * posted.
     */
    public LiveData<TData<String>> loadGroupMembers(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateExtendItem(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls updateLabel on the community host and posts a TData<TopicTagsInfo>. The params map is
     * forwarded unchanged, so every request field besides the puid comes from the caller.
     */
    public LiveData<TData<TopicTagsInfo>> loadTopicTags(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicTagsInfo>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateLabel(puid, params)
                .enqueue(new Callback<TData<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls updateLabelSort on the community host with puid and params. It follows the same
     * one-shot contract as loadGroupInfo: a value only on a successful status, nothing on failure.
     */
    public LiveData<TData<String>> loadTopicFolders(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateLabelSort(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls updateReason on the community host and posts a TData<TopicTagsInfo>. loadTopicTags,
     * loadTopicSummary and loadTopicCounts return the same type through other endpoints.
     */
    public LiveData<TData<TopicTagsInfo>> loadTopicTagList(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicTagsInfo>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateReason(puid, params)
                .enqueue(new Callback<TData<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * The first method aimed at the workflow host instead of the community host; it sends puid and
     * params to updateData. Each method hard-codes its base URL, so moving an endpoint to another
     * host means editing every method that uses it.
     */
    public LiveData<TData<String>> loadLcInfo(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .updateData(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Sends mUid, the current puid and params to updateCheckRefuseTopic. The concatenation mUid +
     * "" turns a null argument into the text "null" rather than throwing. A transport failure
     * yields an error-only TData so the screen can show a message. An unsuccessful HTTP status
     * still posts nothing.
     */
    public LiveData<TData<TopicEditResult>> updateTopic(String mUid, Map<String, Object> params) {
        MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateCheckRefuseTopic(mUid + "", AccountManager.getInstance().getCurrentAccount().getPuid(), params)
                .enqueue(new Callback<TData<TopicEditResult>>() {
                    @Override
                    public void onFailure(Call<TData<TopicEditResult>> call, Throwable throwable) {
                        // The error result is a fresh TData whose only field set here is the
                        // message from ErrorMessages.toUserMessage. Its other fields keep TData's
                        // defaults, so observers should check the message before reading data.
                        TData<TopicEditResult> errorResult = new TData<>();
                        errorResult.setErrorMsg(ErrorMessages.toUserMessage(throwable));
                        result.postValue(errorResult);
                    }

                    @Override
                    public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                        // Only a 2xx status posts. A rejected edit that the server reports with an
                        // error status produces no value, unlike the transport failure handled
                        // above.
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Takes params as a single String, not a map, and passes it with the puid to getLabelList. The
     * body is parsed as TDataListNew, a different wrapper from the TData and TDataList used by
     * most methods, so observers must read that type.
     */
    public LiveData<TDataListNew<TopicTagsInfo>> getLabelList(String params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TDataListNew<TopicTagsInfo>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getLabelList(puid, params)
                .enqueue(new Callback<TDataListNew<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TDataListNew<TopicTagsInfo>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TDataListNew<TopicTagsInfo>> call, Response<TDataListNew<TopicTagsInfo>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Passes the praise target first and the puid second to addPraise, the reverse of the
     * puid-first order most calls here use; cancelPraise uses the same target-first order. Failure
     * posts nothing.
     */
    public LiveData<TData<PraiseResult>> praiseTopic(String params) {
        MediatorLiveData<TData<PraiseResult>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .addPraise(params, AccountManager.getInstance().getCurrentAccount().getPuid())
                .enqueue(new Callback<TData<PraiseResult>>() {
                    @Override
                    public void onFailure(Call<TData<PraiseResult>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<PraiseResult>> call, Response<TData<PraiseResult>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls addLabel on the community host with puid and params and posts a TData<TopicTagsInfo>
     * on success. Transport failures post nothing.
     */
    public LiveData<TData<TopicTagsInfo>> loadTopicSummary(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicTagsInfo>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .addLabel(puid, params)
                .enqueue(new Callback<TData<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls addReason on the community host with puid and params. It has the same response type as
     * loadTopicSummary, TData<TopicTagsInfo>, and the same silent failure.
     */
    public LiveData<TData<TopicTagsInfo>> loadTopicCounts(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicTagsInfo>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .addReason(puid, params)
                .enqueue(new Callback<TData<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * On failure, observers get a TData holding only an error message. On a response that fails
     * response.isSuccessful(), they get nothing.
     */
    public LiveData<TData<TopicEditResult>> saveTopic(Map<String, Object> params) {
        // Sends the current puid and params to addTopic on the community host; the puid is read
        // inline rather than held in a local.
        MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .addTopic(AccountManager.getInstance().getCurrentAccount().getPuid(), params)
                .enqueue(new Callback<TData<TopicEditResult>>() {
                    @Override
                    public void onFailure(Call<TData<TopicEditResult>> call, Throwable throwable) {
                        TData<TopicEditResult> errorResult = new TData<TopicEditResult>();
                        errorResult.setErrorMsg(ErrorMessages.toUserMessage(throwable));
                        result.postValue(errorResult);
                    }

                    @Override
                    public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls addData on the workflow host with puid and params. The result is a TData<String>,
     * posted only for a successful status.
     */
    public LiveData<TData<String>> loadLcDetail(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .addData(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls cancelCommentPraise on the workflow host with puid and params. cancelPraiseReply uses
     * the same endpoint, host and argument order, so for the same params both methods send the
     * same request.
     */
    public LiveData<TData<String>> loadLcList(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .cancelCommentPraise(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls commentCancelTop on the workflow host with puid and params. loadLcStatus calls
     * commentSetTop with the same argument shape, so the two methods form a pair over one set of
     * params.
     */
    public LiveData<TData<String>> loadLcCategory(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .commentCancelTop(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls commentSetTop on the workflow host with puid and params. The result is a
     * TData<String>; nothing is posted on failure.
     */
    public LiveData<TData<String>> loadLcStatus(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .commentSetTop(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls delDraftList on the community host with puid and params. The response is typed as
     * TData<String>, so any structure inside the data must be parsed by the caller.
     */
    public LiveData<TData<String>> loadGroupNotices(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .delDraftList(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls delReason on the community host with puid and params and posts the TData<String> body
     * on a successful status.
     */
    public LiveData<TData<String>> loadGroupSetup(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .delReason(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls deleteCheckRemind on the community host. loadGroupInfo and loadTopicList call
     * updateCheckRemind and addCheckRemind with the same puid-and-params shape.
     */
    public LiveData<TData<String>> loadGroupRules(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .deleteCheckRemind(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls deleteComment on the workflow host with puid and params. Nothing is posted unless the
     * status is 2xx.
     */
    public LiveData<TData<String>> loadLcTags(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .deleteComment(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls deleteLabel on the community host with puid and params; the result is a TData<String>.
     */
    public LiveData<TData<String>> loadGroupActivity(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .deleteLabel(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls getDraftList with the puid read inline and the caller's params. The body, a TData
     * wrapping a TPageOffTopicList of Topic, is posted as-is without unwrapping, so paging fields
     * stay with the caller.
     */
    public LiveData<TData<TPageOffTopicList<Topic>>> loadOffTopicPage(Map<String, Object> params) {
        MediatorLiveData<TData<TPageOffTopicList<Topic>>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getDraftList(AccountManager.getInstance().getCurrentAccount().getPuid(), params)
                .enqueue(new Callback<TData<TPageOffTopicList<Topic>>>() {
                    @Override
                    public void onFailure(Call<TData<TPageOffTopicList<Topic>>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TPageOffTopicList<Topic>>> call, Response<TData<TPageOffTopicList<Topic>>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls getCommentList on the workflow host and posts a TDataList<ReplyInfoBean>.
     * loadLcReplies does the same through getTopCommentList, so both observers read the same
     * element type.
     */
    public LiveData<TDataList<ReplyInfoBean>> loadTopicReplies(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TDataList<ReplyInfoBean>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .getCommentList(puid, params)
                .enqueue(new Callback<TDataList<ReplyInfoBean>>() {
                    @Override
                    public void onFailure(Call<TDataList<ReplyInfoBean>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TDataList<ReplyInfoBean>> call, Response<TDataList<ReplyInfoBean>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls getExtendItem on the community host with puid and params. It posts
     * TData<TopicParseList<CommModuleSetupBean>> on success and nothing on failure.
     */
    public LiveData<TData<TopicParseList<CommModuleSetupBean>>> loadTopicParseList(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicParseList<CommModuleSetupBean>>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getExtendItem(puid, params)
                .enqueue(new Callback<TData<TopicParseList<CommModuleSetupBean>>>() {
                    @Override
                    public void onFailure(Call<TData<TopicParseList<CommModuleSetupBean>>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicParseList<CommModuleSetupBean>>> call, Response<TData<TopicParseList<CommModuleSetupBean>>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls getGroupAuthority with puid and params and posts the nested
     * TData<TGroupAuthority<GroupAuthorityBean>>. loadGroupBanner sends
     * insertOrUpdateGroupAuthority with the same argument shape.
     */
    public LiveData<TData<TGroupAuthority<GroupAuthorityBean>>> loadGroupAuthority(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TGroupAuthority<GroupAuthorityBean>>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getGroupAuthority(puid, params)
                .enqueue(new Callback<TData<TGroupAuthority<GroupAuthorityBean>>>() {
                    @Override
                    public void onFailure(Call<TData<TGroupAuthority<GroupAuthorityBean>>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TGroupAuthority<GroupAuthorityBean>>> call, Response<TData<TGroupAuthority<GroupAuthorityBean>>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls getManagerList with the params map as its only argument and posts a
     * TData<TopicParseList<GroupManagerList>> on success.
     */
    public LiveData<TData<TopicParseList<GroupManagerList>>> loadGroupManagers(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicParseList<GroupManagerList>>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getManagerList(params)
                .enqueue(new Callback<TData<TopicParseList<GroupManagerList>>>() {
                    @Override
                    public void onFailure(Call<TData<TopicParseList<GroupManagerList>>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicParseList<GroupManagerList>>> call, Response<TData<TopicParseList<GroupManagerList>>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Reads no account data; getReasonList receives only params. The result is a
     * TDataListNew<TopicTagsInfo>, the same wrapper getLabelList returns.
     */
    public LiveData<TDataListNew<TopicTagsInfo>> loadTopicTagsNew(Map<String, Object> params) {
        MediatorLiveData<TDataListNew<TopicTagsInfo>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getReasonList(params)
                .enqueue(new Callback<TDataListNew<TopicTagsInfo>>() {
                    @Override
                    public void onFailure(Call<TDataListNew<TopicTagsInfo>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TDataListNew<TopicTagsInfo>> call, Response<TDataListNew<TopicTagsInfo>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls getRemindList on the community host with puid and params. It posts a
     * TData<TopicParseList<RemindListBean>> on a successful status.
     */
    public LiveData<TData<TopicParseList<RemindListBean>>> loadRemindList(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicParseList<RemindListBean>>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getRemindList(puid, params)
                .enqueue(new Callback<TData<TopicParseList<RemindListBean>>>() {
                    @Override
                    public void onFailure(Call<TData<TopicParseList<RemindListBean>>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicParseList<RemindListBean>>> call, Response<TData<TopicParseList<RemindListBean>>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls getTopCommentList on the workflow host with puid and params and posts a
     * TDataList<ReplyInfoBean>, the same type as loadTopicReplies.
     */
    public LiveData<TDataList<ReplyInfoBean>> loadLcReplies(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TDataList<ReplyInfoBean>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .getTopCommentList(puid, params)
                .enqueue(new Callback<TDataList<ReplyInfoBean>>() {
                    @Override
                    public void onFailure(Call<TDataList<ReplyInfoBean>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TDataList<ReplyInfoBean>> call, Response<TDataList<ReplyInfoBean>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls insertOrUpdateGroupAuthority on the community host with puid and params and returns
     * TData<String>. The matching read call is loadGroupAuthority.
     */
    public LiveData<TData<String>> loadGroupBanner(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .insertOrUpdateGroupAuthority(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls updateCircleExtendByPuid on the community host. Unlike loadGroupSettings, which calls
     * updateCircleByPuid, a failure here posts nothing rather than null.
     */
    public LiveData<TData<String>> loadGroupSettingsExtra(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateCircleExtendByPuid(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }


    /**
     * Calls the map overload of getChildLabelList on the workflow host and receives TData<String>.
     * loadTopicVideoTags calls a three-argument method of the same name that returns
     * TData<TopicVideoTagList>.
     */
    public LiveData<TData<String>> loadTopicDetail(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .getChildLabelList(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Sends the puid and commentParams to addComment on the community host. A transport failure
     * posts an error-only TData built as in saveTopic, while an unsuccessful status posts nothing.
     */
    public LiveData<TData<TopicEditResult>> submitPraise(Map<String, Object> commentParams) {
        MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .addComment(AccountManager.getInstance().getCurrentAccount().getPuid(), commentParams)
                .enqueue(new Callback<TData<TopicEditResult>>() {
                    @Override
                    public void onFailure(Call<TData<TopicEditResult>> call, Throwable throwable) {
                        // TData is created empty, so only the error message distinguishes this
                        // value from a real response; observers are expected to test it.
                        TData<TopicEditResult> errorResult = new TData<>();
                        errorResult.setErrorMsg(ErrorMessages.toUserMessage(throwable));
                        result.postValue(errorResult);
                    }

                    @Override
                    public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * 读取一条话题
     *
     * @param topicId 话题id
     * @param uuid    话题uuid
     */
    public LiveData<TData<TopicBody>> loadTopicBody(String topicId, String uuid, int controlType, Map<String, Object> params) {
        // Writes into the caller's params map, adding exactly one of topicId or uuid. A map reused
        // across calls can therefore carry a key from an earlier call: a call with uuid "u1"
        // followed by one with an empty uuid and topicId "7" leaves both uuid=u1 and topicId=7 in
        // the map.
        MediatorLiveData<TData<TopicBody>> result = new MediatorLiveData<>();
        // TextUtils.isEmpty treats both null and "" as empty, so uuid is used only when it has at
        // least one character. In that case topicId is not added even if the caller passed one.
        if (TextUtils.isEmpty(uuid)) {
            params.put("topicId", topicId);
        } else {
            params.put("uuid", uuid);
        }
        // controlType goes to getTopic as its own argument, next to the puid and the map, rather
        // than inside params.
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getTopic(AccountManager.getInstance().getCurrentAccount().getPuid(), controlType, params)
                .enqueue(new Callback<TData<TopicBody>>() {
                    @Override
                    public void onFailure(Call<TData<TopicBody>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicBody>> call, Response<TData<TopicBody>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls getDelReasonList on the workflow host with puid and commentParams and posts a
     * TData<String> on success.
     */
    public LiveData<TData<String>> getTopicRecords(Map<String, Object> commentParams) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .getDelReasonList(puid, commentParams)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls the three-argument getChildLabelList with the puid, the given uid and the fixed string
     * "1", so the caller supplies no map. The body is typed TData<TopicVideoTagList>.
     */
    public LiveData<TData<TopicVideoTagList>> loadTopicVideoTags(String uid) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<TopicVideoTagList>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .getChildLabelList(puid, uid, "1")
                .enqueue(new Callback<TData<TopicVideoTagList>>() {
                    @Override
                    public void onFailure(Call<TData<TopicVideoTagList>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<TopicVideoTagList>> call, Response<TData<TopicVideoTagList>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Passes puid, topicId and tag to getReplies as separate arguments, plus a String-valued map.
     * Here topicId is a String, while loadTopicReplyPage takes it as a Long.
     */
    public LiveData<TDataList<TopicReply>> loadTopicReplyList(String topicId, int tag, Map<String, String> commentParams) {
        MediatorLiveData<TDataList<TopicReply>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getReplies(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId, tag, commentParams)
                .enqueue(new Callback<TDataList<TopicReply>>() {
                    @Override
                    public void onFailure(Call<TDataList<TopicReply>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TDataList<TopicReply>> call, Response<TDataList<TopicReply>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Passes puid, the boxed Long topicId, userLoc and tag to getTopicReplies, plus an
     * Object-valued map. The Long is handed over unchanged, so any conversion to text happens in
     * the API layer.
     */
    public LiveData<TDataList<TopicReply>> loadTopicReplyPage(Long topicId, String userLoc, int tag, Map<String, Object> commentParams) {
        MediatorLiveData<TDataList<TopicReply>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .getTopicReplies(AccountManager.getInstance().getCurrentAccount().getPuid(), topicId, userLoc, tag, commentParams)
                .enqueue(new Callback<TDataList<TopicReply>>() {
                    @Override
                    public void onFailure(Call<TDataList<TopicReply>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TDataList<TopicReply>> call, Response<TDataList<TopicReply>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls deleteReply with the id converted to text, controlType and the account's uid. It is
     * the only request here that sends getUid rather than getPuid. String.valueOf on a null Long
     * yields "null", so a missing id is still sent.
     */
    public LiveData<TData<String>> loadReplyInfo(Long id, String controlType, Map<String, String> commentParams) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .deleteReply(String.valueOf(id), controlType, AccountManager.getInstance()
                        .getCurrentAccount().getUid(), commentParams)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls deleteTopic with tag, id, the puid and commentParams, in that order, and posts the
     * TData<String> body on a successful status.
     */
    public LiveData<TData<String>> replyToTopic(String tag, String id, Map<String, String> commentParams) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .deleteTopic(tag, id, AccountManager.getInstance().getCurrentAccount().getPuid(), commentParams)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Sends mUid as text, the puid and params to the updateTopic endpoint; the method named
     * updateTopic above calls updateCheckRefuseTopic instead. A transport failure posts an
     * error-only TData; an unsuccessful status posts nothing.
     */
    public LiveData<TData<TopicEditResult>> createTopic(String mUid, Map<String, Object> params) {
        MediatorLiveData<TData<TopicEditResult>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateTopic(mUid + "", AccountManager.getInstance().getCurrentAccount().getPuid(), params)
                .enqueue(new Callback<TData<TopicEditResult>>() {
                    @Override
                    public void onFailure(Call<TData<TopicEditResult>> call, Throwable throwable) {
                        TData<TopicEditResult> errorResult = new TData<TopicEditResult>();
                        errorResult.setErrorMsg(ErrorMessages.toUserMessage(throwable));
                        result.postValue(errorResult);
                    }

                    @Override
                    public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Passes the post id before the puid to cancelPraise, the same order praiseTopic uses for
     * addPraise. Failure posts nothing.
     */
    public LiveData<TData<PraiseResult>> cancelPraise(String postId) {
        MediatorLiveData<TData<PraiseResult>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .cancelPraise(postId, AccountManager.getInstance().getCurrentAccount().getPuid())
                .enqueue(new Callback<TData<PraiseResult>>() {
                    @Override
                    public void onFailure(Call<TData<PraiseResult>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<PraiseResult>> call, Response<TData<PraiseResult>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * 生产点赞列表显示文本，最多显示三个名字
     */
    public LiveData<String> buildPraiseNames(ContactManager2 contactManager, List<PraiseUser> praiseUsers) {
        // Computes the text synchronously but still delivers it through postValue. Observers
        // therefore get it on a later main-thread pass, not at the moment they subscribe.
        MutableLiveData<String> result = new MediatorLiveData<>();
        String praiseUserNames = "";
        String remarkOrName;
        PraiseUser user;
        // Stops after three entries or at the end of the list, whichever comes first. An empty
        // list skips the loop entirely, and a null list throws on size().
        for (int i = 0; i < praiseUsers.size() && i < 3; i++) {
            user = praiseUsers.get(i);
            // With a contact manager, the shown name comes from getRemarkByUidOr, which gets the
            // uid as text and the user name; without one, the user name is used directly.
            if (contactManager != null) {
                remarkOrName = contactManager.getRemarkByUidOr(user.getUid() + "", user.getUname());
            } else {
                remarkOrName = user.getUname();
            }
            // A null name is skipped, but the separator choice below still goes by index, so a
            // skipped last entry leaves the separator in place: [A, null] produces "A、 ".
            if (remarkOrName != null) {
                // A separator follows an entry only when it is among the first two and another
                // entry exists after it. With four users, i=0 and i=1 append "A、" and "B、", and
                // i=2 appends "C" without one. With two users the result is "A、B".
                if (i < 2 && i < praiseUsers.size() - 1) {
                    praiseUserNames += remarkOrName + "、";
                } else {
                    praiseUserNames += remarkOrName;
                }
            }
        }
        // A single space is always appended, so the posted text is never empty: three names give
        // "A、B、C " and an empty list gives " ".
        praiseUserNames = praiseUserNames + " ";
        result.postValue(praiseUserNames);
        return result;
    }


    /**
     * Calls addCheckRemind on the community host with puid and params and posts the TData<String>
     * body on a successful status.
     */
    public LiveData<TData<String>> loadTopicList(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .addCheckRemind(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls addCommentPraise on the workflow host with puid and params; cancelPraiseReply sends
     * the matching cancelCommentPraise request.
     */
    public LiveData<TData<String>> praiseReply(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .addCommentPraise(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Calls cancelCommentPraise on the workflow host with puid and params, the same request
     * loadLcList sends. Nothing is posted on failure.
     */
    public LiveData<TData<String>> cancelPraiseReply(Map<String, Object> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://workflow.example/", true)
                .a(GroupTopicApi.class)
                .cancelCommentPraise(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }

    /**
     * Takes a Map<String, String> rather than Map<String, Object> and sends it with the puid to
     * updateInviteCode on the community host. A transport failure posts nothing.
     */
    public LiveData<TData<String>> setInviteExpireTime(Map<String, String> params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        ApiClient.getClient("https://community.example/", true)
                .a(GroupTopicApi.class)
                .updateInviteCode(puid, params)
                .enqueue(new Callback<TData<String>>() {
                    @Override
                    public void onFailure(Call<TData<String>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                        if (response.isSuccessful())
                            result.postValue(response.body());
                    }
                });
        return result;
    }
}
