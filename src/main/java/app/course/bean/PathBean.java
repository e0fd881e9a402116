/*
 * Holds one path string, readable as a public field or through the getter.
 */
package app.course.bean;

public class PathBean {
    public String path;

    public PathBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
