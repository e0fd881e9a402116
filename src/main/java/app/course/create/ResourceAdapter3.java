/*
 * Turns a list of Resource items into swipeable rows, each with a title, an icon and a hidden move
 * option that shows when the row slides. getView inflates a row, or reuses one with its ViewHolder
 * cached in the tag. It then binds name and logo and wires the move option to the MoveCallback set
 * through setMoveListener. The callback is read at tap time, so setting it later still applies to
 * rows already shown. The options panel sits off-screen because the container gets a negative
 * right margin equal to the panel's measured width.
 */
package app.course.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import app.util2.StringUtils3;

public class ResourceAdapter3 extends ArrayAdapter<Resource> {

    public Context context;
    public LayoutInflater inflater;
    public List<Resource> resources;
    /**
     * Read inside each click handler, not captured when the row is bound.
     */
    public MoveCallback moveListener;

    public ResourceAdapter3(Context context, List<Resource> resources) {
        // getView is overridden, so this layout id is inflated there directly rather than through
        // the superclass's own row creation.
        super(context, R.layout.item_system_app, resources);
        this.context = context;
        this.resources = resources;
        this.inflater = LayoutInflater.from(context);
    }

    public void setMoveListener(MoveCallback moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row carries its ViewHolder in the tag, so the findViewById lookups run once
        // per inflated row.
        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the XML root are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.item_system_app, null);
            holder = new ViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.title = (TextView) convertView.findViewById(R.id.tvLabel);
            holder.logo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.options = (LinearLayout) convertView.findViewById(R.id.ll_options);
            holder.moveOption = (TextView) convertView.findViewById(R.id.tv_option1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem reads the list given to the superclass, which is the same list kept in
        // resources.
        final Resource resource = getItem(position);
        bindResourceInfo(holder, resource);
        // Binding runs on every call, so a reused row is reset to visible and slideable, with a
        // listener for its current item.
        bindMoveOption(convertView, holder, resource);
        return convertView;
    }

    public interface MoveCallback {
        void onMove(Resource resource);
    }

    private void bindMoveOption(View convertView, ViewHolder holder, final Resource resource) {
        holder.moveOption.setVisibility(View.VISIBLE);
        holder.moveOption.setText(R.string.move_resource);
        holder.moveOption.setBackgroundResource(com.gartetor.R.color.color_commen_move);
        // Only rows that are ViewSwipeListItem instances become slideable; any other view is left
        // as it is.
        setItemSlideable(convertView, true);
        // The listener captures the final resource of this bind, so a recycled row reports the
        // item it shows now.
        holder.moveOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                moveListener.onMove(resource);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adjustContainerMargin(holder);
    }

    private void setItemSlideable(View convertView, boolean slideable) {
        if (ViewSwipeListItem.class.isInstance(convertView)) {
            ViewSwipeListItem viewSwipeListItem = (ViewSwipeListItem) convertView;
            viewSwipeListItem.setSlideable(slideable);
        }
    }

    private void adjustContainerMargin(ViewHolder holder) {
        // UNSPECIFIED specs of size 0 let the options panel report its natural width, whatever the
        // size of the row.
        final int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.options.measure(width, height);
        int optionsWidth = holder.options.getMeasuredWidth();
        // The cast relies on the container's parent supplying MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        // 通过负的 marginRight 把 Options 移出可见区域，滑动列表项时再显示出来
        params.rightMargin = -optionsWidth;
        holder.container.setLayoutParams(params);
    }

    private void bindResourceInfo(ViewHolder holder, Resource resource) {
        // Only resources that convert to AppInfo are bound; for any other kind, a recycled row
        // keeps its previous title and logo.
        Object v = ResourceClassBridge.toObjectByCataid(resource);
        if (v instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) v;
            holder.title.setText(appInfo.getName());
            // App ids are matched against site-id string resources; an id that matches none of the
            // four leaves the logo as it was.
            if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
                // 书签
                holder.logo.setImageResource(R.drawable.ic_resource_bookmark);
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
                // 课程
                holder.logo.setImageResource(R.drawable.ic_resource_course);
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
                // 云盘
                holder.logo.setImageResource(R.drawable.ic_resource_cloud);
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
                holder.logo.setImageResource(R.drawable.img_downloadcenter);
            }
        }
    }

    /**
     * Holds the row's subviews; getView stores it in the row's tag.
     */
    public class ViewHolder {
        public LinearLayout container;
        public TextView title;
        public ImageView logo;
        public LinearLayout options;
        public TextView moveOption;
    }
}
