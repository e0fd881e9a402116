/*
 * Attachment view that shows a cloud-drive file. It displays an icon chosen from the file, the
 * file's formatted size and its name, and a tap opens the file's detail screen through a
 * router-provided service. Both constructors inflate one layout and bind its child views before
 * anything else. bindAttachment then fills or hides those views, and resets listeners, each time
 * an attachment is bound. setupOrientation reapplies background and colours resolved through
 * ActivityResumeRegistry. contentView and longClickListener are inherited from ViewAttachment.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.FileSizeFormatter;
import app.main.mobile.theme.ActivityResumeRegistry;
import app.util2.StringUtils3;

public class ViewAttachmentCloudFile extends ViewAttachment {
    public Context context;
    public LayoutInflater inflater;
    public ImageView imageView;
    public TextView sizeView, contentView3, timeView;
    public View rlContainer;


    public ViewAttachmentCloudFile(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentCloudFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    private void initView(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        // Inflated with a null parent, so the layout root's own params are dropped and the
        // match-width, wrap-height params below apply instead.
        contentView = inflater.inflate(R.layout.view_attachment_cloud_file, null);
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        this.addView(contentView, p1);
        // Every other method reads these child fields, so they must be bound before bindAttachment
        // or setupOrientation runs.
        bindViews(contentView);

    }


    private void bindViews(View rootView) {
        imageView = (ImageView) rootView.findViewById(R.id.ivImage);
        sizeView = (TextView) rootView.findViewById(R.id.tvSize);
        contentView3 = (TextView) rootView.findViewById(R.id.tvContent);
        timeView = (TextView) rootView.findViewById(R.id.tvTime);
        rlContainer=rootView.findViewById(R.id.rlcontainer);
    }


    @Override
    public void bindAttachment(final Attachment attachment, boolean canLongClick) {
        // Only attachments of type 18 that carry cloud file data are shown. Anything else,
        // including a null attachment, hides the whole view and clears its listeners in the else
        // branch.
        if (attachment != null && attachment.getAttachmentType() == 18 && attachment.getAtt_dalnetia()!=null) {
            AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
            contentView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            int imageRes = DalneTiaFileHelper.getAttachmentIconRes(context,attDalneTiaFile);
            imageView.setImageResource(imageRes);
            // An empty size string hides the size line instead of showing a zero size.
            if (StringUtils3.isEmpty(attDalneTiaFile.getSize())) {
                sizeView.setVisibility(View.GONE);
            } else {
                // If parsing fails, the exception is printed and fileSize stays 0, so the line
                // still shows a formatted zero.
                double fileSize = 0;
                try {
                    fileSize = Double.parseDouble(attDalneTiaFile.getSize());
                } catch (Exception e) {
                   e.printStackTrace();
                }
                sizeView.setText(FileSizeFormatter.format(fileSize));
                sizeView.setVisibility(View.VISIBLE);
            }
            if (StringUtils3.isEmpty(attDalneTiaFile.getName())) {
                contentView3.setVisibility(View.GONE);
            } else {
                contentView3.setText(attDalneTiaFile.getName());
                contentView3.setVisibility(View.VISIBLE);
                // Single-line names use the larger text size
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Line count is only known after layout, which is why this runs in a
                        // posted Runnable rather than right after setText.
                        if (contentView3.getLineCount() == 1) {
                            contentView3.setTextSize(16);
                        } else {
                            contentView3.setTextSize(14);
                        }
                    }
                });
            }
            // Both the click and the long click are set only when long click is allowed; otherwise
            // listeners from earlier binds are cleared.
            if (canLongClick) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The instrumentation enter and exit calls bracket the handler body, so
                        // new click work belongs between them.
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        CloudParams cloudParams=new CloudParams();
                        // The attachment is captured from this bind and converted back to a cloud
                        // file only when tapped.
                        cloudParams.setDalneTiaFile(DalneTiaFileHelper.toDalneTiaFileFromAttachment(attachment));
                        ARouter.getInstance().navigation(IDalneTiaService.class).openDetail(context, cloudParams);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        if (longClickListener != null)
                            longClickListener.onContentLongClick();
                        NBSActionInstrumentation.onLongClickEventExit();
                        // Returning true consumes the long press, so no click follows it, even
                        // when no longClickListener is set.
                        return true;
                    }
                });
            } else {
                contentView.setOnClickListener(null);
                contentView.setOnLongClickListener(null);
            }
        } else {
            // Removing listeners keeps a hidden view from acting on an attachment from an earlier
            // bind.
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    /**
     * Resolves the container background and two text colours through ActivityResumeRegistry and
     * applies them. It needs the child views bound in initView.
     */
    public void setupOrientation() {
        rlContainer.setBackgroundResource(ActivityResumeRegistry.getDrawableRes(context,R.drawable.bg_circle_border_ff0099ff));
        contentView3.setTextColor(ActivityResumeRegistry.getColorValue(context,R.color.textcolor_black));
        sizeView.setTextColor(ActivityResumeRegistry.getColorValue(context,R.color.CommentTextColor2));
    }
}
