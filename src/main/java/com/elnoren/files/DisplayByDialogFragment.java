/*
 * A dialog fragment that lets the user choose between two display modes: position 0 is by category
 * and position 1 is by file path. The current position arrives as parcelable Params in the
 * fragment arguments, which onCreate reads. onViewCreated then binds the two option rows and
 * highlights the current one. onActivityCreated pins the dialog window to the bottom at full width
 * with a transparent background. Tapping the other option highlights it, tells the listener and
 * dismisses the dialog. The lifecycle overrides wrap their super calls in NBS tracing and session
 * calls.
 */
package com.elnoren.files;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class DisplayByDialogFragment extends AppCompatDialogFragment {

    public ImageView categoryCheck;
    public TextView categoryLabel;
    public View categoryView;

    public ImageView filePathCheck;
    public TextView filePathLabel;
    public View filePathView;

    /**
     * The listener is not stored in the arguments, so a fragment recreated by the system has none
     * until setListener is called again. Selection still works without it, just without any
     * notice.
     */
    public OnPositionSelectedListener listener;

    public static final String PARAMS_KEY = "params";

    public Params params;

    /**
     * Maps the tapped row's view id to a position; clicks from any other view are ignored. The
     * instrumentation enter and exit calls bracket the handling.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View source) {
            NBSActionInstrumentation.onClickEventEnter(source, this);
            final int id = source.getId();
            if (id == R.id.by_category_view) {
                selectPosition(0);
            } else if (id == R.id.by_file_path_view) {
                selectPosition(1);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Needs params from onCreate and the views from initViews, which is why it runs after
     * initViews in onViewCreated.
     */
    private void applyInitialSelection() {
        highlightPosition(params.position);
    }

    /**
     * Reads views from getView(), so this only works once onCreateView has returned the inflated
     * layout.
     */
    private void initViews() {
        categoryView = getView().findViewById(R.id.by_category_view);
        categoryView.setOnClickListener(clickListener);
        categoryLabel = getView().findViewById(R.id.tv_by_category);
        categoryCheck  = getView().findViewById(R.id.iv_by_category_checked);

        filePathView = getView().findViewById(R.id.by_file_path_view);
        filePathView.setOnClickListener(clickListener);
        filePathLabel = getView().findViewById(R.id.tv_by_file_path);
        filePathCheck = getView().findViewById(R.id.iv_by_file_path_checked);
    }

    private void configureWindow() {
        // Needs the dialog's window, which exists by the time onActivityCreated calls this method.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Tapping the option that is already current only dismisses the dialog, so the listener hears
     * only about real changes.
     */
    private void selectPosition(int position) {
        if (position == params.position) {
            dismiss();
            return;
        }
        highlightPosition(position);
        if(listener != null) {
            listener.onPositionSelected(position);
        }
        dismiss();
    }

    // Position 0 is "by category", position 1 is "by file path".
    private void highlightPosition(int position) {
        // The first color marks the selected row's label and the second marks the unselected one.
        // A position other than 0 or 1 leaves both rows unselected.
        categoryLabel.setTextColor(position == 0 ? -0xff6601 : -0xcccccd);
        categoryCheck.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        filePathLabel.setTextColor(position == 1 ? -0xff6601 : -0xcccccd);
        filePathCheck.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureWindow();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DisplayByDialogFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Requires arguments holding PARAMS_KEY, which newInstance provides; a fragment built any
        // other way fails here.
        params = getArguments().getParcelable(PARAMS_KEY);
        NBSFragmentSession.fragmentOnCreateEnd(DisplayByDialogFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment", container);
        View tempLayout = inflater.inflate(R.layout.cx_files_dialog_fragment_category, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment");
        return tempLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        applyInitialSelection();
    }

    public void setListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Passing params through the arguments bundle lets the current position survive the fragment
     * being recreated.
     */
    public static DisplayByDialogFragment newInstance(@NonNull Params params) {
        DisplayByDialogFragment fragment = new DisplayByDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnPositionSelectedListener {

        void onPositionSelected(int position);
    }

    /**
     * Carries only the current position. writeToParcel and Params(Parcel) must keep the same field
     * order.
     */
    public static class Params implements Parcelable {

        public int position;

        public Params() {

        }

        public static Params create(int position) {
            Params params = new Params();
            params.position = position;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.position);
        }

        public Params(Parcel in) {
            this.position = in.readInt();
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to the NBS session, before super, after it, or around
        // it.
        NBSFragmentSession.getInstance().fragmentSessionPause(DisplayByDialogFragment.class.getName(), DisplayByDialogFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment", DisplayByDialogFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean visibility) {
        NBSFragmentSession.setUserVisibleHint(visibility, DisplayByDialogFragment.class.getName());
        super.setUserVisibleHint(visibility);
    }
    public NBSTraceUnit _nbs_trace;
}
