/*
 * Records home-screen and micro-app usage events through EventRecorder, each stamped with the
 * current time in milliseconds and tied to the application fetched from AppLifecycleManager's
 * singleton. Most methods are fixed one-liners that pass a constant code string and a label. The
 * two catalog methods instead build a small JSON object and pass its serialized text as extra data
 * under a fixed code. isHomePageTag is a standalone predicate over a tag map. No state is kept
 * between calls, so the methods can be called in any order.
 */
package app.course.track;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;
import app.common.util.StringUtils;

/**
 * Every member is static and there are no fields, so callers use the class directly and nothing is
 * shared between calls.
 */
@NBSInstrumented
public class HomeReporter {
    /**
     * Each fixed report method has the same shape: the application, a constant code string, a
     * label and System.currentTimeMillis() read at the moment of the call, so the recorded time is
     * when the method runs.
     */
    public static void reportSwitchUnitHome () {
        // 首页-切换单位首页
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2033", "首页-切换单位首页", System.currentTimeMillis());
    }

    public static void reportMicroApps () {
        // 微应用
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2002", "微应用", System.currentTimeMillis());
    }

    public static void reportHome () {
        // 首页
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2999", "首页", System.currentTimeMillis());
    }

    public static void reportHomeActivity () {
        // 首页-活动
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2502", "首页-活动", System.currentTimeMillis());
    }

    public static void reportHomeFollow () {
        // 首页-关注
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2501", "首页-关注", System.currentTimeMillis());
    }

    public static void reportInviteCode () {
        // 邀请码
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2000", "邀请码", System.currentTimeMillis());
    }

    public static void reportHomeCommonMyCourse () {
        // 首页-常用-我的课程
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2506", "首页-常用-我的课程", System.currentTimeMillis());
    }

    public static void reportHomeCommon () {
        // 首页-常用
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2500", "首页-常用", System.currentTimeMillis());
    }

    public static void reportScan () {
        // 扫一扫
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2001", "扫一扫", System.currentTimeMillis());
    }

    public static void reportHomeCommonStudentSchedule () {
        // 首页-常用-学生课表
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2508", "首页-常用-学生课表", System.currentTimeMillis());
    }

    public static void reportHomeCommonTeacherSchedule () {
        // 首页-常用-教师课表
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2507", "首页-常用-教师课表", System.currentTimeMillis());
    }

    public static void reportHomeVideo () {
        // 首页-知视频
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2503", "首页-知视频", System.currentTimeMillis());
    }

    public static void reportHomeWeread () {
        // 首页-微读书
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2030", "首页-微读书", System.currentTimeMillis());
    }

    public static void reportHomeWereadFollow () {
        // 首页-微读书-加关注
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2031", "首页-微读书-加关注", System.currentTimeMillis());
    }

    public static void reportHomeWereadNotes () {
        // 首页-微读书-打开微读书笔记
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2032", "首页-微读书-打开微读书笔记", System.currentTimeMillis());
    }

    public static void reportMicroAppTopCourse () {
        // 微应用-全部-置顶-我的课程
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2005", "微应用-全部-置顶-我的课程", System.currentTimeMillis());
    }

    public static void reportMicroAppTopExam () {
        // 微应用-全部-置顶-考试
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2007", "微应用-全部-置顶-考试", System.currentTimeMillis());
    }

    /**
     * The two top-pinned schedule events use five-digit codes, while their home-page counterparts
     * use four-digit ones; each string is passed through exactly as written, so keep the student
     * and teacher codes distinct.
     */
    public static void reportMicroAppTopStudentSchedule () {
        // 微应用-全部-置顶-学生课表
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "20062", "微应用-全部-置顶-学生课表", System.currentTimeMillis());
    }

    public static void reportMicroAppTopTeacherSchedule () {
        // 微应用-全部-置顶-教师课表
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "20061", "微应用-全部-置顶-教师课表", System.currentTimeMillis());
    }

    /**
     * Returns true only for a non-null map whose "cxanalyzetag" entry is exactly "hp". Putting the
     * constant first in Objects.equals means a missing key compares null against "hp" and gives
     * false instead of throwing. For example, {cxanalyzetag=hp} gives true, while
     * {cxanalyzetag=HP} or an empty map gives false.
     */
    public static boolean isHomePageTag (Map<String, String> tags) {
        return tags != null && Objects.equals("hp", tags.get("cxanalyzetag"));
    }

    /**
     * Builds a three-key JSON object, serializes it and records it as extra data under code 25001;
     * nothing is recorded if serialization fails.
     */
    public static void reportCatalogWithRid (String cataId, String key, String rid) {
        JSONObject jsonObject = new JSONObject();
        String extString = null;
        try {
            // With org.json a null value removes the key, so a null cataId or key simply leaves
            // that field out of the JSON.
            jsonObject.put("cataid", cataId);
            jsonObject.put("key", key);
            // A null or empty rid becomes "", so the rid key is always present; for example,
            // rid=null yields {"cataid":"c1","key":"k","rid":""}.
            jsonObject.put("rid", (StringUtils.isNotEmpty(rid) ? rid : ""));
            extString = NBSJSONObjectInstrumentation.toString(jsonObject);
        } catch (JSONException e) {
            // On failure extString stays null, and the check below turns that into a silent skip.
            e.printStackTrace();
        }

        if (StringUtils.isNotEmpty(extString)) {
            // Unlike the fixed events, no label is passed here; the JSON text carries the details.
            EventRecorder.saveUserEventExt(AppLifecycleManager.getInstance().getApplication(),
                    "25001", System.currentTimeMillis(), extString);
        }
    }

    /**
     * Same flow as reportCatalogWithRid but without the rid field, recorded under code 25002.
     */
    public static void reportCatalogClick (String cataId, String key) {
        JSONObject jsonObject = new JSONObject();
        String extString = null;
        try {
            jsonObject.put("cataid", cataId);
            jsonObject.put("key", key);
            extString = NBSJSONObjectInstrumentation.toString(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (StringUtils.isNotEmpty(extString)) {
            EventRecorder.saveUserEventExt(AppLifecycleManager.getInstance().getApplication(), "25002",
                    System.currentTimeMillis(), extString);
        }
    }
}
