/*
 * Shows a two-row list of sticker products under a toolbar, with a basket badge in the menu.
 * onCreate builds the toolbar and fills the list from parallel name and image arrays. Each row tap
 * goes to a_2 with an empty product list and a fixed key string. onResume reads basketCount from
 * a_2 and invalidates the options menu, so onCreateOptionsMenu rebuilds the badge from the fresh
 * count; the badge's click also goes through a_2. Leaving by the back button or the toolbar up
 * arrow closes the screen with a fade.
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
 * Lists the two sticker products. Tapping a row opens that product by its fixed key, and the
 * toolbar badge shows basketCount.
 */
public class Stickers_Activity extends AppCompatActivity{
	
	Toolbar toolbar;
	TextView toolbarTitle;
	/**
	 * Set only in onResume and read only by onCreateOptionsMenu; while it is below 1 the badge's
	 * counter layout is hidden.
	 */
	public int basketCount=0;
	/**
	 * Reassigned each time the menu is rebuilt, so it refers only to the badge of the current
	 * menu.
	 */
	public TextView badgeView;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the closing screen fades instead of using the default
		// transition.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getString(R.string.stickers));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// productNames and productDrawables are matched to list rows by index, and onItemClick
		// relies on this order: row 0 is circle, row 1 is square.
		String[] productNames={getResources().getString(R.string.circlestickers),getResources().getString(R.string.squarestickers)};
		int[] productDrawables={R.drawable.circlestickers,R.drawable.squarestickers};		
		
		
		ListView listview=(ListView)findViewById(R.id.layout_listview);
        listview.setAdapter(new ProductSelectAdapter(this, productNames, productDrawables, getResources().getColor(R.color.orange)));
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View theView,
					int position, long id) {
				// A new empty list is built for every tap; positions other than 0 and 1 fall
				// through both checks and do nothing.
				ArrayList<b_2> products = new ArrayList<b_2>();
				
				if(position==0)
					a_2.a(Stickers_Activity.this).a(Stickers_Activity.this, products,
						"stickers_circle");
				
				if(position==1)
					a_2.a(Stickers_Activity.this).a(Stickers_Activity.this, products,
						"stickers_square");
			}
		});
        
        
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem notifItem = menu.findItem(R.id.photonumslected);
		MenuItemCompat.setActionView(notifItem, R.layout.toolbar_basket);
		RelativeLayout basketLayout = (RelativeLayout) MenuItemCompat.getActionView(notifItem);
		badgeView = (TextView) basketLayout.findViewById(R.id.badge_textView);
		
		RelativeLayout counterlayout=(RelativeLayout)basketLayout.findViewById(R.id.counter_layout);
		
		// A count of 0 or less hides the whole counter; the text is still set below, so it is
		// ready whenever the layout is shown.
		if (basketCount<1)
			counterlayout.setVisibility(View.GONE);	
		else
			counterlayout.setVisibility(View.VISIBLE);	
		
		badgeView.setText(String.valueOf(basketCount));
		basketLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null where the row taps pass a product list.
				a_2.a(Stickers_Activity.this).a(Stickers_Activity.this, null);
			}
		});
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Finishes with the same fade as onBackPressed; any other item is left to the
				// superclass.
				finish();
				overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return (retVal);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, then invalidateOptionsMenu makes the menu be recreated so
		// onCreateOptionsMenu redraws the badge from this value.
		basketCount=a_2.a(this).t();
		invalidateOptionsMenu();
		
	}
	
}
