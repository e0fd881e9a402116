/*
 * Shows a list of categories, each row with an icon, a name and a count, and sends taps on the row
 * or its icon to one listener as the tapped holder. The owner replaces the list with setCategories
 * and must then notify the adapter itself, since setCategories raises no change event.
 */
package app.files;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.files.Category;
import com.elnoren.files.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter: setCategories clears and refills this list instead of keeping the
     * caller's list.
     */
    public List<Category> categories = new ArrayList<>();
    public ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Category category = getItem(position);
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        viewHolder.icon.setImageResource(category.icon);
        // Icon and row share the listener, which gets the holder rather than a position so it can
        // read the current adapter position at tap time.
        viewHolder.icon.setOnClickListener(v -> listener.onItemClick(holder));
        viewHolder.category.setText(category.category);
        // Prefixing an empty string turns the count into text; passing the int itself would be
        // taken as a string resource id.
        viewHolder.count.setText("" + category.count);
        viewHolder.itemView.setOnClickListener(v -> listener.onItemClick(holder));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.cx_files_item_category, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new CategoryViewHolder(view);
        return viewHolder;
    }

    public void setCategories(List<Category> categories) {
        this.categories.clear();
        // A null list leaves the adapter empty.
        if (categories != null)
            this.categories.addAll(categories);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView category;
        public TextView count;
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            category = itemView.findViewById(R.id.tv_category);
            count = itemView.findViewById(R.id.tv_count);
        }
    }
}
