/*
 * Lists a group's selected members as rows with an avatar or contact icon, text and a delete
 * control. The members come from the SelPersonInfo passed in. The constructor and every
 * notifyDataSetChanged call first refresh it and then read its person list, so the shown list is
 * rebuilt rather than edited. Portraits come from the image loader's cache when present and are
 * otherwise loaded in the background; the avatar's tag keeps late results off recycled rows.
 */
package app.contacts.person;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.ImageUrlUtils;
import app.common.file.PathUtils;
import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoadOptions;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

/**
 * 群成员列表Adapter
 */
public class MemberListAdapter extends BaseAdapter {
	public Context context;
	public List<ContactPersonInfo> members;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	/**
	 * Decode size for avatars, read once from the avatar_width and avatar_height integer
	 * resources.
	 */
	public ImageLoadOptions avatarSize;
	public SelPersonInfo selPersonInfo;
	public RemoveListener listener;

	public MemberListAdapter(Context context, SelPersonInfo selPersonInfo) {
		this.context = context;
		this.selPersonInfo = selPersonInfo;
		int width = context.getResources().getInteger(R.integer.avatar_width);
		int height = context.getResources().getInteger(R.integer.avatar_height);
		avatarSize = new ImageLoadOptions(width, height);
		// The refresh runs before the first read so members reflects the current selection;
		// getCount relies on members being set here.
		selPersonInfo.updateData(true);
		loadMembers();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the layout params on item_member's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member, null);
			holder = new ViewHolder();
			holder.avatar = (CircleImageView)convertView.findViewById(R.id.iv_member);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_member);
			holder.contactIcon = (ImageView)convertView.findViewById(R.id.iv_phone_email);
			holder.deleteText = (TextView)convertView.findViewById(R.id.tvDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final Object item = getItem(position);
		final CircleImageView avatar = holder.avatar;
		
		if (item instanceof ContactPersonInfo) {
			ContactPersonInfo person = (ContactPersonInfo) item;
			// Type 2 hides the portrait and shows the name, two spaces and the phone with the
			// phone icon; for example, name Li and phone 123 give "Li  123". Type 3 does the same
			// with the email and the email icon.
			if (person.getType() == 2) {
				avatar.setVisibility(View.GONE);
				holder.nameText.setText(person.getName() + "  " + person.getPhone());
				holder.contactIcon.setImageResource(R.drawable.btn_tel);
				holder.contactIcon.setVisibility(View.VISIBLE);
			} else if (person.getType() == 3) {
				avatar.setVisibility(View.GONE);
				holder.nameText.setText(person.getName() + "  " + person.getEmail());
				holder.contactIcon.setImageResource(R.drawable.btn_email);
				holder.contactIcon.setVisibility(View.VISIBLE);
			} else {
				holder.contactIcon.setVisibility(View.GONE);
				holder.nameText.setText(person.getName());
				avatar.setVisibility(View.VISIBLE);
				final String imgPath = person.getPic();
				// The path goes into the avatar's tag before any load starts, marking which person
				// the view now shows.
				avatar.setTag(imgPath);
				if (!StringUtils3.isEmpty(imgPath)) {
					String thumbnailUrl = ImageUrlUtils.getThumbnailUrl(imgPath, 120);
					// The cache key is the local path of the thumbnail URL, the same key the
					// loaded bitmap is saved under in the callback.
					final String cacheKey = PathUtils.getLocalPath(thumbnailUrl);
					final Bitmap cachedBitmap = imageLoader.getCachedBitmap(cacheKey, avatarSize);
					if (cachedBitmap != null) {
						avatar.setImageBitmap(cachedBitmap);
					} else {
						// The default head shows while the thumbnail loads.
						avatar.setImageResource(R.drawable.icon_user_head_portrait);
						imageLoader.loadImage(thumbnailUrl, avatarSize, null, new ImageLoadListener() {
							@Override
							public void onComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null && avatar != null) {
									// The view may have been reused for another person during the
									// load. The bitmap is set only if the tag still holds this
									// path, so a row reused for path B ignores a late result for
									// path A.
									if (imgPath.equals(avatar.getTag())) {
										avatar.setImageBitmap(loadedImage);
									}
									// This saves the freshly loaded bitmap, loadedImage.
									CommonUtils2.saveBitmap(loadedImage, cacheKey);
								}
							}
						}, null);
					}
				} else {
					// An empty path goes straight to the default head, with no load.
					avatar.setImageResource(R.drawable.icon_user_head_portrait);
				}
			}
		} else if (item instanceof ContactsDepartmentInfo) {
			ContactsDepartmentInfo info = (ContactsDepartmentInfo) item;
			avatar.setVisibility(View.GONE);
			holder.contactIcon.setVisibility(View.GONE);
			holder.nameText.setText(info.getName() + "（部门）");

		} else if (item instanceof Group) {
			Group group = (Group) item;
			avatar.setVisibility(View.GONE);
			holder.contactIcon.setVisibility(View.GONE);
			holder.nameText.setText(group.getName() + "（小组）");
		}

		// The layout may lack tvDelete, so the handler is set only when the view exists; with no
		// listener set, a tap does nothing.
		if (holder.deleteText != null) {
			holder.deleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (listener != null) {
						// Reports the bound item itself, typed as Object because rows can hold
						// people, departments or groups.
						listener.onRemove(item);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Each notify refreshes selPersonInfo and reloads members before the base class redraws,
		// so callers only change the selection and then notify.
		selPersonInfo.updateData(true);
		loadMembers();
		super.notifyDataSetChanged();
	}

	private void loadMembers() {
		// members is replaced, not edited, with the list getPersonList returns for these
		// arguments.
		members = selPersonInfo.getPersonList(3, 2);
	}

	public class ViewHolder {
		public CircleImageView avatar;
		public ImageView contactIcon;
		public TextView nameText;
		public TextView deleteText;
	}

	public void setListener(RemoveListener listener) {
		this.listener = listener;
	}

	public interface RemoveListener {
		void onRemove(Object object);
	}
}
