/*
 * Backs a course chapter screen by bridging several repository and network streams into one
 * MediatorLiveData each: authority, timetable, chapters, course, knowledge, multipart submit and
 * import. Every load method passes a VerifyListener or lambda that re-invokes the same method with
 * the same arguments once verification finishes, so a retried request adds a new source. Most
 * observers skip loading states, detach the source on success and post its data. On error they
 * post null, and only submitImport and removeKnowledge also detach the source at that point.
 * chapterLive is fed by both loadChapters and removeKnowledge, so its observers see list replies
 * and delete replies alike.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Course;
import com.gartetor.loader.Result;

import app.base.lifecycle.AppLifecycleManager;
import app.config.ApiHosts;
import app.course.live.CourseJsonParser;
import app.mooc.course.net.api.ApiUrls;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.course.live.ClazzRepository;
import app.verify.VerifyListener;
import app.course.repo.CourseRepository2;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MultipartBody;

public class CourseChapterListViewModel extends AndroidViewModel {
    public MediatorLiveData<com.elnoren.mobile.fanya.CourseAuthority> authorityLive = new MediatorLiveData<>();
    public MediatorLiveData<Result> timetableLive = new MediatorLiveData<>();
    /**
     * Shared by loadChapters and removeKnowledge; a value here may be either a chapter list reply
     * or a delete reply.
     */
    public MediatorLiveData<Result> chapterLive = new MediatorLiveData<>();
    public MediatorLiveData<Result> submitLive = new MediatorLiveData<>();
    public MediatorLiveData<Course> courseLive = new MediatorLiveData<>();
    public MediatorLiveData<com.elnoren.fanya.common.model.Knowledge> knowledgeLive = new MediatorLiveData<>();
    public MediatorLiveData<Result> importLive = new MediatorLiveData<>();

    public CourseChapterListViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<Course> getCourseLive() {
        return courseLive;
    }

    public MediatorLiveData<Result> getChapterLive() {
        return chapterLive;
    }

    public MediatorLiveData<Result> getTimetableLive() {
        return timetableLive;
    }

    public MediatorLiveData<Result> getSubmitLive() {
        return submitLive;
    }

    /**
     * A success detaches the source and posts response.data. An error posts null but leaves the
     * source attached, so a later emission from the same source can still arrive.
     */
    public void loadTimetable(HashMap params, String courseId, LifecycleOwner owner) {
        LiveData<Resource2<Result>> source = ClazzRepository.getInstance().fetchTimetable(courseId,
                params, owner, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadTimetable(params, courseId, owner);
                    }
                });
        timetableLive.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {

                } else if (response.isSuccess()) {
                    timetableLive.removeSource(source);
                    timetableLive.postValue(response.data);
                } else if (response.isError()) {
                    timetableLive.postValue(null);
                }
            }
        });
    }

    /**
     * Unlike the other loaders, this one receives the authority object directly rather than a
     * Resource2. The first emission, including a null one, detaches the source and is posted as
     * is.
     */
    public void loadAuthority(LifecycleOwner owner, Course course) {
        LiveData<com.elnoren.mobile.fanya.CourseAuthority> source =
                CourseRepository2.getInstance()
                        .fetchAuthority(course.id, owner, new VerifyListener() {
                            @Override
                            public void onVerifyFinished() {
                                loadAuthority(owner, course);
                            }
                        });

        authorityLive.addSource(source, new Observer<com.elnoren.mobile.fanya.CourseAuthority>() {
            @Override
            public void onChanged(@Nullable com.elnoren.mobile.fanya.CourseAuthority authority) {
                authorityLive.removeSource(source);
                authorityLive.postValue(authority);
            }
        });
    }

    public void loadChapters(String courseId, String clazzId, LifecycleOwner owner) {
        LiveData<Resource2<Result>> source = ClazzRepository.getInstance().fetchChapters(courseId,
                clazzId, owner, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadChapters(courseId, clazzId, owner);
                    }
                });
        chapterLive.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {

                } else if (response.isSuccess()) {
                    chapterLive.removeSource(source);
                    chapterLive.postValue(response.data);
                } else if (response.isError()) {
                    chapterLive.postValue(null);
                }
            }
        });
    }


    /**
     * reload is handed unchanged to the repository and to the retry call. A success with null data
     * posts null, the same as an error.
     */
    public void loadCourse(String courseId, String clazzId, LifecycleOwner owner, boolean reload) {
        // Uses a new ClazzRepository instance rather than the shared getInstance() used by
        // loadTimetable and loadChapters.
        LiveData<Resource2<Course>> source = new ClazzRepository().fetchCourse(courseId, clazzId,
                owner, reload, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadCourse(courseId, clazzId, owner, reload);
                    }
                });
        courseLive.addSource(source, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> response) {
                if (response.isLoading()) {
                    return;
                } else if (response.isSuccess()) {
                    courseLive.removeSource(source);
                    if (response.data != null) {
                        courseLive.postValue(response.data);
                        return;
                    }
                    courseLive.postValue(null);
                } else if (response.isError()) {
                    courseLive.postValue(null);
                }
            }
        });
    }

    /**
     * Follows the loadTimetable pattern, but posts to knowledgeLive: the data on success, and null
     * on error with the source left attached.
     */
    public void loadKnowledge(String courseId, String clazzId, LifecycleOwner owner) {
        LiveData<Resource2<com.elnoren.fanya.common.model.Knowledge>> source =
                new ClazzRepository().fetchKnowledge(courseId, clazzId, owner, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadKnowledge(courseId, clazzId, owner);
                    }
                });
        knowledgeLive.addSource(source, new Observer<Resource2<com.elnoren.fanya.common.model.Knowledge>>() {
            @Override
            public void onChanged(@Nullable Resource2<com.elnoren.fanya.common.model.Knowledge> response) {
                if (response.isLoading()) {
                    return;
                } else if (response.isSuccess()) {
                    knowledgeLive.removeSource(source);
                    knowledgeLive.postValue(response.data);
                } else if (response.isError()) {
                    knowledgeLive.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<com.elnoren.fanya.common.model.Knowledge> getKnowledgeLive() {
        return knowledgeLive;
    }

    /**
     * The same body object is re-submitted by the retry lambda, so the caller must not change it
     * after the call. Replies land in submitLive.
     */
    public void submitBody(MultipartBody body, LifecycleOwner owner) {
        LiveData<Resource2<Result>> resource2LiveData =
                ClazzRepository.getInstance().submitMultipart(body, owner,
                        () -> submitBody(body, owner));

        submitLive.addSource(resource2LiveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    return;
                } else if (response.isSuccess()) {
                    submitLive.removeSource(resource2LiveData);
                    submitLive.postValue(response.data);
                } else if (response.isError()) {
                    submitLive.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<com.elnoren.mobile.fanya.CourseAuthority> getAuthorityLive() {
        return authorityLive;
    }

    public MediatorLiveData<Result> getImportLive() {
        return importLive;
    }

    /**
     * Posts the import form (course, chapters, resources or notes) to url; the reply lands in
     * importLive, null on error.
     */
    public void submitImport(HashMap params, String url, LifecycleOwner owner) {
        // Copies the raw map into a String-to-String form. Keys pass through String.valueOf, and
        // null values become empty strings, so a null value is sent as an empty field rather than
        // failing.
        HashMap<String, String> form = new HashMap<>();
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            form.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
        }
        // Builds its own client for this call, with a response parser that runs the verification
        // check and parses the reply as a simple result. The form is then posted to the given url.
        LiveData<Resource2<Result>> source = new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(), owner,
                        () -> submitImport(params, url, owner)) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        return new CourseJsonParser().parseSimpleResult(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .postUrlForm(url, form);
        importLive.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    return;
                } else if (response.isSuccess()) {
                    importLive.removeSource(source);
                    importLive.postValue(response.data);
                } else if (response.isError()) {
                    // Unlike most loaders here, an error also detaches the source, so each call
                    // delivers at most one success or one null.
                    importLive.removeSource(source);
                    importLive.postValue(null);
                }
            }
        });
    }

    /**
     * Deletes the chapter knowledgeId of the course; the reply lands in chapterLive, so a status
     * of 1 reloads the list.
     */
    public void removeKnowledge(String courseId, String knowledgeId, LifecycleOwner owner) {
        // The delete goes to the URL built from the course id and the knowledge id, through a
        // client built the same way as in submitImport. Verification retries call removeKnowledge
        // again.
        LiveData<Resource2<Result>> source = new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<Result>(
                        AppLifecycleManager.getInstance().getApplication(), owner,
                        () -> removeKnowledge(courseId, knowledgeId, owner)) {
                    @Override
                    public Result parseContent(String contentText) throws IOException {
                        return new CourseJsonParser().parseSimpleResult(contentText);
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseApi.class)
                .fetchResultStatus(ApiUrls.deleteChapterUrl(courseId, knowledgeId));
        // Both success and error detach the source, so only one reply per call reaches
        // chapterLive.
        chapterLive.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (response.isLoading()) {
                    return;
                } else if (response.isSuccess()) {
                    chapterLive.removeSource(source);
                    chapterLive.postValue(response.data);
                } else if (response.isError()) {
                    chapterLive.removeSource(source);
                    chapterLive.postValue(null);
                }
            }
        });
    }
}
