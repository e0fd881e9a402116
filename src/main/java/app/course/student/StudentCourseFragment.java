/*
 * Shows a class's chapter list to a student in a swipeable RecyclerView, with a job-progress
 * header and a footer, and opens the chapter detail screen when a chapter is picked. The Clazz
 * arrives as a sticky EventBus CourseEvent. onDataRecieve stores it when onCreateView registers,
 * and onCreateView then reads the arguments and calls initView, which copies the chapter list into
 * knowledgeList and builds the adapter over it. Top-level rows (layer 1) expand and collapse by
 * moving their child rows between knowledgeList and collapsedChildren. On each resume after the
 * first, the shared view model reloads the class and refreshChapterStatus copies the new status
 * fields onto the shown rows. Chapters that need a check open a popup that loads a code image and
 * submits the typed code.
 */
package app.course.student;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.ui.CourseKnowledgeFooter;
import com.elnoren.fanya.aphone.ui.CourseKnowledgeHeader;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeAdapter;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.StudentCurriculumCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.StudentCourseViewModel;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.base.lifecycle.ConfirmDialog;
import app.net.ApiClient;
import app.base2.util.StringUtils2;
import app.assistant.event.CourseEvent;
import app.course.track.CourseMenuTracker;
import app.clipboard.PrefsHelper;
import app.network.api.CourseApi;
import app.swipeback.PopupManager;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.verify.VerifyListener;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


/**
 * The annotation and the NBS calls in the lifecycle methods report fragment timing to a tracing
 * library. Each of those calls wraps the matching super call.
 */
@NBSInstrumented
public class StudentCourseFragment extends BaseFragment {

    /**
     * Name passed to PrefsHelper for the preferences that hold the per-account "show tasks tips"
     * flag.
     */
    public static final String PREF_FILE_PREFIX = "sp_course_resource_";
    /**
     * Key suffix. buildTipsKey prefixes it with the account puid so each account keeps its own
     * flag, for example puid "123" gives "123_student_chapter_show_tasks_tips".
     */
    public static final String SHOW_TASKS_TIPS_KEY = "student_chapter_show_tasks_tips";
    /**
     * Value of the "from" argument that makes openTargetKnowledge open the target chapter without
     * checking its lock or visibility state.
     */
    public static final int FROM_SOURCE_TWO = 2;
    /**
     * Request code used only by openTargetKnowledge. onActivityResult finishes the host activity
     * when a result with this code comes back.
     */
    public static final int REQUEST_CHAPTER_DETAIL = 38448;
    public NBSTraceUnit traceUnit;
    /**
     * Chapter id from the "knowledgeId" argument. When it is non-empty, loadKnowledgeList calls
     * openTargetKnowledge to jump straight to that chapter.
     */
    private String targetKnowledgeId;

