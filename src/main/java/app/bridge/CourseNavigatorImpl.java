/*
 * Lets other modules open course tools through the ShareHelper bridge: native screens (album,
 * camera, video selection, note linking, location map, topic discussion, file chooser) and web
 * pages shown in WebAppViewerActivity or WebAppCommonViewer, with URLs built from ApiUrls,
 * TeachingUrls or CloudUrls. Most launch methods first resolve the host activity, preferring the
 * fragment's, and return early when it is null. They then start the page for a result from the
 * fragment when one is given, so that requestType reaches the fragment's onActivityResult. Pickers
 * that report through a callback instead register a wrapper on a shared singleton (ResourceCache,
 * GroupSelectorLauncher, CourseChapterHolder) rather than passing it in the intent.
 * showShareDialog loads the course asynchronously with CourseLoader and then opens either the
 * notice editor for one class or the course page.
 */
package app.bridge;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;

import app.course.ChapterNavigator;
import app.course.CourseLoader;
import app.course.launch.MaterialPicker;
import app.mooc.course.net.api.ApiUrls;
import app.network.api.TeachingUrls;
import app.core.window.api.ChapterCallback;
import app.core.window.api.GroupCallback;
import app.core.window.api.PickerRequest;
import app.dalnetia.api.CloudUrls;
import app.window.controller.listener.ShareHelper;
import app.base.lifecycle.ActivityLauncher;
import app.files.FilesIntents;
import chat.conversation.ui.CreateRedPacketFragment;
import app.launch.ResourceCache;
import app.note.launch.NoteLauncher;
import app.group.listing.GroupSelectorLauncher;
import app.classtask.CourseChapterHolder;
import app.options.ActionSheet;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.cloud.audio.UploadListIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens course, web, picker and upload pages on behalf of other modules.
 */
public class CourseNavigatorImpl implements ShareHelper {

    /**
     * Forwards to the private startCourseActivity on m; the Observer in showShareDialog uses it to
     * open the loaded course.
     */
    public static void startCourseFrom(CourseNavigatorImpl m, FragmentActivity c, Course d) {
        m.startCourseActivity(c, d);
    }

