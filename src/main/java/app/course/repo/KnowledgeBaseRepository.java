/*
 * Wraps calls for a class page: bottom panel, curriculum, tasks, live status, teaching-plan and
 * lesson-config updates, and meeting creation. Each method returns the service's LiveData. Clients
 * are built in two ways: through NetworkBuilder with a request mode and a host, or through
 * ApiClient.fromUrl with a fixed host. Only fetchClassTask supplies its own ResponseParser. The
 * repository keeps only a context, which that parser needs.
 */
package app.course.repo;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;

import app.assistant.CourseApi;
import app.curriculum.CurriculumApi;
import app.net.retrofit.ResponseParser;
import app.network.api.ChapterActiveApi;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class KnowledgeBaseRepository {

    /**
     * Read only by the parser inside fetchClassTask, which passes it to DataParser.
     */
    public Context context;

    public KnowledgeBaseRepository(Context context) {
        this.context = context;
    }

    //底导
    public LiveData<Resource2<DataModel<CourseBottomPanel>>> fetchBottomPanel(
            String clazzId, String courseId) {
        // Uses BACKGROUND mode, unlike the DEFAULT mode of fetchClassTask, and sets no response
        // parser.
        return new NetworkBuilder()
                .request(ApiClient.RequestMode.BACKGROUND, ApiHosts.STUDY_HOST)
                .createService(CourseApi.class)
                .getActivePanel(clazzId, courseId);
    }

    public LiveData<Resource2<TMsg<Curriculum>>> fetchCurriculum(
            String classId, String courseId, String csc) {
        return ApiClient.fromUrl("https://kb.school.example/")
                .createService(CurriculumApi.class)
                .getLesson(classId, courseId, csc);
    }

    //作业&&考试
    public LiveData<Resource2<Result>> fetchClassTask(
            String clazzId, String courseId, String personId) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody body) throws IOException {
                        // body.string() consumes the body, so the text is read once and stored as
                        // the Result's raw data. The same Result then goes through
                        // DataParser.parseObject with ClassTask.class and is returned.
                        Result result = new Result();
                        result.setRawData(body.string());
                        DataParser.parseObject(context, result, ClassTask.class);
                        return result;
                    }
                })
                .request(ApiClient.RequestMode.DEFAULT, "https://study-api.school.example/")
                .createService(ChapterActiveApi.class)
                .postNewChapterActive(clazzId, courseId, personId);
    }

    //直播状态
    public LiveData<Resource2<DataModel<ZhiBoStatus>>> fetchZhiBoStatus(String classId, String courseId) {
        return ApiClient.fromUrl("https://kb.school.example/")
                .createService(CurriculumApi.class)
                .getLiveStatus(classId, courseId);
    }

    //底导
    public LiveData<Resource2<DataModel<CourseBottomPanel>>> fetchBottomPanelByCode(String clazzId, String courseId, String inviteCode) {
        // Same as fetchBottomPanel, but it uses the class-space panel call, which also takes the
        // invite code.
        return new NetworkBuilder()
                .request(ApiClient.RequestMode.BACKGROUND, ApiHosts.STUDY_HOST)
                .createService(CourseApi.class)
                .getActivePanelForClassSpace(clazzId, courseId, inviteCode);
    }

    public LiveData<Resource2<String>> queryCourseInfo(String userId, String cpi, String clazzId,
                                                       String courseId, String classId, String uParam) {
        // Forwards all six identifiers unchanged to updateTeachPlan and yields the reply as a
        // String.
        return ApiClient.fromUrl("https://kb.school.example/")
                .createService(CurriculumApi.class)
                .updateTeachPlan(userId, cpi, clazzId, courseId, classId, uParam);
    }

    public LiveData<Resource2<DataModel>> fetchDataModels(HashMap<String, String> map) {
        // The map is forwarded as given; nothing is added to it or checked here.
        return ApiClient.fromUrl("https://kb.school.example/")
                .createService(CurriculumApi.class)
                .updateLessonConfigByMap(map);
    }

    public LiveData<Resource2<DataModel<ElnoRenClass>>> fetchElnoRenClasses(String clazzId, String courseId, String userId, String type) {
        // type is forwarded unchanged to createCxMeet, together with the class, course and user
        // ids.
        return ApiClient.fromUrl("https://kb.school.example/")
                .createService(CurriculumApi.class)
                .createCxMeet(clazzId, courseId, userId, type);
    }

    public LiveData<Resource2<String>> queryCourseInfoWithOption(String userId, String cpi, String clazzId,
                                                                 String courseId, String classId, String uParam, int option) {
        // Same as queryCourseInfo plus option, sent through updateTeachPlanWithOption.
        return ApiClient.fromUrl("https://kb.school.example/")
                .createService(CurriculumApi.class)
                .updateTeachPlanWithOption(userId, cpi, clazzId, courseId, classId, uParam, option);
    }

    /**
     * Links the note noteCid to the lesson lessonId of the lesson config uuid; the answer is the
     * server's JSON text (result, errorMsg).
     */
    public LiveData<Resource2<String>> fetchCourseInfoByIds(String puid, String lessonId, String uuid, String noteCid) {
        return ApiClient.fromUrl("https://kb.school.example/")
                .createService(CurriculumApi.class)
                .updateLessonConfig(puid, lessonId, uuid, noteCid);
    }

    /**
     * Links the course note to the lesson: the arguments are puid, lessonId, lessonConfigUuid and
     * courseNoteCid of updateLessonConfig, in that order.
     */
    public LiveData<Resource2<String>> fetchCurriculumText(String clazzId, String courseId, String userId, String value) {
        return ApiClient.fromUrl("https://kb.school.example/")
                .createService(CurriculumApi.class)
                .updateLessonConfig(clazzId, courseId, userId, value);
    }

    // 会议时间范围：从当前时刻起一天，单位为秒
    public LiveData<Resource2<DataModel<TecentMeeting>>> fetchTecentMeetings(String clazzId, String courseId) {
        // Start and end read the clock separately. Example: at 5,000 ms, start is 5 and end is
        // (5,000 + 86,400,000) / 1000 = 86,405. The product 86,400,000 fits in an int before it is
        // added to the long. A clock tick between the two reads can stretch the span to 86,401
        // seconds. The current account's fid is sent last.
        return ApiClient.fromUrl("https://k.school.example/")
                .createService(CurriculumApi.class)
                .createMeeting(clazzId, courseId, System.currentTimeMillis() / 1000, (System.currentTimeMillis() + 24 * 60 * 60 * 1000) / 1000, AccountManager.getInstance().getCurrentAccount().getFid());
    }


}
