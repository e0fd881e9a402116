/*
 * Settings screen for one user profile: a remark name, an account freeze switch shown only to role
 * 1 users, a blacklist switch and a report entry. Setup runs in order: onCreateView wraps the
 * layout in a swipe-back container, onViewCreated binds views and listeners, and onActivityCreated
 * applies insets, gets the activity-scoped PersonalInfoViewModel, starts observing and draws the
 * first state. Flipping a switch disables it and shows its progress bar, then sends a request
 * through the view model or opens an editor for a result. On success the cached profile LiveData
 * is updated and its observer redraws both switches. On failure a toast is shown and the switch is
 * redrawn from the unchanged profile, which flips it back. Lifecycle callbacks are wrapped in
 * NBSFragmentSession and NBSTraceEngine calls placed around the super calls.
 */
package app.mine.info;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.mine.PersonalInfoViewModel;
import com.gartetor.to.TMsg;
import com.gartetor.widget.SwipeBackLayout;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.insets.WindowInsetsOwner;
import app.base.BaseFragment;
import errors.ErrorMessages;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.invitecode.ProfileNavigator;
import app.main.home.UserAuthManager;

import java.util.Objects;

@NBSInstrumented
public class PersonalInfoSettingsFragment extends BaseFragment {

    /**
     * Sets no arguments, so openReport finds no "extroInfo" value unless the caller sets arguments
     * itself.
     */
    public static PersonalInfoSettingsFragment newInstance() {
        return new PersonalInfoSettingsFragment();
    }

    /**
     * Type string passed to ProfileNavigator.openChat by openReport.
     */
    public static final String USER_TYPE = "user";

    /**
     * Request codes passed through ProfileNavigator and matched in onActivityResult; they must
     * differ so each result reaches its own branch.
     */
    public static final int REQUEST_REMARK = 0xfef0;
    public static final int REQUEST_FREEZE = 0xfef1;

    /**
     * View fields are set in onViewCreated and are null before it runs.
     */
    public CToolbar toolbar;

    public CardView remarkItem;
    public TextView remarkText;

    public CardView frozenAccountItem;
    public SwitchButton frozenSwitch;
    public ProgressBar frozenProgress;

    public CardView blacklistItem;
    public SwitchButton blacklistSwitch;
    public ProgressBar blacklistProgress;

    public CardView reportItem;

    /**
     * Set in onActivityCreated from the host activity's ViewModelProviders, so other fragments of
     * the same activity share it; the refresh methods need it set first.
     */
    public PersonalInfoViewModel viewModel;

