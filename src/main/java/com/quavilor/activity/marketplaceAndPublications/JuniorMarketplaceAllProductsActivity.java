/*
 * Shows a marketplace screen whose list view has a header of auto-scrolling offer images above
 * three sections of records fetched from a Parse backend. Creating the activity inflates the
 * header, sets up the image pager and a five-second timer, then starts a chain of three queries in
 * which each callback triggers the next: media links, then events, then products. Only the last
 * callback builds the list adapter and swaps the shimmer placeholder for the list. The timer and a
 * shared page counter drive the pager, and the timer is cancelled when the activity is destroyed.
 */
package com.quavilor.activity.marketplaceAndPublications;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavilor.R;
import com.quavilor.adapter.MarketplaceProductCategoryAdapter;
import com.quavilor.customview.viewpager.CirclePageIndicator;
import com.quavilor.customview.viewpager.ClickableViewPager;
import com.quavilor.util.GlideUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class JuniorMarketplaceAllProductsActivity extends AppCompatActivity {

    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Null until all three queries have finished and setUpList builds it.
     */
    private MarketplaceProductCategoryAdapter marketplaceProductListAdapter;
    private ListView productsListView;
    private LinearLayout offerLayout;
    private ClickableViewPager pager;
    private CirclePageIndicator circlePageIndicator;
    private PagerAdapter pagerAdapter;
    /**
     * The three lists start empty so the adapter still gets non-null data when a query fails; a
     * successful query replaces the list object rather than filling it.
     */
    private List<ParseObject> productsList = new ArrayList<>();
    private List<ParseObject> eventsList = new ArrayList<>();
    private List<ParseObject> buzzList = new ArrayList<>();
    /**
     * Index of the next pager page to show; read and advanced only on the UI thread by RemindTask.
     */
    int page = 0;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_marketplace_all_products);
        initToolBar();
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        productsListView = findViewById(R.id.productsList);
        // The header is inflated without a parent and added to the list, so it scrolls with the
        // rows.
        offerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.product_offers_layout, null);
        pager = offerLayout.findViewById(R.id.imagePager);
        circlePageIndicator = offerLayout.findViewById(R.id.pagerIndicator);
        productsListView.addHeaderView(offerLayout);
        productsListView.setVisibility(View.VISIBLE);
        setViewPager();
        // Starts the query chain; the list stays behind the shimmer until the chain ends in
        // setUpList.
        getBuzz();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from posting pager updates after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.marketplace_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cart) {
            Toast.makeText(this, "Cart", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    public void initToolBar() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Drawable upArrow = getResources().getDrawable(R.drawable.album_ic_back_white);
        // SRC_ATOP tints the arrow's opaque pixels white while keeping its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Tapping the up arrow finishes this activity instead of navigating to a declared parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void setUpList() {
        // One label per section, in the same order as the lists passed to the adapter: media
        // links, events, products.
        List<String> recordCategories = new ArrayList<>();
        recordCategories.add("lil Buzz");
        recordCategories.add("Fun Activities");
        recordCategories.add("Market");
        // Runs from the last query callback, so the placeholder goes away even when some queries
        // failed and their sections stay empty.
        mShimmerViewContainer.setVisibility(View.GONE);
        mShimmerViewContainer.stopShimmerAnimation();
        productsListView.setVisibility(View.VISIBLE);
        marketplaceProductListAdapter = new MarketplaceProductCategoryAdapter(getApplicationContext(), getLayoutInflater(), buzzList, eventsList, productsList, recordCategories);
        productsListView.setAdapter(marketplaceProductListAdapter);
    }

    public void setViewPager() {
        pager = findViewById(R.id.image_pager);
        pager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        ImageView imageView = new ImageView(this);
        try {
            views = new ArrayList<View>();
            // The loop runs for 0 to 5 inclusive, giving six entries; this count sets the pager's
            // page count and the wrap point in RemindTask.
            for (int i = 0; i <= 5; i++) {
                views.add(imageView);
            }
            pager.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the first call the adapter is created, the indicator bound and the timer started with
        // no initial delay and a 5000 ms period; later calls only refresh the adapter, so at most
        // one timer exists.
        if (pagerAdapter == null) {
            pagerAdapter = new Pager(views, this);
            pager.setAdapter(pagerAdapter);
            circlePageIndicator.setViewPager(pager);
            timer = new Timer();
            timer.scheduleAtFixedRate(new RemindTask(), 0, 5000);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    List<View> views = new ArrayList<>();

    class Pager extends PagerAdapter {
        List<View> views;
        Context context;

        Pager(List<View> views, Context context) {
            this.views = views;
            this.context = context;
        }

        public View getView(int position) {
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Each page gets a fresh image view loaded from getThumbnail for its position, with grey
         * as placeholder and error color; the view itself is the key returned to the pager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(JuniorMarketplaceAllProductsActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtil.ImageLoad(context, getThumbnail(position), imageView, R.color.grey, R.color.grey);
            container.addView(imageView);
            return imageView;
        }

        /**
         * Pages made by instantiateItem are new views not held in the list, so they fall through
         * to POSITION_NONE, which makes the pager destroy and rebuild them on
         * notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            for (int index = 0; index < getCount(); index++) {
                if (object == views.get(index))
                    return index;
            }
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The clicked view's tag must hold an Integer; it is unboxed and forwarded as the screenType
     * extra to the similar-products screen.
     */
    public void onClickViewAll(View view) {
        int viewType = (int) view.getTag();
        Intent intent = new Intent(this, JuniorMarketplaceSimilarProductsActivity.class);
        intent.putExtra("screenType", viewType);
        startActivity(intent);
    }

    // Advances the offer pager one page per tick, wrapping back to the first page.
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            // Timer ticks run on a background thread, so the pager change is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example with six pages: a tick with page 5 shows page 5 and leaves page at
                    // 6; the next tick resets it to 0 and shows the first page.
                    if (page >= views.size()) {
                        page = 0;
                    }
                    if (pager != null) {
                        pager.setCurrentItem(page++);
                    }
                }
            });
        }
    }

    public void getBuzz() {
        try {
            mShimmerViewContainer.startShimmerAnimation();
            // At most ten records per query; media links come back in the server's default order,
            // while events and products are sorted newest first by createdAt.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("MediaLink");
            query.setLimit(10);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    // On error or null the previous, initially empty, list is kept and the chain
                    // still moves on, so one failed query never stops the later ones.
                    if (e == null && list != null) {
                        buzzList = list;
                    }
                    getEvents();
                }
            });
        } catch (Exception e) {
        }
    }

    public void getEvents() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Event");
            query.orderByDescending("createdAt");
            query.setLimit(10);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null && list != null) {
                        eventsList = list;
                    }
                    getProducts();
                }
            });
        } catch (Exception e) {
        }
    }

    public void getProducts() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Product");
            query.orderByDescending("createdAt");
            query.setLimit(10);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null && list != null) {
                        productsList = list;
                    }
                    setUpList();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Positions 0 to 5 each map to one fixed image address, matching the six pager entries.
     */
    public String getThumbnail(int pos) {
        String thumpnailURL = "";
        if (pos == 0)
            thumpnailURL = "https://images-na.ssl-images-amazon.com/images/I/61ypmrAPIkL._AC_SL1000_.jpg";
        else if (pos == 1)
            thumpnailURL = "https://i.ytimg.com/vi/WuRzGTaU3_g/maxresdefault.jpg";
        else if (pos == 2)
            thumpnailURL = "https://www.thegardnerschool.com/wp-content/uploads/2018/12/Top_Toys_For_Preschoolers.jpg";
        else if (pos == 3)
            thumpnailURL = "https://cdn.vox-cdn.com/thumbor/Wa_GKNeLJfd_xKZyqP88ak84LZE=/0x0:6953x4750/1200x800/filters:focal(2921x1819:4033x2931)/cdn.vox-cdn.com/uploads/chorus_image/image/65820406/AdobeStock_259518799.0.jpeg";
        else if (pos == 4)
            thumpnailURL = "https://cms.qz.com/wp-content/uploads/2018/12/Which-toys-to-get-kids-for-christmas-e1544115821243.jpg";
        else if (pos == 5)
            thumpnailURL = "https://i5.walmartimages.ca/images/Enlarge/993/365/999999-62823993365.jpg";
        return thumpnailURL;
    }
}
