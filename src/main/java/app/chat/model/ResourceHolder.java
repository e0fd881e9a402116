/*
 * Holds one Resource in a public field and returns it from getResource.
 */
package app.chat.model;

import com.elnoren.mobile.resource.Resource;

public class ResourceHolder {
    public Resource resource;

    public ResourceHolder(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }
}
