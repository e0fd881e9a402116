/*
 * Turns JSON response text into Result objects, using status 0 to mean failure. Each public method
 * sets status 0 for blank input and catches the exceptions of its parsing. parseMissionList reads
 * missions and groups with Gson, then nests the missions under their groups with groupMissions.
 */
package app.course.live;

import com.elnoren.fanya.aphone.ui.course.CourseTopicLabel;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.imaging.GsonProvider;
import app.json.GsonFactory;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class StudentMissionParser {

    /**
     * Makes one StudentMissionData per group, holding the missions whose groupId equals that
     * group's id, in input order. Example: groups 1 and 2 with missions in groups 1, 1 and 3 give
     * group 1 two children and group 2 none, and drop the third mission. Null or empty missions
     * give an empty list even when groups exist.
     */
    private List<StudentMissionData> groupMissions(List<StudentMission> missions, List<StudentMissionGroup> groupList) {
        List<StudentMissionData> list = new ArrayList<>();
        if (missions == null || missions.size() <= 0) {
            return list;
        }
        for (StudentMissionGroup group : groupList) {
            StudentMissionData data = new StudentMissionData();
            data.setGroup(group);
            List<StudentMission> childs = new ArrayList<>();
            for (StudentMission mission : missions) {
                if (group.getId() == mission.getGroupId()) {
                    childs.add(mission);
                }
            }
            data.setChildList(childs);
            list.add(data);
        }
        return list;
    }

    /**
     * Checks isEmpty rather than isBlank. Any exception from Gson gives status 0, and success
     * gives status 1 with the LiveStatus as data.
     */
    public Result parseLiveStatus(String jsonString) {
        Result r = new Result();
        if (StringUtils3.isEmpty(jsonString)) {
            r.setStatus(0);
            return r;
        }
        try {
            Gson gson = GsonProvider.getGson();
            LiveStatus liveStatus = gson.fromJson(jsonString, LiveStatus.class);
            r.setStatus(1);
            r.setData(liveStatus);
        } catch (Exception e) {
            e.printStackTrace();
            r.setStatus(0);
        }
        return r;

    }

    /**
     * status is copied from the JSON and islook becomes the data. optInt reads a missing key as 0,
     * so a body without status counts as a failure.
     */
    public Result parseLookStatus(String jsonString) {
        Result r = new Result();
        if (StringUtils3.isBlank(jsonString)) {
            r.setStatus(0);
            return r;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status = jsonObject.optInt("status");
            int lookStatus = jsonObject.optInt("islook");
            r.setStatus(status);
            r.setData(lookStatus);
        } catch (JSONException e) {
            e.printStackTrace();
            r.setStatus(0);
        }
        return r;

    }

    /**
     * Status starts at 0, so a blank body or a JSON error reports failure. A result of 1 gives msg
     * as the message and maps the data string to GroupRecentData. Any other result gives errorMsg
     * as the message.
     */
    public Result parseTopicLabel(String jsonString) {
        Result r = new Result();
        r.setStatus(0);
        if (StringUtils3.isBlank(jsonString)) {
            return r;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            if (jsonObject.optInt("result") == 1) {
                String msg = jsonObject.optString("msg");
                String data = jsonObject.optString("data");
                r.setMessage(msg);
                r.setStatus(1);
                r.setData(GsonFactory.fromJson(data, CourseTopicLabel.GroupRecentData.class));

            } else {
                r.setMessage(jsonObject.optString("errorMsg"));
                r.setStatus(0);

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }


        return r;
    }

    /**
     * The JSON status, errorMsg and the raw text are stored whatever the status, and the lists are
     * parsed only when status is 1.
     */
    public Result parseMissionList(String jsonString) {
        Result r = new Result();
        if (StringUtils3.isEmpty(jsonString)) {
            r.setStatus(0);
            return r;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status = jsonObject.optInt("status");
            String errorMsg = jsonObject.optString("errorMsg");
            r.setStatus(status);
            r.setRawData(jsonString);
            r.setMessage(errorMsg);
            if (status == 1) {
                // With status 1 but no activeList, the call to length() throws into the catch
                // below and the result becomes status 0. A missing groupList only leaves groups
                // empty.
                JSONArray activeList = jsonObject.optJSONArray("activeList");
                JSONArray groupList = jsonObject.optJSONArray("groupList");
                Gson gson = GsonProvider.getGson();
                List<StudentMission> missions = new ArrayList<>();
                List<StudentMissionGroup> groups = new ArrayList<>();
                for (int i = 0; i < activeList.length(); i++) {
                    JSONObject object = activeList.optJSONObject(i);
                    String missionJson = NBSJSONObjectInstrumentation.toString(object);
                    StudentMission mission = gson.fromJson(missionJson, StudentMission.class);
                    missions.add(mission);
                }
                if (groupList != null) {
                    for (int i = 0; i < groupList.length(); i++) {
                        JSONObject object = groupList.optJSONObject(i);
                        Gson gson1 = GsonProvider.getGson();
                        String missionJson = NBSJSONObjectInstrumentation.toString(object);
                        StudentMissionGroup mission = gson1.fromJson(missionJson, StudentMissionGroup.class);
                        groups.add(mission);
                    }

                }

                // With no groups the data is an empty list, even when missions exist.
                r.setData(groupMissions(missions, groups));

            }

        } catch (Exception e) {
            e.printStackTrace();
            r.setStatus(0);
        }


        return r;

    }

    /**
     * Unlike parseLookStatus, the Result status is 1 whenever the text parses as JSON, and the
     * JSON status value (0 when missing) becomes the data.
     */
    public Result parseStatus(String jsonString) {
        Result r = new Result();
        if (StringUtils3.isBlank(jsonString)) {
            r.setStatus(0);
            return r;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status = jsonObject.optInt("status");
            r.setStatus(1);
            r.setData(status);
        } catch (JSONException e) {
            e.printStackTrace();
            r.setStatus(0);
        }
        return r;
    }

}
