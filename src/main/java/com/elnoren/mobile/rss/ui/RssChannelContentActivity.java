package com.elnoren.mobile.rss.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.base.lifecycle.BaseActivity;
import app.imaging.GsonProvider;
import app.main.core.rss.data.ResourceDataManager;

/**
 * The articles of one channel, with a button to subscribe to the channel. The caller gets back
 * whether the channel is subscribed ("isAdded"), with its "position" and "channelInfo".
 */
public class RssChannelContentActivity extends BaseActivity implements ServiceConnection {

    private RssChannelInfo channelInfo;
    private int position;
    private final List<RssChannelItemInfo> articles = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView subscribeView;
    private View loadingView;
    private ResourceCloudService.CloudServiceBinder cloudService;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_channel_content);
        channelInfo = getIntent().getParcelableExtra("channelInfo");
        position = getIntent().getIntExtra("position", -1);
        if (channelInfo == null) {
            finish();
            return;
        }
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.tvTitle)).setText(channelInfo.getChannel());
        loadingView = findViewById(R.id.pbWait);
        subscribeView = findViewById(R.id.tvSubscribe);
        subscribeView.setOnClickListener(v -> toggleSubscription());
        updateSubscribeView();

        ListView listView = findViewById(R.id.lvArticles);
        adapter = new ArrayAdapter<>(this, R.layout.item_rss_channel_article, R.id.tvArticleTitle, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                openArticle(index);
            }
        });
        bindService(new Intent(this, ResourceCloudService.class), this, Context.BIND_AUTO_CREATE);
        loadArticles();
    }

    private boolean isSubscribed() {
        return channelInfo.getAddState() == 2 || ResourceDataManager.getInstance(this).isSubscribed(channelInfo.getUuid());
    }

    private void updateSubscribeView() {
        subscribeView.setText(isSubscribed() ? R.string.channel_subscribed : R.string.channel_subscribe);
    }

    private void toggleSubscription() {
        if (cloudService == null) {
            return;
        }
        if (isSubscribed()) {
            cloudService.unsubscribe(channelInfo);
            channelInfo.setAddState(0);
        } else {
            cloudService.subscribe(channelInfo, 1);
            channelInfo.setAddState(2);
        }
        updateSubscribeView();
    }

    /**
     * Reads {"result":1,"data":[{"id":..,"title":..},..]} for the channel in the background.
     */
    private void loadArticles() {
        loadingView.setVisibility(View.VISIBLE);
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "uuid", channelInfo.getUuid());
        ApiUrls.add(query, "resourceType", channelInfo.getResourceType());
        final String url = ApiUrls.url("channel-articles", query);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<RssChannelItemInfo> loaded = new ArrayList<>();
                try {
                    Bundle args = new Bundle();
                    args.putString(DataLoader.KEY_API_URL, url);
                    JSONObject json = new JSONObject(DataLoader.loadContent(args));
                    JSONArray data = json.optInt("result") == 1 ? json.optJSONArray("data") : null;
                    for (int i = 0; data != null && i < data.length(); i++) {
                        RssChannelItemInfo item = GsonProvider.getGson().fromJson(data.getJSONObject(i).toString(), RssChannelItemInfo.class);
                        if (item != null) {
                            item.setChnlUuid(channelInfo.getUuid());
                            loaded.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        articles.clear();
                        titles.clear();
                        for (RssChannelItemInfo item : loaded) {
                            articles.add(item);
                            titles.add(item.getTitle());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the article's page in the web viewer.
     */
    private void openArticle(int index) {
        RssChannelItemInfo item = articles.get(index);
        if (item.getLink() == null || item.getLink().length() == 0) {
            return;
        }
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(item.getLink());
        params.setTitle(item.getTitle());
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void finish() {
        if (channelInfo != null) {
            Intent data = new Intent();
            data.putExtra("isAdded", isSubscribed());
            data.putExtra("position", position);
            data.putExtra("channelInfo", channelInfo);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        if (channelInfo != null) {
            unbindService(this);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudService = (ResourceCloudService.CloudServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        cloudService = null;
    }
}
