/*
 * Callback that adds settings to a GsonBuilder before the shared Gson is created.
 */
package app.json;

import com.google.gson.GsonBuilder;

public interface GsonConfigurator {
    void configure(GsonBuilder builder);
}
