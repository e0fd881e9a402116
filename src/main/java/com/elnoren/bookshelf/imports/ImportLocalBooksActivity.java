package com.elnoren.bookshelf.imports;

import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.bookimport.ScanResultPopup;
import app.swipeback.BaseActivity;

/**
 * Imports local books: scans the external storage for book files in ScanResultPopup, which opens
 * ScanBookResultActivity with the files found. This screen closes with the popup.
 */
public class ImportLocalBooksActivity extends BaseActivity {
    public FrameLayout rootView;
    public ScanResultPopup scanPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        setContentView(rootView);
        // The popup needs the window token of the root view, so it is shown once the view is
        // attached.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                showScanPopup();
            }
        });
    }

    private void showScanPopup() {
        if (isFinishing()) {
            return;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        scanPopup = new ScanResultPopup(this, path, ScanResultPopup.TYPE_ALL);
        scanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setResult(RESULT_OK);
                finish();
            }
        });
        scanPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onDestroy() {
        if (scanPopup != null && scanPopup.isShowing()) {
            scanPopup.cancelScan();
        }
        super.onDestroy();
    }
}