    @Override
    public void openShare(Activity activity, Fragment fragment, Bundle arg, int requestType) {
        // mactivity serves both as the null check and as the Intent's context. When fragment is
        // null, the result goes back to activity, which then equals mactivity.
        Activity mactivity = activity;
        if (fragment != null) {
            mactivity = fragment.getActivity();
        }
        if (mactivity == null) {
            return;
        }
        Intent intent = new Intent(mactivity, AlbumActivity.class);
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            activity.startActivityForResult(intent, requestType);
        }
    }

    /**
     * Uses the same host resolution and result routing as openShare, but launches
     * NoteLinkerActivity.
     */
    @Override
    public void openPreview(Activity activity, Fragment fragment, Bundle arg, int requestType) {
        Activity mActivity = activity;
        if (fragment != null) {
            mActivity = fragment.getActivity();
        }
        if (mActivity == null) return;

        Intent intent = new Intent(mActivity, NoteLinkerActivity.class);
        if (arg != null) intent.putExtras(arg);

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            activity.startActivityForResult(intent, requestType);
        }
    }

    /**
     * ActivityLauncher takes the CreateRedPacketFragment class rather than an Intent, and arg is
     * passed to it as given, including null.
     */
    @Override
    public void openEdit(Activity activity, Fragment fragment, Bundle arg, int requestType) {
        Activity mActivity = activity;
        if (fragment != null) {
            mActivity = fragment.getActivity();
        }
        if (mActivity == null) return;

        if (fragment != null) {
            ActivityLauncher.launch(fragment, CreateRedPacketFragment.class, arg, requestType);
        } else {
            ActivityLauncher.launch(activity, CreateRedPacketFragment.class, arg, requestType);
        }
    }

    /**
     * Uses the same pattern as openShare, launching VideoSelectActivity for a result.
     */
    @Override
    public void openResult(Activity activity, Fragment fragment, Bundle arg, int requestType) {

        Activity mActivity = activity;

        if (fragment != null) {
            mActivity = fragment.getActivity();
        }
        if (mActivity == null) {
            return;
        }
        Intent intent = new Intent(mActivity, VideoSelectActivity.class);
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            activity.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void openChapter(Activity context, Fragment fragment, String courseId, String clazzId, Bundle arg, int requestType) {
        Activity mActivity = context;
        if (fragment != null) {
            mActivity = fragment.getActivity();
        }
        if (mActivity == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        // The whiteboard URL is built from courseId and clazzId. A non-empty url_append in arg is
        // appended verbatim, and the whole arg bundle is also copied as extras, so url_append
        // reaches the page both in the URL and as an extra.
        String url = ApiUrls.addWhiteboardUrl(courseId, clazzId);
        if (arg != null) {
            String urlAppend = arg.getString("url_append");
            if (!StringUtils3.isEmpty(urlAppend)) {
                url = url + urlAppend;
            }
        }
        params.setUrl(url);
        // Client tools on (1) and toolbar type 2 are the settings shared by every course web page
        // in this class that uses WebAppCommonViewer.
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(mActivity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            context.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void openPreview(Activity context, Fragment fragment, String courseId, String clazzId, Bundle arg, int requestType) {
        Activity mActivity = context;
        if (fragment != null) {
            mActivity = fragment.getActivity();
        }
        if (mActivity == null) {
            return;
        }
        Intent intent;
        // The fixed page is chosen only when both ids are empty. For example, courseId "" with
        // clazzId "c1" still takes the formatted branch and puts an empty course id into the URL.
        if (StringUtils3.isEmpty(courseId) && StringUtils3.isEmpty(clazzId)) {
            WebViewerParams params = new WebViewerParams();
            // This branch sets no toolbar type and uses WebAppViewerActivity rather than
            // WebAppCommonViewer.
            params.setUrl("http://learn.example/newGrade/createGrade?&appType=5");
            params.setUseClientTool(1);
            intent = new Intent(mActivity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
        } else {
            WebViewerParams params = new WebViewerParams();
            // String.format fills the template's placeholders in order: courseId, clazzId, 1, the
            // current account's puid, an empty string and 1. getCurrentAccount() is dereferenced
            // directly, so a null account throws here.
            String url = String.format(ApiUrls.createTaskGradeUrl(), courseId, clazzId, 1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 1);
            String urlStr = url + "&isTeachingCalendar=1";
            params.setUrl(urlStr);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            intent = new Intent(mActivity, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
        }
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            context.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void openEdit(Activity context, Fragment fragment, String courseId, String clazzId, Bundle arg, int requestType) {
        Activity mActivity = context;
        if (fragment != null) {
            mActivity = fragment.getActivity();
        }
        if (mActivity == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        // Unlike its sibling web launchers, this method adds "#INNER" after url_append and does
        // not copy arg into the intent. With a base U and an append of "&x=1", the URL becomes
        // U&x=1#INNER; with an empty append, it stays U.
        String url = ApiUrls.newPublishSettingUrl(courseId, clazzId);
        if (arg != null) {
            String urlAppend = arg.getString("url_append");
            if (!StringUtils3.isEmpty(urlAppend)) {
                url = url + urlAppend;
                url = url + "#INNER";
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(mActivity,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            context.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void openCamera(Activity activity, Fragment fragment, JCameraConfig jCameraConfig, int requestType) {
        Activity mManager = activity;
        if (fragment != null) {
            mManager = fragment.getActivity();
        }
        if (mManager == null) {
            return;
        }
        // The fragment variant lets JCameraActivity return its result to the fragment. Otherwise
        // mManager, which is activity itself in that case, starts the camera.
        if (fragment != null) {
            JCameraActivity.startFromFragment(fragment, jCameraConfig, requestType);
        } else {
            JCameraActivity.start(mManager, jCameraConfig, requestType);
        }
    }

    @Override
    public void openResult(Activity context, Fragment fragment, String courseId, String clazzId, Bundle arg, int requestType) {
        Activity mActivity = context;
        if (fragment != null) {
            mActivity = fragment.getActivity();
        }
        if (mActivity == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        // selectPersonUrl is formatted with the same six values as the task-grade URL; a non-empty
        // url_append is then appended, and arg is also copied as extras.
        String url = String.format(ApiUrls.selectPersonUrl(), courseId, clazzId, 1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 1);
        if (arg != null) {
            String urlAppend = arg.getString("url_append");
            if (!StringUtils3.isEmpty(urlAppend)) {
                urlAppend = url + urlAppend;
                url = urlAppend;
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(mActivity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            context.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void openHistory(Activity context, Fragment fragment, Bundle arg, int requestType) {
        Activity mContext = context;
        if (fragment != null) {
            mContext = fragment.getActivity();
        }
        if (mContext == null) {
            return;
        }
        // Uses the same pattern as openShare, launching MyLocationMapActivity for a result.
        Intent intent = new Intent(mContext, MyLocationMapActivity.class);
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            context.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void openHistory(Activity context, Fragment fragment, String courseId, String clazzId, Bundle arg, int requestType) {
        Activity mContext = context;
        if (fragment != null) {
            mContext = fragment.getActivity();
        }
        if (mContext == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        // preAddQuizQuestionUrl is filled with only three values: courseId, clazzId and the
        // current account's puid.
        String url = String.format(ApiUrls.preAddQuizQuestionUrl(), courseId, clazzId, AccountManager.getInstance().getCurrentAccount().getPuid());
        if (arg != null) {
            String urlAppend = arg.getString("url_append");
            if (!StringUtils3.isEmpty(urlAppend)) {
                urlAppend = url + urlAppend;
                url = urlAppend;
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(mContext, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            context.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void openMedia(Activity context, Fragment fragment, String courseId, String clazzId2, Bundle arg, int requestType) {
        Activity mContext = context;
        if (fragment != null) {
            mContext = fragment.getActivity();
        }
        if (mContext == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        // preAddQuestionUrl is filled with six values: courseId, clazzId2, the current account's
        // puid and uid, then 1 and 0.
        String url = String.format(ApiUrls.preAddQuestionUrl(), courseId, clazzId2, AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getUid(), 1, 0);
        if (arg != null) {
            String urlAppend = arg.getString("url_append");
            if (!StringUtils3.isEmpty(urlAppend)) {
                urlAppend = url + urlAppend;
                url = urlAppend;
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(mContext, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            context.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void openFolder(Activity context, Fragment fragment, String courseId, String clazzId2, Bundle arg, int requestType) {
        Activity mContext = context;
        if (fragment != null) {
            mContext = fragment.getActivity();
        }
        if (mContext == null) {
            return;
        }
        // courseId and clazzId2 are not read, so ClassTopicDiscussionActivity receives only what
        // arg carries.
        Intent intent = new Intent(mContext, ClassTopicDiscussionActivity.class);
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        }else {
            context.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void shareFiles(Activity context, Fragment fragment, int requestType, int arg1, ArrayList<Parcelable> arg2, int arg3, int arg4) {
        // Only context, fragment, requestType and arg1 are forwarded; arg2, arg3 and arg4 are
        // replaced by null, 0 and 0.
        NoteLauncher.startSelectNoteLimited(context, fragment, requestType, arg1, null, 0, 0);
    }

    @Override
    public void observeShare(Fragment fragment, Observer<List<Object>> listObserver) {
        if (fragment != null) {
            // The rules allow at most 20 items, an empty extension list, resource and SuKe
            // choosing set to 1, subscription categories from ResourceSelectorFragment and
            // selectable folders. A null fragment does nothing.
            CloudSelectRules cloudSelectRules = new CloudSelectRules();
            cloudSelectRules.setMaxCount(20);
            cloudSelectRules.setSupportExp(new ArrayList<>());
            cloudSelectRules.setChooseResource(1);
            cloudSelectRules.setChooseSuKe(1);
            cloudSelectRules.setSubscribeSupportExp(ResourceSelectorFragment.allSupportedCataIds());
            cloudSelectRules.setResourceFolderSelectable(true);
            // IDalneTiaService is looked up through ARouter, and its selection result is observed
            // with the fragment as lifecycle owner, so listObserver is tied to that fragment.
            com.alibaba.android.arouter.launcher.ARouter
                    .getInstance()
                    .navigation(IDalneTiaService.class)
                    .selectFromFragment(fragment, cloudSelectRules)
                    .observe(fragment, listObserver);
        }
    }

    @Override
    public void pickFile(Activity context, Fragment fragment, int requestType, PickerRequest listener) {
        Activity mContext = context;
        if (fragment != null) {
            mContext = fragment.getActivity();
        }
        if (mContext == null) {
            return;
        }
        // A null listener clears the callback on ResourceCache and opens nothing.
        if (listener == null) {
            ResourceCache.getInstance().setCallback((ResourceCache.ResultCallback2) null);
        } else {
            Intent intent = ResourceSelectorFragment.newIntent(mContext);
            // If newIntent returns null, no screen starts, but the wrapper below is still
            // installed on ResourceCache.
            if (intent != null) {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestType);
                } else {
                    context.startActivityForResult(intent, requestType);
                }
            }
            // The wrapper forwards the resource list to listener unchanged; the selector is
            // started first and the callback is registered right after, within this same call.
            ResourceCache.getInstance().setCallback(new ResourceCache.ResultCallback2() {
                @Override
                public void onResult(List<Resource> list) {
                    listener.onResult(list);
                }
            });
        }
    }

    public static void openSelectOptions(final Activity activity, final Fragment fragment,
                                         int requestType) {
        // Opens the file chooser with default SelectOptions. The fragment's context is used when a
        // fragment is given, so the result goes to the fragment; otherwise activity is used.
        SelectOptions options = new SelectOptions();
        if (fragment != null) {
            fragment.startActivityForResult(FilesIntents.createIntent(fragment.getContext(), options), requestType);
        } else {
            activity.startActivityForResult(FilesIntents.createIntent(activity, options), requestType);
        }
    }

    @Override
    public void bindGroupCallback(Activity context, GroupCallback callback) {
        // A null context returns before any listener change. A null callback clears the select
        // listener, but the group selector is still started.
        if (context == null) {
            return;
        }
        if (callback == null) {
            GroupSelectorLauncher.getInstance().setSelectListener((GroupSelectorLauncher.GroupSelectListener) null);
        } else {
            // The wrapper forwards both the group and the topic selections unchanged, keeping the
            // four lists in their order.
            GroupSelectorLauncher.getInstance().setSelectListener(new GroupSelectorLauncher.GroupSelectListener() {
                @Override
                public void onGroupsSelected(List<Group> list) {
                    callback.onGroupsSelected(list);
                }
                @Override
                public void onTopicsSelected(List<Group> list, List<Topic> list2, List<TopicFolder> list3, List<Group> list4) {
                    callback.onTopicsSelected(list, list2, list3, list4);
                }
            });
        }
        GroupSelectorLauncher.startGroupSelector(context);
    }

    @Override
    public void openChapter(Activity context, Fragment fragment, String Id, String arg1, Bundle arg, ChapterCallback callback) {
        // The Course carries only the id; fragment, arg1 and arg are not read. The selector starts
        // first, and the wrapper for callback is then set on CourseChapterHolder within the same
        // call.
        Course course = new Course();
        course.id = Id;
        CourseChapterSelectorActivity.start(context, course);
        CourseChapterHolder.getInstance().setCallback(new CourseChapterHolder.SelectionCallback() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> knowledges) {
                callback.onSelected(course, knowledges);
            }
        });
    }

    @Override
    public void openSearch(Activity context, Fragment fragment, String corsId, String ClazId, Bundle arg, int requestType) {
        Activity mContext = context;
        if (fragment != null) {
            mContext = fragment.getActivity();
        }
        if (mContext == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();

        // The work library URL uses only corsId, an empty string and 1; ClazId is not read. A
        // non-empty url_append is appended, and arg is copied as extras.
        String url = TeachingUrls.workLibListUrl(corsId, "", 1);
        if (arg != null) {
            String urlAppend = arg.getString("url_append");
            if (!StringUtils3.isEmpty(urlAppend)) {
                urlAppend = url + urlAppend;
                url = urlAppend;
            }
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(mContext, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (arg != null) {
            intent.putExtras(arg);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestType);
        } else {
            context.startActivityForResult(intent, requestType);
        }
    }

    @Override
    public void openChapter(Activity context, Fragment fragment, String courseId, String arg1, Bundle data, PickerRequest listener) {
        // All MaterialPicker arguments are fixed except courseId and isMirror. isMirror is read
        // from data and is 0 when data is null or lacks the key, and the resulting resource list
        // goes to listener unchanged.
        MaterialPicker.pick(context,"0",courseId,"",true,"资料",0,36865,false,34406,data!=null?data.getInt("isMirror",0):0,new MaterialPicker.ResultCallback() {
            @Override
            public void onResult(List<Resource> list) {
                listener.onResult(list);
            }
        });
    }

    @Override
    public void showShareDialog(FragmentActivity activity, Fragment fragment, String id, String Id) {
        // A non-empty Id is treated as a class id and goes to openNoticeForClazz, with id as the
        // course id.
        if (!StringUtils3.isEmpty(Id)) {
            openNoticeForClazz(activity, id, Id);
        } else {
            // Otherwise the course is loaded with the activity as lifecycle owner. A course with
            // at least one class opens the course page, while one with a null or empty class list
            // only shows a toast.
            CourseLoader.loadCourse(activity, id, activity, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable final Course course) {
                    if (course != null) {
                        ArrayList<Clazz> clazzList = course.clazzList;
                        if (clazzList != null && !clazzList.isEmpty()) {
                            startCourseFrom(CourseNavigatorImpl.this, activity, course);
                        } else {
                            ToastUtils2.show(activity, "请先新建班级");
                        }
                    } else {
                        // A null course reaches startCourseActivity, which then opens nothing.
                        startCourseFrom(CourseNavigatorImpl.this, activity, course);
                    }
                }
            });
        }
    }

    private void startCourseActivity(FragmentActivity activity, Course course) {
        if (course == null) {
            return;
        }
        // Opens the course through ChapterNavigator with its id, its name, 0 and the parameters
        // CourseLoader.toCourseParams derives from it.
        ChapterNavigator.getInstance().openCourse(activity, course.id, course.name, 0, CourseLoader.toCourseParams(course));
    }

    /**
     * Loads the course and opens the notice editor for the class whose id matches. If no class
     * matches, or clazzList is null, nothing opens.
     */
    private void openNoticeForClazz(final FragmentActivity activity, final String courseId, final String clazzId) {
        CourseLoader.loadCourse(activity, courseId, activity, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null && course.clazzList != null) {
                    for (Clazz clazz : course.clazzList) {
                        // Class ids are compared with StringUtils3.isEqual, and the loop does not
                        // stop at a match, so an editor is started for each class whose id equals
                        // clazzId.
                        if (StringUtils3.isEqual(clazzId, clazz.id)) {
                            Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
                            Bundle args = new Bundle();
                            // The matching class becomes a one-element clazzList. The course name,
                            // isMirror and fid come from the loaded course, not from the caller.
                            ArrayList<BaseGearBean> list = new ArrayList<>();
                            list.add(clazz);
                            args.putSerializable("clazzList", list);
                            args.putString("courseid", courseId);
                            args.putString("courseName", course.name);
                            args.putInt("mFrom", 1);
                            args.putString("clazzId", clazz.id);
                            args.putInt("isMirror", course.isMirror);
                            args.putString("fid", course.fid);
                            // The bundle is nested under the single extra "args" instead of being
                            // merged into the intent's top-level extras.
                            intent.putExtra("args", args);
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void shareView(final Activity activity, final Fragment fragment, View anchor, final int requestLocal
            , final int requestPC) {
        // The fragment's activity is preferred, and a detached fragment or a null activity shows
        // nothing.
        final Activity mActivity = fragment != null ? fragment.getActivity() : activity;
        if (mActivity == null) {
            return;
        }
        ActionSheet popupWindow = new ActionSheet();
        List<String> items = new ArrayList<>();
        // The sheet lists the PC-file entry first and the local-file entry second.
        items.add(mActivity.getResources().getString(R.string.pc_file));
        items.add(mActivity.getResources().getString(R.string.pupop_window_local_file));
        popupWindow.setItems(mActivity, items);
        popupWindow.showAt(anchor);
        popupWindow.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String item) {
                // Clicks are matched by their displayed text, read again from the same resources.
                // If both strings were equal, the local-file branch would always win. Local file
                // opens the file chooser with requestLocal, and PC file opens the upload web page
                // with requestPC.
                if (StringUtils3.isEqual(item, mActivity.getResources().getString(R.string.pupop_window_local_file))) {
                    openSelectOptions(mActivity, fragment, requestLocal);
                } else if (StringUtils3.isEqual(item, mActivity.getResources().getString(R.string.pc_file))) {
                    openHomePage(mActivity, fragment, requestPC);
                }
            }

            // Cancelling the sheet starts nothing.
            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public Intent createShareIntent(Context context, ArrayList<Uri> list) {
        // Upload parameters are fixed: destination "/Upload-Files" and mode 2. The URI list is
        // passed to UploadListIntents as given, and the intent is returned without being started.
        UploadParams params = new UploadParams();

        params.setDestination("/Upload-Files");
        params.setMode(2);

        return UploadListIntents.createIntent(context, list, params);
    }

    public static void openHomePage(Activity activity, Fragment fragment, int requestCode) {
        // Loads the default upload-key URL from CloudUrls with client tools and toolbar type both
        // 0, unlike the course pages. There is no null check here, so callers pass a live
        // activity; shareView passes its resolved mActivity.
        WebViewerParams params = new WebViewerParams();
        String url = CloudUrls.getDefaultUploadKeyUrl();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
