package app.course.create;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONObject;

/**
 * Asks the server whether the user may open a resource: loads the url through the given loader
 * manager and reports success when the answer's "result" is 1.
 */
public class ResourceUrlLoader {

    public static final int LOADER_ID = 0xf7a1;

    private final Activity activity;
    private final LoaderManager loaderManager;
    private final String url;
    private UrlLoadListener listener;

    public interface UrlLoadListener {
        void onStart();

        void onFinish(boolean success);
    }

    public ResourceUrlLoader(Activity activity, LoaderManager loaderManager, String url) {
        this.activity = activity;
        this.loaderManager = loaderManager;
        this.url = url;
    }

    public void setListener(UrlLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onStart();
        }
        Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, url);
        loaderManager.restartLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                return new DataLoader(activity, args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                loaderManager.destroyLoader(LOADER_ID);
                boolean success = false;
                try {
                    success = result.getStatus() == 1
                            && new JSONObject(result.getRawData()).optInt("result") == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFinish(success);
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }
}
