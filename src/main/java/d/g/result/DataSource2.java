/*
 * Indexed source of non-null items with start and end ints per index; the caller picks the type
 * that get returns.
 */
package d.g.result;

import android.support.annotation.NonNull;

public abstract class DataSource2 {


    @NonNull
    public abstract <T> T get(int index);

    public abstract int size();

    public abstract int getStart(int index);
    public abstract int getEnd(int index);

}
