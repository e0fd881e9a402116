/*
 * Builds and drives the signed-in user's profile screen: a collapsing header with a blurred
 * background, avatar, name, sex, certification and department, follow/fan/praise counters, a
 * school-and-department card and a child fragment listing the user's posts. The layout is found in
 * onViewCreated and wired to one shared click listener. onActivityCreated then gets an
 * activity-scoped view model, sizes the bars around the system insets and registers LiveData
 * observers that repaint single views when profile, statistics or background values change.
 * Tapping the header lets the user take or crop a photo, which is uploaded as the new home
 * background. The resulting key is saved per user id.
 */
package app.mine.info;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.transition.TransitionManager;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.file.UriFile;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.personalinfo.dynamic.DynamicFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MyInfoEditActivity;
import com.elnoren.study.mine.MyInfoViewModel;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import account.AccountAction;
import account.AccountCallback;
import account.AccountStateListener;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.base.BaseFragment;
import app.course.track.MineReporter;
import app.options.ActionSheet;
import app.util.ViewFader;
import app.window.controller.ServiceHub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

/**
 * Every field below onViewCreated is filled there, and the view model is set in onActivityCreated,
 * so no update method may run before both callbacks have finished.
 */
@NBSInstrumented
public class MyInfoFragment extends BaseFragment {

    /**
     * 个人信息编辑
     */
    public final static int REQUEST_EDIT_INFO = 61408;

    /**
     * 拍照
     */
    public final static int REQUEST_TAKE_PHOTO = 61409;

    /**
     * 从相册中选取
     */
    public final static int REQUEST_CHOOSE_IMAGE = 61410;

    /**
     * Sampling factor passed to the blur library; the source bitmap is scaled down by this factor
     * before the blur radius is applied.
     */
    public static final int BLUR_SAMPLING = 3;

    public static final int ASPECT_RATIO_Y = 10;

    public static final String GUIDE_PAGE_MY_INFO = "guide_page_my_info";
    public static final String EDIT_UNIT = "edit_unit";

    /**
     * Longest edge, in pixels, asked for when sizing background and avatar URLs and given as the
     * crop limit for camera shots.
     */
    public static final int MAX_IMAGE_PX = 1080;

    public ImageView backgroundView;
    /**
     * URL last loaded into the avatar views; updateAvatarImage compares against it to tell when
     * the avatar really changed.
     */
    public String lastAvatarUrl;

    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;
    public View headerView;

    public View toolbar;
    public TextView titleView;
    public ActionView leftActionView;
    public View leftAvatarView;
    public ImageView leftAvatarImage;
    public TextView leftTextView;
    public ActionView rightActionView;
    public ActionView rightActionView2;

    public ImageView avatarView;
    public TextView nameView;
    public ImageView sexView;
    public TextView certifiedView;
    public TextView deptView;

    public View attentionView;
    public TextView attentionCountView;
    public View fansView;
    public TextView fansCountView;
    public View greatView;
    public TextView greatCountView;

    public CardView contactView;
    public View unitDeptView;
    public TextView unitDeptText;

    public ImageView writeNoteView;

    public View listViewLayout;

    public DynamicFragment dynamicFragment;
    /**
     * Obtained from the host activity, so other fragments of the same activity see the same
     * LiveData values.
     */
    public MyInfoViewModel viewModel;

    /**
     * Maps the app bar's collapse into a 0..1 fraction and cross-fades two sets of views: the big
     * title and header fade out while the small toolbar avatar and name fade in.
     */
    public AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Each scroll step of the bar also asks the post list to refresh, but only once the
            // child fragment is attached.
            if (dynamicFragment != null && dynamicFragment.isAdded()) {
                dynamicFragment.refreshNotes();
            }
            // 获取折叠的百分比
            float offsetAlpha = (Math.abs(verticalOffset)) / (float) (appBarLayout.getHeight() - collapsingToolbar.getMinimumHeight());
            titleView.setAlpha(1.0f - offsetAlpha);
            headerView.setAlpha(1.0f - offsetAlpha);
            // Fully faded views are also made INVISIBLE so they stop taking touches, while keeping
            // their layout space.
            if ((1.0f - offsetAlpha) == 0f) {
                titleView.setVisibility(View.INVISIBLE);
                headerView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
            }

