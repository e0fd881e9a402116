/*
 * Shows a user's profile screen. It reads uid and puid from the fragment arguments and asks
 * UserViewModel for the profile. The LiveData observers then fill in the avatar, name, contact
 * rows, school or unit list, flower statistics and follow state. Follow state lives in the
 * follower and followed fields: it is loaded asynchronously and flipped when the attention screen
 * returns OK, and it gates mail and voice chat, which can be deferred through pendingActionView
 * and pendingFollowMessage until onActivityResult runs. Shield and freeze actions post through the
 * view model and then update the profile flags and buttons in place. onAttach must run before
 * onViewCreated, because it creates the view model that observeViewModel and resetViews use.
 */
package app.invitecode;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.ResponseStatus;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.personalInfo.PersonAboutActivity;
import com.elnoren.mobile.login.ui.UserUnitView;
import com.elnoren.mobile.login.viewmodel.UserViewModel;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TMsg;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util.UserSessionHolder;
import app.common.util.tools.DensityUtil;
import errors.ErrorMessages;
import app.base2.util.StringUtils2;
import app.image3.ImageUrlUtils;
import app.chat.util.ChatLauncher;
import app.chat.util.VoiceCallStarter;
import app.launch.account.AccountInfoManager;
import app.main.home.UserAuthManager;
import app.note.event.UserAttentionEvent;
import app.group.listing.TopicNavigator;
import app.datalist.ListRequestCodes;
import app.clipboard.ClipboardHelper;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.AppConfig;
import app.async.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A single View.OnClickListener: every clickable view registered in bindClickListeners, and the
 * phone and email rows registered in bindInfoRow, are dispatched by identity in onClick.
 */
