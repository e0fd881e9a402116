/*
 * A mutable holder of display values for one curriculum entry. Every field is public, and each
 * accessor only reads or writes its field, so callers may use either path. The one exception is
 * setCount, which normalizes its input.
 */
package curriculum.model;

import com.elnoren.mobile.resource.Resource;

import app.util2.StringUtils3;

public class CurriculumInfo {

    /**
     * A new instance starts with every String field null and both flags false, so it is unchecked
     * and disabled until a setter or a direct write runs.
     */
    public String text;

    public String className;

    public String color;

    public Resource icon;

    public String teacher;

    public String subtitle;

    public String location;

    public String count;

    public boolean checked;

    public boolean enabled;

    public String getSubtitle() {
        return subtitle;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getClassName() {
        return className;
    }

    public String getColor() {
        return color;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTeacher() {
        return teacher;
    }

    public Resource getIcon() {
        return icon;
    }

    /**
     * Any value that StringUtils3.isEmpty accepts becomes "0", so getCount then never returns an
     * empty count. Writing to the public field directly skips this.
     */
    public void setCount(String count) {
        this.count = count;
        // an empty count is stored as "0"
        if (StringUtils3.isEmpty(count)) {
            this.count = "0" ;
        }
    }

    /**
     * Returns null until setCount or a direct field write has run, because the field has no
     * initial value.
     */
    public String getCount() {
        return count;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(Resource icon) {
        this.icon = icon;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
