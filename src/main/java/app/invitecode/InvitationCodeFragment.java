/*
 * Screen where the user enters an invite code, submits it to InviteCodeManager and acts on the
 * numeric result: it opens a follow-up screen, updates the account, returns a result to the host,
 * or shows a toast. The lifecycle order matters: onCreate reads the launch arguments,
 * onViewCreated binds the views, and onActivityCreated wires the listeners and the LiveData
 * observers that use those views. InviteRepository supplies the prefilled code and the recent-code
 * chips; each chip fills the field and submits. Results from screens started for a request code
 * come back through onActivityResult, which finishes the host activity with the result data.
 */
package app.invitecode;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.ValidateCodeParams;
import com.elnoren.mobile.login.model.InviteHistory;
import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.widget.WordWrapView;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResultData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.base.BaseFragment;
import account.AccountMatcher;
import app.contacts.ContactManager;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.AppLifecycleManager;
import app.list.KeyboardUtils;
import app.core.util.lang.StringUtil;
import app.core.base.util.DisplayUtils;
import errors.ErrorMessages;
import app.util2.ToastUtils2;
import app.net.Resource2;
import app.invite.InviteRepository;
import app.api.reader.init.ReaderInitializer;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.async.AsyncCallback;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填写学校邀请码
 */

@NBSInstrumented
public class InvitationCodeFragment extends BaseFragment implements View.OnClickListener, CToolbar.OnActionClickListener, KeyboardUtils.FullScreenListener {
    /**
     * setupView compares fromWhere with this value; only this value shows the toolbar's back
     * action, which is the only way to cancel through onActionClick.
     */
    public static final String HOME_UPDATE_SOURCE = "home_update";
    /**
     * Overwritten from the "fromWhere" argument in onCreate, and forwarded to the validation
     * screen when it is not empty.
     */
    public String fromWhere = "";

    /* 账号类型，由启动参数传入 */
    public int accountType = -1;
    public NBSTraceUnit _nbs_trace;

    public CToolbar toolbar;
    public EditText inviteInput;
    public ImageView clearBtn;
    public Button submitBtn;
    public View loadingView;
    public View rlRecent;
    public ImageView ivDeleteRecent;
    public WordWrapView wordWrapView;

