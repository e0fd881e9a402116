/*
 * Converts between the app's generic Resource records and typed models, in both directions. Each
 * Resource carries a cataid and a JSON string in its content. The to* readers parse that JSON with
 * org.json or Gson and fill a Clazz, Course, FolderInfo, AppInfo, RssChannelInfo,
 * RssCollectionsInfo, Group and other models. toObjectByCataid and toCollectionsInfoByCataid pick
 * the reader from the cataid. The toResource* writers go the other way: they pick a cataid and key
 * and store the model's JSON as the content, so a later toObjectByCataid call can rebuild the
 * model. Nearly every reader catches its own parse errors and returns a partly filled object
 * instead of throwing.
 */
package com.elnoren.mobile.resource;

import com.elnoren.document.BookWeb;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.json.GsonFactory;
import app.list.AppInfoParser;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.imaging.GsonProvider;
import app.launch.CategoryConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless utility: every member is static, and the only shared data are the two group-filtering
 * tables below, which groupToFilteredJson reads.
 */
@NBSInstrumented
public class ResourceClassBridge {

    /**
     * JSON keys that groupToFilteredJson always drops from a serialized Group before it is stored
     * as Resource content.
     */
    public static final String[] ignoredGroupFields = {
            "folderId", "groupAuth", "isCheck", "ispublic", "lastTopic", "lastUpdateTime",
            "logo", "mem_count", "status_join", "top", "topic_Count",
            "nowTime", "notice", "check", "groupUnReadMsgCount", "joinState", "source", "fid"
    };

    /**
     * Keys that groupToFilteredJson drops only when their value equals the one given here. The
     * double-brace initializer creates an anonymous HashMap subclass holding a single entry: stype
     * mapped to the Integer 0.
     */
    public static final Map<String, Object> defaultGroupValues = new HashMap<String, Object>() {
        {
            put("stype", 0);
        }
    };

