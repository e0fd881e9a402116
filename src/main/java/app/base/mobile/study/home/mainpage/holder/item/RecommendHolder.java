package app.base.mobile.study.home.mainpage.holder.item;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.media.image.ImageLoader2;
import study.home.mainpage.holder.BaseRecommendHolder;

/**
 * One recommended resource: cover, title, source and praise count, with a more button. A tap on
 * the row itself goes to the list's item click listener.
 */
public class RecommendHolder extends BaseRecommendHolder implements View.OnClickListener {
    public ImageView coverView;
    public TextView titleView;
    public TextView sourceView;
    public TextView praiseView;
    public ImageView moreView;
    public RecommendData data;

    public RecommendHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.iv_cover);
        titleView = itemView.findViewById(R.id.tv_title);
        sourceView = itemView.findViewById(R.id.tv_source);
        praiseView = itemView.findViewById(R.id.tv_praise);
        moreView = itemView.findViewById(R.id.iv_more);
        sourceView.setOnClickListener(this);
        praiseView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    @Override
    public void bind(RecommendData data) {
        this.data = data;
        titleView.setText(data.getTitle());
        // 已看过的资源标题置灰
        boolean unread = exposureFilter == null || exposureFilter.shouldExpose(data);
        titleView.setTextColor(unread ? Color.parseColor("#333333") : Color.parseColor("#999999"));

        Resource resource = data.getResource();
        String source = resource == null ? null : resource.getCataName();
        sourceView.setText(source);
        sourceView.setVisibility(TextUtils.isEmpty(source) ? View.GONE : View.VISIBLE);

        praiseView.setText(String.valueOf(data.getPraiseCount()));
        praiseView.setSelected(data.getIsPraise() == RecommendData.PRAISE_YES);

        String cover = resource == null ? null : resource.getCoverImg();
        if (TextUtils.isEmpty(cover)) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(itemView.getContext(), cover, coverView);
        }
    }

    @Override
    public void onClick(View v) {
        if (dataListener == null || data == null) {
            return;
        }
        if (v == sourceView) {
            dataListener.onSourceClick(data);
        } else if (v == praiseView) {
            dataListener.onPraiseClick(data);
        } else if (v == moreView) {
            dataListener.onMoreClick(v, data);
        }
    }
}
