package com.elnoren.scan.hms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.elnoren.scan.InputIsbnActivity;
import com.elnoren.scan.ScanOptions;

import app.reader.scan.ScanHelper;

/**
 * 扫一扫页面: decodes a code picture with the HMS scan kit, or takes a typed ISBN, and returns it
 * to the caller as the "SCAN_RESULT" extra of a RESULT_OK intent. Going back returns
 * RESULT_CANCELED.
 */
public class ScanActivity extends AppCompatActivity {

    /**
     * Result extra key; callers read the scanned or typed text under this name.
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_INPUT = 2;

    public ScanOptions options;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cxscan_activity_scan);
        // Without options the album is offered and the manual input is not.
        options = (ScanOptions) getIntent().getSerializableExtra(ScanHelper.EXTRA_OPTIONS);
        if (options == null) {
            options = new ScanOptions();
        }
        findViewById(R.id.scan_back).setOnClickListener(clickListener);
        View albumView = findViewById(R.id.scan_album);
        albumView.setOnClickListener(clickListener);
        albumView.setVisibility(options.isAlbumEnabled() ? View.VISIBLE : View.GONE);
        View inputView = findViewById(R.id.scan_input);
        inputView.setOnClickListener(clickListener);
        inputView.setVisibility(options.isManualInputEnabled() ? View.VISIBLE : View.GONE);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.scan_back) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (id == R.id.scan_album) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            } else if (id == R.id.scan_input) {
                startActivityForResult(new Intent(ScanActivity.this, InputIsbnActivity.class), REQUEST_INPUT);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ALBUM) {
            Uri uri = data.getData();
            String result = uri == null ? null : ScanHelper.decodeUri(this, uri);
            if (result == null) {
                Toast.makeText(this, R.string.cxscan_no_code_found, Toast.LENGTH_SHORT).show();
            } else {
                returnResult(result);
            }
        } else if (requestCode == REQUEST_INPUT) {
            String isbn = data.getStringExtra(InputIsbnActivity.EXTRA_ISBN);
            if (isbn != null) {
                returnResult(isbn);
            }
        }
    }

    private void returnResult(String result) {
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
