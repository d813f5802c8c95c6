/*
 * Shows a selectable grid built from two parallel lists. imagePaths supplies the thumbnails and
 * the row count. imageNames supplies the string whose hash keys the stored selection flag, and
 * that string is what goes into the host activity's selection map and path list. Both setters must
 * be called with lists in matching order, with imageNames at least as long as imagePaths, before
 * rows are drawn. Clicks follow the same flip, count and cap steps as the other grid adapters and
 * cast the context to PhotoSelectActivityMultiple.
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

import java.util.ArrayList;

public class PathAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    public SparseBooleanArray selected;
    public ArrayList<String> imagePaths;
    private ArrayList<String> imageNames;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public PathAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selected = new SparseBooleanArray();
        prefs = context.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    private void saveSelection(boolean val, int position) {
        // Each flag goes under the decimal text of its key (-12345 as "-12345") in the preferences
        // file the other grid adapters also open, so equal keys share one flag across adapters.
        prefsEditor.putBoolean(String.valueOf(position), val);
        prefsEditor.commit();
    }

    private boolean readSelection(int position) {
        return prefs.getBoolean(String.valueOf(position), false);
    }

    public void setSelected(int position, boolean value, int storedKey) {
        selected.put(position, value);
        saveSelection(value, storedKey);
    }

    public void setImagePaths(ArrayList<String> paths) {
        this.imagePaths = paths;
    }

    public boolean isSelected(int position) {
        return selected.get(position, false);
    }

    /**
     * Flips the stored flag and records the result in selected under the same key; getView passes
     * the name hash here.
     */
    public void toggleSelected(int position) {
        setSelected(position, !readSelection(position), position);
    }

    public void setImageNames(ArrayList<String> names) {
        this.imageNames = names;
    }

    @Override
    public int getCount() {
        // No paths yet means zero rows, so getView is not asked for any row before setImagePaths.
        return this.imagePaths == null ? 0 : this.imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return this.imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The name is read before the view is bound, so a missing or short imageNames list fails
        // here rather than on a click.
        final String name = imageNames.get(position);
        final int key = name.hashCode();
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

        // The checked state comes from preferences, not from selected, so it persists and is right
        // on recycled rows.
        holder.checkBox.setChecked(readSelection(key));

        if (holder.checkBox.isChecked()) {
            holder.thumbnail.setBackgroundResource(R.drawable.photo_frame);
        } else {
            holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
        }

        Glide.with(context).load(imagePaths.get(position)).override(200, 200).centerCrop().into(holder.thumbnail);

        // The listener is replaced on each bind so it captures this row's name, key and holder.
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
                    ((PhotoSelectActivityMultiple) context).removeSelectedPath(name);
                } else {
                    // At most eight photos may be selected
                    if (PhotoSelectActivityMultiple.selectedCount <= 7) {
                        // Toggling reads the stored flag, which the box mirrors, so here it turns
                        // false into true. With seven selected the count becomes eight, and a
                        // further tap shows the toast.
                        toggleSelected(key);
                        PhotoSelectActivityMultiple.selectedCount++;
                        holder.checkBox.setChecked(true);
                        holder.thumbnail.setBackgroundResource(R.drawable.photo_frame);
                        // The activity's map and path list receive the name, not the display path.
                        if (((PhotoSelectActivityMultiple) context).selectedPhotos != null) {
                            if (!((PhotoSelectActivityMultiple) context).selectedPhotos.containsKey(key)) {
                                ((PhotoSelectActivityMultiple) context).addSelectedPhoto(key, name);
                            }
                        }
                        ((PhotoSelectActivityMultiple) context).addSelectedPath(name);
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
