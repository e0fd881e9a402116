/*
 * An Observer for any type whose onChanged accepts null and does nothing.
 */
package app.course.repo;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

public class NullableObserver<T> implements Observer<T> {

    @Override
    public void onChanged(@Nullable T t) {
    }
}
