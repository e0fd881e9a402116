/*
 * Runs the notice composer: it reuses the note editor but puts a receiver bar, a title field and
 * the HTML editor web view into one scroll view. onCreateView creates layoutHelper, lets the
 * superclass build its views, inserts the notice layout into bottomView and calls initView.
 * initView binds the views, reads the arguments and wires the listeners. onActivityCreated then
 * gives layoutHelper the presenter and the bound views. Actions from the receiver bar, the title
 * and the bottom toolbar all go to one optional NoticeListener. Attachment choices are routed by
 * string resource id to web pages, media choosers or the superclass.
 */
package app.course.select;

import android.arch.lifecycle.Observer;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeScrollView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.editor.StringCallback;
import app.live.EditorUpdateManager;
import note.editor.NoteEditorFragment;
import app.api.ApiUrls;
import app.account.RealNameAuthHelper;
import app.datalist.ListRequestCodes;
import note.detail.LocalNoteHelper;
import app.notice.model.BitmapSizeParams;
import app.window.controller.ServiceHub;
import app.image3.PreferenceUtils;
import app.image3.VideoUploadHelper;
import app.event.report.EventReporter;
import app.main.util.input.KeyboardUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 消息编辑页面
 */
public class NoticeHtmlEditorFragment extends NoteEditorFragment {

    private NoticeScrollView noticeScrollView;
    private View titleLayout;
    private ViewNoticeReceiver noticeReceiver;
    private EditText titleEditText;
    private View coverView;

    private boolean allowDrag;//是否允许拖动收件人栏
    private boolean canChangeReceiver;//是否允许更改收件人
    private boolean showCc;//是否支持抄送
    private boolean showReplyMode;//是否支持回复模式
    /**
     * Compared with each new focus state so the bottom panel's secondary views are toggled only on
     * a real change; onEditorLayoutChanged also reads it to decide whether to scroll.
     */
    private boolean editorFocused;//编辑器当前是否处于焦点状态
    /**
     * Stored when a drag starts, because the drop callback only gets x and y and still has to pass
     * the dragged view's size to moveReceiver.
     */
    private int dragX;//被拖动控件的宽度
    private int dragY;//被拖动控件的高度
    /**
     * Makes the title-edit event report fire once per fragment instance, on the first edit only.
     */
    private boolean titleChanged = false;//用户通知标题是否做了修改

    /**
     * Created in onCreateView and given its collaborators in onActivityCreated, so it is not
     * usable before those run.
     */
    private LocalNoteHelper layoutHelper;
    private ArrayList<NoticeInfo> notices;
    /**
     * Optional; every forwarding callback checks it for null before calling it.
     */
    private NoticeListener listener;

    private void chooseCourseKnowledge() {
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("5");
        Bundle args = new Bundle();
        args.putParcelable("attachs", redPaperParam);
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        // Passes this fragment and a request code so the chosen result comes back to this
        // fragment.
        ServiceHub.getShareHelper().openRedPaperForResult(hostActivity, this, args, 65346);
    }


