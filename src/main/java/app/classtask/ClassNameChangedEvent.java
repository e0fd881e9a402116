package app.classtask;

/**
 * Posted on the EventBus after a class has been renamed, so every screen that shows the class
 * (class lists, class management, share QR dialogs) can update its title.
 */
public class ClassNameChangedEvent {
    private String classId;
    private String oldName;
    private String newName;

    public ClassNameChangedEvent(String classId, String oldName, String newName) {
        this.classId = classId;
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getClassId() {
        return classId;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    /**
     * The name the class has now.
     */
    public String getClassName() {
        return newName;
    }
}
