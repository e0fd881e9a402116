/*
 * Supplies cover views for a cover flow that seems endless, over a list of either book items or
 * RSS channels. getCount reports Integer.MAX_VALUE, and getCoverFlowItem2 maps any position back
 * into the list with a modulo. It then loads a bitmap from a local path derived from that item, or
 * shows a default drawable when none is found. The list is kept by reference, so a caller that
 * changes it and calls notifyDataSetChanged gets the new contents.
 */
package app.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;

import app.common.data.model.BookItem;
import common.imageloader.ImageLoader2;
import app.common.file.PathUtils;
import app.util2.Md5Utils;

import java.util.List;

/**
 * Adapter that shows the cached covers of books or RSS channels.
 */
public class CoverFlowImageAdapter<T> extends CoverFlowAdapter {

	/**
	 * sourceType picks the cast in getCoverFlowItem2: TYPE_BOOK treats items as BookItem, and any
	 * other value treats them as RssChannelInfo.
	 */
	public static final int TYPE_BOOK = 0;
	public static final int TYPE_RSS = 1;
	
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	public List<T> items;
	/**
	 * Updated by each getCoverFlowItem2 call to the last bound position modulo the list size;
	 * getItem returns the item at this index, whatever position it is passed.
	 */
	public int currentPosition;
	public int sourceType;
	public Context context;

	/**
	 * Creates an instance of the CoverFlowImageAdapter for the given
	 * {@link Context}.
	 * 
	 * @param c
	 *            the {@link Context} in which this adapter should be working.
	 */
	public CoverFlowImageAdapter(Context c, List<T> items, int sourceType) {
		this.items = items;
		this.sourceType = sourceType;
		this.context = c;
		this.currentPosition = 0;
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	

	@Override
	public int getCount() {
		// since we have our pseudo infinite list, just need this large number
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return items.get(currentPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem2(int position, View convertView, ViewGroup parent) {
		// Inflates the item layout only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_book_coverflow, null);
		}

        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_cover);
		
		// With a null or empty list nothing is bound and the view is returned as it is.
		if (items != null && items.size() > 0) {
			this.currentPosition = position%items.size();
			String imgPath2 = null;
			Bitmap cover = null;
			if(sourceType == TYPE_BOOK) {
				// Book covers are looked up under the MD5 hex of the cover field and RSS covers
				// under a path built from the image URL; only local files are read here.
				imgPath2 = PathUtils.getBookCoverPath(String.valueOf(Md5Utils.md5Hex(((BookItem)items.get(currentPosition)).getBookCover())));
				cover = imageLoader.loadBitmap(imgPath2);
			} else {
			    imgPath2 = PathUtils.getImagePath(((RssChannelInfo)items.get(currentPosition)).getImgUrl());
			    cover = imageLoader.loadBitmap(imgPath2);
			}
			if (cover != null) {
				iv.setImageBitmap(cover);
			}
			else {
				iv.setImageResource(R.drawable.default_cover_bg);
			}
		}
        return convertView;
	}
}
