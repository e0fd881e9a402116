/*
 * Shows a group's header and a QR code for it, loaded from the server. onAttach keeps the activity
 * and LoaderManager. onCreateView sends guests, or a call without a "groupInfo" group argument,
 * back and returns no view. Otherwise it fills the header from the parcelled group and starts a
 * loader. Its callbacks render the QR code or show an error, and a long press on the code opens a
 * popup to save it. Each lifecycle override wraps its super call in NBS tracing calls.
 */
package group.topic.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.ocr.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseFragment;
import app.swipeback.PopupManager;
import app.api.ApiUrls;
import app.api.chat.qrcode.QrCodeUtils;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@NBSInstrumented
public class GroupQrCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Loader id shared by requestGroupInfo and the callbacks; it is destroyed before and after
     * each load.
     */
    public static final int LOADER_ID = 8;

    public TextView titleView;
    public GroupHead groupHeadView;
    public TextView nameView;
    public Button closeButton;
    public int margin = 16;
    public CircleProgressBar progressBar;
    public ImageView qrCodeView;

    public LoaderManager loaderManager;
    public Group group;
    public Bundle arguments;
    public Activity activity;
    public NBSTraceUnit _nbs_trace;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Captured at attach because requestGroupInfo and GroupLoaderCallbacks use this field
        // rather than calling getLoaderManager again.
        loaderManager = getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupQrCodeFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupQRCoceFragment", container);
        // Guests are handed to the account manager's not-logged-in handling and the screen is
        // left, with a null view returned.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            activity.onBackPressed();
            // Every early return closes the trace opened at the top of the method, so begin and
            // end stay paired.
            NBSFragmentSession.fragmentOnCreateViewEnd(GroupQrCodeFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupQRCoceFragment");
            return null;
        }
        arguments = getArguments();
        if (arguments != null) {
            // group stays null when there are no arguments, which the next check turns into a
            // toast and back navigation.
            group = (Group) arguments.getParcelable("groupInfo");
        }
        if (group == null) {
            Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(GroupQrCodeFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupQRCoceFragment");
            return null;
        }
        View view = inflater.inflate(com.elnoren.mobile.R.layout.view_group_qrcode, container, false);
        // initView must run before requestGroupInfo, which shows progressBar, a view that initView
        // looks up.
        initView(view);
        requestGroupInfo();
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupQrCodeFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupQRCoceFragment");
        return view;
    }

    /**
     * 初始化布局
     *
     * @param view
     */
    private void initView(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        titleView.setText("小组信息");

        groupHeadView = view.findViewById(com.elnoren.mobile.R.id.ivGroupAvatar);
        nameView = view.findViewById(com.elnoren.mobile.R.id.tvGroupName);
        closeButton = view.findViewById(com.elnoren.mobile.R.id.btnLeft);
        progressBar = view.findViewById(com.elnoren.mobile.R.id.pbLoading);
        qrCodeView = view.findViewById(com.elnoren.mobile.R.id.ivQRCode);

        //小组头像
        if (group.getLogo_img() == null) {
            groupHeadView.setPhotoList(group.getPhotoList());
        } else {
            groupHeadView.setUrl(group.getLogo_img().getLitimg());
        }
        nameView.setText(group.getName());
        closeButton.setOnClickListener(this);
    }

    /**
     * 获取小组
     */
    private void requestGroupInfo() {
        // initLoader reuses an existing loader with the same id and its old data, so destroying it
        // first forces a fresh request with the new bundle.
        loaderManager.destroyLoader(LOADER_ID);
        progressBar.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("bbsid", group.getBbsid()));
        nameValuePairs.add(new BasicNameValuePair("uid", AccountManager.getInstance().getCurrentAccount().getUid()));
        nameValuePairs.add(new BasicNameValuePair("maxW", "100"));
        // The built URL travels to the loader inside the bundle under the key "url".
        bundle.putString("url", ApiUrls.buildCircleListUrl(nameValuePairs));
        loaderManager.initLoader(LOADER_ID, bundle, new GroupLoaderCallbacks());
    }

    private void showQrCode(Group group) {
        // A null group from the server gets the same "group null" message as a failed load.
        if (group == null) {
            ToastUtils2.showToast(activity, com.elnoren.mobile.R.string.message_group_null);
            return;
        }
        // The size argument is 146 dp converted to pixels for the current screen.
        final Bitmap bitmap = QrCodeUtils.createQrCode(group.getId(), group.getNowTime(), DensityUtils.dpToPx(activity, 146.0F));
        // If no bitmap is produced the view stays empty and has no long-press handler.
        if (bitmap != null) {
            qrCodeView.setImageBitmap(bitmap);
            qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NBSActionInstrumentation.onLongClickEventEnter(view, this);
                    showQrToolbar(bitmap);
                    NBSActionInstrumentation.onLongClickEventExit();
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The close button finishes the whole host activity, not only this fragment.
        if (v.equals(closeButton)) {
            activity.finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<Group>> {

        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle bundle) {
            if (id == LOADER_ID) {
                // Only LOADER_ID yields a loader; any other id gets null.
                return new DepDataLoader<Group>(activity, bundle, Group.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            // Destroying the finished loader keeps its result from being delivered again and lets
            // the next request start clean.
            loaderManager.destroyLoader(LOADER_ID);
            if (data.getResult() == 1) {
                showQrCode(data.getData());
            } else {
                String msg = data.getErrorMsg();
                // An empty server message falls back to the "group null" string resource.
                if (StringUtils3.isEmpty(msg)){
                    msg = getString(com.elnoren.mobile.R.string.message_group_null);
                }
                ToastUtils2.showMessage(activity, msg);
            }
            // The progress bar is hidden after both success and failure.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {

        }

    }

    /**
     * 显示二维码工具条
     *
     * @param bitmap
     */
    private void showQrToolbar(final Bitmap bitmap) {

        View contentView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.pw_group_qrcode_toolbar, null);
        // Full-screen and focusable, so the popup covers the screen and takes touches; the
        // transparent background drawable lets the layout draw its own backdrop.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.elnoren.mobile.R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(com.elnoren.mobile.R.style.popup_window);
        // Tapping the popup's container area dismisses it, acting as a tap-outside-to-close.
        contentView.findViewById(com.elnoren.mobile.R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Anchored to the fragment's own viewContainer view and centred; PopupManager keeps a
        // reference to the shown popup.
        popupWindow.showAtLocation((View) findView(com.elnoren.mobile.R.id.viewContainer), Gravity.CENTER, 0, 0);
        PopupManager.getInstance().add(popupWindow);

        Button btnSave = (Button) contentView.findViewById(com.elnoren.mobile.R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The popup closes before saving, and the save helper reports success or failure
                // with the given toast texts.
                popupWindow.dismiss();
                CommonUtils2.saveBitmapWithToast(getActivity(), bitmap, "二维码保存成功", "二维码保存失败");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button btnIdentify = (Button) contentView.findViewById(com.elnoren.mobile.R.id.btnIdentify);

        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    // Tracing starts before super.onCreate so the whole creation step is measured, and is closed
    // right after it.
    NBSTraceEngine.startTracingInFragment(GroupQrCodeFragment.class.getName());
        super.onCreate(savedInstanceState);
 NBSFragmentSession.fragmentOnCreateEnd(GroupQrCodeFragment.class.getName());
}























@Override
public void onStart() {
        // Session start is recorded before super.onStart and its end after, matching the begin/end
        // pattern of onCreateView.
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupQrCodeFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupQRCoceFragment"	,this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupQrCodeFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupQRCoceFragment");
        }
@Override
public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupQrCodeFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupQRCoceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupQrCodeFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupQRCoceFragment");
        }
@Override
public void onPause() {
        // Only a pause event is recorded here, before super.onPause.
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupQrCodeFragment.class.getName(),this);
        super.onPause();
        }
@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes are reported to the session before the fragment applies them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupQrCodeFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
        }}
