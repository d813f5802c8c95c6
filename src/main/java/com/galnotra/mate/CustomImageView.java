/*
 * Holds three values for one collage part next to the image it displays: the constructors only
 * pass their arguments to AppCompatImageView, and the getters and setters store and return values
 * without any checks.
 */
package com.galnotra.mate;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A collage part: its image path, the photo urls it was built from and its template layout id.
 */
public class CustomImageView extends AppCompatImageView {

    /**
     * Stays null until setPath is called.
     */
    private String path;
    private ArrayList<String> urls;
    private int layoutID;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<String> getURLS() {
        return urls;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getURLS.
     */
    public void setURLS(ArrayList<String> urls) {
        this.urls = urls;
    }

    public int getLayoutID() {
        return layoutID;
    }

    /**
     * Zero until set, since int fields start at zero.
     */
    public void setLayoutID(int layoutID) {
        this.layoutID = layoutID;
    }
}
