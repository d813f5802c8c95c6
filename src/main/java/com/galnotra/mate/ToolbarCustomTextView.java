/*
 * A plain AppCompatTextView subclass: its three constructors only pass their arguments to the
 * parent, so it can be named in layouts and styled there like any text view.
 */
package com.galnotra.mate;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The title text of a toolbar.
 */
public class ToolbarCustomTextView extends AppCompatTextView {

    public ToolbarCustomTextView(Context context) {
        super(context);
    }

    public ToolbarCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
