/*
 * Lets the web page edit the title of a voice or video attachment. handle parses a JSON with
 * "attachment" and "title", and showTitleDialog fills a reusable CustomerDialog from it.
 * addLengthLimit attaches a watcher that keeps the text to 16 characters and enables OK only for
 * non-blank text. On OK, sendTitle returns the new title with the attachment's cid to the page.
 * The dialog and the main-thread handler are fields so the listeners can share them across calls.
 */
package app.web.protocol.audio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.R;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;
import app.util2.DensityUtils;
import app.swipeback.ResourceUtils;
import app.list.KeyboardUtils;
import app.attachment.AttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新视频或语音标题
 */

@Protocol(name = "CLIENT_EDITOR_CHANGE_MEDIA_TITLE")
public class EditMediaTitleProtocol extends BaseProtocol {
    /**
     * Created on first use and reused on later calls; the OK listener and the text watcher read
     * this field rather than a local.
     */
    public CustomerDialog editDialog;
    /**
     * Bound to the main looper so the delayed keyboard call runs on the UI thread.
     */
    public Handler mainHandler;

    public EditMediaTitleProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void handle(String title) {
        // Malformed JSON is printed and ignored; optString yields an empty string for a missing
        // key, so an absent attachment ends the call without a dialog.
        if (!StringUtils3.isEmpty(title)) {
            try {
                JSONObject jsonObject = new JSONObject(title);
                String attStr = jsonObject.optString("attachment");
                String tt = jsonObject.optString("title");
                if (!StringUtils3.isBlank(attStr)) {
                    Attachment att = AttachmentParser.parseAttachment(attStr);
                    if (att != null) {
                        showTitleDialog(att, tt);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showTitleDialog(final Attachment attachment, final String title) {
        if (attachment == null) {
            return;
        }
        // Voice and video prefill the field with the old title only when their titleEdited flag is
        // nonzero, otherwise it starts empty; any other type always prefills and leaves the dialog
        // title null.
        int type = attachment.getAttachmentType();
        String dialogTitle = null;
        String content = "";
        //26为语音附件，29为视频附件
        if (type == 26) {
            if (attachment.getAtt_voice().getTitleEdited() != 0) {
                content = title;
            }
            dialogTitle = activity.getString(R.string.voiceattachment_update_title);
        } else if (type == 29) {
            if (attachment.getAtt_video().getTitleEdited() != 0) {
                content = title;
            }
            dialogTitle = activity.getString(R.string.videoattachment_update_title);
        } else {
            content = title;
        }
        if (editDialog == null) {
            editDialog = new CustomerDialog(activity);
        }
        // OK does not dismiss on its own; the OK listener below dismisses after deciding whether
        // to send.
        editDialog.setDismissOnOk(false);
        editDialog.setTitleText(dialogTitle)
                .setContent(content)
                .setOkButton(com.elnoren.mobile.R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newTitle = editDialog.getContent();
                        // The title is sent only when it differs from the one the page passed in,
                        // so pressing OK unchanged just closes the dialog.
                        if (!StringUtils3.isEqual(newTitle, title)) {
                            sendTitle(newTitle, attachment);
                        }
                        editDialog.dismiss();
                    }
                })
                .setCancelButton(com.elnoren.mobile.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // An unedited voice or video title starts with OK disabled and grey; the length watcher
        // turns it back on once non-blank text is typed.
        if (type == 26) {
            if (attachment.getAtt_voice().getTitleEdited() == 0) {
                editDialog.getOkButton().setClickable(false);
                editDialog.getOkButton().setTextColor(activity.getResources().getColor(com.elnoren.mobile.R.color.normal_gray));
            }
        } else if (type == 29) {
            if (attachment.getAtt_video().getTitleEdited() == 0) {
                editDialog.getOkButton().setClickable(false);
                editDialog.getOkButton().setTextColor(activity.getResources().getColor(com.elnoren.mobile.R.color.normal_gray));
            }
        }
        addLengthLimit(editDialog.getContentEditText());
        editDialog.show();
        // On show, the field takes focus and, if the keyboard is not already up, the keyboard is
        // opened 100 ms later through the main handler.
        editDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                editDialog.getContentEditText().requestFocus();
                if (!KeyboardUtils.isKeyboardShown(activity)) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.showSoftInput(editDialog.getContentEditText());
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * onTextChanged stores the start and length of the latest edit, and afterTextChanged uses them
     * to drop the overflow from the inserted text while keeping the text after it. Example: 15
     * characters "abcdefghijklmno", paste "XYZ" at 5 gives 18; start+count is 8, which is under
     * 16, so addTxt is the 10 characters "fghijklmno". reTxt is the first 6, "abcdeX", giving 16
     * characters with the cursor at 6. The setText call fires the watcher again, but 16 is not
     * over the limit, so it stops there.
     */
    private void addLengthLimit(final EditText editText) {
        TextWatcher mTextWatcher = new TextWatcher() {
            public static final int MAX_LENGTH = 16;
            public int start;
            public int count;

            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (editDialog == null) {
                    return;
                }
                // Blank or whitespace-only text disables OK in the same grey used for an unedited
                // title.
                if (s == null || StringUtils3.isBlank(s.toString())) {
                    editDialog.getOkButton().setClickable(false);
                    editDialog.getOkButton().setTextColor(activity.getResources().getColor(com.elnoren.mobile.R.color.normal_gray));
                } else {
                    editDialog.getOkButton().setClickable(true);
                    editDialog.getOkButton().setTextColor(activity.getResources().getColor(com.elnoren.mobile.R.color.normal_blue));
                    if (text.length() > MAX_LENGTH) {
                        String addTxt = "";
                        // When the edit ended at or past the limit there is nothing after it to
                        // keep, so the text is simply cut to its first 16 characters.
                        if (start + count < MAX_LENGTH) {
                            addTxt = text.substring(start + count);
                        }
                        String reTxt = text.substring(0, MAX_LENGTH - addTxt.length());
                        editDialog.getContentEditText().setText(reTxt + addTxt);
                        editDialog.getContentEditText().setSelection(reTxt.length());
                        // createToast sets bottom gravity, and it is overridden here to centre the
                        // warning.
                        Toast toast = createToast(activity, "最多输入16个字");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                this.start = start;
                this.count = count;
            }
        };
        editText.addTextChangedListener(mTextWatcher);
    }

    /**
     * Sends {"title", "cid"} to the page through sendResult; a JSON error is printed and nothing
     * is sent.
     */
    private void sendTitle(String title, Attachment att) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", title);
            jsonObject.put("cid", att.getCid());
            sendResult(NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a toast from a plain TextView with the bg_toast drawable, 12/10 dp padding and a
     * width capped at the screen width minus 40 dp.
     */
    private Toast createToast(Context context, String msg) {
        Toast mToast = new Toast(context);
        mToast.setGravity(Gravity.BOTTOM, 0, 100);

        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setBackgroundResource(ResourceUtils.getResourceId(context, "drawable", "bg_toast"));
        tv.setTextSize(14);
        tv.setPadding(DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 10), DensityUtils.dpToPx(context, 12), DensityUtils.dpToPx(context, 10));
        tv.setTextColor(Color.WHITE);
        tv.setMaxWidth(DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 40));
        tv.setGravity(Gravity.CENTER);
        mToast.setView(tv);
        mToast.setDuration(Toast.LENGTH_SHORT);
        return mToast;
    }
}
