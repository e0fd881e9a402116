/*
 * Lets the user enter an account and password for the school matched by an invite code, then opens
 * a binding web page whose URL is built from a template that AccountManager supplies for the
 * account type. onCreate reads accountType, unitInfo, inviteCode and fromWhere from the arguments.
 * onCreateView then wires the views and fills the hints, tip text and school name. Both the verify
 * button and the password field's Done action call submitInviteCode, which checks the fields and
 * passes the built URL to AccountManager. A callback registered in onCreate and removed in
 * onDestroyView finishes the activity with RESULT_OK, while the back button finishes it with
 * RESULT_CANCELED.
 */
package app.invitecode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.ocr.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseFragment;
import account.AccountCallback;
import account.AccountStateListener;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 输入邀请码对应的学校登录信息页面
 */
@NBSInstrumented
public class ValidInvitationCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 登录来源，如果不是传空字符串
     */
    private String fromWhere = "";
    private Button btnVerify;
    private EditText etAccount, etPassword;
    private TextView tvTitle, tvInviteCodeUnit;
    private TextView tvLoginSuccess;
    private Button btnBack;
    private ImageView btnDone;
    private View pbValidWait;

    //登录类型
    private int accountType;
    /**
     * School chosen by the invite code; onCreate finishes the activity when it is null, and
     * submitInviteCode and buildBoundUrl read its ids without a null check.
     */
    private Account unitInfo;
    /**
     * Appended unchanged to the end of the bound URL as the invitecode query value.
     */
    private String inviteCode;
    private NBSTraceUnit _nbs_trace;

    /**
     * Registered with AccountManager in onCreate and removed in onDestroyView; when its onStart3
     * runs, the host activity returns RESULT_OK and closes.
     */
    private AccountStateListener resultListener = new AccountCallback() {

        @Override
        public void onStart3() {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    };

    /**
     * 构造需要生成的url
     *
     * @param unitInfo         学校信息
     * @param accountInfo      账号信息
     * @param accountType      账号类型
     */
    private String buildBoundUrl(Account unitInfo, Account accountInfo, int accountType) {
        // Stays empty when there is no bound info for the account type or its template is blank,
        // and the empty string is then returned as is.
        String boundUrl = "";
        AccountInfoMerge bundInfo = AccountManager.getInstance().getBoundInfo(accountType);
        String encodedUname = "";
        String encodedPwd = "";
        if (bundInfo != null) {
            boundUrl = bundInfo.getBoundUrl();
            if (!StringUtils3.isBlank(boundUrl)) {
                String ppfid = unitInfo.getFid();
                String dxfid = unitInfo.getDxfid();
                try {
                    // The typed account and password are URL-encoded as UTF-8. If encoding throws,
                    // the values stay empty and their placeholders are replaced with nothing.
                    encodedUname = URLEncoder.encode(etAccount.getText().toString().trim(), "UTF-8");
                    encodedPwd = URLEncoder.encode(etPassword.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Example: template "u=${uname}&p=${pwd}" with account "ab c" and password "x&y"
                // gives "u=ab+c&p=x%26y", because URLEncoder turns a space into "+" and "&" into
                // "%26".
                boundUrl = boundUrl.replace("${uname}", encodedUname);
                boundUrl = boundUrl.replace("${pwd}", encodedPwd);
                // The fid and dxfid values are inserted without encoding; String.replace throws
                // NullPointerException on a null replacement, so both must be non-null here.
                boundUrl = boundUrl.replace("${ppfid}", ppfid);
                boundUrl = boundUrl.replace("${dxfid}", dxfid);
                // A "&" is always added, so the template is expected to contain a query already;
                // for example "...&invitecode=ABC&encrypted=0", with encrypted fixed at 0.
                boundUrl = boundUrl + "&" + "invitecode" + "=" + inviteCode + "&" + "encrypted" + "=" + 0;
            }
        }
        return boundUrl;
    }

    /**
     * Must run before bindTipText and bindSchoolName, which write to the fields looked up here.
     */
    private void initView(View rootView) {
        tvTitle = rootView.findViewById(R.id.tvTitle);
        etAccount = rootView.findViewById(com.elnoren.mobile.R.id.etAccount);
        etPassword = rootView.findViewById(com.elnoren.mobile.R.id.etPassword);
        btnVerify = rootView.findViewById(com.elnoren.mobile.R.id.btnVerify);
        btnDone = rootView.findViewById(com.elnoren.mobile.R.id.btnDone);
        pbValidWait = rootView.findViewById(com.elnoren.mobile.R.id.pbValidWait);
        btnBack = rootView.findViewById(com.elnoren.mobile.R.id.btnBack);
        tvInviteCodeUnit = rootView.findViewById(com.elnoren.mobile.R.id.tvInviteCodeUnit);
        tvLoginSuccess = rootView.findViewById(com.elnoren.mobile.R.id.tvLoginSuccess);
        btnDone.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(com.elnoren.mobile.R.string.valid_inviteCode_title);
        // Next on the account field moves focus to the password field, and Done on the password
        // field submits.
        etAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done takes the same path as the verify button; returning true consumes the
                // action, while any other action returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitInviteCode();
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });
        btnVerify.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * 绑定学校名称
     */
    private void bindSchoolName() {
        if (unitInfo == null) {
            return;
        }
        tvInviteCodeUnit.setText(unitInfo.getSchoolname());
    }

    /**
     * Uses the bound info's account and password hints only when they are non-empty, otherwise the
     * layout's hints stay. The tip line is the valid_inviteCode_input_tip format filled with the
     * account hint text.
     */
    private void bindTipText() {
        AccountInfoMerge infoMerge = AccountManager.getInstance().getBoundInfo(accountType);
        if (infoMerge != null) {
            if (!StringUtils3.isEmpty(infoMerge.getTipUname())) {
                etAccount.setHint(infoMerge.getTipUname());
            }
            if (!StringUtils3.isEmpty(infoMerge.getTipPwd())) {
                etPassword.setHint(infoMerge.getTipPwd());
            }
            if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals("home_update")) {
                String tipMsg = String.format(getString(com.elnoren.mobile.R.string.valid_inviteCode_input_tip), infoMerge.getTipUname());
                // For the home_update source the first four characters of the formatted tip are
                // dropped, so the formatted string must be at least four characters long or
                // substring throws.
                tipMsg = tipMsg.substring(4);
                tvLoginSuccess.setText(tipMsg);
            } else {
                tvLoginSuccess.setText(String.format(getString(com.elnoren.mobile.R.string.valid_inviteCode_input_tip), infoMerge.getTipUname()));
            }

        } else {
            // Without bound info the generic account and password hint resources are used, and the
            // generic account hint fills the tip.
            etAccount.setHint(com.elnoren.mobile.R.string.account_hint);
            etPassword.setHint(com.elnoren.mobile.R.string.passwd_lend);
            if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals("home_update")) {
                String tipMsg = String.format(getString(com.elnoren.mobile.R.string.valid_inviteCode_input_tip), getString(com.elnoren.mobile.R.string.account_hint));
                tipMsg = tipMsg.substring(4);
                tvLoginSuccess.setText(tipMsg);
            } else {
                tvLoginSuccess.setText(String.format(getString(com.elnoren.mobile.R.string.valid_inviteCode_input_tip), getString(com.elnoren.mobile.R.string.account_hint)));
            }

        }
    }

    public void hideKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void exitWithoutResult() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    public void submitInviteCode() {
        // The account is trimmed but the password is not, so the checks here see the same values
        // that buildBoundUrl reads from the fields again.
        final String userName = etAccount.getText().toString().trim();
        final String userPwd = etPassword.getText().toString();
        if (StringUtils3.isBlank(userName)) {
            // The message is formatted with the account field's current hint, which bindTipText
            // may have set from the bound info.
            ToastUtils2.showToast(getActivity(), String.format(getString(com.elnoren.mobile.R.string.account_cannot_empty), etAccount.getHint()));
            return;
        } else if (StringUtils3.isBlank(userPwd)) {
            ToastUtils2.showToastRes(getActivity(), com.elnoren.mobile.R.string.password_cannot_empty);
            return;
        }
        Account account = new Account();
        account.setFid(unitInfo.getFid());
        account.setName(userName);
        account.setLoginId(accountType);

        String urlFormat = buildBoundUrl(unitInfo, account, accountType);
        // Called even when buildBoundUrl returned an empty string.
        AccountManager.getInstance().openWebPage(urlFormat, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit tracing calls bracket the handling, and both branches fall through to
        // the exit call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == btnBack) {
            exitWithoutResult();
        } else if (v == btnVerify) {
            submitInviteCode();
            // The keyboard is hidden even when submitInviteCode returned early after a validation
            // toast.
            hideKeyboard(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(ValidInvitationCodeFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Missing keys leave accountType at 0 and the other three values null.
        if (getArguments() != null) {
            accountType = getArguments().getInt("accountType");
            unitInfo = getArguments().getParcelable("unitInfo");
            inviteCode = getArguments().getString("inviteCode");
            fromWhere = getArguments().getString("fromWhere");
        }
        // Registered before the unitInfo check, so the callback is also added on the path that
        // finishes at once.
        AccountManager.getInstance().registerLifecycleCallback(this, resultListener);
        /**我们需要一个学校的信息，如果没有则退出**/
        if (unitInfo == null) {
            // finish() does not stop this method; the rest of onCreate still runs.
            getActivity().finish();
        }

        NBSFragmentSession.fragmentOnCreateEnd(ValidInvitationCodeFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ValidInvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment", container);
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.verify_invitation_layout, null);
        initView(rootView);
        bindTipText();
        bindSchoolName();
        NBSFragmentSession.fragmentOnCreateViewEnd(ValidInvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The callback is removed before the view is torn down, so onStart3 no longer reaches this
        // fragment after this point.
        AccountManager.getInstance().unregisterLifecycleCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ValidInvitationCodeFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ValidInvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ValidInvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ValidInvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ValidInvitationCodeFragment.class.getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ValidInvitationCodeFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
