package app.attachment.menu;

import android.content.Context;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The attachments an editor (notice, reply, forward) is putting together. Picked items of any
 * kind (notes, groups, files, ...) are turned into attachments by a callback; the items are kept
 * per kind, so a picker can be opened again with its selection, and binding a kind again replaces
 * the attachments made from it. A bound AttachmentViewLayout shows the list.
 */
public class AttachmentManager {

    /**
     * Turns one picked item into attachments. The item's kind is told by one of getType,
     * getItemClass or getDataClass (whichever the caller overrides); without it the item's own
     * class is used.
     */
    public interface AttachmentConvertCallback<T> {
        List<Attachment> convert(T item);

        default Class<T> getType() {
            return getItemClass();
        }

        default Class<T> getItemClass() {
            return getDataClass();
        }

        default Class<T> getDataClass() {
            return null;
        }
    }

    /**
     * Told whenever the list of attachments changes.
     */
    public interface ActionListener {
        void onAction();
    }

    private final Context context;
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private final Map<Class<?>, List<Object>> itemsByKind = new LinkedHashMap<>();
    private final Map<Class<?>, List<Attachment>> attachmentsByKind = new LinkedHashMap<>();
    private AttachmentViewLayout attachmentView;
    private ActionListener actionListener;
    private boolean changed;

