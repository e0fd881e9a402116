/*
 * Builds the request for group course tasks and relays the group-course result. loadTasks turns a
 * course and its chapters into a selectInfo JSON string and passes it, with the user id and auth
 * value, to the repository's fetchTasks. observeTasks attaches the repository's group-course
 * LiveData to taskResult. The first successful response is posted there and the source is
 * detached. Observers read taskResult through getTaskResult.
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
import com.elnoren.fanya.common.model.Knowledge;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.mooc.course.net.api.ApiUrls;
import app.net.Resource2;
import lib.app.mobile.course.repository.GroupTaskRepository;
import app.verify.VerifyListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupCourseTaskViewModel extends AndroidViewModel {


    public GroupTaskRepository repository;
    /**
     * Filled only by observeTasks. Values are posted, so observers get them on the main thread
     * even when the source emits from elsewhere.
     */
    public MediatorLiveData<Result<Course>> taskResult = new MediatorLiveData<>();
    public Course course;

    /**
     * Constructor with the context provided.
     */
    public GroupCourseTaskViewModel(@NonNull Application application) {
        super(application);
        repository = new GroupTaskRepository(application.getApplicationContext());
    }

    /**
     * Returns the repository's LiveData unchanged. If the JSON could not be built, selectinfo is
     * an empty string and that is what gets sent.
     */
    public LiveData<Resource2<Result>> loadTasks(String puid, String auth, Course course, List<Knowledge> chapters) {
        String selectinfo = buildSelectInfo(course, chapters);
        return repository.fetchTasks(puid, auth, selectinfo);
    }

    public void observeTasks(LifecycleOwner owner, VerifyListener verifyListener) {
        LiveData<Resource2<Result<Course>>> source = repository.fetchGroupCourse(owner, verifyListener);
        taskResult.addSource(source, new Observer<Resource2<Result<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<Course>> response) {
                // Loading emissions are ignored and the source stays attached.
                if (response.isLoading()) {

                } else if (response.isSuccess()) {
                    // Removing the source on the first success stops any later emissions from it
                    // reaching taskResult. Error responses leave it attached.
                    GroupCourseTaskViewModel.this.resultOf(GroupCourseTaskViewModel.this).removeSource(source);
                    GroupCourseTaskViewModel.this.resultOf(GroupCourseTaskViewModel.this).postValue(response.data);
                } else {
                    response.handleError();
                }
            }
        });
    }

    /**
     * Static accessor that returns the raw MediatorLiveData, which the anonymous observer uses to
     * reach taskResult.
     */
    public static MediatorLiveData resultOf(GroupCourseTaskViewModel taskViewModel) {
        return taskViewModel.taskResult;
    }

    /**
     * Builds the selectInfo JSON of the course and its chapters.
     */
    private String buildSelectInfo(Course course, List<Knowledge> chapters) {
        try {
            JSONObject course_job = new JSONObject();
            course_job.put("id", course.id);
            course_job.put("imageurl", (course).imageurl);
            course_job.put("name", (course).name);

            JSONArray chapter_json = new JSONArray();

            // A null or empty chapter list still writes "chapterList" as an empty array rather
            // than leaving the key out.
            if (chapters != null && !chapters.isEmpty()) {
                for (Knowledge cp : chapters) {
                    JSONObject chapter = new JSONObject();
                    // Each chapter's url is built from the course id and chapter id. All other
                    // arguments are fixed.
                    String host = ApiUrls.knowledgeCardsUrl("", course.id, cp.id, 0, 1, "false", "");
                    chapter.put("id", cp.id);
                    chapter.put("name", cp.name);
                    chapter.put("label", cp.label);
                    chapter.put("url", host);
                    chapter.put("layer", cp.layer);
                    chapter_json.put(chapter);
                }
            }
            course_job.put("chapterList", chapter_json);

            // The result has the shape
            // {"selectInfo":{"id":…,"imageurl":…,"name":…,"chapterList":[{"id","name","label","url","layer"},…]}}.
            JSONObject wrapper = new JSONObject();
            wrapper.put("selectInfo", course_job);
            return NBSJSONObjectInstrumentation.toString(wrapper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a JSONException was caught. The caller then sends an empty selectInfo.
        return "";
    }

    public MediatorLiveData<Result<Course>> getTaskResult() {
        return taskResult;
    }

    public void setCourse(Course course) {
        this.course = course;
    }
}
