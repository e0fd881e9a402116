/*
 * Shows the upload records of one file type in a list and closes itself once none of that type
 * remain. The records come from the upload record DAO. The list's adapter reports item events back
 * to this activity. The intent's "type" extra picks both the title and which records the DAO query
 * returns. On removal, upload or deletion, the activity re-queries the DAO and finishes with an
 * "uploadFinished" flag. Pause and resume are fanned out through the inner hub to the listeners
 * the adapter registers, and the upload service stays bound from onCreate to onDestroy.
 */
package com.elnoren.mobile.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.swipeback.BaseActivity;
import app.util2.SwipeGestureListener;
import core.app.upload.db.UploadRecordDao;
import core.app.mobile.upload.UploadAdapter;
import core.app.mobile.upload.UploadItemCallbacks;
import core.app.mobile.upload.UploadItemCallbacks.Lifecycle;
import core.common.upload.service.UploadService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@NBSInstrumented
public class FileUploadDetailActivity extends BaseActivity implements View.OnClickListener, UploadItemCallbacks.Listener {
	public ImageView backButton = null;
	public TextView titleText = null;
	public ListView listView;
	public TextView uploadingText;
	public TextView tipsText;
	public ImageView ivItem;

	public View noContentView;
	/**
	 * Local copy of the shown records. The item callbacks shrink it, but each close decision
	 * re-reads the DAO instead of checking this list.
	 */
	public List<UploadFileInfo> uploadFiles;
	public UploadAdapter adapter;
	public UploadRecordDao uploadManager;
	/**
	 * Receives the lifecycle registrations that addLifecycle and removeLifecycle delegate to it.
	 */
	public ItemListenerHub hub = new ItemListenerHub();

