/*
 * Plain holder for one menu entry: an icon, a title, a click listener and a free tag object, all
 * mutable and unchecked, with getters and setters.
 */
package d.g.reader;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItem2 {
    public View.OnClickListener clickListener;
    public Object tag;
    public String title;
    public Drawable icon;

    public MenuItem2() {
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public Object getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    /**
     * This constructor sets only the icon and leaves title, listener and tag null.
     */
    public MenuItem2(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void setIcon(Drawable drawable) {
        icon = drawable;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }
}
