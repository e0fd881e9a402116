package app.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.CourseQrCode;

/**
 * Shows a class's QR code with its invite code, class name and course name. The header holds the
 * names, the footer the save and share actions; each part can be hidden.
 */
public class QrCodeDialog extends Dialog {

    private CourseQrCode qrCode;
    private String clazzId;
    private String clazzName;
    private String courseName;
    private Course course;
    private boolean editable = true;
    private boolean showHeader = true;
    private boolean showFooter = true;
    private boolean saveEnabled = true;
    private boolean shareEnabled = true;
    private OnActionListener onActionListener;

    private ImageView qrImage;
    private TextView inviteCodeView;
    private TextView clazzNameView;
    private TextView courseNameView;
    private LinearLayout header;
    private LinearLayout footer;
    private Button saveButton;
    private Button shareButton;

    public QrCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        clazzNameView = new TextView(context);
        courseNameView = new TextView(context);
        header.addView(clazzNameView);
        header.addView(courseNameView);
        root.addView(header);

        qrImage = new ImageView(context);
        root.addView(qrImage);
        inviteCodeView = new TextView(context);
        root.addView(inviteCodeView);

        footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        saveButton = new Button(context);
        saveButton.setText("保存");
        shareButton = new Button(context);
        shareButton.setText("分享");
        View.OnClickListener actionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onAction();
                }
            }
        };
        saveButton.setOnClickListener(actionClick);
        shareButton.setOnClickListener(actionClick);
        footer.addView(saveButton);
        footer.addView(shareButton);
        root.addView(footer);
        setContentView(root);
    }

    @Override
    public void show() {
        super.show();
        bind();
    }

    /**
     * Puts the current values into the views; called on every show so later setters take effect.
     */
    private void bind() {
        if (qrImage == null) {
            return;
        }
        header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        footer.setVisibility(showFooter ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(saveEnabled ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(shareEnabled ? View.VISIBLE : View.GONE);
        clazzNameView.setText(clazzName);
        clazzNameView.setEnabled(editable);
        courseNameView.setText(courseName != null ? courseName : (course != null ? course.name : null));
        if (qrCode != null) {
            inviteCodeView.setText(qrCode.getInvitecode());
            Glide.with(getContext()).load(qrCode.getCls2dbcurl()).into(qrImage);
        }
    }

    public void setQrCode(CourseQrCode qrCode) {
        this.qrCode = qrCode;
        bind();
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
        bind();
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
        bind();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * Shows or hides both save and share.
     */
    public void setShowActions(boolean showActions) {
        this.showFooter = showActions;
    }

    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public interface OnActionListener {

        void onAction();
    }
}
