/*
 * Turns a finite PagerAdapter into an endless one. getCount reports Integer.MAX_VALUE whenever the
 * wrapped adapter has pages, and page creation and removal fold the pager position back onto the
 * wrapped adapter before delegating. View matching and item positions pass straight through, so
 * the wrapped adapter's page objects are used unchanged.
 */
package com.galnotra.mate.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter so its pages come round endlessly: position p shows page p % real count.
 */
public class LoopingPagerAdapter extends PagerAdapter {

    private final PagerAdapter adapter;

    public LoopingPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    public int getRealPosition(int position) {
        // Example: with 3 real pages, pager position 7 gives 7 % 3 = 1, the second page.
        return position % getRealCount();
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter yields 0, so the pager shows no pages at all.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, getRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, getRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return adapter.getItemPosition(object);
    }
}
