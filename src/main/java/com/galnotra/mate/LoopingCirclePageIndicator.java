package com.galnotra.mate;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.galnotra.mate.adapters.LoopingPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * A CirclePageIndicator for a pager holding a LoopingPagerAdapter: it draws one circle per page of
 * the wrapped adapter and marks the page shown.
 */
public class LoopingCirclePageIndicator extends CirclePageIndicator {

    private ViewPager pager;

    public LoopingCirclePageIndicator(Context context) {
        super(context);
    }

    public LoopingCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LoopingPagerAdapter looping() {
        return (LoopingPagerAdapter) pager.getAdapter();
    }

    @Override
    public void setViewPager(ViewPager view) {
        pager = view;
        // the indicator counts and moves the wrapped pages; this stand-in pager reports them and
        // hands page changes on to the real pager
        super.setViewPager(new ViewPager(getContext()) {
            @Override
            public PagerAdapter getAdapter() {
                return looping().getRealAdapter();
            }

            @Override
            public void setCurrentItem(int item) {
                int current = pager.getCurrentItem();
                pager.setCurrentItem(current - looping().getRealPosition(current) + item);
            }
        });
        view.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(looping().getRealPosition(position), positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(looping().getRealPosition(position));
    }
}
