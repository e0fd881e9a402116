/*
 * Shows a full-screen popup listing the user's invite codes and lets the user switch, delete or
 * restore them. The rows come from InviteCodeManager's stored data and are reshaped by mode. In
 * mode 2 a single DEFAULT_CODE entry is placed first; in other modes default entries are dropped
 * and at least one code is forced active. show() opens the window, puts this object's lifecycle in
 * RESUMED, registers inviteCodeListener with this object as owner and asks for fresh codes; every
 * dismissal marks the lifecycle DESTROYED. Tapping an inactive code runs switchCode, which
 * observes the server result and branches on its result and error codes.
 */
package app.invitecode.popup;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.education.EducationHeader;
import com.elnoren.mobile.study.home.education.SelectEducationStageActivity;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeListener;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.home.invitecode.ToolbarBackground;
import com.elnoren.mobile.study.home.invitecode.ui.InviteCodeRestoreActivity;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.R;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.imaging.GsonProvider;
import app.ui.popup.PopupUtils;
import account.AccountMatcher;
import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.ConfirmDialog;
import app.net.Resource2;
import app.json.GsonFactory;
import app.core.base.util.DisplayUtils;
import errors.ErrorMessages;
import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import study.home.invitecode.adapter.InviteCodeAdapter;
import app.common.mobile.study.home.mainpage.record.NoOpObserver;
import d.g.w.l2.j.recent.RecentManager;
import d.g.w.l2.j.recent.RecordRepository;
import app.course.track.HomeReporter;
import app.resource.sync.RecentRecordManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * 弹出 PopupWindow，展示当前用户的单位列表（包含默认首页项）。
 */
public class InviteCodeMenu implements LifecycleOwner {
    /**
     * Also used as the preference file name, or its prefix, in getPrefsName, so changing it moves
     * where hold codes and toolbar backgrounds are read from.
     */
    public static final String TAG = "InviteCodeHelper";

    public static final String LAST_ACTIVE_CODE_KEY = "last_active_code";
    /**
     * Key for the hold code that saveHoldCode and getHoldCode keep in the per-account preference
     * file.
     */
    public static final String HOLD_CODE_KEY = "hold_code";
    /**
     * Prefix for per-code toolbar background JSON; the full key is this value, then "_", then the
     * code, as built in getToolbarBackground.
     */
    public static final String TOOLBAR_BACKGROUND_KEY = "toolbar_background_image";
    /**
     * Code value that marks the default home entry. The list builders move it to the top in mode 2
     * and remove it otherwise.
     */
    public static final String DEFAULT_CODE = "000000";

    /**
     * Code whose switch request is in flight, handed to the adapter for marking. It is reset to
     * null when the request finishes or fails, and when the popup closes.
     */
    private InviteCode selectedCode;
    private Fragment fragment;
    /**
     * Returned by getLifecycle and passed as owner to addListener in show; show sets it to RESUMED
     * and dismissListener sets it to DESTROYED.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private SwipeRecyclerView recyclerView;
    private InviteCodeAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * Overlay made visible while a switch or delete request reports loading, and hidden again on
     * success or error.
     */
    private View loadingView;
    private SelectionCallback callback;
    private EducationHeader educationHeader;
    /**
     * Assigned only in addSelectUnitFooter; it starts hidden there.
     */
    private View deleteButton;

    /**
     * Restore footer; it is non-null exactly while attached, which lets showDeleteFooter and
     * removeDeleteFooter skip a second add or a removal of nothing.
     */
    private View deleteFooter;

    /**
     * 菜单项回调通知上层处理
     */
    public interface SelectionCallback {
        /**
         * 当某个已生效的单位被选中时回调。
         *
         * @param code 已生效的单位
         */
        void onCodeSelected(InviteCode code);

        /**
         * 当弹窗被关闭时回调。
         */
        void onMenuDismissed();
    }

