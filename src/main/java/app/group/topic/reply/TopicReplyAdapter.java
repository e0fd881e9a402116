package app.group.topic.reply;

import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;

import java.util.ArrayList;
import java.util.List;

import app.media.image.ImageLoader2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

/**
 * One top-level reply row of the reply list (ReplyAdapter2.TYPE_REPLY): author, text, images,
 * time, praise count and a reply action. The reply whose replies are shown expanded is the
 * checked one and gets a tinted background.
 */
public class TopicReplyAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    public static final int CHECKED_COLOR = Color.parseColor("#FFF5F8FC");

    public ReplyActionListener listener;
    public UserAuth userAuth;
    /** Id of the reply shown expanded, or -1. */
    public int checkedReplyId = -1;
    /** Text marked in red in the reply texts; none when empty. */
    public String keyword;

    @Override
    public int viewType() {
        return ReplyAdapter2.TYPE_REPLY;
    }

    @Override
    public int layout() {
        return R.layout.item_video_reply;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, final int position) {
        final ReplyInfoBean reply = (ReplyInfoBean) item;
        View root = helper.getView(R.id.rlVideoReply);
        root.setBackgroundColor(reply.getId() == checkedReplyId ? CHECKED_COLOR : Color.TRANSPARENT);

        ImageView avatar = helper.getView(R.id.ivVideoReplyAvatar);
        ImageLoader2.load(mContext, reply.getCreatorPhoto(), avatar, R.drawable.default_avatar);
        TextView author = helper.getView(R.id.tvVideoReplyAuthor);
        author.setText(reply.getCreatorName());
        TextView content = helper.getView(R.id.tvVideoReplyContent);
        content.setText(TextUtils.isEmpty(keyword) || reply.getContent() == null ? reply.getContent()
                : StringUtils3.highlight(reply.getContent(), keyword, Color.RED));
        TextView time = helper.getView(R.id.tvVideoReplyTime);
        time.setText(CommonUtils2.formatTimeShort(reply.getInsertTime()));
        TextView praise = helper.getView(R.id.tvVideoReplyPraise);
        praise.setText(String.valueOf(reply.getPraiseCount()));
        praise.setSelected(reply.getIsPraise() == 1);
        bindImages(helper, reply, position);

        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(null, String.valueOf(reply.getCreatorPuid()));
                }
            }
        };
        avatar.setOnClickListener(userClick);
        author.setOnClickListener(userClick);
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraise(reply);
                }
            }
        });
        helper.getView(R.id.tvVideoReplyReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReply(reply);
                }
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(reply, position, false, -1);
                }
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onReplyLongClick(reply, position);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The images come as one ";"-separated string of addresses; none hides the image area.
     */
    private void bindImages(BaseViewHolder helper, final ReplyInfoBean reply, final int position) {
        ReplyItemImageLayout imageLayout = helper.getView(R.id.llVideoReplyImages);
        imageLayout.setVisibility(View.GONE);
        String imgs = reply.getContentImgs();
        if (TextUtils.isEmpty(imgs)) {
            return;
        }
        final List<TopicImage> images = new ArrayList<>();
        for (String url : imgs.split(";")) {
            if (!TextUtils.isEmpty(url)) {
                TopicImage image = new TopicImage();
                image.setImgUrl(url);
                images.add(image);
            }
        }
        if (images.isEmpty()) {
            return;
        }
        imageLayout.setVisibility(View.VISIBLE);
        imageLayout.setData(images);
        imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
            @Override
            public void onImageClick(int index) {
                for (TopicImage image : images) {
                    PreviewConfig config = new PreviewConfig();
                    config.setEdit(1);
                    config.setShowOpt(1);
                    image.setConfig(config);
                }
                TopicImageViewerActivity.startWithItemsAnim(mContext, new ArrayList<>(images), index, true);
            }

            @Override
            public void onImageLongClick(View v, TopicImage item) {
                if (listener != null) {
                    listener.onReplyLongClick(reply, position);
                }
            }
        });
    }

    public void setListener(ReplyActionListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public int getCheckedReplyId() {
        return checkedReplyId;
    }

    /**
     * Marks the reply (by id) as the one shown expanded, or clears the mark when show is false
     * and it is the marked one.
     */
    public void selectReply(int replyId, boolean show) {
        if (show) {
            checkedReplyId = replyId;
        } else if (checkedReplyId == replyId) {
            checkedReplyId = -1;
        }
    }
}