    @SuppressWarnings("FieldCanBeLocal")
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // This early return skips the exit at the end of the method, so it calls
            // onClickEventExit itself.
            if (StringUtils2.isFastDoubleClick()) { // 防止重复点击
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            switch (v.getId()) {
                case R.id.settings_remark:
                    launchRemarkEditor();
                    break;
                case R.id.settings_report:
                    openReport();
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == frozenSwitch) {
                toggleFrozenAccount();
            } else if (buttonView == blacklistSwitch) {
                requestShieldChange(isChecked);
            }
        }
    };

    /**
     * Passes the current profile and remark as they are, even if not loaded yet; isFollower is
     * false until an attention state arrives.
     */
    private void launchRemarkEditor() {
        UserProfile userProfile = viewModel.getUserProfileData().getValue();
        AttentionState attentionState = viewModel.getAttentionStateData().getValue();
        boolean isFollower = attentionState != null ? attentionState.isFollower() : false;
        ProfileNavigator.openRemarkEditor(this, userProfile, viewModel.getRemarkNameData().getValue(), isFollower, REQUEST_REMARK);
    }

    /**
     * Each profile change redraws both switches. The isAdded check skips updates that arrive while
     * the fragment is detached.
     */
    private void observeUserProfile() {
        viewModel.getUserProfileData().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
                if (!isAdded()) {
                    return;
                }
                refreshFrozenItem();
                refreshBlacklistSwitch();
            }
        });
    }

    private void observeRemark() {
        viewModel.getRemarkNameData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String remark) {
                refreshRemarkText();
            }
        });
    }

    /**
     * A null profile or a puid that is not an int (e.g. "abc") throws inside the try, leaving uid
     * at 0. A puid of "0" also leaves it at 0, and in every such case the report is not opened.
     */
    private void openReport() {
        int uid = 0;
        try {
            UserProfile userProfile = viewModel.getUserProfileData().getValue();
            uid = Integer.parseInt(userProfile.getPuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uid == 0) {
            return;
        }

        String objId = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Optional string from the fragment arguments, forwarded to openChat as it is; null
            // when it is absent.
            objId = arguments.getString("extroInfo");
        }

        ProfileNavigator.openChat(getActivity(), USER_TYPE, uid, objId);
    }

    /**
     * 刷新黑名单状态控件
     */
    private void refreshBlacklistSwitch() {
        UserProfile userProfile = viewModel.getUserProfileData().getValue();

        // The listener is removed so that this programmatic setChecked does not start a new shield
        // request; it is put back after.
        blacklistSwitch.setOnCheckedChangeListener(null);
        // Enabling the switch and hiding the progress bar ends any pending state left by
        // requestShieldChange.
        blacklistSwitch.setEnabled(true);
        // Checked only when is_shield is exactly 1; a null profile or any other value shows it
        // unchecked.
        blacklistSwitch.setChecked(userProfile != null && userProfile.getIsShield() == 1);
        blacklistSwitch.setOnCheckedChangeListener(checkedChangeListener);
        blacklistProgress.setVisibility(View.GONE);
    }

    /**
     * 刷新账号冻结
     */
    private void refreshFrozenItem() {
        CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
        // Only a logged-in user whose role is 1 sees the freeze item; every other case hides it.
        if (userAuth == null || userAuth.getRole() != 1) {
            frozenAccountItem.setVisibility(View.GONE);
            return;
        }

        // Until the profile has loaded the item stays hidden. The profile observer refreshes it
        // once the profile arrives.
        UserProfile userProfile = viewModel.getUserProfileData().getValue();
        if (userProfile == null) {
            frozenAccountItem.setVisibility(View.GONE);
            return;
        }

        // sign_ban 1 shows the switch checked (frozen); any other value shows it unchecked.
        int signBan = userProfile.getSign_ban();

        // Enabling the switch and hiding the progress bar clear the busy state set by
        // toggleFrozenAccount.
        frozenSwitch.setEnabled(true);
        frozenSwitch.setOnCheckedChangeListener(null);
        frozenSwitch.setChecked(signBan == 1);
        frozenSwitch.setOnCheckedChangeListener(checkedChangeListener);
        frozenProgress.setVisibility(View.GONE);

        frozenAccountItem.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新备注名称
     */
    private void refreshRemarkText() {
        // Returns early when the shown text already matches. A null remark is set through setText,
        // which blanks the view.
        String remark = viewModel.getRemarkNameData().getValue();
        if (Objects.equals(remarkText.getText().toString(), remark)) {
            return;
        }

        // The fade-in runs only when the view was empty, as on first load; replacing an existing
        // remark just swaps the text.
        if (remarkText.getText().length() == 0) {
            remarkText.setAlpha(0F);
            remarkText.animate()
                    .alpha(1.0F)
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .start();
        }
        remarkText.setText(remark);
    }

    private void setupInsets() {
        // ORs in the light status bar flag and keeps the flags already set. getView() is the
        // swipe-back wrapper returned by onCreateView.
        getView().setSystemUiVisibility(getView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Base paddings are stored once, so applyInsets always adds the inset to the original
        // value. If it added to the current padding, repeated inset callbacks would keep growing
        // it.
        toolbarPaddingTop = toolbar.getPaddingTop();

        bottomPadding = getView().getPaddingBottom();

        // Inset padding is applied only when the host activity implements WindowInsetsOwner;
        // otherwise the paddings stay as laid out.
        if (getActivity() instanceof WindowInsetsOwner) {
            ((WindowInsetsOwner) getActivity()).getInsets().observe(this, new Observer<WindowInsetsOwner.Insets>() {
                @Override
                public void onChanged(@Nullable WindowInsetsOwner.Insets insets) {
                    applyInsets(insets);
                }
            });
        }
    }

    /**
     * 冻结/解冻账号
     */
    private void toggleFrozenAccount() {
        // The switch stays disabled with the progress bar visible until a result path calls
        // refreshFrozenItem or the profile observer redraws it.
        frozenSwitch.setEnabled(false);
        frozenProgress.setVisibility(View.VISIBLE);

        UserProfile userProfile = viewModel.getUserProfileData().getValue();

        int signBan = userProfile.getSign_ban();
        // Flips the stored value: sign_ban 1 becomes 0 and is sent as an unfreeze request;
        // sign_ban 0 becomes 1 and opens the freeze editor.
        int newSignBan = signBan == 1 ? 0 : 1;
        if (newSignBan == 0) { // 解冻
            viewModel.loadRelationship(0).observe(this, new Observer<Resource2<ResponseResult<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<ResponseResult<String>> resource) {
                    // Only success and error states are handled; any other state leaves the switch
                    // disabled and waiting.
                    if (resource.isSuccess()) {
                        ResponseResult<String> result = resource.data;
                        // Success also needs a result code of 1. Missing data is shown with the
                        // message for ApiDataEmptyException.
                        if (result == null || result.getResult() != 1) {
                            String msg = result != null ? result.getErrorMsg() : ErrorMessages.toUserMessage(new ApiDataEmptyException());
                            handleError(msg);
                            return;
                        }

                        // setValue fires the profile observer, which redraws the switch unchecked
                        // and enabled.
                        UserProfile userProfile = viewModel.getUserProfileData().getValue();
                        userProfile.setSign_ban(0);
                        viewModel.getUserProfileData().setValue(userProfile);

                    } else if (resource.hasError()) {
                        handleError(ErrorMessages.toUserMessage(resource.error));
                    }
                }

                private void handleError(String msg) {
                    ToastUtils2.showToast(getContext(), msg);
                    // Redrawing from the unchanged profile (sign_ban still 1) puts the switch back
                    // to checked and enables it again.
                    refreshFrozenItem();
                }
            });

        } else { // 冻结
            // Freezing waits for REQUEST_FREEZE in onActivityResult, and the switch stays disabled
            // until then.
            ProfileNavigator.openFreezeEditor(this, userProfile, REQUEST_FREEZE);
        }
    }

    /**
     * 添加至/移出黑名单
     *
     * @param checked 是否添加
     */
    private void requestShieldChange(final boolean checked) {
        // Sends 1 to add the user to the blacklist and 0 to remove them.
        int shield = checked ? 1 : 0;

        blacklistSwitch.setEnabled(false);
        blacklistProgress.setVisibility(View.VISIBLE);

        viewModel
                .updateAttention(shield)
                .observe(this, new Observer<Resource2<TMsg<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TMsg<String>> resource) {
                        // Same flow as the unfreeze request: only success with result 1 changes
                        // the profile, and any other outcome toasts and reverts.
                        if (resource.isSuccess()) {
                            TMsg<String> result = resource.data;
                            if (result == null || result.getResult() != 1) {
                                String msg = result != null ? result.getErrorMsg() : ErrorMessages.toUserMessage(new ApiDataEmptyException());
                                handleError(msg);
                                return;
                            }

                            UserProfile userProfile = viewModel.getUserProfileData().getValue();
                            // The captured checked value becomes the cached is_shield. postValue
                            // sends it to the main thread, and the observer then redraws the
                            // switch.
                            userProfile.setIsShield(checked ? 1 : 0);
                            viewModel.getUserProfileData().postValue(userProfile);

                        } else if (resource.hasError()) {
                            handleError(ErrorMessages.toUserMessage(resource.error));
                        }
                    }

                    private void handleError(String msg) {
                        ToastUtils2.showToast(getContext(), msg);
                        // Redraws from the stored is_shield, which flips the switch back to its
                        // state before the tap.
                        refreshBlacklistSwitch();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupInsets();

        // Must be set before the observers and refresh calls below, since they all read it.
        viewModel = ViewModelProviders.of(getActivity()).get(PersonalInfoViewModel.class);
        observeUserProfile();
        observeRemark();

        // The first draw uses whatever profile the shared view model already holds; later changes
        // come through the observers.
        viewModel.loadRemarkName();
        refreshFrozenItem();
        refreshBlacklistSwitch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled edit, or a result with no "args" bundle, leaves the remark unchanged.
        // Otherwise the posted remark reaches refreshRemarkText through the observer.
        if (requestCode == REQUEST_REMARK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("args");
                if (result == null) {
                    return;
                }
                String remark = result.getString("remark");
                viewModel.getRemarkNameData().postValue(remark);
            }

        } else if (requestCode == REQUEST_FREEZE) {
            // A cancel, or a result with no data, goes to the else branch. refreshFrozenItem then
            // redraws the switch from the unchanged sign_ban and enables it again.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("args");
                // A "freezeResultu" value of false, or no such key, means the freeze did not
                // happen, so the switch is reverted.
                if (!result.getBoolean("freezeResultu")) {
                    refreshFrozenItem();
                    return;
                }

                // After a confirmed freeze the cached profile is set to sign_ban 1 with no reload;
                // the observer then shows the switch checked and enabled.
                int freeze = 1;

                // 刷新界面
                UserProfile userProfile = viewModel.getUserProfileData().getValue();
                userProfile.setSign_ban(freeze);
                viewModel.getUserProfileData().setValue(userProfile);

            } else {
                refreshFrozenItem();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PersonalInfoSettingsFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoSettingsFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_personal_info_settings, container, false);

        // 滑动返回
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.initSwipeBack();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });

        View contentView = swipeBackLayout.wrapContentView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(PersonalInfoSettingsFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoSettingsFragment");
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.setTitle(R.string.personal_info_settings);

        remarkItem = view.findViewById(R.id.settings_remark);
        remarkItem.setOnClickListener(clickListener);
        remarkText = view.findViewById(R.id.tv_remark);

        frozenAccountItem = view.findViewById(R.id.settings_frozen_account);
        // Hidden until refreshFrozenItem checks the role and the profile.
        frozenAccountItem.setVisibility(View.GONE);
        frozenSwitch = view.findViewById(R.id.sb_frozen_account);
        frozenSwitch.setOnCheckedChangeListener(checkedChangeListener);
        frozenProgress = view.findViewById(R.id.pb_loading_frozen_account);
        frozenProgress.setVisibility(View.GONE);

        blacklistItem = view.findViewById(R.id.settings_add_to_blacklist);
        blacklistSwitch = view.findViewById(R.id.sb_add_to_blacklist);
        blacklistSwitch.setOnCheckedChangeListener(checkedChangeListener);
        blacklistProgress = view.findViewById(R.id.pb_loading_add_blacklist);
        blacklistProgress.setVisibility(View.GONE);

        reportItem = view.findViewById(R.id.settings_report);
        reportItem.setOnClickListener(clickListener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Window insets
    ///////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("FieldCanBeLocal")
    public int toolbarPaddingTop;
    @SuppressWarnings("FieldCanBeLocal")
    public int bottomPadding;

    /**
     * Example: a base top padding of 8 with a top inset of 24 gives 32. Each callback recomputes
     * from the stored bases, and the left and right paddings are kept.
     */
    private void applyInsets(WindowInsetsOwner.Insets insets) {

        toolbar.setPadding(toolbar.getPaddingLeft(),
                toolbarPaddingTop + insets.bounds.top,
                toolbar.getPaddingRight(),
                toolbar.getPaddingBottom());

        getView().setPadding(getView().getPaddingLeft(),
                getView().getPaddingTop(),
                getView().getPaddingRight(),
                bottomPadding + insets.bounds.bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create-end mark comes after it, so the
        // super call falls inside the traced span.
        NBSTraceEngine.startTracingInFragment(PersonalInfoSettingsFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PersonalInfoSettingsFragment.class.getName());
    }

    @Override
    public void onPause() {
        // The pause is recorded before super.onPause.
        NBSFragmentSession.getInstance().fragmentSessionPause(PersonalInfoSettingsFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end calls bracket super.onResume; onStart below uses the same pattern.
        NBSFragmentSession.fragmentSessionResumeBegin(PersonalInfoSettingsFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoSettingsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PersonalInfoSettingsFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoSettingsFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(PersonalInfoSettingsFragment.class.getName(),
                        "com.elnoren.study.mine.PersonalInfoSettingsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PersonalInfoSettingsFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoSettingsFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is passed to NBSFragmentSession before the super call.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PersonalInfoSettingsFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public NBSTraceUnit _nbs_trace;
}
