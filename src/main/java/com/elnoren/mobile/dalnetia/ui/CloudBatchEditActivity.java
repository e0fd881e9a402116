/*
 * Lets the user batch-edit a list of cloud files: select, reorder by drag, select all, then move,
 * delete or share the selection. The launching intent carries a Params, which is handed to
 * CloudBatchViewModel; the view model holds the list, selection and flags, and the activity only
 * forwards user actions to it. The activity redraws from the view model's observable values
 * registered in observeViewModel. Moving goes through CloudChooseFolderActivity and sharing
 * through AttachmentConverter, and a RESULT_OK from either ends this screen with RESULT_OK. Back
 * returns the current file order under "list" with RESULT_CANCELED.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.viewmodel.CloudBatchViewModel;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.main.feature.cloud.CloudFileAdapter;
import app.cloud.audio.FileSelection;
import app.startup.api.AttachmentConverter;
import app.course.track.CloudDriveLogger;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CloudBatchEditActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CHOOSE_FOLDER = 0x8342;
    public static final int REQUEST_FORWARD = 0x8343;

    public static final String EXTRA_PARAMS = "params";

    /**
     * Launch arguments passed under EXTRA_PARAMS. The setters return this so a caller can build
     * the object in one chained expression.
     */
    public static class Params implements Parcelable {

        public List<DalneTiaFile1> list;
        public DalneTiaFile1 folder;
        public int yunPanType;
        public String fid;
        public MirrorConfig mirrorConfig;

        public Params() {
        }

        public Params setFid(String fid) {
            this.fid = fid;
            return this;
        }

        public Params setFolder(DalneTiaFile1 folder) {
            this.folder = folder;
            return this;
        }

        public Params setList(List<DalneTiaFile1> list) {
            this.list = list;
            return this;
        }

        public Params setMirrorConfig(MirrorConfig mirrorConfig) {
            this.mirrorConfig = mirrorConfig;
            return this;
        }

        public Params setYunPanType(int yunPanType) {
            this.yunPanType = yunPanType;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in this order (list, folder, yunPanType, fid, mirrorConfig), and
            // Params(Parcel) must read them back in exactly the same order. Adding or reordering a
            // field means changing both methods together.
            dest.writeTypedList(this.list);
            dest.writeParcelable(this.folder, flags);
            dest.writeInt(this.yunPanType);
            dest.writeString(this.fid);
            dest.writeParcelable(this.mirrorConfig, flags);
        }

        public Params(Parcel in) {
            // Each class loader is taken from the concrete type being read, so the nested
            // parcelables unmarshal correctly.
            this.list = in.createTypedArrayList(DalneTiaFile1.CREATOR);
            this.folder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
            this.yunPanType = in.readInt();
            this.fid = in.readString();
            this.mirrorConfig = (MirrorConfig) in.readParcelable(MirrorConfig.class.getClassLoader());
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

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public View editToolbar;
    public TextView moveButton;
    public TextView deleteButton;
    public TextView shareButton;


    public CloudFileAdapter adapter;
    public CloudBatchViewModel viewModel;

    /**
     * Reorders live while dragging. The view model's list is swapped first and then the adapter is
     * notified, so the rows on screen and the view model's data stay aligned at every step.
     */
    public OnItemMoveListener moveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            final int from = srcHolder.getAdapterPosition();
            final int target = targetHolder.getAdapterPosition();
            viewModel.swapFiles(from, target);
            adapter.notifyItemMoved(from, target);
            // Returning true accepts the move so the drag continues to the target position.
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };
    public OnItemStateChangedListener stateChangeListener = new OnItemStateChangedListener() {

        // Adapter position captured when the drag begins. It is read back when the item is
        // released, so one drag that crosses several rows yields a single moveFile call. For
        // example, dragging row 1 to row 3 calls moveFile(1, 3).
        public int fromPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int state) {
            // 2: drag started, 0: item released
            if (state == 2) {
                this.fromPosition = holder.getAdapterPosition();
            } else if (state == 0) {
                final int target = holder.getAdapterPosition();
                viewModel.moveFile(fromPosition, target);
            }
        }
    };
    /**
     * Only flips the tapped row's checkbox. This listener does not call the view model itself.
     */
    public OnItemClickListener clickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Assumes every row layout contains R.id.cb_selector; a row without it would give null
            // here.
            CheckBox selector = itemView.findViewById(R.id.cb_selector);
            final boolean check = selector.isChecked();
            selector.setChecked(!check);
        }
    };
    /**
     * Bridges the adapter to the view model. canSelect answers with the view model's current
     * selection state for that file, selection changes are written straight to the view model, and
     * a drag request from a row is handed to the SwipeRecyclerView.
     */
    public CloudFileAdapter.SelectionCallback adapterListener = new CloudFileAdapter.SelectionCallback() {
        @Override
        public boolean canSelect(DalneTiaFile1 data) {
            return viewModel.isSelected(data);
        }

        @Override
        public void onSelectionChanged(boolean selection, DalneTiaFile1 data) {
            viewModel.setSelected(selection, data);
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            recyclerView.startDrag(viewHolder);
        }
    };
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // The clicked view is identified by comparing it with the toolbar's own action views,
            // not by id.
            if (view == CloudBatchEditActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == CloudBatchEditActivity.this.toolbar.getLeftAction2()) {
                viewModel.toggleSelectAll();
                // Select-all changes many rows at once, so the whole list is redrawn to refresh
                // every checkbox.
                adapter.notifyDataSetChanged();
            } else if (view == CloudBatchEditActivity.this.toolbar.getRightAction()) {
                // The right action appears only while getSortChanged is true (see
                // updateRightAction), so it acts as the confirmation of a reordering.
                viewModel.sortByTop();
            }
        }
    };

    /**
     * Installs the click, move and drag-state listeners on the list; initAdapter attaches the
     * adapter afterwards.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(clickListener);
        recyclerView.setOnItemMoveListener(moveListener);
        recyclerView.setOnItemStateChangedListener(stateChangeListener);
    }

    private void setupToolbarTitle() {
        toolbar.getTitleView().setText(getResources().getString(R.string.common_batch_edit));
        toolbar.getLeftAction2().setText(getString(R.string.public_select_all));
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
    }

    /**
     * Caches the views and starts with the loading overlay and the bottom edit bar hidden. The
     * view model observers show them later. The activity itself handles clicks on the move, delete
     * and share buttons (see onClick).
     */
    private void bindViews() {
        toolbar = (CToolbar) findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.list_view);

        editToolbar = findViewById(R.id.edit_toolbar);
        editToolbar.setVisibility(View.GONE);
        moveButton = (TextView) findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        shareButton = (TextView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
    }

    /**
     * Runs each time the view model's file list emits. The adapter is given the latest list and
     * fully redrawn, and a FileSelection event is posted on the default EventBus.
     */
    private void refreshAdapter() {
        adapter.setFiles(viewModel.getFileList().getValue());
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new FileSelection());
        EventBus.getDefault().post(new FileSelection());
    }

    /**
     * getValue() is unboxed to a boolean here, so the sort flag must already hold a non-null value
     * when its observer fires.
     */
    private void updateRightAction() {
        if (viewModel.getSortChanged().getValue()) {
            toolbar.getRightAction().setText(getResources().getString(R.string.positive));
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
    }

    /**
     * When over the limit, share is only shown in gray. It stays clickable, and onClick shows a
     * toast instead of sharing.
     */
    private void updateShareButton() {
        if (viewModel.getOverLimit().getValue()) {
            shareButton.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
            shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.gray_course_resource_transfer, 0, 0);
            shareButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_a6dbff));
        } else {
            shareButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.white_course_resource_transfer, 0, 0);
        }
    }

    /**
     * Deletion runs only from the positive button. Cancel just dismisses, so nothing changes until
     * the user confirms.
     */
    private void showDeleteDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getResources().getString(R.string.cloud_delete));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                viewModel.deleteSelected();
            }
        });
        dialog.show();
    }

    private void updateLoadingView() {
        if (viewModel.getLoadingFlag().getValue())
            loadingView.setVisibility(View.VISIBLE);
        else
            loadingView.setVisibility(View.GONE);
    }

    /**
     * The bottom bar is hidden while nothing is selected. Otherwise, move and share take the gray
     * style and move stops being clickable when isFolderSelectionValid is false, while delete
     * stays clickable in both cases.
     */
    private void updateEditToolbar() {
        if (viewModel.getNoneSelected().getValue()) {
            editToolbar.setVisibility(View.GONE);
        } else {
            editToolbar.setVisibility(View.VISIBLE);
            editToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.elnoren_blue));

            if (!viewModel.isFolderSelectionValid()) {
                moveButton.setClickable(false);
                deleteButton.setClickable(true);
                moveButton.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
                moveButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_a6dbff));
                shareButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_a6dbff));

                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.gray_course_resource_move, 0, 0);

                shareButton.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
                shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.gray_course_resource_transfer, 0, 0);
            } else {
                moveButton.setClickable(true);
                deleteButton.setClickable(true);


                moveButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.white_course_resource_move, 0, 0);

                shareButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.white_course_resource_transfer, 0, 0);
            }

            deleteButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            deleteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.white_course_resource_delete, 0, 0);
        }
    }

    private void updateSelectAllButton() {
        if (viewModel.getSelectAllToggle().getValue()) {
            toolbar.getLeftAction2().setText(getString(R.string.public_cancel_select_all));
        } else {
            toolbar.getLeftAction2().setText(getString(R.string.public_select_all));
        }
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);
    }

    /**
     * Registered with this activity as lifecycle owner, so updates are delivered only while the
     * activity is active. Each value maps to exactly one UI update method.
     */
    private void observeViewModel() {
        viewModel.getFileList().observe(this, fs -> refreshAdapter());
        viewModel.getSelectAllToggle().observe(this, bool -> updateSelectAllButton());
        viewModel.getNoneSelected().observe(this, aBoolean -> updateEditToolbar());
        viewModel.getSortChanged().observe(this, aBoolean -> updateRightAction());
        // When the view model reports that it is finished, a FileSelection event is posted and the
        // screen closes.
        viewModel.getFinishedFlag().observe(this, finished -> {
            if (finished) {
                EventBus.getDefault().post(new FileSelection());
                finish();
            }
        });
        viewModel.getLoadingFlag().observe(this, aBoolean -> updateLoadingView());
        // Forwarding is triggered by the attachment list emitting, not directly by the share
        // button. Whatever fills that list starts the forward screen.
        viewModel.getAttachmentList().observe(this, list -> openForward());
        viewModel.getOverLimit().observe(this, aBoolean -> updateShareButton());
    }

    /**
     * Nothing happens when the selection is empty. The cast requires getSelectedFiles to return an
     * ArrayList, otherwise it throws ClassCastException.
     */
    private void openFolderChooser() {
        if (viewModel.getSelectedFiles().isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) viewModel.getSelectedFiles());
        // CloudChooseFolderActivity passes this bundle on to its fragment unchanged. No "from" key
        // is put here, so that screen reads 0 and never takes its FROM_CREATE discard-dialog path.
        bundle.putParcelable("parentItem", viewModel.getParams().folder);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CHOOSE_FOLDER);
    }

    private void openForward() {
        // Illegal files are reported before the forward screen opens, and the attachment list is
        // read from the view model's current value.
        viewModel.reportIllegalFiles();
        ArrayList<Attachment> forwardList = viewModel.getAttachmentList().getValue();
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        // The result comes back in onActivityResult under REQUEST_FORWARD.
        AttachmentConverter.forward(this, 0, sourceData, forwardList, REQUEST_FORWARD);
    }

    private void initContent() {
        setupToolbarTitle();
        setupRecyclerView();
        initAdapter();
    }

    /**
     * Called only after viewModel.setParams in onCreate, because loadFiles and hasFolder depend on
     * those params. The selection callback is set after the adapter is attached.
     */
    private void initAdapter() {
        adapter = new CloudFileAdapter(this);
        adapter.setFiles(viewModel.loadFiles());
        recyclerView.setAdapter(adapter);
        if (viewModel.hasFolder()) {
            adapter.setFolderMode(true);
        } else {
            adapter.setFolderMode(false);
        }
        adapter.setSelectionCallback(adapterListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both sub-screens are handled alike: only RESULT_OK closes this screen and passes
        // RESULT_OK up. A cancel leaves the user here with the selection intact.
        switch (requestCode) {
            case REQUEST_CHOOSE_FOLDER:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_FORWARD:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Handles both the hardware back key and the toolbar's left action. The result is set before
     * super.onBackPressed() finishes the activity, so the caller receives the reordered list even
     * though the result code is RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) viewModel.loadFiles());
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit calls bracket the whole click handling. The exit call
        // must stay last, after every switch branch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_move:
                CloudDriveLogger.logBatchSelectMove();
                openFolderChooser();
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            case R.id.btn_share:
                // Sharing is allowed only under the view model's limit. Otherwise a toast explains
                // why and no share is attempted.
                if (viewModel.isUnderLimit()) {
                    viewModel.dispatchSelected();
                } else {
                    ToastUtils2.showToast(this, getString(R.string.cloud_batch_share_tips));
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracing(CloudBatchEditActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_batch_edit);

        // The order matters: the view model needs the params before bindViews and initContent
        // build the adapter. Observers are registered last, after every view they update exists.
        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        // The view model is scoped to this activity, so it survives configuration changes. It
        // receives setParams again from the intent on each create.
        viewModel = ViewModelProviders.of(this).get(CloudBatchViewModel.class);
        viewModel.setParams(params);

        bindViews();

        initContent();

        observeViewModel();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call with the monitoring agent's begin and end
        // hooks and does nothing else.
        NBSAppInstrumentation.activityRestartBeginIns(CloudBatchEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CloudBatchEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CloudBatchEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CloudBatchEditActivity.class.getName());
        super.onStop();
    }

    public NBSTraceUnit _nbs_trace;
}
