/*
 * Bridge handler that opens the create-group screen whenever the page calls it, whatever the
 * params hold. It returns no result to the page.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_CREATE_GROUP")
public class CreateGroupProtocol extends BaseProtocol {

    public SensorManager sensorManager;
    public Sensor sensor;
    public int shakeCount;
    public Vibrator vibrator;

    public CreateGroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * The params are accepted but not read. Every call leads to the same screen with the same
     * extra.
     */
    private void dispatchCreateGroup(String params) {
        openCreateGroupActivity();
    }

    private void openCreateGroupActivity() {
        Intent intent = new Intent(getContext(), CreateNewGroupActivity.class);
        // The folder id is passed as the string "0", not an int, so the receiver must read it as a
        // String extra.
        intent.putExtra("folderid", "0");
        activity.startActivity(intent);
    }

    @Override
    public void execute(String params) {
        dispatchCreateGroup(params);
    }
}
