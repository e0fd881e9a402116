/*
 * Hosts a file picker with two pages in a ViewFlipper, a file list and a path hub, which share one
 * selection held in a FilesViewModel built from the "options" intent extra. onCreate runs its
 * steps in a fixed order: build the view model, find the views, lay the toolbar out under the
 * status bar, then initData, which observes the selection and starts the read-storage permission
 * flow. Both fragments are created only after READ_EXTERNAL_STORAGE is granted, and until then
 * both fields stay null, which onBackPressed and showDisplayDialog check. Each change to the
 * selection refreshes the confirm button. Confirming, or picking one file in single-select mode,
 * returns the chosen URIs in a Result extra with RESULT_OK.
 */
package com.elnoren.files;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.files.PathHubFragment;
import app.files.FileListFragment;
import app.files.WindowInsetsBinder;
import app.files.WindowInsetsOwner;

import java.util.ArrayList;

@NBSInstrumented
public class FilesActivity extends AppCompatActivity implements WindowInsetsOwner {

    /**
     * Set first in onCreate, before findViews and initData, because the selection observer and the
     * click handlers read it.
     */
    public FilesViewModel viewModel;

    public View toolbar;
    public TextView leftAction;
    public TextView titleView;
    public TextView rightAction;
    public TextView switchCategory;
    public ViewFlipper viewFlipper;
    /**
     * Null until checkPermissionAndLoad sees the permission granted; onBackPressed and
     * updateBackIcon treat it as flipper child 0.
     */
    public FileListFragment fileListFragment;
    /**
     * Also null until the permission is granted; treated as flipper child 1.
     */
    public PathHubFragment categoryFragment;
    /**
     * Index of the flipper child last chosen in the display dialog, starting at 0; it is handed to
     * the dialog so the current page comes up preselected.
     */
    public int currentPage = 0;
    public  NBSTraceUnit _nbs_trace;
    /**
     * One listener serves all three toolbar views and dispatches on view id: the left action
     * behaves like Back, the right action confirms the selection, and the switch view opens the
     * page dialog.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View view) {
            // The enter and exit tracing calls bracket the handler body, so any new branch belongs
            // between them.
            NBSActionInstrumentation.onClickEventEnter(view,this);
            int id = view.getId();
            if (id == R.id.tv_left_action) {
                onBackPressed();
            } else if (id == R.id.tv_right_action) {
                returnSelectedFiles();
            } else if (id == R.id.tv_switch_category) {
                showDisplayDialog();
            }

            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Picking the page already shown is ignored. Otherwise the flipper switches and the back icon
     * is refreshed, because the other page's fragment may be at a different depth.
     */
    public DisplayByDialogFragment.OnPositionSelectedListener displayListener = (position) -> {
        if (position != currentPage) {
            currentPage = position;
            viewFlipper.setDisplayedChild(position);
            updateBackIcon();
        }
    };

    /**
     * The observer is tied to this activity's lifecycle, so it stops when the activity is
     * destroyed. In single-select mode the picker returns as soon as the list holds exactly one
     * entry, so the user never taps confirm.
     */
    private void observeFiles() {
        viewModel.getLiveFiles().observe(this, (v) -> {
            updateConfirmButton();
            if(viewModel.isSingleSelect() && v.size() == 1) {
                returnSelectedFiles();
            }
        });

    }

    /**
     * Copies each selected file's Uri in list order into an ArrayList, wraps it in a Result and
     * sets it as the "result" extra for the calling activity. The list can be empty only if this
     * is reached with nothing selected; the confirm button is not clickable at zero.
     */
    private void returnSelectedFiles() {
        Result result = new Result();
        ArrayList<Uri> fileUriList = new ArrayList<>();
        for(UriFile uriFile : viewModel.getLiveFiles().getValue()) {
            fileUriList.add(uriFile.getUri());
        }
        result.setFileUriList(fileUriList);
        //返回结果
        Intent intent = new Intent();
        intent.putExtra("result", result);
        // setResult must come before finish so the calling activity receives RESULT_OK and the
        // intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the selection count in the label; with three files it reads "确定(3)". At zero the
     * colour changes and the button stops taking clicks. In single-select mode it is hidden, since
     * observeFiles returns the pick at once.
     */
    private void updateConfirmButton() {
        int count = viewModel.getLiveFiles().getValue().size();
        rightAction.setText("确定(" + count + ")");
        rightAction.setTextColor(count > 0 ? 0xFF0099FF : 0xFF999999);
        rightAction.setClickable(count > 0);
        rightAction.setVisibility(viewModel.isSingleSelect() ? View.GONE : View.VISIBLE);
    }

    /**
     * Lets the window draw behind transparent status and navigation bars, requests dark bar icons
     * and a stable fullscreen layout, and then pushes the toolbar down by the top inset so its
     * contents stay below the status bar.
     */
    private void setupStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(flags);
        attachInsets(window.getDecorView());
        // The base padding is captured once so each insets update adds to it instead of to the
        // last result. With a base of 8 and a top inset of 24 the padding becomes 32; a later
        // inset of 48 gives 56, not 80.
        final int top = toolbar.getPaddingTop();
        getWindowInsets().observe(this, windowInsetsData -> {
            toolbar.setPadding(toolbar.getPaddingStart(), top + windowInsetsData.insets.top,
                    toolbar.getPaddingEnd(), toolbar.getPaddingBottom());
        });
    }

