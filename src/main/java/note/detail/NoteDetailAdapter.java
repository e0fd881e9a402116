/*
 * Multi-type list adapter for the note detail screen. d maps each Parcelable item to one of the
 * TYPE_ codes. L creates one binder per section, keeps it in a field and passes it to W.a. The
 * public setters send screen state, such as note info, permissions, display mode and body styling,
 * to the binders that need it, so they rely on L having filled those fields. The attach and detach
 * callbacks track how long recommended notes stay on screen, using the static list
 * NoteDetailFragment.recommendNotes.
 */
package note.detail;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.gartetor.R;

import app.attachment.convert.NoteContentItem;
import app.attachment.menu.BaseDynamicHandler;
import d.f.a.a.a.e_2;
import d.h.a.d_2;

import java.util.List;

public class NoteDetailAdapter extends d_2<Parcelable, e_2> {

    /**
     * View type codes returned by d. All values are distinct, so the attach and detach callbacks
     * can tell holder kinds apart by comparing them.
     */
    public static final int TYPE_TEXT = 100;
    public static final int TYPE_IMAGE = 200;
    public static final int TYPE_ATTACHMENT = 300;
    public static final int TYPE_DEFAULT = 400;
    public static final int TYPE_REPLY = 450;
    public static final int TYPE_DETAIL_HEADER = 500;
    public static final int TYPE_HEADER_OTHER = 600;
    public static final int TYPE_RECOMMEND = 700;
    public static final int TYPE_BANNER = 800;
    public static final int TYPE_HEADER_SPECIAL = 900;
    public static final int TYPE_REPLY_MORE = 1000;
    public Context context;
    public boolean editable;
    public List<Parcelable> dataList;

    public NoteBodyHeader headerBinder;
    public NoteTextBinder textBinder;
    public NoteDetailBinder detailBinder;
    public NoteBodyBinder bodyBinder;
    public NoteBodyTip replyBinder;
    public NoteBannerProvider bannerBinder;
    public ShareBinder shareBinder;
    public NoteReplyAdapter authBinder;
    public NoteTagBinder tagBinder;
    public NoteAttachmentItem metaBinder;
    public AuthorBinder authorBinder;

    /**
     * Callback for a chosen reply. This class only stores it.
     */
    public interface ReplyListener{
        void onReply(TopicReply reply);
    }
    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public ReplyListener replyListener;

    public NoteDetailAdapter(@Nullable List<Parcelable> itemList) {
        super(itemList);
        K();
    }

    /**
     * Creates eleven binders. Each field is assigned before the instance is passed to W.a, so the
     * setters below reach those same instances.
     */
    @Override
    public void L() {
        headerBinder = new NoteBodyHeader();
        W.a(headerBinder);
        textBinder = new NoteTextBinder();
        W.a(textBinder);
        detailBinder = new NoteDetailBinder();
        W.a(detailBinder);
        metaBinder = new NoteAttachmentItem();
        W.a(metaBinder);
        replyBinder = new NoteBodyTip();
        W.a(replyBinder);
        bodyBinder = new NoteBodyBinder();
        W.a(bodyBinder);
        bannerBinder = new NoteBannerProvider();
        W.a(bannerBinder);
        shareBinder = new ShareBinder();
        W.a(shareBinder);
        authBinder = new NoteReplyAdapter();
        W.a(authBinder);
        authorBinder = new AuthorBinder();
        W.a(authorBinder);
        tagBinder = new NoteTagBinder();
        W.a(tagBinder);
    }

    /**
     * The checks run in this order and the first match wins; any unmatched item falls back to
     * TYPE_DEFAULT. For headers, number 0 gives 500, number 2 gives 900, and any other number,
     * such as 1, gives 600.
     */
    @Override
    public int d(Parcelable item) {

        if (item instanceof NoteDetailHeader) {
            NoteDetailHeader header = (NoteDetailHeader) item;
            if (header.getNumber() == 0) {
                return TYPE_DETAIL_HEADER;
            } else if (header.getNumber() == 2){
                return TYPE_HEADER_SPECIAL;
            }
            return TYPE_HEADER_OTHER;
        }
        if (item instanceof NoteText) {
            return TYPE_TEXT;
        }
        if (item instanceof NoteImage) {
            return TYPE_IMAGE;
        }
        if (item instanceof AttachmentList) {
            return TYPE_ATTACHMENT;
        }

        if (item instanceof Banner) {
            return TYPE_BANNER;
        }

        if (item instanceof RecommendNote) {
            return TYPE_RECOMMEND;
        }

        if (item instanceof NoteReplyMoreBean){
            return TYPE_REPLY_MORE;
        }

        // A TopicReply with parent_id -1 gets TYPE_DEFAULT, the same code as an unknown item. Any
        // other parent_id gives TYPE_REPLY.
        if (item instanceof TopicReply) {
            if (((TopicReply) item).getParent_id() == -1) {
                // 根评论
                return TYPE_DEFAULT;
            }
            return TYPE_REPLY;
        }
        return TYPE_DEFAULT;
    }


