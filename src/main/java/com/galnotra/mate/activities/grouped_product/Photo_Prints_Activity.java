/*
 * Lists the two print products with ProductSelectAdapter and keeps a basket badge in the toolbar.
 * A row tap calls a_2.a(this).a with a new empty list and the string for that row. The basket tap
 * and onResume instead start from the three-argument a_2.a, passing the kite_api_key string and
 * a_2.a_3.LIVE, then chain .a with the ig_key and ig_redirect strings before the final call.
 * onResume stores the t() result in basketCount and invalidates the menu, so the badge is rebuilt
 * with the new count.
 */
package com.galnotra.mate.activities.grouped_product;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.mate.R;
import com.galnotra.mate.adapters.ProductSelectAdapter;

import java.util.ArrayList;

import ly.kite.a_2;
import ly.kite.i.b_2;

/**
 * Lists two print products. productNames, productDrawables and the strings in onItemClick
 * share one index order.
 */
public class Photo_Prints_Activity extends AppCompatActivity {

    Toolbar toolbar;
    TextView toolbarTitle;
    public TextView badgeView;
    /**
     * Set in onResume and read only when the options menu is built.
     */
    public int basketCount = 0;


    @Override
    public void onBackPressed () {

        super.onBackPressed();
        // Follows the finish started by super.onBackPressed, so the fade replaces the default exit
        // animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the shared product list layout, which must contain toolbar, toolbar_title and
        // layout_listview.
        setContentView(R.layout.activity_product_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString (R.string.photoprints));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String[] productNames = {

                getResources().getString(R.string.squareprints),
                getResources().getString(R.string.minisquareprints)

        };

        int [] productDrawables = {
                R.drawable.squareprints,
                R.drawable.minisquareprints
        };



        ListView listView = (ListView) findViewById(R.id.layout_listview);
        // Pink is the color handed to the adapter for this screen.
        ProductSelectAdapter productSelectAdapter = new ProductSelectAdapter (this, productNames, productDrawables, getResources().getColor(R.color.pink));
        listView.setAdapter(productSelectAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // A new, empty list is built on each tap and passed on unchanged.
                ArrayList<b_2> arrayList = new ArrayList<b_2>();


                // Only positions 0 and 1 match a branch. For example, tapping the second row
                // passes squares_mini.
                if(position==0){

                    a_2.a(Photo_Prints_Activity.this).a(Photo_Prints_Activity.this, arrayList, "squares");
                }
                if(position==1){
                    a_2.a(Photo_Prints_Activity.this).a(Photo_Prints_Activity.this, arrayList, "squares_mini");
                }


            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        // The photonumslected item must exist in R.menu.main, and the root of the basket layout
        // must be a RelativeLayout for the cast.
        MenuItem item = menu.findItem(R.id.photonumslected);
        MenuItemCompat.setActionView(item, R.layout.toolbar_basket);
        RelativeLayout basketLayout = (RelativeLayout) MenuItemCompat.getActionView(item);
        RelativeLayout counterLayout = (RelativeLayout) basketLayout.findViewById(R.id.counter_layout);
        badgeView = (TextView) basketLayout.findViewById(R.id.badge_textView);
        // A count of 0 or less hides the counter. A count of 2, for example, shows it with the
        // text 2.
        if (basketCount < 1) {

            counterLayout.setVisibility(View.GONE);

        } else {

            counterLayout.setVisibility(View.VISIBLE);

        }

        badgeView.setText(String.valueOf(basketCount));
        basketLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the row taps, this call chain passes the api key string, the LIVE
                // constant and the two ig strings before the final call with this activity and
                // null.
                a_2.a(Photo_Prints_Activity.this, getString(R.string.kite_api_key), a_2.a_3.LIVE)
                        .a(getString(R.string.ig_key), getString(R.string.ig_redirect))
                        .a(Photo_Prints_Activity.this, null);

            }
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the same three-argument chain as the basket tap, and sets the count before
        // invalidateOptionsMenu so the rebuilt menu reads it.
        basketCount = a_2.a(this, getString(R.string.kite_api_key), a_2.a_3.LIVE)
                .a(getString(R.string.ig_key), getString(R.string.ig_redirect)).t();
        invalidateOptionsMenu();
    }
}
