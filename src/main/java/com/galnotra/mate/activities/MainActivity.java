/*
 * Home screen that shows a promo carousel, a main product menu, a navigation drawer and a toolbar
 * basket badge. onCreate shows a discount dialog when launched with discount extras, then wires up
 * the views and starts PromoLoader, which fetches promo JSON off the main thread and, on success,
 * hands the list to loadPromoPager to build PromoPagerAdapter inside a LoopingPagerAdapter. Drawer
 * clicks come back through onItemClick and main menu clicks through onMainMenuItemClick, and both
 * start other activities. basketCount is read in onCreate and onResume, and the options menu is
 * rebuilt from it so the badge stays current.
 */
package com.galnotra.mate.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.demono.AutoScrollViewPager;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.galnotra.mate.KiteApp;
import com.galnotra.mate.LoopingCirclePageIndicator;
import com.galnotra.mate.R;
import com.galnotra.mate.VPModel;
import com.galnotra.mate.adapters.DrawerAdapter;
import com.galnotra.mate.adapters.LoopingPagerAdapter;
import com.galnotra.mate.adapters.MainMenuAdapter;
import com.galnotra.mate.activities.grouped_product.Collage_Select_Activity;
import com.galnotra.mate.activities.grouped_product.Photo_Book_Activity;
import com.galnotra.mate.activities.grouped_product.Photo_Prints_Activity;
import com.galnotra.mate.activities.grouped_product.Postcard_Activity;
import com.galnotra.mate.activities.grouped_product.Posters_Activity;
import com.galnotra.mate.activities.grouped_product.Stickers_Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener of both adapters, so main menu taps arrive in onMainMenuItemClick and
 * drawer taps arrive in onItemClick.
 */
public class MainActivity extends AppCompatActivity implements MainMenuAdapter.OnItemClickListener, DrawerAdapter.OnItemClickListener {
    /**
     * Holds the "CURRENCY CHECKBOX" preference file once initCurrencyPrefs has run; prefsEditor is
     * only assigned when defaults are written.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Drawer titles and icons are both read from resources in onCreate and passed together to
     * DrawerAdapter.
     */
    String[] drawerTitles;
    TypedArray navIcons;

    RecyclerView navRecycler;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    Toolbar toolbar;
    DrawerAdapter navAdapter;
    /**
     * Fetched by PromoLoader on each onCreate; the body must be a JSON object holding a
     * "promopager" array or no carousel is built.
     */
    private final String promoUrl = "http://promo-host.example/promoimgs/appStuff.txt";
    int retryCount = 0;

    LoopingPagerAdapter promoAdapter;
    AutoScrollViewPager promoPager;
    LoopingCirclePageIndicator pageIndicator;
    ProgressBar progressBar;

    final long shortDelay = 500;
    final long longDelay = 3000;

    /**
     * Copied into the badge by onCreateOptionsMenu, which hides the badge when the value is below
     * 1.
     */
    public int basketCount = 0;
    /**
     * Reassigned every time the options menu is inflated, so it always points at the badge of the
     * current menu.
     */
    public TextView badgeText;

    /**
     * Set to true whenever showDiscountDialog runs.
     */
    boolean discountShown = false;

    /**
     * The discount fields are filled from the launch intent extras before showDiscountDialog runs,
     * and the dialog reads them directly.
     */
    String discountCode;
    String discountInfo1;
    String discountInfo2;
    String expiryInfo;
    String popupImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getExtras() returns null when the intent carries no extras, so the null check comes
        // first; calling equals on the literal also tolerates a missing "from_notification" value.
        Bundle extras = getIntent().getExtras();
        if (extras != null && "discount".equals(extras.getString("from_notification"))) {
            discountCode = extras.getString("discountCode");
            discountInfo1 = extras.getString("discountInfo1");
            discountInfo2 = extras.getString("discountInfo2");
            // The extra key is "expiresInfo" while the field is expiryInfo; a notification must
            // use the key spelling.
            expiryInfo = extras.getString("expiresInfo");
            popupImageUrl = extras.getString("popupImageURL");
            // The dialog only touches its own layout and the discount fields, so it can be shown
            // before the activity's views are looked up.
            showDiscountDialog();
        }
        // Notifications arriving while the app is open are shown as system notifications, the
        // device is unsubscribed when notifications are disabled, and taps on them go to
        // PushNotificationHandler.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new PushNotificationHandler())
                .init();

