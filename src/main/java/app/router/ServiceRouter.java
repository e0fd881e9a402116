package app.router;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The app's service router, on ARouter: services are looked up by their interface class.
 */
public class ServiceRouter {
    public static volatile ServiceRouter instance;

    public static ServiceRouter getInstance() {
        if (instance == null) {
            synchronized (ServiceRouter.class) {
                if (instance == null) {
                    instance = new ServiceRouter();
                }
            }
        }
        return instance;
    }

    /**
     * Must run once, from the Application, before any service is looked up.
     */
    public static void init(Application application) {
        ARouter.init(application);
    }

    public static void enableLogging() {
        ARouter.openLog();
    }

    public static void enableDebugMode() {
        ARouter.openDebug();
    }

    public static void enableStackTrace() {
        ARouter.printStackTrace();
    }

    /**
     * The registered implementation of the service interface, or null when there is none.
     */
    public <T> T getService(Class<? extends T> service) {
        return ARouter.getInstance().navigation(service);
    }

    public <T> T navigation(Class<? extends T> service) {
        return getService(service);
    }
}
