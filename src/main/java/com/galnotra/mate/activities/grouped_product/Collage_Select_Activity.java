/*
 * Shows three collage sizes, medium, large and extra large, as swipeable images in a ViewPager,
 * and fills the dimension and price labels for the selected page. onCreate builds the inches, mm
 * and cm label arrays, looks up the views and loads the price labels before it attaches the
 * adapter and page listener, because both read those arrays by page index. All label arrays and
 * pageDrawables share one index order: 0 medium, 1 large, 2 extra large. The continue menu item
 * maps the current page to a size name and starts MainCollageActivity for a result with request
 * code 5. An OK result from it closes this screen with OK as well.
 */
package com.galnotra.mate.activities.grouped_product;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnotra.mate.R;
import com.galnotra.mate.ToolbarCustomTextView;
import com.galnotra.mate.ViewPagerCustomDuration;
import com.galnotra.mate.activities.MainCollageActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class Collage_Select_Activity extends AppCompatActivity {

    /**
     * Same object as this; used as the Context when the Intent to MainCollageActivity is built.
     */
    Collage_Select_Activity activity = this;
    /**
     * Each label array is indexed by page, filled in onCreate and read in onPageSelected, so each
     * needs one entry per page in pageDrawables.
     */
    String[] inchesLabels;
    String[] mmLabels;
    String[] cmLabels;
    /**
     * Set only by loadCurrencyLabels; index 1, the large price, is what the toolbar shows at
     * start.
     */
    String[] priceLabels;

    TextView inchesText;
    TextView mmText;
    TextView cmText;

    TextView productTitleText;
    TextView productInfoText;

    int selectedPage = 0;
    boolean enabled = true;
    /**
     * Size name sent as the whatIsSelected extra; it starts as large to match the pager opening on
     * page 1.
     */
    String selectedSize = "large";

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    ViewPagerCustomDuration viewPager;
    Toolbar toolbar;
    TextView toolbarTitleText;
    ToolbarCustomTextView toolbarTitleView;

    Menu menu;

    /**
     * The adapter reads its page count and images from this array, so onCreate must point it at
     * pageDrawables before setAdapter is called.
     */
    int[] pageDrawableIds;
    /**
     * The page order is medium, large, xlarge, and the size names chosen in onOptionsItemSelected
     * follow the same order.
     */
    int[] pageDrawables = {
            R.drawable.medium,
            R.drawable.large,
            R.drawable.xlarge
    };

    /**
     * Fills priceLabels from the "CURRENCY CHECKBOX" preferences. The flags are tested in the
     * order eur, usd, gpb, so when several are true the first one wins. A missing gpb flag counts
     * as set, so with no flags at all the GBP prices are shown. This writes to
     * toolbarTitleText, so it must run after that view is looked up.
     */
    private void loadCurrencyLabels () {

        prefs = getSharedPreferences ("CURRENCY CHECKBOX", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        Boolean eurChecked = prefs.getBoolean("eur", false);
        Boolean usdChecked = prefs.getBoolean("usd", false);
        Boolean gbpChecked = prefs.getBoolean("gpb", true);

        if (eurChecked) {

            priceLabels = new String[] {
                    getString (R.string.mediumEUR),
                    getString (R.string.largeEUR),
                    getString (R.string.xlargeEUR)
            };
        }
        else  if (usdChecked) {

            priceLabels = new String[] {
                    getString (R.string.mediumUSD),
                    getString (R.string.largeUSD),
                    getString (R.string.xlargeUSD)
            };
        }
        else  if (gbpChecked) {

            priceLabels = new String[] {
                    getString (R.string.mediumGPB),
                    getString (R.string.largeGPB),
                    getString (R.string.xlargeGPB)
            };
        }

        // Index 1 matches the page that onCreate opens the pager on.
        toolbarTitleText.setText (priceLabels [1]);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 is the one passed when MainCollageActivity is started; any other code or
        // a non-OK result leaves this screen open.
        if (requestCode == 5 && resultCode == RESULT_OK) {

            // Hands RESULT_OK to this activity's own caller before closing.
            setResult(RESULT_OK);
            finish();

        }
    }

    @Override
    public void onBackPressed () {

        super.onBackPressed();
        finish ();
        // Called after the finish so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must hold the pager, titles, cm, mm, inches, producttitle, productinfo and
        // toolbar ids, or the lookups below return null and later calls on them throw.
        setContentView(R.layout.activity_activity_select_size);

        inchesLabels = new String[] {
                getString (R.string.mediumdiminches),
                getString (R.string.largediminches),
                getString (R.string.xlargediminches)
        };
        mmLabels = new String[] {
                getString (R.string.mediumdimmm),
                getString (R.string.largedimmm),
                getString (R.string.xlargedimmm)
        };
        cmLabels = new String[] {
                getString (R.string.mediumdimcm),
                getString (R.string.largedimcm),
                getString (R.string.xlargedimcm)
        };


        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        cmText = (TextView) findViewById(R.id.cm);
        mmText = (TextView) findViewById(R.id.mm);
        inchesText = (TextView) findViewById(R.id.inches);

        productTitleText = (TextView) findViewById(R.id.producttitle);
        productInfoText = (TextView) findViewById(R.id.productinfo);

        viewPager = (ViewPagerCustomDuration) findViewById(R.id.pager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both fields come from the same toolbar_title view, so text set through one replaces text
        // set through the other.
        toolbarTitleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitleView = (ToolbarCustomTextView) toolbar.findViewById(R.id.toolbar_title);

        // Must come before setAdapter, because getCount reads pageDrawableIds as soon as the
        // adapter is attached.
        pageDrawableIds = pageDrawables;

        // Runs after toolbarTitleText is found, because it writes to it, and before the listener
        // is added, because onPageSelected indexes priceLabels.
        loadCurrencyLabels ();

        pagerAdapter = new SizePagerAdapter(this);
        selectedSize = "large";
        viewPager.setAdapter(pagerAdapter);
        // Opens on page 1 (large), which matches selectedSize and the price already placed in the
        // toolbar.
        viewPager.setCurrentItem(1);


        // Added after setCurrentItem(1), so it does not run for the starting page, only on later
        // changes. Example: swiping to page 2 shows the xlarge cm, mm and inches labels and puts
        // the xlarge price in both the toolbar title and productTitleText.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener () {


                                              @Override
                                              public void onPageSelected(int position) {

                                                  cmText.setText(cmLabels[position]);
                                                  mmText.setText(mmLabels[position]);
                                                  inchesText.setText(inchesLabels[position]);

                                                  toolbarTitleView.setText(priceLabels[position]);

                                                  productTitleText.setText(priceLabels[position]);


                                              }


                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int state) {
                                              }
                                          }

        );


        final float density = getResources().getDisplayMetrics().density;
        titleIndicator.setPageColor(getResources().getColor (R.color.darkerwhite));
        titleIndicator.setFillColor(getResources().getColor (R.color.blue));
        // The radius is 5 dp turned into pixels, for example 10 px on a screen with density 2.0.
        titleIndicator.setRadius(5 * density);
        titleIndicator.setViewPager(viewPager);


        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager.setScrollDurationFactor (3.0);
        // A limit of 3 covers both neighbours of every page, so with three pages none is destroyed
        // once it has been created.
        viewPager.setOffscreenPageLimit (3);


        onSetupComplete ();
    }

    public void onSetupComplete () {


    }

    SizePagerAdapter pagerAdapter;

    /**
     * Creates one page per entry of pageDrawableIds. destroyItem casts the page object to
     * LinearLayout, so the pager item layout's root must be a LinearLayout.
     */
    public class SizePagerAdapter extends PagerAdapter {

        LayoutInflater inflater;
        Context context;

        public SizePagerAdapter(Context ctxt) {

            context = ctxt;
            // The inflater is taken from the context passed in, which onCreate gives as this
            // activity.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the view that instantiateItem added for this position; the object is that
            // view.
            container.removeView((LinearLayout) object);

        }

        @Override
        public int getCount() {

            return pageDrawableIds.length;

        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager recreate every page whenever notifyDataSetChanged is
            // called on this adapter.
            return POSITION_NONE;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with attachToRoot false and added explicitly, and the view itself is
            // returned as the page key that isViewFromObject compares.
            View v = inflater.inflate(R.layout.pager_item_select_size_pager, container, false);
            container.addView(v);

            ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
            // Glide loads the drawable resource id, boxed as an Integer, into the page image.
            Glide.with(Collage_Select_Activity.this).load(Integer.valueOf(pageDrawableIds[position])).into(imageView);


            return v;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;

        getMenuInflater().inflate(R.menu.select_size_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                finish ();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.select_continue:

                // The page index maps to size names in pageDrawables order: 0 medium, 1 large, 2
                // xlarge. For example, continuing on the first page sends medium.
                final int whichItem = viewPager.getCurrentItem();

                if (whichItem == 0 ) {


                    selectedSize = "medium";

                }
                if (whichItem == 1 ) {


                    selectedSize = "large";
                }
                if (whichItem == 2 ) {

                    selectedSize = "xlarge";
                }

                Intent intent = new Intent (activity, MainCollageActivity.class);
                intent.putExtra ("whatIsSelected", selectedSize);
                // Request code 5 is the one that onActivityResult checks for.
                startActivityForResult(intent, 5);
               overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                // falls through to the default handling

            default:
                handled =  super.onOptionsItemSelected (item);
                break;
        }

        return handled;
    }
}
