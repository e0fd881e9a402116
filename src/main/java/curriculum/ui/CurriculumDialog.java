/*
 * A dialog that collects a position text and an online teaching entry, then hands both to a
 * listener on confirm. In free-text mode (onlineMode false), the online field takes a typed
 * address. The text watcher checks that address as a URL, shows the tip for invalid input and
 * enables confirm only for a valid one. In online mode, the field cannot take focus, and tapping
 * it asks the listener to pick an online method; callers fill it through setClassInfo or
 * setOnlineAddress. setCurriculum only stores the curriculum, so refreshViews or setOnlineMode
 * must run afterwards to show its location and history icon.
 */
package curriculum.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.image3.LinkUtils;
import app.list.KeyboardUtils;

public class CurriculumDialog extends Dialog {

    public Context context ;


    public ImageView closeButton ;

    public EditText positionEdit ;

    public ImageView positionIcon ;

    public EditText onlineEdit ;

    public ImageView onlineIcon ;

    public Button confirmButton ;



    public TextView titleView ;

    public View onlineRow ;

    public TextView tipsView ;

    /**
     * Read only by refreshViews; assigning it does not touch any view by itself.
     */
    public Curriculum curriculum ;

    /**
     * Changed through setOnlineMode, which also refreshes the hint, focusability and icon to
     * match.
     */
    public boolean onlineMode = false ;

    /**
     * onPositionRequested comes from the position icon. onOnlineChosen comes from tapping an empty
     * online field in online mode, after which the dialog dismisses. onConfirm receives the raw
     * texts of both fields.
     */
    public interface CurriculumDialogListener {

        void onPositionRequested() ;

        void onOnlineChosen() ;

        void onConfirm(String position, String online) ;

    }

    /**
     * With no listener, the position icon does nothing, the online-mode tap only drops focus, and
     * confirm neither reports nor dismisses.
     */
    public CurriculumDialogListener listener ;


