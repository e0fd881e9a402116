package app.course.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.rss.RssChannelInfo;

import app.cloud.audio.ResourceNames;
import app.launch.flower.FlowerAdapter;
import app.util2.StringUtils3;

import java.util.List;

/**
 * The rows of a shelf folder for a SwipeListView: each row shows the resource's title and, for a
 * folder, how many rows it holds (from the count provider), else the counts of the flower
 * adapter. Sliding a row of my own shelf shows pin, move, edit (folders) and remove; on another
 * user's shelf it shows collect. The actions go to the action listener; a tap on the second line
 * of an app or channel row goes to the market listener.
 */
public class FolderResourceAdapter extends BaseAdapter {

    public interface OwnerChecker {
        boolean isOwner();
    }

    public interface CountProvider {
        int getCount(long folderId);
    }

    public interface MarketListener {
        void onOpenMarket(String msg, Object tag, String puid);
    }

    public interface ActionListener {
        void onActionStart();

        void onActionEnd();

        void onActionCancel();

        void onAddSubscription(Resource resource);

        void onCancelSubscription(int position, Resource resource);

        void onMoveResource(int position, Resource resource);

        void onEditResource(int position, Resource resource);

        void onOpenSubject(int position, Resource resource);

        void onToggleTop(Resource resource);
    }

    private final Context context;
    private final List<Resource> resources;
    private boolean hisMode;
    private boolean hisSubscribe;
    private boolean editable;
    private boolean sortable;
    private OwnerChecker ownerChecker;
    private CountProvider countProvider;
    private List<Group> groups;
    private ActionListener actionListener;
    private FlowerAdapter flowerAdapter;
    private MarketListener marketListener;

    public FolderResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setHisMode(boolean hisMode) {
        this.hisMode = hisMode;
    }

    public void setHisSubscribe(boolean hisSubscribe) {
        this.hisSubscribe = hisSubscribe;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * In sort mode the rows are dragged whole and show none of their actions.
     */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public void setOwnerChecker(OwnerChecker ownerChecker) {
        this.ownerChecker = ownerChecker;
    }

    public void setCountProvider(CountProvider countProvider) {
        this.countProvider = countProvider;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setFlowerAdapter(FlowerAdapter flowerAdapter) {
        this.flowerAdapter = flowerAdapter;
    }

    public void setMarketListener(MarketListener marketListener) {
        this.marketListener = marketListener;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Another user's shelf, unless the owner checker says it is mine after all.
     */
    private boolean isOthersShelf() {
        return (hisMode || hisSubscribe) && (ownerChecker == null || !ownerChecker.isOwner());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_folder_resource, parent, false);
        }
        final Resource resource = getItem(position);
        final Object contents = ResourceClassBridge.toObjectByCataid(resource);
        TextView nameView = convertView.findViewById(R.id.tvName);
        TextView infoView = convertView.findViewById(R.id.tvInfo);
        nameView.setText(titleOf(resource));
        String info = null;
        if (contents instanceof FolderInfo && countProvider != null) {
            info = context.getString(R.string.folder_row_count, countProvider.getCount(((FolderInfo) contents).getCfid()));
        } else if (flowerAdapter != null) {
            info = flowerAdapter.getFlowerText(position);
        }
        infoView.setText(info);
        infoView.setVisibility(StringUtils3.isEmpty(info) ? View.GONE : View.VISIBLE);
        infoView.setOnClickListener(marketListener == null
                || !(contents instanceof AppInfo || contents instanceof RssChannelInfo) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marketListener.onOpenMarket(resource.getKey(), contents, resource.getCataid());
            }
        });

        boolean others = !sortable && isOthersShelf();
        boolean own = !sortable && editable && !others;
        boolean folder = StringUtils3.isEqual(resource.getCataid(), "100000017");
        bindAction(convertView.findViewById(R.id.btnAdd), others, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAddSubscription(resource);
            }
        });
        TextView topView = convertView.findViewById(R.id.btnTop);
        topView.setText(resource.getTopsign() == 1 ? R.string.folder_row_untop : R.string.folder_row_top);
        bindAction(topView, own, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onToggleTop(resource);
            }
        });
        bindAction(convertView.findViewById(R.id.btnMove), own, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onMoveResource(position, resource);
            }
        });
        bindAction(convertView.findViewById(R.id.btnEdit), own && folder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onEditResource(position, resource);
            }
        });
        bindAction(convertView.findViewById(R.id.btnDelete), own, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onCancelSubscription(position, resource);
            }
        });
        return convertView;
    }

    private void bindAction(View button, boolean shown, View.OnClickListener listener) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(actionListener == null ? null : listener);
    }

    /**
     * A group row takes its name from the groups given, any other row its own title.
     */
    private String titleOf(Resource resource) {
        if (groups != null && (StringUtils3.isEqual(resource.getCataid(), "100000013")
                || StringUtils3.isEqual(resource.getCataid(), "100000024"))) {
            for (Group group : groups) {
                if (group != null && StringUtils3.isEqual(group.getId(), resource.getKey())) {
                    return group.getName();
                }
            }
        }
        return ResourceNames.resolveTitle(resource);
    }
}
