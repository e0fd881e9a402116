package app.mobile.main.loader;

/**
 * Told when a list page is left (stop its load) and when it is shown again (load it anew).
 */
public interface ListNavigationListener {

    void onRefresh();

    void onReload();
}
