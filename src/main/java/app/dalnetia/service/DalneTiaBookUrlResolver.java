/*
 * Resolves the download URL for a book stored in the cloud drive, acting as a BookUrlProvider.
 * getBookUrl reads the book's extras as a JSON DalneTiaFile1. When that identifies a file,
 * fetchBookUrl asks getShareDownloadUrl for it and passes the raw body through extractUrl. Every
 * failure path yields the empty string rather than null or an error, so callers test for an empty
 * value.
 */
package app.dalnetia.service;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.document.Book;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;

import app.net.ApiClient;
import app.net.Resource2;
import app.book.BookUrlProvider;
import app.base2.util.StringUtils2;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;
import app.json.GsonFactory;
import app.net.retrofit.ResponseParser;
import app.util2.StringUtils3;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DalneTiaBookUrlResolver implements BookUrlProvider {
    @Override
    public LiveData<String> getBookUrl(Book book) {
        String extras = book.getExtras();
        if (StringUtils2.isEmpty(extras)) {
            MutableLiveData<String> liveData = new MediatorLiveData<>();
            liveData.postValue("");
            return liveData;
        }
        DalneTiaFile1 file = GsonFactory.fromJson(extras, DalneTiaFile1.class);
        if (file != null) {
            // Falls back to "" only when resid and objectId are both empty; either one alone is
            // enough to request the URL.
            if (!StringUtils2.isNotEmpty(file.getResid()) && !StringUtils2.isNotEmpty(file.getObjectId())) {
                MutableLiveData<String> liveData = new MediatorLiveData<>();
                liveData.postValue("");
                return liveData;
            } else {
                return fetchBookUrl(file);
            }
        } else {
            MutableLiveData<String> liveData = new MediatorLiveData<>();
            liveData.postValue("");
            return liveData;
        }
    }

    private LiveData<String> fetchBookUrl(DalneTiaFile1 file) {
        final MediatorLiveData<String> result = new MediatorLiveData<>();
        final LiveData<Resource2<String>> source = ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(file.getFid(), file.getIsMirror(),
                        file.getMirrorConfig()))
                .withParser(new ResponseParser<String>() {
                    @Override
                    public String parse(ResponseBody body) throws IOException {
                        String content = body.string();
                        return extractUrl(content);
                    }
                })
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(file.getFid(),
                        file.getIsMirror(), file.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .getShareDownloadUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        file.getPuid(), file.getObjectId(), file.getResid());
        // Loading states are ignored. The first success or failure removes the source, so later
        // emissions from it cannot overwrite the result. Because result is a MediatorLiveData, the
        // request's LiveData is only observed while result has an active observer.
        result.addSource(source, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                if (resource.isSuccess()) {
                    result.removeSource(source);
                    // resource.data is the string that extractUrl returned, which may itself be ""
                    // when the server reports no result.
                    result.postValue(resource.data);
                } else if (resource.isFailed()) {
                    result.removeSource(source);
                    result.postValue("");
                }
            }
        });
        return result;
    }

    /**
     * 处理云盘协议，返回真实访问地址
     */
    private String extractUrl(String content) {
        if (StringUtils3.isEmpty(content)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The url is taken only when the "result" field reads as true; with result false or
            // absent, control falls through to "". Example: {"result":true} with no url key also
            // gives "", since optString defaults to empty.
            if (jsonObject.optBoolean("result")) {
                return jsonObject.optString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
