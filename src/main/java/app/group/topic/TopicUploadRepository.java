/*
 * Sends topic-list, folder and batch requests and multipart uploads to the forum service for the
 * current account. The list and batch methods enqueue a GroupTopicApi call and return a new
 * LiveData. It receives the response body on a successful status, or an error TData built by
 * failure when the request gets no HTTP reply. The upload methods build a multipart form from a
 * UriFile plus extra fields and attach a parser that turns the raw reply into a Result. They
 * return the LiveData produced by the API call itself. One instance is shared through getInstance.
 */
package app.group.topic;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import app.api.ApiUrls;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.net.retrofit.ResponseParser;

import group.circle.api.GroupTopicApi;

import cloud.belrafen.upload.UriRequestBody;

import errors.ErrorMessages;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public class TopicUploadRepository {
    /**
     * Created lazily by getInstance, which uses the same check, lock, check-again pattern as
     * TopicRepository2.
     */
    public static TopicUploadRepository instance;
    public static TopicUploadRepository getInstance() {
        if (instance == null) {
            synchronized (TopicUploadRepository.class) {
                if (instance == null) {
                    instance = new TopicUploadRepository();
                }
            }
        }
        return instance;
    }

    /**
     * A failed request posts a TData with result 0 and the user-facing error message, as
     * TopicRepository does, so observers reach their error branch.
     */
    private static <T> TData<T> failure(Throwable throwable) {
        // Only the error message is set on the new TData; every other field keeps the default that
        // TData's constructor gives it.
        TData<T> errorResult = new TData<>();
        // The text comes from ErrorMessages.toUserMessage, not straight from the throwable's own
        // message.
        errorResult.setErrorMsg(ErrorMessages.toUserMessage(throwable));
        return errorResult;
    }


    /**
     * pageNum goes as an int after bbsId and puid, and resultParams is handed on to the API call
     * unchanged.
     */
    public LiveData<TData<TopicList>> getTopicListPage( String bbsId,int pageNum,Map<String, Object> resultParams) {
        MediatorLiveData<TData<TopicList>> liveData = new MediatorLiveData<>();
        String puid=AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicListPage(bbsId,puid,pageNum, resultParams).enqueue(new Callback<TData<TopicList>>() {
            @Override
            public void onResponse(Call<TData<TopicList>> call, Response<TData<TopicList>> response) {
                // Retrofit calls onResponse for any HTTP status. A 500 reply, for example, fails
                // isSuccessful and posts nothing. onFailure covers only requests that got no HTTP
                // reply, such as network errors.
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicList>> call, Throwable throwable) {
                // failure's type parameter is inferred from the LiveData, so the one helper serves
                // every result type in this class.
                liveData.postValue(failure(throwable));
            }
        });
        return liveData;
    }

    public LiveData<TData<String>> getTopicStringByBbsId(String url , String bbsId) {
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        String puid=AccountManager.getInstance().getCurrentAccount().getPuid();
        // url is the first argument, ahead of puid and bbsId.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicStringByBbsId(url,puid,bbsId).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {
                liveData.postValue(failure(throwable));
            }
        });
        return liveData;
    }

    public LiveData<TData<String>> getTopicStringByBbsAndCircle(String groupId , String bbsId,String catalogId) {
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        String puid=AccountManager.getInstance().getCurrentAccount().getPuid();
        // The order is groupId, puid, bbsId, catalogId, with puid second.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicStringByBbsAndCircle(groupId,puid,bbsId,catalogId).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {
                liveData.postValue(failure(throwable));
            }
        });
        return liveData;
    }


    /*上传attachment*/
    public  LiveData<Resource2<Result>> uploadIntroduceImages(Context context,UriFile uriFile, HashMap<String, String> params) {
        // The request body is built even when uriFile is null, but it is attached only inside the
        // null check. A null file therefore yields a form that carries params alone.
        UriRequestBody longFileUriRequestBody = new UriRequestBody(uriFile, null);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (uriFile != null) {
            // The file goes under the field name introduce_imgs, with the UriFile's name as the
            // filename.
            builder.addFormDataPart("introduce_imgs", uriFile.getName(), longFileUriRequestBody);
        }
        // Each params entry becomes a plain text form part. HashMap iteration order is
        // unspecified, so the order of the parts can vary between runs while the set of parts
        // stays the same.
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                builder.addFormDataPart(key, params.get(key));
            }
        }
        // No callback is enqueued here; the GroupTopicApi method itself returns the LiveData. The
        // parser decides how the reply becomes a Result, and both timeouts are set to the largest
        // int value.
        return ApiClient.newBuilder().responseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody responseBody) throws IOException {
                Result result = new Result();
                // responseBody.string() reads the whole reply into memory and consumes the body,
                // so it can be read only once.
                result.setRawData(responseBody.string());
                // DataParser.parseResultStatus works on the stored raw text using the captured
                // context. This anonymous parser holds a reference to that context for as long as
                // the parser exists.
                DataParser.parseResultStatus(context, result);
                return result;
            }
        }).connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE)
                .baseUrl("https://forum.example/").create(GroupTopicApi.class).uploadIntroduceImages(builder.build());
    }





    /*上传attachment*/
    public  LiveData<Resource2<Result>> uploadFileToCircle(Context context, UriFile uriFile, String bbsId,String catalogid) {
        UriRequestBody longFileUriRequestBody = new UriRequestBody(uriFile, null);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (uriFile != null) {
            // The file field here is named file, not introduce_imgs as in uploadIntroduceImages.
            builder.addFormDataPart("file", uriFile.getName(), longFileUriRequestBody);
        }
        // bbsId and catalogid are added only when StringUtils2.isNotEmpty accepts them. catalogid
        // travels under the field name circleId.
        if(StringUtils2.isNotEmpty(bbsId)){
            builder.addFormDataPart("bbsid", bbsId);
        }
        if(StringUtils2.isNotEmpty(catalogid)){
            builder.addFormDataPart("circleId", catalogid);
        }
        // puid is always added, after the optional fields, so it is present even when no file is
        // attached.
        builder.addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        return ApiClient.newBuilder().responseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody responseBody) throws IOException {
                Result result = new Result();
                result.setRawData(responseBody.string());
                DataParser.parseResultStatus(context, result);
                return result;
            }
        }).connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE)
                .baseUrl("https://forum.example/").create(GroupTopicApi.class).uploadFileToCircle(builder.build());
    }

    /*上传圈子头像*/
    public LiveData<Resource2<Result>> uploadLogo(Context context, UriFile uriFile, String bbsid, String id) {
        UriRequestBody logoRequestBody = new UriRequestBody(uriFile, null);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (uriFile != null) {
            // Inferred: the image goes under the form field "file", as in uploadFileToCircle.
            builder.addFormDataPart("file", uriFile.getName(), logoRequestBody);
        }
        // bbsid and id never enter the form. They reach the server only through the URL that
        // ApiUrls.getUploadLogoUrl builds below.
        builder.addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        return ApiClient.newBuilder().responseParser(new ResponseParser<Result>() {
            @Override
            public Result parse(ResponseBody responseBody) throws IOException {
                Result result = new Result();
                result.setRawData(responseBody.string());
                DataParser.parseResultStatus(context, result);
                return result;
            }
        }).connectTimeout(Integer.MAX_VALUE).readTimeout(Integer.MAX_VALUE)
                .baseUrl("https://forum.example/").create(GroupTopicApi.class)
                .uploadLogo(ApiUrls.getUploadLogoUrl(bbsid, id), builder.build());
    }

    /**
     * The topic list of a group with images sized for maxW; fields are passed through untouched.
     */
    public LiveData<TData<TopicList>> getTopicListWithPoff(String bbsId, int maxW, Map<String, Object> fields) {
        MediatorLiveData<TData<TopicList>> liveData = new MediatorLiveData<>();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // maxW goes as an int between puid and fields.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).getTopicListWithPoff(bbsId, puid, maxW, fields).enqueue(new Callback<TData<TopicList>>() {
            @Override
            public void onResponse(Call<TData<TopicList>> call, Response<TData<TopicList>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<TopicList>> call, Throwable throwable) {
                liveData.postValue(failure(throwable));
            }
        });
        return liveData;
    }

    /**
     * Moves the topics (uuids, comma-joined) to the recycle bin.
     */
    public LiveData<TData<String>> deleteTopicByBatch(String bbsId, String uuids) {
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // uuids is forwarded as a single string, so joining the ids is the caller's job. An empty
        // string is sent as is.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).deleteTopicByBatch(bbsId, puid, uuids).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {
                liveData.postValue(failure(throwable));
            }
        });
        return liveData;
    }

    /**
     * Moves the topics (uuids, comma-joined) into the folder.
     */
    public LiveData<TData<String>> addTopicToFolderByBatch(String bbsId, String uuids, String folderUuid) {
        MediatorLiveData<TData<String>> liveData = new MediatorLiveData<>();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // folderUuid is the last argument, after the uuids string.
        ApiClient.getClient("https://forum.example/", true).create(GroupTopicApi.class).addTopicToFolderByBatch(bbsId, puid, uuids, folderUuid).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable throwable) {
                liveData.postValue(failure(throwable));
            }
        });
        return liveData;
    }
}
