/*
 * Adapts a list of PraiseUser arrays into rows of up to four user slots, each showing an avatar
 * and a name. getView inflates a row once and caches its four slots in a ViewHolder. It then hides
 * every slot and fills them in array order until the array ends or a null entry appears. Avatars
 * load from a cached local file when one exists for the resized url, and otherwise from the
 * network. Tapping a filled slot opens that user's profile through openUserProfile.
 */
package group.topic.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.gartetor.widget.CircleImageView;

import app.mine.info.ProfileIntents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import common.imageloader.ImageLoadOptions;
import common.imageloader.ImageLoader2;
import app.image3.ImageUrlUtils;
import app.common.file.PathUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.util.List;

public class PraiseUserAdapter extends ArrayAdapter<PraiseUser[]> {

    public static int ITEM_LAYOUT = R.layout.item_group_user;
    /**
     * Appended directly to the resized avatar url, both for the network request and for the
     * cache-file key; this code adds no separator.
     */
    public static String AVATAR_SIZE_PARAM = "w=100&h=100";

    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public Context context;
    public LayoutInflater inflater;

    /**
     * Decode settings built in the constructor: RGB_565 bitmaps, cached in memory but not on disk.
     */
    public DisplayImageOptions displayOptions;
    /**
     * Avatar width and height, read from integer resources in the constructor.
     */
    public ImageLoadOptions avatarSize;

    public PraiseUserAdapter(Context context, List<PraiseUser[]> data) {
        super(context, ITEM_LAYOUT, data);
        this.context = context;
        inflater = LayoutInflater.from(context);
        int width = this.context.getResources().getInteger(com.gartetor.R.integer.avatar_width);
        int height = this.context.getResources().getInteger(com.gartetor.R.integer.avatar_height);
        avatarSize = new ImageLoadOptions(width, height);

        BitmapFactory.Options optional = new BitmapFactory.Options();
        optional.inPreferredConfig = Bitmap.Config.RGB_565;
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .decodingOptions(optional)
                .build();
    }

    /**
     * The uid is passed as a string. A context that is not an Activity cannot start an activity
     * into an existing task, so FLAG_ACTIVITY_NEW_TASK is added in that case.
     */
    public void openUserProfile(int uid) {
        Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, uid + "");
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent. The holder caches the four slots so recycled rows skip
            // findViewById.
            convertView = inflater.inflate(ITEM_LAYOUT, null);

            holder = new ViewHolder();
            holder.rows = new RelativeLayout[4];

            holder.avatars = new CircleImageView[4];
            holder.names = new TextView[4];

            holder.rows[0] = (RelativeLayout) convertView.findViewById(R.id.rlUser0);
            holder.avatars[0] = (CircleImageView) convertView.findViewById(R.id.ivAvatar0);
            holder.names[0] = (TextView) convertView.findViewById(R.id.tvUserName0);

            holder.rows[1] = (RelativeLayout) convertView.findViewById(R.id.rlUser1);
            holder.avatars[1] = (CircleImageView) convertView.findViewById(R.id.ivAvatar1);
            holder.names[1] = (TextView) convertView.findViewById(R.id.tvUserName1);

            holder.rows[2] = (RelativeLayout) convertView.findViewById(R.id.rlUser2);
            holder.avatars[2] = (CircleImageView) convertView.findViewById(R.id.ivAvatar2);
            holder.names[2] = (TextView) convertView.findViewById(R.id.tvUserName2);

            holder.rows[3] = (RelativeLayout) convertView.findViewById(R.id.rlUser3);
            holder.avatars[3] = (CircleImageView) convertView.findViewById(R.id.ivAvatar3);
            holder.names[3] = (TextView) convertView.findViewById(R.id.tvUserName3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hides every slot first, so a recycled row never keeps users from the item it showed
        // before.
        for (int i = 0; i < 4; i++) {
            holder.rows[i].setVisibility(View.INVISIBLE);
        }

        PraiseUser[] users = getItem(position);
        int i = 0;
        // Slots are filled in order. For [A, B, null], slots 0 and 1 become visible, slot 2 gets
        // the placeholder avatar and the loop stops, leaving slots 2 and 3 hidden.
        for (final PraiseUser user : users) {
            CircleImageView avatar = holder.avatars[i];
            // Resets to the placeholder before loading, so a slow or skipped load never shows an
            // earlier user's picture.
            avatar.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            if (user == null) {
                break;
            }
            String url = ImageUrlUtils.getResizedUrl(user.getUphoto(), 120);
            // An empty resized url leaves the placeholder in place, but the name is still shown
            // and the click is still enabled.
            if (!StringUtils3.isNullOrEmpty(url)) {
                // Example: for a resized url U the cache key is U plus "w=100&h=100". If that file
                // exists it is loaded as a file Uri; otherwise the same string is fetched as a
                // url.
                String filePath = PathUtils.getCachePath(url + AVATAR_SIZE_PARAM);
                if (new File(filePath).exists()) {
                    CommonUtils2.loadImage(context, Uri.fromFile(new File(filePath)).toString(), avatar, com.gartetor.R.drawable.icon_user_head_portrait);
                } else {
                    CommonUtils2.loadImage(context, url + AVATAR_SIZE_PARAM, avatar, com.gartetor.R.drawable.icon_user_head_portrait);
                }
            }

            holder.names[i].setText(user.getUname());
            holder.rows[i].setVisibility(View.VISIBLE);
            holder.rows[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Failures while opening the profile are only printed, so a tap does not crash
                    // the list.
                    try {
                        openUserProfile(user.getUid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            i++;
        }
        return convertView;
    }

    /**
     * Index i in each array holds the views rlUser, ivAvatar and tvUserName with suffix i, for i
     * from 0 to 3.
     */
    public static class ViewHolder {
        public RelativeLayout[] rows;
        public CircleImageView[] avatars;
        public TextView[] names;
    }
}
