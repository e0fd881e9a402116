/*
 * Renders one DynamicDataInfo card in a multi-type list, which picks this provider through
 * DynamicRecyclerAdapter.typeThree. convert passes matching items to bindDynamicInfo, which fills
 * in the title, summary, creator, avatar, images and a tag based on the item's type and the
 * keyword given to setKeyword. When setShowCheckbox(true) is active, each card shows a checkbox
 * whose state is kept in selectedItems, so the ticks outlast view recycling, and switching the
 * mode off empties that set.
 */
package note.detail;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.TextHighlighter;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class DynamicSubjectDelegate extends BaseItemProvider<Parcelable, BaseViewHolder> {



    @Override
    public int layout() {
        return R.layout.item_share_dynamic_subject_new;
    }

    @Override
    public int viewType() {
        return DynamicRecyclerAdapter.typeThree;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable data, int position) {
        // Any other Parcelable that reaches this provider is left unbound.
        if (data instanceof DynamicDataInfo) {
            bindDynamicInfo(helper, data);
        }
    }

    public boolean showCheckbox = false;
    public String keyword = "";
    /**
     * Backed by an IdentityHashMap, so membership is by object reference: an equal but distinct
     * DynamicDataInfo instance, such as one from reloaded data, counts as unticked.
     */
    private final Set<DynamicDataInfo> selectedItems =
            Collections.newSetFromMap(new IdentityHashMap<DynamicDataInfo, Boolean>());

    public void setShowCheckbox(boolean showCheckbox) {
        // Rows already on screen show the new mode only after they are bound again.
        this.showCheckbox = showCheckbox;
        // Leaving selection mode drops the ticks, as the list's selection is dropped.
        if (!showCheckbox) {
            selectedItems.clear();
        }
    }

    public void bindDynamicInfo(BaseViewHolder helper2, Parcelable data) {
        final DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) data;
        final DynamicSubject subject = dynamicDataInfo.getData();
        final TextView tvRecommend = helper2.getView(R.id.tvRecommend);
        TextView tv_note_title = helper2.getView(R.id.tv_note_title);
        TextView tv_note_content = helper2.getView(R.id.tv_note_content);
        TextView tv_creator = helper2.getView(R.id.tv_creator);
        // BaseViewHolder.setGone(id, visible) shows the view when the flag is true and sets it to
        // GONE otherwise, so the checkbox appears only in selection mode.
        if (showCheckbox) {
            helper2.setGone(R.id.cb_selected, true);
        } else {
            helper2.setGone(R.id.cb_selected, false);
        }
        CheckBox checkBox = helper2.getView(R.id.cb_selected);
        // Restores this item's tick on every bind, because the CheckBox may be a recycled one that
        // still shows a previous item's state.
        checkBox.setChecked(selectedItems.contains(dynamicDataInfo));

       checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
        DynamicItemImageAndVideoLayout vgImages = helper2.getView(R.id.vg_images);
        // The tag text is reset on each bind because the keyword "1" branch below may have changed
        // it on a recycled view.
        tvRecommend.setText("推荐");
        int subjectType = dynamicDataInfo.getType();
        CircleImageView gaAvatar = helper2.getView(R.id.ga_avatar);
        // Type 4 hides the avatar. Every other type shows it, but only type 3 loads an image into
        // it below.
        if (subjectType == 4) {
            gaAvatar.setVisibility(View.GONE);
        } else {
            gaAvatar.setVisibility(View.VISIBLE);
        }
        List<TopicImage> imgs = subject.getImgs();
        vgImages.setItems(imgs, null);

        // Without images the text gets more room: 3 title lines and 5 content lines, against 2 and
        // 3 when images are shown.
        if (imgs == null || imgs.isEmpty()) {
            // 表示没有图片或者附件
            tv_note_title.setMaxLines(3);
            tv_note_content.setMaxLines(5);
        } else {
            tv_note_title.setMaxLines(2);
            tv_note_content.setMaxLines(3);
        }

        // Type 3 shows the magname as creator, and all other types show the resource title there.
        if (subjectType == 3) {
            tv_creator.setText(subject.getMagname());
        } else {
            tv_creator.setText(subject.getResTitle());
        }
        tv_creator.setVisibility(View.VISIBLE);
        if (subjectType == 3) {
            loadAvatar(subject.getResLogo(), gaAvatar);
        }
        String summary = subject.getSummary();
        //设置标题
        if (subjectType == 3) {
            // Only type 3 shows a title, and an empty resource title hides the view so no blank
            // line is left.
            String resTitle = subject.getResTitle();
            if (StringUtils3.isEmpty(resTitle)) {
                tv_note_title.setVisibility(View.GONE);
            } else {
                tv_note_title.setVisibility(View.VISIBLE);
                TextHighlighter.setText(tv_note_title, resTitle);
            }
        } else {
            tv_note_title.setVisibility(View.GONE);
        }
        // This listener records the click and stores the item's checked state.
        helper2.getView(R.id.cb_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A CheckBox has already toggled when onClick runs, so isChecked gives the new
                // state. The listener is replaced on every bind and captures this bind's item, so
                // a recycled box updates the right entry.
                if (((CheckBox) v).isChecked()) {
                    selectedItems.add(dynamicDataInfo);
                } else {
                    selectedItems.remove(dynamicDataInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Content follows the same rule as the title: it is shown only for type 3 with a non-empty
        // summary.
        if (subjectType == 3) {
            if (TextUtils.isEmpty(summary)) {
                tv_note_content.setVisibility(View.GONE);
            } else {
                tv_note_content.setVisibility(View.VISIBLE);
                TextHighlighter.setText(tv_note_content, summary);
            }
        } else {
            tv_note_content.setVisibility(View.GONE);
        }
        // Keyword "1" relabels the tag for items whose isActivity is 1. The keyword "12" check
        // runs after it and hides the tag whatever was set before.
        if (StringUtils3.isEqual(keyword, "1") && dynamicDataInfo.getIsActivity() == 1) {
            tvRecommend.setVisibility(View.VISIBLE);
            tvRecommend.setText("活动");
        }
        if (StringUtils3.isEqual(keyword, "12")) {
            tvRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * Read only at bind time, so visible rows keep their old tag until they are rebound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    /**
     * 加载头像
     */
    private void loadAvatar(String url, ImageView imageView) {
        // 显示头像
        CommonUtils2.loadImage(mContext, url, imageView, com.gartetor.R.drawable.icon_user_head_portrait);
    }

}
