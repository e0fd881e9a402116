/*
 * Fetches the active-number value for a PPT activity from the learning service and passes every
 * result emitted by the request's LiveData on to the caller's observer.
 */
package app.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.gartetor.to.TData;

import app.net.ApiClient;
import app.net.Resource2;

public class MobileLearnLoader {

    public static void load(Context context, String activeId, Observer<Resource2<TData<String>>> callback) {
        ApiClient.forBaseUrl("https://mobilelearn.example/", true).create(PptApi.class)
                .getPptActiveNum(activeId).observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (callback != null) {
                    callback.onChanged(resource);
                }
            }
        });
    }
}
