/*
 * Draws one row of up to four group members from a layout inflated once at construction; each slot
 * has an avatar, a name and an optional role badge. setMembers fills the slots in order. A null
 * entry becomes an add button that calls the registered OnViewClickListener, and a real member
 * opens that user's profile when tapped. Avatars load from a local cache file when one exists and
 * otherwise from the network, and a network result is written back to that file. Each avatar's tag
 * holds the URL it wants, so a late load for an earlier URL is dropped.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.ImageUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoadOptions;
import common.imageloader.ImageLoader2;
import app.mine.info.ProfileIntents;
import app.common.file.PathUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.io.File;

public class GroupMemberView extends RelativeLayout {
	public CircleImageView[] avatars = null;
	public CircleImageView[] tags = null;
	public TextView[] names = null;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	public View itemView;
	public ImageLoadOptions imageSize;
	public DisplayImageOptions displayOptions;
	public RelativeLayout[] userLayouts;
	public Context context;
	public OnViewClickListener listener;


	public GroupMemberView(Context context) {
		super(context);
		init(context);
	}

	public void setOnViewdClickListener(OnViewClickListener listener) {
		this.listener = listener;
	}

	public GroupMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupMemberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	private void init(Context context) {
		this.context = context;
		itemView = LayoutInflater.from(this.context).inflate(R.layout.item_group_user, null);
		// Inflating with a null root drops the layout's own root size attributes, so width and
		// height are given here explicitly.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(itemView, params);
		bindViews(itemView);
		int imgWidth = this.context.getResources().getInteger(R.integer.avatar_width);
		int imgHeigth = this.context.getResources().getInteger(R.integer.avatar_height);
		imageSize = new ImageLoadOptions(imgWidth, imgHeigth);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and has no alpha: a 100 by 100 bitmap
		// takes 20,000 bytes instead of 40,000.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Disc caching is off because loadAvatar saves downloaded avatars as PNG files itself.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).decodingOptions(options).build();

	}

	private void bindViews(View v) {
		// All four arrays are indexed by slot 0 to 3, matching the ids with the same digit.
		avatars = new CircleImageView[4];
		tags = new CircleImageView[4];
		names = new TextView[4];
		userLayouts = new RelativeLayout[4];
		userLayouts[0] = (RelativeLayout) v.findViewById(R.id.rlUser0);
		avatars[0] = (CircleImageView) v.findViewById(R.id.ivAvatar0);
		tags[0] = (CircleImageView) v.findViewById(R.id.ivTag0);
		names[0] = (TextView) v.findViewById(R.id.tvUserName0);

		userLayouts[1] = (RelativeLayout) v.findViewById(R.id.rlUser1);
		avatars[1] = (CircleImageView) v.findViewById(R.id.ivAvatar1);
		tags[1] = (CircleImageView) v.findViewById(R.id.ivTag1);
		names[1] = (TextView) v.findViewById(R.id.tvUserName1);

		userLayouts[2] = (RelativeLayout) v.findViewById(R.id.rlUser2);
		avatars[2] = (CircleImageView) v.findViewById(R.id.ivAvatar2);
		tags[2] = (CircleImageView) v.findViewById(R.id.ivTag2);
		names[2] = (TextView) v.findViewById(R.id.tvUserName2);

		userLayouts[3] = (RelativeLayout) v.findViewById(R.id.rlUser3);
		avatars[3] = (CircleImageView) v.findViewById(R.id.ivAvatar3);
		tags[3] = (CircleImageView) v.findViewById(R.id.ivTag3);
		names[3] = (TextView) v.findViewById(R.id.tvUserName3);

	}

	private void hideAvatars() {
		for (int i = 0; i < userLayouts.length; i++) {
			// Slots past members.length stay INVISIBLE after setMembers.
			userLayouts[i].setVisibility(View.INVISIBLE);
		}
	}

	public interface OnViewClickListener {
		/**
		 * 点击默认图像的回调
		 */
		void onMemberClick();

	}


	/**
	 * members must hold at most four entries, one per slot, since a fifth would index past the
	 * arrays. A null array leaves the row unchanged. For example, two members hide all four slots,
	 * then show slots 0 and 1, leaving 2 and 3 invisible.
	 */
	public void setMembers(GroupMember[] members) {
		if (members == null) {
			return;
		}
		hideAvatars();
		for (int i = 0; i < members.length; i++) {
			final GroupMember member = members[i];
			userLayouts[i].setVisibility(View.VISIBLE);
			if (member == null) {
				names[i].setVisibility(View.GONE);
				tags[i].setVisibility(View.GONE);
				avatars[i].setImageResource(R.drawable.topic_img_add);
			} else {
				final CircleImageView avatar = avatars[i];
				String title = member.getName();
				if (StringUtils3.isEmpty(title)) {
					title = member.getNick();
				}
				names[i].setText(title);
				final String url = ImageUrlUtils.getSizedUrl(member.getPic(), 120);
				// The tag records which URL this avatar now wants; both load callbacks check
				// against it before setting a bitmap.
				avatar.setTag(url);
				if (!StringUtils3.isEmpty(url)) {
					final String path = PathUtils.getCachePath(url);
					if (new File(path).exists()) {
						imageLoader.loadImage(Uri.fromFile(new File(path)).toString(), imageSize, displayOptions,
								new ImageLoadListener() {
									@Override
									public void onComplete(String imageUri, View v, Bitmap bitmap) {
										// If the cached file fails to decode, a network load
										// follows, and that load also rewrites the cache file.
										if (bitmap != null) {
											if (("" + url).equals(avatar.getTag())) {
												avatar.setImageBitmap(bitmap);
											}
										} else
											loadAvatar(avatar, url, path);
									}
								}, null);
					} else {
						loadAvatar(avatar, url, path);
					}
				}
				// A manager value of 5 shows the ic_creater badge and 1 shows the ic_manager
				// badge; any other value hides the badge.
				if (member.getManager() == 5) {
					tags[i].setImageResource(R.drawable.ic_creater);
					tags[i].setVisibility(View.VISIBLE);
				} else if (member.getManager() == 1) {
					tags[i].setImageResource(R.drawable.ic_manager);
					tags[i].setVisibility(View.VISIBLE);
				} else {
					tags[i].setVisibility(View.GONE);
				}
				avatars[i].setVisibility(View.VISIBLE);
				names[i].setVisibility(View.VISIBLE);
			}

			// The listener is replaced on every call and captures this slot's member, so a tap
			// acts on the latest data. Tapping a null slot with no listener set does nothing.
			avatars[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					try {
						if (member == null) {
							if (listener != null) {
								listener.onMemberClick();
							}
						} else
							openUserInfo(member.getUid());
					} catch (Exception e) {
						e.printStackTrace();
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
	}


	public void openUserInfo(String uid) {
		Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, uid);
		getContext().startActivity(intent);
	}

	/**
	 * On success, saves the bitmap as a PNG at path even when the avatar has moved on to another
	 * URL, so a later setMembers finds it in the cache. A null bitmap is ignored.
	 */
	private void loadAvatar(final ImageView avatar, final String url, final String path) {
		imageLoader.loadImage(url, imageSize, displayOptions,
				new ImageLoadListener() {
					@Override
					public void onComplete(String imageUri, View v, Bitmap bitmap) {
						if (bitmap != null) {
							if (("" + url).equals(avatar.getTag())) {
								avatar.setImageBitmap(bitmap);
							}
							CommonUtils2.saveBitmapAsPng(bitmap, path);
						}
					}
				}, null);

	}
}
