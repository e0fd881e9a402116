// Stand-in for the EasyScreenLive library (org.easydarwin.easyscreenlive.screen_live.CapScreenService):
// the service that captures the screen. The capture engine is not here: the service does nothing.
package org.easydarwin.easyscreenlive.screen_live;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CapScreenService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
