package app.core.course.base;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

/**
 * Builds the "class" argument of class screens: a copy of the class that carries its course.
 */
public class ClazzBundleFactory {

    public static Clazz create(Clazz clazz, Course course) {
        Clazz copy = clazz.copy();
        copy.course = course;
        return copy;
    }
}
