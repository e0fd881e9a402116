/*
 * Holds one ResourceLog in a public field that the constructor sets and callers can reassign
 * later.
 */
package app.search.resource;

import com.elnoren.mobile.resource.ui.ResourceLog;

public class ResourceLogHolder {
    public ResourceLog resourceLog;

    public ResourceLogHolder(ResourceLog resourceLog) {
        this.resourceLog = resourceLog;
    }
}
