package app.core.window.api;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * Receives the course and the chapters picked in the chapter selector.
 */
public interface ChapterCallback {
    void onSelected(Course course, ArrayList<Knowledge> knowledges);
}
