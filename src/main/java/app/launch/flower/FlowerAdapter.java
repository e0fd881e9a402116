package app.launch.flower;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.SubFlowerData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the subscription and praise counts of the rows of a shelf list, in the rows' order, and
 * words them for a row.
 */
public class FlowerAdapter {

    private final Activity activity;
    private final List<SubFlowerData> flowers = new ArrayList<>();

    public FlowerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setFlowers(List<SubFlowerData> flowers) {
        this.flowers.clear();
        this.flowers.addAll(flowers);
    }

    /**
     * The counts of the row at position, as words; null when none were loaded for it.
     */
    public String getFlowerText(int position) {
        if (position < 0 || position >= flowers.size() || flowers.get(position) == null) {
            return null;
        }
        SubFlowerData flower = flowers.get(position);
        return activity.getString(R.string.folder_row_flowers, flower.getSubCount(), flower.getPraiseCount());
    }
}
