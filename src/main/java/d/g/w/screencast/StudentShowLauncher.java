package d.g.w.screencast;

import android.content.Context;

import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

import java.util.List;

/**
 * 学生投屏到扫码的屏幕
 * Pushes to a classroom screen found by scanning, with PushController's command 4 (5 stops it).
 */
public class StudentShowLauncher {

    public static final int COMMAND_SCREEN_SHOW = 4;

    public final Context context;
    public final String name;
    public final List<String> ips;
    public final boolean useIntranet;

    public StudentShowLauncher(Context context, String name, List<String> ips, boolean useIntranet) {
        this.context = context;
        this.name = name;
        this.ips = ips;
        this.useIntranet = useIntranet;
    }

    /**
     * The scanned screen gives no port, so params keep the PushParams default (port not in the
     * tree).
     */
    public PushParams buildParams() {
        PushParams params = new PushParams();
        params.setScreenName(name);
        params.setIp(pickIp());
        params.setCommand(COMMAND_SCREEN_SHOW);
        return params;
    }

    /**
     * The first address of the scanned screen is used. useIntranet is kept for the caller but not
     * read: nothing in the tree says which address it selects.
     */
    public String pickIp() {
        return ScreenShareLauncher.firstIp(ips);
    }

    public void start() {
        ScreenShareLauncher.requestCapture(context, buildParams());
    }
}
