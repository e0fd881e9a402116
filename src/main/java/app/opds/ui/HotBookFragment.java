/*
 * Shows recommended book sections. A background BooksLoadTask hands over one Section per progress
 * update, and each one becomes a horizontal section view followed by a thin gray divider. The
 * trailing divider is dropped when loading ends. Book and section clicks, and the end of loading,
 * are passed to the host activity through HotBookListener. onCreateView must supply the inflater
 * and container, and onActivityCreated the sections list, before the task's callbacks use them.
 * onDestroy cancels the task, and each lifecycle override wraps its super call in tracing hooks.
 */
package app.opds.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartetor.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.view.NewBookView;
import com.gartetor.bookstore.view.TitleHorizonScrollView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseFragment;
import app.opds.model.BookItem;
import app.opds.model.Section;
import app.opds.task.BooksLoadTask;
import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoader2;
import app.async.TaskCallback;
import app.common.file.PathUtils;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.Md5Utils;
import app.util2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HotBookFragment extends BaseFragment implements NewBookView.OnBookViewClickListener, TitleHorizonScrollView.OnSectionClickListener {
    private NBSTraceUnit _nbs_trace;

    /**
     * One shared loader serves both the book covers and the section icons.
     */
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Sections already shown. Its size picks the divider color of the next section, so it is read
     * before the new section is added to it.
     */
    private List<Section> sections;
    private LinearLayout container;
    /**
     * The host activity, set in onAttach.
     */
    private HotBookListener listener;

    /**
     * A newly constructed fragment has no arguments, so an empty bundle is attached here.
     */
    public static HotBookFragment newInstance() {
        HotBookFragment fragment = new HotBookFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Each call replaces loadTask. onPreExecute empties both the list and the container, so a
     * reload starts from a blank screen.
     */
    public void loadHotBooks() {
        loadTask = new BooksLoadTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                sections.clear();
                container.removeAllViews();
            }

            @Override
            public void onUpdateProgress(Object data) {
                Section section = (Section) data;
                // The view is built before the section is stored, so addSectionView sees size 0
                // for the first section (yellow line), 1 for the second (green line), and 2 or
                // more afterwards (default color).
                addSectionView(section);
                sections.add(section);
            }

            @Override
            public void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onBooksLoaded();
                }

                // 移除最后一个分隔线ImageView
                if (container.getChildAt(container.getChildCount() - 1) instanceof ImageView) {
                    // With three sections the container holds six children, alternating section
                    // and divider, and index 5 is the divider removed here. In an empty container
                    // getChildAt(-1) yields null, the instanceof test fails and nothing is
                    // removed.
                    container.removeViewAt(container.getChildCount() - 1);
                }
            }
        });
        loadTask.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sections = new ArrayList<Section>();
        loadHotBooks();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement HotBookListener.
        listener = (HotBookListener) activity;
    }

    /**
     * Kept from onCreateView for later inflation in addSectionView, and null until then.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 注册fragment的生命周期回调
        NBSFragmentSession.fragmentOnCreateViewBegin(HotBookFragment.class.getName(), "com.gartetor.bookstore.ui.HotBookFragment", container);
        View view = inflater.inflate(R.layout.fragment_hotbook_list, null);
        this.inflater = inflater;
        // The container parameter shadows the field, so the field is assigned through this.
        this.container = (LinearLayout) view.findViewById(R.id.nContainer);

        // 结束fragment的生命周期回调
        NBSFragmentSession.fragmentOnCreateViewEnd(HotBookFragment.class.getName(), "com.gartetor.bookstore.ui.HotBookFragment");
        return view;
    }

    //后台线程加载任务
    private BooksLoadTask loadTask;

    @Override
    public void onDestroy() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The host activity must implement this; onAttach casts to it.
     */
    public interface HotBookListener {
        public void onBooksLoaded();

        public void onBookClicked(BookItem book);

        public void onSectionClicked(Section section);
    }

    /**
     * 动态加载布局推荐的书籍item
     *
     */
    private void addSectionView(Section section) {
        if (getActivity() == null || inflater == null) { //判断是否为空，以避免getActivity() 为空而导致崩溃
            return;
        }

        final TitleHorizonScrollView sectionView = (TitleHorizonScrollView) inflater.inflate(R.layout.book_store_listview, null);
        sectionView.getTvTitle().setText(section.title);
        if (sections.size() == 0) {
            sectionView.getLineDivider().setBackgroundColor(getResources().getColor(R.color.yellow_ed9f2f));
        } else if (sections.size() == 1) {
            sectionView.getLineDivider().setBackgroundColor(getResources().getColor(R.color.green_8dc033));
        }
        sectionView.setHotBookInfo(section);
        sectionView.setListener(this);


        // getActivity is checked again on each book, so books reached after the fragment detaches
        // are skipped.
        for (final BookItem book : section.books) {
            if (getActivity() == null) {
                continue;
            }
            final NewBookView bookView = (NewBookView) inflater.inflate(R.layout.book_store_hot_book_item, null);
            sectionView.getLlcontainer().addView(bookView);
            bookView.setOnBookViewClickListener(this);
            bookView.setBookInfo(book);

            // The cover cache path is keyed by the MD5 of the cover URL. The network is fetched
            // only when the path is non-empty and no file exists there; otherwise this loop loads
            // nothing.
            String cover = PathUtils.getCoverPath(
                    String.valueOf(Md5Utils.md5(book.getBookCover()))
            );
            if (!StringUtils3.isEmpty(cover) && !new File(cover).exists()) {
                imageLoader.loadImage(book.getBookCover(), new ImageLoadListener() {//根据网络获取图片

                    @Override
                    public void onComplete(String imageUrl, View view, Bitmap bitmap) {
                        // A null bitmap from a failed load leaves the cover view unchanged.
                        if (bitmap != null) {
                            bookView.getCoverView().setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }

        // The icon is used only when iconUrl is a URL. The disk copy at iconPath is tried first,
        // then the network.
        if (StringUtils3.isUrl(section.iconUrl)) {

            final String iconPath = PathUtils.getIconPath(section.iconUrl);
            Bitmap icon = imageLoader.loadBitmap(iconPath);
            if (icon != null) {
                sectionView.getBook_icon().setImageBitmap(icon);
            } else {

                imageLoader.loadImage(section.iconUrl, new ImageLoadListener() {

                    @Override
                    public void onComplete(String imageUrl, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            // Saving under iconPath lets loadBitmap find the icon on the next
                            // build without a download.
                            CommonUtils2.saveBitmapAsPng(bitmap, iconPath);
                            sectionView.getBook_icon().setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }

        container.addView(sectionView);
        // A divider follows every section; onPostExecute removes the last one.
        ImageView divider = new ImageView(getActivity());
        divider.setBackgroundResource(R.color.gray_b2b2b2);

        // The height is 1 raw pixel. The 12dp side margins are converted to pixels for the screen
        // density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(DensityUtils.dip2px(getActivity(), 12.0F), 0, DensityUtils.dip2px(getActivity(), 12.0F), 0);
        divider.setLayoutParams(lp);
        container.addView(divider);
    }

    @Override
    public void onBookViewClick(BookItem info) {
        if (listener != null) {
            if (info != null) {
                // Casts to BookInfo, which throws ClassCastException for any other BookItem.
                // Nothing happens when there is no listener or the item is null.
                listener.onBookClicked((BookInfo) info);
            }
        }
    }

    @Override
    public void onSectionClick(Section section) {
        if (listener != null) {
            // Ignored when no listener is attached or the section is null.
            if (section != null) {
                listener.onSectionClicked(section);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 开始fragment的生命周期回调
        NBSTraceEngine.startTracingInFragment(HotBookFragment.class.getName());
        super.onCreate(savedInstanceState);
        // 结束fragment的生命周期回调
        NBSFragmentSession.fragmentOnCreateEnd(HotBookFragment.class.getName());
    }

    @Override
    public void onPause() {
        // fragment的生命周期回调
        NBSFragmentSession.getInstance().fragmentSessionPause(HotBookFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // fragment的生命周期回调
        NBSFragmentSession.fragmentSessionResumeBegin(HotBookFragment.class.getName(), "com.gartetor.bookstore.ui.HotBookFragment");
        super.onResume();
        // 结束fragment的生命周期回调
        NBSFragmentSession.fragmentSessionResumeEnd(HotBookFragment.class.getName(), "com.gartetor.bookstore.ui.HotBookFragment");
    }

    @Override
    public void onStart() {
        // 开始fragment的生命周期回调
        NBSFragmentSession.getInstance().fragmentSessionStarted(HotBookFragment.class.getName(), "com.gartetor.bookstore.ui.HotBookFragment", this);
        super.onStart();
        // 结束fragment的生命周期回调
        NBSFragmentSession.fragmentStartEnd(HotBookFragment.class.getName(), "com.gartetor.bookstore.ui.HotBookFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // fragment的可见回调
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, HotBookFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