@NBSInstrumented
public class UserInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Copies a TextView's text on long press. One constructor sets labelResId and the other sets
     * labelText, so the unused field stays 0 or null. copyText checks labelResId first, which
     * means a resource label wins whenever it is positive.
     */
    @NBSInstrumented
    public class LabelLongClickListener implements View.OnLongClickListener {

        public int labelResId;
        public String labelText;

        public LabelLongClickListener(int labelResId) {
            this.labelResId = labelResId;
        }

        public LabelLongClickListener(String labelText) {
            this.labelText = labelText;
        }

        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            if (v instanceof TextView) {
                String value = ((TextView) v).getText().toString();
                // Empty text copies nothing, but the long press is still consumed because the
                // method returns true below.
                if (!StringUtils2.isEmpty(value)) {
                    UserInfoFragment.this.copyText(v, labelText, labelResId);
                }
            }
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }
    }

    /**
     * Passed to the report screen as the kind of thing being reported.
     */
    public static final String USER_TYPE_KEY = "user";

    /**
     * Each request code is matched in onActivityResult. REQUEST_SHIELD is used when opening the
     * about page, whose result carries the updated shield flag.
     */
    public static final int REQUEST_ATTENTION = 65284;
    public static final int REQUEST_REMARK = 65285;
    public static final int REQUEST_SHIELD = 65286;
    public static final int REQUEST_FREEZE = 65287;

    public static final String TAG = UserInfoFragment.class.getSimpleName();

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    /**
     * uid and puid come from the arguments; at least one must be non-empty, or onViewCreated
     * finishes the activity. When showUnitMode is 0, units may be loaded and the department row
     * may be shown.
     */
    public String uid;
    public String puid;
    public int showUnitMode = 0;

    /**
     * Mail or voice-chat button whose action waits for a mutual follow. onActivityResult runs it
     * once follower and followed are both true, then clears it.
     */
    public View pendingActionView;

    public AccountInfoManager flowerManager;

    public Activity activity;
    public UserViewModel viewModel;

    public CToolbar toolbar;

    public ImageView avatarView;
    public TextView realNameText;
    public TextView departmentText;
    public TextView phoneText;
    public TextView emailText;
    public TextView schoolText;
    public TextView aboutText;
    public TextView remarkText;
    public TextView certiTag;
    public TextView loadingText;  //加载弹出框中间显示“加载中，请稍后。。。”
    public TextView userStateTag;
    public TextView focusedTag;

    public StatisUserDataView statisDataView;

    public ImageView sexIcon;

    public Button  mailButton;
    public Button followButton;
    public Button imButton;
    public Button voiceChatButton;
    public Button banButton;

    public View departmentLayout;
    public View schoolLayout;
    public View realNameLayout;
    public View phoneLayout;
    public View emailLayout;
    public RelativeLayout activitiesLayout;
    public View hideHimLayout;
    public View reportLayout;
    public View remarkLayout;
    public RelativeLayout contentLayout;
    public RelativeLayout otherInfoLayout;
    public View infoLayout;
    public View logoutTipLayout;
    public LinearLayout bottomButtonLayout;
    public View progressView; //加载弹出框middle layout
    public View reloadView;    //点击重新加载

    public LinearLayout certiLayout;
    public SwitchButton hideSwitch;

    /**
     * Set when the user agreed to follow from a state where neither side follows. After the
     * attention screen returns OK and follower becomes true, an attention chat message is sent and
     * the flag is cleared.
     */
    public boolean pendingFollowMessage = false;
    /**
     * follower is whether the current user follows this profile, as the remark in
     * buildResultIntent notes; followed is AttentionState.isFollowed. Both start false until
     * loadAttentionState succeeds, and both true counts as mutual everywhere below.
     */
    public boolean follower = false;
    public boolean followed = false;
    /**
     * Becomes true only after a follow result, so buildResultIntent returns an intent only in that
     * case.
     */
    public boolean profileChanged = false;

    public UserUnitView unitView;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The trace and session calls bracket each lifecycle method for the performance agent;
        // they do not change fragment behaviour.
        NBSTraceEngine.startTracingInFragment(UserInfoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(UserInfoFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(UserInfoFragment.class.getName(), "com.elnoren.mobile.login.ui.UserInfoFragment", container);
        // Inflating with a null parent means the layout's root layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.user_detail_info, null);
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(UserInfoFragment.class.getName(), "com.elnoren.mobile.login.ui.UserInfoFragment");
        return view;
    }

    /**
     * Looks up every view once. Rows such as infoRealName reuse the ids tv_label, tv_info and
     * v_line, so each row's children are searched inside that row's own layout. The listener setup
     * at the end needs all these fields to be non-null.
     */
    private void bindViews(View rootView) {
        toolbar = (CToolbar) rootView.findViewById(R.id.topBar);
        toolbar.setTitle(R.string.personal_info);
        toolbar.setOnActionClickListener(toolbarListener);

        avatarView = (ImageView) rootView.findViewById(R.id.ivAvatar);
        imButton = (Button) rootView.findViewById(R.id.btnStartIM);
        sexIcon = (ImageView) rootView.findViewById(R.id.ivSex);
        realNameText = (TextView) rootView.findViewById(R.id.tvRealName);

        realNameLayout = rootView.findViewById(R.id.infoRealName);
        setLabelText(realNameLayout, R.string.name_label, true);
        ((TextView) realNameLayout.findViewById(R.id.tv_info)).setText("");

        schoolLayout = rootView.findViewById(R.id.infoDept);
        setLabelText(schoolLayout, R.string.school_name_label, true);
        schoolText = (TextView) schoolLayout.findViewById(R.id.tv_info);
        unitView=(UserUnitView)rootView.findViewById(R.id.vUnit);
        unitView.setListener(unitListener);

        departmentLayout = rootView.findViewById(R.id.infoDepartment);
        departmentText = (TextView) departmentLayout.findViewById(R.id.tv_info);
        ((TextView) departmentLayout.findViewById(R.id.tv_label)).setText(R.string.department_label);

        phoneLayout = rootView.findViewById(R.id.infoPhone);
        setLabelText(phoneLayout, R.string.phone_label, true);
        phoneText = (TextView) phoneLayout.findViewById(R.id.tv_info);
        // Marks the phone text as phone input, in line with the call dialog the row opens when
        // tapped.
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);

        emailLayout = rootView.findViewById(R.id.infoEmail);
        setLabelText(emailLayout, R.string.email_label, true);
        emailText = (TextView) emailLayout.findViewById(R.id.tv_info);

        progressView = rootView.findViewById(R.id.pbWaiting);
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        reloadView = rootView.findViewById(R.id.viewReload);

        statisDataView = (StatisUserDataView) rootView.findViewById(R.id.statisDataView);
        statisDataView.setCompact(true);

        bottomButtonLayout = (LinearLayout) rootView.findViewById(R.id.rlBottomBtn);
        activitiesLayout = (RelativeLayout) rootView.findViewById(R.id.rlHisActives);
        // This label is filled by setAboutText, and openAboutPage later passes its text to the
        // about page.
        aboutText = (TextView) activitiesLayout.findViewById(R.id.tv_label);

        hideHimLayout = rootView.findViewById(R.id.rlHideHim);
        hideSwitch = (SwitchButton) hideHimLayout.findViewById(R.id.cbHideHim);
        reportLayout = rootView.findViewById(R.id.rlReport);
        setLabelText(reportLayout, R.string.topic_Report, false);

        followButton = (Button) rootView.findViewById(R.id.btnCommon);
        //如果关注的状态不是明确的，都置位加为好友状态
        followButton.setTextColor(getResources().getColor(com.gartetor.R.color.account_gray));
        followButton.setText(com.gartetor.R.string.persioninfo_added_friend);
        followButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
        voiceChatButton = (Button) rootView.findViewById(R.id.btnVoiceChat);
        banButton = (Button) rootView.findViewById(R.id.btnBan);

        remarkLayout = rootView.findViewById(R.id.rlRemark);
        remarkText = (TextView) rootView.findViewById(R.id.tv_label);
        View lineView = remarkLayout.findViewById(com.gartetor.R.id.v_line);
        lineView.setVisibility(View.GONE);

        userStateTag = (TextView) rootView.findViewById(R.id.tvUserStateTag);
        contentLayout = (RelativeLayout) rootView.findViewById(com.gartetor.R.id.rlContent);
        otherInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rlInfoOther);
        infoLayout=rootView.findViewById(R.id.InfoLayout);

        focusedTag = (TextView) rootView.findViewById(R.id.tvFocusedTag);
        mailButton = (Button) rootView.findViewById(R.id.btnWriteMail);
        logoutTipLayout = rootView.findViewById(R.id.rllogoutTip);
        certiTag = (TextView) rootView.findViewById(R.id.tvCertiTag);
        certiLayout = (LinearLayout) rootView.findViewById(R.id.llCertiTag);

        // Listeners are attached only after all lookups, because both helpers dereference the
        // fields found above.
        bindClickListeners();
        setLongClickCopy();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(UserInfoFragment.class.getName(), "com.elnoren.mobile.login.ui.UserInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(UserInfoFragment.class.getName(), "com.elnoren.mobile.login.ui.UserInfoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, UserInfoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returns null when the follow state did not change. Otherwise the "args" bundle carries
     * isMyAttent set to the current follower value, for example true right after a successful
     * follow.
     */
    public Intent buildResultIntent() {
        if (profileChanged) {
            Intent intent = new Intent();
            Bundle args = new Bundle();
            args.putBoolean("isMyAttent", follower);//请知晓，你本人的follower对应的是isMyAttent
            intent.putExtra("args", args);
            return intent;
        }
        return null;
    }

    /**
     * Only name and department get a long-press copy here. Phone and email get theirs in
     * bindInfoRow, and only when their rows are shown.
     */
    private void setLongClickCopy() {
        realNameText.setOnLongClickListener(new LabelLongClickListener(R.string.name_label));
        departmentText.setOnLongClickListener(new LabelLongClickListener(R.string.department_label));
    }

    /**
     * phoneText and emailText are not registered here; bindInfoRow attaches this listener to them
     * only for other users.
     */
    private void bindClickListeners() {
        avatarView.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        activitiesLayout.setOnClickListener(this);
        voiceChatButton.setOnClickListener(this);
        banButton.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        imButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments there is nothing to load, so the host activity is closed.
        if (bundle == null) {
            getActivity().finish();
            return;
        }
        uid = bundle.getString("uid");
        puid = bundle.getString("puid");
        showUnitMode=bundle.getInt("showUnit");
        // With both ids empty, the observers are never registered and no request is sent.
        if (StringUtils2.isEmpty(uid) && StringUtils2.isEmpty(puid)) {
            ToastUtils2.showText(getActivity(), "");
            getActivity().finish();
            return;
        }

        // Observers are attached before resetViews sends the request, so the profile result
        // reaches profileObserver.
        observeViewModel();

        resetViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is cached for dialogs and toasts, and the view model is scoped to this
        // fragment, so it survives configuration changes.
        activity = getActivity();
        flowerManager = AccountInfoManager.getInstance();
        viewModel = ViewModelProviders.of(this).get(UserViewModel.class);
    }

    private void observeViewModel() {
        viewModel.getProfileData().observe(this, profileObserver);
        viewModel.getUnitData().observe(this, unitObserver);
        viewModel.getUnitClassStatus().observe(this, attentionObserver);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(UserInfoFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(UserInfoFragment.class.getName(), "com.elnoren.mobile.login.ui.UserInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(UserInfoFragment.class.getName(), "com.elnoren.mobile.login.ui.UserInfoFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports RESULT_OK to the host unless the loaded profile has neither uid nor puid; a null
        // profile still reports OK.
        UserProfile profile = viewModel.getProfile();
        if (profile != null && StringUtils2.isEmpty(profile.getUid()) && StringUtils2.isEmpty(profile.getPuid())) {
            return;
        }
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Rows without a v_line divider are allowed: the label is set and the divider step is skipped.
     */
    private void setLabelText(View layout, int resId, boolean showLine) {
        TextView labelText = (TextView) layout.findViewById(R.id.tv_label);
        labelText.setText(resId);
        View lineView = layout.findViewById(com.gartetor.R.id.v_line);
        if (lineView == null) {
            return;
        }
        lineView.setVisibility(showLine ? View.VISIBLE : View.GONE);
    }

    /**
     * Used for the first load and by the reload button. It hides reload and share, covers the
     * content with a white progress view and requests the profile by puid and uid.
     */
    private void resetViews() {
        reloadView.setVisibility(View.GONE);
        toolbar.getRightAction().setVisibility(View.GONE);

        showProgressColor(Color.WHITE);
        viewModel.requestProfile(puid, uid);
    }

    /**
     * Stores the profile in the view model first, because every later helper reads
     * viewModel.getProfile(). A status of -1 only shows the logout tip and skips all other
     * binding, so the views keep their defaults. Flowers load only for profiles with no
     * certification, and attention state loads only when viewing another user.
     */
    private void bindUserProfile(UserProfile profile) {
        if (profile == null) {
            return;
        }
        viewModel.setProfile(profile);

        if (profile.getStatus() == -1) {
            logoutTipLayout.setVisibility(View.VISIBLE);
        } else {
            if (StringUtils2.isEmpty(profile.getCertification())) {
                loadFlowers();
            }

            if (!isSelf(profile)) {
                loadAttentionState();
            }
            updateSchool(profile);
            bindProfile();
        }
    }
    /**
     * For auth roles other than 1 or 2, the school row is not filled here. Units are requested
     * only when showUnitMode is 0 and the school name is not hidden, and unitObserver then renders
     * the result. Roles 1 and 2 see the school name directly and no units are loaded.
     */
    private void updateSchool(UserProfile profile){
        if (profile == null){
            return;
        }
        if (!isAdminRole()) {
            int hiddenSchoolName=profile.getHiddenSchoolName();
            if(showUnitMode==0&&hiddenSchoolName==0){
                viewModel.loadUnits(profile.getPuid());
            }
            return;
        }
        schoolLayout.setVisibility(View.VISIBLE);
        schoolText.setText(viewModel.getProfile().getSchoolname());

    }

    /**
     * True for auth roles 1, 2 or 5 and false when no auth is loaded; updateTitle uses it to
     * decide whether the puid appears in the title.
     */
    private boolean hasExtendedRole() {
        CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
        if (userAuth == null) {
            return false;
        }
        int role = userAuth.getRole();
        return ((role == 1) || (role == 2) || (role == 5));
    }

    private boolean isAdminRole() {
        CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
        if (userAuth == null) {
            return false;
        }
        int userAuthRole = userAuth.getRole();
        return userAuthRole == 1 || userAuthRole == 2;
    }

    /**
     * Matches on either uid or puid. equals is called on the current account's ids, so those must
     * be non-null.
     */
    private boolean isSelf(UserProfile profile) {
        String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        String currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        boolean self = currentUid.equals(profile.getUid()) || currentPuid.equals(profile.getPuid());
        return self;
    }

    private void bindProfile() {
        UserProfile profile = viewModel.getProfile();
        // Requests a 120-size avatar URL, with the default head portrait as the placeholder.
        CommonUtils2.loadImage(activity, ImageUrlUtils.getSizedUrl(profile.getPic(), 120), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);

        realNameText.setText(profile.getName());
        if (StringUtils2.isEmpty(profile.getName())) {
            realNameLayout.setVisibility(View.VISIBLE);
        }
        boolean isSelf = isSelf(profile);
        // Sex 0 shows the female icon, 1 shows the male icon, and any other value clears the icon.
        if (profile.getSex() == 0) {
            sexIcon.setImageResource(R.drawable.female);
        } else if (profile.getSex() == 1) {
            sexIcon.setImageResource(R.drawable.male);
        } else {
            sexIcon.setImageBitmap(null);
        }

        // For one's own profile, chat, bottom actions, remark, report and hide are removed.
        if (isSelf) {
            imButton.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            hideHimLayout.setVisibility(View.GONE);
        } else {
            // Status 2 shows the state tag and removes follow and bottom buttons. Otherwise the
            // ban button may appear for role 1.
            if (profile.getStatus() == 2) {
                userStateTag.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.GONE);
            } else {
                updateBanButton();
            }
            // Sets the hide switch from isShield without triggering the confirm dialog.
            updateShieldSwitch(profile);

            if (!StringUtils2.isEmpty(profile.getCertification())) {
                certiTag.setText(profile.getCertification());
                certiLayout.setVisibility(View.VISIBLE);
            }
        }

        if (AppConfig.aboutOthersEnabled) {
            activitiesLayout.setVisibility(View.VISIBLE);
        }
        showShareAction();
        updateTitle();
        setAboutText(isSelf);

        // Phone and email rows disappear when flagged hidden or blank. Here the rows get an empty
        // label and an empty colour.
        bindInfoRow(profile.getHiddenPhone(), profile.getPhone(), phoneLayout, phoneText, "", isSelf, "");
        bindInfoRow(profile.getHiddenEmail(), profile.getEmail(), emailLayout, emailText, "", isSelf, "");
        // The department is shown only in unit mode 0, when it is non-empty and not hidden;
        // otherwise the whole row is removed.
        if (showUnitMode == 0 && !StringUtils2.isEmpty(profile.getDept()) && profile.getHiddenDept() == 0) {
            departmentText.setText(profile.getDept());
        } else {
            departmentLayout.setVisibility(View.GONE);
        }
        // At this point follower and followed may still be false, so loadAttentionState calls this
        // again once the real state arrives.
        updateBottomLayout();
    }

    /**
     * Starts from the "about him" string. It switches to "about me" for oneself, or to the her or
     * his variant when sex is 0 or 1.
     */
    private void setAboutText(boolean isSelf) {
        String aboutText = getString(R.string.something_xuexitong_abouthim);
        if (isSelf) {
            aboutText = getString(R.string.something_xuexitong_aboutme);
        } else if (viewModel.getProfile().getSex() == 0) {
            aboutText = getString(R.string.something_xuexitong_abouther);
        } else if (viewModel.getProfile().getSex() == 1) {
            aboutText = getString(R.string.something_xuexitong_abouthis);
        }
        this.aboutText.setText(aboutText);
    }

    /**
     * For extended roles or VIP users, the puid is appended to the title; for example, puid 123
     * gives the personal info title followed by "(123)". The copy long-press is registered only in
     * that case.
     */
    private void updateTitle() {
        if(hasExtendedRole() || UserSessionHolder.isVip()){
            String uid = "";
            if (viewModel.getProfile() != null) {
                uid = viewModel.getProfile().getPuid();
            }
            if (!TextUtils.isEmpty(uid)) {
                toolbar.setTitle(getString(R.string.personal_info) + "(" + uid + ")");
                registerTitleLongClick();
            }
        }
    }

    /**
     * A long press highlights the puid inside the title with a background span and opens the copy
     * popup. indexOf finds the first occurrence of the puid in the title text, and returning false
     * leaves the long press unconsumed.
     */
    private void registerTitleLongClick() {
        toolbar.getTitleView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                NBSActionInstrumentation.onLongClickEventEnter(view, this);
                String text = toolbar.getTitleView().getText().toString();
                SpannableStringBuilder styledText = new SpannableStringBuilder(text);
                String uid = viewModel.getProfile().getPuid();
                int index = text.indexOf(uid);
                styledText.setSpan(new BackgroundColorSpan(Color.parseColor("#ADCEC7")), index, index + uid.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                toolbar.getTitleView().setText(styledText);
                showCopyPopup();
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
        });
    }

    /**
     * Builds a small popup holding one text view. Because the popup is focusable, touchable
     * outside and given a transparent background, a touch outside dismisses it.
     */
    private void showCopyPopup() {
        final RelativeLayout copyButton = new RelativeLayout(getContext());
        TextView tvCopy = new TextView(getContext());
        tvCopy.setPadding(10, 5, 10, 5);
        tvCopy.setTextColor(Color.WHITE);
        tvCopy.setText("");
        copyButton.addView(tvCopy, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        copyButton.setBackgroundResource(R.drawable.bg_view_selection_toolbar2_top);

        final PopupWindow popupWindow = new PopupWindow(copyButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        // Resetting the title to its plain string drops the highlight span added on long press.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String text = toolbar.getTitleView().getText().toString();
                toolbar.getTitleView().setText(text);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The puid is read again at click time and copied as plain text with no label.
                String uid = viewModel.getProfile().getPuid();
                ClipboardHelper.from(activity).setClip(ClipData.newPlainText(null, uid));
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown. The x
        // offset is the popup width and the y offset is the popup height plus the title's screen y
        // minus 10 px; for example, width 80, height 40 and title y 60 place it at (80, 90) under
        // top gravity.
        copyButton.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = copyButton.getMeasuredWidth();
        int measuredHeight = copyButton.getMeasuredHeight();
        int offsetX = width;
        int[] location = new int[2];
        toolbar.getTitleView().getLocationOnScreen(location);
        int offsetY = measuredHeight + location[1] - 10;
        popupWindow.showAtLocation(toolbar.getTitleView(), Gravity.TOP, offsetX, offsetY);
    }

    /**
     * The right toolbar action becomes an icon-only share button, handled in toolbarListener.
     */
    private void showShareAction() {
        toolbar.getRightAction().setText("");
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.group_shared, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    /**
     * Used by onStartChat when the profile has no uid. It shows a transparent progress view with
     * the please-wait text before the request and hides it afterwards.
     */
    private void loadProfile() {
        viewModel.requestUserInfo(getActivity(), new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                progressView.setVisibility(View.GONE);
                int errorCode = (int) o;
            }

            @Override
            public void onPreExecute() {
                showProgressColor(0);
                loadingText.setText(com.gartetor.R.string.common_please_wait);
            }
        });
    }

    /**
     * Guests get no flower request. The request uses the current account's puid and the profile's
     * puid, with this fragment as owner.
     */
    private void loadFlowers() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Account curAccount = AccountManager.getInstance().getCurrentAccount();
        flowerManager.requestUserFlower(UserInfoFragment.this, curAccount.getPuid(), viewModel.getProfile().getPuid(), new AccountInfoManager.FlowerCallback() {
            @Override
            public void onSuccess(List<UserFlower> flowers) {
                // The callback can arrive after the fragment is detached, so it returns before
                // touching views or resources.
                if (!isAdded()) {
                    return;
                }
                // Only the first entry is used, both for the statistics and as the flower passed
                // to the about page.
                if (flowers != null && !flowers.isEmpty()) {
                    UserFlowerData userFlowerData = flowers.get(0).getCount();
                    updateStatisData(userFlowerData);

                    viewModel.setUserFlower(flowers.get(0));
                    adjustNameLayout();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * bindData reports how many items it shows; when that count is zero the whole statistics view
     * is hidden.
     */
    private void updateStatisData(UserFlowerData userFlowerData) {
        Account account = viewModel.getAccount(viewModel.getProfile());
        int shownCount = statisDataView.bindData(userFlowerData, account);
        int visibility = shownCount == 0 ? View.GONE : View.VISIBLE;
        statisDataView.setVisibility(visibility);
    }

    /**
     * Decides whether the name row fits beside the avatar and right buttons. The limit is screen
     * width minus the avatar and right container, minus two 10dp margins, one 12dp margin and
     * 15dp; the name area is the name, sex icon, 10dp and the statistics view, plus the state tag
     * and 8dp when the tag is visible.
     */
    private void adjustNameLayout() {
        RelativeLayout realNameLayout = (RelativeLayout) this.contentLayout.findViewById(R.id.rlName);
        RelativeLayout rightContainer = (RelativeLayout) infoLayout.findViewById(com.gartetor.R.id.rlRight);

        int contentWidth = viewModel.getScreenWidth(getActivity());
        int avatarWidth = viewModel.getViewWidth(avatarView);
        int buttonWidth = viewModel.getViewWidth(rightContainer);
        int nameWidth = viewModel.getViewWidth(realNameText);
        int sexWidth = viewModel.getViewWidth(sexIcon);
        int flowerWidth = viewModel.getViewWidth(statisDataView);
        int margin12 = DensityUtil.dp2px(activity, 12f);
        int margin10 = DensityUtil.dp2px(activity, 10f);

        // Example at density 2: screen 720, avatar 120 and right container 160 leave 720 - 120 -
        // 160 - 94 = 346 px.
        int limitWidth = contentWidth - avatarWidth - buttonWidth - margin10 * 2 - margin12 - DensityUtil.dp2px(activity, 15f);

        int nameAreaWidth = nameWidth + sexWidth + margin10 + flowerWidth;
        if (userStateTag.getVisibility() == View.VISIBLE) {
            int margin8 = DensityUtil.dp2px(activity, 8f);
            nameAreaWidth += viewModel.getViewWidth(userStateTag) + margin8;
        }
        // Continuing the example, a name of 200, sex icon 30, margin 20 and statistics 120 give
        // 370 > 346. The other-info block then moves below the name row with a 12 px top margin,
        // and the name row gets plain wrap-content parameters.
        if (nameAreaWidth > limitWidth) {
            RelativeLayout.LayoutParams RemarkLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RemarkLayoutParams.addRule(RelativeLayout.BELOW, realNameLayout.getId());
            RemarkLayoutParams.topMargin = 12;
            otherInfoLayout.setLayoutParams(RemarkLayoutParams);

            realNameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * When config forbids contacting others, the bottom bar shows only on mutual follow; otherwise
     * it is always shown.
     */
    private void updateBottomLayout() {
        if (AppConfig.contactOthersForbidden) {
            if (follower && followed) {
                bottomButtonLayout.setVisibility(View.VISIBLE);
            } else {
                bottomButtonLayout.setVisibility(View.GONE);
            }
        } else {
            bottomButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Rapid repeat clicks are dropped. Each early return calls the exit hook so that enter and
        // exit stay paired.
        if (StringUtils2.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        if (v.equals(imButton)) {
            onStartChat();
        } else if (v.equals(emailText)) {
            String email = viewModel.getProfile().getEmail();
            if (StringUtils2.isEmpty(email)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            ProfileNavigator.sendEmail(getActivity(), email);
        } else if (v.equals(phoneText)) {
            showCallDialog();
        } else if (v.equals(reloadView)) {
            resetViews();
        } else if (v.equals(avatarView)) {
            onAvatarClick();
        } else if (v.equals(activitiesLayout)) {
            openAboutPage();
        } else if (v.equals(voiceChatButton)) {
            onVoiceChatClick();
        } else if (v.equals(banButton)) {
            onFreezeClick();
        } else if (v.equals(remarkLayout)) {
            openRemarkEditor();
        } else if (v.equals(followButton)) {
            toggleAttention();
        } else if (v.equals(reportLayout)) {
            // The report screen takes an int id, so the puid must be a decimal integer string, or
            // parseInt throws NumberFormatException.
            if(StringUtils2.isEmpty(viewModel.getProfile().getPuid())){
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = Integer.parseInt(viewModel.getProfile().getPuid());
            // The optional extroInfo argument is forwarded as is and may be null.
            String extroInfo = getArguments().getString("extroInfo");
            ProfileNavigator.openReport(getActivity(), USER_TYPE_KEY, id, extroInfo);
        } else if (v.equals(mailButton)) {
            onMailClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * With no avatar picture, a toast is shown; its wording differs for oneself and for others.
     */
    private void onAvatarClick() {
        UserProfile profile = viewModel.getProfile();
        if (StringUtils2.isEmpty(profile.getPic())) {
            int msgResId = isSelf(profile) ? R.string.msg_you_not_upload_pic : R.string.msg_ta_not_upload_pic;
            ToastUtils2.showTextRes(activity, msgResId);
            return;
        }
        ProfileNavigator.showAvatar(getActivity(), profile);
    }

    private void openAboutPage() {
        String textContent = aboutText.getText().toString();
        UserFlower flower = viewModel.getUserFlower();
        // Started with REQUEST_SHIELD, so the shield flag changed on that page is copied back in
        // onActivityResult.
        PersonAboutActivity.startForResult(this, viewModel.getProfile(), flower, textContent, REQUEST_SHIELD);
    }

    /**
     * Blocked for inactive or banned users. The confirm dialog appears only when the user is not
     * followed and the fids differ; otherwise the call starts directly.
     */
    private void onVoiceChatClick() {
        if (!checkUserStatus()) return;
        int[] resIds = getAttentionTips();
        int tipResId = resIds[0];
        int btnResId = resIds[1];
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        if (!followed && !fid.equals(viewModel.getProfile().getFid())) {
            showConfirmDialog(tipResId, btnResId, voiceChatButton);
        } else {
            startVoiceChat();
        }
    }

    /**
     * Needs a uid and asks for confirmation first. The uid is read again when the OK button is
     * tapped.
     */
    private void startVoiceChat() {
        String uid = viewModel.getProfile().getUid();
        if (StringUtils2.isEmpty(uid)) {
            ToastUtils2.showTextRes(activity, R.string.persioninfo_uid_null);
            return;
        }
        final CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage("您正尝试与对方语音聊天， 确定继续？");
        dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VoiceCallStarter.startVoiceCall(activity, viewModel.getProfile().getUid(), null);
            }
        });
        dialog.setCancelButton(android.R.string.cancel, null);
        dialog.show();
    }

    private void onStartChat() {
        int msgFrom = getArguments().getInt(ListRequestCodes.extraFrom);
        // When opened from the requestCode5 source, the host activity is closed instead of
        // starting a new chat.
        if (msgFrom == ListRequestCodes.requestCode5) {
            getActivity().finish();
            return;
        }

        UserProfile profile = viewModel.getProfile();
        // With no uid, chat cannot start, so the user info is requested instead and this click
        // opens nothing.
        if (profile == null || StringUtils2.isBlank(profile.getUid())) {
            loadProfile();
            return;
        }
        // The course info is saved before the chat opens, so the chat can pick it up.
        loadCourseInfo();
        ProfileNavigator.startChat(getContext(), profile);
    }

    /**
     * Reads the extraFrom2 id and the clazzData parcelable. getInt returns 0 when the id is
     * absent, and the parcelable may be null.
     */
    private void loadCourseInfo() {
        int id = getArguments().getInt(ListRequestCodes.extraFrom2);
        ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
        viewModel.saveCourseInfo(getContext(), id, courseInfo);
    }

    /**
     * An unbanned user (sign_ban 0) goes to the freeze screen for a result. A banned user is
     * unfrozen directly by posting 0.
     */
    private void onFreezeClick() {
        UserProfile profile = viewModel.getProfile();

        if (profile.getSign_ban() == 0) {
            ProfileNavigator.openFreezeForResult(this, viewModel.getProfile(), REQUEST_FREEZE);
        } else {
            requestFreeze(0);
        }
    }

    /**
     * Shown only for auth role 1. sign_ban 0 gives a red freeze button and 1 gives a grey unfreeze
     * button; other values keep the layout text but the button is still made visible.
     */
    private void updateBanButton() {
        CurrentUserAuth currentUserAuth = UserAuthManager.getInstance().getUserAuth();
        if (currentUserAuth == null) {
            return;
        }
        if (currentUserAuth.getRole() != 1) {
            return;
        }

        int userSignBan = viewModel.getProfile().getSign_ban();
        if (userSignBan == 0) {
            banButton.setBackgroundResource(R.drawable.btn_red_color_bg);
            banButton.setText(R.string.account_freeze);
        } else if (userSignBan == 1) {
            banButton.setBackgroundResource(R.drawable.btn_gray_bg);
            banButton.setText(R.string.account_unfreeze);
        }
        banButton.setVisibility(View.VISIBLE);
    }

    /**
     * Inactive users (status 2) and banned users (sign_ban 1) each get their own toast and stop
     * the action.
     */
    private boolean checkUserStatus() {
        UserProfile profile = viewModel.getProfile();
        if (profile.getStatus() == 2) {
            ToastUtils2.showTextRes(getActivity(), R.string.toast_not_active);
            return false;
        }
        if (profile.getSign_ban() == 1) {
            ToastUtils2.showTextRes(getActivity(), R.string.toast_illegal_user);
            return false;
        }
        return true;
    }

    /**
     * Uses the same gating as voice chat, with the mail button as the action that may wait.
     */
    private void onMailClick() {
        if (!checkUserStatus()) return;
        int[] resIds = getAttentionTips();
        int tipResId = resIds[0];
        int btnResId = resIds[1];

        String currentFid = AccountManager.getInstance().getCurrentAccount().getFid();
        if (!followed && !currentFid.equals(viewModel.getProfile().getFid())) {
            showConfirmDialog(tipResId, btnResId, mailButton);
        } else {
            openMailCompose();
        }
    }

    /**
     * Returns the tip and button string ids in that order, and both are 0 when follower and
     * followed are true. Its callers run showConfirmDialog only when followed is false, so in
     * those calls the first branch always applies.
     */
    private int[] getAttentionTips() {
        int tipResId = 0;
        int btnResId = 0;
        if (!followed) {
            tipResId = R.string.attention_each_tip;
            btnResId = R.string.attention_ask;
        } else if (!follower && followed) {
            tipResId = R.string.attention_other_tip;
            btnResId = R.string.attention_other_btn;
        }
        return new int[]{tipResId, btnResId};
    }

    /**
     * OK hands the action view to handleAttentionConfirm, so the action can resume after a follow;
     * cancel only closes the dialog.
     */
    private void showConfirmDialog(int tipResId, int btnResId, final View actionView) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessageRes(tipResId);
        dialog.setOkButton(btnResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleAttentionConfirm(actionView);
            }
        });
        dialog.setCancelButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Follows the user first; the pending action resumes once both sides follow each other
    private void handleAttentionConfirm(View actionView) {
        // Cleared first, so an earlier unfinished confirm cannot trigger a message later.
        pendingFollowMessage = false;
        if (!follower && !followed) {
            // The attention screen replies later, so the flag set after this call is already in
            // place when onActivityResult checks it.
            requestAttention();
            pendingFollowMessage = true;
        } else if (follower && !followed) {
            sendAttentionMessage();
        } else if (!follower && followed) {
            requestAttention();
            pendingActionView = actionView;
        }
    }

    /**
     * Opens the attention screen in follow mode; the reply arrives as REQUEST_ATTENTION.
     */
    private void requestAttention() {
        ProfileNavigator.openAttentionForResult(getActivity(), viewModel.getProfile(), true, REQUEST_ATTENTION);
    }

    /**
     * Passes !follower as the mode: following users get the unfollow screen, others get the follow
     * screen.
     */
    private void toggleAttention() {
        UserProfile profile = viewModel.getProfile();
        if (follower) {
            ProfileNavigator.openAttentionForResult(getActivity(), profile, false, REQUEST_ATTENTION);
        } else {
            ProfileNavigator.openAttentionForResult(getActivity(), profile, true, REQUEST_ATTENTION);
        }
    }

    /**
     * Passes the editable remark and the follow flag; the new remark returns under REQUEST_REMARK.
     */
    private void openRemarkEditor() {
        ProfileNavigator.openRemarkForResult(this, viewModel.getProfile(), viewModel.getEditRemark(), follower, REQUEST_REMARK);
    }

    /**
     * A single unit with showCollegeClass 1 is shown as the school text and the unit list is
     * hidden. Any other list, including null, goes to the unit view together with the class map.
     */
    private void updateUnitView(){
        List<UserUnitItem> unit = viewModel.getUnits();
        HashMap<String,List<UserUnitClass>>attentUnitMap=viewModel.getUnitClassMap();
        if (unit!=null&&unit.size()==1&&unit.get(0).getShowCollegeClass()==1){
            schoolText.setText(unit.get(0).getName());
            schoolLayout.setVisibility(View.VISIBLE);
            unitView.setVisibility(View.GONE);
        }else{
            unitView.showUnits(unit,attentUnitMap);
        }
    }
    private void openMailCompose() {
        UserProfile profile = viewModel.getProfile();
        ProfileNavigator.writeMail(this, viewModel.getMailReceiver(profile));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing, and super is not called for them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_ATTENTION) {
            // A profile without uid or puid ignores the attention result.
            UserProfile profile = viewModel.getProfile();
            if (StringUtils2.isEmpty(profile.getUid()) && StringUtils2.isEmpty(profile.getPuid())) {
                return;
            }
            // The attention screen only returns OK after the requested change, so follower is
            // flipped; for example false becomes true after a follow.
            follower = !follower;
            updateFollowButton();
            profileChanged = true;

            // Lists shown by the topic navigator are refreshed so they reflect the new follow
            // state.
            TopicNavigator.getInstance().refresh();

            if (follower && pendingFollowMessage) {
                sendAttentionMessage();
                pendingFollowMessage = false;
            }

            // pendingActionView is compared by identity. If the follow is still not mutual, the
            // action stays pending.
            if (follower && followed && pendingActionView != null) {
                if (pendingActionView == mailButton) {
                    openMailCompose();
                } else if (pendingActionView == voiceChatButton) {
                    startVoiceChat();
                }
                pendingActionView = null;
            }
            return;
        } else if (requestCode == REQUEST_REMARK) {
            if (data == null) {
                return;
            }
            // The editor returns the remark in the "args" bundle; if either the data or the bundle
            // is missing, nothing changes.
            Bundle bundle = data.getBundleExtra("args");
            if (bundle == null) {
                return;
            }
            UserProfile profile = viewModel.getProfile();
            String remark = bundle.getString("remark");
            // The old remark is read before setRemark overwrites it, because both values feed the
            // changed-remark text.
            String remarkOld = viewModel.getRemark(profile);
            viewModel.setRemark(remark);
            // If the user had a remark but does not follow, the follow screen is opened.
            if (!StringUtils2.isEmpty(remarkOld) && !follower) {
                requestAttention();
            }

            SpannableString remarkFormat = viewModel.buildChangedRemarkText(getContext(), follower, remark, remarkOld);
            remarkText.setText(remarkFormat);
            return;
        } else if (requestCode == REQUEST_SHIELD) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getBundleExtra("args");
            // Only isShield is copied from the returned profile; the rest of the local profile is
            // kept.
            UserProfile profile = (UserProfile) bundle.getSerializable("userProfile");
            UserProfile userProfile = viewModel.getProfile();
            if (userProfile.getIsShield() != profile.getIsShield()) {
                userProfile.setIsShield(profile.getIsShield());
            }
            return;
        } else if (requestCode == REQUEST_FREEZE && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            if (bundle.getBoolean("freezeResultu")) {
                viewModel.getProfile().setSign_ban(0);
            }
            toggleBan();
        }

        // Reached only for the freeze code, with or without data, and for codes not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the follow button and the tag first, then shows only what the state calls for. Mutual
     * follow gives grey "added friend", follower alone gives grey "focused", and otherwise a blue
     * button appears, plus the tag when followed. The button is shown only when the profile has a
     * uid.
     */
    private void updateFollowButton() {
        focusedTag.setVisibility(View.GONE);
        followButton.setVisibility(View.GONE);
        boolean notMe = !StringUtils2.isEmpty(viewModel.getProfile().getUid());

        boolean enableRemark = true;
        if (follower && followed) {
            if (notMe) {
                followButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
                followButton.setTextColor(getResources().getColor(com.gartetor.R.color.account_gray));
                followButton.setText(com.gartetor.R.string.persioninfo_added_friend);
                followButton.setVisibility(View.VISIBLE);
            }
        } else if (follower) {//用户判断当前用户是否关注了该用户。
            if (notMe) {
                followButton.setText(R.string.user_Focused);
                followButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
                followButton.setTextColor(getResources().getColor(com.gartetor.R.color.account_gray));
                followButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Not following this user
            if (notMe) {
                followButton.setText(R.string.user_unFocus);
                followButton.setBackgroundResource(R.drawable.blue_btn_border_ff0098fe);
                followButton.setTextColor(getResources().getColor(com.gartetor.R.color.user_change_btn));
                followButton.setVisibility(View.VISIBLE);

                if (followed) {
                    focusedTag.setVisibility(View.VISIBLE);
                }
            }
            // Remark editing is enabled unless the current user does not follow.
            enableRemark = false;
        }
        // The bottom bar, remark text and name layout are recomputed, because the button and tag
        // widths and the follow state may have changed.
        updateBottomLayout();
        setRemarkText(enableRemark);
        adjustNameLayout();
    }

    private void setRemarkText(boolean enableRemark) {
        // The view model builds the styled remark from the enable flag and follower.
        SpannableString remark = viewModel.buildRemarkText(getContext(), enableRemark, follower);
        remarkText.setText(remark);
    }
    /**
     * A hidden flag of 1 or blank text removes the row. Otherwise the text gets a long-press copy
     * under the given label. For other users it is also recoloured and made clickable, so taps
     * reach onClick.
     */
    private void bindInfoRow(int hiddenFlag,String text,View layout, TextView textView, String label, boolean isSelf, String photoColor) {
        if (hiddenFlag == 1) {
            layout.setVisibility(View.GONE);
            return;
        }
        if(StringUtils2.isBlank(text)){
            layout.setVisibility(View.GONE);
            return;
        }
        textView.setText(text);
        textView.setOnLongClickListener(new LabelLongClickListener(label));
        if (!isSelf) {
            textView.setTextColor(Color.parseColor(photoColor));
            textView.setOnClickListener(this);
        }
    }

    /**
     * Copies the view's text as plain text with no clip label. The toast is prefixed with the
     * resource label when labelResId is positive, else with the literal label when it is
     * non-empty, else it is the bare copy tip; for example, the name label followed by the copy
     * tip.
     */
    private void copyText(View view, String label, int labelResId) {
        String text = ((TextView) view).getText().toString();
        ClipboardHelper.from(activity).setClip(ClipData.newPlainText(null, text));
        String tip = getString(R.string.copy_tip);
        if (labelResId > 0) {
            tip = getString(labelResId) + getString(R.string.copy_tip);
        } else if (!StringUtils2.isEmpty(label)) {
            tip = label + getString(R.string.copy_tip);
        }
        ToastUtils2.showText(activity, tip);
    }


    /**
     * Opens a chat with the preset attention text; it does nothing when the profile has no uid.
     */
    private void sendAttentionMessage() {
        String uid = viewModel.getProfile().getUid();
        if (StringUtils2.isEmpty(uid)) {
            return;
        }
        String attentionText = getString(R.string.send_attention_chat_msg);
        ChatLauncher.startChat(getActivity(), uid, attentionText);
    }

    /**
     * White (first load) hides the content beneath; 0, which is fully transparent, overlays the
     * current content during actions.
     */
    private void showProgressColor(int color) {
        progressView.setBackgroundColor(color);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * On failure or a result other than 1, the callback returns, leaving the follow flags and
     * button as they were. Data of null keeps the previous flags but still refreshes the button,
     * the view model and the bottom bar.
     */
    private void loadAttentionState() {
        final UserProfile profile = viewModel.getProfile();
        viewModel.requestAttentionState(profile.getUid(), profile.getPuid()).observe(this, new Observer<Resource2<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> response) {
                boolean fetchSuccess = response.isSuccess();
                if (!fetchSuccess) {
                    return;
                }
                ResponseResult<AttentionState> body = response.data;
                if (body == null || body.getResult() != 1) {
                    return;
                }

                AttentionState state = body.getData();
                if (state != null) {
                    follower = state.isFollower();
                    followed = state.isFollowed();
                }
                updateFollowButton();
                UserInfoFragment.this.viewModel.updateAttentionState(getContext(),follower,followed);
                updateBottomLayout();
            }
        });
    }

    /**
     * Cannot be closed by touching outside. OK posts the shield state; No resets the switch from
     * the profile, because the switch is already checked.
     */
    private void confirmHideHim(final int shieldState) {
        CustomerDialog customerDialog = new CustomerDialog(activity);
        customerDialog.setMessageRes(R.string.personinfo_tip_hideHim);
        customerDialog.setCanceledOnTouchOutside(false);
        customerDialog.setOkButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateShield(viewModel.getProfile().getPuid(), shieldState);
                dialog.dismiss();
            }
        });
        customerDialog.setCancelButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateShieldSwitch(viewModel.getProfile());
                dialog.dismiss();
            }
        });
        customerDialog.show();
    }

    /**
     * While loading, a transparent progress view is shown with the "setting, please wait" text.
     * The branch below runs when the response succeeded.
     */
    private void updateShield(String puid, final int shieldState) {
        viewModel.postShieldState(puid, "" + shieldState).observe(this, new Observer<Resource2<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<String>> response) {
                if (response.isLoading()) {
                    showProgressColor(0);
                    loadingText.setText("正在设置，请稍候");
                    return;
                }

                boolean fetchError = response.isSuccess();
                if (fetchError) {
                    progressView.setVisibility(View.GONE);

                    TMsg<String> body = response.data;
                    UserProfile profile = viewModel.getProfile();
                    if (body == null) {
                        String error = "";
                        ToastUtils2.showText(activity, error);
                    } else if (body.getResult() == 1) {
                        profile.setIsShield(profile.getIsShield() != 1 ? 1 : 0);
                        if (profile.getIsShield() == 1) {
                            EventBus.getDefault().post(new UserAttentionEvent(profile.getUid(), profile.getPuid()));
                        }
                    } else {
                        // When the server rejects the change, the switch returns to the profile's
                        // current flag.
                        updateShieldSwitch(profile);
                        String error = body.getErrorMsg();
                        if (StringUtils2.isEmpty(error)) {
                            error = "";
                        }
                        ToastUtils2.showText(activity, error);
                    }
                } else if (response.isError()) {
                    progressView.setVisibility(View.GONE);
                    ToastUtils2.showText(getContext(), ErrorMessages.toUserMessage(response.error));
                }
            }
        });
    }

    /**
     * Flips sign_ban between 0 and 1 and styles the button to match; other values are left
     * untouched.
     */
    private void toggleBan() {
        UserProfile profile = viewModel.getProfile();

        if (profile.getSign_ban() == 0) {
            banButton.setBackgroundResource(R.drawable.btn_gray_bg);
            banButton.setText(R.string.account_unfreeze);
            profile.setSign_ban(1);
        } else if (profile.getSign_ban() == 1) {
            banButton.setBackgroundResource(com.gartetor.R.drawable.btn_red_bg);
            banButton.setText(R.string.account_freeze);
            profile.setSign_ban(0);
        }
    }

    /**
     * On result 1, the local sign_ban is flipped from its current value rather than set from
     * signBan; for example, sign_ban 1 with "0" posted ends at 0 with the red freeze button.
     */
    private void requestFreeze(final int signBan) {
        final UserProfile profile = viewModel.getProfile();
        viewModel.postFreezeState(profile.getPuid(), "" + signBan).observe(this, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> response) {
                if (response.isLoading()) {
                    showProgressColor(0);
                    return;
                }

                boolean fetchSuccess = response.isSuccess();
                if (fetchSuccess) {
                    progressView.setVisibility(View.GONE);
                    ResponseResult body = response.data;
                    String message = "";
                    if (body == null) {
                        // With no body, the generic empty-data message is shown.
                        message = ErrorMessages.toUserMessage(new ApiDataEmptyException());
                    } else if (body.getResult() == 1) {
                        message = body.getMsg();

                        if (profile.getSign_ban() == 0) {
                            banButton.setBackgroundResource(R.drawable.btn_gray_bg);
                            banButton.setText(R.string.account_unfreeze);
                            profile.setSign_ban(1);
                            if (StringUtils2.isEmpty(message)) {
                                message = "";
                            }
                        } else if (profile.getSign_ban() == 1) {
                            banButton.setBackgroundResource(com.gartetor.R.drawable.btn_red_bg);
                            banButton.setText(R.string.account_freeze);
                            profile.setSign_ban(0);
                            if (StringUtils2.isEmpty(message)) {
                                message = "";
                            }
                        }
                    } else {
                        message = body.getErrorMsg();
                        if (StringUtils2.isEmpty(message)) {
                            message = "";
                        }
                    }
                    ToastUtils2.showText(activity, message);
                } else if (response.isError()) {
                    progressView.setVisibility(View.GONE);
                    ToastUtils2.showText(getContext(), ErrorMessages.toUserMessage(response.error));
                }
            }
        });
    }

    /**
     * The prompt is formatted with the phone number and can only be closed by its buttons. The
     * call uses the number read again at click time.
     */
    private void showCallDialog() {
        final String phone = viewModel.getProfile().getPhone();
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setMessage(String.format(getString(R.string.cx_permission_prompt_whether_to_call_phone), phone));
        customerDialog.setOkButton(R.string.cx_permission_prompt_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ProfileNavigator.callPhone(getActivity(), viewModel.getProfile().getPhone());
            }
        }).setCancelButton(R.string.cx_permission_prompt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.setCancelable(false);
        customerDialog.show();
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            // The left action acts as back and the right action shares the current profile.
            if (toolbar.getLeftAction() == action) {
                activity.onBackPressed();
            } else if (toolbar.getRightAction() == action) {
                UserProfile profile = viewModel.getProfile();
                ProfileNavigator.shareProfile(getActivity(), profile);
            }
        }
    };

    public UserUnitView.OnMoreClickListener unitListener = new UserUnitView.OnMoreClickListener() {
        @Override
        public void onMoreClick() {
            // Opens the full unit list with the attended-class map.
            ArrayList<UserUnitItem> units = viewModel.getUnits();
            HashMap<String,List<UserUnitClass>> attentClassItem=viewModel.getUnitClassMap();
            ProfileNavigator.openUnitList(getActivity(),units,attentClassItem);
        }
    };

    public Observer<TMsg<UserProfile>> profileObserver = new Observer<TMsg<UserProfile>>() {
        @Override
        public void onChanged(@Nullable TMsg<UserProfile> body) {
            // The progress view is hidden in every case. A null body or a result other than 1
            // shows an error and the reload button, and result 1 binds the profile.
            progressView.setVisibility(View.GONE);
            if (body == null) {
                String errorMsg = ErrorMessages.toUserMessage(new ApiDataEmptyException());
                ToastUtils2.showText(getContext(), errorMsg);
                reloadView.setVisibility(View.VISIBLE);
            } else if (body.getResult() == 1) {
                UserProfile profile = body.getMsg();
                bindUserProfile(profile);
            } else {
                ToastUtils2.showText(getContext(), body.getErrorMsg());
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    };
    public Observer<List<UserUnitItem>> unitObserver = new Observer<List<UserUnitItem>>() {
        @Override
        public void onChanged(@Nullable List<UserUnitItem> unitItems) {
            // With no units, the profile's school name is shown instead and the unit view is
            // hidden.
            if(unitItems == null || unitItems.isEmpty()){
                schoolText.setText(viewModel.getProfile().getSchoolname());
                schoolLayout.setVisibility(View.VISIBLE);
                unitView.setVisibility(View.GONE);

            }else{
                // Units are shown now, and attentionObserver shows them again once the class data
                // arrives.
                viewModel.loadUnitClasses(viewModel.getProfile().getPuid());
                updateUnitView();
            }
        }
    };
    public Observer<ResponseStatus<List<UserUnitClass>>> attentionObserver=new Observer<ResponseStatus<List<UserUnitClass>>>() {
        @Override
        public void onChanged(@Nullable ResponseStatus<List<UserUnitClass>> data) {
            // Only a successful class load triggers the redraw.
            if (data!=null&&data.isStatus()){
                updateUnitView();
            }
        }
    };

    /**
     * Checking the switch asks for confirmation before shielding with 1; unchecking posts 0 at
     * once. In each branch the ternary reduces to that constant.
     */
    public class ShieldSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                confirmHideHim(isChecked ? 1 : 0);
            } else {
                updateShield(viewModel.getProfile().getPuid(), isChecked ? 1 : 0);
            }
        }
    }

    public void updateShieldSwitch(UserProfile profile) {
        // The listener is removed before setChecked, so a programmatic change cannot open the
        // dialog or send a request; a fresh listener is attached afterwards.
        hideSwitch.setOnCheckedChangeListener(null);
        hideSwitch.setChecked(profile.getIsShield() == 1);
        hideSwitch.setOnCheckedChangeListener(new ShieldSwitchListener());
    }
}
