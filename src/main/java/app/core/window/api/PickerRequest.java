package app.core.window.api;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Receives the resources picked in a resource or material selector.
 */
public interface PickerRequest {
    void onResult(List<Resource> resources);
}
