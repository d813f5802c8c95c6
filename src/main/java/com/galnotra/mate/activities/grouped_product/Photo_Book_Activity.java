/*
 * Shows the photo book products in a list through ProductSelectAdapter and keeps a basket badge in
 * the toolbar. Tapping a row calls a_2.a(this).a with a new empty list and the string picked for
 * that row's position. onResume stores the int returned by a_2.a(this).t() in basketCount and
 * invalidates the options menu, so onCreateOptionsMenu runs again and redraws the badge from that
 * count. Both up and back leave with a fade.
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
 * Lists six hardcover photo books. productNames, productDrawables and the product strings
 * in onItemClick share one index order, so a row added to one needs a matching entry in the
 * others.
 */
public class Photo_Book_Activity extends AppCompatActivity {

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

        // Same list layout as the other product list screens; it must contain toolbar,
        // toolbar_title and layout_listview.
        setContentView(R.layout.activity_product_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString (R.string.photobooks));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String[] productNames = {

                getResources().getString(R.string.small_square_hardcover),
                getResources().getString(R.string.medium_square_hardcover),
                getResources().getString(R.string.landscape_hardcover),
                getResources().getString(R.string.portrait_hardcover),
                getResources().getString(R.string.large_landscape_hardcover),
                getResources().getString(R.string.large_square_hardcover)
        };

        int [] productDrawables = {
                R.drawable.smallsquarehardcover,
                R.drawable.mediumsquarehardcover,
                R.drawable.landscapehardcover,
                R.drawable.portraithardcover,
                R.drawable.largelandscapehardcover,
                R.drawable.largesquarehardcover
        };

        ListView listView = (ListView) findViewById(R.id.layout_listview);
        // The adapter gets the names, the drawables and a green color; the other list screens pass
        // pink, teal or blue in this place.
        ProductSelectAdapter productSelectAdapter = new ProductSelectAdapter (this, productNames, productDrawables, getResources().getColor(R.color.green));
        listView.setAdapter(productSelectAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // A new, empty list is built on each tap, and nothing is added to it before it is
                // passed on.
                ArrayList<b_2> arrayList = new ArrayList<b_2>();


                // Only positions 0 to 5 match a branch, and any other position does nothing.
                // Example: tapping the third row, position 2, passes rpi_wrap_280x210_sm_100pg.
                if(position==0){

                    a_2.a(Photo_Book_Activity.this).a(Photo_Book_Activity.this, arrayList, "rpi_wrap_140x140_sm");

                }
                if(position==1){

                    a_2.a(Photo_Book_Activity.this).a(Photo_Book_Activity.this, arrayList, "rpi_wrap_210x210_sm");

                }

                if(position==2){

                    a_2.a(Photo_Book_Activity.this).a(Photo_Book_Activity.this, arrayList, "rpi_wrap_280x210_sm_100pg");

                }
                if(position==3){

                    a_2.a(Photo_Book_Activity.this).a(Photo_Book_Activity.this, arrayList, "rpi_wrap_210x280_sm_100pg");

                }
                if(position==4){

                    a_2.a(Photo_Book_Activity.this).a(Photo_Book_Activity.this, arrayList, "rpi_wrap_321x270_sm");

                }
                if(position==5){

                    a_2.a(Photo_Book_Activity.this).a(Photo_Book_Activity.this, arrayList, "rpi_wrap_300x300_sm");

                }


            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        // R.menu.main must contain photonumslected; its action view is replaced by the basket
        // layout, whose root must be a RelativeLayout for the cast below.
        MenuItem item = menu.findItem(R.id.photonumslected);
        MenuItemCompat.setActionView(item, R.layout.toolbar_basket);
        RelativeLayout basketLayout = (RelativeLayout) MenuItemCompat.getActionView(item);
        RelativeLayout counterLayout = (RelativeLayout) basketLayout.findViewById(R.id.counter_layout);
        badgeView = (TextView) basketLayout.findViewById(R.id.badge_textView);
        // A count of 0 or less hides the whole counter. A count of 3, for example, shows it with
        // the text 3.
        if (basketCount < 1) {

            counterLayout.setVisibility(View.GONE);

        } else {

            counterLayout.setVisibility(View.VISIBLE);

        }

        // The text is set even while the counter is hidden, so it is already correct when the
        // counter next becomes visible.
        badgeView.setText(String.valueOf(basketCount));
        basketLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the basket badge passes this activity and no order.
                a_2.a(Photo_Book_Activity.this).a(Photo_Book_Activity.this, null);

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

        // Set before invalidateOptionsMenu, so the menu that is rebuilt reads the new count.
        basketCount = a_2.a(this).t();
        invalidateOptionsMenu();
    }
}
