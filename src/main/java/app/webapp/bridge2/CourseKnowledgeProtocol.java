/*
 * Opens a chapter's knowledge detail from a web payload. handle parses the payload into
 * ChapterDetails and continues only when the chapter list is non-empty. loadChapterCourse then
 * loads the course twice in a nested chain, both times by the payload's id and tied to the host.
 * Only the inner result is used: it is marked as a mirror, and its id is sent with the selected
 * chapter's id to ChapterDetailActivity.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.ChapterDetails;
import com.gartetor.ui.WebClient;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.course.CourseLoader;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_COURSE_KNOWLEDGE")
public class CourseKnowledgeProtocol extends BaseProtocol {

    public CourseKnowledgeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void loadChapterCourse(ChapterDetails chapterDetails) {
        // These Course objects serve only to carry the id into loadCourse.
        BaseGearBean course = new Course();
        course.id = chapterDetails.getId();

        CourseLoader.loadCourse(getContext(), course.id, getHost(), new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course mirrorCourse) {

                BaseGearBean task = new Course();
                task.id = chapterDetails.getId();

                CourseLoader.loadCourse(hostActivity, task.id, getHost(), new Observer<Course>() {
                    @Override
                    public void onChanged(@Nullable Course target) {

                        // A null course opens nothing.
                        if (target != null) {

                            // Checked after the asynchronous load, because the host activity may
                            // have been destroyed while waiting.
                            if (CommonUtils2.isActivityDestroyed(hostActivity)) return;

                            target.isMirror = 1;
                            // activeIndex is checked against the list bounds. handle only guarantees
                            // that the list is non-empty.
                            int index = chapterDetails.getActiveIndex();
                            // For example, with three chapters an activeIndex of 0 to 2 is used,
                            // while -1 or 3 returns without launching.
                            if (index < 0 || index >= chapterDetails.getChapterList().size()) return;
                            String knowledgeId = chapterDetails.getChapterList().get(index).getId();
                            Intent intent = new Intent(hostActivity, ChapterDetailActivity.class);
                            intent.putExtra("knowledgeId", knowledgeId);
                            intent.putExtra("courseId", target.id);
                            intent.putExtra("comefrom", "teacher");
                            // This is always 1 here, since it is set just above.
                            intent.putExtra("isMirror", target.isMirror);
                            hostActivity.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void handle(String s) {
        if (StringUtils3.isBlank(s)) return;
        ChapterDetails chapterDetails = GsonProvider.get().fromJson(s, ChapterDetails.class);
        if (chapterDetails != null && chapterDetails.getChapterList() != null && !chapterDetails.getChapterList().isEmpty()) {
            loadChapterCourse(chapterDetails);
        }
    }
}
