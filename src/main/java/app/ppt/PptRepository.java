package app.ppt;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.fanya.ClassPPT;

import app.net.ApiClient;
import app.net.Resource2;
import app.editor.api.EditorApi;
import app.assistant.CourseApi;

import java.util.Map;

public class PptRepository {

    public static volatile PptRepository instance;

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a half-built
     * instance.
     */
    public static PptRepository getInstance() {
        if (instance == null) {
            synchronized (PptRepository.class) {
                if (instance == null) {
                    instance = new PptRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new LiveData per call; observers must subscribe to each returned instance.
     */
    public LiveData<Resource2<CreatePptActiveResponse>> requestActivePpt(Map<String, String> paramsMap) {
        return ApiClient.builder().baseUrl("https://mobilelearn.example/").create(EditorApi.class).createPpt(paramsMap);
    }

    /**
     * Clones the teaching plan of a PPT activity (aid) in its folder (paid) into the course; the
     * server answers with result 1 once the copy is in place.
     */
    public LiveData<Resource2<DataModel<ClassPPT>>> fetchPpt(String courseId, String aid, String paid) {
        return ApiClient.builder().baseUrl("https://mobilelearn.example/").create(CourseApi.class).cloneTeachPlan(courseId, aid, paid);
    }
}
