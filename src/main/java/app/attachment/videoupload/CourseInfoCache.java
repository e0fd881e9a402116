/*
 * Lazily creates one shared LRU cache of course info keyed by conversation id, built with a
 * maximum of 200 and a second size argument of 160.
 */
package app.attachment.videoupload;

import com.elnoren.mobile.chat.ChatCourseInfo;

import app.list.LruCache2;

public class CourseInfoCache extends LruCache2<String, ChatCourseInfo> {

    public CourseInfoCache(int maxSize, int trimToSize) {
        super(maxSize, trimToSize);
    }

    public static CourseInfoCache instance;

    public static CourseInfoCache trimToSize() {
        if (instance == null) {
            instance = new CourseInfoCache(200, 200 - 40);
        }
        return instance;
    }
}
