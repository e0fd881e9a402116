package app.attachment.convert;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.api.ApiUrls;
import app.mobile.attachment.convert.CataCategory;

/**
 * The current user's own replies ("my replies"), listed and searched like the reply-me list.
 */
public class ReplySearchFragment extends CataCategory {

    public static ReplySearchFragment newInstance(Bundle args) {
        ReplySearchFragment fragment = new ReplySearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String listUrl(String uid, int page, String keyword) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "uid", uid);
        ApiUrls.add(query, "page", page);
        ApiUrls.add(query, "pageSize", PAGE_SIZE);
        ApiUrls.add(query, "value", keyword);
        // path inferred, after "my-topics"
        return ApiUrls.url("my-replies", query);
    }

    @Override
    protected int titleRes() {
        return R.string.pcenter_myreply_title;
    }
}