            // Toolbar avatar and name use the fraction directly, so they are hidden while expanded
            // (0) and fully opaque when collapsed (1).
            leftAvatarView.setAlpha(offsetAlpha);
            leftTextView.setAlpha(offsetAlpha);
            if (offsetAlpha == 0f) {
                leftAvatarView.setVisibility(View.INVISIBLE);
                leftTextView.setVisibility(View.INVISIBLE);
            } else {
                leftAvatarView.setVisibility(View.VISIBLE);
                leftTextView.setVisibility(View.VISIBLE);
            }
        }
    };

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing calls must bracket super.onCreate so the measured span covers the base
        // class's work.
        NBSTraceEngine.startTracingInFragment(MyInfoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MyInfoFragment.class.getName());
    }

    public static MyInfoFragment newInstance() {
        return new MyInfoFragment();
    }

    /**
     * Looks up every view and installs the default blurred avatar as the background before any
     * real image arrives. Header, back, share, avatars, department, follow, fan, school card and
     * note button all share clickListener. The second right action is hidden and the certification
     * label stays GONE until updateCertifiedState shows it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backgroundView = view.findViewById(R.id.iv_background);
        setBlurBackground(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp));

        appBarLayout = view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);

        headerView = view.findViewById(R.id.header_view);
        headerView.setOnClickListener(clickListener);

        toolbar = view.findViewById(R.id.toolbar);

        titleView = view.findViewById(R.id.tv_title);

        leftActionView = (ActionView) toolbar.findViewById(R.id.left_action);
        leftActionView.setOnClickListener(clickListener);
        leftAvatarView = toolbar.findViewById(R.id.left_avatar);
        leftAvatarView.setOnClickListener(clickListener);
        leftAvatarImage = toolbar.findViewById(R.id.left_iv_avatar);
        leftTextView = toolbar.findViewById(R.id.left_tv_action_text);

        rightActionView = (ActionView) toolbar.findViewById(R.id.right_action);
        rightActionView.setActionIcon(R.drawable.ic_share_white);
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setOnClickListener(clickListener);

        rightActionView2 = (ActionView) toolbar.findViewById(R.id.right_action2);
        rightActionView2.setVisibility(View.GONE);

        avatarView = view.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(clickListener);
        nameView = view.findViewById(R.id.tv_name);
        sexView = view.findViewById(R.id.iv_sex);
        certifiedView = view.findViewById(R.id.tv_certified);
        certifiedView.setVisibility(View.GONE);
        deptView = view.findViewById(R.id.tv_me);
        deptView.setOnClickListener(clickListener);

        attentionView = view.findViewById(R.id.attention_view);
        attentionView.setOnClickListener(clickListener);
        attentionCountView = view.findViewById(R.id.tv_attention);
        fansView = view.findViewById(R.id.fans_view);
        fansView.setOnClickListener(clickListener);
        fansCountView = view.findViewById(R.id.tv_fans);
        greatView = view.findViewById(R.id.great_view);
        greatCountView = view.findViewById(R.id.tv_great);

        contactView = view.findViewById(R.id.contact_view);
        unitDeptView = view.findViewById(R.id.unit_dept_view);
        unitDeptView.setOnClickListener(clickListener);
        unitDeptText = view.findViewById(R.id.tv_unit_dept);

        writeNoteView = view.findViewById(R.id.iv_write_note);
        writeNoteView.setOnClickListener(clickListener);

        listViewLayout = view.findViewById(R.id.list_view_layout);
    }

    /**
     * Ordering matters here: the view model must exist before the insets and observers are set up,
     * and observers are registered before the direct update calls. That way both the current
     * values and later changes reach the views. The post list is built for the current account's
     * puid, and the account listener is tied to this fragment's lifecycle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MineReporter.reportMine();

        viewModel = ViewModelProviders.of(getActivity()).get(MyInfoViewModel.class);

        setupStatusBar();

        updateHeaderPadding();

        observeAccount();
        observeBackgroundUrl();
        observeStatistic();
        observeGreatCount();

        updateTitle();
        updateAvatarImage();
        updateCertifiedState();
        updateNameTexts();
        updateSexIcon();
        updateDeptText();
        refreshBasicInfo();

        dynamicFragment = DynamicFragment.newInstance(DynamicFragment.Params.create(AccountManager.getInstance().getCurrentAccount().getPuid()));
        getChildFragmentManager().beginTransaction().replace(R.id.list_view_layout, dynamicFragment).commit();

        AccountManager.getInstance().registerLifecycleCallback(this, accountListener);
    }

    /**
     * Sets the header's bottom padding so the school card, which overlaps the header by half its
     * height, does not cover header content. Example at density 2: the default offset is -30px.
     * With the card hidden, padding = 20 + 30 = 50px. With an 80px card, topMargin = -40 and
     * padding = 20 + 40 = 60px.
     */
    private void updateHeaderPadding() {
        int offset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        if (unitDeptView.getVisibility() == View.GONE) {
            contactView.setVisibility(View.GONE);
        } else {
            contactView.setVisibility(View.VISIBLE);
            // The card is measured with UNSPECIFIED specs because it may not have been laid out
            // yet; this yields its natural height.
            contactView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int h = contactView.getMeasuredHeight();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contactView.getLayoutParams();
            params.topMargin = -h / 2;
            contactView.setLayoutParams(params);

            offset = params.topMargin;
        }

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        padding += -offset;

        headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop(),
                headerView.getPaddingRight(), padding);
    }

    /**
     * Routes results by request code. The edit page may have changed the stored background key, so
     * it is re-read for the current puid and posted only if it differs from the LiveData value, to
     * avoid a needless reload. Camera and album results both end in uploadAvatar. A cancelled or
     * empty result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_INFO) {
            //获取头像资源Key
            String avatarResKey = HomeBackgroundStore.getHomeBackgroundUrl(getContext(), AccountManager.getInstance().getCurrentAccount().getPuid());
            // A null stored key leaves the current background untouched.
            if (avatarResKey != null && !Objects.equals(avatarResKey, viewModel.getAvatarUrl().getValue())) {
                viewModel.getAvatarUrl().postValue(avatarResKey);
            }
        } else if (requestCode == 57569) {
            // ignored
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                Uri uri = extractCameraUri(result);
                if (uri != null) {
                    uploadAvatar(uri);
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_IMAGE) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }

            AlbumResult result = AlbumSelector.parseResult(data);
            // The album picker is launched with a max count of 1, so only the first selected URI
            // is used.
            List<Uri> list = result.getSelectedList();
            if (!list.isEmpty()) {
                Uri uri = list.get(0);
                if (uri != null) {
                    uploadAvatar(uri);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment", container);
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment");
        return view;
    }

    /**
     * Draws the screen edge to edge under transparent system bars and uses an insets listener to
     * pad the content back out of the bars.
     */
    private void setupStatusBar() {
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        // Original paddings are captured once, outside the listener. Insets can be delivered many
        // times, and adding them to the current padding would grow it on each pass.
        final int statusTop = toolbar.getPaddingTop();
        final int bottomPadding = getView().getPaddingBottom();
        getView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                        bottomPadding + insets.getSystemWindowInsetBottom());
                toolbar.setPadding(toolbar.getPaddingLeft(), statusTop + insets.getSystemWindowInsetTop(),
                        toolbar.getPaddingRight(), toolbar.getPaddingBottom());

                // The toolbar is measured after its top padding grows by the status bar height, so
                // toolbarHeight already includes the inset. It is then used as the header's top
                // padding so header content starts below the toolbar.
                toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int toolbarHeight = toolbar.getMeasuredHeight();

                headerView.setPadding(headerView.getPaddingLeft(), toolbarHeight,
                        headerView.getPaddingRight(), headerView.getPaddingBottom());

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listViewLayout.getLayoutParams();
                // The list layout's top margin is negative (it overlaps upward), so subtracting it
                // raises the collapsed height. Example: toolbar 150px and margin -30px give a
                // minimum height of 180px.
                collapsingToolbar.setMinimumHeight(toolbarHeight + -params.topMargin);
                return insets;
            }
        });
    }

    /**
     * A null value is meaningful here: loadBackground then falls back to the account's avatar.
     */
    private void observeBackgroundUrl() {
        viewModel.getAvatarUrl().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String bgUrl) {
                // the header is not clickable while a new background is uploading
                if (headerView.isClickable()) {
                    loadBackground(bgUrl);
                }
            }
        });
    }

    /**
     * Picks the background source. A non-null key is loaded directly, sized to MAX_IMAGE_PX when
     * it starts with "http" in any letter case and used as given otherwise. A null key uses the
     * account picture, blurred. A guest, or an account with no picture, gets the blurred default
     * avatar.
     */
    private void loadBackground(String avatarUrl) {
        if (avatarUrl != null) {
            String url = avatarUrl.toLowerCase().startsWith("http") ? ImageUrlUtils.getSizedUrl(avatarUrl, MAX_IMAGE_PX) : avatarUrl;
            CommonUtils2.loadImage(getContext(), url, backgroundView);
        } else {
            String pic = AccountManager.getInstance().isGuest() ? null : AccountManager.getInstance().getCurrentAccount().getPic();
            if (StringUtils2.isEmpty(pic)) {
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp);
                setBlurBackground(bitmap);
            } else {
                String sizedAvatarUrl = viewModel.getSizedAvatarUrl(MAX_IMAGE_PX, MAX_IMAGE_PX);
                // Loaded as a bitmap through Glide so the decoded image can also be handed to
                // setBlurBackground. A null bitmap leaves Glide's own result in place.
                Glide.with(this)
                        .asBitmap()
                        .load(sizedAvatarUrl)
                        .into(new BitmapImageViewTarget(backgroundView) {
                            @Override
                            public void setResource(Bitmap bitmap) {
                                super.setResource(bitmap);
                                if (bitmap != null) {
                                    setBlurBackground(bitmap);
                                }
                            }
                        });
            }
        }
    }

    /**
     * The pending account task refreshes the avatar, certification, names, sex and department
     * whenever the account manager runs it for this fragment. The profile observer only redraws
     * the school card.
     */
    private void observeAccount() {
        AccountManager.getInstance().registerPendingTask(this, new AccountAction() {
            @Override
            public void run() {
                updateAvatarImage();
                updateCertifiedState();
                updateNameTexts();
                updateSexIcon();
                updateDeptText();
            }
        });

        viewModel.getUserProfile().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
                refreshBasicInfo();
            }
        });
    }

    private void observeGreatCount() {
        viewModel.getStatisticCount().observe(this, new Observer<StatisticCount>() {
            @Override
            public void onChanged(@Nullable StatisticCount count) {
                updateGreatCount();
            }
        });
    }

    private void observeStatistic() {
        viewModel.getUserStatistic().observe(this, new Observer<UserStatistic>() {
            @Override
            public void onChanged(@Nullable UserStatistic statistic) {
                updateAttentionCounts();
            }
        });
    }

    /**
     * Text is replaced and faded in only when the formatted value differs from what is shown, so
     * repeated emissions of the same numbers do not flicker. Num16 feeds the attention counter and
     * Num17 the fans counter.
     */
    private void updateAttentionCounts() {
        if (!Objects.equals(viewModel.getFormattedNum16(), attentionCountView.getText().toString())) {
            attentionCountView.setText(viewModel.getFormattedNum16());
            ViewFader.fadeIn(attentionCountView);
        }

        String text = viewModel.getFormattedNum17();
        if (!Objects.equals(text, fansCountView.getText().toString())) {
            fansCountView.setText(text);
            ViewFader.fadeIn(fansCountView);
        }
    }

    /**
     * The avatar URL is sized from the avatar view's current width and height. Both the large
     * avatar and the small toolbar avatar get the same image, or the default drawable when no URL
     * exists.
     */
    private void updateAvatarImage() {
        String avatarUrl = viewModel.getSizedAvatarUrl(avatarView.getWidth(), avatarView.getHeight());
        if (StringUtils2.isEmpty(avatarUrl)) {
            Glide.with(this)
                    .load(R.drawable.ic_avatar_75dp)
                    .into(avatarView);
            Glide.with(this)
                    .load(R.drawable.ic_avatar_75dp)
                    .into(leftAvatarImage);
        } else {
            CommonUtils2.loadImageWithDefault(getContext(), avatarUrl, avatarView, R.drawable.ic_avatar_75dp);
            CommonUtils2.loadImageWithDefault(getContext(), avatarUrl, leftAvatarImage, R.drawable.ic_avatar_75dp);

            // When the avatar changes and no background key is set, setting the same null value
            // still re-notifies LiveData observers. The background then reloads from the new
            // avatar through loadBackground(null).
            if (!Objects.equals(avatarUrl, lastAvatarUrl)) {
                if (viewModel.getAvatarUrl().getValue() == null) {
                    viewModel.getAvatarUrl().setValue(null);
                }
            }
            lastAvatarUrl = avatarUrl;
        }
    }

    private void updateTitle() {
        String puid = viewModel.getDisplayPuid();
        titleView.setText(puid);
    }

    private void updateGreatCount() {
        String text = viewModel.getPraiseCountText();
        if (!Objects.equals(text, greatCountView.getText().toString())) {
            greatCountView.setText(text);
            ViewFader.fadeIn(greatCountView);
        }
    }

    /**
     * The false/true flag picks two name forms: the large header name and the compact toolbar
     * name.
     */
    private void updateNameTexts() {
        nameView.setText(viewModel.getDisplayName(false));
        leftTextView.setText(viewModel.getDisplayName(true));
    }

    private void updateCertifiedState() {
        if (viewModel.isCertified()) {
            certifiedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_certified_15dp, 0, 0, 0);
            certifiedView.setText(R.string.personal_info_certified);
        } else {
            certifiedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_not_certified_15dp, 0, 0, 0);
            certifiedView.setText(R.string.personal_info_not_certified);
        }
        certifiedView.setVisibility(View.VISIBLE);
    }

    /**
     * Guests get -1. A sex of 1 shows the male icon, 0 read from the current account shows the
     * female icon, and any other value hides the icon.
     */
    private void updateSexIcon() {
        int sex = AccountManager.getInstance().isGuest() ? -1 : AccountManager.getInstance().getCurrentAccount().getSex();
        if (sex == 1) {
            sexView.setImageResource(R.drawable.ic_sex_male);
            sexView.setVisibility(View.VISIBLE);
        } else if (AccountManager.getInstance().getCurrentAccount().getSex() == 0) {
            sexView.setImageResource(R.drawable.ic_sex_female);
            sexView.setVisibility(View.VISIBLE);
        } else {
            sexView.setVisibility(View.GONE);
        }
    }

    /**
     * A blank department shows a hint string, inviting the user to fill it in.
     */
    private void updateDeptText() {
        String dept = AccountManager.getInstance().getCurrentAccount().getDept();
        if (StringUtils2.isBlank(dept)) {
            deptView.setText(getString(R.string.personal_info_me_hint));
        } else {
            deptView.setText(dept);
        }
    }

    /**
     * Offers one item, changing the home background. Auto-dismiss is off so the same sheet stays
     * open and is reused for the camera/album choice with a 16:10 crop.
     */
    private void showHomeBackgroundChooser() {
        final List<BottomItem> list = new ArrayList<>();
        list.add(new BottomItem(getString(R.string.personal_info_change_home_background)));
        final ActionSheet sheet = new ActionSheet();
        sheet.init(getActivity(), list, "", false);
        sheet.setAutoDismiss(false);
        sheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String text) {
                if (Objects.equals(text, getString(R.string.personal_info_change_home_background))) {
                    showPhotoChooser(sheet, REQUEST_TAKE_PHOTO, REQUEST_CHOOSE_IMAGE, 16, 10);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        sheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    private void openMyInfoMenu() {
        ProfileNavigator.openDescriptionEditor(this);
    }

    private void openMyInfoEditPage() {
        startActivityForResult(new Intent(getContext(), MyInfoEditActivity.class), REQUEST_EDIT_INFO);
    }

    private void openAvatarPreview() {
        // Previews at MAX_IMAGE_PX on both sides. With no avatar URL the tap is ignored.
        String sizedAvatarUrl = viewModel.getSizedAvatarUrl(MAX_IMAGE_PX, MAX_IMAGE_PX);
        if (StringUtils2.isEmpty(sizedAvatarUrl)) {
            return;
        }
        ProfileNavigator.openAvatarViewer(this, sizedAvatarUrl);
    }

    private void openAttentionPage() {
        viewModel.loadUserStatistic();
        ProfileNavigator.openFollowers(this);
    }

    private void openFansPage() {
        viewModel.loadUserStatistic();
        ProfileNavigator.openFollowing(this);
    }

    private void openRecentVisitors() {
        viewModel.loadStatisticCount();
        ProfileNavigator.openPraiseList(this);
    }

    /**
     * Copies eleven account fields into a fresh UserProfile, the object the share service takes.
     */
    private void shareProfile() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        UserProfile profile = new UserProfile();
        profile.setName(account.getName());
        profile.setNick(account.getNick());
        profile.setSex(account.getSex());
        profile.setPic(account.getPic());
        profile.setFid(account.getFid());
        profile.setSchoolname(account.getSchoolname());
        profile.setDept(account.getDept());
        profile.setEmail(account.getEmail());
        profile.setPhone(account.getPhone());
        profile.setPuid(account.getPuid());
        profile.setUid(account.getUid());

        ServiceHub.getInstance().share(getContext(), profile);
    }

    /**
     * Updates the school-and-department card and the header padding that depends on it. The
     * delayed transition animates the card's visibility change. The profile is requested only
     * while none is loaded; because the profile observer calls back here, a non-null profile stops
     * further loads.
     */
    private void refreshBasicInfo() {

        TransitionManager.beginDelayedTransition(contactView);

        String unitDept = viewModel.getSchoolAndDept();
        unitDeptText.setText(unitDept);
        unitDeptView.setVisibility(StringUtils2.isEmpty(unitDept) ? View.GONE : View.VISIBLE);

        updateHeaderPadding();

        if (viewModel.getUserProfile().getValue() == null) {
            viewModel.loadUserProfile();
        }
    }

    private void openUnitList() {
        Intent intent = new Intent(getContext(), UnitListActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the album picker for a single image with cropping locked to the given aspect ratio;
     * the result comes back through onActivityResult with requestCode.
     */
    private void openAlbumCrop(int requestCode, int aspectRatioX, int aspectRatioY) {
        AlbumSelector.builder()
                .setMode(0)
                .setMaxCount(1)
                .setCropConfig(CropConfig.create(true)
                        .setAspectRatioX(aspectRatioX)
                        .setAspectRatioY(aspectRatioY))
                .launchFromFragment(this, requestCode);
    }

    private void showPhotoChooser(int cameraRequestCode, int albumRequestCode, int aspectRatioX, int aspectRatioY) {
        showPhotoChooser(null, cameraRequestCode, albumRequestCode, aspectRatioX, aspectRatioY);
    }

    /**
     * Fills a sheet with take-photo and choose-image items. A passed-in sheet has its items
     * replaced and auto-dismiss turned on, so picking an option closes it. With no sheet, a new
     * one is initialised.
     */
    private void showPhotoChooser(final ActionSheet sheet, final int cameraRequestCode, final int albumRequestCode, final int aspectRatioX, final int aspectRatioY) {
        List<BottomItem> list = new ArrayList<>();
        list.add(new BottomItem(getString(R.string.take_photo)));
        list.add(new BottomItem(getString(R.string.choose_local_image)));

        ActionSheet actionSheet;
        if (sheet == null) {
            actionSheet = new ActionSheet();
            actionSheet.init(getActivity(), list, "", false);
        } else {
            actionSheet = sheet;
            actionSheet.setItems(list);
            actionSheet.setAutoDismiss(true);
        }
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String text) {
                // Items are matched by their displayed string, so the labels here must equal the
                // ones added above.
                if (Objects.equals(text, getString(R.string.take_photo))) {
                    openJCamera(cameraRequestCode, aspectRatioX, aspectRatioY);
                } else if (Objects.equals(text, getString(R.string.choose_local_image))) {
                    openAlbumCrop(albumRequestCode, aspectRatioX, aspectRatioY);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Each tap observes a freshly requested notebook and opens the note editor with whatever book
     * the view model delivers.
     */
    private void observeNoteBook() {
        viewModel.loadNoteBook(this).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook book) {
                ProfileNavigator.openCreateNote(MyInfoFragment.this, book);
            }
        });
    }

    /**
     * Single dispatcher for every clickable view, keyed by view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Rapid repeat taps are dropped. The instrumentation exit call must run on this early
            // return as well as at the end, or the enter/exit pairs would fall out of step.
            if (StringUtils2.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = view.getId();
            if (id == R.id.left_action) {
                getActivity().onBackPressed();
            } else if (id == R.id.right_action) {
                shareProfile();
            } else if (id == R.id.header_view) {
                showHomeBackgroundChooser();
            } else if (id == R.id.iv_avatar || id == R.id.left_avatar) {
                openAvatarPreview();
            } else if (id == R.id.tv_me) {
                openMyInfoMenu();
            } else if (id == R.id.attention_view) {
                openAttentionPage();
            } else if (id == R.id.fans_view) {
                openFansPage();
            } else if (id == R.id.unit_dept_view) {
                openUnitList();
            } else if (id == R.id.iv_write_note) {
                observeNoteBook();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * On account change only the school card is refreshed; the other header fields are refreshed
     * through the pending account task.
     */
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onAccountChanged() {
            refreshBasicInfo();
        }
    };

    /**
     * Configures the camera to crop to the requested aspect ratio, capped at MAX_IMAGE_PX. The
     * result returns as a parcelable under "data", which extractCameraUri reads.
     */
    private void openJCamera(int requestCode, int aspectRatioX, int aspectRatioY) {
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = aspectRatioX;
        cutImageConfig.aspectY = aspectRatioY;
        cutImageConfig.maxPx = MAX_IMAGE_PX;

        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withCutImageConfig(cutImageConfig);
        builder.withCaptureType(1);
        builder.withStatus(257);

        JCameraActivity.startFromFragment(this, builder.build(), requestCode);
    }

    /**
     * Yields a URI only for results whose opt mode is 1 and that carry at least one image.
     * Otherwise null is returned and onActivityResult skips the upload.
     */
    private Uri extractCameraUri(JCameraResult result) {
        if (result != null && result.getOptMode() == 1) {
            List<Uri> imageUris = result.getImageUris();
            if (imageUris != null && !imageUris.isEmpty()) {
                return imageUris.get(0);
            }
        }
        return null;
    }

    /**
     * The raw bitmap is set first so the view is not empty while the blur runs off the main
     * thread; the blurred copy then replaces it.
     */
    private void setBlurBackground(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
        Blurry.with(getContext())
                .async()
                .radius(10)
                .sampling(BLUR_SAMPLING)
                .from(bitmap)
                .into(backgroundView);
    }

    /**
     * Shows the picked image at once as the background, then uploads it. While uploading, the
     * header is made unclickable, which also stops observeBackgroundUrl from overwriting the
     * preview. Success means result code 1 with a non-empty key. The key is then stored per puid
     * and the sized URL is preloaded into Glide's cache. Failure reloads the background from the
     * current LiveData value.
     */
    private void uploadAvatar(Uri imageUri) {
        // 如果uri是文件，判断文件是否存在
        if (UriFile.isFileUri(imageUri)) {
            String imagePath = imageUri.getPath();
            // A file URI pointing at a missing or pathless file is dropped before any loading or
            // upload starts; content URIs skip this check.
            if (StringUtils2.isEmpty(imagePath) || !new File(imagePath).exists()) {
                return;
            }
        }

        Glide.with(this)
                .asBitmap()
                .load(imageUri)
                .into(backgroundView);

        headerView.setClickable(false);

        viewModel.uploadAvatar(imageUri).observe(this, new Observer<Result<String>>() {
            @Override
            public void onChanged(@Nullable Result<String> result) {
                // Clickability is restored before branching, so both success and failure re-enable
                // the header.
                headerView.setClickable(true);

                if (result.getResult() == 1 && !StringUtils2.isEmpty(result.getData())) {
                    String resourceKey = result.getData();

                    HomeBackgroundStore.setHomeBackgroundUrl(getContext(), AccountManager.getInstance().getCurrentAccount().getPuid(), resourceKey);

                    // A null server message shows an empty toast rather than failing.
                    ToastUtils2.show(getContext(), result.getMessage() != null ? result.getMessage() : "");

                    String resUrl = ImageUrlUtils.getSizedUrl(resourceKey, MAX_IMAGE_PX);
                    Glide.with(MyInfoFragment.this)
                            .load(resUrl)
                            .preload();
                } else {
                    ToastUtils2.showMessage(getContext(), result.getMessage(), true);
                    String avatarUrl = viewModel.getAvatarUrl().getValue();
                    loadBackground(avatarUrl);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each lifecycle override below wraps the super call in matching tracing begin/end calls
        // for this fragment.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MyInfoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MyInfoFragment.class.getName(), this);
        super.onPause();
    }
}
