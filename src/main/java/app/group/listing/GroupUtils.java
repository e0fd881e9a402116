/*
 * Static helpers that build and launch Intents for group screens: topic lists, group lists,
 * resources, topic search, topics in a folder and group info. Each opener puts its arguments into
 * a Bundle under fixed keys and adds FLAG_ACTIVITY_NEW_TASK when the Context is not an Activity,
 * then starts the target. Topic-list openers also report the opened group id to GroupManager. The
 * build methods return the Intent without starting it. toClassJson and createRootFolderResource
 * turn helper objects into JSON through the shared Gson.
 */
package app.group.listing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupListFragment;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.insets.ContainerInterface;
import app.insets.FragmentHubHolder;
import app.cache.store.Logger2;
import app.datalist.ListRequestCodes;
import app.course.track.GroupLogger;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组工具类
 */
@NBSInstrumented
public class GroupUtils {
    public static final String TAG = "GroupUtils";

    /**
     * The keys differ from the parameter names: groupName is stored under "bbsId", bbsid under
     * "name" and clazzId under "validateMsgId", so the receiver must read them by those keys.
     */
    public static void openGroup(Context context, String groupId, String groupName, String bbsid, String clazzId) {
        Logger2.getLogger().getLog().i(TAG, "openGroup groupId = " + groupId);
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", groupName);
        bundle.putString("name", bbsid);
        bundle.putString("validateMsgId", clazzId);
        intent.putExtras(bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context that
        // is not an Activity, such as the application context.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // An empty groupId skips onGroupOpened, so a launch without an id records no opened group.
        if (!StringUtils3.isEmpty(groupId)) {
            GroupManager.getInstance(context).onGroupOpened(groupId);
        }
    }

    /**
     * The four-argument form goes through openGroupTopicsById, so no "validateMsgId" extra is
     * sent.
     */
    public static void openGroup(Context context, String groupId, String groupName, String bbsid) {
        openGroupTopicsById(context, groupId, groupName, bbsid);
    }

    /**
     * Passes the whole Group as a Parcelable via openGroupTopics instead of separate id strings.
     */
    public static void openGroup(Context context, Group group) {
        openGroupTopics(context, group);
    }

    /**
     * Opens the group from a validate message; the message id travels as "validateMsgId".
     */
    public static void openGroupWithMsg(Context context, String groupId, String groupName, String bbsid, String validateMsgId) {
        openGroup(context, groupId, groupName, bbsid, validateMsgId);
    }

    /**
     * The group id as a number; 0 for no group (the root list) or a non-numeric id.
     */
    public static long getGroupId(Group group) {
        if (group == null || StringUtils3.isBlank(group.getId())) {
            return 0L;
        }
        // An id of "42" yields 42L; "g42" throws NumberFormatException and yields 0L, the same as
        // a null group or a blank id.
        try {
            return Long.parseLong(group.getId());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Logs the open with argument 0 and sends the Group under "group". group must be non-null,
     * because its id is read for onGroupOpened after the activity has started, and unlike the
     * id-based opener there is no empty check.
     */
    public static void openGroupTopics(Context context, Group group) {
        GroupLogger.logGroupOpen(0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        GroupManager.getInstance(context).onGroupOpened(group.getId());
    }

    /**
     * If the Context is both a FragmentHubHolder and a ContainerInterface, a GroupListFragment is
     * pushed onto its hub in place. Otherwise GroupListActivity is started. Both paths read the
     * folder from the same bundle under "folder".
     */
    public static void openGroupList(Context context, Group folder) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        if (context instanceof FragmentHubHolder && context instanceof ContainerInterface) {
            ((FragmentHubHolder) context).getFragmentHub().pushFragment(GroupListFragment.newInstance(bundle));
        } else {
            Intent intent = new Intent(context, GroupListActivity.class);
            intent.putExtras(bundle);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Same steps as openGroupTopics, but the target is the TopicListActivity from the ui package,
     * and GroupLogger is not called.
     */
    public static void openTopicActivity(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new Intent(context, com.elnoren.mobile.group.ui.TopicListActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        GroupManager.getInstance(context).onGroupOpened(group.getId());
    }

    /**
     * Uses the same key mapping as the five-argument openGroup, without "validateMsgId".
     */
    public static void openGroupTopicsById(Context context, String groupId, String groupName, String bbsid) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", groupName);
        bundle.putString("name", bbsid);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (!StringUtils3.isEmpty(groupId)) {
            GroupManager.getInstance(context).onGroupOpened(groupId);
        }
    }

    /**
     * The Intent is returned unstarted: no new-task flag is added and onGroupOpened is not called,
     * so the caller handles both.
     */
    public static Intent buildGroupTopicIntent(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent buildTopicIntent(Context context, String groupId, String groupName, String bbsid) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", groupName);
        bundle.putString("name", bbsid);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same extras as buildTopicIntent, plus the int "webSourceType".
     */
    public static Intent buildTopicIntentWithSource(Context context, String groupId, String groupName, String bbsid, int webSourceType) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", groupName);
        bundle.putString("name", bbsid);
        bundle.putInt("webSourceType", webSourceType);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 打开课程小组
     */
    public static Intent buildCourseTopicIntent(Context context, String groupId, String bbsid, String uuid, Course course, int role, int colorPosition, List<Clazz> clazzList, ChapterDiscuss discuss) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", bbsid);
        bundle.putString("name", uuid);
        // classInfos is null when clazzList is null or empty; see toClassJson.
        String classInfos = toClassJson(clazzList, course, role);
        CourseGroupInfo courseGroupInfo = new CourseGroupInfo();
        courseGroupInfo.setRole(role);
        courseGroupInfo.setClassInfos(classInfos);
        courseGroupInfo.setCourseId(course.id);
        courseGroupInfo.setPosition(colorPosition);
        // Only id, name, classscore, imageurl and teacherfactor are copied into a fresh Course, so
        // the parcel carries these five fields and nothing else from course. course must be
        // non-null.
        Course simpleCourse = new Course();
        simpleCourse.id = course.id;
        simpleCourse.name = course.name;
        simpleCourse.classscore = course.classscore;
        simpleCourse.imageurl = course.imageurl;
        simpleCourse.teacherfactor = course.teacherfactor;
        courseGroupInfo.setSimpleCourseInfo(simpleCourse);
        bundle.putParcelable("courseGroupInfo", courseGroupInfo);
        bundle.putParcelable("chapterDiscuss", discuss);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Identical to buildCourseTopicIntent except that no "chapterDiscuss" extra is added.
     */
    public static Intent buildCourseTopicIntentNoDiscuss(Context context, String groupId, String bbsid, String uuid, Course course, int role, int colorPosition, List<Clazz> clazzList) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", bbsid);
        bundle.putString("name", uuid);
        String classInfos = toClassJson(clazzList, course, role);
        CourseGroupInfo courseGroupInfo = new CourseGroupInfo();
        courseGroupInfo.setRole(role);
        courseGroupInfo.setClassInfos(classInfos);
        courseGroupInfo.setCourseId(course.id);
        courseGroupInfo.setPosition(colorPosition);
        Course simpleCourse = new Course();
        simpleCourse.id = course.id;
        simpleCourse.name = course.name;
        simpleCourse.classscore = course.classscore;
        simpleCourse.imageurl = course.imageurl;
        simpleCourse.teacherfactor = course.teacherfactor;
        courseGroupInfo.setSimpleCourseInfo(simpleCourse);
        bundle.putParcelable("courseGroupInfo", courseGroupInfo);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Returns null for a null or empty list. Null entries are skipped, so [c1, null, c2] becomes a
     * JSON array of two items, and a list that holds only nulls gives "[]" rather than null. rule
     * and course.id are copied into every item, so course must be non-null whenever some entry is
     * non-null.
     */
    public static String toClassJson(List<Clazz> clazzList, Course course, int rule) {
        if (clazzList == null || clazzList.isEmpty()) {
            return null;
        }
        //将界面班级信息存储一份
        List<CourseGroupClassItem> courseGroupClassItemList = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            if (clazz == null) {
                continue;
            }
            CourseGroupClassItem item = new CourseGroupClassItem();
            item.setClassId(clazz.id);
            item.setName(clazz.name);
            item.setChatId(clazz.chatid);
            item.setClassBbsid(clazz.bbsid);
            item.setCourseId(course.id);
            item.setRule(rule);
            courseGroupClassItemList.add(item);
        }
        Gson gson = GsonProvider.getGson();
        // For any non-null gson the instanceof test is true, so serialization goes through
        // NBSGsonInstrumentation.toJson.
        return !(gson instanceof Gson) ? gson.toJson(courseGroupClassItemList) : NBSGsonInstrumentation.toJson(gson, courseGroupClassItemList);
    }

    /**
     * The Resource travels under "folder". A result is requested only when requestCode is nonzero
     * and the Context is an Activity; that path also adds "aboutResourceCount"=1. With requestCode
     * 0 the activity is started plainly, even from an Activity.
     */
    public static void openResourceActivity(Context context, Group group, Resource resource, int pageFrom, int requestCode) {
        Intent resourceIntent = new Intent(context, GroupResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putParcelable("folder", resource);
        bundle.putInt("from", pageFrom);
        resourceIntent.putExtras(bundle);
        if (requestCode != 0 && context instanceof Activity) {
            resourceIntent.putExtra("aboutResourceCount", 1);
            ((Activity) context).startActivityForResult(resourceIntent, requestCode);
        } else {
            if (!Activity.class.isInstance(context)) {
                resourceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(resourceIntent);
        }
    }

    /**
     * Sends a generated root-folder Resource in place of a real folder. A result is requested only
     * for a nonzero requestCode when the caller is the branch TopicListActivity; any other
     * Activity gets a plain start.
     */
    public static void openResourceFromTopic(Activity activity, String groupId, String groupName, int pageFrom, int requestCode) {
        Intent resourceIntent = new Intent(activity, GroupResourceActivity.class);
        Resource resource = createRootFolderResource(activity);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", groupName);
        bundle.putParcelable("folder", resource);
        bundle.putInt("from", pageFrom);
        resourceIntent.putExtras(bundle);
        if (requestCode != 0 && activity instanceof TopicListActivity) {
            resourceIntent.putExtra("aboutResourceCount", 1);
            activity.startActivityForResult(resourceIntent, requestCode);
        } else {
            activity.startActivity(resourceIntent);
        }
    }

    /**
     * The extras go into a nested Bundle under the single "args" extra rather than onto the Intent
     * directly. extraFrom2 and "clazzData" are added only when clazz is non-null.
     */
    public static void openTopicSearch(Context context, Group groupInfo, TopicFolder folderInfo,
                                       CourseGroupClassItem courseGroupClassInfo, ChatCourseInfo clazz) {
        Intent topicSearchIntent = new Intent(context, TopicSearchActivity.class);
        Bundle bundle = new Bundle();
        if (clazz != null) {
            bundle.putInt(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode54);
            bundle.putParcelable("clazzData", clazz);
        }
        bundle.putParcelable("groupInfo", groupInfo);
        bundle.putParcelable("folder", folderInfo);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClassInfo);
        topicSearchIntent.putExtra("args", bundle);
        if (!Activity.class.isInstance(context)) {
            topicSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(topicSearchIntent);
    }

    /**
     * An empty id gives 0. group must be non-null, and a non-numeric id such as "g1" throws
     * NumberFormatException instead of returning 0 as getGroupId does.
     */
    public static long groupIdToLong(Group group) {
        return StringUtils3.isEmpty(group.getId()) ? 0 : Long.parseLong(group.getId());
    }

    /**
     * 创建话题根目录资源
     */
    public static Resource createRootFolderResource(Context context) {
        Resource resource = new Resource();
        // The Resource and the FolderInfo both get cfid -1, so they match.
        resource.setCfid(-1);
        // Needs a current account: its uid becomes both the resource owner and the folder uid.
        resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
        resource.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(context.getString(R.string.comment_root_folder));
        folderInfo.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        folderInfo.setCfid(-1);
        Gson gson = GsonProvider.getGson();
        // The FolderInfo is stored as a JSON string in the resource content.
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(folderInfo) : NBSGsonInstrumentation.toJson(gson, folderInfo));
        return resource;
    }

    public static void openTopicInFolder(Context context, String groupId, int folderId,
                                         String folderName, CourseGroupClassItem courseGroupClassInfo) {
        // Group and TopicFolder carry only the given id and name. Any exception while building or
        // starting is caught and printed, so the caller is never told that the launch failed.
        try {
            Group group = new Group();
            TopicFolder folder = new TopicFolder();
            group.setId(groupId);
            folder.setId(folderId);
            folder.setName(folderName);
            Intent intent = new Intent(context, TopicListInFolderActivity.class);
            intent.putExtra("group", group);
            intent.putExtra("folder", folder);
            intent.putExtra("courseGroupClassInfo", courseGroupClassInfo);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开小组资料页
     */
    public static void openGroupInfo(Context context, Group group) {
        Intent intent = new Intent(context, com.elnoren.mobile.group.ui.NewGroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        // As with topic search, the group sits in a nested Bundle under the "data" extra, keyed
        // "groupInfo".
        intent.putExtra("data", bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
