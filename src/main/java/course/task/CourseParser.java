/*
 * Fetches a paged JSON list over HTTP and parses it into course recommendations or category
 * entries. Each parse method adds its items to the caller's list. It returns a PageResult that
 * carries only the paging fields from the "msg" object, so callers read items from the list and
 * paging from the return value. A null HTTP response yields null; any other response yields a
 * PageResult, even when parsing fails.
 */
package course.task;

import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.gartetor.document.NamedInfo;

import app.util2.HttpUtils2;
import app.mobile.video.model.PageResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseParser {

    /**
     * optInt yields 0 for any missing field, so a partial msg object still sets every counter.
     */
    public static void fillPageInfo(PageResult pageResult, JSONObject msgInfo) {
        pageResult.setAllCount(msgInfo.optInt("allCount"));
        pageResult.setPage(msgInfo.optInt("page"));
        pageResult.setPageSize(msgInfo.optInt("pageSize"));
        pageResult.setPageCount(msgInfo.optInt("pageCount"));
    }

    public static PageResult parseRecommendList(String url, List<OpenCourseRecommendInfo> recommendList) {
        String response = HttpUtils2.doGet(url);
        if (response == null){
            return null;
        }
        PageResult pageResult = new PageResult();
        try {
            JSONObject object = new JSONObject(response);
            // A result other than 1, or a missing result field, skips parsing. The returned
            // PageResult then has no counters set and the list is left unchanged.
            if (object.optInt("result", 0) == 1) {
                JSONObject msgInfo = object.getJSONObject("msg");
                fillPageInfo(pageResult, msgInfo);
                JSONArray array = msgInfo.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    // Entries that are not JSON objects are skipped rather than ending the loop.
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (jsonObject != null) {
                        OpenCourseRecommendInfo recommendInfo = new OpenCourseRecommendInfo();
                        recommendInfo.setCollege(jsonObject.optString("college"));
                        recommendInfo.setKeyword(jsonObject.optString("keyword"));
                        recommendInfo.setLecturer(jsonObject.optString("lecturer"));
                        recommendInfo.setLecturerCover(jsonObject.optString("lecturercover"));
                        recommendInfo.setPeriod(jsonObject.optInt("period"));
                        recommendInfo.setPosition(jsonObject.optString("position"));
                        recommendInfo.setSearchtag(jsonObject.optString("searchtag"));
                        recommendInfo.setSort(jsonObject.optString("sort"));
                        recommendInfo.setSource(jsonObject.optString("source"));
                        recommendInfo.setSummary(jsonObject.optString("summary"));
                        recommendInfo.setVideobigcover(jsonObject.optString("videobigcover"));
                        recommendInfo.setVideocover(jsonObject.optString("videocover"));
                        recommendInfo.setVideoid(jsonObject.optInt("videoid"));
                        recommendInfo.setVideoname(jsonObject.optString("videoname"));
                        recommendInfo.setInstructors(jsonObject.optString("instructors"));
                        recommendList.add(recommendInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing msg or list, stops parsing. Items already added
            // stay in the list, and the PageResult is returned as filled so far.
            e.printStackTrace();
        }
        return pageResult;
    }

    public static PageResult parseNamedList(String url, List<NamedInfo> recommendList) {
        String response = HttpUtils2.doGet(url);
        if (response == null){
            return null;
        }
        PageResult pageResult = new PageResult();
        try {
            JSONObject object = new JSONObject(response);
            if (object.optInt("result", 0) == 1) {
                JSONObject msgInfo = object.getJSONObject("msg");
                fillPageInfo(pageResult, msgInfo);
                JSONArray array = msgInfo.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (jsonObject != null) {
                        NamedInfo namedInfo = new NamedInfo();
                        namedInfo.setName(jsonObject.optString("catename"));
                        namedInfo.setId(jsonObject.optInt("cataId"));
                        recommendList.add(namedInfo);
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, so other runtime errors propagate to the caller,
            // unlike in parseRecommendList.
            e.printStackTrace();
        }

        return pageResult;
    }


}
