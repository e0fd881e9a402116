/*
 * Holds one process-wide callback that receives the chosen course and its checked knowledge
 * points. The callback is a static field, so every instance reads and writes the same slot, and
 * each setCallback replaces any earlier one. deliver hands a selection over at most once, because
 * it clears the callback right after calling it.
 */
package app.classtask;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * 选择结果回调持有者
 */
public class CourseChapterHolder {
    public static CourseChapterHolder instance = new CourseChapterHolder();
    public static CourseChapterHolder getInstance() {
        synchronized (CourseChapterHolder.class) {
            if (null == instance) {
                synchronized (CourseChapterHolder.class) {
                    if (null == instance) {
                        instance = new CourseChapterHolder();
                    }
                }
            }
            return instance;
        }
    }
    
    public static SelectionCallback callback;
    
    /**
     * 课程和知识点选择回调
     */
    public interface SelectionCallback {
        
        /**
         * 知识点选择回调 
         */
        void onSelected(Course mCourse, ArrayList<Knowledge> checked);
    }
    
    /**
     * 设置回调
     */
    public void setCallback(SelectionCallback callback) {
        CourseChapterHolder.callback = callback;
    }
    
    /**
     * 获取回调
     */
    public SelectionCallback getCallback() {
        return callback;
    }
    
    /**
     * 清除回调
     */
    public void clearCallback() {
        if(null != callback) {
            callback = null;
        }
    }
    
    /**
     * 提交回调并处理选择
     */
    public void deliver(Course mCourse, ArrayList<Knowledge> checked) {
        if(null != callback) {
            callback.onSelected(mCourse, checked);
        }
        // Cleared even when no callback was set, so a second deliver without a new setCallback
        // does nothing.
        callback = null;
    }
}
