/*
 * Lists two greeting card products with ProductSelectAdapter and keeps a basket badge in the
 * toolbar. A row tap calls a_2.a(this).a with a new empty list and the string for that row's
 * position. onResume reads a_2.a(this).t() into basketCount and invalidates the options menu, so
 * onCreateOptionsMenu runs again and shows or hides the badge from that count. Both up and back
 * leave with a fade.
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
 * Lists two greeting card products. productNames and the strings in onItemClick share one index
 * order, 0 then 1.
 */
public class Postcard_Activity extends AppCompatActivity {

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
        toolbarTitle.setText(getString (R.string.postandgreetingscards));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String[] productNames = {

                getResources().getString(R.string.greetingcard),
                getResources().getString(R.string.greetingcard5x7)
        };

        // Both rows use the same drawable. Only the label from productNames tells them apart.
        int [] productDrawables = {
                R.drawable.greetingcard,
                R.drawable.greetingcard
        };

        ListView listView = (ListView) findViewById(R.id.layout_listview);
        // Teal is the color handed to the adapter for this screen.
        ProductSelectAdapter productSelectAdapter = new ProductSelectAdapter (this, productNames, productDrawables, getResources().getColor(R.color.teal));
        listView.setAdapter(productSelectAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // A new, empty list is built on each tap and passed on unchanged.
                ArrayList<b_2> arrayList = new ArrayList<b_2>();


                // Only positions 0 and 1 match a branch, and any other position does nothing. For
                // example, the first row passes greeting_cards_a5.
                if(position==0){

                    a_2.a(Postcard_Activity.this).a(Postcard_Activity.this, arrayList, "greeting_cards_a5");
                }

                if(position==1){
                    a_2.a(Postcard_Activity.this).a(Postcard_Activity.this, arrayList, "greeting_cards_7x5");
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
        // A count of 0 or less hides the counter. A count of 1, for example, shows it with the
        // text 1.
        if (basketCount < 1) {

            counterLayout.setVisibility(View.GONE);

        } else {

            counterLayout.setVisibility(View.VISIBLE);

        }

        // The text is set even while the counter is hidden.
        badgeView.setText(String.valueOf(basketCount));
        basketLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the basket badge passes this activity and no order.
                a_2.a(Postcard_Activity.this).a(Postcard_Activity.this, null);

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
