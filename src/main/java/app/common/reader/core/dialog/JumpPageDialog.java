package app.common.reader.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import app.common.reader.core.model.BookContext;

/**
 * Asks for a body text page number to go to; the hint shows the book's page range.
 */
public class JumpPageDialog {

    public interface Listener {
        void onJump(int pageNo);
    }

    private final Context context;
    private Listener listener;

    public JumpPageDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(BookContext bookContext) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(bookContext.getStartPage() + "-" + bookContext.getPageCount());
        new AlertDialog.Builder(context).setTitle("跳页").setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(text) && listener != null) {
                            try {
                                listener.onJump(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                // a number too long for a page is no page of the book
                            }
                        }
                    }
                })
                .show();
    }
}
