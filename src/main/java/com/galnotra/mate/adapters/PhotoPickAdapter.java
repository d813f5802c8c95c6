/*
 * Shows a grid of photos whose paths are the values of the TextValue items, and lets taps on
 * thumbnails select or deselect them. The key for each photo is its path's hashCode. Its checked
 * state is stored in SharedPreferences under that key as a string and read back on every bind, so
 * selections outlive the adapter. A tap flips the stored state, moves the static
 * PhotoSelectActivityMultiple.selectedCount, updates selectedPaths, calls the activity's add or
 * remove methods and then refreshSelection, so the context must be a PhotoSelectActivityMultiple.
 */
package com.galnotra.mate.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galnotra.mate.R;
import com.galnotra.mate.TextValue;
import com.galnotra.mate.ViewHolder;
import com.galnotra.mate.activities.PhotoSelectActivityMultiple;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoPickAdapter extends ArrayAdapter<String> {

    ArrayList<TextValue> photos;
    Context context;
    LayoutInflater inflater;

    public HashMap<Integer, String> selectedPaths;
    /**
     * Changed only through setChecked; getView and the tap handler read the stored preference
     * rather than this array.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    public PhotoPickAdapter(Context context, int textViewResourceId, ArrayList<TextValue> photos) {
        super(context, textViewResourceId);
        this.photos = photos;
        this.context = context;
        selectedPaths = new HashMap<>();
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // PhotoSelectAdapter opens the same preference file, so both adapters share one set of
        // stored checked states.
        prefs = context.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    // Checked states are persisted keyed by the hash of the photo path
    private void saveChecked(boolean b, int key) {
        prefsEditor.putBoolean(String.valueOf(key), b);
        // commit writes synchronously, so the next loadChecked sees the new value.
        prefsEditor.commit();
    }

    private boolean loadChecked(int key) {
        return prefs.getBoolean(String.valueOf(key), false);
    }

    /**
     * The in-memory entry goes under key and the stored one under index; toggle passes the same
     * number for both.
     */
    public void setChecked(int key, boolean b, int index) {
        checkedStates.put(key, b);
        saveChecked(b, index);
    }

    public void setPhotos(ArrayList<TextValue> photos) {
        this.photos = photos;
    }

    public boolean isChecked(int key) {
        return checkedStates.get(key, false);
    }

    /**
     * The new state is the negation of the stored value, not of checkedStates.
     */
    public void toggle(int key) {
        setChecked(key, !loadChecked(key), key);
    }

    @Override
    public int getCount() {
        // The superclass list is never filled, so the count comes only from photos, which must be
        // set.
        return photos.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final String path = photos.get(position).getValue();
        final int key = path.hashCode();
        if (view == null) {
            view = inflater.inflate(R.layout.photoitemig, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView)view.findViewById(R.id.photoThumbnail);
            holder.checkBox = (CheckBox)view.findViewById(R.id.chkImage);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }

        holder.checkBox.setTag(position);
        // The checkbox is restored from storage on every bind, since a recycled view may still
        // show another photo's state.
        holder.checkBox.setChecked(loadChecked(key));
        // Each bind resets the thumbnail to unframed; in this adapter only a tap sets the frame.
        holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);

        Glide.with(context).load(path)
                .into(holder.thumbnail);

        final ViewHolder finalHolder = holder;
        // The listener is replaced on every bind, so a recycled thumbnail acts on its current path
        // and key, captured as finals.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(key);
                // The checkbox, loaded from the stored state, decides whether this tap deselects
                // or selects.
                if (finalHolder.checkBox.isChecked() == true) {
                    toggle(key);
                    // Deselecting lowers the shared count, matching the raise made when the photo
                    // was picked.
                    PhotoSelectActivityMultiple.selectedCount = PhotoSelectActivityMultiple.selectedCount - 1;
                    finalHolder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
                    finalHolder.checkBox.setChecked(false);
                    if (selectedPaths != null && selectedPaths.containsKey(key)) {
                        selectedPaths.remove(key);
                    }
                    ((PhotoSelectActivityMultiple) context).removeSelectedPath(path);
                    ((PhotoSelectActivityMultiple) context).removeSelectedPhoto(key);

                }
                else {
                    // The check comes before the increment, so a selection goes through while the
                    // count is 0 to 7. At 7 a tap makes it 8, and at 8 the next tap only shows the
                    // toast.
                    if (PhotoSelectActivityMultiple.selectedCount <= 7) {

                        toggle(key);
                        PhotoSelectActivityMultiple.selectedCount++;
                        finalHolder.checkBox.setChecked(true);
                        finalHolder.thumbnail.setBackgroundResource(R.drawable.photo_frame);
                        // addSelectedPath and addSelectedPhoto run only for a path not yet in selectedPaths,
                        // while selectedCount above is raised either way.
                        if (selectedPaths != null && !selectedPaths.containsKey(key)) {
                            selectedPaths.put(key, path);

                            ((PhotoSelectActivityMultiple) context).addSelectedPath(path);
                            ((PhotoSelectActivityMultiple) context).addSelectedPhoto(key, path);

                        }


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
