/*
 * Each time a clear action completes, the shelf sync runs on a new background thread, using the
 * application context kept at construction.
 */
package app.cache.clean;

import android.content.Context;

import app.book.ShelfSync;
import app.cache.ui.ActionCallback;

public class AsyncClearer implements ActionCallback {
    public Context context;

    public AsyncClearer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onComplete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShelfSync.getInstance().sync(context);
            }
        }).start();
    }


}
