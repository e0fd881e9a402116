package app.client.mobile.webapp.protocol.course;

import android.app.Activity;

import com.elnoren.mobile.rklive.RkChapterEntity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.course.ChapterDbHelper;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经典课程已下载的章节：回传页面该课程已下载并解压好的章节 id（status 1 有，0 没有）
 */
@Protocol(name = "CLIENT_CLASSICAL_COURSE_DOWNLOADED")
public class ClassicalCourseDownloadedProtocol extends BaseProtocol {

    public ClassicalCourseDownloadedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            int courseId = object.optInt("courseId");
            // Same filter as the offline chapter list: downloaded (2) and unzipped (1).
            String filter = "puid=? and course_id=? and download_status=2 and unzip_status=1";
            List<RkChapterEntity> chapters = ChapterDbHelper.getInstance(getActivity()).queryChapters(filter, "chapter_index",
                    String.valueOf(AccountManager.getInstance().getCurrentAccount().getPuid()), String.valueOf(courseId));
            JSONArray chapterIds = new JSONArray();
            if (chapters != null) {
                for (RkChapterEntity chapter : chapters) {
                    chapterIds.put(chapter.getId());
                }
            }
            JSONObject result = new JSONObject();
            result.put("courseId", courseId);
            result.put("status", chapterIds.length() > 0 ? 1 : 0);
            result.put("chapterIds", chapterIds);
            sendResult(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
