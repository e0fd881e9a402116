package app.course.detail.state;

/**
 * What the chapter detail page is showing and for whom: the course, the class (remark), the
 * chapter (nodeId), the viewer's role ("student", "teacher", "watch" or "review"), the viewer's
 * person id in the class and the control flag the card pages are asked with. flags 1 renders the
 * cards from the local template instead of the server's card pages.
 */
public class CourseViewState {

    private String courseId;
    private String remark;
    private String nodeId;
    private String role;
    private String personId;
    private String studentFlag;
    private int flags;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getStudentFlag() {
        return studentFlag;
    }

    public void setStudentFlag(String studentFlag) {
        this.studentFlag = studentFlag;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
