package app.router;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.lib_calculator.CalculatorService;
import com.elnoren.lib_calculator_api.ICalculatorServices;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
     * The route tables that arouter-compiler makes for this build and for ARouter itself.
     */
    public static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app"};

    /**
     * Services of the app's own modules that carry no route, by their interface.
     */
    public final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /**
     * Must run once, from the Application, before any service is looked up. The route tables are
     * registered the way ARouter's register plugin does, so no class scan of the installed package
     * is needed; the calculator module's service is added here.
     */
    public static void init(Application application) {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : ROUTE_TABLES) {
                register.invoke(null, table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ARouter.init(application);
        getInstance().services.put(ICalculatorServices.class, new CalculatorService());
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
        Object own = services.get(service);
        return own != null ? (T) own : ARouter.getInstance().navigation(service);
    }

    public <T> T navigation(Class<? extends T> service) {
        return getService(service);
    }
}
