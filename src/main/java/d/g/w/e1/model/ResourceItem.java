/*
 * Bundles a title, file name, file URL and duration for one resource, all set by the constructor;
 * the fields stay public and non-final, so any code holding the object can still change them, and
 * title is a CharSequence rather than a String.
 */
package d.g.w.e1.model;

public class ResourceItem {

    public CharSequence title;
    public String fileName;
    public String fileUrl;
    public long duration;

    public ResourceItem(CharSequence title, String fileName, String fileUrl, long duration) {
        this.title = title;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
