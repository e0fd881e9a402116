/*
 * Binds a ListView of notebooks and notes. For each element of items it builds a notebook row or a
 * note row, reusing the recycled row only when it is already of the matching class. How a row
 * looks depends on shared flags set through the setters: mode, choiceMode, forceChoice and
 * hideFlowers decide which checkboxes and actions appear, while showEdit and showDelete control
 * the notebook edit and delete views. Checkbox state comes from matching cid values against
 * bookList and noteList, or against selectedItems when useSelectedList is set. Most setters only
 * store a value, so the caller must call notifyDataSetChanged afterwards for visible rows to
 * update.
 */
package note.detail;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.resource.flower.UserFlower;

import app.attachment.menu.BaseDynamicHandler;
import app.datalist.ListRequestCodes;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter2 extends BaseAdapter {

    /**
     * Compared with ListRequestCodes.requestCode32 and requestCode56 to choose read-only and
     * selection behaviour.
     */
    public int mode;
    public Context context;
    public LayoutInflater inflater;
    /**
     * This is the list actually displayed; getCount, getItem and getView read only this one.
     */
    public List<Parcelable> items;
    /**
     * These two lists are the selection sources when useSelectedList is false.
     */
    public List<Note> noteList = new ArrayList<>();
    public List<NoteBook> bookList = new ArrayList<>();
    /**
     * This is the selection source when useSelectedList is true. It may hold both notes and
     * notebooks.
     */
    public List<Parcelable> selectedItems = new ArrayList<>();
    public NoteBook currentBook;
    /**
     * Shows checkboxes even when choiceMode is off, and for notebooks even in requestCode32 mode.
     */
    public boolean forceChoice;
    public NoteActionListener actionListener;
    public BaseDynamicHandler noteCallback;

    public boolean showMeta = false;
    public boolean showEdit = true;
    public boolean showDelete = false;

    public boolean choiceMode;
    public boolean useSelectedList = false;
    public boolean hideFlowers;
    public UserFlower friendFlower;

    /**
     * items starts empty, so the list shows no rows until setItems supplies data.
     */
    public NoteListAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setHideFlowers(boolean hideFlowers) {
        this.hideFlowers = hideFlowers;
    }

    public void setUseSelectedList(boolean useSelectedList) {
        this.useSelectedList = useSelectedList;
    }

    public void setShowMeta(boolean showMeta) {
        this.showMeta = showMeta;
    }

    public void setShowEdit(boolean showEdit) {
        this.showEdit = showEdit;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof NoteBook) {
            NoteBookItem itemView;
            // A null recycled view, or one of the other row class, is replaced by a new row. Notes
            // and notebooks share this list under a single view type, so a recycled view can be of
            // either class.
            if (view == null || !(view instanceof NoteBookItem)) {
                itemView = new NoteBookItem(context);
            } else {
                itemView = (NoteBookItem) view;
            }
            bindBook(itemView, (NoteBook) item);
            // These lines run after bindBook, so showEdit and showDelete have the last word on the
            // visibility of these two views.
            itemView.editView.setVisibility(showEdit ? View.VISIBLE : View.GONE);
            itemView.deleteView.setVisibility(showDelete ? View.VISIBLE : View.GONE);
            return itemView;
        } else if (item instanceof Note) {
            NewNoteItem itemView;
            if (view == null || !(view instanceof NewNoteItem)) {
                itemView = new NewNoteItem(context);
            } else {
                itemView = (NewNoteItem) view;
            }

            Note note = (Note) item;
            itemView.setFriendFlowerData(friendFlower);
            // In requestCode56 mode the bottom bar is hidden and, after binding, the note's
            // notebook label is shown. bindBook also switches notebooks to read-only in this mode.
            if (mode == ListRequestCodes.requestCode56) {
                itemView.setShowBottomBar(false);
            } else {
                itemView.setShowBottomBar(true);
            }
            bindNote(itemView, note);
            if (mode == ListRequestCodes.requestCode56) {
                itemView.setTvNoteBookVisible(note);
            }

            // This only hides the flower view; the adapter never sets it back to visible.
            if (hideFlowers) {
                itemView.flowerView.setVisibility(View.GONE);
            }
            return itemView;

        } else {
            // Elements that are neither NoteBook nor Note get the recycled view back unchanged,
            // which is null when nothing was recycled.
            return view;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setContentListener(NewNoteItem.ContentItemListener contentListener) {
        // Unlike the other setters, this one refreshes the list at once so every row receives the
        // new listener.
        this.contentListener = contentListener;
        notifyDataSetChanged();
    }

    public void setNoteList(List<Note> noteList) {
        this.noteList = noteList;
    }

    public void setBookList(List<NoteBook> bookList) {
        this.bookList = bookList;
    }

    public void setItems(List<Parcelable> items) {
        // This only swaps the reference; call notifyDataSetChanged afterwards.
        this.items = items;
    }

    private void bindBook(final NoteBookItem item, final NoteBook book) {
        // A null book is skipped, and the row keeps whatever an earlier binding set.
        if (null == book) {
            return;
        }

        //根据不同的模式选择显示的值

        if ((choiceMode && mode != ListRequestCodes.requestCode32) || forceChoice) {
            // The checkbox appears in choice mode unless mode is requestCode32, and always when
            // forceChoice is set. Its checked state comes from isBookSelected.
            item.checkContainer.setVisibility(View.VISIBLE);
            item.checkBox.setChecked(isBookSelected(book));
        } else {
            item.checkContainer.setVisibility(View.GONE);
        }

        item.setNoteBook(book);
        item.setDeleteItemListener(actionListener);

        // In requestCode56 mode the notebook is read-only. Otherwise a book with operable 0 loses
        // its edit actions and every other book gets edit and delete.
        if (mode == ListRequestCodes.requestCode56) {
            item.showReadOnly();
        } else {
            //如果是系统的笔记本那么不显示编辑等图标
            if (book.getOperable() == 0) {
                item.hideEditActions();
            } else {
                item.setShowEditAndDelete(true);
            }
        }
        if ((choiceMode && mode != ListRequestCodes.requestCode32) || forceChoice) {
            // This second pass overrides the first when a book has operable 0 and hideFlowers is
            // set: the box is unchecked and unclickable. It stays as invisible space when pcid is
            // empty and is removed otherwise. Example: operable 0, empty pcid and hideFlowers true
            // gives INVISIBLE. Every other book gets a visible, clickable box.
            if (book.getOperable() == 0 && hideFlowers) {
                item.checkContainer.setClickable(false);
                item.checkBox.setChecked(false);
                if (TextUtils.isEmpty(book.getPcid())) {
                    //一级笔记本
                    item.checkContainer.setVisibility(View.INVISIBLE);
                } else {
                    item.checkContainer.setVisibility(View.GONE);
                }
            } else {
                item.checkContainer.setClickable(true);
                item.checkContainer.setVisibility(View.VISIBLE);
            }
        }
        // Books whose cid is -2, -3 or -4 lose their system actions in every mode.
        // TextUtils.equals also accepts a null cid.
        if (TextUtils.equals(book.getCid(), "-2")
                || TextUtils.equals(book.getCid(), "-3")
                || TextUtils.equals(book.getCid(), "-4")) {
            item.hideSystemActions();
        }
    }

    public NewNoteItem.ContentItemListener contentListener;

    private void bindNote(final NewNoteItem item, final Note note) {
        // Notes show a checkbox whenever choiceMode or forceChoice is set; unlike notebooks,
        // requestCode32 does not suppress it.
        item.setChoiceModel(choiceMode);
        item.bindNote(note, showMeta);

        if (choiceMode || forceChoice) {
            item.checkContainer.setVisibility(View.VISIBLE);
            if (isNoteSelected(note)) {
                item.selectBox.setChecked(true);
            } else {
                item.selectBox.setChecked(false);
            }
            item.checkContainer.setClickable(true);
        } else {
            item.checkContainer.setVisibility(View.GONE);
            item.checkContainer.setClickable(false);
        }

        // The listener is attached again on every bind, so a reused row reports to the current
        // listener.
        item.setContentItemListener(contentListener);
    }

    /**
     * Matching uses cid equality, not object identity. The checked book's cid must be non-null
     * because equals is called on it. A null source list means nothing is selected.
     */
    private boolean isBookSelected(NoteBook book) {
        if (!useSelectedList) {
            if (bookList == null) {
                return false;
            }
            for (NoteBook book2 : bookList) {
                if (book.getCid().equals(book2.getCid())) {
                    return true;
                }
            }
        } else {
            if (selectedItems == null) {
                return false;
            }
            // Only NoteBook entries are compared; notes in the same list are skipped.
            for (Parcelable item2 : selectedItems) {
                if (item2 instanceof NoteBook) {
                    NoteBook book2 = (NoteBook) item2;
                    if (book.getCid().equals(book2.getCid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Works like isBookSelected for notes, reading noteList or selectedItems depending on the same
     * flag.
     */
    private boolean isNoteSelected(Note note) {
        if (!useSelectedList) {
            if (noteList == null) {
                return false;
            }
            for (Note note2 : noteList) {
                if (note.getCid().equals(note2.getCid())) {
                    return true;
                }
            }
        } else {
            if (selectedItems == null) {
                return false;
            }
            for (Parcelable item : selectedItems) {
                if (item instanceof Note || item instanceof NoteInfo) {
                    Note note2 = (Note) item;
                    if (note.getCid().equals(note2.getCid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passed to each note row on every getView.
     */
    public void setFriendFlower(UserFlower friendFlower) {
        this.friendFlower = friendFlower;
    }

    public void setForceChoice(boolean forceChoice) {
        this.forceChoice = forceChoice;
    }

    public void setActionListener(NoteActionListener actionListener) {
        // Handed to each notebook row as its delete listener in bindBook.
        this.actionListener = actionListener;
    }

    public void setDataCallback(BaseDynamicHandler noteCallback) {
        this.noteCallback = noteCallback;
    }

    public void setCurrentBook(NoteBook currentBook) {
        this.currentBook = currentBook;

    }

    public void setSelectedItems(List<Parcelable> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Declares one callback per row action and item kind, plus onBatchCancel for leaving a batch
     * operation.
     */
    public interface NoteActionListener {

        // 打开笔记
        void onNoteOpen(Note note);

        // 打开笔记本
        void onBookOpen(NoteBook book);

        // 共享笔记
        void onNoteShare(Note note);

        // 共享笔记本
        void onBookShare(NoteBook book);

        // 移动笔记
        void onNoteMove(Note note);

        // 移动笔记本
        void onBookMove(NoteBook book);

        // 删除笔记
        void onNoteDelete(Note note);

        // 删除笔记本
        void onBookDelete(NoteBook book);

        //编辑笔记
        void onNoteInfo(NoteInfo noteInfo);

        //编辑笔记
        void onNoteEdit(Note note);

        //编辑笔记本
        void onBookEdit(NoteBook book);

        //重命令笔记本
        void onBookRename(NoteBook book);

        // 批量操作取消
        void onBatchCancel();
    }


    /**
     * Every callback is a no-op, so a caller can subclass this and override only the actions it
     * handles.
     */
    public static class EmptyNoteActionListener implements NoteActionListener {

        @Override
        public void onNoteOpen(Note note) {
        }

        @Override
        public void onBookOpen(NoteBook book) {
        }

        @Override
        public void onNoteShare(Note note) {
        }

        @Override
        public void onBookShare(NoteBook book) {
        }

        @Override
        public void onNoteMove(Note note) {
        }

        @Override
        public void onBookMove(NoteBook book) {
        }

        @Override
        public void onNoteDelete(Note note) {
        }

        @Override
        public void onBookDelete(NoteBook book) {
        }

        @Override
        public void onNoteInfo(NoteInfo noteInfo) {

        }

        @Override
        public void onNoteEdit(Note note) {
        }

        @Override
        public void onBookEdit(NoteBook book) {
        }

        @Override
        public void onBatchCancel() {
        }

        @Override
        public void onBookRename(NoteBook book) {

        }
    }
}
