/*
 * Passes the raw payload string unchanged to ChapterNavigator, which opens the chapter from the
 * host activity with REQUEST_CODE_CHAPTER. An empty payload is ignored.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.course.ChapterNavigator;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_COURSE_CHAPTER")
public class CourseChapterProtocol extends BaseProtocol {

    public static final int REQUEST_CODE_CHAPTER = 0x4507;

    public CourseChapterProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openChapter(String data) {
        if (StringUtils3.isEmpty(data)) return;
        ChapterNavigator.getInstance().openChapter(hostActivity, data, REQUEST_CODE_CHAPTER);
    }

    @Override
    public void handle(String s) {
        openChapter(s);
    }

}
