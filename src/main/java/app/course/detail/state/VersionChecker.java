package app.course.detail.state;

/**
 * 学习会话的检查：同一账号在别的客户端学习时，把服务器的提示交给当前播放页
 */
public class VersionChecker {

    public static VersionChecker instance;
    public VersionCallback callback;

    public static synchronized VersionChecker getInstance() {
        if (instance == null) {
            instance = new VersionChecker();
        }
        return instance;
    }

    public void setCallback(VersionCallback callback) {
        this.callback = callback;
    }

    public void release() {
        callback = null;
    }

    public interface VersionCallback {
        void onVersionReceived(String msg);
    }
}
