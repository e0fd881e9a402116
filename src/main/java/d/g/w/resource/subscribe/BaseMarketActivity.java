package d.g.w.resource.subscribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;

/**
 * A subscription market (apps, newspapers, RSS): a title bar over the market's page, which the
 * subclass supplies through {@link #createPagerAdapter(FragmentManager)}.
 */
public abstract class BaseMarketActivity extends BaseActivity {

    public TextView titleView;
    /** The button on the right of the title bar; markets that have nothing to offer there hide it. */
    public View rightButton;
    public View forwardButton;
    public ViewPager viewPager;

    public abstract MarketPagerAdapter<?> createPagerAdapter(FragmentManager supportFragmentManager);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        injectViews();
        viewPager.setAdapter(createPagerAdapter(getSupportFragmentManager()));
    }

    public void injectViews() {
        titleView = findViewById(R.id.tvTitle);
        rightButton = findViewById(R.id.btnRight);
        forwardButton = rightButton;
        viewPager = findViewById(R.id.vpMarket);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
    }

    /**
     * The market's pages; a market shows one page, the list its fragment loads.
     */
    public abstract class MarketPagerAdapter<T> extends FragmentPagerAdapter {

        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public abstract Fragment getItem(int position);

        @Override
        public int getCount() {
            return 1;
        }
    }

    public abstract class PagerAdapter<T> extends MarketPagerAdapter<T> {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }
}
