/*
 * Shows a selectable grid of photos from a PhotoList. Each tap flips a flag stored under the hash
 * of the photo's large url, moves the shared count, and adds the photo to or removes it from the
 * host activity's selection map and path list, then asks the activity to refresh. The context must
 * be a PhotoSelectActivityMultiple, because every click casts it. setItems swaps the list without
 * calling notifyDataSetChanged.
 */
package com.galnotra.mate.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galnotra.mate.R;
import com.galnotra.mate.ViewHolder;
import com.galnotra.mate.activities.PhotoSelectActivityMultiple;
import com.googlecode.flickrjandroid.photos.PhotoList;

/**
 * Grid over a Flickr PhotoList with the same selection rules as PhotoGridAdapter. It shares that
 * adapter's preferences file and the static selectedCount.
 */
public class ImageAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    PhotoList items;
    public SparseBooleanArray selected;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public ImageAdapter(Context context, PhotoList list) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selected = new SparseBooleanArray();
        this.items = list;

        prefs = context.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    private void saveSelection(boolean val, int position) {
        // Each key is the decimal text of an int, so a hash of -12345 is stored under "-12345".
        // commit writes the change synchronously before the click handler goes on.
        prefsEditor.putBoolean(String.valueOf(position), val);
        prefsEditor.commit();
    }

    private boolean readSelection(int position) {
        return prefs.getBoolean(String.valueOf(position), false);
    }

    /**
     * The caller picks both keys. Clicks pass the url hash as both, so isSelected must be asked
     * with that hash to see their changes.
     */
    public void setSelected(int position, boolean value, int storedKey) {
        selected.put(position, value);
        saveSelection(value, storedKey);
    }

    public void setItems(PhotoList list) {
        this.items = list;
    }

    public boolean isSelected(int position) {
        return selected.get(position, false);
    }

    /**
     * The new value inverts the stored flag, not the check box. The two agree because getView sets
     * the box from that same flag.
     */
    public void toggleSelected(int position) {
        setSelected(position, !readSelection(position), position);
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.photoitemig, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.photoThumbnail);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);

        // The large url keys the stored flag and goes to the selection lists; the thumbnail loads
        // from the small square url instead.
        final String path = items.get(position).getLargeUrl();
        // Urls with equal hash codes share one stored flag and one entry in the activity's
        // selection map.
        final int key = path.hashCode();
        holder.checkBox.setTag(position);
        // The box is restored from preferences rather than from selected, so selections outlast
        // the adapter and show correctly on recycled rows.
        holder.checkBox.setChecked(readSelection(key));

        if (holder.checkBox.isChecked()) {
            holder.thumbnail.setBackgroundResource(R.drawable.photo_frame);
        } else {
            holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
        }

        Glide.with(context).load(items.get(position).getSmallSquareUrl()).override(200, 200).centerCrop().into(holder.thumbnail);

        // A new listener is set on each bind so a recycled view acts on this row's key, url and
        // holder.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    toggleSelected(key);
                    PhotoSelectActivityMultiple.selectedCount--;
                    holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
                    holder.checkBox.setChecked(false);
                    if (((PhotoSelectActivityMultiple) context).selectedPhotos != null) {
                        if (((PhotoSelectActivityMultiple) context).selectedPhotos.containsKey(key)) {
                            ((PhotoSelectActivityMultiple) context).removeSelectedPhoto(key);
                        }
                    }
                    ((PhotoSelectActivityMultiple) context).removeSelectedPath(items.get(position).getLargeUrl());
                } else {
                    // At most eight photos may be selected
                    if (PhotoSelectActivityMultiple.selectedCount <= 7) {
                        // With seven photos selected, the count passes the check and becomes
                        // eight. The next attempt at eight shows the limit toast and changes
                        // nothing.
                        toggleSelected(key);
                        PhotoSelectActivityMultiple.selectedCount++;
                        holder.checkBox.setChecked(true);
                        holder.thumbnail.setBackgroundResource(R.drawable.photo_frame);
                        // The map is keyed by the url hash and is touched only when the activity
                        // has created it. The path list is updated either way.
                        if (((PhotoSelectActivityMultiple) context).selectedPhotos != null) {
                            if (!((PhotoSelectActivityMultiple) context).selectedPhotos.containsKey(key)) {
                                ((PhotoSelectActivityMultiple) context).addSelectedPhoto(key, path);
                            }
                        }
                        ((PhotoSelectActivityMultiple) context).addSelectedPath(items.get(position).getLargeUrl());
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.maximumphotoselected), Toast.LENGTH_LONG).show();
                    }
                }

                ((PhotoSelectActivityMultiple) context).refreshSelection();
            }
        });
        return convertView;
    }

}
