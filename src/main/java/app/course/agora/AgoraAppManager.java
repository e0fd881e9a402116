/*
 * Registers the course-online module as a named component context under PROVIDER_NAME;
 * construction only forwards to the superclass, and its onCleared hook is empty.
 */
package app.course.agora;

import android.app.Application;
import android.support.annotation.NonNull;

import app.component.ComponentContext;

public class AgoraAppManager extends ComponentContext {

    public static final String PROVIDER_NAME = "agora";

    public AgoraAppManager(@NonNull Application application, @NonNull String name, @NonNull ComponentConfig config) {
        super(application, name, config);
    }

    @Override
    public void onCleared() {
    }

}
