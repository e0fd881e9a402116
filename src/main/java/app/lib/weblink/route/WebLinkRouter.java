package app.lib.weblink.route;

import android.content.Context;

import app.lib.main.zenvario.link.LinkHandler;

/**
 * Holds the handler that opens web links for the whole app. register is called once from the
 * Application.
 */
public class WebLinkRouter {
    public static volatile WebLinkRouter instance;

    public Context context;
    public LinkHandler router;

    public static WebLinkRouter getInstance() {
        if (instance == null) {
            synchronized (WebLinkRouter.class) {
                if (instance == null) {
                    instance = new WebLinkRouter();
                }
            }
        }
        return instance;
    }

    public static void register(Context context, LinkHandler handler) {
        WebLinkRouter router = getInstance();
        router.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        router.router = handler;
    }

    public LinkHandler getRouter() {
        return router;
    }

    /**
     * The same handler as {@link #getRouter()}, under the names other screens use for it.
     */
    public LinkHandler getHandler() {
        return router;
    }

    public LinkHandler getLinkHandler() {
        return router;
    }

    public LinkHandler getLinkOpener() {
        return router;
    }

    public LinkHandler getOpener() {
        return router;
    }

    public LinkHandler getNavigator() {
        return router;
    }

    public LinkHandler getWebLinkHandler() {
        return router;
    }

    public Context getContext() {
        return context;
    }
}
