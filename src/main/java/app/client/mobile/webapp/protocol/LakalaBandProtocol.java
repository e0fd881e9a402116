package app.client.mobile.webapp.protocol;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.elnoren.mobile.webapp.ExecutorData;
import com.elnoren.mobile.webapp.LakalaBandManager;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLINE_WIDH_LAKALA_BAND: hands the page's band command (the fields of
 * ExecutorData, "cmd" first) to the band manager and answers the page with every result the
 * manager reports: {"cmd", "result"}, the manager's own messages as they are, and each band found
 * by a scan as {"cmd" 65281, "result" 1, "name", "address"}.
 */
@Protocol(name = "CLINE_WIDH_LAKALA_BAND")
public class LakalaBandProtocol extends BaseProtocol {

    /**
     * The command that asks for Bluetooth to be switched on; the manager reports it through
     * onCommandResult once the adapter is on or the user refused.
     */
    public static final int CMD_ENABLE_BLUETOOTH = 65283;

    public LakalaBandManager bandManager;

    public LakalaBandManager.BandCallback bandCallback = new LakalaBandManager.BandCallback() {
        @Override
        public void onCommandResult(int command, int result) {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", command);
                json.put("result", result);
                sendResult(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(String data) {
            sendResult(data);
        }

        @Override
        public void onDeviceFound(BluetoothDevice info) {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", 65281);
                json.put("result", 1);
                json.put("name", info.getName());
                json.put("address", info.getAddress());
                sendResult(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public LakalaBandProtocol(Activity activity, WebClient client) {
        super(activity, client);
        bandManager = LakalaBandManager.getInstance(activity);
        bandManager.setCallback(bandCallback);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        ExecutorData data;
        try {
            data = GsonProvider.getGson().fromJson(params, ExecutorData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (data == null) {
            return;
        }
        if (data.getCmd() == CMD_ENABLE_BLUETOOTH) {
            bandManager.requestEnable(activity, data.getCmd());
        } else {
            bandManager.dispatch(data);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        bandManager.onActivityResult(requestCode, resultCode, data, activity);
    }

    @Override
    public void destory() {
        bandManager.setCallback(null);
        bandManager.release();
    }
}
