/*
 * Full-screen dialog that sends a request to join a group, with an optional typed reason. The
 * group and folder id come from the arguments bundle. initView wires a cancel button and two
 * submit targets, and submitRequest builds the join URL and a field map, then starts a single
 * loader. The submit controls stay disabled until JoinLoaderCallbacks.onLoadFinished re-enables
 * them, and the dialog dismisses itself on success. A JoinListener set through setListener
 * receives the start, cancel, success or error, and the raw result. Lifecycle overrides wrap
 * superclass calls in tracing hooks.
 */
package app.attachment.convert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;

import app.api.ApiUrls;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

@NBSInstrumented
public class JoinGroupDialog extends DialogFragment {
    public static final String ARG_GROUP = "group";
    /**
     * Optional key: readArguments uses "0" when it is absent.
     */
    public static final String ARG_FOLDER_ID = "folderid";
    /**
     * The only loader id used. submitRequest and onLoadFinished both destroy it, so each submit
     * creates a fresh loader.
     */
    public static final int LOADER_ID = 240;
    public Group group;
    public String folderId;
    public ProgressBar loadingBar;
    public Button positiveButton;
    public RelativeLayout positiveLayout;
    public EditText contentEdit;
    public LoaderManager loaderManager;
    public JoinListener listener;
    public NBSTraceUnit traceUnit;
    public static JoinGroupDialog newInstance(Bundle args) {
        JoinGroupDialog fragment = new JoinGroupDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true only when a bundle exists and holds a group. folderId is read either way and
     * defaults to "0".
     */
    private boolean readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }
        group = bundle.getParcelable(ARG_GROUP);
        folderId = bundle.getString(ARG_FOLDER_ID, "0");
        if (group != null)
            return true;
        else
            return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature is allowed only before content is added to the window. The fragment's
        // view is attached later, so it must happen here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // A transparent background, so only the inflated layout's own background shows around the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(JoinGroupDialog.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(JoinGroupDialog.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(JoinGroupDialog.class.getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper",container);
        View view = LayoutInflater.from(getContext()).inflate(com.elnoren.mobile.R.layout.pw_join_group_request, null);
        // Bad arguments schedule a dismiss without stopping view setup. dismissAllowingStateLoss
        // does not fail when state has already been saved.
        if (!readArguments()) {
            dismissAllowingStateLoss();
        }

        initView(view);

        initLoaderManager();
        NBSFragmentSession.fragmentOnCreateViewEnd(JoinGroupDialog.class.getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(JoinGroupDialog.class.getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper");
        super.onResume();
        // Reapplies the match-parent size to the dialog window on every resume.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        NBSFragmentSession.fragmentSessionResumeEnd(JoinGroupDialog.class.getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper");
    }

    private void initLoaderManager() {
        loaderManager = getLoaderManager();
    }

    private void initView(View convertView) {
        // The content field's id comes from the library R class, while the buttons and layout use
        // the app's R.
        contentEdit = (EditText) convertView.findViewById(R.id.etContent);
        Button cancelButton = (Button) convertView.findViewById(com.elnoren.mobile.R.id.btnNegative);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The keyboard is hidden while the edit field still has a window token, that is,
                // before the dialog is dismissed. The listener hears onCancel after the dismiss.
                hideSoftInput(contentEdit);
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        positiveLayout = (RelativeLayout) convertView.findViewById(com.elnoren.mobile.R.id.rlPositive);
        // The positive layout and the button both submit the same trimmed text, so a tap on either
        // area sends the request.
        positiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                submitRequest(contentEdit.getText().toString().trim());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        loadingBar = (ProgressBar) convertView.findViewById(com.elnoren.mobile.R.id.pbLoading);
        positiveButton = (Button) convertView.findViewById(com.elnoren.mobile.R.id.btnPositive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                submitRequest(contentEdit.getText().toString().trim());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    public void submitRequest(String reason) {
        // initLoader reuses an existing loader with the same id. Destroying it first forces a new
        // request instead of handing back the previous result.
        loaderManager.destroyLoader(LOADER_ID);
        // Both submit targets are disabled and the text grayed so the user cannot send twice.
        // onLoadFinished restores them.
        loadingBar.setVisibility(View.VISIBLE);
        positiveLayout.setEnabled(false);
        positiveButton.setEnabled(false);
        positiveButton.setTextColor(Color.parseColor("#FF666666"));
        if (listener != null) {
            listener.onRequestStart();
        }
        final Bundle bundle = new Bundle();
        String bbsid = "";
        // bbsid stays an empty string when the group has none, and the URL is still built.
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        // Requires a signed-in current account, whose uid goes into the join URL.
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        String url = ApiUrls.joinCircleUrl(uid, group.getId(), 1, folderId, bbsid);
        HashMap<String, String> fieldsMap = new HashMap<>();
        try {
            // The reason is sent as "joinDesc" only when it is non-blank. Otherwise the map stays
            // empty.
            if (!StringUtils3.isBlank(reason)) {
                fieldsMap.put("joinDesc", reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("url", url);
        // The URL travels in the bundle. onCreateLoader adds the field map under "fieldsMap"
        // before it builds the loader.
        loaderManager.initLoader(LOADER_ID, bundle, new JoinLoaderCallbacks(fieldsMap));
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setListener(JoinListener listener) {
        this.listener = listener;
    }

    /**
     * Carries the form fields from submitRequest into loader creation and handles the single
     * result.
     */
    public class JoinLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        public HashMap<String, String> fields;

        public JoinLoaderCallbacks(HashMap<String, String> fields) {
            this.fields = fields;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            // Only LOADER_ID produces a loader; any other id returns null.
            switch (id) {
                case LOADER_ID:
                    args.putSerializable("fieldsMap", fields);
                    loader = new DepDataLoader<>(getActivity(), args, String.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Destroyed as soon as a result arrives so it is not delivered again and the next
            // submit starts clean.
            loaderManager.destroyLoader(LOADER_ID);
            loadingBar.setVisibility(View.INVISIBLE);
            positiveLayout.setEnabled(true);
            positiveButton.setEnabled(true);
            positiveButton.setTextColor(Color.parseColor("#FF0099FF"));
            // A result of 1 means success: show a toast, hide the keyboard, dismiss, then call
            // onJoinSuccess with the server msg. Any other value calls onJoinError with errorMsg
            // and leaves the dialog open for a retry. onResult runs afterwards in both cases.
            if (data.getResult() == 1) {
                ToastUtils2.showToast(getContext(), com.elnoren.mobile.R.string.send_success);
                hideSoftInput(contentEdit);
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onJoinSuccess(group, data.getMsg());
                }
            } else if (listener != null) {
                listener.onJoinError(data.getErrorMsg());
            }
            if (listener != null) {
                listener.onResult(data);
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * Callbacks for the caller. onRequestStart fires on every submit, and onResult fires after
     * either onJoinSuccess or onJoinError.
     */
    public interface JoinListener {
        void onRequestStart();

        void onCancel();

        void onResult(TData<String> data);

        void onJoinError(String errorMsg);

        void onJoinSuccess(Group group, String message);
    }

    @Override
    public void onStart() {
        // The start hook runs before the superclass and the end hook after it, so the start phase
        // is measured as a whole.
        NBSFragmentSession.getInstance().fragmentSessionStarted(JoinGroupDialog.class.getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(JoinGroupDialog.class.getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, JoinGroupDialog.class.getName());
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(JoinGroupDialog.class.getName(),this);
        super.onPause();
    }
}
