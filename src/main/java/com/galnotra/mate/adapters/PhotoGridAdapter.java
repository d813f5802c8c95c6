/*
 * Shows a selectable grid of ImageEntry files from local storage, loading each path with Glide. A
 * tap flips a flag stored in shared preferences under the hash of the file path and moves the
 * static PhotoSelectActivityMultiple.selectedCount up or down. It then adds the photo to or
 * removes it from the host activity's selection map and path list and calls refreshSelection. The
 * context must be that activity, because each click casts it.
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
import com.galnotra.mate.ImageEntry;
import com.galnotra.mate.ViewHolder;
import com.galnotra.mate.activities.PhotoSelectActivityMultiple;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private ArrayList<ImageEntry> items;
    public SparseBooleanArray selected;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public PhotoGridAdapter(Context context, ArrayList<ImageEntry> items) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        selected = new SparseBooleanArray();

        prefs = context.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Stores under the decimal text of the key (-12345 as "-12345") and commits at once, so a
     * later readSelection in the same click already sees the change.
     */
    private void saveSelection(boolean val, int position) {
        prefsEditor.putBoolean(String.valueOf(position), val);
        prefsEditor.commit();
    }

    private boolean readSelection(int position) {
        return prefs.getBoolean(String.valueOf(position), false);
    }

    /**
     * The caller may key selected and the preferences flag differently; clicks here pass the path
     * hash as both.
     */
    public void setSelected(int position, boolean value, int storedKey) {
        selected.put(position, value);
        saveSelection(value, storedKey);
    }

    public boolean isSelected(int position) {
        return selected.get(position, false);
    }

    /**
     * Inverts the stored flag rather than the check box. The two agree because getView loads the
     * box from the same flag.
     */
    public void toggleSelected(int position) {
        setSelected(position, !readSelection(position), position);
    }

    @Override
    public int getCount() {
        // A null items list throws here, because this adapter has no empty fallback.
        return this.items.size();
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
        final String path = items.get(position).getPath();
        // Files whose paths have equal hash codes share a stored flag and a map entry.
        final int key = path.hashCode();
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
        holder.checkBox.setTag(position);
        // Restoring from preferences keeps selections across activity restarts and clears state
        // left on a recycled row by another photo.
        holder.checkBox.setChecked(readSelection(key));
        if (holder.checkBox.isChecked()) {
            holder.thumbnail.setBackgroundResource(R.drawable.photo_frame);
        } else {
            holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
        }

        Glide.with(context).load(items.get(position).getPath()).override(200, 200).centerCrop().into(holder.thumbnail);

        // Set anew on each bind so a recycled view acts on this row's path, key and holder.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box state picks the branch, so the cap never blocks removal.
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
                    ((PhotoSelectActivityMultiple) context).removeSelectedPath(items.get(position).getPath());
                } else {
                    // At most eight photos may be selected
                    if (PhotoSelectActivityMultiple.selectedCount <= 7) {
                        // The cap check comes first, so at eight selected nothing is stored or
                        // counted; at seven the count becomes eight.
                        toggleSelected(key);
                        PhotoSelectActivityMultiple.selectedCount++;
                        holder.checkBox.setChecked(true);
                        holder.thumbnail.setBackgroundResource(R.drawable.photo_frame);
                        if (((PhotoSelectActivityMultiple) context).selectedPhotos != null) {
                            if (!((PhotoSelectActivityMultiple) context).selectedPhotos.containsKey(key)) {
                                ((PhotoSelectActivityMultiple) context).addSelectedPhoto(key, "file://" + path);
                            }
                        }
                        ((PhotoSelectActivityMultiple) context).addSelectedPath(items.get(position).getPath());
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
