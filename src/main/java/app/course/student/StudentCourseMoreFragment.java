/*
 * Shows a student's "more" page for one class: a header of feature entries above a list of content
 * items. onCreate rebuilds the course and class from parcelled arguments. initView sets each
 * header entry's visibility from the mirror flag, the archive flag and the authority flags.
 * loadContent fetches the course status, which toggles the certificate and self-test entries and
 * fills the content list. Header clicks go through headerListener to the open methods, which build
 * web URLs or intents from clazz, course and personId. Coming back from the self-score page
 * reloads the status.
 */
package app.course.student;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.aphone.ui.course.StudentCourseContentAdapter;
import com.elnoren.fanya.aphone.ui.course.StudentMoreHeader;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Content;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ui.StudentResourceActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import chapter.detail.card.LazyFragment;
import app.course.ChapterNavigator;
import app.core.course.base.ClazzBundleFactory;
import app.course.CourseLoader;
import app.mooc.course.net.api.ApiUrls;
import app.lib.weblink.route.WebLinkRouter;
import app.base.lifecycle.ActivityLauncher;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.course.live.CourseRepository;
import app.course.track.CourseMenuTracker;
import app.verify.VerifyListener;
import app.web.WebLauncher;
import note.detail.NoteListFragment;
import app.note.launch.NoteLauncher;
import app.group.listing.GroupUtils;
import app.assistant.CourseUrls;
import app.util2.AppConfig;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudentCourseMoreFragment extends LazyFragment {

    public static final String TAG = StudentCourseMoreFragment.class.getSimpleName();

    /**
     * Request code for the self-score viewer that openWebPage opens; onActivityResult reloads the
     * course status when that request returns.
     */
    public static final int REQUEST_WEB_VIEWER = 29952;

    public ChapterNavigator navigator;

    public StudentMoreHeader header;
    public StudentCourseContentAdapter contentAdapter;
    /**
     * Shared with the content adapter by reference; loadCourseStatus replaces its contents in
     * place so the adapter sees the new items.
     */
    public List<Content> dataList = new ArrayList<>();

    public Clazz clazz;
    public Course course;
    public CourseAuthority authority;
    /**
     * Read from the class params in onCreate and passed into most of the web URLs built below.
     */
    public String personId;

    public StudentCourseContentAdapter.ContentClickListener adapterListener = new StudentCourseContentAdapter.ContentClickListener() {
        @Override
        public void onContentAction() {
            openWebPage();
        }
    };

    /**
     * Sends each header entry click to an open method, and six of the nine handlers first record
     * the click through CourseMenuTracker.
     */
    public StudentMoreHeader.MoreHeaderListener headerListener = new StudentMoreHeader.MoreHeaderListener() {
        @Override
        public void onResourceClick() {
            CourseMenuTracker.openStudentMaterials();
            openResources();
        }

        @Override
        public void onQaClick() {
            openQaPage();
        }

        @Override
        public void onChatClick() {
            CourseMenuTracker.openStudentClassGroupChat();
            openClazzDetail();
        }

        @Override
        public void onNoteClick() {
            CourseMenuTracker.openStudentClassNotes();
            openNoteBook();
        }

        @Override
        public void onClassMemberClick() {
            CourseMenuTracker.openStudentClassMembers();
            openClazzActivity();
        }

        @Override
        public void onStudyRecordClick() {
            CourseMenuTracker.openStudentLearningRecords();
            openWebLink();
        }

        @Override
        public void onCertificateClick() {
            openBbs();
        }

        @Override
        public void onMistakesClick() {
            CourseMenuTracker.openStudentWrongQuestions();
            openCourseWeb();
        }

        @Override
        public void onDiscussClick() {
            openChapterList();
        }

        @Override
        public void onSelfTestClick(String selfTestUrl) {
            // Opens only when StringUtils2.isUrl accepts the URL; otherwise the click does nothing.
            if (StringUtils2.isUrl(selfTestUrl)) {
                WebLink webLink = new WebLink()
                        .setUrl(selfTestUrl)
                        .setToolbarType(2);
                WebLinkRouter.getInstance()
                        .getRouter()
                        .openLink(getContext(), webLink);
            }
        }
    };

    /**
     * The argument bundle starts empty; onCreate reads courseParams, clazzParams and authority
     * from it, so callers add those keys before the fragment is created.
     */
    public static StudentCourseMoreFragment newInstance() {
        StudentCourseMoreFragment fragment = new StudentCourseMoreFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void loadContent() {
        loadCourseStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the viewer, whatever its resultCode, triggers a reload so the header and
        // list reflect changes made there.
        if (requestCode == REQUEST_WEB_VIEWER) {
            loadCourseStatus();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            CourseParams courseParams = args.getParcelable("courseParams");
            ClazzParams clazzParams = args.getParcelable("clazzParams");
            authority = args.getParcelable("authority");

            personId = clazzParams.getPersonId();
            course = CourseLoader.loadCourse(courseParams);
            clazz = CourseLoader.loadClazz(clazzParams);
            // If either model cannot be loaded, a toast is shown and the host activity finishes.
            // Otherwise the course is attached to the class, and later code reads it as
            // clazz.course.
            if (clazz == null || course == null) {
                ToastUtils2.show(getContext(), "参数错误");
                getActivity().finish();
            } else {
                clazz.course = course;
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_student_course_more, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        navigator = ChapterNavigator.getInstance();
        SwipeRecyclerView recyclerView = contentView.findViewById(R.id.content_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The header is built in code and added to the recycler view as a header view once every
        // visibility has been set.
        header = new StudentMoreHeader(getContext());
        header.setOnClickListener(headerListener);
        header.hideDiscussView();
        // The Q&A entry shows only when isthirdaq is 1. A null authority hides it, as it does
        // every authority-gated entry here.
        if (authority != null && authority.getIsthirdaq() == 1) {
            header.showQaLayout();
        } else {
            header.hideQaLayout();
        }
        // Notes are hidden for mirror courses and whenever AppConfig.SHOW_NOTE is off.
        boolean showNote = !(course.isMirror == 1) && AppConfig.SHOW_NOTE;
        header.setNoteLayoutVisible(showNote);

        if (authority != null && authority.getPhoneWrongQuestion() == 1) {
            header.setMistakesLayoutVisible(true);
        } else {
            header.setMistakesLayoutVisible(false);
        }
        // Mirror courses show chat only when the class has a non-blank chatid; other courses show
        // it, before the archive check below runs.
        if (course.isMirror == 1) {
            if (authority != null && authority.getPhoneWrongQuestion() == 1) {
                header.setMistakesLayoutVisible(true);
            } else {
                header.setMistakesLayoutVisible(false);
            }
            if (authority != null && authority.getPhoneCourseData() == 1) {
                header.showResourceLayout();
            } else {
                header.hideResourceLayout();
            }
            if (StringUtils3.isBlank(clazz.chatid)) {
                header.hideChatView();
            } else {
                header.showChatView();
            }
        } else {
            header.showChatView();
            if (authority != null && authority.getPhoneWrongQuestion() == 1) {
                header.setMistakesLayoutVisible(true);
            } else {
                header.setMistakesLayoutVisible(false);
            }
            if (authority != null && authority.getPhoneCourseData() == 1) {
                header.showResourceLayout();
            } else {
                header.hideResourceLayout();
            }
        }
        // This check runs last, so its chat setting overrides the mirror branch. An archived class
        // hides chat, members and study record; an active one shows chat and members, and shows
        // the study record only when getPhoneLearningRecord is 1.
        if (clazz.isfiled == 1) {// 归档
            header.hideClassMemberView();
            header.hideChatView();
            header.hideStudyRecordView();
        } else {
            header.showClassMemberView();
            header.showChatView();
            if (authority != null && authority.getPhoneLearningRecord() == 1) {
                header.showStudyRecordView();
            } else {
                header.hideStudyRecordView();
            }
        }
        recyclerView.addHeaderView(header);

        // The adapter gets dataList itself, so it is empty until the first status load fills it.
        contentAdapter = new StudentCourseContentAdapter(getActivity(), dataList);
        recyclerView.setAdapter(contentAdapter);
        contentAdapter.setClickListener(adapterListener);
    }

    /**
     * Requests the status for this course, class and person; when verification finishes, the
     * VerifyListener runs this same request again.
     */
    private void loadCourseStatus() {
        String courseId = clazz.course.id;
        String clazzId = clazz.id;
        CourseRepository.getInstance().fetchCourseStatus(this, courseId, clazzId, personId, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadCourseStatus();
            }
        }).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isSuccess()) {
                    Result data = result.data;
                    if (data.getStatus() == 1) {
                        String rawData = data.getRawData();
                        // The raw JSON drives the certificate and self-test entries, and a missing
                        // key counts as false or empty. For example, a body without showSelfTest
                        // hides the self-test entry.
                        try {
                            JSONObject object = new JSONObject(rawData);
                            boolean showCertificate = object.optBoolean("showCertificate");
                            boolean showSelfTest = object.optBoolean("showSelfTest", false);
                            String selfTestUrl = object.optString("selfTestUrl", "");
                            if (showCertificate) {
                                header.showCertificateView();
                            } else {
                                header.hideCertificateView();
                            }
                            if (showSelfTest) {
                                header.showSelfTest(selfTestUrl);
                            } else {
                                header.hideSelfTestView();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final List<Content> list = (List<Content>) data.getData();
                        if (list.isEmpty()) {
                            header.hideDividerLine();
                        } else {
                            header.hideDividerLine();
                        }
                        // Clearing and refilling the shared list in place keeps the adapter's
                        // reference valid before notifyDataSetChanged.
                        dataList.clear();
                        dataList.addAll(list);
                        contentAdapter.notifyDataSetChanged();
                    } else {
                        String message = data.getMessage();
                        ToastUtils2.show(getContext(), message);
                    }
                }
            }
        });
    }

    private void openChapterList() {
        // Builds a reduced Clazz that holds only id, bbsid and chatid, and passes it as a
        // one-element list with the course and bbsid to the topic screen.
        Clazz chat = new Clazz();
        chat.id = clazz.id;
        chat.bbsid = clazz.bbsid;
        chat.chatid = clazz.chatid;
        List<Clazz> clazzList = new ArrayList<>();
        clazzList.add(chat);
        startActivity(GroupUtils.buildCourseTopicIntentNoDiscuss(getContext(), null, clazz.bbsid, null, course, 1, 0, clazzList));
    }

    private void openClazzDetail() {
        if (clazz != null) {
            navigator.navigateToClazz(getActivity(), clazz, false);
        }
    }

    private void openClazzActivity() {
        // ClazzBundleFactory packs the class and course into one parcelable under the key class,
        // and ActivityLauncher receives that bundle for StudentClassFragment.
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", ClazzBundleFactory.create(clazz, course));

        Intent intent = new Intent(getContext(), StudentClassFragment.class);
        intent.putExtras(bundle);
        ActivityLauncher.launch(getContext(), StudentClassFragment.class, bundle);
    }

    private void openResources() {
        // Mirror courses open a phone-data web page with role s. Other courses open
        // StudentResourceActivity at page 1 with an empty search key and root id, plus the class
        // id and state.
        if (course.isMirror == 1) {
            String url = CourseUrls.phoneDataUrl(course.id, clazz.id, "s");
            WebLauncher.launch(getContext(), "", url);
        } else {
            Intent intent = new Intent(getContext(), StudentResourceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pageIndex", 1);//默认值是第一页
            bundle.putString("courseId", clazz.course.id);
            bundle.putString("searchKey", "");
            bundle.putString("rootId", "");
            bundle.putString("clazzId", clazz.id);
            bundle.putInt("clazzState", clazz.state);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void openWebLink() {
        // Mirror courses use the study-info URL, which also needs the current account's puid;
        // other courses use the mobile study URL built from the course, class and person ids.
        if (course != null && course.isMirror == 1) {
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            String url = ApiUrls.studyInfoUrl(clazz.id, course.id, puid, "s", personId);
            WebLink webLink = new WebLink()
                    .setToolbarType(2)
                    .setUrl(url);
            WebLinkRouter.getInstance().getRouter().openLink(getContext(), webLink);
        } else {
            String url = ApiUrls.mobileStudyUrl(course.id, clazz.id, personId);
            WebLink webLink = new WebLink()
                    .setToolbarType(2)
                    .setUrl(url);
            WebLinkRouter.getInstance().getRouter().openLink(getContext(), webLink);
        }
    }

    private void openWebPage() {
        // Opened for a result, so coming back runs onActivityResult and a fresh status load.
        String url = CourseUrls.selfScoreDetailUrl(clazz.id, course.id, personId);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    private void openBbs() {
        // Builds the certificate download page from the course, class and person ids and opens it
        // with an empty title.
        String url = CourseUrls.certificateDownloadUrl(course.id, clazz.id, personId);
        WebLauncher.launch(getContext(), "", url);
    }

    private void openQaPage() {
        // The thirdAqUrl template is filled with the course id through String.format.
        String url = String.format(ApiUrls.thirdAqUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openCourseWeb() {
        String url = ApiUrls.wrongCollectionTypeUrl();
        // The template is filled in the order course id, class id, person id, so its placeholders
        // must follow that order.
        url = String.format(url, clazz.course.id, clazz.id, personId);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openNoteBook() {
        // Fetches the notebook for 13, the same value passed to each launch below.
        NoteLauncher.fetchNoteBook(13, getActivity(), new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                // The fetch is asynchronous, so a destroyed activity stops the callback before
                // anything is launched.
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }

                // A missing notebook, or one whose cid is -1, opens the note list with no
                // notebook; any other notebook is passed through for selection.
                if (noteBook != null) {
                    if (StringUtils3.isEqual("-1", noteBook.getCid())) {
                        NoteListFragment.launchForSelection(getActivity(), null, 13,
                                clazz.id, clazz.course.id);
                    } else {
                        NoteListFragment.launchForSelection(getActivity(), noteBook, 13,
                                clazz.id, clazz.course.id);
                    }
                } else {
                    NoteListFragment.launchForSelection(getActivity(), null, 13,
                            clazz.id, clazz.course.id);
                }
            }
        });

    }

}
