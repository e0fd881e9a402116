/*
 * Mutable home-menu entry: title and drawable icon are fixed at construction, and the URL is
 * optional and set later. A null or empty URL makes openMenuItem fall back to title matching.
 */
package home.menu;

import android.support.annotation.DrawableRes;

public class HomeMenuItem {
    @DrawableRes
    public int iconRes;
    public String title;
    public String url;

    public HomeMenuItem(String title, @DrawableRes int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
