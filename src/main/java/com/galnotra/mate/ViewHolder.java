package com.galnotra.mate;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This class represents a view holder
 */
public class ViewHolder {
    /**
     * Image view of the holder
     */
    public ImageView thumbnail;
    /**
     * Check box of the holder
     */
    public CheckBox checkBox;

    /**Text view**/
    public TextView title;

    /**
     * Button that will remove the view
     */
    public ImageView removeButton;

}