    public AttachmentManager(Context context) {
        this.context = context;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void bindView(AttachmentViewLayout view) {
        this.attachmentView = view;
        refresh();
    }

    // ------------------------------------------------------------------ adding

    private <T> Class<?> kindOf(T item, AttachmentConvertCallback<T> callback) {
        Class<T> kind = callback.getType();
        if (kind != null) {
            return kind;
        }
        return item == null ? Object.class : item.getClass();
    }

    private <T> void convertInto(T item, AttachmentConvertCallback<T> callback) {
        Class<?> kind = kindOf(item, callback);
        List<Object> items = itemsByKind.get(kind);
        if (items == null) {
            items = new ArrayList<>();
            itemsByKind.put(kind, items);
        }
        items.add(item);
        List<Attachment> made = callback.convert(item);
        if (made == null) {
            return;
        }
        List<Attachment> ofKind = attachmentsByKind.get(kind);
        if (ofKind == null) {
            ofKind = new ArrayList<>();
            attachmentsByKind.put(kind, ofKind);
        }
        for (Attachment attachment : made) {
            if (attachment != null && !attachments.contains(attachment)) {
                attachments.add(attachment);
                ofKind.add(attachment);
            }
        }
    }

    private void onChanged(boolean notify) {
        changed = true;
        if (attachmentView != null) {
            attachmentView.setAttachmentList(attachments);
        }
        if (notify && actionListener != null) {
            actionListener.onAction();
        }
    }

    /**
     * Converts the items and appends their attachments.
     */
    public <T> void addItems(List<T> items, AttachmentConvertCallback<T> callback) {
        if (items == null || callback == null) {
            return;
        }
        for (T item : items) {
            convertInto(item, callback);
        }
        onChanged(true);
    }

    public <T> void insertItems(List<T> items, AttachmentConvertCallback<T> callback) {
        addItems(items, callback);
    }

    public <T> void addConvertedList(List<T> items, AttachmentConvertCallback<T> callback) {
        addItems(items, callback);
    }

    public <T> void appendConverted(List<T> items, AttachmentConvertCallback<T> callback) {
        addItems(items, callback);
    }

    /**
     * Converts one item and appends its attachments.
     */
    public <T> void addItem(T item, AttachmentConvertCallback<T> callback) {
        if (callback == null) {
            return;
        }
        convertInto(item, callback);
        onChanged(true);
    }

    public <T> void addConverted(T item, AttachmentConvertCallback<T> callback) {
        addItem(item, callback);
    }

    public <T> void convertAndAttach(T item, AttachmentConvertCallback<T> callback) {
        addItem(item, callback);
    }

    public <T> void queue(T item, AttachmentConvertCallback<T> callback) {
        addItem(item, callback);
    }

    public <T> void attach(T item, AttachmentConvertCallback<T> callback) {
        addItem(item, callback);
    }

    public <T> void setAttachment(T item, AttachmentConvertCallback<T> callback) {
        addItem(item, callback);
    }

    private void dropKind(Class<?> kind) {
        itemsByKind.remove(kind);
        List<Attachment> old = attachmentsByKind.remove(kind);
        if (old != null) {
            attachments.removeAll(old);
        }
    }

    /**
     * Makes the items the whole selection of their kind: attachments made earlier from that kind
     * are dropped, and the new items are converted and appended.
     */
    public <T> void bindItems(List<T> items, AttachmentConvertCallback<T> callback) {
        if (callback == null) {
            return;
        }
        Class<T> kind = callback.getType();
        if (kind != null) {
            dropKind(kind);
        } else if (items != null) {
            for (T item : items) {
                dropKind(kindOf(item, callback));
            }
        }
        if (items != null) {
            for (T item : items) {
                convertInto(item, callback);
            }
        }
        onChanged(true);
    }

    // ------------------------------------------------------------------ reading

    /**
     * A copy of all attachments, typed as the caller needs (every Attachment is Parcelable).
     */
    @SuppressWarnings("unchecked")
    public <T extends Parcelable> ArrayList<T> getAttachments() {
        return (ArrayList<T>) new ArrayList<Parcelable>(attachments);
    }

    public ArrayList<Attachment> getAll() {
        return new ArrayList<>(attachments);
    }

    public ArrayList<Attachment> takeAttachments() {
        return getAll();
    }

    public ArrayList<Attachment> takeQueued() {
        return getAll();
    }

    public ArrayList<Attachment> getConverted() {
        return getAll();
    }

    public ArrayList<Attachment> getConvertedAttachments() {
        return getAll();
    }

    /**
     * The attachments of one attachment type (Attachment.getAttachmentType()).
     */
    public ArrayList<Attachment> getAttachments(Class<?> cls, int type) {
        ArrayList<Attachment> list = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentType() == type) {
                list.add(attachment);
            }
        }
        return list;
    }

    public ArrayList<Attachment> getAttachmentsOfType(Class<?> cls, int type) {
        return getAttachments(cls, type);
    }

    /**
     * The notes and notebooks picked so far, for opening the note picker with them selected.
     */
    public ArrayList<Parcelable> getSelectedNotes() {
        ArrayList<Parcelable> selected = new ArrayList<>();
        for (List<Object> items : itemsByKind.values()) {
            for (Object item : items) {
                if (item instanceof Note || item instanceof NoteBook) {
                    selected.add((Parcelable) item);
                }
            }
        }
        return selected;
    }

    public ArrayList<Parcelable> getSelected() {
        return getSelectedNotes();
    }

    public ArrayList<Parcelable> getSelectedItems() {
        return getSelectedNotes();
    }

    public ArrayList<Parcelable> getSelectState() {
        return getSelectedNotes();
    }

    public ArrayList<Parcelable> getUid() {
        return getSelectedNotes();
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean hasChanged() {
        return changed;
    }

    // ------------------------------------------------------------------ state

    /**
     * Shows the list again in the bound view and tells the listener.
     */
    public void refresh() {
        refresh(true);
    }

    public void refresh(boolean notify) {
        if (attachmentView != null) {
            attachmentView.setAttachmentList(attachments);
        }
        if (notify && actionListener != null) {
            actionListener.onAction();
        }
    }

    /**
     * Forgets every item and attachment.
     */
    public void reset() {
        attachments.clear();
        itemsByKind.clear();
        attachmentsByKind.clear();
        changed = false;
        refresh(false);
    }

    public void flush() {
        reset();
    }
}
