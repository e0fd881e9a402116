package app.course.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;
import com.gartetor.loader.Result;

import app.assistant.CourseDataApi;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

/**
 * 学生课程任务页的数据：任务列表、考试/讨论/直播/群聊状态，以及任务的已读记录。
 * The addresses are guessed from the callers' names, on the mooc host like the other course
 * phone APIs; the answers are parsed by StudentMissionParser.
 */
public class CourseDataRepository {

    public static final String MISSION_LIST_URL = "%sphone/task/studentmissions?courseId=%s&classId=%s&joinTime=%s&view=json";
    public static final String EXAM_STATUS_URL = "%sphone/task/examstatus?courseId=%s&classId=%s&cpi=%s&view=json";
    public static final String BBS_STATUS_URL = "%sphone/task/bbsstatus?uid=%s&classId=%s&bbsid=%s&view=json";
    public static final String LIVE_STATUS_URL = "%sphone/task/livestatus?streamName=%s&vdoid=%s&view=json";
    public static final String GROUP_INFO_URL = "%sphone/task/groupstatus?uid=%s&chatid=%s&view=json";

    public static CourseDataRepository instance;
    public final Context context;
    public final StudentMissionParser parser = new StudentMissionParser();
    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    public static synchronized CourseDataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CourseDataRepository(context.getApplicationContext());
        }
        return instance;
    }

    private CourseDataRepository(Context context) {
        this.context = context;
    }

    private interface Parse {
        Result parse(String text);
    }

    private LiveData<Resource2<Result>> fetch(String url, final Parse parse) {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result>() {
                    @Override
                    public Result parse(ResponseBody body) throws IOException {
                        return parse.parse(body.string());
                    }
                })
                .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL)
                .create(CourseDataApi.class)
                .fetchResult(url);
    }

    /**
     * 任务列表，按分组排好
     */
    public LiveData<Resource2<Result>> fetchMissions(String courseId, String classId, String joinTime) {
        String url = String.format(Locale.US, MISSION_LIST_URL, ApiHosts.moocHost, courseId, classId, joinTime);
        return fetch(url, new Parse() {
            @Override
            public Result parse(String text) {
                return parser.parseMissionList(text);
            }
        });
    }

    /**
     * 作业/考试是否有新内容；data 为 1 时显示红点
     */
    public LiveData<Resource2<Result>> fetchExamStatus(LifecycleOwner owner, String courseId, String classId, String cpi) {
        String url = String.format(Locale.US, EXAM_STATUS_URL, ApiHosts.moocHost, courseId, classId, cpi);
        return fetch(url, new Parse() {
            @Override
            public Result parse(String text) {
                return parser.parseStatus(text);
            }
        });
    }

    /**
     * 班级讨论的最新话题
     */
    public LiveData<Resource2<Result>> fetchBbsStatus(String uid, String classId, String bbsid) {
        String url = String.format(Locale.US, BBS_STATUS_URL, ApiHosts.moocHost, uid, classId, bbsid);
        return fetch(url, new Parse() {
            @Override
            public Result parse(String text) {
                return parser.parseTopicLabel(text);
            }
        });
    }

    public LiveData<Resource2<Result>> fetchLiveStatus(String streamName, String vdoid) {
        String url = String.format(Locale.US, LIVE_STATUS_URL, ApiHosts.moocHost, streamName, vdoid);
        return fetch(url, new Parse() {
            @Override
            public Result parse(String text) {
                return parser.parseLiveStatus(text);
            }
        });
    }

    /**
     * 是否在班级群聊中；data 为 1 时在
     */
    public LiveData<Resource2<Result>> fetchGroupInfo(String uid, String chatId) {
        String url = String.format(Locale.US, GROUP_INFO_URL, ApiHosts.moocHost, uid, chatId);
        return fetch(url, new Parse() {
            @Override
            public Result parse(String text) {
                return parser.parseStatus(text);
            }
        });
    }

    /**
     * 记下任务已读；写入后发出 true
     */
    public LiveData<Boolean> saveTaskRead(final TaskRedCount redCount) {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long id = TaskRedCountDatabase.getInstance(context).getTaskRedCountDao().insert(redCount);
                liveData.postValue(id != -1);
            }
        });
        return liveData;
    }
}
