package lib.study.mobile.fanya.event;

/**
 * Posted on the EventBus after students were added to or removed from a class, so screens that
 * show the class members or counts can reload.
 */
public class ClassMembersChangedEvent {
    private final String classId;
    private final String className;

    public ClassMembersChangedEvent(String classId, String className) {
        this.classId = classId;
        this.className = className;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }
}
