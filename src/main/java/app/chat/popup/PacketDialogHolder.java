/*
 * Looks up and keeps references to the views of a packet dialog layout, so callers can fill them
 * without repeated findViewById calls.
 */
package app.chat.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

public class PacketDialogHolder {
    public RelativeLayout mainLayout;
    public ImageView closeButton;

    public CircleImageView avatarView;
    public TextView userNameView;
    public TextView sendDescView;
    public TextView packetTitleView;
    public TextView packetTipView;
    public TextView moreInfoView;
    public ImageView openIcon;

    public RelativeLayout loadingLayout;
    public TextView loadingText;

    public PacketDialogHolder(View view) {
        this.mainLayout = (RelativeLayout) view.findViewById(R.id.vMain);
        this.closeButton = (ImageView) view.findViewById(R.id.btnClose);

        // These are searched inside vMain, so they must be its descendants, while the close button
        // and the loading views are looked up from the root view.
        this.avatarView = (CircleImageView) mainLayout.findViewById(R.id.iv_avatar);
        this.userNameView = (TextView) mainLayout.findViewById(R.id.tv_user_name);
        this.sendDescView = (TextView) mainLayout.findViewById(R.id.tv_send_desc);
        this.packetTitleView = (TextView) mainLayout.findViewById(R.id.tv_packet_title);
        this.packetTipView = (TextView) mainLayout.findViewById(R.id.tv_packet_tip_msg);
        this.moreInfoView = (TextView) mainLayout.findViewById(R.id.tv_more_info);
        this.openIcon = (ImageView) mainLayout.findViewById(R.id.iv_open);

        this.loadingLayout = (RelativeLayout) view.findViewById(R.id.viewLoading);
        // The loading text is looked up inside viewLoading.
        this.loadingText = (TextView) this.loadingLayout.findViewById(R.id.tvLoading);
    }
}
