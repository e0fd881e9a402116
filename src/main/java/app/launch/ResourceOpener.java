/*
 * Sends a Resource to the screen, web viewer, player or service that shows it, choosing the branch
 * by cataid and, for app entries, by appId prefix. Callers normally go through
 * openResourceWithLogin or openChatResourceWithLogin. These read the login requirement from the
 * AppInfo or the stored ResControl, then either open at once or hand a retry callback to
 * AccountManager. That callback comes back through dispatchResource or dispatchChatResource to the
 * private open methods. The static book and cloud-disk helpers convert the payload to a Book,
 * prefer copies already on disk, and fall back to a download or the reference page. listener and
 * enterMarkType are read by only a few branches, so set them before opening.
 */
package app.launch;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.bookshelf.BookshelfHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.document.BookWeb;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.bookmark.BookMarkActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.main.home.ui.MyApps;
import com.elnoren.mobile.main.home.ui.MyJournals;
import com.elnoren.mobile.main.home.ui.MyLibrary;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.mobile.main.home.ui.MySubjects;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.microvideo.ui.TittleVideoActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.mobile.resource.BookResourceDownloadActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResActive;
import com.elnoren.mobile.resource.ResControl;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.ResXyCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.WfwUnitConfig;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.sign.ui.SignInfoActivity;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;
import com.elnoren.mobile.study.home.mainpage2.microread.MicroReadActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reader.CReader;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.webkit.WebLink;
import com.gartetor.R;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.gartetor.scholarship.ui.ResourceChannelActivity;

import app.config.ApiHosts;
import app.api.MirrorConfig2;
import app.attention.fragment.SharedDataRequest;
import app.web.WebLauncher;
import app.cloud.audio.DalneTiaFileHelper;
import app.common.util.ResourceUrlResolver;
import app.curriculum.ui.CurriculumActivity;
import app.datalist.ListRequestCodes;
import app.group.listing.GroupUtils;
import group.topic.detail.TopicBodyFragment;
import app.course.create.FolderRequest;
import course.resource.store.ResControlDao;
import app.live.push.LiveLauncher;
import app.attachment.menu.WorkLogLauncher;
import note.detail.NoteListFragment;
import app.punch.quick.WifiUtils;
import app.resource.sync.RecentRecordManager;
import app.course.track.HomeReporter;
import app.todo.sync.ChatMessageSender;
import app.webapp.readbook.BookProtocolUtils;
import app.book.util.BookUtils;
import app.util2.StringUtils3;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.AppLifecycleManager;
import app.json.GsonFactory;
import app.util.Md5Util;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.util2.ToastUtils2;
import app.lib.weblink.route.WebLinkRouter;
import app.contacts.person.ContactsHostFragment;
import app.swipeback.NavigationFragment;
import app.insets.ContainerInterface;
import app.insets.FragmentHubHolder;
import app.base.FragmentHub;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/*
 * ResourceOpener 按资源的 cataid 打开对应的页面（书籍、课程、网页、云盘文件等）。
 **/
public class ResourceOpener {
    /**
     * Receives fragments from the SHAREDDATA_TAG and 100000014 branches of openResource; while it
     * is null, those two branches do nothing at all.
     */
    public NavigationFragment.FragmentCallback listener;

    /**
     * Defaults to -1, meaning unset. Only the 100000021 note branch reads it, and only a value
     * other than -1 adds enterMarkType and isShowRecommend to the intent.
     */
    public int enterMarkType = -1;

    /**
     * Acts only for cataid 100000002 or 100000011: it clears the top sign and queues a recent-view
     * record before any screen opens. Other cataids pass through untouched. Both openResource and
     * openChatResource call it first.
     */
    private void prepareResource(Context context, Resource res) {
        if (Objects.equals(res.getCataid(), "100000002")
                || Objects.equals(res.getCataid(), "100000011")) {
            res.setTopsign(0);
            // The record is queued after setTopsign(0), so the stored record carries the cleared
            // sign.
            RecentRecordManager.getInstance().addRecordAsync(context, res);
        }
    }