    /**
     * Builds the popup content once and reuses it on every show, so the fragment must already have
     * a context. The header and footers are not added here. The listener fields are initialized at
     * their declarations, and Java runs field initializers before the constructor body, so they
     * are non-null when registered below.
     */
    public InviteCodeMenu(Fragment fragment) {
        this.fragment = fragment;
        // Inflated with no parent because the view becomes the PopupWindow's content rather than
        // part of a layout.
        View view = LayoutInflater.from(this.fragment.getContext()).inflate(com.elnoren.mobile.R.layout.pw_invite_code_list, null);
        recyclerView = view.findViewById(com.elnoren.mobile.R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        loadingView = view.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        adapter = new InviteCodeAdapter();
        adapter.setMarkSelected(false);
        recyclerView.setAdapter(adapter);
        // The adapter's own delete action goes straight to verifyCode, without the confirmation
        // dialog that the swipe menu shows.
        adapter.setDeleteListener(new InviteCodeAdapter.CodeDeleteListener() {
            @Override
            public void onCodeDelete(String code) {
                verifyCode(code);
            }
        });
        // Full-screen window; the half-alpha black background (alpha 0x7F, that is 127 of 255)
        // dims whatever is behind the list.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
        popupWindow.setOnDismissListener(dismissListener);
        // A tap on the content root, which is outside any row, closes the popup the same way an
        // outside touch does.
        view.setOnClickListener(v -> popupWindow.dismiss());
    }

    /**
     * Gives a right-side delete item only to rows whose code has getCanDel() equal to 1; rows that
     * return early get no swipe items.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Reused only to measure label text, so each new item does not allocate a Paint.
        private Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Reading fragment resources needs an attached fragment, so detached fragments get no
            // menu.
            if (adapter == null || !fragment.isAdded()) {
                return;
            }
            InviteCode inviteCode = adapter.getCode(position);
            if (inviteCode == null || inviteCode.getCanDel() != 1) {
                return;
            }

            rightMenu.addMenuItem(createMenuItem("删除", fragment.getResources().getColor(R.color.common_delete)));
        }

        private SwipeMenuItem createMenuItem(String text, int color) {
            // The measuring size must match the item's 14sp text size, or the computed width will
            // not fit the label.
            paint.setTextSize(DisplayUtils.sp2px(fragment.getContext(), 14));
            // 按文字宽度计算菜单项宽度
            int width = (int) paint.measureText(text) + DisplayUtils.dp2px(fragment.getContext(), 24);

            // Height -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the item fills the row
            // height. For width, a label measuring 56 px on a density-2 screen gives 56 + 48 = 104
            // px.
            return new SwipeMenuItem(fragment.getContext()).setBackgroundColor(color)
                    .setText(text)
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(width)
                    .setHeight(-1);
        }
    };

    /**
     * Taps rejected by CommonUtils.isFastClick are ignored. Otherwise a confirmation dialog is
     * shown, and its positive button sends the row's dwcode to verifyCode.
     */
    private OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (adapter != null) {
                InviteCode inviteCode = adapter.getCode(position);
                if (inviteCode != null) {
                    ConfirmDialog dialog = new ConfirmDialog(fragment.getContext());
                    dialog.setMessage("确认删除此邀请码？");
                    dialog.setPositiveButton(com.elnoren.mobile.R.string.delete, (d, which) -> verifyCode(inviteCode.getDwcode()));
                    dialog.setNegativeButton(android.R.string.cancel, null);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
            // The swipe menu closes even when no code exists at the position; it stays open only
            // after a fast-click early return.
            menuBridge.closeMenu();
        }
    };

    /**
     * Attaches the restore footer once. It is called when stored data reports getHasDelete() equal
     * to 1 and after a successful delete.
     */
    private void showDeleteFooter() {
        if (fragment == null || !fragment.isAdded() || deleteFooter != null) {
            return;
        }
        deleteFooter = LayoutInflater.from(fragment.getContext()).inflate(com.elnoren.mobile.R.layout.footer_invite_code_delete_list, null);
        deleteFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Opens the restore screen without dismissing the popup.
        deleteFooter.setOnClickListener(v -> InviteCodeRestoreActivity.start(fragment.getContext()));
        recyclerView.addFooterView(deleteFooter);
    }

    private void removeDeleteFooter() {
        if (fragment == null || !fragment.isAdded() || deleteFooter == null) {
            return;
        }
        recyclerView.removeFooterView(deleteFooter);
        // Clearing the field lets a later showDeleteFooter inflate and attach a fresh footer.
        deleteFooter = null;
    }

    /**
     * Adds a header that opens education stage selection and then dismisses the popup.
     * educationHeader points at the most recently added header.
     */
    private void addEducationHeader() {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        Context context = fragment.getContext();
        educationHeader = new EducationHeader(context);
        educationHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        educationHeader.setOnClickListener(v -> {
            SelectEducationStageActivity.start(context);
            popupWindow.dismiss();
        });
        recyclerView.addHeaderView(educationHeader);
    }

    /**
     * Does nothing until addEducationHeader has created the header.
     */
    public void setEducation(String key) {
        if (educationHeader == null) {
            return;
        }
        educationHeader.setEducation(key);
    }

    /**
     * Adds a footer whose whole area dismisses the popup. The text view is restyled in code with
     * an opaque blue (0xFF0099FF) at 16sp and no background, and the inner delete button starts
     * hidden and opens the restore screen.
     */
    private void addSelectUnitFooter() {
        View footer = LayoutInflater.from(fragment.getContext()).inflate(com.elnoren.mobile.R.layout.footer_invite_code_select_unit, null);
        TextView tvItem = footer.findViewById(R.id.tv_item);
        tvItem.setBackground(null);
        tvItem.setText(com.elnoren.mobile.R.string.string_home_toolbar_hide);
        tvItem.setTextSize(16);
        tvItem.setTextColor(0xFF0099FF);
        deleteButton = footer.findViewById(com.elnoren.mobile.R.id.ll_invite_code_delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteCodeRestoreActivity.start(fragment.getContext());
            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        recyclerView.addFooterView(footer);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Gives per-account preference files. A logged-out user gets "InviteCodeHelper"; otherwise the
     * account fid is appended, so fid 42 gives "InviteCodeHelper_42".
     */
    public static String getPrefsName() {
        return AccountManager.getInstance().isLoggedOut() ? TAG : TAG + "_" + AccountManager.getInstance().getAccount().getFid();
    }

    /**
     * Returns the first code in stored order whose isActive is 1, or null if none is. Nothing is
     * reordered or filtered, so an active default entry in first place is returned.
     */
    public static InviteCode getFirstActiveCode(Context context) {
        InviteCode target = null;
        InviteCodeData popupData = InviteCodeManager.getInstance().loadInviteCodeData(context);
        for (InviteCode code : popupData.getList()) {
            if (code.getIsActive() == 1) {
                target = code;
                break;
            }
        }
        return target;
    }

    /**
     * Whether the code belongs to a unit (单位): a unit code carries the unit's fid, other codes
     * keep the default -1.
     */
    public static boolean isUnitInviteCode(InviteCode code) {
        // An fid of 0 is treated like the default, because only strictly positive values count.
        return code != null && code.getFid() > 0;
    }

    /**
     * 展示弹窗并显示当前的单位列表。
     *
     * @param anchorView 弹窗锚定的视图
     */
    public void show(View anchorView) {
        // Renders cached data at once. The refreshed list arrives later through inviteCodeListener
        // after the request at the end of this method.
        InviteCodeData data = InviteCodeManager.getInstance().loadInviteCodeData(fragment.getContext());
        List<InviteCode> target = new ArrayList<>();
        // Copying into a new list keeps the removals below out of the list from
        // loadInviteCodeData. The InviteCode objects themselves are shared, so ensureOneActive can
        // change a stored object's isActive.
        if (data != null && data.getList() != null) {
            target.addAll(data.getList());
        }
        // Example: [A inactive, 000000, B inactive] becomes [000000, A, B] in mode 2, and [A
        // active, B] in other modes.
        if (MainPageConfigManager.getCurrentMode() == 2) {
            InviteCode code = extractDefaultCode(target);
            target.add(0, code);
        } else {
            normalizeCodes(target, false);
            ensureOneActive(target);
        }

        // The overlay is hidden only when the cached list has rows; with an empty cache it keeps
        // its previous visibility until the listener runs.
        if (!target.isEmpty()) {
            loadingView.setVisibility(View.GONE);
        }

        PopupUtils.show(popupWindow, anchorView);
        adapter.replaceCodes(target);
        // The RESUMED state here and DESTROYED in dismissListener mark the span during which the
        // popup is shown, and this registry is the owner given to addListener.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        InviteCodeManager.getInstance().addListener(this, inviteCodeListener);
        // The request uses the application context rather than the fragment's.
        InviteCodeManager.getInstance().requestInviteCodes(AppLifecycleManager.getInstance().getApplication());
    }

    /**
     * 指示弹窗是否处于显示状态。
     *
     * @return true 表示弹窗正在显示
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 关闭当前弹窗。
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Runs on every dismissal path: outside touch, the root tap, footers, item taps or dismiss().
     * It clears the pending-switch mark, tells the callback, leaves delete mode and ends the
     * lifecycle.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            selectedCode = null;
            adapter.setSelectedCode(selectedCode);
            if (callback != null) {
                callback.onMenuDismissed();
            }
            // The list is redrawn only if delete mode was on.
            if (adapter.isDeleteMode()) {
                adapter.setDeleteMode(false);
                adapter.notifyDataSetChanged();
            }
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        }
    };

    /**
     * 设置回调，用于通知外部某个单位被选中或弹窗被关闭。
     *
     * @param callback 外部处理回调
     */
    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * In delete mode the first tap only leaves delete mode. An active non-default code dismisses,
     * records usage and notifies the callback, while an active or inactive default code just
     * dismisses. Any other inactive code starts a server switch and leaves the popup open with the
     * loading overlay.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (adapter.isDeleteMode()) {
                adapter.setDeleteMode(false);
                adapter.notifyDataSetChanged();
                return;
            }
            // A null from getCode at the tapped position is ignored.
            InviteCode selected = adapter.getCode(position);
            if (selected != null) {
                if (selected.getIsActive() == 1) {
                    popupWindow.dismiss();
                    if (!isDefaultCode(selected)) {
                        reportCodeUsage(selected);
                        if (callback != null) {
                            callback.onCodeSelected(selected);
                        }
                    }
                } else {
                    if (isDefaultCode(selected)) {
                        popupWindow.dismiss();
                    } else {
                        switchCodeFromUser(selected);
                    }
                }
            }
        }
    };

    /**
     * A long press turns on delete mode for the whole list and redraws every row.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            adapter.setDeleteMode(true);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * A user-initiated switch passes verify as true, so a result-2 success also calls
     * onCodeSelected.
     */
    private void switchCodeFromUser(InviteCode selected) {
        switchCode(selected, true);
    }

    /**
     * Marks the pending code in the adapter, then observes the manager's result for its dwcode,
     * tied to the fragment. Loading shows the overlay; success and error clear the mark and hide
     * it before branching.
     */
    private void switchCode(InviteCode selected, boolean verify) {
        // Reported on every attempt, before the outcome is known.
        HomeReporter.reportSwitchUnitHome();
        selectedCode = selected;
        adapter.setSelectedCode(selectedCode);
        adapter.notifyDataSetChanged();

        InviteCodeManager.getInstance().observeInviteCodeResult(fragment, selected.getDwcode(),
                new Observer<Resource2<InviteCodeResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<InviteCodeResult> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            selectedCode = null;
                            adapter.setSelectedCode(selectedCode);
                            loadingView.setVisibility(View.GONE);
                            InviteCodeResult result = resource.data;
                            int results = result.getResult();
                            // Result 0 carries an errorCode that picks the follow-up. -2 starts
                            // validation with an Account built from the new fid, dxfid and school
                            // name; -3 toasts, dismisses and reloads the account; -4 toasts and
                            // dismisses. Any other error toasts and keeps the popup open.
                            if (results == 0) {
                                int errorCode = result.getErrorCode();
                                if (errorCode == -2) {
                                    Account account = new Account();
                                    // The uid is the new fid turned into a string, so 42 becomes
                                    // "42".
                                    account.setUid(result.getData().getNewfid() + "");
                                    account.setDxfid(result.getData().getNewdxfid());
                                    account.setSchoolname(result.getData().getNewfname());
                                    InviteCodeManager.getInstance().startValidInvitationCode(fragment.getActivity(), account, result.getData().getLoginid(), selected.getDwcode());
                                    popupWindow.dismiss();
                                } else if (errorCode == -3) {
                                    ToastUtils2.show(fragment.getContext(), result.getErrorMsg());
                                    popupWindow.dismiss();
                                    AccountManager.getInstance().reloadAccount();
                                } else if (errorCode == -4) {
                                    ToastUtils2.show(fragment.getContext(), result.getErrorMsg());
                                    popupWindow.dismiss();
                                } else {
                                    String msg = result.getErrorMsg();
                                    if (msg == null) {
                                        msg = "邀请码验证失败";
                                    }
                                    ToastUtils2.show(fragment.getContext(), msg);
                                }
                            } else if (results == 1) {
                                // Result 1 writes the home config's dwcode into whichever account
                                // updateAccount passes to the matcher, then toasts and dismisses.
                                // It does not save the code or call the callback.
                                InviteCode info = result.getData().getHomeConfig();
                                AccountManager.getInstance().updateAccount(new AccountMatcher() {
                                    @Override
                                    public boolean matches(Account account) {
                                        account.setInvitecode(info.getDwcode());
                                        return true;
                                    }
                                });
                                ToastUtils2.show(fragment.getContext(), resource.data.getMsg());

                                popupWindow.dismiss();
                            } else if (results == 2) {
                                // Result 2 clears the hold code and closes the popup before
                                // anything else.
                                saveHoldCode(null);
                                popupWindow.dismiss();
                                InviteCode inviteCode = result.getData().getHomeConfig();
                                if (inviteCode == null) {
                                    // With no home config in the response, nothing is saved and
                                    // the callback is not called.
                                    return;
                                }
                                if (inviteCode.getIsActive() == 1) {
                                    // 不是默认首页时上报用户选择的单位
                                    if (!DEFAULT_CODE.equals(inviteCode.getDwcode())) {
                                        InviteCodeMenu.this.reportCodeUsage(inviteCode);
                                    }
                                    // The code is saved only when the server's home config is
                                    // active.
                                    InviteCodeManager.getInstance().saveInviteCode(fragment.getContext(), inviteCode, false);
                                    if (verify) {
                                        if (callback != null) {
                                            // The callback gets the tapped row, while
                                            // saveInviteCode and onHoldCode get the server's home
                                            // config.
                                            callback.onCodeSelected(selected);
                                        }
                                    }
                                    // onHoldCode has an empty body in this class; a subclass can
                                    // override it to react to the held dwcode.
                                    onHoldCode(inviteCode.getDwcode());
                                }
                            } else if (results == 3) {
                                // Result 3 logs out without dismissing the popup. Result values
                                // above 4 only clear the mark and the overlay.
                                AccountManager.getInstance().logout();
                            } else if (results == 4) {
                                InviteCodeManager.getInstance().startCompleteValue(fragment.getActivity(), result.getData());
                                popupWindow.dismiss();
                            }
                        } else if (resource.isError()) {
                            // On error the popup stays open and shows the message that
                            // ErrorMessages maps from the error.
                            selectedCode = null;
                            adapter.setSelectedCode(selectedCode);
                            loadingView.setVisibility(View.GONE);
                            ToastUtils2.show(fragment.getContext(), ErrorMessages.getMessage(fragment.getContext(), resource.error));
                        }
                    }
                });
    }

    public void onHoldCode(String dwcode) {
    }

    /**
     * Reads from the preference file of the account that is current at call time, with null as the
     * default when the key is absent.
     */
    public static String getHoldCode() {
        return PreferenceUtils.getString(AppLifecycleManager.getInstance().getApplication(), InviteCodeMenu.getPrefsName(), HOLD_CODE_KEY, null);
    }


    /**
     * Writes to the preference file of whichever account is current when called.
     */
    public static void saveHoldCode(String code) {
        PreferenceUtils.putString(AppLifecycleManager.getInstance().getApplication(), getPrefsName(), HOLD_CODE_KEY, code);
    }

    /**
     * Receives stored-data changes after show registers it, and error messages through checkCode.
     */
    private InviteCodeListener inviteCodeListener = new InviteCodeListener() {

        @Override
        public void onReasonChanged(Reason reason) {
            // Every change rebuilds the list from stored data and shows or removes the restore
            // footer to match getHasDelete().
            InviteCodeData popupData = InviteCodeManager.getInstance().loadInviteCodeData(fragment.getContext());
            if (popupData != null) {
                if (popupData.getHasDelete() == 1) {
                    showDeleteFooter();
                } else {
                    removeDeleteFooter();
                }
            }

            // The active code is captured before replaceCodes so the old and new active codes can
            // be compared below.
            InviteCode selectedCode = null;
            if (adapter != null) {
                selectedCode = adapter.getActiveCode();
            }
            // A null list is replaced with an empty one, which is also written back into the data
            // object.
            if (popupData.getList() == null) {
                popupData.setList(new ArrayList<>());
            }
            List<InviteCode> list = new ArrayList<>();
            list.addAll(popupData.getList());
            List<InviteCode> itemList = new ArrayList<>();
            // Active codes move to the front in their original order, then the rest follow;
            // default entries are taken out. Example in mode 1: [B inactive, A active, 000000, C
            // active] becomes [A, C, B].
            for (Iterator<InviteCode> iterator = list.iterator(); iterator.hasNext(); ) {
                InviteCode inviteCode = iterator.next();
                if (Objects.equals(inviteCode.getDwcode(), DEFAULT_CODE)) {
                    if (MainPageConfigManager.getCurrentMode() == 2) {
                        itemList.add(0, inviteCode);
                    }
                    iterator.remove();
                } else if (inviteCode.getIsActive() == 1) {
                    itemList.add(inviteCode);
                    iterator.remove();

                }
            }
            itemList.addAll(list);

            if (MainPageConfigManager.getCurrentMode() == 2) {
                // extractDefaultCode removes whatever the loop put at index 0 and any other
                // default entry, so mode 2 ends with exactly one default entry first, synthesized
                // if the data had none.
                InviteCode code = extractDefaultCode(itemList);
                itemList.add(0, code);
            }
            List<InviteCode> target = new ArrayList<>(itemList);
            // Hidden even for an empty list, unlike in show.
            loadingView.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.replaceCodes(target);
            }
            // Mode 2 never announces a selection from a refresh.
            if (MainPageConfigManager.getCurrentMode() == 2) {
                return;
            }
            for (InviteCode inviteCode : target) {
                if (inviteCode.getIsActive() == 1) {
                    // The callback fires for the first active code when nothing was active before
                    // or its dwcode differs. If A was active and still leads, nothing is sent; if
                    // B was active and A now leads, A is sent.
                    if (selectedCode == null || !Objects.equals(inviteCode.getDwcode(), selectedCode.getDwcode())) {
                        if (callback != null) {
                            callback.onCodeSelected(inviteCode);
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public boolean checkCode(String msg) {
            // popupWindow is assigned in the constructor and never cleared, so this branch always
            // hides the overlay, shows msg and returns true.
            PopupWindow menu = popupWindow;
            if (menu != null) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.show(fragment.getContext(), msg);
                return true;
            }
            return false;
        }

    };

    /**
     * If no code is active, the first element becomes active; a null or empty list is left alone.
     * Example: [A 0, B 0] becomes [A 1, B 0]. Any exception, such as from a null element, is
     * printed and swallowed.
     */
    public static void ensureOneActive(List<InviteCode> codes) {
        try {
            if (codes == null || codes.isEmpty()) {
                return;
            }
            boolean hasActivedCode = false;
            for (InviteCode code : codes) {
                if (code.getIsActive() == 1) {
                    hasActivedCode = true;
                    break;
                }
            }
            if (!hasActivedCode) {
                codes.get(0).setIsActive(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every default entry in place, so the list must support iterator removal. With
     * setInactive true the remaining codes also get isActive 0; every caller in this class passes
     * false.
     */
    public static void normalizeCodes(List<InviteCode> codes, boolean setInactive) {
        if (codes == null || codes.isEmpty()) {
            return;
        }
        for (Iterator<InviteCode> iterator = codes.iterator(); iterator.hasNext(); ) {
            InviteCode code = iterator.next();
            if (Objects.equals(code.getDwcode(), DEFAULT_CODE)) {
                iterator.remove();
                continue;
            }
            if (setInactive) {
                code.setIsActive(0);
            }
        }
    }

    /**
     * False for null, so callers need no separate null check.
     */
    public static boolean isDefaultCode(InviteCode code) {
        return code != null && Objects.equals(code.getDwcode(), DEFAULT_CODE);
    }

    /**
     * Removes every default entry from the given list and returns the last one removed. When none
     * is found it builds one shown as "首页" with isExistCode false, so it never returns null;
     * callers insert the result at index 0.
     */
    public static InviteCode extractDefaultCode(List<InviteCode> codes) {
        InviteCode defaultCode = null;
        if (codes != null && !codes.isEmpty()) {
            for (Iterator<InviteCode> iterator = codes.iterator(); iterator.hasNext(); ) {
                InviteCode code = iterator.next();
                if (Objects.equals(code.getDwcode(), DEFAULT_CODE)) {
                    iterator.remove();
                    defaultCode = code;
                }
            }
        }

        if (defaultCode == null) {
            defaultCode = new InviteCode();
            defaultCode.setDwcode(DEFAULT_CODE);
            defaultCode.setDisplayname("首页");
            defaultCode.isExistCode = false;
        }
        return defaultCode;
    }

    /**
     * Records the code as a recent resource: a Resource with a fixed cataid, the dwcode as key and
     * the code serialized to JSON as content. That Resource is turned into a ResourceLog and added
     * to the top of the recents. Any exception is printed and swallowed.
     */
    public static void reportCodeUsage(InviteCode code) {
        try {
            Application application = AppLifecycleManager.getInstance().getApplication();
            Resource resource = new Resource();
            resource.setCataid("100000031");
            resource.setKey(code.getDwcode());
            Gson gson = GsonProvider.get();
            resource.setContent(gson.toJson(code));
            ResourceLog log = RecentRecordManager.buildResourceLog(application, resource);
            if (log != null) {
                LiveData<Integer> data = RecentManager.getInstance().addRecentToTopLive(application, log);
                data.observeForever(new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        // Only the value 1 from addRecentToTopLive also saves the log through
                        // RecordRepository.
                        if (integer != null && integer == 1) {
                            RecordRepository.getInstance().saveResource(log).observeForever(new NoOpObserver<>());
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the delete request for one code. Result 1 toasts, removes the code from local storage
     * and shows the restore footer; any other result toasts the server's error message, and a
     * failed request toasts the mapped error.
     */
    private void verifyCode(String code) {
        InviteCodeManager.getInstance().queryInviteCodeData(fragment, code, new Observer<Resource2<Data>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    Data data = resource.data;
                    if (data.getResult() == 1) {
                        ToastUtils2.show(fragment.getContext(), resource.data.getMsg());
                        InviteCodeManager.getInstance().removeInviteCode(fragment.getContext(), code);
                        // The restore footer appears right away, without waiting for stored data
                        // to report getHasDelete().
                        showDeleteFooter();
                    } else {
                        ToastUtils2.show(fragment.getContext(), resource.data.getErrorMsg());
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils2.show(fragment.getContext(), ErrorMessages.getMessage(fragment.getContext(), resource.error));
                }
            }
        });
    }

    /**
     * Does the same reshaping as show, but with the given mode instead of the current one, and
     * turns off selection marking in mode 2. It neither opens the popup nor requests data.
     */
    public void refreshList(int mode) {
        InviteCodeData data = InviteCodeManager.getInstance().loadInviteCodeData(fragment.getContext());
        List<InviteCode> target = new ArrayList<>();
        if (data != null && data.getList() != null) {
            target.addAll(data.getList());
        }
        if (mode == 2) {
            InviteCode code = extractDefaultCode(target);
            target.add(0, code);
        } else {
            normalizeCodes(target, false);
            ensureOneActive(target);
        }
        if (adapter != null) {
            adapter.setMarkSelected(mode != 2);
            adapter.replaceCodes(target);
        }

    }

    /**
     * Returns null when the stored JSON is missing or empty, and also when parsing throws, after
     * printing the exception.
     */
    public ToolbarBackground getToolbarBackground(String code) {
        String json = PreferenceUtils.getString(fragment.getContext(), getPrefsName(), TOOLBAR_BACKGROUND_KEY + "_" + code, null);
        if (StringUtils2.isNotEmpty(json)) {
            try {
                return GsonFactory.fromJson(json, ToolbarBackground.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the stored default entry as it is, or null. Unlike extractDefaultCode it removes
     * nothing and never builds one.
     */
    public InviteCode getDefaultCode() {
        InviteCodeData data = InviteCodeManager.getInstance().loadInviteCodeData(fragment.getContext());
        InviteCode code = null;
        for (InviteCode inviteCode : data.getList()) {
            if (Objects.equals(inviteCode.getDwcode(), DEFAULT_CODE)) {
                code = inviteCode;
                break;
            }
        }
        return code;
    }

    /**
     * True for two or more stored entries, even if one is the default, or for exactly one that is
     * not the default. So [000000] gives false and [000000, A] gives true.
     */
    public static boolean hasOtherInviteCode() {
        Application app = AppLifecycleManager.getInstance().getApplication();
        InviteCodeData data = InviteCodeManager.getInstance().loadInviteCodeData(app);
        if (data != null && data.getList() != null) {
            if (data.getList().size() > 1) {
                return true;
            }
            if (data.getList().size() == 1) {
                InviteCode code = data.getList().get(0);
                return code != null && !Objects.equals(DEFAULT_CODE, code.getDwcode());
            }
        }
        return false;
    }

    /**
     * 首页配置是否开启了微应用页（showMicroServiceHp 为 1）；没有其他可显示的页签时首页只显示微应用页。
     */
    public static boolean isMicroServiceMode() {
        return MainPageConfigManager.getConfig().showMicroServiceHp == MainPageConfigManager.DISPLAY_ON;
    }
}
