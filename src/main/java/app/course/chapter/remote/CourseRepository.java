/*
 * Fetches course data over HTTP and exposes each reply as LiveData of a Resource2. Each load
 * method wires three pieces together. It picks a response parser that defers to the shared
 * CourseJsonParser, builds a client for a chosen host and request mode, and calls one CourseApi
 * endpoint. Most methods wrap parsing in a VerifiedResponseParser that receives the context,
 * lifecycle owner and verify listener. loadSimpleData uses a plain ResponseParser instead. The
 * repository keeps no per-request state apart from the parser it creates once in the constructor.
 */
package app.course.chapter.remote;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;

import app.course.detail.state.CourseApi;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.util2.StringUtils3;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import app.config.ApiDebugFlags;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class CourseRepository {

    /**
     * Passed to each VerifiedResponseParser. It is not used in any other way here.
     */
    public Context context;
    public CourseJsonParser parser;

    public CourseRepository(Context context) {
        this.context = context;
        this.parser = new CourseJsonParser();
    }

    /**
     * The anonymous parsers below reach the parser through this helper on CourseRepository.this,
     * so they always see the current value of the public field.
     */
    public static CourseJsonParser parserOf(CourseRepository repository) {
        return repository.parser;
    }


    /**
     * This uses parseCourseWithClazz, which expects a single class object.
     * loadCourseWithClazzes uses parseCourseDetail, which expects a class list. Both call the same
     * getCourseDetail endpoint.
     */
    public LiveData<Resource2<Course2>> loadCourseWithClazz(String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Course2>(context, lifecycleOwner, verifyListener) {
            @Override
            public Course2 parseContent(String responseData) throws IOException {
                return parserOf(CourseRepository.this).parseCourseWithClazz(responseData);
            }
        }).createClient(ApiClient.RequestMode.NETWORK, ApiHosts.MAIN_HOST).create(CourseApi.class).getCourseDetail(url);
    }

    /**
     * This parser is built with the extra true flag. Its content goes through parseCourseDetail,
     * which expects data[0] to be the course with a class list.
     */
    public LiveData<Resource2<Course2>> loadCourseWithClazzes(String url, LifecycleOwner lifecycleOwner,VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Course2>(context, lifecycleOwner, verifyListener, true) {
            @Override
            public Course2 parseContent(String responseData) throws IOException {
                return parserOf(CourseRepository.this).parseCourseDetail(responseData);
            }
        }).createClient(ApiClient.RequestMode.NETWORK, ApiHosts.MAIN_HOST).create(CourseApi.class).getCourseDetail(url);
    }

    /**
     * parseContent ignores the body and yields true. Only this call goes through
     * checkKnowledgeLocked on MAIN_HOST.
     */
    public LiveData<Resource2<Boolean>> checkFinished(String url, LifecycleOwner lifecycleOwner,VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Boolean>(context, lifecycleOwner, verifyListener) {
            @Override
            public Boolean parseContent(String responseData) throws IOException {
                return true;
            }
        }).createClient(ApiClient.RequestMode.NETWORK, ApiHosts.MAIN_HOST).create(CourseApi.class).checkKnowledgeLocked(url);
    }

    /**
     * This matches checkFinished, but it targets BACKUP_HOST and the checkCourseLocked endpoint.
     */
    public LiveData<Resource2<Boolean>> checkPassed(String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Boolean>(context, lifecycleOwner, verifyListener) {
            @Override
            public Boolean parseContent(String responseData) throws IOException {
                return true;
            }
        }).createClient(ApiClient.RequestMode.NETWORK, ApiHosts.BACKUP_HOST).create(CourseApi.class).checkCourseLocked(url);

    }


    /**
     * clazzId is final because the anonymous parser captures it and later passes it to
     * parseStudentInClazz.
     */
    public LiveData<Resource2<StudentInClazzResult>> loadStudentInClazz(String uid, String personId,
                                                                        String courseId, final String clazzId, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {

        String clazzLinkFormat;

        // The personid query parameter is added only when personId is non-empty. In both cases the
        // placeholders are filled in the order courseid, clazzid, userid, then personid.
        if (StringUtils2.isEmpty(personId)) {
            clazzLinkFormat =
                    ApiHosts.MAIN_HOST + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,clazzname";
            clazzLinkFormat = String.format(clazzLinkFormat, courseId, clazzId, uid);
        } else {
            clazzLinkFormat =
                    ApiHosts.MAIN_HOST + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&personid=%s&view=json&fields=clazzid,clazzname";
            clazzLinkFormat = String.format(clazzLinkFormat, courseId, clazzId, uid, personId);
        }

        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<StudentInClazzResult>(context, lifecycleOwner, verifyListener, true) {
            @Override
            public StudentInClazzResult parseContent(String responseData) throws IOException {
                return parserOf(CourseRepository.this).parseStudentInClazz(responseData, clazzId);
            }
        }).createClient(ApiClient.RequestMode.NETWORK, ApiHosts.MAIN_HOST).create(CourseApi.class).getStudentInClazz(clazzLinkFormat);

    }

    /**
     * param is the base host handed to createClient, so the caller picks the server as well as the
     * URL. The raw body text is returned unchanged.
     */
    public LiveData<Resource2<String>> loadText(String param,String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<String>(context, lifecycleOwner, verifyListener) {
            @Override
            public String parseContent(String responseData) throws IOException {
                return responseData;
            }
        }).createClient(ApiClient.RequestMode.NETWORK, param).create(CourseApi.class).getTextValue(url);
    }


    /**
     * 移动端获取knowledge节点信息
     */
    public LiveData<Resource2<List<Knowledge2>>> loadKnowledgeStatus(String courseId, String clazzId,
                                                                           final List<Knowledge2> knowledges, String cpi, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {

        // The debug flag switches this request from BACKUP_HOST to MAIN_HOST.
        String host = ApiDebugFlags.USE_DEBUG_HOST ? ApiHosts.MAIN_HOST : ApiHosts.BACKUP_HOST;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // A blank account puid is sent as an empty userid rather than being left out.
        puid = StringUtils3.isBlank(puid) ? "" : puid;
        StringBuilder nodesIds = new StringBuilder();
        // Null entries are skipped while building the node id list. For example, ids "a" and "b"
        // become "a,b," here and "a,b" after the trailing comma is removed below. An empty list
        // gives "".
        for (Knowledge2 knowledge : knowledges) {
            if (knowledge != null) {
                nodesIds.append(knowledge.id).append(",");
            }
        }

        if (nodesIds.length() > 0) {
            nodesIds.deleteCharAt(nodesIds.length() - 1);
        }

        Map<String, String> linkParams = new HashMap<>();
        linkParams.put("userid", puid);
        linkParams.put("courseid", courseId);
        // cpi is sent only when it is non-blank, while clazzid and courseid are always present,
        // even when null.
        if (!StringUtils3.isBlank(cpi)) {
            linkParams.put("cpi", cpi);
        }
        linkParams.put("clazzid", clazzId);
        // The current millisecond time gives each request a distinct parameter value.
        linkParams.put("time", String.valueOf(System.currentTimeMillis()));
        linkParams.put("nodes", nodesIds.toString());
        linkParams.put("view", "json");

        // The same knowledges list goes to parseKnowledgeStats. The LiveData therefore carries
        // those objects updated in place, or null.
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<List<Knowledge2>>(context, lifecycleOwner, verifyListener) {
            @Override
            public  List<Knowledge2> parseContent(String responseData) throws IOException {
                return parserOf(CourseRepository.this).parseKnowledgeStats(responseData, knowledges);
            }
        }).createClient(ApiClient.RequestMode.NETWORK, host).create(CourseApi.class).postJobNodesMap(linkParams);
    }



    public LiveData<Resource2<Knowledge2>> loadKnowledge(String url, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Knowledge2>(context, lifecycleOwner, verifyListener) {
            @Override
            public Knowledge2 parseContent(String responseData) throws IOException {
                return parserOf(CourseRepository.this).parseKnowledge(responseData);
            }
        }).createClient(ApiClient.RequestMode.NETWORK, ApiHosts.MAIN_HOST).create(CourseApi.class).getKnowledgeDetail(url);
    }

    /**
     * The token goes to checkTaskAvailable on BACKUP_HOST. knowledgeTaskId is the key used to find
     * the node inside the reply.
     */
    public LiveData<Resource2<Boolean>> loadKnowledgeUnlock(String token, String knowledgeTaskId, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Boolean>(context, lifecycleOwner, verifyListener) {
            @Override
            public Boolean parseContent(String responseData) throws IOException {
                return parserOf(CourseRepository.this).isUnlocked(responseData, knowledgeTaskId);
            }
        }).createClient(ApiClient.RequestMode.NETWORK, ApiHosts.BACKUP_HOST).create(CourseApi.class).checkTaskAvailable(token);
    }



    public LiveData<Resource2<SimpleData>> loadSimpleData(String url) {
        // This uses a plain ResponseParser, so no verification step runs. The body is read as a
        // string here before being parsed.
        return new NetworkBuilder().setResponseParser(new ResponseParser<SimpleData>() {
            @Override
            public SimpleData parse(ResponseBody responseBody) throws IOException {
                String responseData = responseBody.string();
                return parserOf(CourseRepository.this).parseSimpleData(responseData);
            }
        }).createClient(ApiClient.RequestMode.NETWORK, ApiHosts.MAIN_HOST).create(CourseApi.class).getSimpleData(url);

    }



    /**
     * The parameters use camelCase keys, unlike the lowercase keys in loadKnowledgeStatus. This is
     * the only request made in CACHE mode.
     */
    public LiveData<Resource2<Result<CourseAuthority>>> loadCourseAuthority(String courseId, String clazzId, String cpi, LifecycleOwner lifecycleOwner, VerifyListener verifyListener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("courseId", courseId);
        map.put("clazzId", clazzId);
        map.put("cpi", cpi);
        return new NetworkBuilder().setResponseParser(new VerifiedResponseParser<Result<CourseAuthority>>(context, lifecycleOwner, verifyListener) {
            @Override
            public Result<CourseAuthority> parseContent(String responseData) throws IOException {
                return parserOf(CourseRepository.this).parseCourseAuthority(responseData);
            }
        }).createClient(ApiClient.RequestMode.CACHE, ApiHosts.MAIN_HOST).create(CourseApi.class).getCourseSetting(map);

    }






}