    /**
     * Does nothing until both fragments exist, that is, before the permission is granted. The
     * chosen page comes back through displayListener.
     */
    private void showDisplayDialog() {
        if(fileListFragment != null && categoryFragment != null) {
            DisplayByDialogFragment displayByDialogFragment = DisplayByDialogFragment.newInstance(
                    DisplayByDialogFragment.Params.create(currentPage));
            displayByDialogFragment.setListener(displayListener);
            displayByDialogFragment.show(getSupportFragmentManager(),
                    DisplayByDialogFragment.class.getName());
        }
    }

    /**
     * Opens this package's app-details settings screen, and the return arrives in onActivityResult
     * with requestCode. Any exception, such as no activity to handle the intent, is printed and
     * swallowed, so the picker stays open.
     */
    private void startAppSettings(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has four outcomes. If granted, it builds and attaches both fragments. If a rationale is due,
     * it shows a snackbar whose OK asks again. If callFromOnResume is true and no rationale is
     * due, the user has denied for good, so it offers the settings screen. Otherwise it asks
     * directly. Callers pass true only after a permission result or a return from settings.
     */
    private void checkPermissionAndLoad(boolean callFromOnResume) {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            // We already have permission, so we can proceed safely
            fileListFragment = FileListFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, fileListFragment)
                    .commit();

            categoryFragment = PathHubFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment1, categoryFragment).commit();


        }else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Explain the request in a snackbar and ask again from its action
            Snackbar.make(getWindow().getDecorView(),
                    R.string.cx_files_request_permission_rationale_read_external_storage,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            NBSActionInstrumentation.onClickEventEnter(v,this);
                                    // Uses REQUEST_READ_STORAGE so the answer comes back through
                                    // onRequestPermissionsResult, which rechecks.
                                    ActivityCompat.requestPermissions(FilesActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_READ_STORAGE);

                            NBSActionInstrumentation.onClickEventExit();
                        }
                    }).show();

        } else if (callFromOnResume) {
            // We don't have permission so prompt the user to open the app settings
                Snackbar.make(getWindow().getDecorView(),
                        R.string.cx_files_request_permission_setting_read_external_storage,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.cx_files_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(@NonNull View v) {
                                NBSActionInstrumentation.onClickEventEnter(v,this);
                                // Using REQUEST_APP_SETTINGS makes the return from settings go
                                // through onActivityResult, which checks the permission again.
                                openAppSettingsForResult(FilesActivity.this, REQUEST_APP_SETTINGS);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        }).show();

        } else {
            // Reached on a first check, with no rationale due and callFromOnResume false, so the
            // system dialog is shown straight away.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_STORAGE);

        }
    }

    /**
     * Sets the close icon and the title, then subscribes to the selection before any fragment
     * exists, so the first posted list is not missed.
     */
    private void initData() {
        leftAction.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.cx_files_ic_navigation_close_24dp, 0, 0, 0);
        titleView.setText(R.string.cx_files_fragment_file_list_title);

        observeFiles();

        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Not granted and no rationale due usually means the permission has not been asked for
        // yet. A dialog that cannot be cancelled explains the request first, and its OK starts the
        // check. Every other case goes straight to the check.
        if (permission != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Explain the request in a dialog before asking for the permission
            new AlertDialog.Builder(this)
                    .setMessage(R.string.cx_files_request_permission_rationale_read_external_storage)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        checkPermissionAndLoad(false);
                    }).setCancelable(false).show();
        } else {
            checkPermissionAndLoad(false);
        }

    }

    /**
     * Must run before setupStatusBar, which reads the toolbar padding, and before initData, which
     * sets the left action's icon. All three clickable views share clickListener.
     */
    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        leftAction = findViewById(R.id.tv_left_action);
        leftAction.setOnClickListener(clickListener);
        titleView = findViewById(R.id.tv_title);
        rightAction = findViewById(R.id.tv_right_action);
        rightAction.setOnClickListener(clickListener);
        switchCategory = findViewById(R.id.tv_switch_category);
        switchCategory.setOnClickListener(clickListener);
        viewFlipper = findViewById(R.id.vf_fragments);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the return from the app settings screen is handled. Passing true means a
        // still-denied permission shows the settings snackbar again instead of asking again.
        if (requestCode == FilesActivity.REQUEST_APP_SETTINGS) {
            checkPermissionAndLoad(true);
        }
    }

    /**
     * Back first steps through the visible page's own history and closes the picker only at that
     * page's root. For example, two folders deep in the file list it goes up one level and
     * refreshes the icon; at the root it sets RESULT_CANCELED and finishes. Before the fragments
     * exist it cancels at once.
     */
    @Override
    public void onBackPressed() {
        if (fileListFragment == null && categoryFragment == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (viewFlipper.getDisplayedChild() == 0) {
                if (fileListFragment.hasPrevious()) {
                    fileListFragment.onBackPressed();
                    updateBackIcon();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else if (viewFlipper.getDisplayedChild() == 1) {
                if (categoryFragment.hasPrevious()) {
                    categoryFragment.onBackPressed();
                    updateBackIcon();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                // Any flipper child other than 0 or 1 falls back to the default Back behaviour.
                super.onBackPressed();
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FilesActivity.class.getName());
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews looks up the views.
        setContentView(R.layout.cx_files_activity_files);

        viewModel = createViewModel();
        findViews();
        setupStatusBar();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    /**
     * Rechecks whether the permission was granted or not. If granted, the pages load. If denied
     * with a rationale due, the snackbar asks again. If denied for good, the user is offered the
     * settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            checkPermissionAndLoad(true);
        }
    }

    /**
     * The factory captures the "options" extra. ViewModelProviders keeps one instance per activity
     * across configuration changes, so the factory runs only when none exists, and later calls
     * return the stored model with its first options. The unchecked cast holds because only
     * FilesViewModel.class is requested.
     */
    public FilesViewModel createViewModel() {
        Intent intent = getIntent();
        SelectOptions options = intent.getParcelableExtra("options");
        ViewModelProvider.Factory viewModelFactory = new ViewModelProvider.Factory() {

            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new FilesViewModel(getApplication(), options);
            }
        };
        ViewModelProvider viewModelProvider = ViewModelProviders.of(this, viewModelFactory);
        return viewModelProvider.get(FilesViewModel.class);
    }

    /**
     * Shows a back arrow when the visible page's fragment has somewhere to go back to, and the
     * close icon otherwise. The isAdded checks stop a fragment from being asked before it is
     * attached.
     */
    public void updateBackIcon() {
        boolean hasPrevious = false;
        if (viewFlipper.getDisplayedChild() == 0) {
            if (fileListFragment.isAdded()) {
                hasPrevious = fileListFragment.hasPrevious();
            }
        } else if (viewFlipper.getDisplayedChild() == 1) {
            if (categoryFragment.isAdded()) {
                hasPrevious = categoryFragment.hasPrevious();
            }
        }
        leftAction.setCompoundDrawablesWithIntrinsicBounds(hasPrevious ? R.mipmap.cx_files_ic_navigation_arrow_back_24dp : R.mipmap.cx_files_ic_navigation_close_24dp, 0, 0, 0);
    }

    /**
     * The selection shared with the fragments of both pages.
     */
    public FilesViewModel getFilesViewModel() {
        return viewModel;
    }

    /**
     * Forwards to startAppSettings on the given activity; the settings snackbar calls this.
     */
    public static void openAppSettingsForResult(FilesActivity filesActivity, int requestCode) {
        filesActivity.startAppSettings(requestCode);
    }

    /**
     * setupStatusBar observes this to grow the toolbar's top padding.
     */
    @Nullable
    @Override
    public LiveData<WindowInsetsOwner.WindowInsetsData> getWindowInsets() {
        return WindowInsetsBinder.getInsetsLiveData(this);
    }

    @Override
    public void attachInsets(@NonNull View view) {
        WindowInsetsBinder.bindInsets(this, view);
    }

    /**
     * The two request codes differ, so permission results and the return from settings are told
     * apart in their callbacks.
     */
    public static final int REQUEST_READ_STORAGE = 0xff10;
    public static final int REQUEST_APP_SETTINGS = 0xff20;

/**
 * Passes key events to the superclass unchanged.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event){
        return super.onKeyDown(keyCode,event);
        }
/**
 * This and the lifecycle overrides below only wrap the superclass call with tracing begin and end
 * hooks. Start and stop also report to the application state monitor, so the super calls must stay
 * between the hooks.
 */
@Override
public void onRestart(){
        NBSAppInstrumentation.activityRestartBeginIns(FilesActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
        }
@Override
public void onResume(){
        NBSAppInstrumentation.activityResumeBeginIns(FilesActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
        }
@Override
public void onStart(){
        NBSApplicationStateMonitor.getInstance().activityStarted(FilesActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
        }
@Override
public void onStop(){
        NBSApplicationStateMonitor.getInstance().activityStopped(FilesActivity.class.getName());
        super.onStop();
        }
}