        // The status bar is made translucent on Lollipop and later; setupToolbar pads the toolbar
        // by the status bar height on the same versions so its content is not drawn under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // initCurrencyPrefs returns early once "gpb" is stored, so only the first of its calls in
        // onCreate writes anything.
        initCurrencyPrefs();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        navRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        promoPager = (AutoScrollViewPager) findViewById(R.id.pager);
        pageIndicator = (LoopingCirclePageIndicator) findViewById(R.id.titles);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        // setting up the toolbar
        setupToolbar();
        // getMemoryClass returns the per-app heap limit in megabytes; it is only logged.
        ActivityManager am = (ActivityManager) this.getSystemService( Context.ACTIVITY_SERVICE );
        int memoryClass = am.getMemoryClass();
        Log.v( "onCreate","memoryClass:" + Integer.toString( memoryClass ) );

        // execute passes the String[] itself as the varargs array, which is why doInBackground can
        // cast its params back to String[].
        new PromoLoader().execute(new String[]{promoUrl});

        initCurrencyPrefs();

        // setting up the vertical nav drawer
        drawerTitles = getResources().getStringArray(R.array.drawer_list);
        navIcons = getResources().obtainTypedArray(R.array.navDrawerIcons);
        navAdapter = new DrawerAdapter(drawerTitles, navIcons, this);
        navRecycler.setAdapter(navAdapter);
        navRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Routes drawer taps to onItemClick; the positions it handles are the indices of
        // drawer_list.
        navAdapter.setListener(this);
        // Needs both the toolbar set by setupToolbar and drawerLayout, so it must run after both
        // are assigned.
        setupDrawerToggle();

        // setting up the main menu
        String[] titles = {getResources().getString(R.string.photoprints),
                getResources().getString(R.string.collageposter),
                getResources().getString(R.string.posters),
                getResources().getString(R.string.stickers),
                getResources().getString(R.string.photobooks),
                getResources().getString(R.string.postandgreetingscards)};

        int[] icons = {R.drawable.prints, R.drawable.collage,
                R.drawable.poster_a1, R.drawable.stickers,
                R.drawable.photobook, R.drawable.post_cards};

        int[] colors = getResources().getIntArray(R.array.main_menu_colors);

