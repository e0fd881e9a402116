/*
 * Holds one title string, readable as a public field or through the getter.
 */
package app.course.bean;

public class TitleBean {
    public String title;

    public TitleBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
