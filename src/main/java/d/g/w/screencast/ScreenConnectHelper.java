package d.g.w.screencast;

import android.content.Context;

import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

import java.util.List;

/**
 * 按服务名连接屏幕并推屏
 * Like StudentShowLauncher, with the screen named by its service name; dual also pushes sound.
 */
public class ScreenConnectHelper extends StudentShowLauncher {

    public final boolean dual;
    /**
     * Kept as given; no push type other than the screen show is defined in the tree.
     */
    public final String pushType;

    public ScreenConnectHelper(Context context, String serviceName, List<String> ips, boolean dual, String pushType) {
        super(context, serviceName, ips, false);
        this.dual = dual;
        this.pushType = pushType;
    }

    @Override
    public PushParams buildParams() {
        PushParams params = super.buildParams();
        params.setAudioType(dual ? 1 : 0);
        return params;
    }
}
