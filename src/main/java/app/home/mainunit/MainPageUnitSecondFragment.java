/*
 * Hosts a unit home page: a toolbar titled with the current invite code and a child fragment in
 * fl_main_unit showing that code's content. On view creation it loads the stored codes on a
 * background task, puts active codes first and opens the first active code, or else the first
 * code. Codes accepted by HomeMenuConfig.isKnownRole get a FutureMainPageFragment; others get a
 * WebAppViewerFragment loading the code's web URL. Tapping the title opens an InviteCodePopup
 * whose listener swaps the content when a different code is chosen, and an EventBus subscription
 * passes main-tab changes on to the web page while it is attached.
 */
package app.home.mainunit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.mainpage2.weilaitong.FutureMainPageFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.base.BaseFragment;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.DensityUtils;
import app.main.event.MainTabChangeEvent;
import home.menu.HomeMenuConfig;

import java.util.ArrayList;
import java.util.Iterator;
import app.home.invitecode.InviteCodePopup;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MainPageUnitSecondFragment extends BaseFragment {

    /**
     * Code last chosen through the popup; compared by dwcode so choosing the same code again does
     * nothing.
     */
    private InviteCode currentCode;

    private CToolbar toolbar;

    /**
     * At most one of webFragment and futureFragment sits in the container at a time, since both
     * are placed with replace into fl_main_unit.
     */
    private WebAppViewerFragment webFragment;

    private FutureMainPageFragment futureFragment;

    private InviteCodePopup popup;

    private boolean autoSelected;



    public static MainPageUnitSecondFragment newInstance() {
        return new MainPageUnitSecondFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page_unit_new, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the register in onViewCreated so events stop reaching this fragment once its
        // view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveMainTabChangeEvent(MainTabChangeEvent event) {
        if (event == null) {
            return;
        }
        // Forwards only while the web page is attached; after a switch to the native page the old
        // webFragment reference is no longer added, so events are skipped. Example: tab index 2 is
        // sent as the JSON text with index set to 2.
        if (isAdded() && webFragment != null && webFragment.isAdded()) {
            // Any failure in building the JSON or calling the page is printed and never rethrown.
            try {
                int index = event.index;
                JSONObject data = new JSONObject();
                data.put("index", index);
                webFragment.callClient("CLIENT_MAIN_TAB_INDEX_CHANGED", data.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        // The listener is set before any code can be picked, and registration happens once the
        // toolbar exists.
        popup = new InviteCodePopup(getActivity());
        popup.setListener(inviteCodeListener);
        EventBus.getDefault().register(this);

        initCodeView();
    }

    private void initCodeView() {
        // The right toolbar action is meant to appear only while the popup is open.
        setRightActionVisible(false);
        loadInviteCodes();
    }

    private void setRightActionVisible(boolean visible) {
        if (visible) {
            toolbar.getRightAction2().setActionText(getString(R.string.string_home_toolbar_hide));
            toolbar.getRightAction2().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbar.getRightAction2().setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 0.0f));
        } else {
            toolbar.getRightAction2().setVisibility(View.GONE);
        }
    }

    /**
     * Up opens the popup under the toolbar and shows the up arrow; down only resets the arrow and
     * right action, because the popup closes itself and then calls onDismissed.
     */
    private void updateTitleArrow(boolean up) {
        if (up) {
            if (popup != null) {
                popup.showPopup(toolbar);
            }

            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            setRightActionVisible(true);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            setRightActionVisible(false);
        }
    }

    public void loadInviteCodes() {
        // The application context is captured so the background task does not hold the activity.
        final Context context = AppLifecycleManager.getInstance().getApplication();
        TaskExecutor.getInstance().submit(() -> {
            InviteCodeData inviteCodeData = InviteCodeManager.getInstance().loadInviteCodeData(context);
            List<InviteCode> finalCodes = new ArrayList<>();
            List<InviteCode> codes = new ArrayList<>();
            if (inviteCodeData != null && inviteCodeData.getList() != null) {
                codes.addAll(inviteCodeData.getList());
            }
            // Active codes go first; the default "000000" entry is dropped
            Iterator<InviteCode> iterator = codes.iterator();
            // Example: [default, A inactive, B active] becomes [B, A].
            while (iterator.hasNext()) {
                InviteCode code = iterator.next();
                if (Objects.equals(code.getDwcode(), "000000")) {
                    iterator.remove();
                } else if (code.getIsActive() == 1) {
                    finalCodes.add(code);
                    iterator.remove();
                }
            }
            finalCodes.addAll(codes);
            return finalCodes;
        }).observe(this, new TaskCallback<List<InviteCode>>() {
            @Override
            public void onComplete(List<InviteCode> codes) {
                // With no usable codes nothing is shown and the toolbar keeps no title.
                if (codes == null || codes.isEmpty()) {
                    return;
                }
                // Active codes were moved to the front, so this returns the first element whenever
                // any code is active; otherwise the first inactive code is used.
                InviteCode active = findActiveCode(codes);
                if (active == null) {
                    active = codes.get(0);
                }

                if (active != null) {
                    autoSelected = true;
                    if (HomeMenuConfig.isKnownRole(active.getDwcode())) {
                        showFutureMainPage(active);
                    } else {
                        showWebPage(active);
                    }
                }

            }

            // Load failures are ignored, which leaves the container empty.
            @Override
            public void onError(Throwable throwable) {

            }
        });

    }

    /**
     * Attached to the title by updateTitle; opens the popup when it is not showing and otherwise
     * only resets the arrow.
     */
    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popup != null) {
                updateTitleArrow(!popup.isPopupShowing());
            }
        }
    };

    private final CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar to, View view) {
            // Only the left action is handled, and it acts as back.
            if (view == to.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    private final InviteCodePopup.InviteCodeSelectListener inviteCodeListener = new InviteCodePopup.InviteCodeSelectListener() {
        @Override
        public void onCodeSelected(InviteCode code) {
            if (code == null) {
                return;
            }
            // A code with the same dwcode as the current one is ignored, so repeated popup
            // refreshes don't rebuild the page. The default code sends the user back instead of
            // showing content.
            if (currentCode == null || !Objects.equals(currentCode.getDwcode(), code.getDwcode())) {
                currentCode = code;
                toolbar.setTitle(code.getDisplayname());
                if ("000000".equals(code.getDwcode())) {
                    getActivity().onBackPressed();
                } else if (HomeMenuConfig.isKnownRole(code.getDwcode())) {
                    showFutureMainPage(code);
                } else {
                    showWebPage(code);
                }
            }
        }

        @Override
        public void onDismissed() {
            updateTitleArrow(false);
        }
    };

    /**
     * A null code gives an empty title; the click listener and down arrow are reset on each
     * content switch.
     */
    private void updateTitle(InviteCode code) {
        String title = "";
        if (code != null) {
            title = code.getDisplayname();
        }
        toolbar.setTitle(title);
        toolbar.getTitleView().setVisibility(View.VISIBLE);
        toolbar.getTitleView().setOnClickListener(titleClickListener);
        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
    }

    private void showWebPage(InviteCode code) {
        updateTitle(code);

        // The old web page is removed first, so each code gets a new page instead of one still
        // holding the previous URL.
        if (webFragment != null && webFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
            webFragment = null;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(code.getWeburl());
        params.setUseClientTool(0);
        params.setCanPull(true);
        webFragment = WebAppViewerFragment.create2(params);
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // cost that the change may not be restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_main_unit, webFragment).commitAllowingStateLoss();
    }

    private void showFutureMainPage(InviteCode code) {
        updateTitle(code);

        if (futureFragment != null && futureFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(futureFragment).commitAllowingStateLoss();
            futureFragment = null;
        }
        // The params carry only the dwcode, and a new native page is built for each code.
        futureFragment = FutureMainPageFragment.newInstance(FutureMainPageFragment.Params.create(code.getDwcode()));
        getChildFragmentManager().beginTransaction().replace(R.id.fl_main_unit, futureFragment).commitAllowingStateLoss();
    }

    /**
     * Returns the first non-null code with isActive 1, or null when none is active.
     */
    private InviteCode findActiveCode(List<InviteCode> codes) {
        for (InviteCode code : codes) {
            if (code != null && code.getIsActive() == 1) {
                return code;
            }
        }
        return null;
    }
}
