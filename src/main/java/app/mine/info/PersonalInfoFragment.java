/*
 * Shows another user's profile page: a collapsing header with a blurred background, the avatar,
 * name, counts and follow and message buttons, a contact card, and an embedded DynamicFragment
 * feed below. onViewCreated binds the views and hides every conditional one. onActivityCreated
 * takes the PersonalInfoViewModel scoped to the host activity, stores the puid/uid arguments in
 * it, registers LiveData observers, and either renders a cached profile or fetches one. When the
 * profile arrives, loadContent starts further loads, and each result comes back through an
 * observer that updates its views. Window insets and the app bar offset reshape the header around
 * this data.
 */
package app.mine.info;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.transition.TransitionManager;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.personalinfo.dynamic.DynamicFragment;
import com.elnoren.study.mine.PersonalInfoViewModel;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import app.insets.WindowInsetsOwner;
import app.util2.CommonUtils2;
import app.util.ViewFader;
import app.base.BaseFragment;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.net.Resource2;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import errors.ErrorMessages;
import app.datalist.ListRequestCodes;
import app.course.track.MineReporter;

import java.util.List;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

/**
 * Profile screen fragment; every view field is assigned in onViewCreated and the view model in
 * onActivityCreated, so helpers that touch either are only valid after those callbacks.
 */
@NBSInstrumented
public class PersonalInfoFragment extends BaseFragment {
    /**
     * Argument key for the target's puid; at least one of this and UID_ARG must be non-empty, or
     * onActivityCreated finishes the host activity.
     */
    public static final String PUID_ARG = "puid";
    public static final String UID_ARG = "uid";
    /**
     * Blur radius handed to Blurry in setBlurredBackground.
     */
    public static final int BLUR_RADIUS = 10;
    /**
     * Downsampling factor for Blurry: the source bitmap is scaled down by 3 before blurring, which
     * keeps the async blur cheap.
     */
    public static final int BLUR_SAMPLING = 3;

    /**
     * Obtained from the host activity's ViewModelProviders, so other fragments in the same
     * activity that ask for PersonalInfoViewModel get this same instance and its cached LiveData.
     */
    public PersonalInfoViewModel viewModel;
    public ImageView backgroundImage;
    public AppBarLayout appBar;
    public CollapsingToolbarLayout collapsingToolbar;
    public View headerContent;
    public View toolbar;
    public TextView titleText;
    public ActionView leftAction;
    public View leftAvatar;
    public ImageView leftAvatarImage;
    public TextView leftActionText;
    public ActionView rightAction;
    public ActionView rightAction2;
    public ImageView avatarImage;
    public TextView nameText;
    public ImageView sexIcon;
    public TextView certifiedText;
    public TextView meText;
    public View attentionView;
    public TextView attentionCountText;
    public View fansView;
    public TextView fansCountText;
    public View greatView;
    public TextView greatCountText;
    public Button btnAttention;
    public TextView tvFansStatus;
    public Button btnSendMessage;
    public TextView tvCautionFreeze;
    public TextView tvCautionBlacklist;
    public CardView contactCard;
    public View unitDeptView;
    public TextView tvUnitDept;
    public TextView tvInternalLetter;
    public View phoneNumberView;
    public TextView tvPhoneNumber;
    public View listViewLayout;
    public View logoutCover;
    public ActionView actionBack;
    /**
     * Toolbar top padding from the layout, captured before any inset is applied, so applyInsets
     * adds the status-bar inset to this base and not to an already padded value when insets are
     * emitted again.
     */
    public int toolbarPaddingTop;
    /**
     * Root view bottom padding from the layout, kept as the base that applyInsets adds the bottom
     * inset to.
     */
    public int bottomPadding;
    /**
     * Feed child fragment; loadContent builds a new one each time it runs and replaces the
     * previous one in list_view_layout. It stays null until the first profile is rendered.
     */
    public DynamicFragment dynamicFragment;
    /**
     * Request code for the follow flow started by requestFollow; 0xffe0 (65504) fits in the lower
     * 16 bits that the support library allows for fragment request codes.
     */
    public static final int ATTENTION_REQUEST_CODE = 0xffe0;
    /**
     * Last result code received for ATTENTION_REQUEST_CODE, exposed through getActivityResultCode;
     * it starts at 0.
     */
    public int activityResultCode;
    public NBSTraceUnit traceUnit;

    public int getActivityResultCode() {
        return activityResultCode;
    }

    /**
     * Cross-fades the header against the collapsed toolbar as the app bar scrolls. Example: app
     * bar height 600 px and minimum height 200 px give a 400 px range; offset -200 gives dy 0.5,
     * so the header and title are at half alpha and the toolbar avatar and name are at half alpha
     * too.
     */
    public AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Feed notes refresh on every offset change, but only while the child fragment is
            // attached; before the first loadContent it is null.
            if (dynamicFragment != null && dynamicFragment.isAdded()) {
                dynamicFragment.refreshNotes();
            }

