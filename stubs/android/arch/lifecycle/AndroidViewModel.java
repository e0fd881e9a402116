// Stand-in for android.arch.lifecycle.AndroidViewModel of android.arch.lifecycle:viewmodel 1.1 (not served by
// the registry): a ViewModel that knows the Application.
package android.arch.lifecycle;

import android.app.Application;
import android.support.annotation.NonNull;

public class AndroidViewModel extends ViewModel {

    private Application mApplication;

    public AndroidViewModel(@NonNull Application application) {
        mApplication = application;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public <T extends Application> T getApplication() {
        return (T) mApplication;
    }
}
