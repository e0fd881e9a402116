/*
 * Loads group lists over HTTP and turns JSON responses into TDataList, TList and Response
 * wrappers. loadGroupData is the shared path for list loading. It checks the url, fetches the text
 * with HttpHelper and reads the result flag, then hands the body to parseGroupList or
 * extractFolders depending on the mode. Each of its branches leaves a non-null TList with a
 * non-null inner list and sets errorMsg on failure. extractFolders can also move folder entries
 * into a list the caller supplies, and parseGroupResponse reads a single-group response. All
 * methods are static and share no state.
 */
package app.attachment.convert;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.feature.group.parser.OcrApi;
import app.base2.util.StringUtils2;
import app.imaging.GsonProvider;
import app.net.http.HttpHelper;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

@NBSInstrumented
public class GroupResponseParser {
    /**
     * loadGroupData compares mode only against MODE_PLAIN. Any other value, MODE_FOLDERS included,
     * takes the folder path.
     */
    public static final int MODE_PLAIN = 2;     // 不解析 folder
    public static final int MODE_FOLDERS = 1;   // 解析 folder

    /**
     * 加载群组列表 (不解析 folder)
     */
    public static TDataList<Group> loadGroups(String url, Context context) {
        // Passes null folders, so the folder-path parsing runs but folder entries stay in the
        // returned list instead of being split out.
        return loadGroupsWithFolders(url, context, null);
    }

    public static TDataList<Group> loadPlainGroups(String url, Context context) {
        return loadGroupData(url, context, null, MODE_PLAIN);
    }

    /**
     * 加载群组列表 (带 folder 解析)
     */
    public static TDataList<Group> loadGroupsWithFolders(String url, Context context, List<GroupFolder> groupFolders) {
        return loadGroupData(url, context, groupFolders, MODE_FOLDERS);
    }

