/*
 * Shows the given list of image strings as 150-pixel thumbnails. Tapping one calls the host
 * activity's onPreviewPhotoClick with that string and its hash code, which matches the selection
 * key the grid adapters compute for an equal string.
 */
package com.galnotra.mate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnotra.mate.R;
import com.galnotra.mate.ViewHolder;
import com.galnotra.mate.activities.PhotoSelectActivityMultiple;

import java.util.ArrayList;

public class PreviewAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private Context context;
    ArrayList<String> paths = new ArrayList<>();
    int index = 0;

    public PreviewAdapter(Context context, ArrayList<String> paths) {
        super(context, R.layout.multivpitem);
        this.paths = paths;
        this.context = context;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from the list passed to the constructor, so changes to that list
        // appear after notifyDataSetChanged.
        return this.paths.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.imagepreviewitem, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.removeButton = (ImageView) convertView.findViewById(R.id.removeCross);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Replaced on each bind so a recycled row reports its current position. The context must
        // be a PhotoSelectActivityMultiple.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoSelectActivityMultiple) context).onPreviewPhotoClick(paths.get(position), paths.get(position).hashCode());
            }
        });

        Glide.with(getContext()).load(paths.get(position)).centerCrop().override(150, 150).into(holder.thumbnail);

        return convertView;
    }
}