    public void setDetailVisible(boolean visible) {
        detailBinder.setVisible(visible);
    }

    public void setBodyVisible(boolean visible) {
        bodyBinder.setVisible(visible);
    }

    /**
     * Despite the name, this controls only the header binder's status icons.
     */
    public void setHeaderVisible(boolean visible) {
        headerBinder.setShowStatusIcons(visible);
    }

    public void setBodyEditable(boolean editable) {
        bodyBinder.setEditable(editable);
    }

    /**
     * Applies one view type to both the header and the body binders.
     */
    public void refreshHeaderAndBody(int type) {
        headerBinder.setViewType(type);
        bodyBinder.setViewType(type);
    }

    public void setBodyState(int position) {
        bodyBinder.setState(position);
    }

    public void setBodyStyle(int position) {
        bodyBinder.setStyle(position);
    }

    public void setBodyTextSize(int size) {
        bodyBinder.setTextSize(size);
    }

    /**
     * The selected position is passed as the mode to both the reply and the author binders.
     */
    public void setAuthorState(int selectedPosition) {
        authBinder.setMode(selectedPosition);
        authorBinder.setMode(selectedPosition);
    }

    public void setBodyAlignment(int position) {
        bodyBinder.setAlignment(position);
    }

    /**
     * These setters push the same object to every binder that uses it. A new binder that needs one
     * of these values has to be added to the matching setter.
     */
    public void setContentItem(NoteContentItem contentItem) {
        authBinder.setContentItem(contentItem)  ;
        authorBinder.setContentItem(contentItem);
        tagBinder.setContentItem(contentItem);
    }
    public void setNoteInfo(NoteInfo noteInfo) {
        detailBinder.setNoteInfo(noteInfo);
        metaBinder.setNoteInfo(noteInfo);
        authBinder.setNoteInfo(noteInfo);
    }
    public void setBodyListener(ViewNoteBody.Listener listener) {
        headerBinder.setBodyListener(listener);
        bodyBinder.setBodyListener(listener);
    }

    public void setBodyText(String text, int type) {
        bodyBinder.setText(text, type);
    }

    public void setContentData(BaseDynamicHandler handler) {
        textBinder.setDynamicHandler(handler);
        detailBinder.setDynamicHandler(handler);
        shareBinder.setDynamicHandler(handler);
    }

    public void setUserAuth(UserAuth userAuth) {
        authBinder.setUserAuth(userAuth);
        authorBinder.setUserAuth(userAuth);
    }

    public void setOperationAuth(OperationAuth auth) {
        authBinder.setOperationAuth(auth);
        authorBinder.setOperationAuth(auth);
    }

    @Override
    public void onViewAttachedToWindow(e_2 holder) {
        super.onViewAttachedToWindow(holder);
        // 重新设置文本项的可用状态
        if (holder.getItemViewType() == TYPE_TEXT) {
            TextView tvItem = holder.c(R.id.tv_item);
            tvItem.setEnabled(false);
            tvItem.setEnabled(true);
        } else if (holder.getItemViewType() == TYPE_RECOMMEND) {
            // The holder position is shifted by n() before lookup. The bounds and instanceof
            // checks skip any holder whose shifted position does not land on a RecommendNote.
            int p = holder.getAdapterPosition() - n();
            if (p >= 0 && p < A.size() && (A.get(p) instanceof RecommendNote)) {
                RecommendNote item = (RecommendNote) A.get(p);
                // Stamps the attach time in milliseconds on the item. The contains() check keeps
                // the shared list free of duplicates.
                item.setTimeTag(System.currentTimeMillis());
                if (!NoteDetailFragment.recommendNotes.contains(item)) {
                    NoteDetailFragment.recommendNotes.add(item);
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull e_2 holder) {
        super.onViewDetachedFromWindow(holder);
        // 显示不足1秒就移出的item，从推荐列表中移除
        if (holder.getItemViewType() == TYPE_RECOMMEND) {
            int p = holder.getAdapterPosition() - n();
            if (p >= 0 && p < A.size() && (A.get(p) instanceof RecommendNote)) {
                RecommendNote item = (RecommendNote) A.get(p);
                // Example: a note attached at 5000 ms and detached at 5600 ms has 600 ms, under
                // 1000, so its tag is reset to 0 and it is dropped. If detached at 6200 ms, it
                // stays in the list.
                if (System.currentTimeMillis() - item.getTimeTag() < 1000) {
                    item.setTimeTag(0);
                    if (NoteDetailFragment.recommendNotes.contains(item)) {
                        NoteDetailFragment.recommendNotes.remove(item);
                    }
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
