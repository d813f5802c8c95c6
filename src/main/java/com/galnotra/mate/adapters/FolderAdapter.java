/*
 * Lists the image folders that GalleryLoader collected, one row per folder name, with the folder's
 * first image as a Glide thumbnail and the name as the title. Rows read the static
 * GalleryLoader.folderNames and folders directly, so loadFolders must have run first. A tap on a
 * thumbnail reports the row position to the listener set through setOnItemClickListener.
 */
package com.galnotra.mate.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnotra.mate.GalleryLoader;
import com.galnotra.mate.R;
import com.galnotra.mate.ViewHolder;

public class FolderAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    public SparseBooleanArray selected;

    private OnItemClickListener listener;

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selected = new SparseBooleanArray();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // folderNames is null until GalleryLoader.loadFolders has run, so counting before then
        // throws a NullPointerException.
        return GalleryLoader.folderNames.size();
    }

    @Override
    public Object getItem(int position) {
        return GalleryLoader.folderNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Recycled rows reuse the views found once and kept in the tag, which avoids repeated
        // findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.folder_layout_row, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.photoThumbnail);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkImage);
            holder.title = (TextView) convertView.findViewById(R.id.textView9);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every list loadFolders builds is created together with its first entry, so get(0) has an
        // image to load.
        Glide.with(context).load(GalleryLoader.folders.get(GalleryLoader.folderNames.get(position)).get(0).getPath()).override(200, 200).centerCrop().into(holder.thumbnail);
        holder.title.setText(GalleryLoader.folderNames.get(position));
        // The row position travels in the content description to the click handler
        holder.thumbnail.setContentDescription(String.valueOf(position));
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pos = (String) view.getContentDescription();
                // Taps before a listener is set are ignored. The parsed position (for example "3"
                // to 3) is the row this view last displayed.
                if (listener != null) {
                    listener.onItemClick(view, Integer.valueOf(pos));
                }

            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
