/*
 * Shows a list of albums, each row with a cover loaded by Glide from the item's getNote value, a
 * count text from getLink and a title from getSubtitle. Rows are recycled through an AlbumHolder
 * kept as the view's tag. setAlbums swaps the backing list, which getCount, getItem and getView
 * all read.
 */
package com.galnotra.mate.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnotra.mate.ItemInfo;
import com.galnotra.mate.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;

    public HashMap<Integer, String> labels;
    public SparseBooleanArray checkedStates;
    ArrayList<ItemInfo> albums;
    public AlbumAdapter(Context context, ArrayList<ItemInfo> albums) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        labels = new HashMap<>();
        checkedStates = new SparseBooleanArray();

        this.albums = albums;
    }

    public void setAlbums(ArrayList<ItemInfo> albums) {
        this.albums = albums;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows until setAlbums supplies data.
        return (albums == null) ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if setAlbums supplies a list
        // in another order.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        AlbumHolder holder;
        // Only a fresh view is inflated and has its child views looked up; a recycled view already
        // carries its holder as the tag, which saves the findViewById calls.
        if (view == null) {
            holder = new AlbumHolder();
            view = inflater.inflate(R.layout.albumitem, null);
            holder.cover = (ImageView)view.findViewById(R.id.coveralbum);
            holder.title = (TextView)view.findViewById(R.id.albumname);
            holder.count = (TextView)view.findViewById(R.id.photocount);

            view.setTag(holder);
        }
        else {
            holder = (AlbumHolder)view.getTag();
        }
        // Glide resizes the cover to 200 by 200 and center-crops it. Loading into the holder's
        // ImageView lets Glide replace an earlier request for that view when it is reused for
        // another position.
        Glide.with(context).load(albums.get(position).getNote())
                .override(200, 200).centerCrop().into(holder.cover);
        holder.count.setText(albums.get(position).getLink());
        holder.title.setText(albums.get(position).getSubtitle());

        // Every cover gets the photo_unframe background, whatever its row.
        holder.cover.setBackgroundResource(R.drawable.photo_unframe);

        return view;
    }

    /**
     * Caches a row's three child views so that rebinding does not repeat the lookups.
     */
    static class AlbumHolder {
        ImageView cover;
        TextView title;
        TextView count;

    }

}
