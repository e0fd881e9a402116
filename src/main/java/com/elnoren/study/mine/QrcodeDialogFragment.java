/*
 * Dialog that shows a user's invite code, a QR image of the invite link and its validity text,
 * with buttons to copy the code and to open the user's profile for sharing. newInstance puts a
 * Params parcel into the arguments. onCreate reads it back and builds a QrcodeViewModel through a
 * factory so the params reach its constructor. Once the view exists, the view model's request is
 * observed. Loading shows a spinner, success fills the views and stores the info in the view
 * model, and any error hides the spinner and shows a toast. Copy and share stay disabled until
 * info is shown, and copy takes the code from the view model rather than from the view.
 */
package com.elnoren.study.mine;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.group.UserProfile;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import errors.ErrorMessages;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.clipboard.ClipboardHelper;
import app.reader.scan.ScanHelper;
import app.window.controller.ServiceHub;

@NBSInstrumented
public class QrcodeDialogFragment extends AppCompatDialogFragment {

    public QrcodeViewModel viewModel;
    public TextView inviteCodeView;
    public ImageView shareButton;
    public ImageView copyButton;

    public ImageView qrcodeView;
    public TextView validityView;
    public View loadingView;

    public NBSTraceUnit traceUnit;

    /**
     * One listener serves both buttons, matched by view id. The ids come from two different R
     * classes, so each must resolve to the view that bindViews attached it to.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.iv_share) {
                shareProfile();
            } else if (id == com.elnoren.mobile.R.id.iv_copy) {
                copyInviteCode();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The params travel as a Parcelable argument under the key params, and onCreate reads them
     * with the same key. The framework keeps arguments when the fragment is recreated.
     */
    public static QrcodeDialogFragment newInstance(Params params) {
        final QrcodeDialogFragment fragment = new QrcodeDialogFragment();
        final Bundle data = new Bundle();
        data.putParcelable("params", params);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(QrcodeDialogFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Params come from newInstance; when the fragment has no arguments, params is null.
        final Params params = getArguments() == null ? null : (Params) getArguments().getParcelable("params");
        // A custom factory is needed because QrcodeViewModel has no no-argument constructor. The
        // provider calls create only when it holds no view model for this fragment yet. On
        // recreation the existing instance, with its stored info, is reused, and the params read
        // here are not passed in.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new QrcodeViewModel(requireActivity().getApplication(), params);
            }
        }).get(QrcodeViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(QrcodeDialogFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(QrcodeDialogFragment.class.getName(),
                "com.elnoren.study.mine.QrcodeDialogFragment", container);
        View view = inflater.inflate(com.elnoren.mobile.R.layout.dialog_user_qrcode, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(QrcodeDialogFragment.class.getName(),
                "com.elnoren.study.mine.QrcodeDialogFragment");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(QrcodeDialogFragment.class.getName(),
                "com.elnoren.study.mine.QrcodeDialogFragment");
        super.onResume();
        // Makes the dialog window background transparent. This is done in onResume, after super,
        // when the dialog and its window exist.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        NBSFragmentSession.fragmentSessionResumeEnd(QrcodeDialogFragment.class.getName(),
                "com.elnoren.study.mine.QrcodeDialogFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because the observer that observeQrcode sets up writes to the
        // views it finds.
        bindViews();
        observeQrcode();
    }

    /**
     * Finds views through getView(), so it only works after onCreateView has returned the inflated
     * layout.
     */
    private void bindViews() {
        shareButton = (ImageView) getView().findViewById(R.id.iv_share);
        shareButton.setOnClickListener(clickListener);
        // Both buttons start disabled and are enabled only in showQrcodeInfo, so neither can act
        // before a code has been shown.
        shareButton.setEnabled(false);

        inviteCodeView = (TextView) getView().findViewById(com.elnoren.mobile.R.id.tv_invitation_code);

        copyButton = (ImageView) getView().findViewById(com.elnoren.mobile.R.id.iv_copy);
        copyButton.setOnClickListener(clickListener);
        copyButton.setEnabled(false);

        qrcodeView = (ImageView) getView().findViewById(com.elnoren.mobile.R.id.iv_qrcode);

        loadingView = getView().findViewById(R.id.loading_view);
        // The spinner starts hidden, and the observer shows it while the request is loading.
        loadingView.setVisibility(View.GONE);

        validityView = (TextView) getView().findViewById(com.elnoren.mobile.R.id.tv_validity_period);
    }

    /**
     * Runs once for each view creation, so a recreated view sends a new request. The observer is
     * tied to the fragment as owner.
     */
    private void observeQrcode() {
        viewModel.fetchQrcode()
                .observe(this, new Observer<Resource2<DataModel<QrcodeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<QrcodeInfo>> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            final DataModel<QrcodeInfo> data = result.data;
                            // A response that arrives successfully still counts as a failure
                            // unless its result code is 1 and it carries data. In that case the
                            // server's error message is shown.
                            if (data.getResult() == 1 && data.getData() != null) {
                                showQrcodeInfo(data.getData());
                            } else {
                                showErrorAndHideLoading(data.getErrorMsg());
                            }
                        } else if (result.isError()) {
                            // Transport errors are turned into a user-facing message before the
                            // toast.
                            showErrorAndHideLoading(ErrorMessages.toUserMessage(result.error));
                        }
                    }
                });
    }

    /**
     * Stores the info in the view model first, because copy reads from there. It then fills the
     * views and enables both buttons.
     */
    private void showQrcodeInfo(QrcodeInfo qrcodeInfo) {

        loadingView.setVisibility(View.GONE);
        viewModel.setQrcodeInfo(qrcodeInfo);

        String code = qrcodeInfo.getInviteCode();
        inviteCodeView.setText(code);

        final String inviteUrl = qrcodeInfo.getInviteCodeUrl();
        // A null or empty URL leaves the QR image unchanged, while the code and the tips are still
        // shown.
        if (inviteUrl != null && inviteUrl.length() > 0) {
            // 220 dp converted to pixels for the current screen. At a density of 3.0 this gives
            // 660, which is the size passed to buildQrBitmap.
            final int qrSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    220.0F, getResources().getDisplayMetrics());

            final Bitmap qrBitmap = ScanHelper.buildQrBitmap(inviteUrl, qrSize, 0);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), qrBitmap);
            qrcodeView.setImageDrawable(bitmapDrawable);

        }

        validityView.setText(qrcodeInfo.getExpireTips());

        shareButton.setEnabled(true);
        copyButton.setEnabled(true);
    }

    private void copyInviteCode() {

        // Reads the stored info rather than the text view. Before any success the info is null,
        // and the method returns without copying.
        final String code = viewModel.getQrcodeInfo() == null ? null : viewModel.getQrcodeInfo().getInviteCode();

        if (StringUtils2.isEmpty(code)) {
            return;
        }

        // The clip has a null label and carries only the code text; a confirmation toast follows.
        ClipboardHelper.from(getContext()).setClip(ClipData.newPlainText(null, code));

        ToastUtils2.show(getContext(), com.elnoren.mobile.R.string.mine_invite_code_copied);

    }

    private void shareProfile() {

        // Opens the profile carried in the params, which came with the arguments and not from the
        // request.
        ServiceHub.getInstance().openUserProfile(requireContext(), viewModel.getParams().personalInfo);

    }

    /**
     * Used for both server-reported errors and transport errors; the buttons stay disabled.
     */
    private void showErrorAndHideLoading(String errorMsg) {
        loadingView.setVisibility(View.GONE);
        ToastUtils2.show(requireContext(), errorMsg);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(QrcodeDialogFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(QrcodeDialogFragment.class.getName(),
                        "com.elnoren.study.mine.QrcodeDialogFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(QrcodeDialogFragment.class.getName(),
                "com.elnoren.study.mine.QrcodeDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, QrcodeDialogFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Carries the profile for the dialog. It is written with writeSerializable, so UserProfile has
     * to be Serializable for the parcel round trip.
     */
    public static class Params implements Parcelable {
        public UserProfile personalInfo;

        public Params() {
        }

        /**
         * Wraps the given profile reference in a new Params.
         */
        public static Params crate(@NonNull UserProfile userProfile) {
            final Params params = new Params();
            params.personalInfo = userProfile;
            return params;
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(personalInfo);
        }

        /**
         * Reads back the single value that writeToParcel writes.
         */
        public Params(Parcel in) {
            personalInfo = (UserProfile) in.readSerializable();
        }
    }
}