    /**
     * Read from the arguments in onCreate and passed unchanged to fetchInviteCodeResult.
     */
    public int mustBindHome;
    /**
     * Shows the clear button only while the field has text. Programmatic setText calls also
     * trigger it, so tapping clear or prefilling from observeInviteText keeps the button in step
     * with the field.
     */
    public final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Installed on the input by setupView. It rejects any insertion containing a character in the
     * pattern's ranges and tells the user with a toast.
     */
    public final InputFilter emojiFilter = new InputFilter() {
        public final Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udd00-\ud83e\udfff]|[\u2600-\u27ff]",
                /* CASE_INSENSITIVE | UNICODE_CASE */ 66
        );

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The matcher runs over the whole source rather than only start..end, so a match
            // anywhere in the inserted text rejects all of it.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                ToastUtils2.show(
                        AppLifecycleManager.getInstance().getApplication(),
                        R.string.string_home_invite_record_not_support_emoji
                );
                // Returning an empty string replaces the inserted text with nothing: pasting "ab"
                // plus an emoji inserts nothing at all. The toast uses the application context, so
                // it does not depend on this fragment's activity.
                return "";
            }
            // Under the InputFilter contract, null keeps the inserted text unchanged.
            return null;
        }
    };

    /**
     * Used by the history chips. Empty codes are ignored. The cursor moves to the end of the text,
     * then the code is submitted through onClick(submitBtn), so the analytics event, submit and
     * keyboard hide all run as if the button had been tapped.
     */
    private void fillInviteCode(String code) {
        if (StringUtil.isNotEmpty(code)) {
            inviteInput.setText(code);
            inviteInput.setSelection(code.length());
            onClick(submitBtn);
        }
    }

    /**
     * Builds one single-line chip for the recent-code list. Long codes are cut with an ellipsis at
     * the end.
     */
    private View createHistoryItem(String code) {
        TextView textView = new TextView(getContext());
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getResources().getColor(R.color.normal_gray));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.group_search_input_bg);
        textView.setText(code);
        // Each chip captures its own code; tapping it fills the field and submits immediately.
        textView.setOnClickListener(v -> fillInviteCode(code));
        // The padding is given in dp and converted to pixels, so the chips keep the same size
        // across screen densities.
        int horizontalPadding = DisplayUtils.dp2px(getContext(), 12);
        int verticalPadding = DisplayUtils.dp2px(getContext(), 5.5f);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return textView;
    }

    /**
     * Called at submit time, before the server has answered, so the code is recorded whatever the
     * outcome. When the repository reports TRUE, the history observer is registered again to
     * redraw the chips.
     */
    private void watchCodeValidity(String code) {
        InviteRepository.addInviteHistory(code).observe(this, valid -> {
            if (valid == Boolean.TRUE) {
                observeRecentHistory();
            }
        });
    }

    /**
     * Only when sysId is "PcxMeet" and the code is not empty is the trimmed code stored as the
     * latest invite code.
     */
    private void handleExternalCode(String sysId, String code) {
        if ("PcxMeet".equals(sysId) && StringUtil.isNotEmpty(code)) {
            InviteRepository.saveInviteCode(code.trim());
        }
    }

    /**
     * Shows the recent panel with one chip per entry when the list is non-empty, and hides it for
     * null or an empty list. The observer is bound to this fragment's lifecycle.
     */
    private void observeRecentHistory() {
        InviteRepository.getInviteHistory().observe(this, invites -> {
            if (invites != null && !invites.isEmpty()) {
                showHistory(invites);
                rlRecent.setVisibility(View.VISIBLE);
            } else {
                rlRecent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Used for result 3. The fragment stays open and leaves the rest of the handling to
     * AccountManager.
     */
    private void resetAccount() {
        AccountManager.getInstance().handleNotLoggedIn();
    }

    /**
     * Runs from onActivityCreated, after onViewCreated has bound every view field; calling it
     * earlier would touch null views.
     */
    private void setupView() {
        toolbar.getBottomLine().setVisibility(View.GONE);
        // Any fromWhere other than HOME_UPDATE_SOURCE hides the back action, leaving the user no
        // toolbar way to cancel.
        if (StringUtils3.isEmpty(fromWhere) || !fromWhere.equals(HOME_UPDATE_SOURCE))
            toolbar.getLeftAction().setVisibility(View.GONE);
        else
            toolbar.getLeftAction().setVisibility(View.VISIBLE);

        inviteInput.requestFocus();
        inviteInput.addTextChangedListener(inputWatcher);
        // setFilters replaces the whole filter array, so emojiFilter is the only filter left on
        // the field.
        inviteInput.setFilters(new InputFilter[]{emojiFilter});
        loadingView.setVisibility(View.GONE);
        KeyboardUtils.addKeyboardListener(getActivity(), this);
        // The prefill and history observers are registered last, after the watcher and filter are
        // installed, so prefilled text also updates the clear button.
        observeInviteText();
        observeRecentHistory();
    }

    /**
     * Prefills the field from the repository's latest code with the cursor at the end. An empty or
     * null value clears the field instead.
     */
    private void observeInviteText() {
        InviteRepository.loadLatestInviteCode().observe(this, inviteCode -> {
            if (StringUtil.isNotEmpty(inviteCode)) {
                inviteInput.setText(inviteCode);
                inviteInput.setSelection(inviteInput.length());
            } else {
                inviteInput.setText("");
            }
        });
    }

    /**
     * Validates the typed code with the server and routes on result.getResult(). Only the loading,
     * success and error states of the resource are handled.
     */
    private void submitInviteCode() {
        final String inviteText = inviteInput.getText().toString();
        // 邀请码不能为空
        if (StringUtils3.isEmpty(inviteText)) {
            ToastUtils2.show(getActivity(), R.string.inviteCode_cannot_empty);
            return;
        }
        watchCodeValidity(inviteText);
        InviteCodeManager.getInstance()
                .fetchInviteCodeResult(this, inviteText, accountType, 0, mustBindHome, new Observer<Resource2<InviteCodeResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<InviteCodeResult> resource) {
                        // While loading, the overlay shows the validating text; every later branch
                        // hides it again.
                        if (resource.isLoading()) {
                            ((TextView) loadingView.findViewById(R.id.tvLoading)).setText(R.string.validating);
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            InviteCodeResult result = resource.data;
                            switch (result.getResult()) {
                                case 0: //非法情况,错误
                                    int errorCode = result.getErrorCode();
                                    if (errorCode == -2) {// 进入邀请码验证页面
                                        // The unit account for the validation screen is built from
                                        // the result's new unit fields; the numeric id becomes a
                                        // string by concatenation.
                                        Account unitInfo = new Account();
                                        unitInfo.setUid("" + result.getData().getNewfid());
                                        unitInfo.setDxfid(result.getData().getNewdxfid());
                                        unitInfo.setSchoolname(result.getData().getNewfname());
                                        InviteCodeManager.getInstance().startValidInvitationCode(getActivity(),
                                                unitInfo, result.getData().getLoginid(), inviteText);
                                        getActivity().finish();
                                    } else if (errorCode == -3) {
                                        ToastUtils2.show(getContext(), result.getErrorMsg());
                                        getActivity().finish();
                                        // The toast is shown first, then the activity finishes,
                                        // then the user is logged out.
                                        AccountManager.getInstance().logout();
                                    } else if (errorCode == -4) {
                                        ToastUtils2.show(getContext(), result.getErrorMsg());
                                        getActivity().finish();
                                    } else {
                                        // Any other error code shows the server message, or a
                                        // fixed fallback when it is null, and keeps the screen
                                        // open for another try.
                                        String errorMsg = result.getErrorMsg();
                                        if (errorMsg == null) {
                                            errorMsg = "邀请码验证失败";
                                        }
                                        ToastUtils2.show(getContext(), errorMsg);
                                    }
                                    break;
                                case 1://成功，更新账号邀请码；
                                    InviteCode homeConfig = result.getData().getHomeConfig();
                                    if (homeConfig != null) {
                                        // The matcher sets the new unit code on each account it is
                                        // given and returns true for every one.
                                        AccountManager.getInstance().updateAccount(new AccountMatcher() {
                                            @Override
                                            public boolean matches(Account account) {
                                                account.setInvitecode(homeConfig.getDwcode());
                                                return true;
                                            }
                                        });
                                        ToastUtils2.show(getContext(), resource.data.getMsg());
                                    }
                                    // The activity finishes even when homeConfig is null; in that
                                    // case no toast is shown and the account is not changed.
                                    getActivity().finish();
                                    break;
                                case 2: //成功，返回结果并刷新 TabHost；
                                    InviteCode inviteCode = result.getData().getHomeConfig();
                                    if (inviteCode != null) {
                                        // Only a config with isActive == 1 is added through
                                        // InviteCodeManager, but the message toast is shown for
                                        // any non-null config.
                                        if (inviteCode.getIsActive() == 1) {
                                            InviteCodeManager.getInstance().addInviteCode(getContext(), inviteCode);
                                        }
                                        ToastUtils2.show(getContext(), result.getMsg());
                                    }
                                    Intent data = new Intent();
                                    data.putExtra("refreshTabHost", true);
                                    // inviteCode may be null here; the host still gets RESULT_OK
                                    // with refreshTabHost set to true.
                                    data.putExtra("inviteCode", inviteCode);
                                    getActivity().setResult(Activity.RESULT_OK, data);
                                    getActivity().finish();
                                    break;
                                case 3://用户未登录；重新登录；
                                    // This branch does not finish the activity.
                                    resetAccount();
                                    break;
                                case 4://需要补变信息即补足属性信息；
                                    InviteCodeManager.getInstance().startCompleteValue(getActivity(), result.getData());
                                    getActivity().finish();
                                    break;
                                case 5://(配置h5路由的状态码)
                                    // The code is stored for the external system before the web
                                    // page opens. Whether the screen then closes depends on
                                    // openWebViewer's abandon flag.
                                    handleExternalCode(resource.data.getSysid(), inviteText);
                                    openWebViewer(result.getData());
                                    break;
                                case 6: //(1:跳转账号页面)
                                    // Any bizType other than 1 does nothing, and the screen stays
                                    // open with the overlay already hidden.
                                    if (result.getData().getBizType() == 1) {
                                        openAccountPage(result.getData().getParams());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (resource.isError()) {
                            // Failures hide the overlay and show a message mapped from the
                            // throwable by ErrorMessages.
                            Throwable e = resource.error;
                            loadingView.setVisibility(View.GONE);
                            ToastUtils2.show(getContext(), ErrorMessages.getErrorMessage(getContext(), e));
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound in onViewCreated, which runs before this callback, so setupView can use
        // them.
        setupView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 886 is the one openValidInvitation uses. Its data is passed straight to the
        // host.
        if (requestCode == 886 && resultCode == Activity.RESULT_OK) { // 检验邀请码通过
            finishWithResult(Activity.RESULT_OK, data);
        } else if (requestCode == 884 && resultCode == Activity.RESULT_OK) {
            ReaderInitializer.init(getActivity());
            ContactManager.getInstance(getContext()).loadContactData((AsyncCallback) null);
            Intent tmp = new Intent();
            tmp.putExtra("isSwitchAccount", true);
            finishWithResult(Activity.RESULT_OK, tmp);

        } else if (requestCode == 885 && resultCode == Activity.RESULT_OK) {
            //补足信息
            finishWithResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onClick(View view) {
        // The instrumentation enter and exit calls bracket every branch, including clicks that
        // match no known view.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == submitBtn) {
            MobclickAgent.onEvent(getActivity(), "inviteCode");
            submitInviteCode();
            // The keyboard is hidden after the request starts, using the tapped view's window
            // token.
            hideKeyboard(view);
        } else if (view == clearBtn) {
            // Clearing the text fires inputWatcher, which hides the clear button.
            inviteInput.setText("");
        } else if (view == ivDeleteRecent) {
            // The cached history is cleared and the panel hidden directly; no observer update is
            // waited for.
            InviteRepository.clearCache();
            rlRecent.setVisibility(View.GONE);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the session end call comes after the arguments
        // are read.
        NBSTraceEngine.startTracingInFragment(InvitationCodeFragment.class.getName());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromWhere = getArguments().getString("fromWhere");
            accountType = getArguments().getInt("accountType");
            // Missing int keys read as 0, so accountType becomes 0, not -1, when arguments exist
            // without that key.
            mustBindHome = getArguments().getInt("mustBindHome");
        }
        NBSFragmentSession.fragmentOnCreateEnd(InvitationCodeFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(InvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment", container);
        // The layout is inflated without attaching; the fragment manager adds the returned view to
        // the container.
        View inflate = inflater.inflate(R.layout.invitation_layout, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(InvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment");
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binds every view field and click listener once per view. setupView and all the click
        // handling depend on these being set first.
        toolbar = view.findViewById(R.id.toolbar);
        inviteInput = view.findViewById(R.id.etInvitationCode);
        clearBtn = view.findViewById(R.id.iv_clear_code);
        submitBtn = view.findViewById(R.id.btnValidInviteCode);
        loadingView = view.findViewById(R.id.pbWait);
        rlRecent = view.findViewById(R.id.rl_recent);
        ivDeleteRecent = view.findViewById(R.id.iv_delete_recent);
        wordWrapView = view.findViewById(R.id.view_wordwrap);
        toolbar.setOnActionClickListener(this);
        clearBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        ivDeleteRecent.setOnClickListener(this);
    }

    private void showHistory(List<InviteHistory> list) {
        // Existing chips are removed first, so each LiveData emission redraws the list rather than
        // appending duplicates.
        wordWrapView.removeAllViews();
        for (InviteHistory item : list) {
            wordWrapView.addView(createHistoryItem(item.getCode()));
        }
    }

    public void hideKeyboard(View v) {
        // The keyboard is hidden using the given view's window token. getActivity() must be
        // non-null, so this only works while attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyboardChanged(Activity activity, boolean isFullScreen, int keyboardHeight) {
        // When the keyboard listener reports a non-full-screen state, the input loses focus.
        // Returning false leaves the event to other listeners.
        if (!isFullScreen) {
            inviteInput.clearFocus();
        }
        return false;
    }

    @Override
    public void onActionClick(CToolbar ctoolbar, View v) {
        // Only the left action responds: it finishes the host with RESULT_CANCELED and no data.
        if (ctoolbar.getLeftAction() == v) {
            finishWithResult(Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * A null result does nothing. toolbarType 2 selects WebAppCommonViewer and any other value
     * selects WebAppViewerActivity; the same number is also passed as setUseClientTool.
     */
    private void openWebViewer(InviteCodeResultData inviteCodeResultData) {
        if (inviteCodeResultData == null) {
            return;
        }
        int toolbarType = inviteCodeResultData.getToolbarType();
        Intent intent = new Intent();
        if (toolbarType == 2) {
            intent.setClass(getContext(), WebAppCommonViewer.class);
        } else {
            intent.setClass(getContext(), WebAppViewerActivity.class);
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(toolbarType);
        webViewerParams.setUrl(inviteCodeResultData.getUrl());
        webViewerParams.setShowCloseBtnOnForwardPage(1);
        intent.putExtra("webViewerParams", webViewerParams);
        // The page is started from the activity without a request code, so no result comes back to
        // onActivityResult.
        getActivity().startActivity(intent);
        // 终止后续流程
        if (inviteCodeResultData.getAbandonFlag() == 1) {
            getActivity().finish();
        }
    }

    /**
     * Opens the extra-information screen under request code 885, which onActivityResult passes to
     * the host. A blank description falls back to a fixed title, and the field name becomes the
     * hint.
     */
    private void openCompleteValue(ValidInvitationCodeResult validInvitationCodeResult) {
        if (validInvitationCodeResult == null) {
            return;
        }

        String title = validInvitationCodeResult.getDes();
        if (StringUtils3.isBlank(title)) {
            title = "请完善信息";
        }

        String hint = validInvitationCodeResult.getField();

        Intent intent = new Intent(getActivity(), CompleteValueActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("inviteCode", validInvitationCodeResult.getInvitecode());
        intent.putExtra("accountType", accountType);

        getActivity().startActivityForResult(intent, 885);
    }

    /**
     * The accountType parameter shadows the field, so the caller's value is sent, not the field.
     * The screen starts under request code 886, and fromWhere is added only when it is not empty.
     */
    private void openValidInvitation(Account account, int accountType, String invitecode) {
        Intent intent = new Intent(getActivity(), ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("unitInfo", account);
        intent.putExtra("inviteCode", invitecode);
        if (!StringUtils3.isEmpty(fromWhere)) {
            intent.putExtra("fromWhere", fromWhere);
        }
        getActivity().startActivityForResult(intent, 886);
    }

    /**
     * Ids of 0 become null: puid 0 and uid 42 build the intent with (null, "42"). It starts from
     * the fragment, so no new-task flag is needed.
     */
    private void openAccountPage(ValidateCodeParams validateCodeParams) {
        String puid = null;
        if (validateCodeParams.getPuid() != 0) {
            puid = "" + validateCodeParams.getPuid();
        }
        String uid = null;
        if (validateCodeParams.getUid() != 0) {
            uid = "" + validateCodeParams.getUid();
        }
        Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), puid, uid);
        startActivity(intent);
    }

    private void finishWithResult(int resultCode, Intent data) {
        // The isAdded check keeps a callback that arrives after detachment from reaching a null
        // activity.
        if (isAdded()) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        // Pause is reported to the monitoring session before super.onPause.
        NBSFragmentSession.getInstance().fragmentSessionPause(InvitationCodeFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume and start are each reported as begin before the super call and end after it, so
        // the monitor times the framework work.
        NBSFragmentSession.fragmentSessionResumeBegin(InvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(InvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(InvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(InvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, InvitationCodeFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
