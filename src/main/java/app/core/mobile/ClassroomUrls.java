package app.core.mobile;

import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;

/**
 * Pages of the classroom tools a teacher opens from the class task panel: timer, live and
 * student feedback.
 */
public class ClassroomUrls {

    /**
     * The classroom timer page of a class.
     */
    public static String newCgUrl(String courseId, String clazzId) {
        return String.format(ApiHosts.mobileLearnHost + "widget/timer/goTimer?courseId=%s&classId=%s",
                courseId, clazzId);
    }

    public static String goNewLiveUrl(String courseId, String clazzId, String puid, int source) {
        return ApiUrls.goNewLiveUrl(courseId, clazzId, puid, source);
    }

    /**
     * The page where students of a class send their feedback on the lesson.
     */
    public static String buildStuFeedbackUrl(String courseId, String clazzId, String puid) {
        return String.format(ApiHosts.mobileLearnHost + "widget/feedback/goStuFeedback?courseId=%s&classId=%s&puid=%s",
                courseId, clazzId, puid);
    }

    /**
     * The overview page of a class's course, opened when switching the class's screen cast answers
     * state 2. Path made from the builder's name.
     */
    public static String getCourseOverviewUrl(String clazzId) {
        return String.format(ApiHosts.mobileLearnHost + "widget/courseOverview?classId=%s", clazzId);
    }
}
