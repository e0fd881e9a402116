package app.core.client.home.view.grid;

import android.content.Context;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Grid cells of journals and newspapers: a portrait cover with the title under it.
 */
public class NewspaperGridAdapter extends SubjectGridAdapter {

    public NewspaperGridAdapter(Context context, List<IResourceInfo> resources) {
        super(context, resources);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_newspaper_grid;
    }
}