    /**
     * Each call takes exactly one branch. App cataids are tested first, then RSS cataids (both
     * through CategoryConstants), then fixed cataid strings in order, ending in an
     * unsupported-resource toast. Any failure inside a branch, including a bad cast or parse,
     * reaches the catch at the bottom and is only printed.
     */
    private void openResource(Context context, Resource res) {
        try {
            prepareResource(context, res);
            if (CategoryConstants.isAppCataid(res.getCataid())) {
                // toObjectByCataid turns the resource into its typed payload; a payload that is
                // not an AppInfo is ignored without a toast.
                Object dbObject = ResourceClassBridge.toObjectByCataid(res);
                if (dbObject instanceof AppInfo) {
                    openAppInfo(context, (AppInfo) dbObject, res.getReferer(), res.getAnalysisMap());
                }
            } else if (CategoryConstants.isRssCataid(res.getCataid())) {
                // 订阅资源展开
                Object dbObject = ResourceClassBridge.toObjectByCataid(res);
                if (dbObject instanceof RssChannelInfo) {
                    openRssChannel(context, (RssChannelInfo) dbObject, res);
                }
            } else if (Objects.equals(res.getCataid(), "100000004")) {
                // The runtime type of getContents picks the path. The BookWeb itself is rebuilt by
                // parsing the raw getContent JSON, not cast from that object.
                Object resObj = res.getContents();
                Book book = null;
                if (resObj instanceof BookWeb) {
                    BookWeb bookWeb = GsonFactory.fromJson(res.getContent(), BookWeb.class);
                    book = convertBookWeb(res, bookWeb);
                } else if (resObj instanceof YunPan) {
                    // A cloud-disk payload becomes a Book through convertYunPan; openBook then
                    // decides between the shelf copy and the cloud-disk viewer.
                    book = convertYunPan((YunPan) resObj);
                }
                openBook(context, book, res);
            } else if (Objects.equals(res.getCataid(), "SHAREDDATA_TAG")) {
                if (listener != null) {
                    // Both fragment branches hand a request to the listener instead of starting an
                    // activity, so the host that set the listener decides how to show it.
                    SharedDataRequest request = SharedDataRequest.newInstance(true);
                    listener.onFragmentAdded(request);
                }
            } else if (Objects.equals(res.getCataid(), "100000014")) {
                if (listener != null) {
                    FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(res);
                    // The folder name and pid taken from the resource become the arguments of the
                    // folder request.
                    FolderRequest request = FolderRequest.newInstance(folderInfo.getFolderName(), folderInfo.getPid());
                    listener.onFragmentAdded(request);
                }
            } else if (Objects.equals(res.getCataid(), "100000013")
                    || Objects.equals(res.getCataid(), "100000024")) {
                Object object = ResourceClassBridge.toObjectByCataid(res);
                if (object != null) {
                    Group group = (Group) object;
                    // isFolder equal to 1 opens the group list; any other value opens the group's
                    // topics. A null payload opens nothing.
                    if (group.getIsFolder() == 1) {
                        GroupUtils.openGroupList(context, group);
                    } else {
                        GroupUtils.openGroupTopics(context, group);
                    }
                }
            } else if (Objects.equals(res.getCataid(), "100000016")) {
                // Video resources start the player directly. The raw content string is passed as
                // videoListString, and the fixed videoType, canTraceAfter, moduleId and from
                // extras are passed as they are.
                Intent intent = new Intent(context, SsvideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("videoType", 1);
                bundle.putBoolean("canTraceAfter", true);
                bundle.putInt("moduleId", 6);
                bundle.putString("from", "webapp");
                bundle.putString("videoListString", res.getContent());
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else if (Objects.equals(res.getCataid(), "100000015")) {
                // toWebObject converts the payload; anything other than ResWeb opens nothing.
                Object resObj = ResourceClassBridge.toWebObject(res);
                if (resObj instanceof ResWeb) {
                    ResWeb web = (ResWeb) resObj;
                    Intent intent = null;
                    // toolbarType 为 2 时用 WebAppCommonViewer 打开
                    int barType = web.getToolbarType();
                    if (barType == 2) {
                        intent = new Intent(context, WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(context, WebAppViewerActivity.class);
                    }
                    String url = web.getResUrl();
                    // A non-null result from ResourceUrlResolver replaces resUrl. Analysis
                    // parameters are then merged into whichever URL is chosen; for example, a
                    // resolved 'p/index' with map {a=1} becomes 'p/index?a=1'.
                    String packUrl = ResourceUrlResolver.resolve(web);
                    if (packUrl != null) {
                        url = packUrl;
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(res.getReferer());
                    params.setUseClientTool(barType);
                    // barType is stored both as useClientTool and as toolbarType, so the viewer
                    // receives the same value through either field.
                    params.setToolbarType(barType);
                    params.setUrl(appendUrlParams(res.getAnalysisMap(), url));
                    params.setTitle(web.getResTitle());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    // Starting an activity from a context that is not an Activity, such as the
                    // application, requires FLAG_ACTIVITY_NEW_TASK. Most launches in this class
                    // repeat this check before startActivity.
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else if (Objects.equals(res.getCataid(), "100000018")) {
                Object obj = res.getContents();
                // Only a Region payload is opened. Its appUrl is used without analysis parameters,
                // and its name becomes the title.
                if (obj instanceof Region) {
                    Region region = (Region) obj;
                    Intent intent = null;
                    // toolbarType 为 2 时用 WebAppCommonViewer 打开
                    int barType = region.getToolbarType();
                    if (barType == 2) {
                        intent = new Intent(context, WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(context, WebAppViewerActivity.class);
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(res.getReferer());
                    params.setUseClientTool(barType);
                    params.setUrl(region.getAppUrl());
                    params.setTitle(region.getName());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else if (Objects.equals(res.getCataid(), "100000019")
                    || Objects.equals(res.getCataid(), "100000036")) {
                Object object = ResourceClassBridge.toObjectByCataid(res);
                // Both cloud-disk cataids share openYunPanResource; a payload that is not a YunPan
                // opens nothing.
                if (object instanceof YunPan) {
                    openYunPanResource(context, (YunPan) object, res);
                }
            } else if (Objects.equals(res.getCataid(), "100000020")) {
                ResTopic resTopic = (ResTopic) ResourceClassBridge.toObjectByCataid(res);
                // An empty topic id becomes 0. A non-numeric id makes parseInt throw; the outer
                // catch absorbs it and no screen opens.
                int cid = StringUtils2.isEmpty(resTopic.getId()) ? 0 : Integer.parseInt(resTopic.getId());
                Intent intent = TopicBodyFragment.buildTopicBodyIntentWithUuid(context, resTopic.getCircleId(),
                        resTopic.getBbsid(), resTopic.getCircleName(),
                        cid, resTopic.getUuid());
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(res.getCataid(), "100000021")) {
                String from = null;
                // The _from_ analysis value, when the map holds it, is forwarded to the note
                // screen as analysisExt.
                if (res.getAnalysisMap() != null && !res.getAnalysisMap().isEmpty()) {
                    from = res.getAnalysisMap().get("_from_");
                }
                // The creator id and the cid are what identify the note for ShowNoteActivity.
                final ResNote resNote = (ResNote) ResourceClassBridge.toObjectByCataid(res);
                Intent intent = new Intent(context, ShowNoteActivity.class);
                intent.putExtra("uId", resNote.getCreaterId());
                intent.putExtra("noteId", resNote.getCid());
                if (enterMarkType != -1) {
                    intent.putExtra("enterMarkType", enterMarkType);
                    intent.putExtra("isShowRecommend", true);
                }
                if (StringUtils2.isNotEmpty(from)) {
                    intent.putExtra("analysisExt", from);
                }
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(res.getCataid(), "100000026")) {
                // Micro-courses open in WebAppViewerActivity with useClientTool fixed at 2 and
                // their own title. A null payload opens nothing.
                ResMicroCourse resMicroCourse = (ResMicroCourse) res.getContents();
                if (resMicroCourse != null) {
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(res.getReferer());
                    params.setUseClientTool(2);
                    params.setUrl(resMicroCourse.getUrl());
                    params.setTitle(resMicroCourse.getTitle());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else if (Objects.equals(res.getCataid(), "100000023")) {
                Object object = ResourceClassBridge.toObjectByCataid(res);
                if (object != null) {
                    // ShareNoteListActivity receives the notebook's cid and name; a null payload
                    // is skipped.
                    NoteBook noteBook = (NoteBook) object;
                    Intent intent = new Intent(context, ShareNoteListActivity.class);
                    intent.putExtra("noteBookCid", noteBook.getCid());
                    intent.putExtra("noteBookName", noteBook.getName());
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else if (Objects.equals(res.getCataid(), "100000002")) {
                // A key containing 'tea' is read as a teacher course. Any other key is parsed as a
                // joined class, whose course field carries the same mirror and course-square
                // flags.
                if (res.getKey().contains("tea")) {
                    // 解析用户加入的课程返回值
                    Course course = ResourceClassBridge.toTeacherCourse(res);
                    // Hosts are chosen before any launch. isMirror 1 with fid '0' or empty uses
                    // the account mirror, and any other fid uses that unit's mirror. Any other
                    // isMirror value resets all six hosts to null. All of these are static calls
                    // on MirrorConfig2 and ApiHosts.
                    if (course.isMirror == 1) {
                        if (StringUtils3.isEqual("0", course.fid) || StringUtils3.isEmpty(course.fid)) {
                            MirrorConfig2.applyAccountMirror();
                        } else {
                            MirrorConfig2.applyMirrorForUnit(course.fid);
                        }
                    } else {
                        ApiHosts.setHosts(null, null, null, null, null, null);
                    }
                    // isCourseSquare 1 skips the course screen and shows courseSquareUrl in
                    // WebAppCommonViewer with toolbar type 2 and the course name as title.
                    if (course.isCourseSquare == 1) {
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(course.courseSquareUrl);
                        params.setTitle(course.name);
                        params.setToolbarType(2);
                        intent.putExtra("webViewerParams", params);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, TeacherCourseActivity.class);
                        intent.putExtra("course", (Parcelable) course);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                } else {
                    // 解析用户加入的班级返回值
                    Clazz clazz = ResourceClassBridge.toClazz(res);
                    // The class branch repeats the teacher branch's host selection and
                    // course-square check, using the course nested inside the class.
                    Course course = clazz.course;
                    if (course.isMirror == 1) {
                        if (StringUtils3.isEqual("0", course.fid) || StringUtils3.isEmpty(course.fid)) {
                            MirrorConfig2.applyAccountMirror();
                        } else {
                            MirrorConfig2.applyMirrorForUnit(course.fid);
                        }
                    } else {
                        ApiHosts.setHosts(null, null, null, null, null, null);
                    }
                    if (course.isCourseSquare == 1) {
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(course.courseSquareUrl);
                        params.setTitle(course.name);
                        params.setToolbarType(2);
                        intent.putExtra("webViewerParams", params);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        // The student screen receives the class as a Parcelable, plus its
                        // knowledgeId and comeFrom as separate extras.
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) clazz);
                        intent.putExtra("knowledgeId", clazz.knowledgeId);
                        intent.putExtra("from", clazz.comeFrom);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }

            } else if (Objects.equals(res.getCataid(), "100000032")) {
                // 解析管理课程返回值
                Course course = ResourceClassBridge.toSimpleClazz(res).course;
                // Managed courses never use a unit mirror: isMirror 1 always takes the account
                // mirror whatever the fid. They always open TeacherCourseActivity, never the
                // course-square page.
                if (course.isMirror == 1) {
                    //管理课程，使用默认镜像地址即可
                    MirrorConfig2.applyAccountMirror();
                } else {
                    ApiHosts.setHosts(null, null, null, null, null, null);
                }
                Intent intent = new Intent(context, TeacherCourseActivity.class);
                intent.putExtra("course", (Parcelable) course);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(res.getCataid(), "100000033")) {
                Object object = ResourceClassBridge.toObjectByCataid(res);
                // Only a ResCourseTask payload is forwarded; openCourseTask then parses its extra
                // info.
                if (object instanceof ResCourseTask) {
                    ResCourseTask courseTask = (ResCourseTask) object;
                    openCourseTask(context, courseTask);
                }
            } else if (Objects.equals(res.getCataid(), "100000027")) {
                Object object = ResourceClassBridge.toObjectByCataid(res);
                // Excellent courses open their URL in WebAppCommonViewer with useClientTool 2 and
                // the referer, but no title is set.
                if (object instanceof ExcellentCourse) {
                    ExcellentCourse excellentCourse = (ExcellentCourse) object;
                    Intent intent = new Intent(context, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(res.getReferer());
                    params.setUrl(excellentCourse.getUrl());
                    params.setUseClientTool(2);
                    intent.putExtra("webViewerParams", params);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else if (Objects.equals(res.getCataid(), "100000022")) {
                Object dbObject = ResourceClassBridge.toObjectByCataid(res);
                if (dbObject instanceof ResLive) {
                    // ResLive is turned into LiveParams by a JSON round trip, so fields are
                    // matched by their JSON names. A null parse result opens nothing.
                    String dbInfo = GsonFactory.toJson((ResLive) dbObject);
                    final LiveParams params = GsonFactory.fromJson(dbInfo, LiveParams.class);
                    if (params != null) {
                        // isYunShi 1 goes straight to the course live launcher with the live
                        // title; any other value goes through the check below.
                        if (params.getIsYunShi() == 1) {
                            app.course.LiveLauncher.launchLive(context, params, params.getLiveTitle());
                        } else {
                            // 本人正在其他设备直播时只提示，不进入
                            if (params.getLivestatus() != 0 && params.getModeType() == 1
                                    && StringUtils3.isEqual("" + params.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                // Reached only when livestatus is nonzero, modeType is 1, and the
                                // live's puid, turned into a string, equals the current account's
                                // puid. The dialog is built on the top activity, not on the passed
                                // context.
                                String msg = "你正在其他设备开启直播";
                                CustomerDialog dialog = new CustomerDialog(AppLifecycleManager.getInstance().getTopActivity());
                                dialog.setMessage(msg);
                                dialog.setOkButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The OK button only dismisses the dialog; the live is not
                                        // opened in this case.
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                // Otherwise the live opens from the params JSON. Its title is
                                // liveTitle, or viewerName when liveTitle is empty.
                                LiveLauncher.openLiveFromJson(context, GsonFactory.toJson(params), StringUtils2.isEmpty(params.getLiveTitle()) ? params.getViewerName() : params.getLiveTitle());
                            }
                        }
                    }
                }
            } else if (Objects.equals(res.getCataid(), "100000028")) {
                // The notice payload is cast straight from getContents; its title and id go into
                // the bundle for NoticeBodyActivity.
                ResNotice notice = (ResNotice) res.getContents();
                Intent intent = new Intent(context, NoticeBodyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("noticetitle", notice.getTitle());
                bundle.putInt("noticeId", notice.getId());
                intent.putExtras(bundle);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (Objects.equals(res.getCataid(), "100000031")) {
                InviteCode inviteCode = (InviteCode) res.getContents();
                // Invite codes open only when the context is an AppCompatActivity, the code is
                // non-null and its dwcode differs from "000000". Every other case does nothing and
                // shows no toast.
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity tempActivity = (AppCompatActivity) context;
                    if (inviteCode != null &&
                            !"000000".equals(inviteCode.getDwcode()))
                        HomeMicroAppActivity.start(tempActivity, inviteCode, false);
                }
            } else if (Objects.equals(res.getCataid(), "100000034")) {
                ResXyCourse resXyCourse = (ResXyCourse) res.getContents();

                // This branch and the 100000035 branch build a WebLink from the payload's URL and
                // toolbar type, and let the WebLinkRouter decide how to open it.
                WebLink weblink = new WebLink();
                weblink.setUrl(resXyCourse.getResUrl());
                weblink.setToolbarType(resXyCourse.getToolbarType());
                WebLinkRouter.getInstance().getRouter().openLink(context, weblink);

            } else if (Objects.equals(res.getCataid(), "100000035")) {
                ResActive resActive = (ResActive) res.getContents();

                WebLink weblink = new WebLink();
                weblink.setUrl(resActive.getResUrl());
                weblink.setToolbarType(resActive.getToolbarType());
                WebLinkRouter.getInstance().getRouter().openLink(context, weblink);

            } else {
                // Any cataid not matched above ends here with a toast instead of an exception.
                ToastUtils2.show(context, com.elnoren.mobile.R.string.string_resource_unsupported_resource);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Chat version of openResource with only two branches: the 100000002 course or class handling
     * and the 100000027 excellent course. Everything else shows the unsupported toast. Like
     * openResource, it runs prepareResource first and swallows all failures.
     */
    private void openChatResource(Context context, Resource res, ChatCourseInfo info) {
        try {
            prepareResource(context, res);
            if (Objects.equals(res.getCataid(), "100000002")) {
                if (res.getKey().contains("tea")) {
                    // 解析用户加入的课程返回值
                    Course course = ResourceClassBridge.toTeacherCourse(res);
                    if (course.isMirror == 1) {
                        if (StringUtils3.isEqual("0", course.fid) || StringUtils3.isEmpty(course.fid)) {
                            MirrorConfig2.applyAccountMirror();
                        } else {
                            MirrorConfig2.applyMirrorForUnit(course.fid);
                        }
                    } else {
                        ApiHosts.setHosts(null, null, null, null, null, null);
                    }
                    if (course.isCourseSquare == 1) {
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(course.courseSquareUrl);
                        params.setTitle(course.name);
                        params.setToolbarType(2);
                        intent.putExtra("webViewerParams", params);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, TeacherCourseActivity.class);
                        intent.putExtra("course", (Parcelable) course);
                        // This is the only line that differs from openResource: the chat course
                        // info is attached for TeacherCourseActivity. The course-square and
                        // student paths do not receive it.
                        intent.putExtra("chatCourseInfo", info);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                } else {
                    // 解析用户加入的班级返回值
                    Clazz clazz = ResourceClassBridge.toClazz(res);
                    Course course = clazz.course;
                    if (course.isMirror == 1) {
                        if (StringUtils3.isEqual("0", course.fid) || StringUtils3.isEmpty(course.fid)) {
                            MirrorConfig2.applyAccountMirror();
                        } else {
                            MirrorConfig2.applyMirrorForUnit(course.fid);
                        }
                    } else {
                        ApiHosts.setHosts(null, null, null, null, null, null);
                    }
                    if (course.isCourseSquare == 1) {
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(course.courseSquareUrl);
                        params.setTitle(course.name);
                        params.setToolbarType(2);
                        intent.putExtra("webViewerParams", params);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) clazz);
                        intent.putExtra("knowledgeId", clazz.knowledgeId);
                        intent.putExtra("from", clazz.comeFrom);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }

            } else if (Objects.equals(res.getCataid(), "100000027")) {
                Object object = ResourceClassBridge.toObjectByCataid(res);
                if (object instanceof ExcellentCourse) {
                    ExcellentCourse excellentCourse = (ExcellentCourse) object;
                    Intent intent = new Intent(context, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(res.getReferer());
                    params.setUrl(excellentCourse.getUrl());
                    params.setUseClientTool(2);
                    intent.putExtra("webViewerParams", params);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } else {
                // Chat resources outside the two handled cataids get the same toast as in
                // openResource.
                ToastUtils2.show(context, com.elnoren.mobile.R.string.string_resource_unsupported_resource);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The parse and the launch run inside TaskRunner.execute, so the null and blank checks happen
     * there and their early returns only end the runnable. extraInfo is read as a JSON object with
     * optional url, toolbarType (default 2) and content fields.
     */
    private void openCourseTask(Context context, ResCourseTask courseTask) {
        TaskRunner.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (courseTask == null) {
                    return;
                }
                if (StringUtils3.isBlank(courseTask.getExtraInfo())) {
                    return;
                }
                // Malformed JSON throws here; ThrowingRunnable lets the exception leave run, and
                // TaskRunner receives it.
                JSONObject object = new JSONObject(courseTask.getExtraInfo());
                // optString yields an empty string when url or content is missing; blank content
                // then skips the POST fields.
                String url = object.optString("url");
                int toolbarType = object.optInt("toolbarType", 2);
                String content = object.optString("content");

                Intent intent = new Intent(context, WebAppViewerActivity.class);
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(toolbarType);
                if (!StringUtils3.isBlank(content)) {
                    // Non-blank content is sent as a single POST field named data; for example,
                    // content {"a":1} is posted as data={"a":1}.
                    HashMap<String, String> postFields = new LinkedHashMap<>();
                    postFields.put("data", content);
                    params.setPostFields(postFields);
                }
                params.setUrl(url);
                intent.putExtra("webViewerParams", params);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Walks the appId checks in order. Because matchesAppId tests prefixes, the first entry whose
     * id is a prefix of the app's id wins, and reordering branches can change where an app goes.
     * Between the appId checks sits a cataId test for 100000001, 100000006 and 100000005; it
     * catches those apps before the later weidushu and res_ entries. An app that matches nothing
     * opens its url in a web viewer.
     */
    private void openAppInfo(final Context context, final AppInfo appInfo, String referer, final Map<String, String> analysisMap) {
        if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_xiaozu))) {
            // The group is opened by a fixed id; no field of the app is consulted.
            GroupUtils.openGroupTopicsById(context, "9144", null, null);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_scan))) {
            Intent intent = new Intent(context, CaptureISBNLoading.class);
            // The app description is passed to the ISBN capture screen under CaptureIsbn.
            intent.putExtra("CaptureIsbn", appInfo.getDescription());
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_scholarship))) {
            Intent intent = new Intent(context, ResourceChannelActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_my_newspaper))) {
            Intent intent = new Intent(context, NpSubscribeMarketActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_my_video))) {
            Intent intent = new Intent(context, ContentCenterVideoActivity.class);
            // The video and audio centers each receive a built RssCataInfo with a fixed name,
            // resource type and cata id: 3 and "-3" for video, 4 and "-4" for audio.
            RssCataInfo cata = new RssCataInfo();
            cata.setCataName("视频");
            cata.setResourceType(3);
            cata.setCataId("-3");
            intent.putExtra("cata", cata);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_my_audio))) {
            Intent intent = new Intent(context, ContentCenterAudioActivity.class);
            RssCataInfo cata = new RssCataInfo();
            cata.setCataName("有声读物");
            cata.setResourceType(4);
            cata.setCataId("-4");
            intent.putExtra("cata", cata);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_open_course))) {
            Intent intent = new Intent(context, OpenCourseActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_tittle_video))) {
            Intent intent = new Intent(context, TittleVideoActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_rss))) {
            Intent intent = new Intent(context, MyRss.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_subject))) {
            Intent intent = new Intent(context, MySubjects.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_journal))) {
            Intent intent = new Intent(context, MyJournals.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_app))) {
            Intent intent = new Intent(context, MyApps.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_library))) {
            Intent intent = new Intent(context, MyLibrary.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_cloud_dick))) {
            // These two app ids show the unsupported-resource toast and open nothing.
            ToastUtils2.show(context, context.getResources().getString(com.elnoren.mobile.R.string.string_resource_unsupported_resource));
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_best_library))) {
            ToastUtils2.show(context, context.getResources().getString(com.elnoren.mobile.R.string.string_resource_unsupported_resource));
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_sign))) {
            Intent intent = new Intent(context, SignInfoActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_shucheng))) {
            Intent intent = new Intent(context, BookStoreActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_my_bookshelf))) {
            Intent intent = new Intent(context, BookShelf.class);
            // The bookshelf gets its title as an extra; the other screens in this run get no
            // extras.
            intent.putExtra("title", "书架");
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_book_mark))) {
            Intent intent = new Intent(context, BookMarkActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_course))) {
            //我的课程
            CourseLauncher.start(context, 0);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_cloud))) {
            // The two cloud-disk app ids open the same personal view: folders enabled, title not
            // clickable, cloud type 0. The unit cloud below uses type 1 instead.
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            params.setCloudType(0);
            ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTia(context, params);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_yunpan))) {
            CloudParams params = new CloudParams();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            params.setCloudType(0);
            ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTia(context, params);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_down))) {
            // site_id_res_down and site_id_my_download both open the bookshelf activity with a
            // null second argument.
            BookshelfActivity.openFromContext(context, null);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_myzhuanti))) {
            ResSubjectActivity.launch(context);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_tongzhi))) {
            //通知和提醒
            Intent intent = new Intent(context, NoticeListActivity.class);
            // notice_type 1 in a bundle and requestCode32 as extraFrom are both passed to
            // NoticeListActivity.
            Bundle bundle = new Bundle();
            bundle.putInt("notice_type", 1);
            intent.putExtras(bundle);
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_wifi_punch_clock))) {
            //wifi考勤
            WifiUtils.openPunchWithConfig(context, appInfo.getWfwUnitConfig());
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_worklogs))) {
            //工作日志
            WorkLogLauncher.start(context);
        } else if (matchesAppId(appInfo.getAppId(), ("tongxunlu"))) {
            // This entry and fatongzhi match literal ids rather than resource strings, as do the
            // kebiao and res_ entries further down.
            Intent intent = new Intent(context, ContactsPersonActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), ("fatongzhi"))) {
            Intent intent = new Intent(context, CreateNoticeEditorActivity.class);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_my_download))) {
            //我的下载
            BookshelfActivity.openFromContext(context, null);
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_metting_record))) {
            //会议记录：不做处理
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_kebiao))) {
            //课表
            openKebiao(context, 0);
            // 课程表上报
            if (HomeReporter.isHomePageTag(analysisMap)) {
                // Reporting runs after the timetable launch and only when the analysis map carries
                // the home-page tag. openKebiao passes 0, 1 or 4 as kebiao_role for the three
                // timetable ids.
                HomeReporter.reportHomeCommon();
            }
        } else if (matchesAppId(appInfo.getAppId(), ("teakebiao"))) {
            //老师课表
            openKebiao(context, 1);
            // 课程表上报
            if (HomeReporter.isHomePageTag(analysisMap)) {
                HomeReporter.reportHomeCommonTeacherSchedule();
            }
        } else if (matchesAppId(appInfo.getAppId(), ("stukebiao"))) {
            //学生课表
            openKebiao(context, 4);
            // 课程表上报
            if (HomeReporter.isHomePageTag(analysisMap)) {
                HomeReporter.reportHomeCommonStudentSchedule();
            }
        } else if (matchesAppId(appInfo.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_unitcloud))) {
            //校内云盘
            CloudParams params = new CloudParams();
            // Without a unit config the unit cloud still opens, with an empty fid and a fixed
            // default title. Cloud type 1 separates it from the personal disk.
            WfwUnitConfig wfwUnitConfig = appInfo.getWfwUnitConfig();
            String wfwfid = wfwUnitConfig == null ? "" : wfwUnitConfig.getWfwfid();
            String title = wfwUnitConfig == null ? "云盘" : wfwUnitConfig.getWfwUnitName();
            params.setFolderEnable(1);
            params.setTitleClickAble(0);
            params.setCloudType(1);
            params.setFid(wfwfid);
            params.setTitle(title);
            ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTia(context, params);
        } else if (Objects.equals(appInfo.getCataId(), "100000001")
                || Objects.equals(appInfo.getCataId(), "100000006")
                || Objects.equals(appInfo.getCataId(), "100000005")) {
            // Apps in these three cataids get useClientTool 2, the referer, and analysis
            // parameters appended to their url.
            WebViewerParams params = new WebViewerParams();
            params.setReferer(referer);
            params.setUseClientTool(2);
            params.setUrl(appendUrlParams(analysisMap, appInfo.getUrl()));
            params.setTitle(appInfo.getName());
            params.setShowCloseBtnOnForwardPage(1);

            FragmentHub fragmentHub = null;
            // The fragment is pushed only when the context is both a FragmentHubHolder and a
            // ContainerInterface and its hub is non-null. Otherwise a WebAppCommonViewer activity
            // is started with the same params.
            if ((context instanceof FragmentHubHolder) && (context instanceof ContainerInterface)) {
                fragmentHub = ((FragmentHubHolder) context).getFragmentHub();
            }
            if (fragmentHub != null) {
                fragmentHub.pushFragment(WebAppViewerFragment.newInstance(params));
            } else {
                Intent intent = new Intent(context, WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else if (matchesAppId(appInfo.getAppId(), "weidushu")) {
            MicroReadActivity.start(context);
        } else if (matchesAppId(appInfo.getAppId(), "res_schedule")) {
            ChatMessageSender.openSchedule(context);
        } else if (matchesAppId(appInfo.getAppId(), "res_note_book")) {
            // Note book and contacts open through ActivityLauncher with a fragment class and a
            // bundle; contacts also get requestCode17 as extraFrom.
            ActivityLauncher.start(context, NoteListFragment.class, new Bundle());
        } else if (matchesAppId(appInfo.getAppId(), "res_group_list")) {
            Intent intent = new Intent(context, HomeGroupContainerActivity.class);
            context.startActivity(intent);
        } else if (matchesAppId(appInfo.getAppId(), "res_tongxunlu")) {
            Bundle bundle = new Bundle();
            bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode17);
            ActivityLauncher.start(context, ContactsHostFragment.class, bundle);
        } else if (matchesAppId(appInfo.getAppId(), "res_shoujianxiang")) {
            // The inbox reuses NoticeListActivity with requestCode17 as extraFrom, without the
            // notice_type bundle that the notification entry passes.
            Intent intent = new Intent(context, NoticeListActivity.class);
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode17);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } else {
            // Fallback for every unmatched app: useClientTool 2 picks WebAppCommonViewer and any
            // other value picks WebAppViewerActivity. The value is also passed to the viewer.
            int barType = appInfo.getUseClientTool();
            Intent intent = null;
            // useClientTool 为 2 时用 WebAppCommonViewer 打开
            if (barType == 2) {
                intent = new Intent(context, WebAppCommonViewer.class);
            } else {
                intent = new Intent(context, WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setReferer(referer);
            params.setUseClientTool(barType);
            params.setUrl(appendUrlParams(analysisMap, appInfo.getUrl()));
            params.setTitle(appInfo.getName());
            params.setShowCloseBtnOnForwardPage(1);

            intent.putExtra("webViewerParams", params);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Merges analysis parameters into url as plain key=value pairs. A null or empty map returns
     * url unchanged. The map's iteration order decides the parameter order, so a LinkedHashMap
     * keeps insertion order.
     */
    private String appendUrlParams(Map<String, String> analysisMap, String url) {
        if (analysisMap == null || analysisMap.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        // With an existing query, the analysis parameters come first and the old query follows
        // after &. For example, 'a?x=1' with {k=v} gives 'a?k=v&x=1'.
        if (url.contains("?")) {
            int location = url.indexOf("?");
            String partStr1 = url.substring(0, location);
            String partStr2 = url.substring(location + 1);

            sb.append(partStr1);
            int posi = 0;
            for (String key : analysisMap.keySet()) {
                // posi counts the pairs written so far, so only the first pair is prefixed with ?
                // and the rest with &.
                if (posi == 0) {
                    sb.append("?" + key + "=" + analysisMap.get(key));
                } else {
                    sb.append("&" + key + "=" + analysisMap.get(key));
                }
                posi += 1;
            }
            sb.append("&" + partStr2);
        } else if (url.contains("#INNER")) {
            // 带 #INNER 锚点的地址：参数插在 # 之前
            int location = url.indexOf("#");
            // Everything from the first # onward is kept as the suffix. For example, 'a#INNER'
            // with {k=v} gives 'a?k=v#INNER'.
            String partStr1 = url.substring(0, location);
            String partStr2 = url.substring(location);

            sb.append(partStr1);
            int posi = 0;
            for (String key : analysisMap.keySet()) {
                if (posi == 0) {
                    sb.append("?" + key + "=" + analysisMap.get(key));
                } else {
                    sb.append("&" + key + "=" + analysisMap.get(key));
                }
                posi += 1;
            }
            sb.append(partStr2);
        } else {
            // A plain URL gets the parameters after a new ?. For example, 'a' with {k=v, m=n}
            // gives 'a?k=v&m=n'.
            sb.append(url);
            int posi = 0;
            for (String key : analysisMap.keySet()) {
                if (posi == 0) {
                    sb.append("?" + key + "=" + analysisMap.get(key));
                } else {
                    sb.append("&" + key + "=" + analysisMap.get(key));
                }
                posi += 1;
            }
        }
        return sb.toString();
    }

    /**
     * Prefix test that is true only when both strings are non-blank and appId starts with fixed.
     * For example, 'stukebiao_x' matches 'stukebiao', but 'res_tongxunlu' does not match
     * 'tongxunlu'.
     */
    private boolean matchesAppId(String appId, String fixed) {
        return StringUtils2.isBlank(appId) || StringUtils2.isBlank(fixed) ? false : appId.startsWith(fixed);
    }

    /**
     * Passes the role to CurriculumActivity through the kebiao_role extra, launched via
     * ActivityLauncher.
     */
    private void openKebiao(Context context, int kebiao_role) {
        Bundle bundle = new Bundle();
        bundle.putInt("kebiao_role", kebiao_role);
        ActivityLauncher.start(context, CurriculumActivity.class, bundle);
    }

    /**
     * Second-level dispatch for RSS payloads, again keyed on the resource cataid. Two cataids open
     * subscription web pages built from the channel uuid, one starts the video player with a
     * series, and one starts the audio player. Any other cataid gets the unsupported toast.
     */
    private void openRssChannel(Context context, RssChannelInfo rssChannelInfo, Resource res) {
        if (res.getCataid().equals("100000005")) {
            WebViewerParams params = new WebViewerParams();
            params.setReferer(res.getReferer());
            params.setTitle(rssChannelInfo.getChannel());
            String webUrl = rssChannelInfo.getAppurl();
            // The channel's own appurl is preferred; only a blank one falls back to the fixed
            // page, with the uuid formatted into its skey parameter.
            if (StringUtils2.isBlank(webUrl)) {
                webUrl = "http://learn.example/webapp/scribe/index?skey=%s&stype=np";
                webUrl = String.format(webUrl, rssChannelInfo.getUuid());
            }
            params.setUrl(webUrl);
            params.setUseClientTool(2);

            Intent webIntent = new Intent(context, WebAppCommonViewer.class);
            webIntent.putExtra("webViewerParams", params);
            if (!Activity.class.isInstance(context)) {
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(webIntent);

        } else if (res.getCataid().equals("100000008")) {
            WebViewerParams params = new WebViewerParams();
            params.setReferer(res.getReferer());
            params.setTitle(rssChannelInfo.getChannel());
            // This cataid always uses the fixed page with stype rss instead of np, and ignores
            // appurl.
            String webUrl = "http://learn.example/webapp/scribe/index?skey=%s&stype=rss";
            webUrl = String.format(webUrl, rssChannelInfo.getUuid());
            params.setUrl(webUrl);
            params.setUseClientTool(2);

            Intent webIntent = new Intent(context, WebAppCommonViewer.class);
            webIntent.putExtra("webViewerParams", params);
            if (!Activity.class.isInstance(context)) {
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(webIntent);

        } else if (res.getCataid().equals("100000011")) {
            // The channel uuid serves as the series id and the channel name as the title.
            VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
            videoSeriesInfo.setSerid(rssChannelInfo.getUuid());
            videoSeriesInfo.setTitle(rssChannelInfo.getChannel());

            Intent intent = new Intent(context, SsvideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("SeriesInfo", videoSeriesInfo);
            bundle.putInt("videoType", 1);
            bundle.putString("from", "subscription");
            bundle.putInt("resourceType", 3);
            bundle.putInt("moduleId", 3);
            // The fixed extras (videoType 1, from subscription, resourceType 3, moduleId 3) are
            // passed to the player as they are, next to the series info.
            intent.putExtras(bundle);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (res.getCataid().equals("100000012")) {
            AudioChannelInfo audioChannelInfo = new AudioChannelInfo();
            // For audio the uuid becomes the dxid and the channel name the name.
            audioChannelInfo.setDxid(rssChannelInfo.getUuid());
            audioChannelInfo.setName(rssChannelInfo.getChannel());

            Intent intent = new Intent(context, AudioPlayerActivity3.class);
            intent.putExtra("audioInfo", audioChannelInfo);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            ToastUtils2.show(context, com.elnoren.mobile.R.string.string_resource_unsupported_resource);
        }
    }

    /**
     * Public entry for opening an AppInfo directly, with no referer and no analysis map, so urls
     * are used unchanged. No login check runs on this path.
     */
    public void openApp(Context context, AppInfo appInfo) {
        openAppInfo(context, appInfo, null, null);
    }

    /**
     * Set this before opening a note so the note branch adds the mark extras; -1 turns them off.
     */
    public void setEnterMarkType(int enterMarkType) {
        this.enterMarkType = enterMarkType;
    }

    public static Book convertBookWeb(Resource res, BookWeb bookWeb) {
        Book book = new Book();
        String ssid = bookWeb.getUniqueID();
        String url = bookWeb.getRemoteUrl();
        String type = bookWeb.getType();

        //处理 type 含 /path 的情况
        if (type != null && type.contains("/path")) {
            //去除/path
            type = type.replace("/path", "");

            //url 的 http:// 或 https:// 换成 book://
            if (url.trim().toLowerCase().startsWith("http://")) {
                url = url.replaceFirst("http://", "book://");
            } else if (url.trim().toLowerCase().startsWith("https://")) {
                url = url.replaceFirst("https://", "book://");
            }
            if (StringUtils3.isWebUrl(url)) {
                url = url.replaceFirst("http://", "book://");
            }
        }
        if (StringUtils2.isEmpty(ssid)) {
            ssid = Md5Util.md5(url);
        }
        book.ssid = ssid;
        book.title = bookWeb.getBookName();
        book.author = bookWeb.getAuthor();
        book.publisher = bookWeb.getPublisher();
        book.publishdate = bookWeb.getPublishdate();
        book.pageNum = bookWeb.getPageNum();
        book.startPage = bookWeb.getSpecifyPage();
        book.bookProtocol = url;
        if (!StringUtils2.isEmpty(url) && url.toLowerCase().trim().startsWith("http")) {
            book.pdzUrl = url;
        }
        book.cover = bookWeb.getCoverUrl();
        // The type gets a leading dot before the lookup; for example, 'epub' is looked up as
        // '.epub'.
        book.bookType = Book.getBookType("." + type);
        // book_source is 4 for books built from a BookWeb and 14 for cloud-disk books built in
        // convertYunPan.
        book.book_source = 4;
        // extras holds the resource's raw content, serialized again to JSON.
        book.extras = GsonFactory.toJson(res.getContent());
        return book;
    }

    /**
     * Wraps a cloud-disk file as a Book with empty cover, protocol and pdzUrl, bookType 1 and
     * source 14. The ssid is resid when non-empty, otherwise objectId, and the whole YunPan is
     * kept as JSON in extras.
     */
    public static Book convertYunPan(YunPan yunPan) {
        Book book = new Book();
        book.setTitle(yunPan.getName());
        String ssid = StringUtils2.isNotEmpty(yunPan.getResid()) ? yunPan.getResid() : yunPan.getObjectId();
        book.setSsid(ssid);
        book.setCover("");
        book.setBook_source(14);
        book.setExtras(GsonFactory.toJson(yunPan));
        book.setBookType(1);
        book.pdzUrl = "";
        book.bookProtocol = "";
        return book;
    }

    /**
     * Opens from the shelf when a book with the same ssid is stored there with completed == 1; the
     * freshly converted book is passed, not the stored one. Otherwise the payload type decides. An
     * epub BookWeb goes through openBookWeb, other BookWeb types open their reference page, a
     * YunPan goes to the cloud-disk viewer, and anything else does nothing.
     */
    public static void openBook(Context context, Book book, Resource res) {
        Book storedBook = BookshelfHelper.getShelfBook(context, book.ssid);
        if (storedBook != null && storedBook.completed == 1) {
            BookshelfHelper.openBook(context, book);
        } else {
            Object resObj = res.getContents();
            if (resObj instanceof BookWeb) {
                BookWeb bookWeb = (BookWeb) resObj;
                if ("epub".equalsIgnoreCase(bookWeb.getType())) {
                    openBookWeb(context, res, (BookWeb) resObj);
                } else {
                    String url = bookWeb.getReferenceUrl();
                    // An empty reference url means nothing opens and no message is shown.
                    if (!StringUtils2.isEmpty(url)) {
                        WebLauncher.open(context, null, url);
                    }
                }
            } else if (resObj instanceof YunPan) {
                openYunPanResource(context, (YunPan) resObj, res);
            }
        }
    }

    /**
     * Converts the BookWeb again. When the protocol is non-empty and passes isWebUrl, it is
     * normalized and a local copy is looked up; any other protocol falls back to the reference
     * page. Errors are printed and swallowed.
     */
    public static void openBookWeb(Context context, Resource res, BookWeb bookWeb) {
        try {
            Book book = convertBookWeb(res, bookWeb);
            if (StringUtils2.isNotEmpty(book.bookProtocol) && StringUtils3.isWebUrl(book.bookProtocol)) {
                book.bookProtocol = BookProtocolUtils.normalize(book.bookProtocol);
                // The copy in the external cache dir, named ssid plus the extension for bookType,
                // is checked before the stored book file. The download screen is launched only
                // when neither exists.
                File cacheFile = new File(context.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]);
                File bookFile = BookUtils.getStoredBookFile(context, book);
                if (cacheFile.exists()) {
                    openBookFile(context, book, cacheFile);
                } else if (bookFile.exists()) {
                    openBookFile(context, book, bookFile);
                } else {
                    // 下载图书
                    BookResourceDownloadActivity.launch(context, book);
                }
            } else {
                String url = bookWeb.getReferenceUrl();
                if (!StringUtils2.isEmpty(url)) {
                    WebLauncher.open(context, null, url);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * bookType 6 to 11 inclusive opens the file externally by MIME type, and is skipped when no
     * type is known. Every other type goes to the built-in reader through a CBook, and is skipped
     * when createCBook returns null. For example, bookType 8 takes the MIME path and 5 takes the
     * reader.
     */
    public static void openBookFile(Context context, Book book, File bookFile) {
        try {
            if (book.bookType >= 6 && book.bookType <= 11) {
                String mimeType = BookUtils.getMimeType(book.bookType);
                if (!StringUtils3.isEmpty(mimeType)) {
                    BookUtils.openFile(context, bookFile, mimeType);
                }
            } else {
                CBook cBook = BookUtils.createCBook(context, book, bookFile);
                if (cBook != null) {
                    CReader.openBook(context, cBook);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the YunPan to a disk file and opens it through the IDalneTiaService located by
     * ARouter, carrying the resource's name override and download limit.
     */
    public static void openYunPanResource(Context context, YunPan yunPan, Resource res) {
        CloudParams params = new CloudParams();
        DalneTiaFile1 diskFile = DalneTiaFileHelper.toDalneTiaFile(yunPan);
        String name = diskFile.getName();
        //用户设置了自定义的文件名  则用设置的名字
        diskFile.setName(StringUtils2.isNotBlank(res.getDataName()) ? res.getDataName() : name);
        //限制云盘下载
        params.setForbidDownload(res.getForbidDownload());
        // canStartClass is always 1 on this path; forbidDownload comes from the resource.
        params.setCanStartClass(1);
        params.setDalneTiaFile(diskFile);
        // Analysis data is attached only when the map is non-empty; it carries the resource's
        // source and the map's ext entry.
        if (res.getAnalysisMap() != null && !res.getAnalysisMap().isEmpty()) {
            YunPanAnalysis analysis = new YunPanAnalysis();
            analysis.setBookFrom(res.getSourceFrom());
            analysis.setExt(res.getAnalysisMap().get("ext"));
            params.setAnalysisObject(analysis);
        }
        ARouter.getInstance().navigation(IDalneTiaService.class).openFile(context, params);
    }

    /**
     * Login gate in front of openResource. A blank cataid or key returns without feedback. For app
     * cataids, needLogin and loginId come from the AppInfo; otherwise they come from the
     * ResControl stored for the cataid. When no control exists and app state is not initialized,
     * initialization starts and the call ends without opening, so the caller must try again.
     */
    public void openResourceWithLogin(Context context, LifecycleOwner lifecycleOwner, Resource res) {
        try {
            if (StringUtils2.isBlank(res.getCataid())) {
                return;
            }
            if (StringUtils2.isBlank(res.getKey())) {
                return;
            }
            // Both default to 0. An app payload that is not an AppInfo, or an unknown cataid with
            // initialized state, therefore opens without any login check.
            int needLogin = 0;
            int loginId = 0;
            if (CategoryConstants.isAppCataid(res.getCataid())) {
                Object dbObject = ResourceClassBridge.toObjectByCataid(res);
                if (dbObject instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) dbObject;
                    needLogin = appInfo.getNeedLogin();
                    loginId = appInfo.getLoginId();
                }
            } else {
                ResControl control = ResControlDao.getInstance(context).findByCataId(res.getCataid());
                if (control != null) {
                    needLogin = control.getNeedLogin();
                    loginId = control.getLoginId();
                } else {
                    boolean result = AppStateManager.getInstance().isInitialized(context);
                    if (!result) {
                        initLoginState(context);
                        return;
                    }
                }
            }
            if (needLogin == 1) {
                // With a lifecycle owner, the check is handed to requireLogin with a
                // LoginRetryCallback. Its onConfirm, then LoginResumeCallback, lead back to
                // openResource through dispatchResource.
                if (lifecycleOwner != null) {
                    AccountManager.getInstance().requireLogin(lifecycleOwner, new LoginRetryCallback(this, loginId, lifecycleOwner, context, res));
                } else {
                    // Without an owner, the checks run inline in this order: login verified,
                    // logged into loginId, account bound. The first check that fails sends the
                    // user to the matching login step, and nothing opens.
                    if (!AccountManager.getInstance().isLoginVerified()) {
                        AccountManager.getInstance().toLogin();
                        return;
                    }
                    if (!AccountManager.getInstance().isLoggedIn(loginId)) {
                        AccountManager.getInstance().toLogin(loginId);
                    } else if (!AccountManager.getInstance().isBoundAccount(loginId)) {
                        AccountManager.getInstance().redirectToLogin(loginId);
                    } else {
                        openResource(context, res);
                    }
                }
            } else {
                // needLogin other than 1 skips every account check and opens at once.
                openResource(context, res);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The same gate as openResourceWithLogin for chat course resources. It routes through
     * ChatLoginRetryCallback and openChatResource so the ChatCourseInfo survives the login round
     * trip. Unlike that method, it does not return early on a blank cataid or key.
     */
    public void openChatResourceWithLogin(Context context, LifecycleOwner lifecycleOwner, Resource res, ChatCourseInfo info) {
        try {
            int needLogin = 0;
            int loginId = 0;
            if (CategoryConstants.isAppCataid(res.getCataid())) {
                Object dbObject = ResourceClassBridge.toObjectByCataid(res);
                if (dbObject instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) dbObject;
                    needLogin = appInfo.getNeedLogin();
                    loginId = appInfo.getLoginId();
                }
            } else {
                ResControl control = ResControlDao.getInstance(context).findByCataId(res.getCataid());
                if (control != null) {
                    needLogin = control.getNeedLogin();
                    loginId = control.getLoginId();
                } else {
                    boolean result = AppStateManager.getInstance().isInitialized(context);
                    if (!result) {
                        initLoginState(context);
                        return;
                    }
                }
            }
            if (needLogin == 1) {
                if (lifecycleOwner != null) {
                    AccountManager.getInstance().requireLogin(lifecycleOwner, new ChatLoginRetryCallback(this, loginId, lifecycleOwner, context, res, info));
                } else {
                    if (!AccountManager.getInstance().isLoginVerified()) {
                        AccountManager.getInstance().toLogin();
                        return;
                    }
                    if (!AccountManager.getInstance().isLoggedIn(loginId)) {
                        AccountManager.getInstance().toLogin(loginId);
                    } else if (!AccountManager.getInstance().isBoundAccount(loginId)) {
                        AccountManager.getInstance().redirectToLogin(loginId);
                    } else {
                        openChatResource(context, res, info);
                    }
                }
            } else {
                openChatResource(context, res, info);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge that lets the login callbacks reach the private openResource of a given
     * opener.
     */
    public static void dispatchResource(ResourceOpener opener, Context host, Resource res) {
        opener.openResource(host, res);
    }

    /**
     * Chat version of the bridge, used by ChatLoginResumeCallback to reach openChatResource with
     * the saved course info.
     */
    public static void dispatchChatResource(ResourceOpener opener, Context host, Resource res, ChatCourseInfo info) {
        opener.openChatResource(host, res, info);
    }

    public void setListener(NavigationFragment.FragmentCallback listener) {
        this.listener = listener;
    }

    /**
     * Starts app state initialization with the application context and a null callback, so nothing
     * reopens the resource when initialization finishes.
     */
    private void initLoginState(Context context) {
        AppStateManager.InitCallback callback = null;
        AppStateManager.getInstance().initialize(context.getApplicationContext(), callback);
    }

    /**
     * Queues a recent-view record with the application context. Returns 0 for a null resource, and
     * 1 right after calling addRecordAsync.
     */
    public static int recordResourceView(Context context, Resource resource) {
        if (resource == null) {
            return 0;
        }
        Context appContext = context.getApplicationContext();
        RecentRecordManager.getInstance().addRecordAsync(appContext, resource);
        return 1;
    }
}
