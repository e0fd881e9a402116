package app.course.live;

import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.google.gson.reflect.TypeToken;

import app.core.mobile.task.ClassTaskEditHelper;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answers of the class task requests of CourseTaskRepository. Operations go through
 * the existing parsers of this package; the task and list answers are read here.
 */
public class ApiService {

    public final TaskDiscussionParser operationParser = new TaskDiscussionParser();
    public final MissionResponseParser missionParser = new MissionResponseParser();
    public final StudentMissionParser studentMissionParser = new StudentMissionParser();

    /**
     * An operation answer ({result, msg, errorMsg}): status 1 with msg on success, else the error.
     */
    public Result parseResult(String text) {
        return operationParser.parseOperationResult(text);
    }

    public Result parseByUrl(String text) {
        return operationParser.parseOperationResult(text);
    }

    public Result parseText(String text) {
        return operationParser.parseOperationResult(text);
    }

    public Result parseCount(String text) {
        return operationParser.parseOperationResult(text);
    }

    public Result parseInfo(String text) {
        return operationParser.parseOperationResult(text);
    }

    /**
     * A save answer ({status, msg}).
     */
    public Result parseData(String text) {
        return missionParser.parseSaveResult(text);
    }

    /**
     * The answer about one class task: its data as a ClassTask.
     */
    public Result parseDetail(String text) {
        return operationParser.parseClassTask(text);
    }

    /**
     * The recent topic counts of the course group, as CourseTopicLabel.GroupRecentData.
     */
    public Result parseCircleStats(String text) {
        return studentMissionParser.parseTopicLabel(text);
    }

    /**
     * The teacher's task list: data.activeList, sorted by each task's status into the map keys
     * KEY_UN_START (0), KEY_ONGOING (1) and KEY_ENDED (2). Every key is present, possibly empty.
     */
    public Result parseJson(String text) {
        Result result = new Result();
        result.setRawData(text);
        result.setStatus(0);
        if (StringUtils3.isBlank(text)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("result") != 1) {
                result.setMessage(json.optString("errorMsg"));
                return result;
            }
            Map<Integer, List<ClassTaskItem>> map = new HashMap<>();
            map.put(ClassTaskEditHelper.KEY_UN_START, new ArrayList<ClassTaskItem>());
            map.put(ClassTaskEditHelper.KEY_ONGOING, new ArrayList<ClassTaskItem>());
            map.put(ClassTaskEditHelper.KEY_ENDED, new ArrayList<ClassTaskItem>());
            JSONObject data = json.optJSONObject("data");
            JSONArray activeList = data == null ? null : data.optJSONArray("activeList");
            if (activeList != null) {
                for (int i = 0; i < activeList.length(); i++) {
                    JSONObject object = activeList.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    ClassTask task = GsonProvider.getGson().fromJson(object.toString(), ClassTask.class);
                    ClassTaskItem item = new ClassTaskItem();
                    item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    item.setClassTask(task);
                    List<ClassTaskItem> bucket = map.get(task.getStatus());
                    if (bucket != null) {
                        bucket.add(item);
                    }
                }
            }
            result.setStatus(1);
            result.setMessage(json.optString("msg"));
            result.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * A list answer ({result, data: [...]}) of contact persons.
     */
    public Result<List<ContactPersonInfo>> parseContacts(String text) {
        return parseList(text, new TypeToken<List<ContactPersonInfo>>() {
        }.getType());
    }

    /**
     * A list answer ({result, data: [...]}) of missions.
     */
    public Result<List<MissionListData>> parseMissions(String text) {
        return parseList(text, new TypeToken<List<MissionListData>>() {
        }.getType());
    }

    private <T> Result<List<T>> parseList(String text, java.lang.reflect.Type type) {
        Result<List<T>> result = new Result<>();
        result.setRawData(text);
        result.setStatus(0);
        if (StringUtils3.isBlank(text)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("result") == 1) {
                JSONArray array = json.optJSONArray("data");
                List<T> list = array == null ? new ArrayList<T>()
                        : GsonProvider.getGson().<List<T>>fromJson(array.toString(), type);
                result.setStatus(1);
                result.setMessage(json.optString("msg"));
                result.setData(list);
            } else {
                result.setMessage(json.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
