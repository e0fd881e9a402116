/*
 * Shows a mixed list of recommendation blocks and dynamic entries in a RecyclerView, sending each
 * item to one of five registered item providers by view type. Each item gets a type number from
 * its class and, for dynamic entries, from its type field. The library then matches that number
 * against the registered providers. The public setters act as a facade: each forwards one setting
 * to only the providers that use it, so callers configure this adapter rather than the providers.
 * The provider fields are filled during construction, so the setters may only run after the
 * constructor returns.
 */
package note.detail;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

import app.attachment.menu.BaseDynamicHandler;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicRecyclerAdapter extends MultipleItemRvAdapter<Parcelable, BaseViewHolder> {
    /**
     * Each delegate is assigned once in registerItemProvider and stays null until then. The
     * setters below use these fields without a null check.
     */
    public ShareDynamicAdapter recommendDelegate;
    public DynamicTopicViewBinder dataDelegate;
    public ImageDelegate imageDelegate;
    public DynamicSubjectDelegate commentDelegate;
    public DynamicItemHelper shareDelegate;


    /** 类型标识 */
    public static int typeRecommend = 200;
    /**
     * These codes are static but not final, so a reassignment anywhere changes what getViewType
     * returns for every instance.
     */
    public static int typeTwo = 300;
    public static int typeOne = 400;
    public static int typeThree = 500;
    public static int typeFour = 600;

    /**
     * The providers are set up through finishInitialize. Without it the delegate fields would stay
     * null and every setter would throw.
     */
    public DynamicRecyclerAdapter(@Nullable List<Parcelable> data) {
        super(data);
        finishInitialize();
    }

    /**
     * Creates each provider, keeps a reference in a field so the setters can reach it, and
     * registers it with the library's delegate.
     */
    @Override
    public void registerItemProvider() {
        recommendDelegate = new ShareDynamicAdapter();
        mProviderDelegate.registerProvider(recommendDelegate);
        dataDelegate = new DynamicTopicViewBinder();
        mProviderDelegate.registerProvider(dataDelegate);
        imageDelegate = new ImageDelegate();
        mProviderDelegate.registerProvider(imageDelegate);
        commentDelegate = new DynamicSubjectDelegate();
        mProviderDelegate.registerProvider(commentDelegate);
        shareDelegate = new DynamicItemHelper();
        mProviderDelegate.registerProvider(shareDelegate);
    }

    /** ========== 接口 start ========== **/
    //设置关键词
    public void setKeyword(String keyword){
        // The same keyword goes to two providers. The image, subject and item-helper providers do
        // not receive it.
        recommendDelegate.setSourceType(keyword);
        dataDelegate.setSearchKey(keyword);
    }
    //设置Url
    public void setUrl(String url) {
        // The url reaches four providers; shareDelegate is left out.
        recommendDelegate.setViewMode(url);
        dataDelegate.setType(url);
        imageDelegate.setUrl(url);
        commentDelegate.setKeyword(url);
    }
    //设置是否可编辑
    public void setEditable(boolean editable){
        recommendDelegate.setEditable(editable);
        dataDelegate.setCheckMode(editable);
        imageDelegate.setEditable(editable);
        commentDelegate.setShowCheckbox(editable);
    }

    //动态是否展示头部(可见: 动态不展示)
    public void setTitleVisible(boolean visible) {
        // The flag is passed on without inversion into a setter named for hiding, so true hides
        // the circle name.
        dataDelegate.setHideCircleName(visible);
    }
    //动态是否展示快捷分享(可见: 展示快捷分享)
    public void setShareVisible(boolean visible) {
        // Only this setter asks for a redraw itself; the others just store the value in the
        // providers.
        shareDelegate.setShareVisible(visible);
        this.notifyDataSetChanged();
    }
    //动态是否展示评论(可见: 展示评论)
    public void setCommentVisible(boolean visible) {
        recommendDelegate.setCompact(visible);
        dataDelegate.setCompact(visible);
    }
    //是否展示推荐头像
    public void setRecommendVisible(boolean visible) {
        recommendDelegate.setAddFriendEnabled(visible);
    }
    //是否置顶
    public void setPinned(boolean pinned) {
        recommendDelegate.setFollowEnabled(pinned);
    }
    //回调事件
    public void setFriendCallback(BaseDynamicHandler callback){
        recommendDelegate.setCallback(callback);
        dataDelegate.setCallback(callback);
    }

    public void setRecommendListener(ShareDynamicRecommendItemView.ShareRecommendListener listener){
        shareDelegate.setRecommendListener(listener);
    }

    public void setShareListener(DynamicItemHelper.ItemActionListener listener){
        shareDelegate.setItemActionListener(listener);
    }
    //初始化数据
    public void setDynamicData(ArrayList<DynamicDataInfo> dynamicBeans){
        // Both providers receive the same list reference.
        recommendDelegate.setDataList(dynamicBeans);
        dataDelegate.setDataList(dynamicBeans);
    }

    /** ========== 接口 end ========== **/

    @Override
    public int getViewType(Parcelable item) {
        // Recommendation lists get typeRecommend (200). Dynamic entries map type 1 to typeOne
        // (400), 2 to typeTwo (300), 3 to typeThree (500) and 4 to typeFour (600).
        if (item instanceof DynamicRecommendList){
            return typeRecommend;
        }else if (item instanceof DynamicDataInfo){//动态信息
            int type = ((DynamicDataInfo) item).getType();
            if (type == 1){
                return typeOne;
            }else if (type == 2){
                return typeTwo;
            }else if (type == 3) {
                return typeThree;
            } else if (type == 4) {
                return typeFour;
            }
        }
        // Any other class, or a dynamic entry whose type is outside 1 to 4 (for example 0 or 5),
        // falls through to typeTwo and is drawn like a type 2 entry.
        return typeTwo;
    }
}
