/*
 * Supplies a ViewPager with one video-list fragment per label, with a synthetic label always
 * placed first by setData. instantiateItem records each live fragment in fragmentInfos at its page
 * index and destroyItem nulls that slot, so getFragment returns the fragment currently shown for a
 * page, or null. Because getItemPosition always answers POSITION_NONE, each setData call makes the
 * pager drop and rebuild every page.
 */
package app.mainpage.video.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;
import com.elnoren.mobile.study.home.mainpage2.video.bean.ZhiVideoListParams;

import app.home.video.tab.ZhiVideoListFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoLabelPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Index i is page i; getCount, getItem and getPageTitle all read this list directly.
     */
    public List<VideoLabel> labels = new ArrayList<>();
    /**
     * Indexed by page position and may hold null slots; its size can exceed getCount after setData
     * shortens the labels.
     */
    public List<FragmentInfo> fragmentInfos = new ArrayList<>();

    public VideoLabelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Synthetic first label with uuid "-1", so once setData has run getCount is at least 1 even
     * for null or empty data.
     */
    private VideoLabel createAllLabel() {
        VideoLabel label = new VideoLabel();
        label.setUuid("-1");
        label.setTitle("全部");
        return label;
    }

    public Fragment getFragment(int position) {
        // Out-of-range positions and destroyed pages both give null.
        if (position < 0 || position >= fragmentInfos.size()) {
            return null;
        }

        FragmentInfo info = fragmentInfos.get(position);
        return info == null ? null : info.fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses set rather than remove so later slots keep their page index; the slot exists
        // because instantiateItem padded the list first.
        fragmentInfos.set(position, null);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment is built from a fixed id and the label's uuid, so page 0 always passes
        // "-1".
        return ZhiVideoListFragment.newInstance(
                ZhiVideoListParams.create4Main("3415a2ab-3b0f-49ab-861e-6df47be52596", labels.get(i).getUuid()));
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty string rather than null for an out-of-range position.
        if (position < 0 || labels == null || labels.size() <= position) {
            return "";
        }
        return labels.get(position).getTitle();
    }

    /**
     * 缓存fragment实例时，把可能为null的fragment也缓存到列表里，保持数组序号和位置一致
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pads with nulls up to the requested index; for example, position 3 on an empty list adds
        // four nulls, so set(3) below is valid.
        while (fragmentInfos.size() <= position) {
            fragmentInfos.add(null);
        }

        // Super may hand back a restored or retained fragment without calling getItem, so the
        // instance is taken from here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        FragmentInfo fragmentInfo = new FragmentInfo(fragment, position);
        fragmentInfos.set(position, fragmentInfo);
        return fragment;
    }

    public void setData(List<VideoLabel> data) {
        labels.clear();
        // 全部标签
        labels.add(createAllLabel());
        if (data != null) {
            labels.addAll(data);
        }
        // Together with POSITION_NONE, this rebuilds every page, including the one currently
        // shown.
        notifyDataSetChanged();
    }

    /**
     * 让ViewPager把当前页面当做新创建的，确保显示的页面数据完全来自新的设置
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Pairs a live fragment with the page index it was instantiated at.
     */
    public static class FragmentInfo {
        public Fragment fragment;
        public int position;

        public FragmentInfo(Fragment fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }
    }
}
