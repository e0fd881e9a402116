/*
 * Formats the given uuid and qrcode, inserted as given, into the cxcourse page's query string.
 */
package app.curriculum;

/**
 * 课程模块相关链接
 */

public final class CurriculumLinks {
    public static String buildCxCourseUrl(String uuid, String qrcode) {
        return String.format("https://schedule-host.example/res/app/curriculum/cxcourse.html?uuid=%s&qrcode=%s", uuid, qrcode);
    }
}
