/*
 * Feeds a RecyclerView drawer whose first position is a header image and whose other positions
 * each show a title with the icon at the same index of the TypedArray. getItemViewType picks type
 * 0 or 1, and onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder.
 * Each holder looks up only the views its type needs. Clicks go through the holder to the listener
 * from setListener with the adapter position, so the header reports 0 and titles[i] reports i + 1.
 */
package com.galnotra.mate.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnotra.mate.R;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    String[] titles;
    TypedArray icons;
    Context context;
    /**
     * Null until setListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener listener;

    public DrawerAdapter(String[] titles, TypedArray icons, Context context) {
        this.titles = titles;
        this.icons = icons;
        this.context = context;
    }

    // One extra position for the header
    @Override
    public int getItemCount() {
        return titles.length + 1;
    }


    // View type 0 is the header, 1 a regular item
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder viewHolder, int position) {
        this.bindHolder(viewHolder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View item, int position);
    }


    public void setListener (OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * An inner class, so onClick can reach the adapter's listener field.
     */
    public class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView title;
        ImageView icon;
        ImageView headerImage;

        public DrawerViewHolder(View itemView, int viewType, Context c) {
            super(itemView);
            this.context = c;
            itemView.setOnClickListener(this);

            // Only the views of this holder's type are looked up and the others stay null. A type
            // 1 holder therefore relies on never being bound at position 0, and a type 0 holder on
            // being bound only there.
            if (viewType == 1) {
            title = (TextView) itemView.findViewById(R.id.tv_NavTitle);
            icon = (ImageView) itemView.findViewById(R.id.iv_NavIcon);

            }
            if (viewType == 0) {
                headerImage = (ImageView) itemView.findViewById(R.id.mainImage);

            }


        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects the item's current place in the
            // adapter rather than where it was bound.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());

        }
    }


    public void bindHolder(DrawerViewHolder holder, int position) {
        // Positions after the header are shifted down by one into the arrays. With five titles the
        // count is six, and position 3 shows titles[2] and the icon at index 2.
        if (position != 0) {
            holder.title.setText(titles[position - 1]);
            // -1 comes back when that index holds no resource, and the value is passed straight to
            // setImageResource.
            int id = icons.getResourceId(position - 1, -1);
            holder.icon.setImageResource(id);
        }
        else {
            // The header shows a fixed drawable, loaded through Glide with the adapter's context.
            Glide.with(context).load(R.drawable.drawer_image).into(holder.headerImage);

        }

    }

    /**
     * Any type other than 0 or 1 gives null; getItemViewType only produces those two.
     */
    public DrawerViewHolder createHolder(ViewGroup parent, int viewType) {

        DrawerViewHolder vh;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (viewType == 1) {

            View v = inflater.inflate(R.layout.drawer_item_layout, parent, false);
            vh = new DrawerViewHolder(v, viewType, context);
        } else if (viewType == 0) {
            View v = inflater.inflate(R.layout.header_layout, parent, false);
            vh = new DrawerViewHolder(v, viewType, context);

        } else return null;
        return vh;


    }

}
