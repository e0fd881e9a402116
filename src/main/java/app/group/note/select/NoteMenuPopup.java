package app.group.note.select;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;

import app.util2.DensityUtils;

/**
 * The "more" menus of the note lists: the root list, an opened notebook (MenuListener) and the
 * recycle bin (NoteMenuListener). Each item closes the popup, then calls its listener method.
 */
public class NoteMenuPopup {

    public interface MenuListener {
        void onForwardNoteBook();

        void onSelectNotes();

        void onBatchEdit();

        void onCreateTemplate();

        void onSubject();

        void onCreateNote();

        void onEditNoteBook();

        void onEditCurrentNoteBook();

        void onSortNotes();

        void onShareNoteBook();

        void onRenameNoteBook();

        void onDeleteNoteBook();
    }

    public interface NoteMenuListener {
        void onClearAll();

        void onOpenSelector();

        void onNoteBatch();

        void onCreateNotebook();

        void onNewNote();

        void onRecycleBin();

        void onMoveBook();

        void onShareBook();

        void onSubscribeBook();

        void onSynchronize();

        void onSettings();

        void onCancel();
    }

    public MenuListener menuListener;
    public NoteMenuListener listener;
    public PopupWindow popupWindow;
    public LinearLayout container;

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setListener(NoteMenuListener listener) {
        this.listener = listener;
    }

    /**
     * 笔记首页的菜单:新建笔记、新建模板,有内容时可选择和批量编辑
     */
    public PopupWindow createRootMenu(Activity activity, boolean hasItems) {
        init(activity);
        addItem(activity, R.string.note_menu_create_note, new Runnable() {
            @Override
            public void run() {
                menuListener.onCreateNote();
            }
        });
        addItem(activity, R.string.note_menu_create_template, new Runnable() {
            @Override
            public void run() {
                menuListener.onCreateTemplate();
            }
        });
        if (hasItems) {
            addSelectionItems(activity);
        }
        return popupWindow;
    }

    /**
     * 笔记本内的菜单
     *
     * @param canForward 可转发笔记本
     * @param canEdit    可编辑笔记本
     * @param topLevel   一级笔记本(编辑时没有上级笔记本)
     */
    public PopupWindow createNoteBookMenu(Activity activity, boolean canForward, boolean canEdit,
                                          final boolean topLevel, NoteBook noteBook, boolean hasItems) {
        init(activity);
        addItem(activity, R.string.note_menu_create_note, new Runnable() {
            @Override
            public void run() {
                menuListener.onCreateNote();
            }
        });
        if (canForward) {
            addItem(activity, R.string.note_menu_forward_notebook, new Runnable() {
                @Override
                public void run() {
                    menuListener.onForwardNoteBook();
                }
            });
            if (noteBook != null && hasItems) {
                addItem(activity, R.string.note_menu_subject, new Runnable() {
                    @Override
                    public void run() {
                        menuListener.onSubject();
                    }
                });
            }
        }
        if (canEdit) {
            addItem(activity, R.string.note_menu_edit_notebook, new Runnable() {
                @Override
                public void run() {
                    if (topLevel) {
                        menuListener.onEditCurrentNoteBook();
                    } else {
                        menuListener.onEditNoteBook();
                    }
                }
            });
        }
        if (hasItems) {
            addSelectionItems(activity);
        }
        return popupWindow;
    }

    /**
     * 回收站的菜单:清空、选择、取消
     */
    public PopupWindow create(Activity activity) {
        init(activity);
        addItem(activity, R.string.note_menu_clear_all, new Runnable() {
            @Override
            public void run() {
                listener.onClearAll();
            }
        });
        addItem(activity, R.string.note_menu_select, new Runnable() {
            @Override
            public void run() {
                listener.onOpenSelector();
            }
        });
        addItem(activity, R.string.note_menu_cancel, new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
        return popupWindow;
    }

    private void addSelectionItems(Activity activity) {
        addItem(activity, R.string.note_menu_select, new Runnable() {
            @Override
            public void run() {
                menuListener.onSelectNotes();
            }
        });
        addItem(activity, R.string.note_menu_batch_edit, new Runnable() {
            @Override
            public void run() {
                menuListener.onBatchEdit();
            }
        });
    }

    private void init(Activity activity) {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    private void addItem(Activity activity, int textRes, final Runnable action) {
        TextView item = new TextView(activity);
        int padding = DensityUtils.dp2px(activity, 12);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(0xff333333);
        item.setTextSize(15);
        item.setText(textRes);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (menuListener != null || listener != null) {
                    action.run();
                }
            }
        });
        container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
