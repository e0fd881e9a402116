/*
 * Shows the account profile screen, with cards for phone, student code, bound unit, password, face
 * collection, account logout and real-name status. `onViewCreated` binds the views.
 * `onActivityCreated` then sets up the status bar, starts loads and observers, and fills the texts
 * from `AccountManager`'s cached account, so views must exist first. Unit and face status live in
 * `AccountProfileViewModel` `LiveData`, and observers redraw the cards when either changes.
 * Screens started for result report back through `onActivityResult`, which refreshes only the
 * affected card.
 */
package app.account.profile;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.settings.SettingPwdActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.settings.AccountProfileViewModel;
import com.elnoren.study.settings.FaceCollectionStatus;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import account.AccountAction;
import account.ConfirmCallback;
import app.api.ApiUrls;
import app.base.BaseFragment;
import app.course.track.MineReporter;
import app.face.FaceRecognitionManager;
import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import app.web.WebLauncher;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AccountProfileFragment extends BaseFragment {

    /**
     * These codes are matched in `onActivityResult`. They stay below 0x10000 because the support
     * library accepts only the lower 16 bits for fragment request codes.
     */
    public static final int REQUEST_PERSON_EDIT = 0xFFE0;
    public static final int REQUEST_FACE = 0xFFE1;
    public static final int REQUEST_UNIT_LIST = 0xFFE2;

    public static final String GUIDE_PAGE_KEY = "guide_page_account_profile";
    public static final String EDIT_UNIT_KEY = "edit_unit";

    private CToolbar toolbar;
    private LinearLayout settingsLayout;

    private CardView phoneCard;
    private TextView phoneText;

    private CardView cxNumberCard;
    private TextView cxNumberText;

    private CardView bindingUnitCard;
    private TextView unitText;

    private CardView passwordCard;

    private CardView faceCard;
    private TextView faceText;

    private CardView logoutCard;

    private CardView verifiedCard;
    private TextView verifiedText;

    private AccountProfileViewModel viewModel;

    /**
     * Only the left action is handled; it behaves like the back key. Any other toolbar action is
     * ignored.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped so that one double tap does not start two screens.
            if (StringUtils2.isFastClick()) {
                return;
            }
            // Dispatches on the ids of the cards that `onViewCreated` registered with this
            // listener. The `cxNumberCard` never gets a listener, so it is display-only.
            int id = v.getId();
            if (id == R.id.settings_phone) {
                // 当前手机号
                editPhone();
                MineReporter.reportMineEditPhone();
            } else if (id == R.id.settings_binding_unit) {
                // 当前绑定单位
                editUnit();
            } else if (id == R.id.settings_update_password) {
                // 修改密码
                updatePassword();
            } else if (id == R.id.settings_face_collection) {
                // 人脸识别
                faceCollection();
            } else if (id == R.id.settings_account_logout) {
                // 注销账号
                WebLauncher.open(getActivity(), null, AccountApi.LOGOUT_URL);
            } else if (id == R.id.settings_verified) {
                // 实名
                verified();
            }
        }
    };

    /**
     * Receives the result of the face status query started in `initFaceCollectionDataObserver`. If
     * the result is null, its raw data is empty, or parsing yields null, the `LiveData` is left
     * unchanged. `postValue` may be called from any thread and delivers to the observer on the
     * main thread.
     */
    private FaceRecognitionManager.FaceCallback faceCallback = new FaceRecognitionManager.FaceCallback() {
        @Override
        public void onResult(ResponseResult responseResult) {
            if (responseResult != null && !StringUtils2.isEmpty(responseResult.getRawData())) {
                FaceCollectionStatus status = GsonFactory.fromJson(responseResult.getRawData(), FaceCollectionStatus.class);
                if (status != null) {
                    viewModel.getFaceStatusData().postValue(status);
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is fetched in `onCreate`, so it exists before the observers and click
        // handlers use it. Scoping it to this fragment keeps its data across configuration
        // changes.
        initViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_account_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_account_profile);
        toolbar.setOnActionClickListener(toolbarListener);

        settingsLayout = view.findViewById(R.id.settings_layout);

        phoneCard = view.findViewById(R.id.settings_phone);
        phoneCard.setOnClickListener(clickListener);
        phoneText = view.findViewById(R.id.tv_phone_number);

        cxNumberCard = view.findViewById(R.id.settings_cx_number);
        cxNumberText = view.findViewById(R.id.tv_cx_number);
        // Stays hidden until `updateCXNumber` finds a non-empty student code.
        cxNumberCard.setVisibility(View.GONE);

        bindingUnitCard = view.findViewById(R.id.settings_binding_unit);
        bindingUnitCard.setOnClickListener(clickListener);
        unitText = view.findViewById(R.id.tv_unit);

        passwordCard = view.findViewById(R.id.settings_update_password);
        passwordCard.setOnClickListener(clickListener);

        faceCard = view.findViewById(R.id.settings_face_collection);
        // Stays hidden until a face status with result 1 or 2 arrives.
        faceCard.setVisibility(View.GONE);
        faceCard.setOnClickListener(clickListener);
        faceText = view.findViewById(R.id.tv_face_collection);

        logoutCard = view.findViewById(R.id.settings_account_logout);
        logoutCard.setOnClickListener(clickListener);

        verifiedCard = view.findViewById(R.id.settings_verified);
        verifiedCard.setOnClickListener(clickListener);
        verifiedText = view.findViewById(R.id.tv_verified);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // `setStatusBar` needs `getView()` and the toolbar from `onViewCreated`. `updatePhone`
        // reloads the account asynchronously. The update calls below read the cached account at
        // once, so the screen is filled before that load finishes.
        setStatusBar();
        updatePhone();
        initUnitAccountDataObserver();
        initFaceCollectionDataObserver();

        updateCXNumber();
        updatePhoneContent();
        updateVerifiedContent();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone text is refreshed only when the edit screen returns an `args` bundle with
        // `refreshFromNet` set to true. The new text is read from `AccountManager`'s current
        // account.
        if (requestCode == REQUEST_PERSON_EDIT) {
            // 修改邮箱或者手机号
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null && bundle.getBoolean("refreshFromNet")) {
                    updatePhoneContent();
                }
            }
        } else if (requestCode == REQUEST_UNIT_LIST) {
            // 重新绑定单位
            if (resultCode == Activity.RESULT_OK && data != null) {
                // When `isRefresh` is true, the view model reloads the account data, and the
                // account observer then redraws the unit text.
                boolean isRefresh = data.getExtras().getBoolean("isRefresh");
                if (isRefresh) {
                    viewModel.loadAccount();
                }
            }
        } else if (requestCode == REQUEST_FACE) {
            // 人脸识别录入之后，返回
            if (resultCode == Activity.RESULT_OK) {
                // Only the label is changed here. The face status `LiveData` keeps its previous
                // value, including the URL that `faceCollection` will use.
                faceText.setText(R.string.settings_face_collected);
            }
        }
    }

    private void setStatusBar() {
        Window window = getActivity().getWindow();
        // Transparent bars, together with the layout flags below, let content draw under the
        // status and navigation bars. The insets listener then adds the padding back.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        // The base paddings are captured once, so each insets pass adds the inset to the base
        // instead of stacking. For a toolbar top padding of 8 and a status bar inset of 24, every
        // pass sets 32, not 56 on the second pass.
        final int topPadding = toolbar.getPaddingTop();
        final int bottomPadding = getView().getPaddingBottom();

        getView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // The root view gets the navigation bar inset at the bottom, and the toolbar gets
                // the status bar inset at the top.
                v.setPadding(v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        bottomPadding + insets.getSystemWindowInsetBottom());
                toolbar.setPadding(toolbar.getPaddingLeft(),
                        topPadding + insets.getSystemWindowInsetTop(),
                        toolbar.getPaddingRight(),
                        toolbar.getPaddingBottom());
                return insets;
            }
        });
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(AccountProfileViewModel.class);
    }

    private void initUnitAccountDataObserver() {
        // The fragment is the lifecycle owner, so updates stop when it is destroyed. The callback
        // ignores its argument; `updateUnitBoundStatus` reads the current value itself.
        viewModel.getAccountData().observe(this, new Observer<UnitAccountData>() {
            @Override
            public void onChanged(@Nullable UnitAccountData unitAccountData) {
                updateUnitBoundStatus();
            }
        });
    }

    private void initFaceCollectionDataObserver() {
        viewModel.getFaceStatusData().observe(this, new Observer<FaceCollectionStatus>() {
            @Override
            public void onChanged(@Nullable FaceCollectionStatus faceCollectionStatus) {
                updateFaceCollectionContent();
            }
        });
        // The query starts after the observer is registered, so the value posted by `faceCallback`
        // reaches the observer.
        FaceRecognitionManager.getInstance().queryStatus(faceCallback);
    }

    private void updatePhone() {
        // `AccountManager` loads the account with this fragment as context and runs the action
        // when it finishes, rewriting the phone text.
        AccountManager.getInstance().loadAccount(this, new AccountAction() {
            @Override
            public void run() {
                updatePhoneContent();
            }
        });
    }

    public void updateCXNumber() {
        String studentcode = AccountManager.getInstance().getAccount().getStudentcode();
        cxNumberText.setText(studentcode);
        // An empty student code hides the card; otherwise the card shows the code.
        cxNumberCard.setVisibility(StringUtils2.isEmpty(studentcode) ? View.GONE : View.VISIBLE);
    }

    private void editPhone() {
        Intent intent = new Intent(getContext(), PersonEmailPhoneEditActivity.class);
        Bundle bundle = new Bundle();
        // The current account travels as a parcelable under `userInfo`, inside the `args` bundle.
        // The result returns under `REQUEST_PERSON_EDIT`.
        bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_PERSON_EDIT);
    }

    private void updatePassword() {
        // 修改密码
        MineReporter.showChangePassword();
        Intent intent = new Intent(getContext(), SettingPwdActivity.class);
        Bundle bundle = new Bundle();
        // The password screen is started without a result, so nothing on this screen refreshes
        // when it closes.
        bundle.putInt("modify", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void updatePhoneContent() {
        String phone = AccountManager.getInstance().getAccount().getPhone();
        phoneText.setText(phone);
    }

    private boolean isVerified() {
        // In `updateVerifiedContent`'s mapping, the value 1 is the only verified state.
        return AccountManager.getInstance().getAccount().getIsCertify() == 1;
    }

    private void updateVerifiedContent() {
        String name = AccountManager.getInstance().getAccount().getName();
        int isCertify = AccountManager.getInstance().getAccount().getIsCertify();

        // Status text maps 0 to not verified, 2 to verifying and 3 to failed. A value of 1, or any
        // other value, leaves the status null. For example, name "X" with `isCertify` 2 shows "X（"
        // plus the verifying text plus "）".
        String status = null;
        if (isCertify == 0) {
            status = getString(R.string.settings_no_verify);
        } else if (isCertify == 1) {

        } else if (isCertify == 2) {
            status = getString(R.string.settings_verifing);
        } else if (isCertify == 3) {
            status = getString(R.string.settings_verify_failed);
        }

        // A verified account, or one with a null status, shows the bare name.
        String content = isVerified() ? name : name + (status != null ? "（" + status + "）" :"");
        verifiedText.setText(content);
    }

    // 直接更新获取到的数据
    private void updateFaceCollectionContent() {
        FaceCollectionStatus status = viewModel.getFaceStatusData().getValue();
        // A missing status counts as result 0, which hides the card. Results other than 0, 1 and 2
        // leave the card as it was.
        int result = 0;
        if (status != null) {
            result = status.getResult();
        }
        if (result == 0) {
            // 未开启
            TransitionManager.beginDelayedTransition(settingsLayout);
            faceCard.setVisibility(View.GONE);
        } else if (result == 1) {
            // 开启，未录入
            TransitionManager.beginDelayedTransition(settingsLayout);
            faceText.setText(R.string.settings_face_not_collected);
            faceCard.setVisibility(View.VISIBLE);
        } else if (result == 2) {
            // 开启，已录入
            TransitionManager.beginDelayedTransition(settingsLayout);
            faceText.setText(R.string.settings_face_collected);
            faceCard.setVisibility(View.VISIBLE);
        }
    }

    private void faceCollection() {
        FaceCollectionStatus status = viewModel.getFaceStatusData().getValue();
        // With no status loaded yet, the tap is ignored. Result 0 does nothing either, and in that
        // case the card is hidden anyway.
        if (status == null) {
            return;
        }
        if (status.getResult() == 1 || status.getResult() == 2) {
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            // Opens the URL from the status in the web viewer with client tool use on. On return,
            // `REQUEST_FACE` updates the label.
            params.setUrl(status.getUrl());
            params.setUseClientTool(1);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_FACE);
        }
    }

    private void editUnit() {
        // The unit list opens only after `AccountManager` confirms the account. The known units
        // are copied into an `ArrayList` so they can travel as an `Intent` extra. The list is
        // empty when there is no data or no fid list.
        AccountManager.getInstance().confirmAccount(this, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                ArrayList<UnitItem> units = new ArrayList<>();
                UnitAccountData unitData = viewModel.getAccountData().getValue();
                if (unitData != null && unitData.getFids() != null) {
                    units.addAll(unitData.getFids());
                }
                Intent intent = new Intent(getContext(), UnitListActivity.class);
                intent.putExtra("unitList", units);
                startActivityForResult(intent, REQUEST_UNIT_LIST);
            }
        });
    }

    private void updateUnitBoundStatus() {
        UnitItem unit = getUnit();
        // Shows the bound label when any unit exists, and the none text otherwise.
        unitText.setText(unit != null ? R.string.personal_info_unit_bound : R.string.settings_none);
    }

    /**
     * The first fid entry is treated as the current unit. The result is null when the data or the
     * list is missing, or the list is empty.
     */
    private UnitItem getUnit() {
        UnitItem myUnit = null;
        UnitAccountData unitData = viewModel.getAccountData().getValue();
        if (unitData != null) {
            List<UnitItem> items = unitData.getFids();
            if (items != null && !items.isEmpty()) {
                myUnit = items.get(0);
            }
        }
        return myUnit;
    }

    private void verified() {
        // The page opens inside this fragment rather than in a separate activity.
        WebLauncher.openInFragment(this, null, ApiUrls.getUrl(4));
    }

    /**
     * Takes no arguments; all content is loaded after creation.
     */
    public static AccountProfileFragment newInstance() {
        AccountProfileFragment fragment = new AccountProfileFragment();
        return fragment;
    }

}
