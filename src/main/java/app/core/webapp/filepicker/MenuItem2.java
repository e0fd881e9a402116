package app.core.webapp.filepicker;

import com.google.gson.JsonParseException;

import java.util.List;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;

/**
 * A toolbar menu button a page asks for: type 0 is the second button and type 1 the main one;
 * visibility 0 hides it. It shows its title, or else the icon at url (width x height in dp); a tap
 * opens action, or lists the sub items. The field names are the keys of the page's JSON.
 */
public class MenuItem2 {

    private int type;
    private int visibility = 1;
    private String title;
    private String url;
    private String action;
    private int width;
    private int height;
    private List<MenuItem2> subItems;

    /**
     * @return the item, or null when the text is empty or no JSON object
     */
    public static MenuItem2 parse(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, MenuItem2.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public int getVisibility() {
        return visibility;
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

    public String getAction() {
        return action;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<MenuItem2> getSubItems() {
        return subItems;
    }
}