            // Fraction of the collapse range already scrolled, from 0 when expanded to 1 when
            // fully collapsed, using the minimum height that applyInsets sets.
            float dy = Math.abs(verticalOffset) / (float) (appBarLayout.getHeight() - collapsingToolbar.getMinimumHeight());

            float alpha = 1 - dy;
            titleText.setAlpha(alpha);
            headerContent.setAlpha(alpha);
            // At full collapse the header is made INVISIBLE as well as transparent, so its
            // clickable children stop taking touches while hidden under the toolbar.
            if (alpha == 0f) {
                titleText.setVisibility(View.INVISIBLE);
                headerContent.setVisibility(View.INVISIBLE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                headerContent.setVisibility(View.VISIBLE);
            }

            leftAvatar.setAlpha(dy);
            leftActionText.setAlpha(dy);
            // The mirror case: fully expanded hides the toolbar avatar and name so they don't sit
            // on top of the large header avatar.
            if (dy == 0f) {
                leftAvatar.setVisibility(View.INVISIBLE);
                leftActionText.setVisibility(View.INVISIBLE);
            } else {
                leftAvatar.setVisibility(View.VISIBLE);
                leftActionText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Single click handler shared by every tappable view; it dispatches on the view id, so a new
     * button needs both a setOnClickListener call in onViewCreated and a branch here.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // isFastClick drops a tap that comes too soon after the last one; the instrumentation
            // exit call comes before the early return so every enter stays paired with an exit.
            if (StringUtils2.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = v.getId();
            // The toolbar back action and the standalone back action, which is shown on the
            // deleted-account cover, both go through the activity's back handling.
            if (id == R.id.left_action || id == R.id.action_back) {
                getActivity().onBackPressed();
            } else if (id == R.id.right_action) {
                shareProfile();
            } else if (id == R.id.right_action2) {
                openMenuPage();
            } else if (id == R.id.iv_avatar) {
                openAvatarPreview();
            } else if (id == R.id.unit_dept_view) {
                openUnitDeptPage();
            } else if (id == R.id.tv_internal_letter) {
                sendInternalLetter();
            } else if (id == R.id.phone_number_view) {
                openPhoneDialer();
            } else if (id == R.id.attention_view) {
                openAttentionPage();
            } else if (id == R.id.fans_view) {
                openFansPage();
            } else if (id == R.id.great_view) {
                openGreatPage();
            } else if (id == R.id.btn_attention) {
                requestFollow();
            } else if (id == R.id.btn_send_message) {
                startChat();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Only the phone row consumes a long press; returning true there stops the normal click, which
     * would open the dialer, from also firing. Other views return false.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            if (v == phoneNumberView) {
                showCopyPopup();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
            NBSActionInstrumentation.onLongClickEventExit();
            return false;
        }
    };

    /**
     * Clears only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and keeps the other flags, so the status bar
     * icons draw light over the dark header.
     */
    public void clearFullscreenFlag() {
        getView().setSystemUiVisibility(getView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the inflation so it is timed on its own.
        NBSFragmentSession.fragmentOnCreateViewBegin(PersonalInfoFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoFragment", container);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(PersonalInfoFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backgroundImage = view.findViewById(R.id.iv_background);
        // Starts with a blurred copy of the default avatar so the header isn't blank before the
        // profile picture loads; updateBackground replaces it later.
        setBlurredBackground(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp));

        appBar = view.findViewById(R.id.app_bar);
        // Attached as soon as the app bar is found; the callback reads collapsingToolbar,
        // titleText, headerContent and the toolbar avatar views, which are assigned below in this
        // same method.
        appBar.addOnOffsetChangedListener(offsetChangedListener);

        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        headerContent = view.findViewById(R.id.header_content);

        toolbar = view.findViewById(R.id.toolbar);
        titleText = view.findViewById(R.id.tv_title);

        leftAction = toolbar.findViewById(R.id.left_action);
        leftAction.setOnClickListener(clickListener);

        leftAvatar = toolbar.findViewById(R.id.left_avatar);
        leftAvatar.setOnClickListener(clickListener);

        leftAvatarImage = toolbar.findViewById(R.id.left_iv_avatar);
        leftActionText = toolbar.findViewById(R.id.left_tv_action_text);

        rightAction = toolbar.findViewById(R.id.right_action);
        rightAction.setActionIcon(R.drawable.ic_share_white);
        // The share action is always shown; rightAction2's visibility is left as the layout sets
        // it.
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setOnClickListener(clickListener);

        rightAction2 = toolbar.findViewById(R.id.right_action2);
        rightAction2.setActionIcon(R.drawable.ic_menu_list_24dp_white);
        rightAction2.setOnClickListener(clickListener);

        avatarImage = view.findViewById(R.id.iv_avatar);
        avatarImage.setOnClickListener(clickListener);

        nameText = view.findViewById(R.id.tv_name);

        sexIcon = view.findViewById(R.id.iv_sex);

        certifiedText = view.findViewById(R.id.tv_certified);
        // Conditional views start GONE and are revealed by the update methods once the data behind
        // them arrives, so the first frame never shows stale or empty badges.
        certifiedText.setVisibility(View.GONE);

        meText = view.findViewById(R.id.tv_me);
        meText.setVisibility(View.GONE);

        attentionView = view.findViewById(R.id.attention_view);
        attentionView.setOnClickListener(clickListener);
        attentionCountText = view.findViewById(R.id.tv_attention);

        fansView = view.findViewById(R.id.fans_view);
        fansView.setOnClickListener(clickListener);
        fansCountText = view.findViewById(R.id.tv_fans);

        greatView = view.findViewById(R.id.great_view);
        greatView.setOnClickListener(clickListener);
        greatCountText = view.findViewById(R.id.tv_great);

        btnAttention = view.findViewById(R.id.btn_attention);
        btnAttention.setOnClickListener(clickListener);
        btnAttention.setVisibility(View.GONE);

        tvFansStatus = view.findViewById(R.id.tv_fans_status);
        tvFansStatus.setVisibility(View.GONE);

        btnSendMessage = view.findViewById(R.id.btn_send_message);
        btnSendMessage.setOnClickListener(clickListener);
        btnSendMessage.setVisibility(View.GONE);

        tvCautionFreeze = view.findViewById(R.id.tv_caution_account_freeze);
        tvCautionFreeze.setVisibility(View.GONE);

        tvCautionBlacklist = view.findViewById(R.id.tv_caution_added_to_blacklist);
        tvCautionBlacklist.setVisibility(View.GONE);

        // Contact card visibility is recomputed by updateContactLayout from its three rows, which
        // all start hidden here.
        contactCard = view.findViewById(R.id.contact_view);
        contactCard.setVisibility(View.GONE);

        unitDeptView = view.findViewById(R.id.unit_dept_view);
        unitDeptView.setVisibility(View.GONE);
        tvUnitDept = view.findViewById(R.id.tv_unit_dept);

        tvInternalLetter = view.findViewById(R.id.tv_internal_letter);
        tvInternalLetter.setVisibility(View.GONE);
        tvInternalLetter.setOnClickListener(clickListener);

        phoneNumberView = view.findViewById(R.id.phone_number_view);
        phoneNumberView.setVisibility(View.GONE);
        // The phone row dials on tap and shows the copy popup on long press.
        phoneNumberView.setOnClickListener(clickListener);
        phoneNumberView.setOnLongClickListener(longClickListener);

        tvPhoneNumber = view.findViewById(R.id.tv_phone_number);

        listViewLayout = view.findViewById(R.id.list_view_layout);

        // Full-screen cover that loadContent shows when the target account is deleted.
        logoutCover = view.findViewById(R.id.logout_cover);
        logoutCover.setVisibility(View.GONE);

        actionBack = view.findViewById(R.id.action_back);
        actionBack.setOnClickListener(clickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports a profile view each time the host activity is created with this fragment.
        MineReporter.reportOtherProfileView();

        viewModel = ViewModelProviders.of(getActivity()).get(PersonalInfoViewModel.class);
        // Captured here and captured again in observeInsets; both read the same unpadded layout
        // values at this point.
        toolbarPaddingTop = toolbar.getPaddingTop();
        bottomPadding = getView().getPaddingBottom();
        observeInsets();
        // With every contact row still GONE this hides the card and sets the header bottom padding
        // to 10 dp plus 15 dp, which is 50 px at density 2.
        updateContactLayout();

        String puid = null;
        String uid = null;
        Bundle args = getArguments();
        if (args != null) {
            puid = args.getString(PUID_ARG);
            uid = args.getString(UID_ARG);
        }
        // Either id is enough to identify the target; both are stored even when one of them is
        // null.
        if (!StringUtils2.isEmpty(puid) || !StringUtils2.isEmpty(uid)) {
            viewModel.setTargetPuid(puid);
            viewModel.setTargetUid(uid);
        } else {
            // Without an id there is nothing to show; returning right away means no observers are
            // registered and nothing is loaded.
            getActivity().finish();
            return;
        }

        // The title is set from the stored ids before any profile exists, then set again by
        // loadContent.
        updateTitle();
        // Observers are registered before the profile branch below, so values that loadContent's
        // loads later emit are not missed.
        observeProfile();
        observeUnit();
        observeUnitList();
        observeAvatar();
        observeUserStatistic();
        observeStatistics();
        observeAttention();
        observeSendVisibility();

        // A profile already cached in the activity-scoped model is rendered at once; otherwise it
        // is fetched, and observeProfile, registered above, calls loadContent once
        // observeUserProfile stores the result.
        if (viewModel.getUserProfileData().getValue() != null) {
            loadContent();
        } else {
            observeUserProfile();
        }
    }

    /**
     * Renders the profile held by the view model. A deleted account gets the light status bar
     * (dark icons over the cover), the cover, and no further loading. Otherwise it starts the
     * asynchronous loads, whose results return through the observe* callbacks, sets the
     * synchronous fields, and swaps in a fresh feed fragment.
     */
    private void loadContent() {
        if (viewModel.isDeleted()) {
            getView().setSystemUiVisibility(getView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            logoutCover.setVisibility(View.VISIBLE);
            return;
        } else {
            logoutCover.setVisibility(View.GONE);
        }

        viewModel.loadUserUnit();
        viewModel.loadUserUnitClasses();
        viewModel.loadNickname();
        viewModel.loadUserStatistic();
        viewModel.loadStatisticCount();
        viewModel.loadAttentionState();
        updateTitle();
        updateAvatar();
        updateCertified();
        updateNameTexts();
        updateSexIcon();
        updatePhoneNumber();
        updateMeText();
        updateFreezeCaution();
        updateBlacklistCaution();
        // The feed is keyed by the profile's puid; replace removes any feed added by an earlier
        // run of this method, and commit applies the change asynchronously.
        dynamicFragment = DynamicFragment.newInstance(DynamicFragment.Params.create(viewModel.getProfilePuid()));
        getChildFragmentManager().beginTransaction().replace(R.id.list_view_layout, dynamicFragment).commit();
    }

    /**
     * Freeze warning follows isSignBanned on each profile render.
     */
    private void updateFreezeCaution() {
        tvCautionFreeze.setVisibility(viewModel.isSignBanned() ? View.VISIBLE : View.GONE);
    }

    /**
     * Blacklist warning follows isShielded on each profile render.
     */
    private void updateBlacklistCaution() {
        tvCautionBlacklist.setVisibility(viewModel.isShielded() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows getDept under the name and hides the line when it is null or empty, so no blank gap
     * remains.
     */
    private void updateMeText() {
        String dept = viewModel.getDept();
        meText.setText(dept);
        if (!StringUtils2.isEmpty(dept)) {
            meText.setVisibility(View.VISIBLE);
        } else {
            meText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the URL from the avatar view's current size, which is 0 × 0 before the first layout.
     * The header avatar and the toolbar avatar load the same URL with the same placeholder, and an
     * empty URL loads only the placeholder.
     */
    private void updateAvatar() {
        String url = viewModel.getScaledPicUrl(avatarImage.getWidth(), avatarImage.getHeight());
        if (StringUtils2.isEmpty(url)) {
            Glide.with(this).load(R.drawable.ic_avatar_75dp).into(avatarImage);
            Glide.with(this).load(R.drawable.ic_avatar_75dp).into(leftAvatarImage);
        } else {
            CommonUtils2.loadImage(getContext(), url, avatarImage, R.drawable.ic_avatar_75dp);
            CommonUtils2.loadImage(getContext(), url, leftAvatarImage, R.drawable.ic_avatar_75dp);

            // When no nickname value is cached, setting null again still notifies observers, so
            // observeAvatar runs updateBackground and the background is built from the picture URL
            // instead.
            String nickname = viewModel.getCachedNicknameData().getValue();
            if (nickname == null) {
                viewModel.getCachedNicknameData().setValue(null); // Trigger update.
            }
        }
    }

    private void updateTitle() {
        // The title shows getVisiblePuid, not the display name.
        titleText.setText(viewModel.getVisiblePuid());
    }

    private void updateNameTexts() {
        nameText.setText(viewModel.getName());
        leftActionText.setText(viewModel.getDisplayName());
    }

    /**
     * Sex codes: 1 shows the male icon, 0 the female icon, and any other value hides the icon.
     */
    private void updateSexIcon() {
        int sex = viewModel.getSex();
        if (sex == 1) {
            sexIcon.setImageResource(R.drawable.ic_sex_male);
            sexIcon.setVisibility(View.VISIBLE);
        } else if (sex == 0) {
            sexIcon.setImageResource(R.drawable.ic_sex_female);
            sexIcon.setVisibility(View.VISIBLE);
        } else {
            sexIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The badge is made visible on every render, switching only its icon and text on
     * isRealNameSigned.
     */
    private void updateCertified() {
        if (viewModel.isRealNameSigned()) {
            certifiedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_certified_15dp, 0, 0, 0);
            certifiedText.setText(R.string.personal_info_certified);
        } else {
            certifiedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_not_certified_15dp, 0, 0, 0);
            certifiedText.setText(R.string.personal_info_not_certified);
        }
        certifiedText.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the model to recompute whether messaging is allowed; observeSendVisibility applies the
     * result to btnSendMessage.
     */
    private void refreshAttention() {
        viewModel.updateCanMessage();
    }

    /**
     * Picks one of three button styles from the two AttentionState flags: both true gives the
     * mutual text, isFollower alone gives the followed text, and anything else gives the plus-icon
     * attention button. 0xbbffffff is white at about 73% alpha, dimming the two settled states.
     * Nothing changes while the state is null.
     */
    private void updateFollowButton() {
        AttentionState state = viewModel.getAttentionStateData().getValue();
        if (state == null) return;
        if (state.isFollower() && state.isFollowed()) {
            btnAttention.setText(R.string.personal_info_mutual_attention);
            btnAttention.setTextColor(0xbbffffff);
            btnAttention.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnAttention.setBackgroundResource(R.drawable.personal_info_btn_attention2);
            tvFansStatus.setVisibility(View.GONE);
        } else if (state.isFollower()) {
            btnAttention.setText(R.string.personal_info_followed);
            btnAttention.setTextColor(0xbbffffff);
            btnAttention.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnAttention.setBackgroundResource(R.drawable.personal_info_btn_attention2);
            tvFansStatus.setVisibility(View.GONE);
        } else {
            btnAttention.setText(R.string.personal_info_attention);
            btnAttention.setTextColor(0xffffffff);
            btnAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus_12dp, 0, 0, 0);
            btnAttention.setBackgroundResource(R.drawable.personal_info_btn_attention);
            // The fans hint appears only in the third style, and only when isFollowed is true.
            tvFansStatus.setVisibility(state.isFollowed() ? View.VISIBLE : View.GONE);
        }
        btnAttention.setVisibility(View.VISIBLE);
        // Any attention change can change whether messaging is allowed, so it is recomputed here.
        refreshAttention();
    }

    /**
     * The number is read only when isPhoneVisible is true; otherwise null is shown, the row is
     * hidden, and the card is re-laid out because one of its rows may have changed.
     */
    private void updatePhoneNumber() {
        String phone = null;
        if (viewModel.isPhoneVisible()) {
            phone = viewModel.getPhone();
        }
        tvPhoneNumber.setText(phone);
        phoneNumberView.setVisibility(!StringUtils2.isEmpty(phone) ? View.VISIBLE : View.GONE);
        updateContactLayout();
    }

    /**
     * Shows the unit and department row and the internal-letter link together.
     * beginDelayedTransition animates the visibility changes inside the card. With no unit yet it
     * hides both rows and requests the unit, and observeUnit calls back here when it arrives.
     */
    private void updateUnitDept() {
        TransitionManager.beginDelayedTransition(contactCard);

        if (viewModel.getUserUnitData().getValue() == null) {
            unitDeptView.setVisibility(View.GONE);
            tvInternalLetter.setVisibility(View.GONE);
            updateContactLayout();
            viewModel.loadUserUnit();
            return;
        }

        // Unit classes are requested lazily; their arrival re-runs this method through
        // observeUnitList.
        if (viewModel.getUserUnitClassesData().getValue() == null) {
            viewModel.loadUserUnitClasses();
        }
        String dept = viewModel.getUnitDescription();
        tvUnitDept.setText(dept);
        if (!StringUtils2.isEmpty(dept)) {
            // With more than one unit the row gets an arrow and opens UnitDeptListFragment; with
            // one unit the listener is removed so the row can't be tapped.
            if (viewModel.hasMultipleUnits()) {
                tvUnitDept.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_12dp, 0);
                unitDeptView.setOnClickListener(clickListener);
            } else {
                tvUnitDept.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                unitDeptView.setOnClickListener(null);
            }
            unitDeptView.setVisibility(View.VISIBLE);
            tvInternalLetter.setVisibility(View.VISIBLE);
        } else {
            unitDeptView.setVisibility(View.GONE);
            tvInternalLetter.setVisibility(View.GONE);
        }
        updateContactLayout();
    }

    /**
     * Hides the card when its three rows are all GONE; otherwise it measures the card's natural
     * height and pulls it up by half, then gives the header that overlap plus 10 dp of bottom
     * padding. Example: a 120 px card gets topMargin -60, and the header bottom padding becomes 10
     * dp plus 60 px. A hidden card falls back to a 15 dp overlap.
     */
    private void updateContactLayout() {
        int contactTopMargin = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

        if (unitDeptView.getVisibility() == View.GONE
                && tvInternalLetter.getVisibility() == View.GONE
                && phoneNumberView.getVisibility() == View.GONE) {
            contactCard.setVisibility(View.GONE);
        } else {
            contactCard.setVisibility(View.VISIBLE);
            // UNSPECIFIED specs give the card's wanted height even before the first layout pass,
            // when getHeight would still be 0.
            contactCard.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int contactHeight = contactCard.getMeasuredHeight();
            ViewGroup.MarginLayoutParams cardLayoutParams = (ViewGroup.MarginLayoutParams) contactCard.getLayoutParams();
            // the card overlaps the header by half its height
            cardLayoutParams.topMargin = -contactHeight / 2;
            contactCard.setLayoutParams(cardLayoutParams);
            contactTopMargin = cardLayoutParams.topMargin;
        }

        int contentPaddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) + -contactTopMargin;
        headerContent.setPadding(headerContent.getPaddingLeft(),
                headerContent.getPaddingTop(),
                headerContent.getPaddingRight(),
                contentPaddingBottom);
    }

    /**
     * Sharing is handled by the view model, which receives this fragment as context.
     */
    private void shareProfile() {
        viewModel.shareProfile(this);
    }

    /**
     * With no attention state yet, a tap only requests it and does nothing else; the arriving
     * state updates the button through observeAttention. With a state, the flow starts with
     * ATTENTION_REQUEST_CODE and its outcome lands in onActivityResult.
     */
    private void requestFollow() {
        AttentionState attentionState = viewModel.getAttentionStateData().getValue();
        if (attentionState == null) {
            viewModel.loadAttentionState();
            return;
        }
        viewModel.startChatFollowed(this, ATTENTION_REQUEST_CODE);
    }

    /**
     * Re-requests the user statistics; updateCounts fades in the attention and fans counts if they
     * change.
     */
    private void openAttentionPage() {
        viewModel.loadUserStatistic();
    }

    /**
     * Passes getPhone directly; the row is only visible when updatePhoneNumber found a non-empty
     * number.
     */
    private void openPhoneDialer() {
        ProfileNavigator.confirmDialPhone(this, viewModel.getPhone());
    }

    /**
     * Same reload as the attention count; the fans count updates through observeUserStatistic.
     */
    private void openFansPage() {
        viewModel.loadUserStatistic();
    }

    /**
     * Reloads the praise count; observeStatistics fades in the new value if it differs.
     */
    private void openGreatPage() {
        viewModel.loadStatisticCount();
    }

    /**
     * Requires a loaded profile. The settings fragment is added on top (not replaced) in the
     * activity's container with slide animations and a back-stack entry, so Back pops it and
     * reveals this page unchanged.
     */
    private void openMenuPage() {
        UserProfile profile = viewModel.getUserProfileData().getValue();
        if (profile == null) return;
        // On API 28 and lower the status bar is switched to dark icons for the light overlay page.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            getView().setSystemUiVisibility(getView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(com.gartetor.R.anim.cl_activity_slide_in_right, 0, 0, com.gartetor.R.anim.cl_activity_slide_out_right)
                .add(com.elnoren.ocr.R.id.fragment_container, PersonalInfoSettingsFragment.newInstance())
                .addToBackStack(PersonalInfoSettingsFragment.class.getName())
                .commit();
        // The status bar helper is turned off only when the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            StatusBarHelper.from((BaseActivity) getActivity()).setEnabled(false);
        }
    }

    /**
     * Same overlay pattern as openMenuPage for the unit list, but with no profile check; it is
     * only reachable when updateUnitDept found multiple units.
     */
    private void openUnitDeptPage() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            getView().setSystemUiVisibility(getView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(com.gartetor.R.anim.cl_activity_slide_in_right, 0, 0, com.gartetor.R.anim.cl_activity_slide_out_right)
                .add(com.elnoren.ocr.R.id.fragment_container, UnitDeptListFragment.newInstance())
                .addToBackStack(UnitDeptListFragment.class.getName())
                .commit();
        if (getActivity() instanceof BaseActivity) {
            StatusBarHelper.from((BaseActivity) getActivity()).setEnabled(false);
        }
    }

    /**
     * Builds a small "Copy" bubble in code and shows it centered above the phone number. Example:
     * number width 300 px and popup width 100 px give xOffset 100; number height 40 px and popup
     * height 30 px give yOffset -70 px minus 3 dp, lifting it from below the anchor to above it.
     */
    private void showCopyPopup() {
        FrameLayout contentLayout = new FrameLayout(getContext());
        contentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_popupwindow_background));

        TextView textView = new TextView(getContext());
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(12);
        textView.setText(android.R.string.copy);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        textView.setPadding(padding, 0, padding, 0);
        contentLayout.addView(textView);

        // The last argument makes the popup focusable, so Back and outside taps dismiss it.
        PopupWindow popupWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent non-null background is set so the outside-touchable setting dismisses the
        // popup on tap outside.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);

        // The content is measured before showing so its width and height are known for the offsets
        // below.
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentLayout.getMeasuredWidth();
        int height = contentLayout.getMeasuredHeight();
        int tvWidth = tvPhoneNumber.getWidth();
        int xOffset = (tvWidth - width) / 2;
        int vMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // show the popup centered above the phone number
        int yOffset = -(tvPhoneNumber.getHeight() + height) - vMargin;
        popupWindow.showAsDropDown(tvPhoneNumber, xOffset, yOffset);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                // Copying goes through the view model after the popup is closed.
                viewModel.copyPhone(PersonalInfoFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void openAvatarPreview() {
        // Asks for a 1080 × 1080 version for the full-screen viewer; with no picture the tap does
        // nothing.
        String avatarOriginal = viewModel.getScaledPicUrl(1080, 1080);
        if (StringUtils2.isEmpty(avatarOriginal)) {
            return;
        }
        ProfileNavigator.openAvatarViewer(this, avatarOriginal);
    }

    private void sendInternalLetter() {
        // The view model's own chat start, separate from this fragment's startChat below.
        viewModel.startChat(this);
    }

    /**
     * Reads the chat context from the fragment arguments: getInt yields 0 for absent keys, and
     * without arguments cataid and key stay 0 and clazzData stays null before the view model
     * handles them.
     */
    private void startChat() {
        MineReporter.reportOtherProfileMessage();
        int cataid = 0;
        int key = 0;
        ChatCourseInfo clazzData = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            cataid = bundle.getInt(ListRequestCodes.extraFrom);
            key = bundle.getInt(ListRequestCodes.extraFrom2);
            clazzData = bundle.getParcelable("clazzData");
        }
        viewModel.handleAction(this, cataid, key, clazzData);
    }

    /**
     * Each non-null profile re-runs loadContent in full, including a new feed fragment; null
     * values are ignored.
     */
    private void observeProfile() {
        viewModel.getUserProfileData().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
                if (userProfile == null) return;
                loadContent();
            }
        });
    }

    /**
     * A unit change updates the contact rows and recomputes whether messaging is allowed.
     */
    private void observeUnit() {
        viewModel.getUserUnitData().observe(this, new Observer<UserUnit>() {
            @Override
            public void onChanged(@Nullable UserUnit userUnit) {
                updateUnitDept();
                refreshAttention();
            }
        });
    }

    /**
     * A change to the unit classes re-runs updateUnitDept so the description and arrow can change.
     */
    private void observeUnitList() {
        viewModel.getUserUnitClassesData().observe(this, new Observer<List<UserUnitClass>>() {
            @Override
            public void onChanged(@Nullable List<UserUnitClass> userUnitClasses) {
                updateUnitDept();
            }
        });
    }

    /**
     * Watches the cached nickname value and rebuilds the header background on each emission,
     * including the null that updateAvatar sets.
     */
    private void observeAvatar() {
        viewModel.getCachedNicknameData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                updateBackground();
            }
        });
    }

