package app.course.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.TListData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.reflect.TypeToken;

import app.base.lifecycle.AppLifecycleManager;
import app.config.ApiHosts;
import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;

import java.io.IOException;

/**
 * Requests about the members of a class. A verification challenge in an answer goes to the
 * caller's VerifyListener before the content is parsed.
 */
public class ClazzRepository {

    public static ClazzRepository instance;

    public static ClazzRepository getInstance() {
        if (instance == null) {
            synchronized (ClazzRepository.class) {
                if (instance == null) {
                    instance = new ClazzRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Loads one page of class members from url, a full address such as the finished or
     * unfinished students of a job.
     */
    public LiveData<Resource2<TListData<ContactPersonInfo>>> fetchContacts(String url, LifecycleOwner owner,
                                                                          VerifyListener verifyListener) {
        return new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<TListData<ContactPersonInfo>>(
                        AppLifecycleManager.getInstance().getApplication(), owner, verifyListener) {
                    @Override
                    public TListData<ContactPersonInfo> parseContent(String contentText) throws IOException {
                        return GsonProvider.getGson().fromJson(contentText,
                                new TypeToken<TListData<ContactPersonInfo>>() {
                                }.getType());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .fetchContactList(url);
    }
}