    public CurriculumDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context ;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_curriculum_view);
        closeButton = findViewById(R.id.iv_close) ;
        positionEdit = findViewById(R.id.et_position) ;
        positionIcon = findViewById(R.id.iv_position) ;
        onlineEdit = findViewById(R.id.et_online) ;
        onlineIcon = findViewById(R.id.iv_online) ;
        confirmButton = findViewById(R.id.btn_positive) ;
        titleView = findViewById(R.id.tv_title) ;
        tipsView = findViewById(R.id.tips) ;
        // The tip stays hidden until a typed address fails the URL check.
        tipsView.setVisibility(View.GONE);
        closeButton.setOnClickListener(clickListener);
        positionIcon.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        onlineEdit.setOnClickListener(clickListener);
        onlineIcon.setOnClickListener(clickListener);
        onlineRow = findViewById(R.id.rl_online) ;
        onlineRow.setOnClickListener(clickListener);
        // beforeTextChanged clears the hint on every edit, so the empty-text branch below calls
        // refreshViews to put the mode's hint back.
        onlineEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                onlineEdit.setHint("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    if (!onlineMode) {
                        // typed address: validate it as a link and show the tip when invalid
                        StringBuilder sb = new StringBuilder() ;
                        String regex = s.toString() ;
                        if (!regex.startsWith("http") && !regex.startsWith("https") && !regex.startsWith("ftp")) {
                            sb.append("http://") ;
                        }
                        sb.append(regex) ;
                        boolean httpAddr = LinkUtils.isUrl(sb.toString()) ;
                        if (httpAddr) {
                            tipsView.setVisibility(View.GONE);
                        } else {
                            tipsView.setVisibility(View.VISIBLE);
                        }
                        // Confirm is enabled only while the typed text passes the check. The
                        // filled background is removed because typed addresses are shown plain.
                        updateConfirmButton(httpAddr);
                        clearOnlineBackground();
                    } else {
                        // In online mode, text arrives from setClassInfo or setOnlineAddress, so
                        // it is shown with the filled background and confirm is always enabled.
                        applyOnlineBackground();
                        updateConfirmButton(true) ;
                    }
                    onlineEdit.setHint("");
                    onlineIcon.setImageResource(R.drawable.ic_curriculum_dialog_close);
                } else {
                    // An emptied field resets the tip, the arrow icon and the background.
                    // refreshViews also rewrites positionEdit when the curriculum has a non-empty
                    // location.
                    tipsView.setVisibility(View.GONE);
                    onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
                    clearOnlineBackground();
                    refreshViews();
                }
            }
        });
        positionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty position enables confirm; clearing the position does not disable
                // it again.
                if (s != null && s.length() > 0) {
                    updateConfirmButton(true);
                }
            }
        });
        refreshViews();
        // This must run after setOnClickListener, because View.setOnClickListener makes the view
        // clickable again. Confirm therefore starts disabled until one of the watchers enables it.
        updateConfirmButton(false);
    }

    private void clearOnlineBackground() {
        onlineEdit.setBackground(null);
        setOnlinePadding(0, 0) ;
    }

    /**
     * The filled background uses 10dp of side padding, while the cleared state uses none;
     * setOnlinePadding keeps the vertical padding at 5dp in both cases.
     */
    private void applyOnlineBackground() {
        onlineEdit.setBackgroundResource(R.drawable.bg_home_channel_f5f6f7);
        setOnlinePadding(10 , 10) ;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every clickable view and picks its branch by view identity. The
            // enter and exit instrumentation calls bracket the whole dispatch.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == closeButton) {
                dismiss();
            } else if (v == positionIcon) {
                if (listener != null) {
                    listener.onPositionRequested();
                }
            } else if (v == onlineIcon || v == onlineEdit || v == onlineRow) {
                // a filled online field is cleared on tap; otherwise choose or edit the online address
                if (onlineMode) {
                    // A tap on a filled online-mode field clears it, and the watcher then resets
                    // the hint and background. A tap on an empty field asks the listener to choose
                    // and closes the dialog.
                    onlineEdit.setFocusable(false);
                    if (listener != null) {
                        if (StringUtils2.isNotEmpty(onlineEdit.getText().toString())) {
                            onlineEdit.setText("");
                            onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
                        } else {
                            listener.onOnlineChosen();
                            dismiss();
                        }
                    }
                }else {
                    // In free-text mode, a tap focuses the field and opens the keyboard. A
                    // non-empty field is cleared, and an empty one gets its caret placed at the
                    // end.
                    onlineEdit.setFocusable(true);
                    onlineEdit.requestFocus();
                    KeyboardUtils.showSoftInput(onlineEdit);
                    if (StringUtils2.isNotEmpty(onlineEdit.getText().toString())) {
                        onlineEdit.setText("");
                        onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
                    } else {
                        onlineEdit.setSelection(onlineEdit.getText().length());
                    }
                }
            } else if (v == confirmButton) {
                if (listener != null) {
                    // Both values are passed exactly as typed, with no URL prefix added and no
                    // trimming.
                    listener.onConfirm(positionEdit.getText().toString(), onlineEdit.getText().toString());
                    dismiss();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public void setCurriculum(Curriculum curriculum) {
        this.curriculum = curriculum ;
    }

    private void setOnlinePadding(int left, int right) {
        // Side paddings are given in dp and converted to pixels for the current screen; top and
        // bottom stay fixed at 5dp.
        onlineEdit.setPadding(DisplayUtils.dp2px(getContext(), left)
                , DisplayUtils.dp2px(getContext(), 5)
                ,  DisplayUtils.dp2px(getContext(), right)
                ,DisplayUtils.dp2px(getContext(), 5)) ;
    }

    public void setListener(CurriculumDialogListener listener) {
        this.listener = listener ;
    }

    public void refreshViews() {
        if (curriculum != null) {
            // The history icon appears only when getHasLocationHistory returns exactly 1. An empty
            // stored location leaves whatever positionEdit already holds.
            if (curriculum.getHasLocationHistory() == 1) {
                positionIcon.setVisibility(View.VISIBLE);
            } else {
                positionIcon.setVisibility(View.GONE);
            }
            if (StringUtils2.isNotEmpty(curriculum.getLocation())) {
                positionEdit.setText(curriculum.getLocation());
            }
        }
        if (onlineMode) {
            onlineEdit.setHint("选择线上教学方式");
            // Making the field non-focusable in online mode sends taps to the click listener
            // instead of opening the keyboard; the arrow icon is shown only in this mode.
            onlineEdit.setFocusable(false);
            onlineIcon.setVisibility(View.VISIBLE);
        } else {
            onlineEdit.setFocusable(true);
            onlineEdit.setHint("输入线上学习地址");
            onlineIcon.setVisibility(View.GONE);
        }
    }

    public void setClassInfo(ElnoRenClass cxc) {
        if (cxc != null) {
            // Setting the text fires the online watcher, which in online mode enables confirm and
            // applies the background again. A null class only resets the icon and leaves any
            // existing text.
            onlineEdit.setText("示例教室(" + cxc.getQrcode() + ")");
            applyOnlineBackground() ;
            onlineIcon.setImageResource(R.drawable.ic_curriculum_dialog_close);
        }else {
            onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
        }
    }

    private void updateConfirmButton(boolean clickable) {
        // Clickability and background change together, so the button's look always matches whether
        // it reacts to taps.
        if (clickable) {
            confirmButton.setBackgroundResource(R.drawable.cloud_file_btn_down);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.cloud_file_ziping);
        }
    }

    public void setOnlineAddress(String address) {
        // Behaves like setClassInfo with the raw address as the text; an empty or null address
        // keeps the current text and only resets the icon.
        if (StringUtils2.isNotEmpty(address)) {
            onlineEdit.setText(address);
            applyOnlineBackground();
            onlineIcon.setImageResource(R.drawable.ic_curriculum_dialog_close);
        }else {
            onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
        }
    }

    public void setOnlineMode(boolean onlineMode) {
        // Refreshes at once, so the curriculum should already be set if its location and history
        // icon are wanted.
        this.onlineMode = onlineMode;
        refreshViews();
    }
}
