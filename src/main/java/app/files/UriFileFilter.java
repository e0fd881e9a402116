/*
 * Predicate deciding whether a UriFile is kept; implementations define how null is treated.
 */
package app.files;

import android.support.annotation.Nullable;

import com.elnoren.files.UriFile;

public interface UriFileFilter {

    boolean accept(@Nullable UriFile file);

}
