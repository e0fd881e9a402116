package com.gartetor.bookstore.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.OpdsLibraryInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import app.base.lifecycle.BaseActivity;
import app.base.task.ApiRequest;
import app.util2.HttpUtils2;

/**
 * Results of a search in an OPDS library (extras "lib", "keyWord" encoded and "url", the library's search path
 * with one %s for the keyword): the library's search feed (Atom) is fetched and its books are listed.
 */
public class SearchOpdsResultActivity extends BaseActivity {

    private static final String REL_IMAGE = "http://opds-spec.org/image";
    private static final String REL_ACQUISITION = "http://opds-spec.org/acquisition";

    public TextView titleView;
    public TextView contentView;
    public ListView bookList;
    public final List<BookInfo> books = new ArrayList<>();
    public ArrayAdapter<BookInfo> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opds_search_result);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        bookList = findViewById(R.id.lvBooks);
        OpdsLibraryInfo lib = getIntent().getParcelableExtra("lib");
        if (lib != null) {
            titleView.setText(lib.getTitle());
        }
        String keyword = getIntent().getStringExtra("keyWord");
        if (keyword != null) {
            try {
                contentView.setText(URLDecoder.decode(keyword, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter = new ArrayAdapter<BookInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1, books) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                BookInfo book = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(book.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(book.getAuthor());
                return view;
            }
        };
        bookList.setAdapter(adapter);
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null && keyword != null) {
            new SearchTask().execute(String.format(url, keyword));
        }
    }

    /**
     * Fetches the search feed off the main thread and lists its books; says so when there are none.
     */
    private class SearchTask extends AsyncTask<String, Void, List<BookInfo>> {

        @Override
        protected List<BookInfo> doInBackground(String... urls) {
            String feedUrl = ApiRequest.resolveUrl(urls[0]);
            String feed = HttpUtils2.get(feedUrl);
            if (feed == null) {
                return null;
            }
            try {
                return parseFeed(feed, feedUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<BookInfo> result) {
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                contentView.setText(R.string.opds_search_failed);
            } else if (result.isEmpty()) {
                contentView.setText(R.string.opds_search_no_books);
            } else {
                books.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The books of an OPDS (Atom) feed: each entry's id, title, first author, cover image and acquisition link,
     * links resolved against the feed's address.
     */
    public static List<BookInfo> parseFeed(String feed, String feedUrl) throws Exception {
        List<BookInfo> result = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(feed));
        URI base = URI.create(feedUrl);
        BookInfo book = null;
        boolean inAuthor = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("entry".equals(name)) {
                    book = new BookInfo();
                } else if (book == null) {
                    continue;
                } else if ("author".equals(name)) {
                    inAuthor = true;
                } else if ("name".equals(name) && inAuthor && book.author == null) {
                    book.author = parser.nextText().trim();
                } else if ("title".equals(name)) {
                    book.title = parser.nextText().trim();
                } else if ("id".equals(name)) {
                    book.id = parser.nextText().trim();
                } else if ("link".equals(name)) {
                    String rel = parser.getAttributeValue(null, "rel");
                    String href = parser.getAttributeValue(null, "href");
                    if (href == null || rel == null) {
                        continue;
                    }
                    if (rel.equals(REL_IMAGE)) {
                        book.bookCover = base.resolve(href).toString();
                    } else if (rel.startsWith(REL_ACQUISITION) && book.detailUrl == null) {
                        book.detailUrl = base.resolve(href).toString();
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("author".equals(name)) {
                    inAuthor = false;
                } else if ("entry".equals(name) && book != null) {
                    result.add(book);
                    book = null;
                }
            }
        }
        return result;
    }
}
