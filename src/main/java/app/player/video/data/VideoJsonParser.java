/*
 * Turns JSON text from the video endpoints into player models: quiz items, the first URL of a
 * list, and a full CourseVideo with its CDN lines. Each parser prints and swallows its own
 * exceptions except parseVideoLines, which throws JSONException and is called from
 * parseCourseVideo inside that method's catch. The Result-returning parsers set status 1 only
 * after parsing completes, so an unset status means empty or failed input.
 */
package app.player.video.data;

import com.android.common.utils.UnicodeUtil;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.gartetor.loader.Result;

import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsonParser {

    /**
     * Keeps only elements whose style is QUIZ, IMG, WEB or FACE, decodes each one's datas text as
     * a TestItem list and stamps every item with that style. For example
     * [{"style":"QUIZ","datas":[a,b]},{"style":"X"}] gives two QUIZ items and status 1. Blank
     * input returns an empty Result; a failure partway through skips setData, so items gathered
     * earlier are dropped too.
     */
    public static Result parseQuizItems(String value) {
        Result r = new Result();
        if (StringUtils3.isBlank(value)) {
            return r;
        }
        try {
            JSONArray array = new JSONArray(value);
            List<TestItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                String style = object.optString("style");
                if (Objects.equals("QUIZ", style)
                        || Objects.equals("IMG", style)
                        || Objects.equals("WEB", style)
                        || Objects.equals("FACE", style)) {
                    ArrayList<TestItem> itemList = GsonFactory.fromJson(object.optString("datas"),
                            new TypeToken<List<TestItem>>() {
                            }.getType());
                    for (TestItem item : itemList) {
                        item.setStyle(style);
                    }
                    items.addAll(itemList);
                }
            }
            r.setData(items);
            r.setStatus(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }


    /**
     * Returns null, not an empty list, for a missing or empty array, so callers must null-check. A
     * non-object element makes getJSONObject throw, which aborts the whole list.
     */
    public static List<VideoLineBean> parseVideoLines(JSONArray videoLines) throws JSONException {
        if (videoLines == null || videoLines.length() == 0) {
            return null;
        }

        List<VideoLineBean> lines = new ArrayList<>();
        for (int i = 0; i < videoLines.length(); i++) {
            JSONObject lineJsonObj = videoLines.getJSONObject(i);
            VideoLineBean videoLine = new VideoLineBean();
            // Absent numeric fields default to -1 here and to 0 for sourcetype.
            videoLine.setNetworkType(lineJsonObj.optInt("networkType", -1));
            videoLine.setResolution(lineJsonObj.optInt("resolution", -1));
            String name = lineJsonObj.optString("name");
            // Names beginning with /u go through UnicodeUtil.decodeUnicode; if decoding throws,
            // the raw name is kept.
            if (name.startsWith("/u")) {
                try {
                    name = UnicodeUtil.decodeUnicode(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            videoLine.setLineName(name);
            videoLine.setLineUrl(lineJsonObj.optString("url"));
            videoLine.setLine(lineJsonObj.optString("line"));
            videoLine.setPx(lineJsonObj.optString("px"));
            videoLine.setSourcetype(lineJsonObj.optInt("sourcetype", 0));
            lines.add(videoLine);
        }

        return lines;
    }

    /**
     * Reads only element 0's url. An empty array leaves status unset with no data;
     * [{"url":"a"},{"url":"b"}] gives status 1 and data "a". A missing url field still yields
     * status 1 with an empty string.
     */
    public static Result parseFirstUrl(String jsonStr) {
        Result result = new Result();
        if (StringUtils3.isEmpty(jsonStr)) {
            return result;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                String firstUrl = jsonObject.optString("url");
                result.setStatus(1);
                result.setData(firstUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always returns a CourseVideo; on a parse error it holds whatever fields were set before the
     * exception, and jsonStr, set last, stays unset, so its presence marks a complete parse.
     */
    public static CourseVideo parseCourseVideo(String jsonStr, String videoName) {
        CourseVideo courseVideo = new CourseVideo();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String url = jsonObj.optString("http");
            // Appends the current time as _rd so each play URL differs, choosing & or ? by whether
            // a query string already exists: v.mp4 becomes v.mp4?_rd=<millis> and v.mp4?a=1
            // becomes v.mp4?a=1&_rd=<millis>.
            if (url.indexOf("?") >= 0) {
                url = url + "&" + "_rd=" + System.currentTimeMillis();
            } else {
                url = url + "?" + "_rd=" + System.currentTimeMillis();
            }
            String newVideoName = jsonObj.optString("videoName");
            String title = !StringUtils2.isEmpty(newVideoName) ? newVideoName : videoName;
            courseVideo.setTitle(title);
            courseVideo.setUrl(url);
            courseVideo.setDuration(jsonObj.optInt("duration"));
            courseVideo.setOtherInfo(jsonObj.optString("otherInfo"));
            courseVideo.setObjectid(jsonObj.optString("objectid"));
            courseVideo.setJobid(jsonObj.optString("jobid"));
            courseVideo.setFastforward(jsonObj.optBoolean("fastforward"));
            courseVideo.setVbegin(jsonObj.optInt("vbegin"));
            courseVideo.setVend(jsonObj.optInt("vend"));
            courseVideo.setScreenshot(jsonObj.optString("screenshot"));
            // -2 is the sentinel for a missing headOffset. Missing, or a literal -2, becomes 0; an
            // explicit 0 becomes -1; any other value is kept, so 15 stays 15.
            int headOffset = jsonObj.optInt("headOffset", -2);
            int headOffsetVersion = jsonObj.optInt("headOffsetVersion", 0);
            courseVideo.setHeadOffsetVersion(headOffsetVersion);
            if (headOffset == -2) {
                courseVideo.setHeadOffset(0);
            } else if (headOffset == 0) {
                courseVideo.setHeadOffset(-1);
            } else {
                courseVideo.setHeadOffset(headOffset);
            }
            courseVideo.setPlayTime(jsonObj.optInt("playTime"));
            int reportTimeInterval = jsonObj.optInt("reportTimeInterval");
            // A missing, zero or negative interval falls back to 60.
            if (reportTimeInterval <= 0) {
                reportTimeInterval = 60;
            }
            courseVideo.setReportTimeInterval(reportTimeInterval);
            courseVideo.setReportUrl(jsonObj.optString("reportUrl"));
            courseVideo.setKnowledgeId(jsonObj.optString("knowledgeid"));
            courseVideo.setCourseId(jsonObj.optString("courseid"));
            courseVideo.setClazzId(jsonObj.optString("clazzId"));
            courseVideo.setMid(jsonObj.optString("mid"));
            courseVideo.setInitDataUrl(jsonObj.optString("initDataUrl"));
            courseVideo.setRt(jsonObj.optDouble("rt"));
            courseVideo.setCardId(jsonObj.optString("cardid"));
            courseVideo.setCpi(jsonObj.optString("cpi"));
            courseVideo.setAid(jsonObj.optString("aid"));
            courseVideo.setVideoAutoPlay(jsonObj.optInt("videoAutoPlay"));
            courseVideo.setDoubleSpeed(jsonObj.optString("doublespeed"));
            courseVideo.setCaptureConfig(jsonObj.optString("captureConfig"));
            courseVideo.setFaceRecConfig(jsonObj.optString("faceRecConfig"));
            courseVideo.setChapterVideoTranslate(jsonObj.optString("chapterVideoTranslate"));
            JSONArray cdn = jsonObj.optJSONArray("cdn");
            // A JSONException from a malformed cdn entry lands in this method's catch, so
            // videoLines and jsonStr are both left unset.
            courseVideo.setVideoLines(parseVideoLines(cdn));
            courseVideo.setJsonStr(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseVideo;
    }

}
