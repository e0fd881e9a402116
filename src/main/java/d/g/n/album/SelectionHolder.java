/*
 * Carries a list of selected content Uris together with the checker that limits how many may be
 * selected.
 */
package d.g.n.album;

import android.net.Uri;

import d.g.n.selection.MaxCountChecker;

import java.util.List;

public class SelectionHolder {

    public List<Uri> uris;

    /**
     * 最大选中数量检测
     */
    public MaxCountChecker checker;

    public List<Uri> getUris() {
        return uris;
    }

    public void setUris(List<Uri> uris) {
        this.uris = uris;
    }

}
