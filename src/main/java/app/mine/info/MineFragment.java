/*
 * Shows the signed-in user's page: a toolbar, an avatar and name card, cards that each open
 * another screen (mostly through MineViewModel), and a QR code button added to the toolbar's right
 * action area. onViewCreated binds the views and the shared click listener. onActivityCreated then
 * gets the ViewModel and runs setup, which registers with EventBus and AccountManager, sets card
 * visibility, starts a profile load and fills in the user info. Account callbacks and bus events
 * later re-run refreshUserInfo or updateCardVisibility. onDestroyView undoes each registration and
 * drops the QR button so the next view builds its own.
 */
package app.mine.info;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.MineViewModel;
import com.elnoren.study.mine.QrcodeDialogFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.base.BaseFragment;
import account.AccountAction;
import account.AccountCallback;
import account.AccountStateListener;
import app.course.track.MineReporter;
import app.main.event.ScrollToTopEvent;
import app.dalnetia.mirror.MirrorResolver;
import app.home.stub.HomeStub;
import app.web.WebLauncher;
import app.todo.sync.ChatMessageSender;
import app.util2.CommonUtils2;
import app.base2.util.StringUtils2;
import com.bumptech.glide.Glide;
import app.util2.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Marks the class for the NBS instrumentation; the NBS session calls in the lifecycle methods
 * bracket each callback with begin and end markers around the super call.
 */
@NBSInstrumented
public class MineFragment extends BaseFragment {
    /**
     * Obtained in onActivityCreated through ViewModelProviders scoped to this fragment, so the
     * same instance survives configuration changes.
     */
    private MineViewModel viewModel;
    private CToolbar toolbar;
    private ScrollView scrollView;

    private CardView personalInfoCard;
    private ImageView avatarView;
    private TextView nameView;
    /**
     * Not part of the layout: setupQrcodeButton creates it lazily inside the toolbar's right
     * action layout, and onDestroyView clears it.
     */
    private ImageView qrcodeView;

    private CardView scheduleCard;
    private TextView scheduleCountView;

    private CardView courseCard;
    private CardView bookshelfCard;
    private CardView dalneTiaCard;
    private CardView dalneTiaMirrorCard;
    private CardView groupCard;
    private CardView notebookCard;
    private CardView settingsCard;

    /**
     * Only the left action is handled, and setup hides that action, so the back press fires only
     * if the action is shown again.
     */
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * One listener serves every card and the QR button. It dispatches on the view id, except for
     * the QR button, which has no layout id and is matched by reference. The NBS enter and exit
     * calls bracket the whole dispatch.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int viewId = v.getId();
            if (viewId == R.id.cv_personal_info) {
                viewModel.openMyInfoEdit(getActivity());
            } else if (v == qrcodeView) {
                MineReporter.reportMineInviteCode();
                showQrcodeDialog();
            } else if (viewId == R.id.cv_schedule) {
                viewModel.openUserPage(MineFragment.this);
            } else if (viewId == R.id.cv_course) {
                WebLauncher.open(getContext(), null, "http://mobile.course.campus.example/mobile/app/coursexd?fid=16820");
            } else if (viewId == R.id.cv_bookshelf) {
                viewModel.openBookshelf(getActivity());
            } else if (viewId == R.id.cv_cloud_belrafen) {
                viewModel.openDalneTia(getActivity());
            } else if (viewId == R.id.cv_group) {
                viewModel.openGroupList(getActivity());
            } else if (viewId == R.id.cv_notebook) {
                viewModel.openDataPage(getActivity());
            } else if (viewId == R.id.cv_settings) {
                viewModel.openAppSettings(getActivity());
            } else if (viewId == R.id.cv_cloud_belrafen_mirror) {
                viewModel.openMirrorDalneTia(getActivity());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 监听帐号权限改变（登录、退出登录…）
     */
    AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onStart3() {
            //登录成功后拉取信息
            viewModel.loadUserProfile();
            refreshUserInfo();
        }

        @Override
        public void onSuccess2() {
            viewModel.clearProfile();
            refreshUserInfo();
        }
    };

