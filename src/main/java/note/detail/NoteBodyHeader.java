/*
 * Renders the header of a note detail list: the title with its links and a sharing-state icon, the
 * author, publish time, read count, praise button and the edit and delete actions. The adapter
 * calls convert for each header item. convert refreshes the contact, note-store and inflater
 * helpers and then hands the wrapped note to bindNote. bindNote routes the praise, edit, title,
 * delete and author clicks to the shared ViewNoteBody.Listener. It decides whether edit and delete
 * are shown from the locally stored copy of the note, its notebook and the note's delete
 * permission. A long press on a non-empty title opens a one-button popup that copies the title
 * text.
 */
package note.detail;

import android.content.ClipData;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import app.attachment.convert.format.CountFormatter;
import app.base.lifecycle.ActivityLauncher;
import app.main.core.note.detail.NoteReadersFragment;
import app.util2.ToastUtils2;
import app.clipboard.ClipboardHelper;
import app.contacts.ContactManager2;
import app.datalist.ListRequestCodes;
import app.image3.LinkTextHelper;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.swipeback.PopupManager;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteBodyHeader extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Set on every convert and used by showPopupMenu to inflate the popup layout, so the popup can
     * only open after at least one bind.
     */
    public LayoutInflater inflater;//其中一个弹窗时的布局加载器
    /**
     * Set to true when a link inside the title is tapped; the next title click clears it instead
     * of being forwarded as a header tap.
     */
    public boolean expanded = false;

    public ContactManager2 contactNameResolver;
    public boolean showStatusIcons = true;
    public ViewNoteBody.Listener bodyListener;
    public NoteDao noteManager;
    /**
     * Locally stored copy of the note, looked up by cid in bindNote; null when the note store has
     * no entry for that cid.
     */
    public Note currentNote;
    /**
     * Becomes true in bindNote when the local copy exists and its edit status is not 2; nothing in
     * this class sets it back to false. It decides whether onActionClick reports an edit or a
     * plain header click.
     */
    public boolean editable = false;
    /**
     * Screen mode compared with ListRequestCodes values in bindNote; separate from the provider
     * type returned by viewType().
     */
    public int viewType;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable data, int position) {
        // Helpers are fetched again on every bind, so they always come from the current mContext.
        contactNameResolver = ContactManager2.getInstance(mContext);
        noteManager = NoteDao.getInstance(mContext);
        inflater = LayoutInflater.from(mContext);
        // Assumes every item routed to this provider is a NoteDetailHeader; any other Parcelable
        // throws a ClassCastException. bindNote returns early for a null note.
        bindNote(((NoteDetailHeader) data).getmNote(), baseViewHolder);


    }

    @Override
    public int viewType() {
        // Fixed item type key that identifies this provider to the multi-type adapter.
        return 500;
    }

    @Override
    public int layout() {
        return R.layout.view_note_body_new_header;
    }

    //弹出复制文本框
    private void showPopupMenu(Note note, BaseViewHolder mBaseViewHolder) {
        // The header-click callback fires before the null and empty checks, so a long press
        // reports a header tap even when no popup appears.
        if (bodyListener != null) {
            bodyListener.onHeaderClick();
        }
        if (note == null) {
            return;
        }
        final TextView titleabc;
        titleabc = mBaseViewHolder.getView(com.elnoren.ocr.R.id.tvTitle);
        String mtext = titleabc.getText().toString();
        if (StringUtils3.isEmpty(mtext)) {
            return;
        }
        // The grey background marks the title being copied while the popup is open; the dismiss
        // listener below restores white.
        titleabc.setBackgroundColor(Color.parseColor("#FF999999"));
        //将布局xml给转换成view对象
        View contentView = inflater.inflate(R.layout.pw_toolbar_1, null);
        //找到相应的控件
        LinearLayout llToolbar = contentView.findViewById(R.id.llItems);
        Button btn0 = (Button) contentView.findViewById(R.id.btn);
        //创建弹窗
        final PopupWindow window = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside-touchable and the focusable flag lets a tap
        // outside the popup dismiss it, which also runs the dismiss listener.
        window.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleabc.setBackgroundColor(Color.parseColor("#ffffffff"));
            }
        });
        btn0.setText(mContext.getString(R.string.topiclist_code_Copy));
        btn0.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // Copying runs after the dismiss, so one tap both restores the title background
                // and fills the clipboard.
                copyText(titleabc);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //测量弹窗内容的尺寸
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = contentView.getMeasuredWidth();   //获取测量后的宽度
        int popupHeight = contentView.getMeasuredHeight();  //获取测量后的高度
        Rect titleRect = new Rect();
        // A title that is not visible leaves titleRect empty, so its top is 0 and the offset ends
        // at the 30 dp floor below.
        if (titleabc.getVisibility() == View.VISIBLE) {
            titleabc.getGlobalVisibleRect(titleRect);
        }
        // Puts the popup's bottom edge at the title's top: a title top of 400 px and a popup
        // height of 150 px give 250. A title near the top, e.g. top 100 with height 150, gives
        // -50, which is raised to 30 dp (90 px at density 3).
        int offsetY = -popupHeight + titleRect.top;
        if (offsetY < DensityUtils.dp2px(mContext, 30)) {
            offsetY = DensityUtils.dp2px(mContext, 30);
        }
        window.showAtLocation(mBaseViewHolder.getConvertView(), Gravity.TOP, 0, offsetY);
        PopupManager.getInstance().addPopup(window);
    }

    /**
     * Compares the year of the current clock with the year of time, which is in epoch
     * milliseconds. The same year gives month-day hour:minute, and any other year adds the
     * four-digit year in front. Default locale and time zone are used.
     */
    private String formatTime(long time) {
        String curYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        if (curYear.equals(new SimpleDateFormat("yyyy").format(new Date(time)).toString())) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
    }

    /**
     * Editable notes report actionCode through onEditClick, and the others only report a header
     * click. Title clicks pass -2 here, while the edit label sends -1 through dispatchEdit, which
     * skips this editable check.
     */
    public void onActionClick(int actionCode) {
        if (editable) {
            notifyBodyListener(actionCode);
        } else {
            if (bodyListener != null) {
                bodyListener.onHeaderClick();
            }
        }
    }

    public void setShowStatusIcons(boolean showStatusIcons) {
        this.showStatusIcons = showStatusIcons;
    }

    public void setBodyListener(ViewNoteBody.Listener listener) {
        this.bodyListener = listener;
    }

    private void notifyBodyListener(int actionCode) {
        if (bodyListener != null) {
            bodyListener.onEditClick(actionCode);
        }
    }

    //显示点赞数量
    public void bindPraiseCount(int praiseCount, BaseViewHolder mBaseViewHolder) {
        TextView mTextView = mBaseViewHolder.getView(R.id.tv_praise_count);

        if (praiseCount > 0) {
            mTextView.setText(CountFormatter.format(praiseCount));
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    //刷新点赞图标
    public void updatePraiseIcon(int isPraise, BaseViewHolder mBaseViewHolder) {
        Button btnPraise = mBaseViewHolder.getView(R.id.btnPraise);
        // An isPraise of 0 shows the not-yet-praised icon and any other value the praised one;
        // bindNote applies the same rule inline.
        if (isPraise == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
    }

    //复制文本
    private void copyText(TextView tvTitle) {
        ClipboardHelper clipboardHelper = ClipboardHelper.from(mContext);
        // The title is trimmed, and an empty result copies an empty string with no label; the
        // success toast is shown in both cases.
        String title = tvTitle.getText().toString().trim();
        android.content.ClipData clip = android.content.ClipData.newPlainText(null, StringUtils3.isEmpty(title) ? "" : title);
        clipboardHelper.setClip(clip);
        ToastUtils2.show(mContext, R.string.copy_success_tip);
    }

    /**
     * Fills one header view from note and returns at once for a null note, leaving the holder's
     * earlier contents. Every bind installs new listeners that capture this note and holder,
     * replacing those left on a recycled view.
     */
    public void bindNote(final NoteInfo note, BaseViewHolder mBaseViewHolder) {
//这边要将用户的uid转化为注册名称
        if (note == null) return;
        // The creator id becomes a string key for the contact lookup. The contact's remark is
        // preferred, and the note's own creator name is the fallback; that name is also used when
        // no resolver is set.
        String uid = note.getCreaterId() + "";
        String createrName = contactNameResolver != null
                ? contactNameResolver.getRemarkByUidOr(uid, note.getCreaterName())
                : note.getCreaterName();

        Button btnPraise = mBaseViewHolder.getView(R.id.btnPraise);
        btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (bodyListener != null) {
                    bodyListener.onPraiseClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView tvEdit = mBaseViewHolder.getView(R.id.tv_edit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dispatchEdit(NoteBodyHeader.this, -1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //编辑标题
        TextView tvTitle = mBaseViewHolder.getView(com.elnoren.ocr.R.id.tvTitle);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A true flag means a link in the title was tapped since the last title click, so
                // this click only clears it.
                if (expanded) {
                    expanded = false;
                } else {
                    // When editable, this sends onEditClick(-2) before the header click below;
                    // otherwise onActionClick itself sends onHeaderClick.
                    onActionClick(-2);
                    if (bodyListener != null) {
                        bodyListener.onHeaderClick();
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                // Only a non-empty title opens the copy popup; returning true keeps the long press
                // from also firing the click listener.
                if (note != null && !TextUtils.isEmpty(note.getTitle())) {
                    bindNoteActions(NoteBodyHeader.this, note, mBaseViewHolder);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        TextView tvDelete = mBaseViewHolder.getView(R.id.tv_delete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (bodyListener != null) {
                    bodyListener.onDeleteClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView tvAuthor = mBaseViewHolder.getView(R.id.tvAuthor);
        tvAuthor.setText(createrName);
        tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (bodyListener != null) {
                    bodyListener.onAuthorClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // In requestCode56 mode the author name is greyed and its click listener is removed.
        if (viewType == ListRequestCodes.requestCode56) {
            tvAuthor.setTextColor(0xFF999999);
            tvAuthor.setOnClickListener(null);
        }

        TextView tvPublishTime = mBaseViewHolder.getView(R.id.tvPublishTime);
        // createTime goes through formatTime, so times in the current year are shown without the
        // year.
        tvPublishTime.setText(formatTime(note.getCreateTime()));

        // LinkMovementMethod makes the link spans in the title respond to taps.
        tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
        LinkTextHelper linkTextHelper = null;
        linkTextHelper.bindLinkText(mContext, tvTitle, note.getTitle(), new LinkTextHelper.LinkClickListener() {

            @Override
            public void onLinkClick(String url) {
                expanded = true;
            }
        });
        // Open states 0, 1 and 2 add an icon after the title: 0 the private drawable, 1 the
        // friend-share drawable and 2 the part-share drawable. Other values, or showStatusIcons
        // false, add nothing.
        if (showStatusIcons && (note.getOpenedState() == 0 || note.getOpenedState() == 1 || note.getOpenedState() == 2)) {
            if (!TextUtils.isEmpty(note.getTitle())) {
                // One space separates a non-empty title from the icon.
                tvTitle.append(" ");
            }
            // The single space is the character that the ImageSpan draws as the icon, aligned to
            // the text baseline.
            SpannableString spanString = new SpannableString(" ");
            Drawable d = null;
            if (note.getOpenedState() == 0) {
                d = mContext.getResources().getDrawable(R.drawable.ic_private_dynamic);
            } else if (note.getOpenedState() == 2) {
                d = mContext.getResources().getDrawable(R.drawable.ic_part_share);
            } else if (note.getOpenedState() == 1) {
                d = mContext.getResources().getDrawable(R.drawable.ic_friend_share);
            }
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                spanString.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvTitle.append(spanString);

                // With an empty title the space goes after the icon instead of before it.
                if (TextUtils.isEmpty(note.getTitle())) {
                    tvTitle.append(" ");
                }
            }
        }

        //设置删除和修改
        currentNote = noteManager.getNote(note.getCid());
        if (currentNote != null && currentNote.getEditStatus() != 2) {
            editable = true;
        }
        if (editable) {
            tvDelete.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
        }
        if (currentNote != null) {
            NoteBook notebook = StringUtils3.isBlank(currentNote.getNotebookCid()) ?
                    null : NoteBookDao.getInstance(mContext).getNoteBook(currentNote.getNotebookCid());
            // A notebook with operable 0 hides both actions, even for an editable note; the
            // notebook is only looked up for a non-blank notebook cid.
            if (notebook != null && notebook.getOperable() == 0) {
                tvDelete.setVisibility(View.GONE);
                tvEdit.setVisibility(View.GONE);
            }
        }
        // This runs after the notebook check, so a delete permission of 1 in the note's user auth
        // shows delete again inside a non-operable notebook, while edit stays hidden.
        if (note.getUserAuth() != null && note.getUserAuth().getOperationAuth() != null) {
            if (note.getUserAuth().getOperationAuth().getDelete() == 1) {
                tvDelete.setVisibility(View.VISIBLE);
            }
        }
        TextView tvReadCountt = mBaseViewHolder.getView(R.id.tv_read_count);
        // The label is the localized read prefix followed by the count as formatted by
        // CountFormatter.
        tvReadCountt.setText(mContext.getString(R.string.topiclist_code_Read) + CountFormatter.format(note.getReadPersonCount()));

        //设置已读数量颜色
        if (note.getReadPersonCount() > 0 && viewType != ListRequestCodes.requestCode56) {
            tvReadCountt.setTextColor(0xFF0099FF);
        } else {
            tvReadCountt.setTextColor(0xFF999999);
        }

        //设置已读数量点击
        if (note.getReadPersonCount() > 0 && viewType != ListRequestCodes.requestCode56) {
            tvReadCountt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Bundle bundle = new Bundle();
                    // Passes noteId and readCount to the readers screen, which ActivityLauncher
                    // opens.
                    bundle.putString("noteId", note.getCid());
                    bundle.putInt("readCount", note.getReadPersonCount());

                    ActivityLauncher.launch(mContext, NoteReadersFragment.class, bundle);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            tvReadCountt.setOnClickListener(null);
        }

        // In requestCode6 mode the praise icon and count are left untouched.
        if (viewType != ListRequestCodes.requestCode6) {
            if (note.getIsPraise() == 0) {
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
            } else {
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
            }
            bindPraiseCount(note.getPraise_count(), mBaseViewHolder);
        }
    }


    /**
     * These static wrappers reach the instance's private members and flag from outside the
     * instance methods; dispatchEdit notifies the listener without checking editable.
     */
    public static void dispatchEdit(NoteBodyHeader noteBodyHeader, int actionCode) {
        noteBodyHeader.notifyBodyListener(actionCode);
    }


    public static boolean isExpanded(NoteBodyHeader noteBodyHeader) {
        return noteBodyHeader.expanded;
    }

    /**
     * Returns the value it stored, so the call can be used inside an expression.
     */
    public static boolean setExpanded(NoteBodyHeader noteBodyHeader, boolean value) {
        noteBodyHeader.expanded = value;
        return value;
    }

    public static void bindNoteActions(NoteBodyHeader noteBodyHeader, Note note, BaseViewHolder holder) {
        noteBodyHeader.showPopupMenu(note, holder);
    }

    public static void copyTextFrom(NoteBodyHeader noteBodyHeader, TextView textView) {
        noteBodyHeader.copyText(textView);
    }

}
