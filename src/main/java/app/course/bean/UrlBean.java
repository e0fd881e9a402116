/*
 * Holds one URL string, readable as a public field or through the getter.
 */
package app.course.bean;

public class UrlBean {
    public String url;

    public UrlBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
