/*
 * Shows the stored invite codes in a full-screen popup list and lets a tap on an inactive code
 * start binding it. showPopup fills the adapter at once from InviteCodeManager's saved data, then
 * registers a callback and asks the manager for a refresh; the callback rebuilds the list with
 * active codes first and tells the host listener when the active code changes. Tapping an inactive
 * row calls bindInviteCode, which observes the manager's result for that code and then toasts,
 * dismisses, logs out or starts a follow-up flow. The popup is its own lifecycle owner: RESUMED
 * while shown, DESTROYED on dismiss, and passed as owner when registering callbacks.
 */
package app.home.invitecode;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeListener;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import account.AccountMatcher;
import app.net.Resource2;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.ToastUtils2;
import app.invitecode.popup.InviteCodeMenu;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.viewmodel.EducationManager;
import app.ui.popup.PopupUtils;
import study.home.invitecode.adapter.InviteCodeAdapter;
import errors.ErrorMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class InviteCodePopup implements LifecycleOwner, PopupWindow.OnDismissListener, OnItemClickListener {

    /**
     * Code value of the placeholder entry; entries with this dwcode are removed before any list is
     * handed to the adapter.
     */
    public static final String DEFAULT_DWCODE = "000000";

    private PopupWindow popupWindow;

    private InviteCodeAdapter adapter;

    private Activity activity;

    private SwipeRecyclerView recyclerView;

    /**
     * Lifecycle handed to InviteCodeManager with each registration; showPopup moves it to RESUMED
     * and onDismiss to DESTROYED.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    private View loadingView;

    /**
     * Host callback; it may be null, so each call to it is guarded.
     */
    private InviteCodeSelectListener listener;

    /**
     * Receives updates from InviteCodeManager after showPopup registers it with this popup as
     * owner.
     */
    private InviteCodeListener inviteCodeCallback = new InviteCodeListener() {

        @Override
        public void onReasonChanged(InviteCodeListener.Reason reason) {
            // Read before the list is replaced so the new active code can be compared with the one
            // shown before.
            InviteCode oldCode = adapter.getActiveCode();
            InviteCodeData inviteCodeData = InviteCodeManager.getInstance().loadInviteCodeData(activity);
            // A null list is swapped for an empty one so the copy below works; the popup then
            // shows an empty list.
            if (inviteCodeData.getList() == null) {
                inviteCodeData.setList(new ArrayList<>());
            }
            List<InviteCode> codes = new ArrayList<>(inviteCodeData.getList());
            InviteCode activeCode = null;
            List<InviteCode> finalCodes = new ArrayList<>();
            // Active codes go first; the default entry is dropped
            Iterator<InviteCode> iterator = codes.iterator();
            // Example: stored [A inactive, B active, default, D active] yields [B, D, A], and
            // activeCode ends as D, the last active entry met.
            while (iterator.hasNext()) {
                InviteCode code = iterator.next();
                if (Objects.equals(code.getDwcode(), InviteCodePopup.DEFAULT_DWCODE)) {
                    iterator.remove();
                } else if (code.getIsActive() == 1) {
                    finalCodes.add(code);
                    activeCode = code;
                    iterator.remove();
                }
            }
            finalCodes.addAll(codes);
            codes = new ArrayList<>(finalCodes);
            loadingView.setVisibility(View.GONE);
            adapter.replaceCodes(codes);

            // The host is told only when an active code exists and its dwcode differs from the
            // previously active one, or there was none, so refreshes that keep the same active
            // code stay silent.
            if (activeCode != null
                    && activeCode.getIsActive() == 1
                    && (oldCode == null || !Objects.equals(activeCode.getDwcode(), oldCode.getDwcode()))) {
                if (listener != null) {
                    listener.onCodeSelected(activeCode);
                }
            }
        }

        @Override
        public boolean checkCode(String code) {
            // Hides the spinner and toasts the given text; returns true when the popup window
            // exists, false otherwise.
            if (popupWindow != null) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showText(activity,code);
                return true;
            }
            return false;
        }
    };

    /**
     * Builds the view and window once; the same PopupWindow is reused for every showPopup call.
     */
    public InviteCodePopup(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(this.activity).inflate(R.layout.pw_invite_code_list, null);
        recyclerView = view.findViewById(R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        loadingView = view.findViewById(com.gartetor.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        recyclerView.setOnItemClickListener(this);
        adapter = new InviteCodeAdapter();

        recyclerView.setAdapter(adapter);
        // Full-screen window over a tinted background; outside touches and focus are enabled so it
        // can be closed without picking a code.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7f000000));
        popupWindow.setOnDismissListener(this);
        // A click that reaches the root view rather than a row dismisses the popup.
        view.setOnClickListener(v -> {
            dismissPopup();
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onDismiss() {
        // Clears any row still marked as pending, notifies the host, leaves delete mode, and only
        // then ends the lifecycle so owner-scoped callbacks see DESTROYED last.
        adapter.setSelectedCode((InviteCode) null);
        if (listener != null) {
            listener.onDismissed();
        }
        if (adapter.isDeleteMode()) {
            adapter.setDeleteMode(false);
            adapter.notifyDataSetChanged();
        }
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void showPopup(View anchor) {
        // Cached codes appear immediately, minus the default entry; unlike the callback, they keep
        // their stored order.
        InviteCodeData inviteCodeData = InviteCodeManager.getInstance().loadInviteCodeData(activity);
        loadingView.setVisibility(View.GONE);
        List<InviteCode> codes = new ArrayList<>();
        if (inviteCodeData != null && inviteCodeData.getList() != null) {
            codes.addAll(inviteCodeData.getList());
            removeDefaultCodes(codes);
        }
        PopupUtils.show(popupWindow, anchor);

        adapter.replaceCodes(codes);

        // The lifecycle is moved to RESUMED before the callback is registered with this owner; the
        // refresh then uses the application context rather than the activity.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        InviteCodeManager.getInstance().addListener(this, inviteCodeCallback);
        InviteCodeManager.getInstance().requestInviteCodes(AppLifecycleManager.getInstance().getApplication());
    }

    private void removeDefaultCodes(List<InviteCode> codes) {
        // Removes entries in place through the iterator; null or empty lists are left untouched.
        if (codes == null || codes.isEmpty()) {
            return;
        }
        Iterator<InviteCode> iterator = codes.iterator();
        while (iterator.hasNext()) {
            InviteCode code = iterator.next();
            if (Objects.equals(code.getDwcode(), DEFAULT_DWCODE)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Taps that come too soon after the previous one are dropped.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // In delete mode any tap just leaves delete mode; otherwise only an inactive code
        // (isActive 0) starts a bind, and taps on the active code do nothing.
        if (adapter.isDeleteMode()) {
            adapter.setDeleteMode(false);
            adapter.notifyDataSetChanged();
        } else {
            InviteCode code = adapter.getCode(position);
            if (code.getIsActive() == 0) {
                bindInviteCode(code);
            }
        }
    }

    /**
     * Marks the tapped code as selected in the adapter, then observes InviteCodeManager's result
     * for its dwcode with this popup as owner. Loading shows the spinner; success and error both
     * clear the selection and hide the spinner before acting.
     */
    private void bindInviteCode(final InviteCode code) {
        adapter.setSelectedCode(code);
        adapter.notifyDataSetChanged();

        InviteCodeManager.getInstance().observeInviteCodeResult(this, code.getDwcode(), new Observer<Resource2<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<InviteCodeResult> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    adapter.setSelectedCode((InviteCode) null);
                    loadingView.setVisibility(View.GONE);
                    InviteCodeResult inviteCodeResult = resource.data;
                    // Result 0 is a failure sorted by error code: -3 toasts, dismisses and logs
                    // out; -4 toasts and dismisses; -2 builds an Account from the returned new ids
                    // and school name and passes it on to startValidInvitationCode; any other code
                    // toasts the server message or a fixed fallback and keeps the popup open.
                    if (inviteCodeResult.getResult() == 0) {
                        int errorCode = inviteCodeResult.getErrorCode();
                        String msg = "";
                        if (errorCode == -3) {
                            //自动注销
                            msg = inviteCodeResult.getErrorMsg();
                            ToastUtils2.showText(activity, msg);
                            popupWindow.dismiss();
                            AccountManager.getInstance().logout();
                        } else if (errorCode == -4) {
                            msg = inviteCodeResult.getErrorMsg();
                            ToastUtils2.showText(activity, msg);
                            popupWindow.dismiss();
                        } else if (errorCode == -2) {
                            //需要新建账号
                            Account account = new Account();
                            account.setUid("" + inviteCodeResult.getData().getNewfid());
                            account.setDxfid(inviteCodeResult.getData().getNewdxfid());
                            account.setSchoolname(inviteCodeResult.getData().getNewfname());
                            InviteCodeManager.getInstance().startValidInvitationCode(activity, account, inviteCodeResult.getData().getLoginid(), code.getDwcode());
                            popupWindow.dismiss();
                        } else {
                            msg = inviteCodeResult.getErrorMsg();
                            if (msg == null) {
                                msg = "邀请码验证失败";
                            }
                            ToastUtils2.showText(activity, msg);
                        }
                    } else if (inviteCodeResult.getResult() == 1) {
                        InviteCode newCode = resource.data.getData().getHomeConfig();
                        AccountManager.getInstance().updateAccount(new AccountMatcher() {
                            @Override
                            public boolean matches(Account account) {
                                account.setInvitecode(newCode.getDwcode());
                                return true;
                            }
                        });
                        ToastUtils2.showText(activity, resource.data.getMsg());
                        popupWindow.dismiss();
                    } else if (inviteCodeResult.getResult() == 2) {
                        EducationManager.getInstance().setEducation((Education) null);
                        popupWindow.dismiss();
                        InviteCode newCode = inviteCodeResult.getData().getHomeConfig();
                        if (newCode == null) {
                            return;
                        }
                        if (newCode.getIsActive() == 1) {
                            InviteCodeManager.getInstance().saveInviteCode(activity, newCode, false);
                            if (listener != null) {
                                listener.onCodeSelected(code);
                            }
                        }
                    } else if (inviteCodeResult.getResult() == 3) {
                        AccountManager.getInstance().handleNotLoggedIn();
                    } else if (inviteCodeResult.getResult() == 4) {
                        InviteCodeManager.getInstance().startCompleteValue(activity, inviteCodeResult.getData());
                        popupWindow.dismiss();
                    }
                } else if (resource.isError()) {
                    adapter.setSelectedCode((InviteCode) null);
                    loadingView.setVisibility(View.GONE);
                    String errorMsg = ErrorMessages.toUserMessage(resource.error);
                    ToastUtils2.showText(activity, errorMsg);
                }
            }
        });

    }

    public void setListener(InviteCodeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host: onDismissed follows every dismissal, onCodeSelected follows a
     * change of active code or a successful bind.
     */
    public interface InviteCodeSelectListener {

        void onDismissed();

        void onCodeSelected(InviteCode code);
    }

}