    private void openTeachingCalendar() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://school.example/newGrade/createGrade?&appType=2");
        params.setUseClientTool(1);
        // The post fields come from buildRequestParams. Its request code is also used by
        // openCloudResource, openQaPage and openSignInPage, so a result cannot be told apart by
        // its code alone.
        params.setPostFields(buildRequestParams());
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        ServiceHub.getSessionHelper().openWebViewerForResult(getActivity(), this, args, 65320);
    }

    /**
     * 需要实名认证后才能继续
     */
    private void sendPendingUpload() {
        // openHelpPage runs only from onConfirm, after the certification step confirms; if it does
        // not confirm, nothing opens.
        RealNameAuthHelper.requireCertify(hostActivity, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openHelpPage();
            }
        });
    }
    
    private void openCloudResource() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.productAnswerViewUrl(hostActivity, 2));
        params.setUseClientTool(1);
        params.setPostFields(buildRequestParams());
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        ServiceHub.getSessionHelper().openWebViewerForResult(getActivity(), this, args, 65320);
    }

    /**
     * 打开提问界面
     */
    private void openQaPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddQuestionUrl(hostActivity, 2));
        params.setPostFields(buildRequestParams());
        // Unlike the other web pages, this one uses client tool mode 2, not 1.
        params.setUseClientTool(2);
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        ServiceHub.getSessionHelper().openWebViewerForResult(getActivity(), this, args, 65320);
    }

    private void openSignInPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.produceSignViewUrl(hostActivity, 2));
        params.setUseClientTool(1);
        params.setPostFields(buildRequestParams());
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        ServiceHub.getSessionHelper().openWebViewerForResult(getActivity(), this, args, 65320);
    }



    private void initListeners() {
        // Uses the flags initView read from the arguments, so it has to run after that read;
        // without arguments all three stay false.
        noticeReceiver.configure(allowDrag, canChangeReceiver, showCc);

        noticeReceiver.setReceiverListener(new ViewNoticeReceiver.ReceiverListener() {
            @Override
            public void onPersonSelected(ContactPersonInfo person) {
                if (listener != null) {
                    listener.onPersonSelected(person);
                }
            }

            @Override
            public void onClazzSelected(Clazz clazz) {
                if (listener != null) {
                    listener.onClassSelected(clazz);
                }
            }

            @Override
            public void onClearAll() {
                if (listener != null) {
                    listener.onContentChanged();
                }
            }

            @Override
            public void onFocusChanged(boolean isFocus) {
                if (listener != null) {
                    // Toolbar action codes: 0 means the receiver bar gained focus and 1 that it
                    // lost focus; the bottom bar sends 2 for remind and 3 for reply mode.
                    listener.onToolbarAction(isFocus ? 0 : 1);
                }
            }

            @Override
            public void onOffsetChanged(int verticalOffset) {
                // Keeps the receiver bar's inner offset changes in view by scrolling the shared
                // scroll view by the same amount.
                noticeScrollView.smoothScrollBy(0, verticalOffset);
            }
        });


        titleEditText.addTextChangedListener(new TextWatcher() {
            // Title length just before the edit; afterTextChanged compares it with the new length.
            private int lastCount = 0;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastCount = s.toString().length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (!titleChanged) {
                    EventReporter.reportEvent2057();//用户标题编辑统计
                    titleChanged= true;
                }
                if (null != s) {
                    String sub = s.toString();
                    // Cuts an over-long title back to 128 chars and puts the cursor at the end;
                    // pasting to 130 chars keeps the first 128. The setText call re-enters this
                    // watcher with 128 chars, which passes the check, so it does not loop.
                    if (sub.length() > 128) {
                        titleEditText.setText(sub.substring(0, 128));
                        titleEditText.setSelection(128);
                        CharSequence AtmostTen = "最多128个字哦";
                        ToastUtils2.showToast(hostActivity, AtmostTen);
                    }
                }
                if (s != null) {
                    int count = s.toString().length();
                    boolean isChange = false;
                    // True for every edit except one where the title is empty both before and
                    // after, so edits such as 0→3, 3→0 and 3→4 all notify the listener.
                    if ((lastCount == 0 && count > 0)
                            || (lastCount > 0 && count == 0)
                            || (lastCount > 0 && count > 0)) {
                        isChange = true;
                    }
                    if (isChange && listener != null) {
                        listener.onContentChanged();
                    }
                }
            }
        });
    }

    private void initView(View view) {
        // Every view is looked up inside the view passed in, which onCreateView supplies as
        // bottomView with the notice layout already inserted.
        noticeScrollView = (NoticeScrollView) view.findViewById(com.gartetor.R.id.scrollView);
        noticeReceiver = (ViewNoticeReceiver) view.findViewById(com.elnoren.mobile.R.id.view_receiver);
        titleLayout = view.findViewById(com.elnoren.mobile.R.id.ll_title);
        titleEditText = (EditText) view.findViewById(com.elnoren.mobile.R.id.et_title);
        coverView = view.findViewById(com.elnoren.mobile.R.id.view_cover);
        editorWebView = (EditorWebView) view.findViewById(com.elnoren.mobile.R.id.wv_editor);
        editorWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                // Acts only on a real focus change, and waits 100 ms before toggling the bottom
                // panel's secondary views. The cast relies on createRecordHelper having made
                // editorModel a NoticeEditorBottomFragment.
                if (editorFocused != hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (editorModel != null) {
                                ((NoticeEditorBottomFragment) editorModel).setSecondaryViewsVisible(hasFocus);
                            }
                        }
                    }, 100);
                }
                editorFocused = hasFocus;
                // Focusing the editor clears the receiver bar's focus, so only one input area is
                // active at a time.
                if (hasFocus) {
                    noticeReceiver.resetFocus();
                }
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            allowDrag = bundle.getBoolean("allowDrag");
            canChangeReceiver = bundle.getBoolean("canChangeReceiver");
            showCc = bundle.getBoolean("showCc");
            showReplyMode = bundle.getBoolean("showReplyMode");
            String title = bundle.getString("notice_title", "");
            // The prefilled title is set before initListeners attaches the text watcher, so it
            // neither reports a title edit nor signals a content change.
            titleEditText.setText(title);
        }

        // Superclass flag; leaving it true makes the picture and album choices query the
        // document's current image ids before opening a chooser.
        isChanged = true;

        initListeners();


        // On drop, moves the receiver bar to the drop point using the size saved when the drag
        // started.
        noticeScrollView.setDropListener((x, y) -> noticeReceiver.moveReceiver(x, y, dragX, dragY));

        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Like the editor, focusing the title clears the receiver bar's focus.
                if (hasFocus) {
                    noticeReceiver.resetFocus();
                }
            }
        });
    }

    public String getTitleText() {
        // The title as typed; the watcher keeps it to at most 128 chars.
        return titleEditText.getText().toString();
    }

    @Override
    public void onRecordStart() {
        // Shows bottom panel 2, passing whether reply mode is allowed, then opens the keyboard and
        // focuses the editor through its JavaScript.
        if (editorModel != null) {
            ((NoticeEditorBottomFragment) editorModel).setPanelVisible(2, showReplyMode);
        }
        KeyboardUtils.showSoftInput(editorWebView);
        editorPresenter.executeJs("zss_editor.focusEditor()");
    }

    @Override
    public void onRecordStop() {
        // The 300 ms delay gives the editor time to settle before its JavaScript scrolls to the
        // cursor.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editorPresenter.executeJs("zss_editor.clientscrollToCursorPos()");
            }
        }, 300);
        editorPresenter.getAllImageId().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = GsonProvider.getGson();
                    Type type = new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> infos = gson.fromJson(s, type);
                    if (infos != null) {
                        // Lets the attachment limit grow with the images already in the document;
                        // with 3 images present the limit becomes 23.
                        MAX_ATTACHMENTS = 20 + infos.size();
                    }
                }
            }
        });
    }

    @Override
    public void onEditorLayoutChanged() {
        super.onEditorLayoutChanged();
        // Scrolls to the cursor only while the editor has focus, so layout changes during title or
        // receiver edits leave the scroll position alone.
        if (editorFocused) {
            editorPresenter.executeJs("zss_editor.clientscrollToCursorPos()");
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands layoutHelper the presenter and the web view and scroll view that initView bound.
        layoutHelper.attachPresenter(editorPresenter);
        layoutHelper.attachEditorView(editorWebView);
        layoutHelper.attachScrollView(noticeScrollView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutHelper = new LocalNoteHelper();
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching. The superclass's web view is then taken out of bottomView
        // and this layout is put first in its place, so initView binds the web view found in the
        // notice layout. The superclass's contentView is still returned as the root.
        View editorLayout = inflater.inflate(com.elnoren.mobile.R.layout.layout_notice_editor, container, false);
        ((ViewGroup) bottomView).removeView(editorWebView);
        ((ViewGroup) bottomView).addView(editorLayout, 0);
        initView(bottomView);
        return contentView;
    }

    @Subscribe
    public void onStartDragReveiver(BitmapSizeParams params) {
        // Event-bus events reach every subscriber, so only drags started in this fragment's host
        // activity are handled.
        if (params.getContext() == hostActivity) {
            dragX = params.getWidth();
            dragY = params.getHeight();
            // The drop point is worked out by the receiver bar from the dragged bitmap's size and
            // passed to the scroll view, which starts the drag.
            Point point = noticeReceiver.getDropPoint(dragX, dragY);
            noticeScrollView.startDrag(params.getBitmap(),point);
        }
    }

    @Override
    public String getEditorUrl() {
        // Loads the notice variant of the editor page from EditorUpdateManager.
        return EditorUpdateManager.getInstance(getContext()).getNoticeUrl();
    }

    @Override
    public void createRecordHelper() {
        // Every other cast of editorModel to NoticeEditorBottomFragment in this class relies on
        // this assignment.
        editorModel = new NoticeEditorBottomFragment();
        ((NoticeEditorBottomFragment) editorModel).setListener(new NoticeEditorBottomFragment.NoticeEditorBottomListener() {
            @Override
            public void onRemindClick() {
                if (listener != null) {
                    listener.onToolbarAction(2);
                }
            }

            @Override
            public void onReplyModeClick() {
                if (listener != null) {
                    listener.onToolbarAction(3);
                }
            }

            @Override
            public void onBarsVisibilityChanged(boolean mainBarVisibility) {
                // The cover view is shown exactly while the main bar is visible, and the listener
                // is told of the same state.
                coverView.setVisibility(mainBarVisibility ? View.VISIBLE : View.GONE);
                if (listener != null) {
                    listener.onReceiverModeChanged(mainBarVisibility);
                }
            }

            @Override
            public void onPanelStateChanged(boolean showPanel) {
                if (showPanel) {
                    KeyboardUtils.showSoftInput(editorWebView);
                } else {
                    KeyboardUtils.hideSoftInput(editorWebView);
                }
            }

            @Override
            public void onContentSaved(String content) {
                // Inserts the returned HTML at the cursor, then saves an undo point so the
                // insertion can be undone.
                if (editorPresenter != null) {
                    editorPresenter.insertHtml(content);
                    editorPresenter.undoManagerSave();
                }
            }
        });
    }

    @Override
    public void removeMarkTime(int height) {
        // Web view height in pixels is the content height times the view's scale; content 500 at
        // scale 1.5 gives 750 px.
        int editorHeight = (int) (height * editorWebView.getScale());
        ViewGroup.LayoutParams layoutParams = editorWebView.getLayoutParams();
        layoutParams.height = editorHeight;
        editorWebView.setLayoutParams(layoutParams);
    }

    @Override
    public void scrollToCursor(final int cursorY, int contentHeight) {
        // Resizes the editor to fit its content first; the scroll check then runs 10 ms later,
        // after the new height has been laid out.
        final int editorHeight = (int) (contentHeight * editorWebView.getScale());

        ViewGroup.LayoutParams layoutParams = editorWebView.getLayoutParams();
        layoutParams.height = editorHeight;
        editorWebView.setLayoutParams(layoutParams);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check is posted with a delay, so it returns early if the activity was
                // destroyed in the meantime.
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }
                int scrollY = noticeScrollView.getScrollY(); //当前ScrollView向上滚动的距离
                int svHeight = noticeScrollView.getMeasuredHeight();

                // Cursor position in scroll view coordinates is the receiver bar height plus the
                // scaled cursor y plus the title bar height. With a bar of 100, a title of 80 and
                // cursor 400 at scale 2, that gives 980; with scrollY 200 and a view height of
                // 600, deltaY is 780, so the view scrolls by 180.
                int cursorPosY = noticeReceiver.getMeasuredHeight() + (int) (cursorY * editorWebView.getScale()) + titleLayout.getMeasuredHeight();
                int deltaY = cursorPosY - scrollY;
                if (deltaY > svHeight) {
                    noticeScrollView.smoothScrollBy(0, deltaY - svHeight);
                }
            }
        }, 10);
    }

    public void addAttachment(StringCallback callback) {
        // Delegates to the presenter, which calls the callback back with the string it produces.
        editorPresenter.contrastAllData(callback);
    }

    public void addReceiver(SelPersonInfo person) {
        // true adds the person to the receiver bar, and false removes them.
        noticeReceiver.setPersonInfo(true, person);
    }

    public void removeReceiver(SelPersonInfo person) {
        noticeReceiver.setPersonInfo(false, person);
    }

    public void setListener(NoticeListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to receive content changes, numbered toolbar actions (0–3), receiver
     * selections and receiver-mode changes.
     */
    public interface NoticeListener {

        void onContentChanged();

        void onToolbarAction(int action);

        void onClassSelected(Clazz clazz);

        void onPersonSelected(ContactPersonInfo person);

        void onReceiverModeChanged(boolean mainBarVisibility);
    }


    @Override
    public void onAttachTypeSelected(int type, boolean isSelect) {
        // A stored flag marks a running video upload. The video choice is checked first; while an
        // upload runs, every other type, including those handled by the superclass, only shows a
        // wait toast.
        boolean uploadState = (boolean) PreferenceUtils.get(hostActivity, "UPLOADTASKSTATE", false);
        if (type == com.elnoren.mobile.R.string.attach_video) {
            if (uploadState) {//上传中,弹框查看
                VideoUploadHelper.resumeUpload(hostActivity, contentView);
            } else {
                VideoUploadHelper.openVideoSelector(hostActivity);
            }
        } else if (uploadState) {
            ToastUtils2.showToast(hostActivity,"视频上传中,请稍后...");
        } else if (type == com.elnoren.mobile.R.string.attach_picture) {

            // With 20 images present and a limit of 20, a toast is shown instead of the picture
            // chooser. If the image id JSON is empty, nothing opens.
            if (isChanged) {
                editorPresenter.getAllImageId().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        if (!TextUtils.isEmpty(s)) {
                            Gson gson = GsonProvider.getGson();
                            Type type = new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                            }.getType();
                            ArrayList<String> infos = gson.fromJson(s, type);
                            if (infos.size() >= MAX_ATTACHMENTS) {
                                ToastUtils2.showToastRes(hostActivity, com.elnoren.mobile.R.string.choose_pic_max_count_tip);
                            } else {
                                openMediaChooser(0);
                            }
                        }
                    }
                });
            } else {
                openMediaChooser(0);
            }

        } else if (type == com.elnoren.mobile.R.string.attach_qa) {
            openQaPage();
        } else if (type == com.elnoren.mobile.R.string.attach_red_packet) {
            chooseCourseKnowledge();
        } else if (type == com.elnoren.mobile.R.string.attach_live) {
            sendPendingUpload();
        } else if (type == com.elnoren.mobile.R.string.attach_sign_in) {
            openSignInPage();
        } else if (type == com.elnoren.mobile.R.string.attach_preemptive_answer) {
            openCloudResource();
        } else if (type == com.elnoren.mobile.R.string.attach_grade) {
            openTeachingCalendar();
        } else if (type == com.elnoren.mobile.R.string.attach_aubum) {
            if (isChanged) {
                editorPresenter.getAllImageId().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        if (!TextUtils.isEmpty(s)) {
                            Gson gson = GsonProvider.getGson();
                            Type type = new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                            }.getType();
                            ArrayList<String> infos = gson.fromJson(s, type);
                            // Stores the current image count for the album chooser, which opens in
                            // mode 2; the picture choice uses mode 0.
                            mSelectedImageCount = infos.size();
                            openMediaChooser(2);
                        }
                    }
                });
            } else {
                openMediaChooser(2);
            }
        } else {
            // Any type not handled here goes to the note editor's own handling.
            super.onAttachTypeSelected(type, isSelect);
        }
    }
}
