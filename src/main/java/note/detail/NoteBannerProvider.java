/*
 * Renders one banner row in a multi-type list. When the banner has an image URL, the row shows the
 * image and hides the fallback text; otherwise it shows a fixed recommendation tip. convert casts
 * each item to Banner and hands it to bindBanner, which also wires a tap on the image to open the
 * banner's link in a web view.
 */
package note.detail;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.media.image.ImageLoader2;
import app.common.util.StringUtils;
import app.image3.WebViewLauncher;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.BaseViewHolder;

public class NoteBannerProvider extends BaseItemProvider<Parcelable,
        BaseViewHolder> {

    @Override
    public int layout() {
        return R.layout.item_note_banner;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        // The cast assumes the adapter routes only Banner items to this provider's view type; any
        // other Parcelable type would throw ClassCastException here.
        bindBanner((Banner) item, helper, position);
    }

    @Override
    public int viewType() {
        // The adapter picks a provider by this value, so it has to differ from the view types of
        // the other providers registered on the same adapter.
        return 800;
    }


    public void bindBanner(final Banner banner, BaseViewHolder baseViewHolder, int position) {
        ImageView imageView = baseViewHolder.getView(R.id.ivBanner);
        TextView tvBanner = baseViewHolder.getView(R.id.tvBanner);
        // A null banner and a banner with an empty image URL both fall to the text branch.
        if (banner != null && !TextUtils.isEmpty(banner.getImgUrl())) {
            imageView.setVisibility(View.VISIBLE);
            tvBanner.setVisibility(View.GONE);
            ImageLoader2.loadImage(mContext, banner.getImgUrl(), imageView,
                    R.drawable.bg_img_default, R.drawable.bg_img_default);
        } else {
            imageView.setVisibility(View.GONE);
            tvBanner.setVisibility(View.VISIBLE);
            tvBanner.setText(R.string.note_detail_recommend_tip);
        }
        // The null and empty-link test runs at click time, so a tap with no link does nothing. In
        // the text branch the image is GONE and cannot be tapped.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (banner != null && !StringUtils.isEmpty(banner.getImgLink())) {
                    WebViewLauncher.openUrl(mContext, banner.getImgLink());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
