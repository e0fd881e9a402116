/*
 * Holds the current course and class ids as process-wide statics, with -1 meaning unset.
 */
package collect.ids;

public class SessionIds {
    public static volatile int courseId = -1;
    public static volatile int classId = -1;

    public static void setCourseId(int id) {
        courseId = id;
    }

    public static int getCourseId() {
        return courseId;
    }

    public static int getClassId() {
        return classId;
    }

    /**
     * Zero counts as a set id; only negative values make this false.
     */
    public static boolean hasIds() {
        return courseId >= 0 && classId >= 0;
    }

    public static void reset() {
        courseId = -1;
        classId = -1;
    }

    public static void setClassId(int id) {
        classId = id;
    }
}
