/*
 * Shows a list of GroupCategory items as rows with the category name and a round logo. getView
 * reuses each row through a CategoryViewHolder kept in the view's tag, then loadCategoryLogo picks
 * where the logo comes from. It reads a bitmap from the local cache path when that file exists;
 * otherwise ImageLoader2 downloads it in the background and saves it to the same path. The logo
 * view's tag holds the URL it was last bound to, so a download that finishes after the row was
 * recycled does not overwrite the newer logo.
 */
package group.topic.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupCategory;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.gartetor.widget.CircleImageView;

import common.imageloader.ImageLoadingListener2;
import common.imageloader.ImageLoader2;
import app.common.file.PathUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.util.List;

public class GroupCategoryAdapter extends BaseAdapter{
	
	public Context context;
	public List<GroupCategory> categories;
	/**
	 * One shared loader from getInstance, used both to read cached files and to start downloads.
	 */
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	public GroupCategoryAdapter(Context context, List<GroupCategory> categories){
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id follows the position and not the category if
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder categoryViewHolder;
		View view;
		if (convertView == null) {
			categoryViewHolder = new CategoryViewHolder();
			// With a null parent, the layout_* attributes on the root of group_category_item are
			// not applied at inflate time.
			view = LayoutInflater.from(context).inflate(R.layout.group_category_item, null);
			// 名称
			categoryViewHolder.nameView = (TextView) view.findViewById(R.id.tvCategoryName);
			// logo
			categoryViewHolder.logoView = (CircleImageView) view.findViewById(R.id.ivCategoryLogo);
			// 分隔线
			categoryViewHolder.lineView = view.findViewById(R.id.list_line_category);
			// The holder is stored in the tag so recycled rows skip the findViewById lookups; the
			// else branch reads it back.
			view.setTag(categoryViewHolder);
		} else {
			categoryViewHolder = (CategoryViewHolder) convertView.getTag();
			view = convertView;
		}
		GroupCategory category = categories.get(position);
		// Forced visible on every bind, whatever state a recycled row brings with it.
		categoryViewHolder.logoView.setVisibility(View.VISIBLE);
		categoryViewHolder.lineView.setVisibility(View.VISIBLE);
		// 名称
		categoryViewHolder.nameView.setText(category.getName());
		// logo
		loadCategoryLogo(category,categoryViewHolder.logoView);
		return view;
	}

	private void loadCategoryLogo(GroupCategory category, final CircleImageView logoView) {
		int appIconWidth = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_width);
		int appIconHeight = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_height);
		final String logoUrl = category.getLogo();
		// Tag the view with this URL now; the async callbacks compare against it to tell whether
		// the view has since been rebound to another category.
		logoView.setTag(logoUrl);
		// The cache file is derived from the logo URL. Both branches below need a non-empty path,
		// so an empty path sets no image at all.
		final String path = PathUtils.getCachePath(category.getLogo());
		// 本地路径不为空，并且本地路径存在，则直接赋值
		if (!StringUtils3.isEmpty(path) && new File(path).exists()) {
			// loadBitmap returns the Bitmap directly, so this branch decodes the cached file
			// before getView returns.
			Bitmap image = imageLoader.loadBitmap(path);
			showLogo(logoView,image,"icon_logo_category", R.drawable.app_list_default);
		}

		// 本地路径不为空，并且本地路径不存在，则使用异步加载logo图片
		if (!StringUtils3.isEmpty(path) && !new File(path).exists()) {
			imageLoader.loadImage(logoUrl,
					new ImageLoadingListener2() {

						@Override
						public void onStarted(String imageUri, View view) {
							
						}

						@Override
						public void onFailed(String imageUri, View view, FailReason e) {
							// Only touch the view if it is still tagged with this URL; otherwise
							// the row was recycled and this result belongs to an older bind.
							if (TextUtils.equals(logoUrl, (String) logoView.getTag())) {
								showLogo(logoView,null,"icon_logo_category", R.drawable.app_list_default);
							}
						}

						@Override
						public void onComplete(String imageUri, View view, Bitmap image) {
							if (TextUtils.equals(logoUrl, (String) logoView.getTag())) {
								showLogo(logoView,image, "icon_logo_category", R.drawable.app_list_default);
							}
							// Saved even when the view was rebound, so the next bind of this
							// category finds the file and takes the synchronous branch.
							if (image != null) {
								CommonUtils2.saveBitmapAsPng(image, path);
							}
						}

						@Override
						public void onCancelled(String imageUri, View view) {

						}
					});
		}
	}

	private void showLogo(CircleImageView ivLogo, Bitmap image,
			String url, int resId) {
		// A null bitmap, such as the one onFailed passes, falls back to the given drawable
		// resource.
		if (image != null) {
			ivLogo.setImageBitmap(image);
		} else {
			ivLogo.setImageResource(resId);
		}
	}
	public class CategoryViewHolder {
		public CircleImageView logoView;
		public TextView nameView;
		public View lineView;
		public ImageView iconView;
	}
}