    /**
     * Attention and fans counts come from the user statistic.
     */
    private void observeUserStatistic() {
        viewModel.getUserStatisticData().observe(this, new Observer<UserStatistic>() {
            @Override
            public void onChanged(@Nullable UserStatistic userStatistic) {
                updateCounts();
            }
        });
    }

    /**
     * The praise count comes from a separate statistic count.
     */
    private void observeStatistics() {
        viewModel.getStatisticCountData().observe(this, new Observer<StatisticCount>() {
            @Override
            public void onChanged(@Nullable StatisticCount statisticCount) {
                updateGreatCount();
            }
        });
    }

    /**
     * Every attention change, including the local flip in onActivityResult, restyles the follow
     * button.
     */
    private void observeAttention() {
        viewModel.getAttentionStateData().observe(this, new Observer<AttentionState>() {
            @Override
            public void onChanged(@Nullable AttentionState attentionState) {
                updateFollowButton();
            }
        });
    }

    private void observeSendVisibility() {
        viewModel.getCanMessage().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean canMessage) {
                // Null or false hides the message button; only TRUE shows it.
                btnSendMessage.setVisibility(canMessage == Boolean.TRUE ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Resets the status bar icons to light, takes the unpadded baselines, and subscribes to insets
     * only when the host implements WindowInsetsOwner; other hosts get no inset padding.
     */
    private void observeInsets() {
        clearFullscreenFlag();
        toolbarPaddingTop = toolbar.getPaddingTop();
        bottomPadding = getView().getPaddingBottom();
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
     * Pads the root by the bottom inset and the toolbar by the top inset, both on their captured
     * bases. It then measures the toolbar so the header content starts below it, and sets the
     * collapsed height the offset listener relies on. Example: an 80 px toolbar and a feed
     * topMargin of -40 give a minimum height of 120 px, so the collapsed bar still covers the
     * overlap.
     */
    private void applyInsets(WindowInsetsOwner.Insets insets) {
        View view = getView();
        view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                bottomPadding + insets.bounds.bottom);

        toolbar.setPadding(
                toolbar.getPaddingLeft(),
                toolbarPaddingTop + insets.bounds.top,
                toolbar.getPaddingRight(),
                toolbar.getPaddingBottom());

        toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int toolbarHeight = toolbar.getMeasuredHeight();
        headerContent.setPadding(headerContent.getPaddingLeft(),
                toolbarHeight,
                headerContent.getPaddingRight(),
                headerContent.getPaddingBottom());

        // The feed's negative top margin tells how far it overlaps the header; its absolute value
        // is added to the collapsed height.
        int contactTopMargin = ((ViewGroup.MarginLayoutParams) listViewLayout.getLayoutParams()).topMargin;
        collapsingToolbar.setMinimumHeight(toolbarHeight + -contactTopMargin);

        // The deleted-account cover starts below the status bar.
        logoutCover.setPadding(0, insets.bounds.top, 0, 0);
    }

    /**
     * Shows the sharp bitmap at once, then Blurry blurs it off the main thread and replaces it, so
     * there is no empty frame while the blur runs.
     */
    private void setBlurredBackground(Bitmap bitmap) {
        backgroundImage.setImageBitmap(bitmap);
        Blurry.with(getContext())
                .async()
                .radius(BLUR_RADIUS)
                .sampling(BLUR_SAMPLING)
                .from(bitmap)
                .into(backgroundImage);
    }

    /**
     * A non-null cached nickname value is treated as an image URL, scaled to 1080, and loaded
     * unblurred. Otherwise the profile picture URL is scaled to 1080 × 1080 and loaded as a
     * bitmap, which setResource shows and then blurs; with no picture the default avatar is
     * blurred instead.
     */
    private void updateBackground() {
        String nickname = viewModel.getCachedNicknameData().getValue();
        if (nickname != null) {
            String url = ImageUrlUtils.getScaledUrl(nickname, 1080);
            CommonUtils2.loadImage(getContext(), url, backgroundImage);
        } else {
            String url = viewModel.getScaledPicUrl(0, 0);
            if (StringUtils2.isEmpty(url)) {
                setBlurredBackground(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp));
            } else {
                url = viewModel.scaleImageUrl(url, 1080, 1080);
                Glide.with(this)
                        .asBitmap()
                        .load(url)
                        .into(new BitmapImageViewTarget(backgroundImage) {
                            @Override
                            protected void setResource(Bitmap bitmap) {
                                // super shows the bitmap; the blur only runs for a non-null
                                // bitmap.
                                super.setResource(bitmap);
                                if (bitmap != null) {
                                    setBlurredBackground(bitmap);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Each count is replaced and faded in only when its text differs, so repeated emissions with
     * the same numbers don't re-animate.
     */
    private void updateCounts() {
        String attention = viewModel.getFormattedNum16();
        if (!Objects.equals(attention, attentionCountText.getText().toString())) {
            attentionCountText.setText(attention);
            ViewFader.fadeIn(attentionCountText);
        }

        String fans = viewModel.getFormattedNum17();
        if (!Objects.equals(fans, fansCountText.getText().toString())) {
            fansCountText.setText(fans);
            ViewFader.fadeIn(fansCountText);
        }
    }

    /**
     * Same change-only update and fade as updateCounts, for the praise count.
     */
    private void updateGreatCount() {
        String great = viewModel.getFormattedPraiseCount();
        if (!Objects.equals(great, greatCountText.getText().toString())) {
            greatCountText.setText(great);
            ViewFader.fadeIn(greatCountText);
        }
    }

    /**
     * Fetches the profile and reports progress. Loading shows a placeholder name only when none is
     * shown yet. A missing body, or any result code other than 1, shows a toast. A good profile is
     * stored in the shared LiveData, which observeProfile turns into loadContent; a null profile
     * is ignored.
     */
    private void observeUserProfile() {
        viewModel.loadUserProfile().observe(this, new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> resource) {
                if (resource.isLoading()) {
                    if (StringUtils2.isEmpty(nameText.getText())) {
                        nameText.setText(R.string.loading);
                    }
                } else if (resource.isSuccess()) {
                    TMsg<UserProfile> data = resource.data;
                    if (data == null) {
                        ToastUtils2.showToast(getContext(), ErrorMessages.toUserMessage(new ApiDataEmptyException()));
                    } else if (data.getResult() != 1) {
                        ToastUtils2.showToast(getContext(), data.getErrorMsg());
                    } else {
                        UserProfile profile = data.getMsg();
                        if (profile != null) {
                            viewModel.getUserProfileData().setValue(profile);
                        }
                    }
                } else if (resource.isError()) {
                    ToastUtils2.showToast(getContext(), ErrorMessages.toUserMessage(resource.error));
                }
            }
        });
    }

    /**
     * The Bundle should hold PUID_ARG or UID_ARG, and may hold the chat extras read by startChat.
     */
    public static PersonalInfoFragment newInstance(Bundle args) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles only ATTENTION_REQUEST_CODE.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ATTENTION_REQUEST_CODE) {
            activityResultCode = resultCode;
            // Any result other than RESULT_CANCELED flips the follower flag locally and re-emits
            // it, so the button updates without a reload.
            if (resultCode != Activity.RESULT_CANCELED) {
                // The same AttentionState object is changed in place; setValue with that same
                // instance still notifies observers, which restyles the button.
                AttentionState state = viewModel.getAttentionStateData().getValue();
                if (state != null) {
                    state.setFollower(!state.isFollower());
                    viewModel.getAttentionStateData().setValue(state);
                }
            }
        }
    }

    /**
     * Trace start comes before super and the end marker after it, so the whole creation is timed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(PersonalInfoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PersonalInfoFragment.class.getName());
    }

    /**
     * The session pause is recorded before the framework pause runs.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PersonalInfoFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * Begin and end calls bracket super.onResume so resume is timed on its own.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PersonalInfoFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PersonalInfoFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoFragment");
    }

    /**
     * Start is recorded around super.onStart in the same bracket pattern.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PersonalInfoFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PersonalInfoFragment.class.getName(),
                "com.elnoren.study.mine.PersonalInfoFragment");
    }

    /**
     * The visibility hint is reported to instrumentation before the framework stores it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PersonalInfoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
