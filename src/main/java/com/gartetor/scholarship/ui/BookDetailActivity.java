package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;

import app.base.lifecycle.BaseActivity;
import app.util2.CommonUtils2;

/**
 * 图书详情. Opened with the book found by the detail service ("type" 5 comes from a WeChat link):
 * "bookDetailUrlInfo" holds its reading links, "searchResultInfo" its title, ISBN and cover, and
 * "detailUrl" the service page it was read from. The detail is shown by DetailFragment, which
 * other screens may also page through.
 */
public class BookDetailActivity extends BaseActivity {

    /** Extras of a detail lookup by book number: the check code, the number and whether the query is appended. */
    public static final String EXTRA_D = "d";
    public static final String EXTRA_DX_NUMBER = "dxNumber";
    public static final String EXTRA_TAG = "tag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Fragment fragment = new DetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * One book: cover, title and ISBN, with buttons for its online reading link, its download link
     * and the detail page; a button shows only when its link is there.
     */
    public static class DetailFragment extends Fragment implements View.OnClickListener {

        public BookDetailUrlInfo urlInfo;
        public SearchResultInfo resultInfo;
        public String detailUrl;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_book_detail, container, false);
            Bundle args = getArguments();
            if (args != null) {
                urlInfo = args.getParcelable("bookDetailUrlInfo");
                Object result = args.get("searchResultInfo");
                if (result instanceof SearchResultInfo) {
                    resultInfo = (SearchResultInfo) result;
                }
                detailUrl = args.getString("detailUrl");
            }
            view.findViewById(R.id.btnLeft).setOnClickListener(this);
            TextView nameView = view.findViewById(R.id.tvBookName);
            TextView isbnView = view.findViewById(R.id.tvIsbn);
            ImageView coverView = view.findViewById(R.id.ivCover);
            if (resultInfo != null) {
                nameView.setText(resultInfo.getTitle());
                isbnView.setText(TextUtils.isEmpty(resultInfo.getIsbn()) ? "" : "ISBN " + resultInfo.getIsbn());
                CommonUtils2.loadImage(getActivity(), resultInfo.getCoverUrl(), coverView, R.drawable.default_cover_bg);
            } else {
                coverView.setImageResource(R.drawable.default_cover_bg);
            }
            bindLink(view.findViewById(R.id.btnRead), urlInfo == null ? null : urlInfo.getEpuburl());
            bindLink(view.findViewById(R.id.btnDownload), urlInfo == null ? null : urlInfo.getDownurl());
            bindLink(view.findViewById(R.id.btnDetailPage), detailUrl);
            return view;
        }

        private void bindLink(View button, String url) {
            button.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
            button.setTag(url);
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnLeft) {
                getActivity().onBackPressed();
                return;
            }
            String url = (String) v.getTag();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            if (resultInfo != null) {
                params.setTitle(resultInfo.getTitle());
            }
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }
}