    /**
     * Expects the inner data object. Paging fields come from optInt, so a missing field reads as
     * 0. Returns null for empty input. On a JSONException it returns the TList built so far, whose
     * list may be unset; loadGroupData replaces a null list.
     */
    public static TList<Group> parseGroupList(String json) {
        if (StringUtils3.isEmpty(json))
            return null;
        TList<Group> result = null;
        try {
            result = new TList<>();
            final JSONObject jsonObject = new JSONObject(json);
            result.setAllCount(jsonObject.optInt("allCount"));
            result.setPage(jsonObject.optInt("page"));
            result.setPageCount(jsonObject.optInt("pageCount"));
            result.setPageSize(jsonObject.optInt("pageSize"));

            // A missing "list" field gives optString's empty default. A null result from parseList
            // becomes an empty list, so the TList never carries a null list from this step.
            List<Group> list = OcrApi.parseList(jsonObject.optString("list"), Group.class);
            if (list == null)
                list = new ArrayList<>();
            result.setList(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 群组数据加载
     * @param mode MODE_FOLDERS 解析folder, MODE_PLAIN 只解析list
     */
    public static TDataList<Group> loadGroupData(String url, Context context, List<GroupFolder> groupFolders, int mode) {
        TDataList<Group> groupLists = new TDataList<>();
        try {
            // Each early return fills data with an empty TList and an empty list, so callers can
            // read getData().getList() without a null check.
            if (StringUtils3.isEmpty(url)) {
                groupLists.setErrorMsg("url为空");
                groupLists.setData(new TList<>());
                groupLists.getData().setList(new ArrayList<>());
                return groupLists;
            }

            // An empty body is treated as a network failure. The message then depends on whether
            // the device has connectivity.
            String result = HttpHelper.getText(url);
            if (StringUtils3.isEmpty(result)) {
                groupLists.setErrorMsg(getNetworkErrorMessage(context));
                groupLists.setData(new TList<>());
                groupLists.getData().setList(new ArrayList<>());
                return groupLists;
            }

            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 when "result" is missing, so a body without the flag falls into the
            // error branch.
            int resultCount = jsonObject.optInt("result");
            groupLists.setResult(resultCount);

            if (resultCount == 1) {
                TList<Group> list;
                // Plain mode parses the nested "data" object, with groups under its "list". Folder
                // mode hands over the whole body: paging fields are read from the top level and
                // the group array from "data".
                if (mode == MODE_PLAIN) {
                    list = parseGroupList(jsonObject.optString("data"));
                } else {
                    list = extractFolders(groupFolders, result);
                }
                if (list == null)
                    list = new TList<>();
                if (list.getList() == null)
                    list.setList(new ArrayList<>());
                groupLists.setData(list);
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                // A blank or missing server message falls back to the generic data-error string.
                if (StringUtils3.isBlank(errorMsg))
                    errorMsg = context.getString(R.string.exception_data_get_error);
                groupLists.setErrorMsg(errorMsg);
                groupLists.setData(new TList<>());
                groupLists.getData().setList(new ArrayList<>());
            }
        } catch (Exception e) {
            groupLists.setErrorMsg(CommonUtils2.getErrorMessage(context, e));
            groupLists.setData(new TList<>());
            groupLists.getData().setList(new ArrayList<>());
            e.printStackTrace();
        }
        return groupLists;
    }

    public static String getNetworkErrorMessage(Context context) {
        // Picks the generic data error when the network is up and the no-network message
        // otherwise. This tells a server-side failure apart from lost connectivity.
        if (StringUtils2.isNetworkAvailable(context)) {
            return context.getString(R.string.exception_data_get_error);
        }
        return context.getString(R.string.message_no_network);
    }

    public static String getExceptionMessage(Exception e) {
        // A read timeout and a connect timeout each get their own fixed message. Every other
        // exception type gets a general request-error message.
        if (e instanceof SocketTimeoutException) {
            return "服务响应超时";
        } else if (e instanceof ConnectTimeoutException) {
            return "服务请求超时";
        } else {
            return "请求数据异常";
        }
    }

    /**
     * 解析 folder 列表
     */
    public static TList<Group> extractFolders(List<GroupFolder> groupFolders, String result) {
        if (StringUtils3.isEmpty(result)) return null;

        TList<Group> groupLists = null;
        try {
            groupLists = new TList<>();
            final JSONObject jsonObject = new JSONObject(result);
            groupLists.setAllCount(jsonObject.optInt("allCount"));
            groupLists.setPage(jsonObject.optInt("page"));
            groupLists.setPageCount(jsonObject.optInt("pageCount"));
            groupLists.setPageSize(jsonObject.optInt("pageSize"));

            List<Group> list = OcrApi.parseList(jsonObject.optString("data"), Group.class);
            if (list == null)
                list = new ArrayList<>();

            // Runs only when the caller passes a list. Entries whose isFolder is 1 become
            // GroupFolder objects and leave the group list.
            if (groupFolders != null) {
                List<GroupFolder> folders = new ArrayList<>();
                // Removing at i and then stepping i back keeps the next entry from being skipped.
                // For [A(folder), B, C(folder)]: A is removed at i=0, B is checked at 0 and kept,
                // and C is removed at 1. That leaves [B] with folders [A, C].
                for (int i = 0; i < list.size(); i++) {
                    Group group = list.get(i);
                    if (group.getIsFolder() == (1)) {
                        folders.add(new GroupFolder(
                                Long.parseLong(group.getId()),
                                group.getIsFolder(),
                                group.getName(),
                                group.getSort(),
                                group.getList()));
                        list.remove(group);
                        i--;
                    }
                }
                // Appends in list order and keeps whatever the caller's list already held.
                groupFolders.addAll(folders);
            }

            groupLists.setList(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupLists;
    }

    /**
     * Returns null for empty input, otherwise a Response whose result flag mirrors result == 1. On
     * a success response with no "data" object, parsing stops and the Response carries no data.
     */
    public static Response<Group> parseGroupResponse(String result) {
        Response<Group> entity = new Response<>();
        if (StringUtils3.isEmpty(result))
            return null;

        try {
            JSONObject jsonObject = new JSONObject(result);
            int resultCount = jsonObject.optInt("result");
            entity.setResult(resultCount == 1);

            if (resultCount == 1) {
                JSONObject jObj = jsonObject.getJSONObject("data");
                Group group = new Group();
                group.setBbsid(jObj.optString("bbsid"));
                group.setName(jObj.optString("name"));
                group.setId(jObj.optString("id"));
                // The member count is read from "allMemCount", and each missing field takes the
                // opt default.
                group.setMem_count(jObj.optInt("allMemCount"));

                Gson gson = GsonProvider.getGson();
                // The logo is a nested JSON value that Gson parses from its string form. A missing
                // field yields an empty string, which Gson turns into a null logo.
                GroupImage logoImg = gson.fromJson(jObj.optString("logo_img"), GroupImage.class);
                group.setLogo_img(logoImg);

                List<String> nameStrList = OcrApi.parseList(jObj.optString("photoList"), String.class);
                group.setPhotoList(nameStrList);

                // The success message comes from the top-level object, not from "data".
                entity.setMsg(jsonObject.optString("msg"));
                entity.setData(group);
            } else {
                entity.setMsg(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