        LinearLayoutManager menuLayoutManager = new LinearLayoutManager(this);
        RecyclerView menuRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);
        MainMenuAdapter adapter = new MainMenuAdapter(this, titles, icons, colors);
        menuRecycler.setAdapter(adapter);
        adapter.setListener(this);
        // With nested scrolling off, the list does not scroll on its own and moves with the
        // enclosing NestedScrollView.
        ViewCompat.setNestedScrollingEnabled(menuRecycler, false);

        menuRecycler.setLayoutManager(menuLayoutManager);
        menuRecycler.setItemAnimator(new DefaultItemAnimator());
        menuRecycler.addItemDecoration(new MenuItemDecoration(this));

        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // A missing "isFirstRun" flag reads as true; initCurrencyPrefs still skips the write when
        // a currency is already stored.
        if (sharedPreferences.getBoolean("isFirstRun", true)) {
            initCurrencyPrefs();
        }

        ly.kite.a_2.a(this, getString(R.string.kite_api_key), ly.kite.a_2.a_3.LIVE)
                .a(
                        getString(R.string.ig_key),
                        getString(R.string.ig_redirect)
                )
                .a(KiteApp.class);

        // Stored before the options menu is created so the first badge already shows it; onResume
        // reads it again.
        basketCount = ly.kite.a_2.a(this).t();

        // Asks the parent to treat the scroll view as its focused child, so focus is kept on the
        // scroll view itself rather than passed to a child inside it.
        nestedScrollView.getParent().requestChildFocus(nestedScrollView, nestedScrollView);
    }

    /**
     * Called only from PromoLoader with a non-null list; it replaces any earlier adapter and
     * restarts the carousel at item 0.
     */
    private void loadPromoPager(List<VPModel> temp) {
        promoAdapter = new LoopingPagerAdapter(new PromoPagerAdapter(this, temp));
        promoPager.setAdapter(promoAdapter);
        promoPager.setCurrentItem(0);
        promoPager.a();
        // Keeps three pages on each side of the current one alive, so nearby promos are not
        // inflated and loaded again on every swipe.
        promoPager.setOffscreenPageLimit(3);

        // Converts dp to pixels for the indicator dots: at density 2.0 a 5 dp radius becomes 10
        // px.
        final float density = getResources().getDisplayMetrics().density;

        pageIndicator.setPageColor(getResources().getColor(android.R.color.white));
        pageIndicator.setFillColor(getResources().getColor(R.color.orange));
        pageIndicator.setRadius(5 * density);
        pageIndicator.setViewPager(promoPager);

        // Tracks the previous scroll state: DRAGGING followed by SETTLING sets dragging to true,
        // and SETTLING followed by IDLE sets it back to false.
        promoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // set while the pager settles after a drag
            boolean dragging;
            int previousState;

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                if (previousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    dragging = true;
                } else if (previousState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                    dragging = false;
                }
                previousState = state;
            }
        });
    }

    /**
     * Raw AsyncTask whose overrides cast to and from Object; doInBackground delegates to
     * fetchPromos and onPostExecute to deliverPromos. The connection and reader are fields so the
     * finally block can release them.
     */
    public class PromoLoader extends AsyncTask {

        HttpURLConnection connection = null;
        BufferedReader reader = null;

        /**
         * Reads the whole response, parses it as a JSON object and maps each element of
         * "promopager" to a VPModel with Gson. It returns an empty list for an empty array and
         * null after any caught URL, IO or JSON error.
         */
        protected List<VPModel> fetchPromos(String... params) {

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String data;

                // readLine strips line terminators, so the lines are joined with nothing between
                // them; this does not change the JSON, because newlines there are only whitespace.
                while ((data = reader.readLine()) != null) {
                    buffer.append(data);
                }

                String urlContent = buffer.toString();
                JSONObject jsonObject = new JSONObject(urlContent);
                JSONArray array = jsonObject.getJSONArray("promopager");

                List<VPModel> modelList = new ArrayList<>();

                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    // Each element is turned back into text and parsed by Gson, which fills the
                    // VPModel fields from the matching JSON keys.
                    modelList.add(gson.fromJson(array.getJSONObject(i).toString(), VPModel.class));
                }
                return modelList;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally block runs on success and on failure, so the connection and reader
                // are released before either return value leaves the method.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when one of the caught exceptions occurred.
            return null;
        }

        /**
         * A null list means the fetch failed: no adapter is set and the activity progress bar is
         * left as it is, because only instantiateItem hides it.
         */
        protected void deliverPromos(List<VPModel> list) {
            super.onPostExecute(list);
            if (list != null) {
                loadPromoPager(list);
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread; the result is handed to onPostExecute on the main
            // thread.
            return fetchPromos((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverPromos((List<VPModel>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * One page per VPModel, with an inflated view as each page's key. POSITION_NONE makes the
     * pager rebuild every page when the data set changes.
     */
    public class PromoPagerAdapter extends PagerAdapter {

        Context context;
        List<VPModel> promos;
        LayoutInflater inflater;

        public PromoPagerAdapter(Context context, List<VPModel> promos) {
            this.context = context;
            this.promos = promos;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Counts only the real promos; the looping comes from the LoopingPagerAdapter that
            // wraps this adapter.
            return promos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Inflates without attaching, then adds the view once, explicitly, before returning it
            // as the page key.
            View v = inflater.inflate(R.layout.pager_item_main, container, false);
            container.addView(v);

            final ImageView image = (ImageView) v.findViewById(R.id.imageView);
            // This looks up progressBar1 in the activity layout, not in the page view v.
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);

            // Glide loads the promo src as a bitmap in the background; the image view is filled
            // and the progress bar hidden only when the bitmap is ready.
            Glide.with(MainActivity.this)
                    .load(promos.get(position).getSrc())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                            progressBar.setVisibility(View.GONE);
                            image.setImageBitmap(loadedImage);
                        }
                    });
            // The activity's progress bar is hidden as soon as any page is built, before its image
            // has arrived.
            MainActivity.this.progressBar.setVisibility(View.GONE);

            // The promo name picks the action; names matching none of these cases only apply the
            // fade transition.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ly.kite.i.b_2> products = new ArrayList<>();

                    if (promos.get(position).getName().equals("square_photo_prints")) {
                        ly.kite.a_2.a(MainActivity.this).a(MainActivity.this, products, "squares");
                    }
                    if (promos.get(position).getName().equals("stickers")) {
                        ly.kite.a_2.a(MainActivity.this).a(MainActivity.this, products, "stickers_square");
                    }
                    if (promos.get(position).getName().equals("large_collage_posters")) {
                        Intent i = new Intent(MainActivity.this, MainCollageActivity.class);
                        i.putExtra("whatIsSelected", "large");
                        // Request code 5 is passed on only to super in onActivityResult, so the
                        // collage screen's result is not acted on here.
                        startActivityForResult(i, 5);
                    }
                    if (promos.get(position).getName().equals("landscape_hardcover")) {
                        ly.kite.a_2.a(MainActivity.this).a(MainActivity.this, products, "rpi_wrap_280x210_sm_100pg");
                    }
                    // A "coupon" promo copies its value to the clipboard under the label
                    // "discountCode" and confirms with a toast.
                    if (promos.get(position).getName().equals("coupon")) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("discountCode", promos.get(position).getValue());
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(MainActivity.this, getString(R.string.couponcoppied), Toast.LENGTH_SHORT).show();
                    }
                    // Applies the fade to any activity started earlier in this click; after the
                    // coupon case, which starts none, there is nothing for it to animate.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so this cast needs the root of
            // pager_item_main to be a CardView.
            container.removeView((CardView) object);
        }

    }

    /**
     * Builds the discount popup from the fields set in onCreate. The copy button stays hidden
     * until the popup image has loaded; tapping it copies discountCode, closes the dialog and
     * shows a toast.
     */
    private void showDiscountDialog() {
        discountShown = true;
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.discount_dialog);

        final ImageView imageView = (ImageView) d.findViewById(R.id.imageView1);
        final LinearLayout clickToCopy = (LinearLayout) d.findViewById(R.id.clicktocopy);
        final TextView offAllProductsText = (TextView) d.findViewById(R.id.offallproducts);
        final ProgressBar progression = (ProgressBar) d.findViewById(R.id.progressBar1);
        final TextView enterCode = (TextView) d.findViewById(R.id.entercode);
        final TextView expires = (TextView) d.findViewById(R.id.expires);


        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the image arrives and the button appears.
        clickToCopy.setVisibility(View.INVISIBLE);
        offAllProductsText.setText(discountInfo1);
        enterCode.setText(discountInfo2);
        expires.setText(expiryInfo);

        Glide.with(this)
                .load(popupImageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        progression.setVisibility(View.GONE);
                        clickToCopy.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                });

        d.show();

        // Clicks are delivered on the main thread after this method returns, so setting the
        // listener after show() still catches every tap.
        clickToCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("discountCode", discountCode);
                clipboardManager.setPrimaryClip(clipData);
                d.dismiss();
                Toast.makeText(MainActivity.this, getString(R.string.couponcoppied), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Writes the default currency choice: "gpb" true, "eur" and "usd" false. The presence of "gpb"
     * marks that a choice exists, so later calls leave any chosen currency in place.
     */
    private void initCurrencyPrefs() {

        prefs = getSharedPreferences(
                "CURRENCY CHECKBOX", Context.MODE_PRIVATE);
        // Only a first run sets the default; a currency already chosen is kept.
        if (prefs.contains("gpb")) {
            return;
        }
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("gpb", true);
        prefsEditor.putBoolean("eur", false);
        prefsEditor.putBoolean("usd", false);
        // apply writes to disk in the background; the values are readable from prefs right away.
        prefsEditor.apply();

    }

    /**
     * Requires the toolbar field to be assigned first; setSupportActionBar makes
     * getSupportActionBar return this toolbar's action bar.
     */
    void setupToolbar() {
        // custom toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // showing the back button in action bar
        getSupportActionBar().setHomeButtonEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The top padding equals the status bar height, for example 72 px for a 24 dp bar at
            // density 3.0, which is needed because the bar was made translucent in onCreate.
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Drawer positions: 2 opens created collages, 3 opens About, 4 opens currency change, 5 shows
     * the FAQ and 6 opens the store page; any other position only closes the drawer.
     */
    @Override
    public void onItemClick(View view, int position) {

        if (position == 2) {
            // The 200 ms delay means closeDrawer at the end of this method runs first, so the
            // drawer is already closing when the new screen starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent createdCollages = new Intent(MainActivity.this, MyCreatedCollages.class);
                    startActivity(createdCollages);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 200L);
        }

        if (position == 3) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent about = new Intent(MainActivity.this, About.class);
                    startActivity(about);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 200L);
        }
        if (position == 4) {
            Intent change_currency = new Intent(this, Change_currency.class);
            startActivity(change_currency);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        if (position == 5) {
            showFaqDialog();
        }

        if (position == 6) {
            // Builds a market URI from this app's own package name, opening its store listing.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(goToMarket);
        }

        // get back to the previous state when option is chosen
        drawerLayout.closeDrawer(navRecycler);
    }

    void setupDrawerToggle() {
        // Both accessibility descriptions use app_name; syncState sets the toolbar icon to match
        // the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerToggle.syncState();
    }

    /**
     * pos follows the order of the titles array built in onCreate; every product screen is started
     * with request code 6.
     */
    @Override
    public void onMainMenuItemClick(View v, int pos) {

        if (pos == 0) {
            Intent photoprint = new Intent(this, Photo_Prints_Activity.class);
            startActivityForResult(photoprint, 6);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        if (pos == 1) {
            Intent collage = new Intent(this, Collage_Select_Activity.class);
            startActivityForResult(collage, 6);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        if (pos == 2) {
            Intent poster = new Intent(this, Posters_Activity.class);
            startActivityForResult(poster, 6);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        if (pos == 3) {
            Intent stickers = new Intent(this, Stickers_Activity.class);
            startActivityForResult(stickers, 6);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (pos == 4) {
            Intent photo_Book = new Intent(this, Photo_Book_Activity.class);
            startActivityForResult(photo_Book, 6);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (pos == 5) {
            Intent postcard = new Intent(this, Postcard_Activity.class);
            startActivityForResult(postcard, 6);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Shows the FAQ page in a WebView inside a dialog without a title, with JavaScript turned on;
     * Lollipop and later use the Material light alert theme.
     */
    public void showFaqDialog() {
        final Dialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new Dialog(this);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_webview);

        WebView wv = (WebView) dialog.findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("http://promo-host.example/app/FAQ.html");
        dialog.show();
        // Done after show(), so the window is sized to full width and to the height of its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Looks up the platform dimension "status_bar_height"; getIdentifier returns 0 when it is
     * absent, and then the method returns 0 and no padding is added.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Request codes 5 and 6 from this activity have no handling here beyond the default.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Inflates the menu with the basket layout as the item's action view, binds the badge to
     * basketCount and makes the whole basket area clickable. onResume calls invalidateOptionsMenu,
     * which runs this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.photonumslected);
        MenuItemCompat.setActionView(item, R.layout.toolbar_basket);
        RelativeLayout basketLayout = (RelativeLayout) MenuItemCompat.getActionView(item);
        final RelativeLayout counterLayout = (RelativeLayout) basketLayout.findViewById(R.id.counter_layout);
        badgeText = (TextView) basketLayout.findViewById(R.id.badge_textView);
        // For example, 0 hides the counter and 3 shows it; the text is set in both cases, so it is
        // already correct whenever the counter is shown.
        if (basketCount < 1) {
            counterLayout.setVisibility(View.GONE);
        } else {
            counterLayout.setVisibility(View.VISIBLE);
        }
        badgeText.setText(String.valueOf(basketCount));

        // The listener is on the whole basket layout, so a tap anywhere on it, including outside
        // the badge, runs the call.
        basketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly.kite.a_2.a(MainActivity.this).a(MainActivity.this, null);
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The home button enabled in setupToolbar toggles the drawer; returning true stops the
            // default up navigation.
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(navRecycler))
                    drawerLayout.closeDrawer(navRecycler);
                else drawerLayout.openDrawer(navRecycler);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer and a later one leaves the screen.
        if (drawerLayout.isDrawerOpen(navRecycler)) {

            // if the drawer is open and the back button is pressed, close it
            drawerLayout.closeDrawer(navRecycler);

        }else           super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume both clear the "moobins5411" preference file with the synchronous
        // commit, so it is empty by the time either method returns.
        getSharedPreferences("moobins5411", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSharedPreferences("moobins5411", Context.MODE_PRIVATE).edit().clear().commit();
        // The value is read again after returning from another screen, and invalidateOptionsMenu
        // rebuilds the menu so the badge matches it.
        basketCount = ly.kite.a_2.a(this).t();
        invalidateOptionsMenu();
    }
}