    /**
     * Parses the argument itself as JSON, not a resource's content. It returns null when the
     * string is empty, is not valid JSON or has no otherConfig object. It returns an empty string
     * when otherConfig exists but lacks authorPuid, because optString falls back to "".
     */
    public static String parseAuthorPuid(String key) {
        String authorPuid = null;
        try {
            if (!StringUtils3.isEmpty(key)) {
                JSONObject json = new JSONObject(key);
                JSONObject otherConfig = json.optJSONObject("otherConfig");
                if (otherConfig != null) {
                    authorPuid = otherConfig.optString("authorPuid");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorPuid;
    }

    // 电台
    public static RssCollectionsInfo toAudioCollectionsInfo(Resource resource) {
        // The base fields (cateId, cateName, owner, unitId) come from the Resource before parsing,
        // so they survive a JSON failure. setResourceType(4) is the last step, so a parse error
        // leaves the type unset and toResourceByType cannot map it back.
        RssCollectionsInfo rssCollectionsInfo = buildBaseCollectionsInfo(resource);
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssCollectionsInfo.setSiteId(json.optString("dxid"));
            rssCollectionsInfo.setSiteName(json.optString("audioName"));
            rssCollectionsInfo.setAudioEpisode(json.optInt("itemCount"));
            rssCollectionsInfo.setResourceType(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rssCollectionsInfo;
    }

    // 电台
    public static RssChannelInfo toAudioChannelInfo(Resource resource) {
        // Type 4 is what toResourceByType maps to toResourceFromAudioChannel, which writes cataid
        // "100000012". toObjectByCataid sends that cataid back here, so the pair round-trips.
        RssChannelInfo rssChannelInfo = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssChannelInfo.setUuid(json.optString("dxid"));
            rssChannelInfo.setCataId(json.optString("cataid"));
            rssChannelInfo.setChannel(json.optString("audioName"));
            rssChannelInfo.setEpisode(json.optInt("itemCount"));
            rssChannelInfo.setResourceType(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rssChannelInfo;
    }

    /**
     * Builds a student-side Clazz plus its first Course from the content JSON. Any exception, not
     * only JSONException, is caught, and whatever was assigned before it stays. Because
     * clazz.course is set at the very end, an error midway leaves the parsed Course unattached.
     */
    public static Clazz toClazz(Resource resource) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject json = new JSONObject(resource.getContent());

            // The id is copied as-is, then cut after the first "_fy_" marker if one exists. For
            // example, "abc_fy_123" gives indexOf 3 and substring(7), which is "123". An id
            // without the marker is kept whole.
            String id = json.optString("id");
            clazz.cpi = json.optString("cpi");
            clazz.knowledgeId = json.optString("knowledgeId");
            clazz.comeFrom = json.optInt("comeFrom");
            clazz.id = id;
            if (!StringUtils2.isEmpty(id)) {
                int index = id.indexOf("_fy_");
                if (index > -1) {
                    clazz.id = id.substring(index + 4);
                }
            }

            clazz.bbsid = json.optString("bbsid");
            clazz.state = json.optInt("state", 0);
            clazz.isretire = json.optInt("isretire");
            clazz.chatid = json.optString("chatid");
            clazz.isstart = json.optBoolean("isstart");
            clazz.roletype = json.optInt("roletype");
            clazz.studentcount = json.optInt("studentcount");
            clazz.name = json.optString("name");
            // Only the first element of course.data is read; any others are ignored. A missing
            // course object leaves the Course at its defaults.
            JSONObject courseObject = json.optJSONObject("course");
            if (courseObject != null) {
                JSONArray courseArray = courseObject.optJSONArray("data");
                if (courseArray.length() > 0) {
                    JSONObject c = courseArray.optJSONObject(0);
                    String cId = c.optString("id");
                    course.isCourseSquare = c.optInt("isCourseSquare", 0);
                    course.courseSquareUrl = c.optString("courseSquareUrl");
                    course.id = cId;
                    // Same "_fy_" stripping as for the class id, applied to the course id.
                    if (!StringUtils2.isEmpty(cId)) {
                        int index = cId.indexOf("_fy_");
                        if (index > -1) {
                            course.id = cId.substring(index + 4);
                        }
                    }

                    course.isMirror = c.optInt("isMirror", 0);
                    course.fid = c.optString("fid");
                    course.imageurl = c.optString("imageurl");
                    course.coursestate = c.optInt("coursestate", 0);
                    course.name = c.optString("name");
                    course.schools = c.optString("schools");
                    course.teacherfactor = c.optString("teacherfactor");
                }
            }

            clazz.course = course;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Builds a teacher-side Course whose clazzList holds one lightweight Clazz per entry in the
     * "clazz" array. The course id gets the same "_fy_" stripping as in toClazz.
     */
    public static Course toTeacherCourse(Resource resource) {
        Course course = new Course();
        ArrayList<Clazz> clazzList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            String id = json.optString("id");
            course.id = id;
            if (!StringUtils2.isEmpty(id)) {
                int index = id.indexOf("_fy_");
                if (index > -1) {
                    course.id = id.substring(index + 4);
                }
            }
            // The creator id comes from the userid of the first element of person.data. Each level
            // is null-checked, so a missing person, data or element just leaves createrid unset.
            JSONObject person = json.optJSONObject("person");
            if (person != null) {
                JSONArray d = person.optJSONArray("data");
                JSONObject p = d != null ? d.optJSONObject(0) : null;
                if (p != null) {
                    course.createrid = p.optString("userid");
                }
            }

            course.isMirror = json.optInt("isMirror", 0);
            course.fid = json.optString("fid");
            course.isCourseSquare = json.optInt("isCourseSquare", 0);
            course.courseSquareUrl = json.optString("courseSquareUrl");
            course.imageurl = json.optString("imageurl");
            course.coursestate = json.optInt("coursestate", 0);
            course.schools = json.optString("schools");
            course.cpi = json.optString("cpi");
            course.name = json.optString("name");
            course.teacherfactor = json.optString("teacherfactor");
            course.roletype = json.optInt("roletype");
            course.bbsid = json.optString("bbsid");

            // Each class entry fills only id, name, student count and chatid, read from the
            // clazz-prefixed keys. A missing or empty array leaves the list empty.
            JSONArray clazzArray = json.optJSONArray("clazz");
            if (clazzArray != null && clazzArray.length() != 0) {
                for (int i = 0; i < clazzArray.length(); i++) {
                    JSONObject clazz1 = clazzArray.optJSONObject(i);
                    Clazz clazz = new Clazz();

                    clazz.id = clazz1.optString("clazzId");
                    clazz.name = clazz1.optString("clazzName");
                    clazz.studentcount = clazz1.optInt("clazzStudentCount");
                    clazz.chatid = clazz1.optString("chatid");

                    clazzList.add(clazz);
                }
            }
            // The list is attached only after all the scalar fields, so a parse exception means
            // the Course has no clazzList assigned by this method.
            course.clazzList = clazzList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Reads a folder whose cfid is stored in the JSON. unitId is taken from the Resource, not from
     * the content. toResourceFromFolder writes this format, but it stores only cfid, folderName,
     * subsCount and uid. The other fields read here therefore come back as optLong/optInt zero or
     * empty after a round trip.
     */
    public static FolderInfo toFolderInfo(Resource resource) {
        FolderInfo f = new FolderInfo();
        try {
            JSONObject result = new JSONObject(resource.getContent());
            f.setCfid(result.optLong("cfid"));
            f.setFolderName(result.optString("folderName"));
            f.setSubsCount(result.optInt("subsCount"));
            f.setUid(result.optString("uid"));
            f.setCpi(result.optString("cpi"));
            // isOpen is set only when the key exists, so FolderInfo keeps its own default
            // otherwise instead of getting the empty string from optString.
            if (result.has("isOpen")) {
                f.setIsOpen(result.optString("isOpen"));
            }
            f.setPid(result.optLong("pid"));
            f.setUnitId(resource.getUnitId());
            f.setShareType(result.optInt("shareType"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * The repeated cateId/cateName calls store the same Resource values that
     * buildBaseCollectionsInfo already set. Resource type 2 marks web-site entries.
     */
    public static RssCollectionsInfo toWebCollectionsInfo(Resource resource) {
        RssCollectionsInfo rssCollectionsInfo = buildBaseCollectionsInfo(resource);
        rssCollectionsInfo.setCateId(resource.getCataid());
        rssCollectionsInfo.setCateName(resource.getCataName());
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssCollectionsInfo.setSiteId(json.optString("dxid"));
            rssCollectionsInfo.setSiteName(json.optString("npName"));
            rssCollectionsInfo.setCover(json.optString("cover"));
            rssCollectionsInfo.setLogoUrl(json.optString("coverUrl"));
            rssCollectionsInfo.setResourceType(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rssCollectionsInfo;
    }

    /**
     * Type 2 is mapped by toResourceByType to toResourceFromAudio, which writes cataid
     * "100000005". toObjectByCataid routes "100000005" back to this method.
     */
    public static RssChannelInfo toWebChannelInfo(Resource resource) {
        RssChannelInfo rssChannelInfo = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssChannelInfo.setUuid(json.optString("dxid"));
            rssChannelInfo.setChannel(json.optString("npName"));
            rssChannelInfo.setLogoUrl(json.optString("coverUrl"));
            rssChannelInfo.setImgUrl(json.optString("cover"));
            rssChannelInfo.setAppurl(json.optString("appurl"));
            rssChannelInfo.setResourceType(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rssChannelInfo;
    }

    /**
     * Declared to return Object, but the value is always a ResVideo. Its fields stay unset if the
     * content is not valid JSON.
     */
    public static Object toVideoResource(Resource resource) {
        ResVideo res = new ResVideo();
        try {
            JSONObject object = new JSONObject(resource.getContent());
            res.setSeriesid(object.optString("seriesid"));
            res.setTitle(object.optString("title"));
            res.setImgUrl(object.optString("imgUrl"));
            res.setCreator(object.optString("creator"));
            res.setCandownload(object.optInt("candownload"));
            res.setVideoItemUrl(object.optString("videoItemUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * A null content yields null without calling ResWeb.parse; any other string, including an
     * empty one, is passed on.
     */
    public static Object toWebObject(Resource resource) {
        return resource.getContent() != null
                ? ResWeb.parse(resource.getContent()) : null;

    }


    /**
     * Unlike the other collection readers, this one overwrites cateId and cateName from the
     * content's cataid/cataName, replacing the Resource values copied by buildBaseCollectionsInfo.
     */
    public static RssCollectionsInfo toChannelCollectionsInfo(Resource resource) {
        RssCollectionsInfo rssCollectionsInfo = buildBaseCollectionsInfo(resource);
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssCollectionsInfo.setCateId(json.optString("cataid"));
            rssCollectionsInfo.setCateName(json.optString("cataName"));
            rssCollectionsInfo.setSiteId(json.optString("uuid"));
            rssCollectionsInfo.setSiteName(json.optString("channel"));
            rssCollectionsInfo.setLogoUrl(json.optString("imgUrl"));
            rssCollectionsInfo.setResourceType(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rssCollectionsInfo;
    }

    /**
     * Type 5 maps in toResourceByType to toResourceFromChannel, which writes cataid "100000008";
     * toObjectByCataid sends that cataid back here.
     */
    public static RssChannelInfo toChannelInfo(Resource resource) {
        RssChannelInfo rssChannelInfo = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssChannelInfo.setCataId(json.optString("cataid"));
            rssChannelInfo.setCataName(json.optString("cataName"));
            rssChannelInfo.setUuid(json.optString("uuid"));
            rssChannelInfo.setChannel(json.optString("channel"));
            rssChannelInfo.setLogoUrl(json.optString("imgUrl"));
            rssChannelInfo.setSorder(json.optInt("sorder"));
            rssChannelInfo.setResourceType(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rssChannelInfo;
    }

    /**
     * The content's seriesId is stored in cateName, overwriting the Resource category name set by
     * buildBaseCollectionsInfo. The author goes into abstracts.
     */
    public static RssCollectionsInfo toVideoCollectionsInfo(Resource resource) {
        RssCollectionsInfo rssCollectionsInfo = buildBaseCollectionsInfo(resource);
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssCollectionsInfo.setSiteId(json.optString("dxid"));
            rssCollectionsInfo.setSiteName(json.optString("videoName"));
            rssCollectionsInfo.setCateName(json.optString("seriesId"));
            rssCollectionsInfo.setCover(json.optString("cover"));
            rssCollectionsInfo.setAbstracts(json.optString("author"));
            rssCollectionsInfo.setResourceType(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rssCollectionsInfo;
    }

    /**
     * As in toVideoCollectionsInfo, seriesId lands in cataName and author in videoOwner. Type 3
     * maps back through toResourceFromVideo to cataid "100000011".
     */
    public static RssChannelInfo toVideoChannelInfo(Resource resource) {
        RssChannelInfo rssChannelInfo = new RssChannelInfo();
        try {
            JSONObject json = new JSONObject(resource.getContent());
            rssChannelInfo.setUuid(json.optString("dxid"));
            rssChannelInfo.setChannel(json.optString("videoName"));
            rssChannelInfo.setCataName(json.optString("seriesId"));
            rssChannelInfo.setImgUrl(json.optString("cover"));
            rssChannelInfo.setVideoOwner(json.optString("author"));
            rssChannelInfo.setResourceType(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rssChannelInfo;
    }


    /**
     * Owner and unitId are copied from the Resource before parsing, so they are present even if
     * the content is not valid JSON. AppInfoParser.fillAppInfo then fills the rest from the parsed
     * object.
     */
    public static AppInfo toAppInfo(Resource resource) {

        AppInfo appInfo = new AppInfo();
        appInfo.setOwner(resource.getOwner());
        appInfo.setUnitId(resource.getUnitId());

        try {
            AppInfoParser.fillAppInfo(new JSONObject(resource.getContent()), appInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Unlike toFolderInfo, cfid comes from the Resource id rather than from the content.
     */
    public static FolderInfo toFolderInfoFromId(Resource resource) {
        FolderInfo f = new FolderInfo();
        try {
            JSONObject result = new JSONObject(resource.getContent());
            // A non-numeric id makes Long.parseLong throw NumberFormatException. The catch-all
            // handler swallows it, so every field after this point stays unset. An empty id just
            // skips cfid.
            if (!StringUtils2.isEmpty(resource.getId())) {
                f.setCfid(Long.parseLong(resource.getId()));
            }
            f.setPid(result.optLong("pid"));
            f.setFolderName(result.optString("folderName"));
            f.setLogopath(result.optString("logopath"));
            f.setUseClientTool(result.optInt("useClientTool"));
            f.setHasSubItem(result.optInt("hasSubItem"));
            f.setResurl(result.optString("resurl"));
            f.setUid(result.optString("uid"));
            f.setUnitId(resource.getUnitId());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Returns null when the content is empty or when any step throws. If neither the
     * DalneTiaFile1 objectId nor the YunPan id is present, both id and objectId come from
     * objectIdStr, falling back to fileId. If only the YunPan id is missing, it is copied from
     * objectId.
     */
    public static Object toYunPan(Resource resource) {
        YunPan yunpan = null;
        try {
            // The same content is deserialized twice. The DalneTiaFile1 copy is read only for its
            // objectId, which serves as the fallback for the YunPan id below.
            DalneTiaFile1 rc = GsonProvider.getGson().fromJson(resource.getContent(),
                    DalneTiaFile1.class);
            if (StringUtils3.isEmpty(resource
                    .getContent()))
                return null;
            yunpan = GsonProvider.getGson().fromJson(resource.getContent(),
                    YunPan.class);
            if (StringUtils3.isEmpty(rc.getObjectId())
                    && StringUtils3.isEmpty(yunpan.getId())) {
                JSONObject jsonObj = new JSONObject(resource.getContent());
                String id = jsonObj.optString("objectIdStr");
                if (StringUtils3.isEmpty(id)) {
                    id = jsonObj.optString("fileId");
                }
                yunpan.setObjectId(id);
                yunpan.setId(id);
            } else if (StringUtils3.isEmpty(yunpan.getId())) {
                yunpan.setId(rc.getObjectId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yunpan;
    }

    /**
     * resource 转成资源信息
     */
    public static Object toCollectionsInfoByCataid(Resource resource) {
        // The app check runs first, so any cataid CategoryConstants treats as an app goes to
        // toAppInfo before the fixed literals below are compared. "100000002" returns null
        // explicitly, as does every cataid not listed.
        if (CategoryConstants.isAppCataid(resource.getCataid())) {
            return toAppInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000002")) {
            return null;
        } else if (Objects.equals(resource.getCataid(), "100000005")) {
            return toWebCollectionsInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000008")) {
            return toChannelCollectionsInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000011")) {
            return toVideoCollectionsInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000012")) {
            return toAudioCollectionsInfo(resource);
        } else {
            return null;
        }
    }

    /**
     * The content is first parsed by org.json and then re-serialized for Gson. Malformed content
     * therefore hits the JSONException catch and returns the empty Group created above.
     */
    public static Group toGroup(Resource resource) {
        Group group = new Group();
        try {
            JSONObject object = new JSONObject(resource.getContent());
            group = GsonProvider.getGson().fromJson(object.toString(), Group.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Gson deserializes directly with no handler here, so a parse exception reaches the caller.
     */
    public static ResNote toResNote(Resource resource) {
        ResNote resNote = GsonProvider.getGson().fromJson(resource.getContent(),
                ResNote.class);
        return resNote;

    }


    /**
     * Empty content returns a fresh Region rather than null. Anything else goes straight to Gson,
     * with no handler for parse errors.
     */
    public static Region toRegion(Resource resource) {
        Region resNote = new Region();
        if (StringUtils3.isEmpty(resource
                .getContent()))
            return resNote;
        resNote = GsonProvider.getGson().fromJson(resource
                .getContent(), Region.class);
        return resNote;
    }


    /**
     * Dispatches on cataid to the matching reader and returns the typed model as Object. The
     * branches are tested top to bottom and the first match wins, starting with the app-cataid
     * check. Unknown cataids return null.
     */
    public static Object toObjectByCataid(Resource resource) {
        if (CategoryConstants.isAppCataid(resource.getCataid())) {
            return toAppInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000002")) {
            // For this cataid the key decides the view: any key containing "tea" gives
            // toTeacherCourse, any other gives toClazz. The key must not be null here.
            return resource.getKey().contains("tea")
                    ? toTeacherCourse(resource) : toClazz(resource);
        } else if (Objects.equals(resource.getCataid(), "100000005")) {
            return toWebChannelInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000008")) {
            return toChannelInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000011")) {
            return toVideoChannelInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000012")) {
            return toAudioChannelInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000017")) {
            return toFolderInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000014")) {
            return toFolderInfoFromId(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000016")) {
            return toVideoResource(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000015")) {
            return toWebObject(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000013") ||
                StringUtils3.isEqual(resource.getCataid(), "100000024")) {
            // Two cataids share the Group reader, and two more below share the YunPan reader.
            return toGroup(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000019") ||
                StringUtils3.isEqual(resource.getCataid(), "100000036")) {
            return toYunPan(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000018")) {
            return toRegion(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000020")) {
            return toResTopic(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000021")) {
            return toResNote(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000013")) {
            return GsonProvider.getGson().fromJson(resource.getContent(),
                    Group.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000023")) {
            return GsonProvider.getGson().fromJson(resource.getContent(),
                    NoteBook.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000026")) {
            return GsonProvider.getGson().fromJson(resource.getContent(),
                    ResMicroCourse.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000027")) {
            ExcellentCourse resMicroCourse = GsonProvider.getGson().fromJson(resource.getContent(),
                    ExcellentCourse.class);
            return resMicroCourse;
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000028")) {
            ResNotice resNotice = GsonProvider.getGson().fromJson(resource.getContent(),
                    ResNotice.class);
            return resNotice;
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000027")) {
            ExcellentCourse resMicroCourse = GsonProvider.getGson().fromJson(resource.getContent(),
                    ExcellentCourse.class);
            return resMicroCourse;
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000022")) {
            ResLive resLive = GsonProvider.getGson().fromJson(resource.getContent(),
                    ResLive.class);
            return resLive;
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000032")) {
            return toSimpleClazz(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000033")) {
            ResCourseTask resCourseTask = GsonProvider.getGson().fromJson(resource.getContent(),
                    ResCourseTask.class);
            return resCourseTask;
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000031")) {
            InviteCode inviteCode = GsonProvider.getGson().fromJson(resource.getContent(),
                    InviteCode.class);
            return inviteCode;
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000034")) {
            ResXyCourse resXyCourse = GsonProvider.getGson().fromJson(resource.getContent(),
                    ResXyCourse.class);
            return resXyCourse;
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000035")) {
            ResActive resActive = GsonProvider.getGson().fromJson(resource.getContent(),
                    ResActive.class);
            return resActive;
        } else if (Objects.equals(resource.getCataid(), "100000004")) {
            String key = resource.getKey();
            String[] keys = key.split("_");
            // -1 is the value kept when the prefix is not an integer; it falls to the default
            // case, so the method returns null.
            int folderId = -1;
            try {
                folderId = Integer.parseInt(keys[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (folderId) {
                case 4:
                    return GsonFactory.fromJson(resource.getContent(), BookWeb.class);
                case 14:
                    return GsonFactory.fromJson(resource.getContent(), YunPan.class);
                default:
                    break;
            }
            return null;
        } else {
            return null;

        }
    }

    /**
     * Direct Gson deserialization with no error handling; parse exceptions propagate to the
     * caller.
     */
    public static ResTopic toResTopic(Resource resource) {
        ResTopic result = GsonProvider.getGson().fromJson(resource.getContent(),
                ResTopic.class);
        return result;
    }


    /**
     * Reduced variant of toClazz. It keeps the ids exactly as stored (no "_fy_" stripping) and
     * reads fewer fields. It is still limited to the first course.data element.
     */
    public static Clazz toSimpleClazz(Resource resource) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject json = new JSONObject(resource.getContent());

            clazz.id = json.optString("id");
            clazz.bbsid = json.optString("bbsid");
            clazz.chatid = json.optString("chatid");
            clazz.name = json.optString("name");

            JSONObject courseObject = json.optJSONObject("course");
            if (courseObject != null) {
                JSONArray courseArray = courseObject.optJSONArray("data");
                if(courseArray.length()>0)
                {
                    JSONObject c = courseArray.optJSONObject(0);
                    course.id = c.optString("id");
                    course.isMirror = c.optInt("isMirror", 0);
                    course.imageurl = c.optString("imageurl");
                    course.name = c.optString("name");
                    course.teacherfactor = c.optString("teacherfactor");
                }

            }
            clazz.course = course;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Shared starting point for every RssCollectionsInfo reader. It copies the Resource's cataid,
     * category name, owner and unitId before any content is parsed.
     */
    public static RssCollectionsInfo buildBaseCollectionsInfo(Resource resource) {
        RssCollectionsInfo rssCollectionsInfo = new RssCollectionsInfo();
        rssCollectionsInfo.setCateId(resource.getCataid());
        rssCollectionsInfo.setCateName(resource.getCataName());
        rssCollectionsInfo.setOwner(resource.getOwner());
        rssCollectionsInfo.setUnitId(resource.getUnitId());
        return rssCollectionsInfo;
    }

    /**
     * Writes cataid "100000005", which toObjectByCataid reads back through toWebChannelInfo.
     * toResourceByType uses it for resource type 2.
     */
    public static Resource toResourceFromAudio(RssChannelInfo audioChannelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000005");
        resource.setCataName(CategoryConstants.cataNames.get("100000005"));
        resource.setKey(audioChannelInfo.getUuid());
        resource.setContent(audioChannelInfo.getJsonStr());
        return resource;
    }

    /**
     * Maps the resourceType set by the to*ChannelInfo readers back to a writer. 2 maps to
     * "100000005", 5 to "100000008", 3 to "100000011" and 4 to "100000012". Any other type,
     * including an unset one, returns null.
     */
    public static Resource toResourceByType(RssChannelInfo rssChannelInfo) {
        if (rssChannelInfo.getResourceType() == 2) {
            return toResourceFromAudio(rssChannelInfo);
        } else if (rssChannelInfo.getResourceType() == 5) {
            return toResourceFromChannel(rssChannelInfo);
        } else if (rssChannelInfo.getResourceType() == 3) {
            return toResourceFromVideo(rssChannelInfo);
        } else if (rssChannelInfo.getResourceType() == 4) {
            return toResourceFromAudioChannel(rssChannelInfo);
        }
        return null;
    }

    /**
     * Only AppInfo and RssChannelInfo are converted; any other object gives null. In both handled
     * cases the account's uid and fid overwrite the owner and unitId.
     */
    public static Resource toResource(Object object, Account account) {

        Resource resource = null;

        if (object instanceof AppInfo) {
            resource = toResourceFromApp((AppInfo) object);
            resource.setOwner(account.getUid());
            resource.setUnitId(account.getFid());
        } else if (object instanceof RssChannelInfo) {
            RssChannelInfo rssChannelInfo = (RssChannelInfo) object;
            resource = toResourceByType(rssChannelInfo);
            // Sets the content again from getJsonStr; the writer chosen by toResourceByType has
            // already stored the same value.
            resource.setContent(rssChannelInfo.getJsonStr());
            resource.setOwner(account.getUid());
            resource.setUnitId(account.getFid());
        }
        return resource;
    }

    /**
     * Serializes the Group with Gson and reparses it with org.json. It then strips every key in
     * ignoredGroupFields and every key whose value equals its defaultGroupValues entry.
     */
    public static String groupToFilteredJson(Group group) {
        String json = GsonProvider.getGson().toJson(group);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            for (String field : ignoredGroupFields) {
                if (jsonObject.has(field)) {
                    jsonObject.remove(field);
                }
            }

            // equals compares boxed values, so the types must match too. For example, a stype
            // parsed as Integer 0 equals the Integer 0 default and is removed, while any nonzero
            // stype is kept.
            for (Map.Entry<String, Object> entry : defaultGroupValues.entrySet()) {
                if (jsonObject.has(entry.getKey())) {
                    if (jsonObject.get(entry.getKey()).equals(entry.getValue())) {
                        jsonObject.remove(entry.getKey());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Keyed by the group's bbsid, under cataid "100000013", which toObjectByCataid sends to
     * toGroup. No category name is set.
     */
    public static Resource toResourceFromGroup(Group group) {
        Resource resource = new Resource();
        resource.setKey(group.getBbsid());
        resource.setCataid("100000013");
        resource.setContent(groupToFilteredJson(group));
        return resource;
    }

    /**
     * The cataid and key come from the AppInfo itself, with the category name looked up in
     * CategoryConstants.cataNames.
     */
    public static Resource toResourceFromApp(AppInfo appInfo) {
        Resource resource = new Resource();
        resource.setCataid(appInfo.getCataId());
        resource.setCataName(CategoryConstants.cataNames.get(appInfo.getCataId()));
        resource.setKey(appInfo.getAid());
        // Stored JSON is reused when it is not blank. Otherwise a minimal JSON is built from the
        // AppInfo fields under the key names written below.
        if (!StringUtils3.isBlank(appInfo.getJsonStr())) {
            resource.setContent(appInfo.getJsonStr());
        } else {
            JSONObject json = new JSONObject();

            try {
                json.put("aid", appInfo.getAid());
                json.put("cataid", appInfo.getCataId());
                json.put("appid", appInfo.getAppId());
                json.put("appname", appInfo.getName());
                json.put("appurl", appInfo.getUrl());
                json.put("available", appInfo.getAvailable());
                json.put("needLogin", appInfo.getNeedLogin());
                json.put("loginId", appInfo.getLoginId());
                json.put("description", appInfo.getDescription());
                resource.setContent(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Owner and unitId are copied from the AppInfo. toResource then overwrites them with the
        // signed-in account's values.
        resource.setOwner(appInfo.getOwner());
        resource.setUnitId(appInfo.getUnitId());
        return resource;
    }

    /**
     * Writes cataid "100000011", which toObjectByCataid reads back through toVideoChannelInfo.
     */
    public static Resource toResourceFromVideo(RssChannelInfo videoChannelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000011");
        resource.setCataName(CategoryConstants.cataNames.get("100000011"));
        resource.setKey(videoChannelInfo.getUuid());
        resource.setContent(videoChannelInfo.getJsonStr());
        return resource;
    }

    /**
     * Writes cataid "100000012", which toObjectByCataid reads back through toAudioChannelInfo.
     */
    public static Resource toResourceFromAudioChannel(RssChannelInfo audioChannelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000012");
        resource.setCataName(CategoryConstants.cataNames.get("100000012"));
        resource.setKey(audioChannelInfo.getUuid());
        resource.setContent(audioChannelInfo.getJsonStr());
        return resource;
    }

    /**
     * Writes cataid "100000008", which toObjectByCataid reads back through toChannelInfo.
     */
    public static Resource toResourceFromChannel(RssChannelInfo channelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000008");
        resource.setCataName(CategoryConstants.cataNames.get("100000008"));
        resource.setKey(channelInfo.getUuid());
        resource.setContent(channelInfo.getJsonStr());
        return resource;
    }

    /**
     * Writes cataid "100000017", which toObjectByCataid reads with toFolderInfo. The key is the
     * cfid as a decimal string, so 42 becomes "42".
     */
    public static Resource toResourceFromFolder(FolderInfo folderInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000017");
        resource.setCataName("文件夹");
        resource.setKey("" + folderInfo.getCfid());

        // Only four fields are written, so isOpen, pid, cpi and shareType do not survive a round
        // trip through toFolderInfo.
        JSONObject json = new JSONObject();
        try {
            json.put("cfid", folderInfo.getCfid());
            json.put("folderName", folderInfo.getFolderName());
            json.put("subsCount", folderInfo.getSubsCount());
            json.put("uid", folderInfo.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resource.setContent(json.toString());
        return resource;
    }
}