	public Context context = this;
	public int uploadType;
    public UploadService service;
    /**
     * Becomes true after any item reports a completed upload and is returned in the result.
     * Removals and deletions leave it false.
     */
    public boolean uploadFinished;
    public GestureRelativeLayout libContentLayout;
	public GestureDetector detector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FileUploadDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_upload_detail);
        initViews();
        // A missing extra defaults to the book type. Any other value gets the audio title but is
        // passed unchanged to the DAO query.
        uploadType = getIntent().getIntExtra("type", UploadFileInfo.bookType);
        if (uploadType == UploadFileInfo.bookType) {
            titleText.setText(R.string.upload_detail);
        } else {
            titleText.setText(R.string.upload_audio_detail);
        }
        uploadFinished = false;
        // Bound before the adapter can deliver item events, because onItemDeleted cancels through
        // this service. onDestroy unbinds the same instance.
        service = new UploadService();
        service.bind(context);
        uploadManager = UploadRecordDao.getInstance(context);
        uploadFiles = uploadManager.getUploadFiles(uploadType);
        adapter = new UploadAdapter(context);
        // Registering the activity routes the adapter's item events and lifecycle registrations
        // into the callback methods below.
        adapter.setListener(this);
        adapter.setUploadFiles(uploadFiles);
        listView.setAdapter(adapter);
        // An empty result shows the placeholder view. The list stays attached but has no rows.
        if (uploadFiles.size() == 0) {
            noContentView.setVisibility(View.VISIBLE);
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Must run right after setContentView, since each lookup resolves against that layout. The
     * tips text is cleared, and the item icon is hidden while still keeping its space.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btnBack);
        titleText = (TextView) findViewById(R.id.title);
        uploadingText = (TextView) findViewById(R.id.tvText);
        uploadingText.setText(R.string.no_uploading);
		tipsText = (TextView) findViewById(R.id.tvTips);
		tipsText.setText("");
		ivItem = (ImageView) findViewById(R.id.iv_item);
		ivItem.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lvUpload);
        noContentView = findViewById(R.id.view_no_content);
        libContentLayout = (GestureRelativeLayout)findViewById(R.id.libContentConter);
        // A right swipe calls plain finish(), so no result is set and the caller gets
        // RESULT_CANCELED, unlike with back or the back button.
        detector=new GestureDetector(FileUploadDetailActivity.this,new SwipeGestureListener(FileUploadDetailActivity.this){
            @Override
            public void onSwipeRight() {
                finish();
                overridePendingTransition(R.anim.scale_in_left,R.anim.slide_out_right);
            }
        });

        libContentLayout.setGestureDetector(detector);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to each registered item listener after the framework pause has run.
        hub.notifyPaused();
    }

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(FileUploadDetailActivity.class.getName());
		super.onResume();
		hub.notifyResumed();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onDestroy() {
		// The unbind happens before super.onDestroy, while the activity is still a valid context.
		service.unbind();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v,this);
		// Only the back button has this activity as click listener, so this is the only id
		// handled.
		if (v.getId() == R.id.btnBack) {
			FileUploadDetailActivity.this.finishWithResult();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onItemRemoved(UploadFileInfo item) {
		// The adapter is refreshed right away. The DAO query afterwards decides whether any
		// records of this type remain.
		uploadFiles.remove(item);
		adapter.notifyDataSetChanged();
		if (uploadManager.getUploadFiles(uploadType).size() == 0) {
            finishWithResult();
		}
	}

    @Override
    public void onItemUploaded(UploadFileInfo item) {
        uploadFiles.remove(item);
        adapter.notifyDataSetChanged();
        // Set before the close check, so a result sent on this same call already carries true.
        uploadFinished = true;
        if (uploadManager.getUploadFiles(uploadType).size() == 0) {
            finishWithResult();
        }
    }

	@Override
	public void onItemDeleted(UploadFileInfo Item) {
		// Cancels the running upload by its id first, then deletes the stored record with the same
		// id.
		service.cancelUpload(Item.getUpid());
		uploadManager.deleteUpload(Item.getUpid());
		// The DAO count is checked after the delete, so deleting the last record closes the screen
		// at once.
		if (uploadManager.getUploadFiles(uploadType).size() == 0) {
            finishWithResult();
		}
	}

    /**
     * Always returns RESULT_OK with the flag, for example false when items were only removed or
     * deleted. The form reads the flag and then closes as well.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("uploadFinished", uploadFinished);
        setResult(Activity.RESULT_OK, data);
        this.finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void removeLifecycle(Lifecycle listener) {
        hub.removeLifecycle(listener);
    }

    @Override
    public void addLifecycle(Lifecycle listener) {
        hub.addLifecycle(listener);
    }

    /**
     * 消息处理中心
     */
    public class ItemListenerHub implements UploadItemCallbacks.Listener {
        /**
         * Collections.synchronizedList makes each single add or remove synchronized. Duplicates
         * are not filtered, so a listener added twice is notified twice and one remove drops only
         * one copy.
         */
        public List<Lifecycle> listeners = Collections.synchronizedList(new LinkedList<Lifecycle>());

        @Override
        public void removeLifecycle(Lifecycle listener) {
            listeners.remove(listener);
        }

        @Override
        public void addLifecycle(Lifecycle listener) {
            listeners.add(listener);
        }

        /**
         * The hub supports only lifecycle registration and fan-out, because the adapter's item
         * events go to the activity itself. These three methods throw
         * UnsupportedOperationException.
         */
        @Override
        public void onItemDeleted(UploadFileInfo item) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onItemRemoved(UploadFileInfo item) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onItemUploaded(UploadFileInfo item) {
            throw new UnsupportedOperationException();
        }

        /**
         * Calls onPause on the listeners in the order they were added.
         */
        public void notifyPaused() {
            for (Lifecycle listener : listeners) {
                listener.onPause();
            }
        }

        public void notifyResumed() {
            for (Lifecycle listener : listeners) {
                listener.onResume();
            }
        }
    }

	@Override
    public void onStart() {
        // Each lifecycle override wraps its super call in the same begin and end instrumentation
        // calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(FileUploadDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FileUploadDetailActivity.class.getName());
        super.onStop();
    }

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(FileUploadDetailActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
		
	}

}
