/*
 * A base class whose selection and reset hooks do nothing unless a subclass overrides them.
 */
package d.g.w.resource;

import com.elnoren.mobile.IResourceInfo;

public class ResourceAction {
    public void onResourceSelected(IResourceInfo resourceInfo) {
    }

    public void reset() {
    }
}
