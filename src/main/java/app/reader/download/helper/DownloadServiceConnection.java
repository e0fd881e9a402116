package app.reader.download.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.download.service.DownloadService;

/**
 * Binds to DownloadService and keeps the binding until unbind. Subclasses name the action the
 * binding intent carries and take the binder in onServiceConnected.
 */
public abstract class DownloadServiceConnection implements ServiceConnection {

    public Context context;
    public boolean connected;

    public abstract String getServiceAction();

    /**
     * Binds once; calling it again while bound does nothing.
     */
    public void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        Intent intent = new Intent(this.context, DownloadService.class);
        intent.setAction(getServiceAction());
        this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
    }

    public void unbind() {
        if (context != null) {
            context.unbindService(this);
            context = null;
        }
        connected = false;
    }
}
