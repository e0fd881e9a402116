/*
 * Loads the teachers and assistants of a course for a management list, removes one of them, and
 * forwards authority lookups to CourseRepository2. fetchManageItems and deleteAssistantOrTeacher
 * build a CourseApi call through NetworkBuilder, enqueue it, and return a MediatorLiveData at
 * once. A successful body is posted into that MediatorLiveData later, so observers see a value
 * only after the call completes. parseManageItems flattens the server JSON into one ordered list
 * of typed items, and parseAuthorities maps a data array to CourseAuthority objects. getInstance
 * hands out one shared instance.
 */
package app.course.repo;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;

import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.net.retrofit.NetworkBuilder;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import app.network.api.CourseApi;
import app.util2.StringUtils3;
import com.google.gson.reflect.TypeToken;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.config.ApiHosts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课程管理主页与解析
 *
 */
@NBSInstrumented
public class CourseManageRepository {

    /**
     * Passed to VerifiedResponseParser in deleteAssistantOrTeacher; fetchManageItems uses the
     * application context instead.
     */
    public Context context;
    /**
     * Set on the first getInstance call and reused after that.
     */
    public static CourseManageRepository instance;

    public CourseManageRepository(Context context) {
        this.context = context;
    }

    public LiveData<List<CourseManageItem>> fetchManageItems(String uid, LifecycleOwner owner, VerifyListener listener) {
        // Returned while still empty. It gets a value only if the call succeeds, so a failure or a
        // non-success HTTP code leaves observers without any value.
        final MediatorLiveData<List<CourseManageItem>> liveData = new MediatorLiveData<>();

        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<List<CourseManageItem>>(
                        AppLifecycleManager.getInstance().getApplication(), owner, listener) {
                    @Override
                    public List<CourseManageItem> parseContent(String content) throws IOException {
                        // The parsed list, not the raw body, becomes the response body posted
                        // below.
                        return parseManageItems(content);
                    }
                })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .createService(CourseApi.class)
                .getTeacherManageItems(uid)
                .enqueue(new Callback<List<CourseManageItem>>() {
                    @Override
                    public void onResponse(Call<List<CourseManageItem>> call, Response<List<CourseManageItem>> response) {
                        if (response.isSuccessful()) {
                            // postValue can be called from any thread and delivers the value to
                            // observers on the main thread.
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CourseManageItem>> call, Throwable throwable) {

                    }
                });
        return liveData;
    }

    /**
     * Builds the list in this order: one item of type 17922 with the empty flag, one 17925 item
     * per teacher, one item of type 17923 with the empty flag, then one 17925 item per assistant.
     * Example: two teachers and no assistants give four items: 17922 (not empty), 17925, 17925,
     * 17923 (empty). Empty content, or a result other than 1, yields an empty list.
     */
    private List<CourseManageItem> parseManageItems(String content) {
        List<CourseManageItem> manageItems = new ArrayList<>();
        if (StringUtils3.isEmpty(content)) {
            return manageItems;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);

            if (jsonObject.optInt("result") == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                //教师
                JSONArray teacherArray = dataObj.optJSONArray("teamTeacherList");
                CourseManageItem courseManageItem = new CourseManageItem();
                courseManageItem.setType(17922);
                // The empty flag records whether any entries follow this marker item in the list.
                if (teacherArray.length() > 0) {
                    courseManageItem.setEmpty(false);
                } else {
                    courseManageItem.setEmpty(true);
                }
                manageItems.add(courseManageItem);
                for (int i = 0; i < teacherArray.length(); i++) {
                    // Each array element is turned back into text and mapped to CourseTeacher with
                    // Gson; assistants use the same class below.
                    CourseTeacher teacher = GsonProvider.get().fromJson(teacherArray.get(i).toString(), CourseTeacher.class);
                    courseManageItem = new CourseManageItem();
                    courseManageItem.setType(17925);
                    courseManageItem.setCourseTeacher(teacher);
                    manageItems.add(courseManageItem);
                }
                //助教
                JSONArray assistantArray = dataObj.optJSONArray("teamAssistantList");
                courseManageItem = new CourseManageItem();
                courseManageItem.setType(17923);
                if (assistantArray.length() > 0) {
                    courseManageItem.setEmpty(false);
                } else {
                    courseManageItem.setEmpty(true);
                }
                manageItems.add(courseManageItem);

                for (int i = 0; i < assistantArray.length(); i++) {
                    CourseTeacher assistant = GsonProvider.get().fromJson(assistantArray.get(i).toString(), CourseTeacher.class);
                    CourseManageItem assistantItem = new CourseManageItem();
                    assistantItem.setType(17925);
                    assistantItem.setCourseTeacher(assistant);
                    manageItems.add(assistantItem);
                }
            }
        } catch (JSONException e) {
            // On a JSONException, the items added so far are still returned.
            e.printStackTrace();
        }
        return manageItems;
    }

    /**
     * The context from the first call is kept, and later contexts are ignored.
     */
    public static CourseManageRepository getInstance(Context context) {
        if (null == instance) {
            synchronized (CourseManageRepository.class) {
                if (null == instance) {
                    instance = new CourseManageRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty list for empty content or when data is absent. Otherwise the Gson result
     * replaces the list, so an empty data array also gives an empty list.
     */
    private List<CourseAuthority> parseAuthorities(String content) {
        List<CourseAuthority> authorities = new ArrayList<>();
        if (StringUtils3.isEmpty(content)) {
            return authorities;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null) {
                authorities = GsonProvider.get().fromJson(dataArray.toString(), new TypeToken<List<CourseAuthority>>() {
                }.getType());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorities;
    }

    /**
     * Issues deleteAssistantOrTeacher2. Errors are dropped silently.
     */
    public LiveData<CourseBaseResponse> deleteAssistantOrTeacher(String courseId, String teacherId, LifecycleOwner lifecycleOwner, VerifyListener listener) {
        // Like fetchManageItems, this returns at once and is filled only on a successful response;
        // here the parser gets the stored context.
        final MediatorLiveData<CourseBaseResponse> liveData = new MediatorLiveData<>();
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(context, lifecycleOwner, listener) {
                    @Override
                    public CourseBaseResponse parseContent(String content) throws IOException {
                        return GsonProvider.get().fromJson(content, CourseBaseResponse.class);
                    }
                })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .createService(CourseApi.class)
                .deleteAssistantOrTeacher2(courseId, teacherId)
                .enqueue(new Callback<CourseBaseResponse>() {
                    @Override
                    public void onResponse(Call<CourseBaseResponse> call, Response<CourseBaseResponse> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<CourseBaseResponse> call, Throwable throwable) {
                    }
                });
        return liveData;
    }

    public LiveData<CourseAuthority> fetchAuthority(String uid, LifecycleOwner lifecycleOwner, VerifyListener listener) {
        // Delegates entirely to the CourseRepository2 singleton; this repository's context plays
        // no part in it.
        return CourseRepository2.getInstance().fetchAuthority(uid, lifecycleOwner, listener);
    }
}