    /**
     * Fetched by loadCodeImage when the popup opens, when the refresh text is tapped and after a
     * wrong code.
     */
    private String codeImageUrl = ApiHosts.baseUrl  + "img/code";
    /**
     * Value of the "from" argument, 0 when the argument is absent.
     */
    private int sourceType;
    private SwipeRecyclerView recyclerView;
    private View loadingView;
    private LinearLayoutManager layoutManager;
    private CourseKnowledgeAdapter adapter;
    /**
     * Backing list shared by reference with the adapter, so in-place changes followed by
     * notifyDataSetChanged redraw the rows. It holds only the rows on screen, because children of
     * collapsed entries are moved out into collapsedChildren.
     */
    private List<Knowledge> knowledgeList = new ArrayList<>();
    /**
     * Last CourseEvent received from EventBus. onCreateView reads the class from it.
     */
    private CourseEvent pendingClazzHolder;
    private StudentCourseViewModel viewModel;
    /**
     * Current class with its course and chapter list. onCreateView sets it from the event, and
     * observeClazz replaces it.
     */
    private Clazz clazz;
    private Handler handler = new Handler();
    private TextView emptyView;
    private TextView loadingTip;
    private TextView errorTip;
    private EditText verifyInput;
    private ImageView verifyImage;
    private PopupWindow verifyPopup;
    private CourseKnowledgeHeader headerView;
    private CourseKnowledgeFooter footerView;
    /**
     * Set in onCreateView so the first onResume skips the reload that initView has just made
     * unnecessary.
     */
    private boolean justCreated = false;
    /**
     * The "whetherStudentInClazz" argument, passed to loadClazzByMode on every reload.
     */
    private int studentInClazzFlag = 0;
    private View tipsView;
    /**
     * The "showDivider" argument, default true, handed to the adapter through setEditMode.
     */
    private boolean showDivider = true;
    /**
     * 验证码对话框的显示
     */
    private CourseKnowledgeAdapter.OnKnowledgeCheckListener verifyListener =
            new CourseKnowledgeAdapter.OnKnowledgeCheckListener() {
                @Override
                public void onCheck(final Knowledge knowledge) {
                    // A new full-screen popup is built on each check. The verifyInput, loadingTip,
                    // errorTip, verifyImage and verifyPopup fields are reassigned here, so
                    // loadCodeImage and submitVerify always act on the latest popup.
                    View root = LayoutInflater.from(getContext()).inflate(R.layout.pw_chapter_check, null);
                    // The final true makes the popup focusable so the EditText can get the
                    // keyboard.
                    verifyPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // 设置popWindow的显示和消失动画
                    verifyPopup.setAnimationStyle(R.style.popup_window);
                    // 点击空白处时，隐藏掉pop窗口
                    verifyPopup.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
                    verifyPopup.setFocusable(true);
                    verifyPopup.setOutsideTouchable(true);
                    // The popup asks for the keyboard and resizes, so the code field stays visible
                    // while typing.
                    verifyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    verifyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    LinearLayout dismissVerify = (LinearLayout)root.findViewById(R.id.dismissVerify);
                    verifyInput = (EditText) root.findViewById(R.id.verify_code);
                    loadingTip = (TextView) root.findViewById(R.id.tv_tip);
                    loadingTip.setVisibility(View.GONE);
                    errorTip = (TextView) root.findViewById(R.id.verify_tip);
                    errorTip.setVisibility(View.GONE);
                    TextView loadPhoto = (TextView) root.findViewById(R.id.tv_refresh);
                    verifyImage = (ImageView) root.findViewById(R.id.iv_verify);
                    loadPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //重新获取验证码图片
                            loadCodeImage(codeImageUrl);
                        }
                    });
                    // The check button submits the typed code for the chapter captured by the
                    // final knowledge parameter.
                    final Button check = (Button) root.findViewById(R.id.check);
                    dismissVerify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 隐藏键盘
                            hideKeyboard(verifyInput);
                            verifyPopup.dismiss();
                        }
                    });
                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String code = verifyInput.getText().toString();
                            // A blank entry shows the tip locally and makes no request.
                            if (StringUtils3.isBlank(code)) {
                                errorTip.setVisibility(View.VISIBLE);
                                errorTip.setText("请输入验证码");
                            } else {
                                submitVerify(code, knowledge.id);
                            }
                        }
                    });
                    // Starts the first image load before the popup shows. The loading text covers
                    // the image until the bytes arrive.
                    loadCodeImage(codeImageUrl);
                    verifyPopup.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
                    PopupManager.getInstance().addPopup(verifyPopup);
                }
            };
    /**
     * A click toggles a top-level row open or closed. A selection redraws the list and then tries
     * to open the chapter.
     */
    private CourseKnowledgeAdapter.OnKnowledgeClickListener knowledgeListener =
            new CourseKnowledgeAdapter.OnKnowledgeClickListener() {
                @Override
                public void onItemClick(int position, Knowledge knowledge) {
                    toggleKnowledge(position, knowledge);
                }

                @Override
                public void onItemSelected(int position, Knowledge knowledge) {
                    adapter.notifyDataSetChanged();
                    onKnowledgeSelected(knowledge);
                }
            };
    /**
     * Maps a parent row's id to the child rows removed when it was collapsed. expandKnowledge
     * reinserts them, and the next collapse replaces the entry.
     */
    private Map<String, List<Knowledge>> collapsedChildren = new HashMap<>();

    /**
     * Hides the image, shows the loading text and clears the typed code, then fetches the raw
     * image bytes asynchronously. A decodable body is shown as a bitmap, and an undecodable one
     * shows the failure text. A non-success response or a network failure changes nothing, so the
     * loading text stays.
     */
    private void loadCodeImage(String url) {
        verifyImage.setVisibility(View.GONE);
        loadingTip.setVisibility(View.VISIBLE);
        loadingTip.setText("图片加载中。。。");
        verifyInput.setText("");
        ApiClient.getRetrofit(ApiHosts.baseUrl)
                .a(CourseApi.class).fetchRawBody(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                // Once the fragment is detached, the response is dropped without
                                // touching the popup views.
                                if(!isAdded()){
                                    return;
                                }
                                ResponseBody body = response.body();
                                if (body != null) {
                                    // bytes() reads the whole body. Read or decode errors are
                                    // caught below and only printed.
                                    byte[] bytes = body.bytes();
                                    if (bytes != null) {
                                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
                                        if (bitmap != null) {
                                            verifyImage.setVisibility(View.VISIBLE);
                                            loadingTip.setVisibility(View.GONE);
                                            verifyImage.setImageBitmap(bitmap);
                                        } else {
                                            verifyImage.setVisibility(View.GONE);
                                            loadingTip.setVisibility(View.VISIBLE);
                                            loadingTip.setText("图片获取失败，\n请稍后再试");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * The bundle is read in onCreateView under the keys "from", "knowledgeId",
     * "whetherStudentInClazz" and "showDivider". Without a bundle, the host activity is finished.
     */
    public static StudentCourseFragment newInstance(Bundle args) {
        StudentCourseFragment fragment = new StudentCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters here. loadKnowledgeList calls updateEmptyView and updateHeaderProgress, so
     * emptyView and headerView must exist first. It also fills knowledgeList before the adapter is
     * created over that same list.
     */
    private void initView(View root) {
        recyclerView = (SwipeRecyclerView) root.findViewById(R.id.rv_knowledge);
        loadingView = root.findViewById(com.gartetor.R.id.loading);
        loadingView.setVisibility(View.GONE);
        emptyView = (TextView) root.findViewById(R.id.tv_empty);
        tipsView = root.findViewById(R.id.tipsView);
        ImageView ivCloseIcon = (ImageView) root.findViewById(R.id.icon_close);
        // Reads clazz, which onCreateView has already set from the event.
        updateTipsVisibility();
        ivCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the tips stores false under the account's key, so shouldShowTips returns
                // false from then on for that account.
                PrefsHelper.getInstance(getContext(), PREF_FILE_PREFIX).edit().putBoolean(buildTipsKey(), false).apply();
                updateTipsVisibility();
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        headerView = new CourseKnowledgeHeader(getContext());
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the progress header scrolls to the first row that still has unfinished
                // jobs.
                scrollToUnfinishedJob();
            }
        });
        footerView = new CourseKnowledgeFooter(getContext());
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(footerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The footer is re-evaluated every time the scroll state changes.
                updateFooterOnScroll();
            }
        });
        loadKnowledgeList();
        adapter = new CourseKnowledgeAdapter(getContext(), knowledgeList);
        adapter.setClazz(clazz);
        adapter.setEditMode(showDivider);
        adapter.setOnKnowledgeCheckListener(verifyListener);
        // The footer starts hidden until the first scroll or collapse re-evaluates it.
        footerView.hide();
        recyclerView.setAdapter(adapter);
        adapter.setOnKnowledgeClickListener(knowledgeListener);
    }

    private String buildTipsKey() {
        return AccountManager.getInstance().getCurrentAccount().getPuid() + "_" + SHOW_TASKS_TIPS_KEY;
    }

    private void updateTipsVisibility() {
        if (shouldShowTips()) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * The stored flag defaults to true when absent. Tips also need a loaded class whose state is
     * not 1, the same state that hides header progress and opens chapters as review.
     */
    private boolean shouldShowTips() {
        boolean noHide = PrefsHelper.getInstance(getContext(), PREF_FILE_PREFIX).getBoolean(buildTipsKey(), true);
        return noHide && clazz != null && clazz.state != 1;
    }

    private void reloadClazz() {
        observeClazz();
    }

    /**
     * Asks the shared view model for the class under studentInClazzFlag. The verify callback calls
     * this method again, which starts another load once a verification finishes. Non-null results
     * replace clazz and refresh the rows, and null results are ignored. Observers are bound to
     * this fragment's lifecycle.
     */
    private void observeClazz() {
        viewModel.loadClazzByMode(studentInClazzFlag, clazz, getActivity(), new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                observeClazz();
            }
        }).observe(this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz != null) {
                    StudentCourseFragment.this.clazz = clazz;
                    refreshChapterStatus();
                }
            }
        });
    }


    /**
     * Matches each chapter of the fresh class to the shown rows by id and copies status,
     * unfinished job count and show status onto them. Rows held in collapsedChildren are not in
     * knowledgeList, so this pass skips them. Redraws afterwards and updates the header and empty
     * view from the new class.
     */
    private void refreshChapterStatus() {
        if (clazz != null) {
            for (Knowledge lK : clazz.course.chapterList) {
                for (Knowledge k : knowledgeList) {
                    if (StringUtils3.isEqual(lK.id, k.id)) {
                        k.status = lK.status;
                        k.jobUnfinishedCount = lK.jobUnfinishedCount;
                        k.setShowStatus(lK.getShowStatus());
                    }
                }
            }
            adapter.notifyDataSetChanged();
            updateHeaderProgress();
            updateEmptyView();
        }
    }

    public void onKnowledgeSelected(final Knowledge knowledge) {
        // The tracking call runs before the fast-click check, so ignored repeat taps are still
        // counted.
        CourseMenuTracker.openStudentChapterDetail();
        if(CommonUtils.isFastClick()){
            return;
        }
        // Top-level rows (layer 1) are section titles and never open. CAN_NOT_LOOK rows are
        // ignored silently.
        if (knowledge == null || knowledge.layer == 1) {
            return;
        }
        if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
            return;
        }
        if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
            String tip;
            // For "time", the message is the resource text, then the begin time, "至" and the end
            // time, each on its own line. Any status other than "close" or "time" falls back to
            // the task message.
            if ("close".equals(knowledge.status)) {
                tip = getContext().getString(R.string.knowledge_is_close);
            } else if ("time".equals(knowledge.status)) {
                tip = getContext().getString(R.string.knowledge_is_time) +
                        "\n" + DateUtils.getDateTimeStr(knowledge.begintime) + "至\n" +
                        DateUtils.getDateTimeStr(knowledge.endtime);
            } else {
                tip = getContext().getString(R.string.knowledge_is_task);
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
            confirmDialog.setMessageText(tip);
            confirmDialog.setConfirmButton(getResources().getString(R.string.common_know), null);
            confirmDialog.show();
        } else {//开始显示章节详情
            // The extras depend on the class. If canStudy is false: isfiled 1 gives "review" with
            // courseId, state 1 gives "review" with clazzId, otherwise "watch" with courseId. If
            // canStudy is true: isfiled 1 gives "review" with courseId, otherwise clazzId with
            // "review" when state is 1 and "student" otherwise. For example, canStudy true,
            // isfiled 0 and state 1 sends clazzId with "review".
            if (!clazz.course.canStudy) {
                Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                intent.putExtra("knowledgeId", knowledge.id);
                intent.putExtra("isMirror", clazz.course.isMirror);

                if (clazz.isfiled == 1) {
                    intent.putExtra("comefrom", "review");
                    intent.putExtra("courseId", clazz.course.id);
                } else if (clazz.state == 1) {
                    intent.putExtra("comefrom", "review");
                    intent.putExtra("clazzId", clazz.id);
                } else {
                    intent.putExtra("comefrom", "watch");
                    intent.putExtra("courseId", clazz.course.id);
                }
                startActivity(intent);
            } else {
                if (clazz.isfiled == 1) {
                    Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                    intent.putExtra("knowledgeId", knowledge.id);
                    intent.putExtra("courseId", clazz.course.id);
                    intent.putExtra("comefrom", "review");
                    intent.putExtra("isMirror", clazz.course.isMirror);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
                    intent.putExtra("knowledgeId", knowledge.id);
                    intent.putExtra("clazzId", clazz.id);
                    intent.putExtra("comefrom", clazz.state == 1 ? "review" : "student");
                    intent.putExtra("isMirror", clazz.course.isMirror);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Needs the popup's input view so its window token can be passed to the input method manager.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing while clazz is null, leaving the list empty. Otherwise it copies the chapter
     * references, so later status updates on these rows also change the class's own chapter
     * objects. Every top-level row is marked expanded, because all children start inside the list.
     */
    private void loadKnowledgeList() {
        if (clazz == null) {
            return;
        }
        knowledgeList.clear();
        knowledgeList.addAll(clazz.course.chapterList);
        for (Knowledge k : knowledgeList) {
            if (k.layer == 1) {
                k.setExpanded(true);
            }
        }
        updateEmptyView();
        updateHeaderProgress();

        // Runs after the list and header are set up, so the target chapter opens over a ready
        // screen.
        if (!StringUtils3.isEmpty(targetKnowledgeId)) {
            openTargetKnowledge();
        }
    }

    private void updateEmptyView() {
        if (knowledgeList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The expanded flag on the row decides the direction, so it must match whether the children
     * are currently in knowledgeList.
     */
    private void toggleKnowledge(int position, Knowledge knowledge) {
        if (knowledge.isExpanded()) {
            collapseKnowledge(position, knowledge);
        } else {
            expandKnowledge(position, knowledge);
        }
    }

    /**
     * Reinserts the stored children right after the parent. For example, a parent at index 3 with
     * two stored children puts them at indexes 4 and 5.
     */
    private void expandKnowledge(int position, Knowledge knowledge) {
        knowledge.setExpanded(true);
        List<Knowledge> hiddenChildren = collapsedChildren.get(knowledge.id);
        knowledgeList.addAll(position + 1, hiddenChildren);
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks from position + 1 and moves each following row with layer > 1 into children, stopping
     * at the next layer-1 row or the list end. For example, with [A(1), a1(2), a2(2), B(1)],
     * collapsing A at 0 removes a1 and a2, stops at B and stores A → [a1, a2].
     */
    private void collapseKnowledge(int position, Knowledge knowledge) {
        List<Knowledge> children = new ArrayList<>();
        knowledge.setExpanded(false);

        int i = 0;
        for (Iterator<Knowledge> iterator = knowledgeList.iterator(); iterator.hasNext(); i++) {
            Knowledge currentK = iterator.next();
            // Rows up to and including the parent are skipped. The index keeps counting after
            // removals, but it is only compared here.
            if (position + 1 > i) {
                continue;
            }
            if (currentK.layer > 1) {
                children.add(currentK);
                iterator.remove();
            } else {
                break;
            }
        }
        collapsedChildren.remove(knowledge.id);
        collapsedChildren.put(knowledge.id, children);
        adapter.notifyDataSetChanged();
        // The list is shorter now, so the footer decision may change.
        updateFooterOnScroll();
    }

    /**
     * Looks up the target id in the class's full chapter list, not only in the shown rows. With
     * sourceType 2, any non-top-level match opens the detail screen, with courseId and "watch"
     * when canStudy is false, or clazzId and "student" when it is true. With other sources,
     * top-level and CAN_NOT_LOOK matches stop the scan, and LOCK matches show a reason dialog (the
     * "time" reason shows only the begin time). All other matches open the detail screen for a
     * result.
     */
    private void openTargetKnowledge() {
        for (Knowledge knowledge : clazz.course.chapterList) {
            if (targetKnowledgeId.equals(knowledge.id)) {
                if (FROM_SOURCE_TWO == sourceType) {
                    //跳入章节详情页面,
                    if (knowledge != null && knowledge.layer != 1) {
                        if (!clazz.course.canStudy) {
                            Intent chapterDetail = new Intent(getContext(), ChapterDetailActivity.class);
                            chapterDetail.putExtra("knowledgeId", knowledge.id);
                            chapterDetail.putExtra("courseId", clazz.course.id);
                            chapterDetail.putExtra("comefrom", "watch");
                            chapterDetail.putExtra("isMirror", clazz.course.isMirror);
                            startActivityForResult(chapterDetail, REQUEST_CHAPTER_DETAIL);
                            continue;
                        } else {
                            Intent chapterDetail = new Intent(getContext(), ChapterDetailActivity.class);
                            chapterDetail.putExtra("knowledgeId", knowledge.id);
                            chapterDetail.putExtra("clazzId", clazz.id);
                            chapterDetail.putExtra("comefrom", "student");
                            chapterDetail.putExtra("isMirror", clazz.course.isMirror);
                            startActivityForResult(chapterDetail, REQUEST_CHAPTER_DETAIL);
                            continue;
                        }
                    } else {
                        break;
                    }

                } else {
                    if (knowledge != null && knowledge.layer != 1
                            && knowledge.getShowStatus() != KnowledgeShowStatus.CAN_NOT_LOOK) {

                        if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
                            String tip;
                            if ("close".equals(knowledge.status)) {
                                tip = getContext().getString(R.string.knowledge_is_close);
                            } else if ("time".equals(knowledge.status)) {
                                tip = getContext().getString(R.string.knowledge_is_time) +
                                        DateUtils.getDateTimeStr(knowledge.begintime);
                            } else {
                                tip = getContext().getString(R.string.knowledge_is_task);
                            }
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                            dialog.setTitle("提示").setMessage(tip);
                            dialog.setPositiveButton("确定", null);
                            AlertDialog dialog1 = dialog.show();
                            PopupManager.getInstance().addDialog(dialog1);
                            break;
                        } else {
                            if (!clazz.course.canStudy) {
                                Intent chapterDetail = new Intent(getContext(), ChapterDetailActivity.class);
                                chapterDetail.putExtra("knowledgeId", knowledge.id);
                                chapterDetail.putExtra("courseId", clazz.course.id);
                                chapterDetail.putExtra("comefrom", "watch");
                                chapterDetail.putExtra("isMirror", clazz.course.isMirror);
                                startActivityForResult(chapterDetail, REQUEST_CHAPTER_DETAIL);
                                continue;
                            } else {
                                Intent chapterDetail = new Intent(getContext(), ChapterDetailActivity.class);
                                chapterDetail.putExtra("knowledgeId", knowledge.id);
                                chapterDetail.putExtra("clazzId", clazz.id);
                                chapterDetail.putExtra("comefrom", "student");
                                chapterDetail.putExtra("isMirror", clazz.course.isMirror);
                                startActivityForResult(chapterDetail, REQUEST_CHAPTER_DETAIL);
                            }
                            continue;
                        }
                    } else {
                        break;
                    }
                }

            }
        }
    }


    /**
     * Tracing starts before super.onCreate and ends after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(StudentCourseFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(StudentCourseFragment.class.getName());
    }

    /**
     * Any result for the target-chapter launch finishes the host activity, whatever resultCode is.
     * Leaving the detail screen therefore also leaves this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAPTER_DETAIL) {//章节详情返回
            getActivity().finish();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(StudentCourseFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_student_course, container, false);
        Bundle args = getArguments();
        // Registration comes before the pendingClazzHolder check. EventBus delivers a stored
        // sticky CourseEvent to onDataRecieve while registering on the main thread, which fills
        // the holder in time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (pendingClazzHolder != null) {
            clazz = pendingClazzHolder.getClazz();
            // An event without a class shows "参数错误" and finishes the host activity.
            if (clazz == null) {
                ToastUtils2.showToast(getContext(), "参数错误");
                getActivity().finish();
            }
        }
        if (args != null) {
            sourceType = args.getInt("from", 0);
            targetKnowledgeId = args.getString("knowledgeId");
            studentInClazzFlag = args.getInt("whetherStudentInClazz");
            showDivider = args.getBoolean("showDivider", true);
            // initView runs only when arguments exist, so views and the list are built once per
            // created view.
            justCreated = true;
            initView(rootView);
        } else {
            ToastUtils2.showToast(getContext(), "参数错误");
            getActivity().finish();
        }
        // Scoped to the activity, so the same view model instance is shared with the host activity
        // and any other fragment that asks it for this class.
        viewModel = ViewModelProviders.of(getActivity()).get(StudentCourseViewModel.class);
        NBSFragmentSession.fragmentOnCreateViewEnd(StudentCourseFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseFragment");
        return rootView;
    }

    /**
     * Sticky and on the main thread. It only stores the holder, and onCreateView reads it. An
     * event arriving after the view exists does not redraw anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDataRecieve(CourseEvent holder) {
        if (holder != null) {
            pendingClazzHolder = holder;
        }
    }

    @Override
    public void onDestroy() {
        // Clears every sticky event on the default bus, not only CourseEvent, so a later screen
        // does not pick up this class.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(StudentCourseFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseFragment");
        super.onResume();
        // The first resume after onCreateView skips the reload. Every later resume fetches the
        // class again and refreshes the row status.
        if (!justCreated) {
            reloadClazz();
        } else {
            justCreated = false;
        }
        NBSFragmentSession.fragmentSessionResumeEnd(StudentCourseFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseFragment");
    }

    /**
     * Scrolls only when the first unfinished row is past index 2, so rows already near the top are
     * left alone. The + 1 skips the header at adapter position 0. For example, index 5 scrolls
     * adapter position 6 to the top. stackFromEnd stays set afterwards.
     */
    private void scrollToUnfinishedJob() {
        int index = findFirstUnfinishedJobIndex();
        if (index > 2) {
            layoutManager.scrollToPositionWithOffset(index + 1, 0);
            layoutManager.setStackFromEnd(true);
        }
    }

    /**
     * Returns the first shown row whose show status is JOB_NOT_OVER with a positive unfinished
     * count, or -1 if there is none. Children of collapsed rows are not searched.
     */
    private int findFirstUnfinishedJobIndex() {
        for (int i = 0; i < knowledgeList.size(); i++) {
            Knowledge k = knowledgeList.get(i);
            KnowledgeShowStatus status = k.getShowStatus();
            if (status == KnowledgeShowStatus.JOB_NOT_OVER && k.jobUnfinishedCount > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the check URL from the class chatid, the chapter id, the typed code and the account
     * puid, then sends it asynchronously. A "success" status closes the popup and tells the host
     * activity the chapter was verified. Any other status shows "验证码错误" and loads a new image,
     * which also clears the typed code. An empty body or a parse error only hides the loading
     * view.
     */
    private void submitVerify(String courseCode, String knowledgeId) {
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.buildVerifyCodeUrl(clazz.chatid, knowledgeId,
                courseCode, AccountManager.getInstance().getCurrentAccount().getPuid());
        ApiClient.getRetrofit(ApiHosts.baseUrl)
                .a(CourseApi.class).fetchRawBody(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Hidden before the isAdded check, so the loading view is cleared even
                        // when the response is dropped.
                        loadingView.setVisibility(View.GONE);
                        try {
                            if (response.isSuccessful()) {
                                if(!isAdded()){
                                    return;
                                }
                                ResponseBody body = response.body();
                                if (body != null) {
                                    String json = body.string();
                                    if (StringUtils2.isNotEmpty(json)) {
                                        JSONObject jsonObject = new JSONObject(json);
                                        String status = jsonObject.optString("status");
                                        if ("success".equals(status)) {
                                            hideKeyboard(verifyInput);
                                            verifyPopup.dismiss();
                                            // Only the two known host activity types are notified.
                                            // Under any other host, a successful check just closes
                                            // the popup.
                                            if (getContext() instanceof StudentCourseActivity) {
                                                ((StudentCourseActivity) getContext()).onChapterVerified();
                                            } else if (getContext() instanceof StudentCurriculumCourseActivity) {
                                                ((StudentCurriculumCourseActivity) getContext()).onChapterVerified();
                                            }
                                        } else {
                                            errorTip.setText("验证码错误");
                                            errorTip.setVisibility(View.VISIBLE);
                                            loadCodeImage(codeImageUrl);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Compares visible rows with the content size. For example, with 10 items, 1 header and 1
     * footer, originLastItemIndex is 8 and contentSize is 11. Rows 0 to 5 visible gives 5, so the
     * footer shows. Rows 0 to 9 visible gives 9, and since 8 <= 9 the footer hides.
     */
    private void updateFooterOnScroll() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int endPosition = layoutManager.findLastVisibleItemPosition();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int originLastItemIndex = recyclerView.getOriginAdapter().getItemCount() - recyclerView.getHeaderCount() - recyclerView.getFooterCount();
        int contentSize = recyclerView.getOriginAdapter().getItemCount() + recyclerView.getHeaderCount();
        int visibleContentSize = (endPosition - firstPosition);
        if (contentSize != visibleContentSize && (originLastItemIndex <= visibleContentSize || endPosition == -1)) {
            footerView.hide();
        } else {
            footerView.show();
        }
        // When the first visible position is 0 or 1, the host activity is told the list is at its
        // top. Only the two known host types are notified.
        if (firstPosition <= 1) {
            if (getContext() instanceof StudentCourseActivity) {
                ((StudentCourseActivity) getActivity()).onListScrolledToTop();
            } else if (getContext() instanceof StudentCurriculumCourseActivity) {
                ((StudentCurriculumCourseActivity) getActivity()).onListScrolledToTop();
            }

        }
    }

    /**
     * Progress is hidden for filed classes (isfiled 1), for state 1 and for courses with no jobs.
     * Otherwise it shows finished out of total, for example 3 of 10 jobs.
     */
    private void updateHeaderProgress() {
        if (clazz.isfiled == 1 || clazz.state == 1) {
            headerView.hide();
        } else {
            Course clazzCourse = clazz.course;
            int jobCount = clazzCourse.jobcount;
            if (jobCount == 0) {
                headerView.hide();
            } else {
                headerView.setJobProgress(clazzCourse.jobFinishCount, jobCount);
                headerView.show();
            }
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(StudentCourseFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(StudentCourseFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(StudentCourseFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseFragment");

    }


    /**
     * Only reports the visibility change to tracing before the normal handling.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, StudentCourseFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);

    }
}