    /**
     * 监听帐号改变
     */
    AccountAction refreshListener = new AccountAction() {
        @Override
        public void run() {
            refreshUserInfo();
        }
    };

    /**
     * Needs the views bound in onViewCreated and the viewModel set in onActivityCreated. Each
     * EventBus and AccountManager registration made here is paired with an unregister in
     * onDestroyView.
     */
    private void setup() {
        toolbar.setTitle(R.string.mine_me);
        toolbar.getLeftAction().setVisibility(View.GONE);

        // From here on, onBackTop and onUpdateConfig receive events on the main thread.
        EventBus.getDefault().register(this);

        updateCardVisibility();

        AccountManager.getInstance().registerLifecycleCallback(this, accountListener);
        AccountManager.getInstance().registerPendingTask(this, refreshListener);

        // Attaches a lifecycle-bound observer to the profile LiveData before the load starts;
        // showQrcodeDialog later reads the current value directly with getValue.
        observeProfile();

        viewModel.loadUserProfile();

        refreshUserInfo();
    }

    private void observeProfile() {
        viewModel.getUserProfile().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
            }
        });
    }

    /**
     * Reads the picture from the account, not from the profile LiveData. An empty value shows the
     * bundled default avatar through Glide. Any other value is turned into a full address by
     * buildAvatarUrl and loaded with the same default drawable passed along.
     */
    private void loadAvatar() {
        String avatar = AccountManager.getInstance().getAccount().getPic();

        if (StringUtils2.isEmpty(avatar)) {
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_avatar_75dp)).into(avatarView);
        } else {
            avatar = viewModel.buildAvatarUrl(avatar);
            CommonUtils2.loadImage(getContext(), avatar, avatarView, R.drawable.ic_avatar_75dp);
        }
    }

    /**
     * Three cards follow static AppConfig flags, and the mirror card is shown only when
     * MirrorResolver finds a mirror. The schedule, course, bookshelf and settings cards keep the
     * layout's visibility. This re-runs on every HomeStub event, so a config change applies
     * without rebuilding the view.
     */
    private void updateCardVisibility() {
        groupCard.setVisibility(AppConfig.circleEnabled ? View.VISIBLE : View.GONE);
        dalneTiaCard.setVisibility(AppConfig.yunpanVisible ? View.VISIBLE : View.GONE);
        notebookCard.setVisibility(AppConfig.noteVisible ? View.VISIBLE : View.GONE);
        dalneTiaMirrorCard.setVisibility(MirrorResolver.findFirstMirror() == null ? View.GONE : View.VISIBLE);
    }

    private void updateName() {
        nameView.setText(viewModel.getDisplayName());
    }

    /**
     * Redraws everything tied to the account: avatar, display name and QR button visibility. The
     * first call creates the QR button in the toolbar, so it must run after onViewCreated.
     */
    private void refreshUserInfo() {
        loadAvatar();
        updateName();
        setupQrcodeButton();
    }

    /**
     * 添加二维码按钮
     */
    private void setupQrcodeButton() {
        // The button is built only once per view. refreshUserInfo runs on every account change,
        // and without this check each call would add another button to the toolbar.
        if (qrcodeView == null) {
            qrcodeView = new ImageView(getContext());
            // Converts 40dp to pixels for the screen density; for example, a density of 2.0 gives
            // 80px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(px, px);
            toolbar.getRightActionLayout().addView(qrcodeView, params);
            qrcodeView.setImageResource(R.drawable.ic_qrcode_black);
            qrcodeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            qrcodeView.setOnClickListener(itemClickListener);
        }
        // Guests get no button, and showQrcodeDialog repeats the guest check and sends guests to
        // login instead.
        if (AccountManager.getInstance().isGuest()) {
            qrcodeView.setVisibility(View.GONE);
        } else {
            qrcodeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onResume, so the badge is refreshed each time the page returns to the
     * foreground. A count of 3 shows "3"; a count of 0 or less hides the badge.
     */
    private void updateScheduleCount() {
        int count = ChatMessageSender.getUnreadCount(getContext());
        scheduleCountView.setText(count + "");
        scheduleCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * There are three outcomes. Guests are sent to login. If no profile is loaded yet, a load is
     * started and the dialog is not shown on that click. Otherwise the dialog is built from the
     * loaded profile.
     */
    private void showQrcodeDialog() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().getUiHandler().openLogin();
            return;
        }

        UserProfile userProfile = viewModel.getUserProfile().getValue();

        if (userProfile == null) {
            viewModel.loadUserProfile();
            return;
        }

        DialogFragment fragment = QrcodeDialogFragment.newInstance(QrcodeDialogFragment.Params.crate(userProfile));
        fragment.setCancelable(true);
        // Shown with the child fragment manager and tagged by the dialog's class name, so it
        // belongs to this fragment rather than to the activity.
        fragment.show(getChildFragmentManager(), QrcodeDialogFragment.class.getName());
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel must exist before setup, since setup and the listeners it registers call
        // it.
        viewModel = ViewModelProviders.of(this).get(MineViewModel.class);
        setup();
    }

    /**
     * Only events of type 2 scroll this page to the top; other types are ignored. The null check
     * covers an event arriving while no view is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackTop(ScrollToTopEvent event) {
        if (event.getType() == 2) {
            if (null != scrollView) {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2", container);
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2");
        return view;
    }

    /**
     * Runs before onActivityCreated, so setup finds every field it touches already bound and each
     * card already wired to the shared click listener.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        scrollView = view.findViewById(R.id.sv_content);

        personalInfoCard = view.findViewById(R.id.cv_personal_info);
        personalInfoCard.setOnClickListener(itemClickListener);

        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);

        scheduleCard = view.findViewById(R.id.cv_schedule);
        scheduleCard.setOnClickListener(itemClickListener);

        scheduleCard = view.findViewById(R.id.cv_schedule);
        scheduleCard.setOnClickListener(itemClickListener);

        scheduleCountView = view.findViewById(R.id.tv_schedule_count);
        // Stays hidden until updateScheduleCount finds a positive count on resume.
        scheduleCountView.setVisibility(View.GONE);

        courseCard = view.findViewById(R.id.cv_course);
        courseCard.setOnClickListener(itemClickListener);

        bookshelfCard = view.findViewById(R.id.cv_bookshelf);
        bookshelfCard.setOnClickListener(itemClickListener);

        dalneTiaCard = view.findViewById(R.id.cv_cloud_belrafen);
        dalneTiaCard.setOnClickListener(itemClickListener);

        dalneTiaMirrorCard = view.findViewById(R.id.cv_cloud_belrafen_mirror);
        dalneTiaMirrorCard.setOnClickListener(itemClickListener);

        groupCard = view.findViewById(R.id.cv_group);
        groupCard.setOnClickListener(itemClickListener);
        notebookCard = view.findViewById(R.id.cv_notebook);
        notebookCard.setOnClickListener(itemClickListener);
        settingsCard = view.findViewById(R.id.cv_settings);
        settingsCard.setOnClickListener(itemClickListener);
    }

    /**
     * Each unregister call is keyed on this fragment, so no listener calls into views that are
     * gone. Clearing qrcodeView makes setupQrcodeButton build a new button in the next view's
     * toolbar.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().unregisterLifecycleCallback(this);
        AccountManager.getInstance().unregisterTask(this);
        qrcodeView = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MineFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MineFragment.class.getName());
    }

    public void onPageSelected(boolean isVisibleToUser) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MineFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2");
        super.onResume();
        // Refreshing on every resume keeps the badge current after returning from other screens.
        updateScheduleCount();
        NBSFragmentSession.fragmentSessionResumeEnd(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MineFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MineFragment.class.getName(), "com.elnoren.study.mine.MineFragment2");
    }

    /**
     * Any HomeStub posted on the bus re-applies card visibility on the main thread; the event's
     * contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateConfig(HomeStub stub) {
        updateCardVisibility();
    }
}
