package app.image3;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtil {
    /**
     * Returns a deep copy made by writing the object to a Parcel and reading it back. The cast to
     * T is unchecked.
     */
    public static <T> T copyParcelable(Parcelable parcelable) {
        if (parcelable == null) {
            return null;
        }
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(parcelable, 0);
            // The read must start from the beginning of what was just written.
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(parcelable.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
