/*
 * Shows a grid of photos from a list of file paths and lets taps on thumbnails select or deselect
 * them. As in PhotoPickAdapter, each photo is keyed by its path's hashCode, its checked state is
 * stored in the same SharedPreferences file, and the count lives in the static
 * PhotoSelectActivityMultiple.selectedCount. Here each thumbnail's frame follows the stored state
 * on every bind. The activity's selectedPhotos map is read directly to decide whether
 * addSelectedPhoto or removeSelectedPhoto runs, so the context must be a
 * PhotoSelectActivityMultiple.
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

public class PhotoSelectAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<String> paths;
    LayoutInflater inflater;
    /**
     * Changed only through setChecked; binding and taps read the stored preference instead.
     */
    public SparseBooleanArray checkedStates;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public PhotoSelectAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        checkedStates = new SparseBooleanArray();
        prefs = context.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    // Checked states are persisted keyed by the hash of the photo path
    private void saveChecked(boolean b, int key) {
        prefsEditor.putBoolean(String.valueOf(key), b);
        // commit is synchronous, so getView and toggle see the new value at once.
        prefsEditor.commit();
    }

    private boolean loadChecked(int key) {
        return prefs.getBoolean(String.valueOf(key), false);
    }

    /**
     * The in-memory entry uses key and the stored one uses index; toggle passes the same number
     * for both.
     */
    public void setChecked(int key, boolean b, int index) {
        checkedStates.put(key, b);
        saveChecked(b, index);
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public boolean isChecked(int key) {
        return checkedStates.get(key, false);
    }

    /**
     * The new state is the opposite of the stored value, not of checkedStates.
     */
    public void toggle(int key) {
        setChecked(key, !loadChecked(key), key);
    }

    @Override
    public int getCount() {
        // Until setPaths is called the grid is empty rather than failing.
        return (paths == null) ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // paths is set here, since getCount returns more than zero only once it is.
        final String path = paths.get(position);
        final int key = path.hashCode();
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.photoitemig, null);
            holder.thumbnail = (ImageView)view.findViewById(R.id.photoThumbnail);
            holder.checkBox = (CheckBox)view.findViewById(R.id.chkImage);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }

        holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);

        holder.checkBox.setTag(position);
        // A recycled view carries the previous photo's check, so the state is reloaded from
        // storage each time.
        holder.checkBox.setChecked(loadChecked(key));

        // The frame follows that state, so a photo picked earlier shows framed when it scrolls
        // back into view.
        if (holder.checkBox.isChecked()) {
            holder.thumbnail.setBackgroundResource(R.drawable.photo_frame);
        }
        else {
            holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
        }

        // Each thumbnail is decoded at 200 by 200 and center-cropped.
        Glide.with(context).load(paths.get(position))
                .override(200, 200).centerCrop().into(holder.thumbnail);

        final ViewHolder finalHolder = holder;
        // The listener is set anew on each bind, capturing this row's path, key and position.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.checkBox.isChecked() == true) {
                    toggle(key);
                    PhotoSelectActivityMultiple.selectedCount = PhotoSelectActivityMultiple.selectedCount - 1;
                    finalHolder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
                    finalHolder.checkBox.setChecked(false);
                    // removeSelectedPhoto runs only for a key the activity's map holds, while
                    // removeSelectedPath runs on every deselect.
                    if (((PhotoSelectActivityMultiple)context).selectedPhotos != null && ((PhotoSelectActivityMultiple)context).selectedPhotos.containsKey(key)) {
                        ((PhotoSelectActivityMultiple)context).removeSelectedPhoto(key);
                    }
                    ((PhotoSelectActivityMultiple) context).removeSelectedPath(paths.get(position));

                }
                else {
                    // The check comes before the increment, so a selection goes through while the
                    // count is 0 to 7. At 8 the toast is shown and nothing else changes.
                    if (PhotoSelectActivityMultiple.selectedCount <= 7) {

                        toggle(key);
                        PhotoSelectActivityMultiple.selectedCount++;
                        finalHolder.checkBox.setChecked(true);
                        finalHolder.thumbnail.setBackgroundResource(R.drawable.photo_frame);
                        if (((PhotoSelectActivityMultiple)context).selectedPhotos != null && !((PhotoSelectActivityMultiple)context).selectedPhotos.containsKey(key)) {
                            ((PhotoSelectActivityMultiple)context).addSelectedPhoto(key, "file://" + path);
                        }
                        ((PhotoSelectActivityMultiple) context).addSelectedPath(paths.get(position));


                    }else {
                        Toast.makeText(context, context.getResources().getString(R.string.maximumphotoselected), Toast.LENGTH_LONG).show();
                    }
                }
                ((PhotoSelectActivityMultiple) context).refreshSelection();

            }
        });
        return view;
    }
}
