package app.client.mobile.webapp.protocol.common;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.scan.ScanOptions;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.reader.scan.ScanHelper;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_SEAT_RESERVE_SIGN_IN: signing in at a reserved seat means scanning the
 * seat's code; the page gets "result" 1 with the scanned "code", or "result" 0 when the scan is
 * cancelled.
 */
@Protocol(name = "CLIENT_SEAT_RESERVE_SIGN_IN")
public class SeatReserveSignInProtocol extends BaseProtocol {

    public final int scanRequestCode = generateRequestCode(SeatReserveSignInProtocol.class.getName());

    public SeatReserveSignInProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        ScanOptions options = new ScanOptions.Builder().setManualInputEnabled(false)
                .setAlbumEnabled(false).build();
        if (getFragment() != null) {
            ScanHelper.startScan(getFragment(), options, scanRequestCode);
        } else {
            ScanHelper.startScan(activity, options, scanRequestCode);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != scanRequestCode) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            String code = data != null ? data.getStringExtra("SCAN_RESULT") : null;
            if (resultCode == Activity.RESULT_OK && code != null) {
                json.put("result", 1);
                json.put("code", code);
            } else {
                json.put("result", 0);
            }
            sendResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
