/*
 * Holds the course list it was given; getCourses returns that same list object, so changes made
 * through it are shared.
 */
package app.chat.model;

import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class CourseListHolder {
    public ArrayList<Course> courses;

    public CourseListHolder(ArrayList<Course> courses) {
        this.courses = courses;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }
}
