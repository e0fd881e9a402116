/*
 * Lifecycle Observer whose onChanged ignores every value it receives, null included.
 */
package app.common.mobile.study.home.mainpage.record;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

public class NoOpObserver<T> implements Observer<T> {
    @Override
    public void onChanged(@Nullable T t) {
        //do nothing
    }
}
