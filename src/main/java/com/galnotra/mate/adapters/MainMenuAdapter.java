/*
 * Feeds a RecyclerView menu from three parallel arrays: titles[i] as text, colors[i] as the
 * title's background and icons[i] as a drawable loaded by Glide. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindHolder. Row clicks go from the holder to the
 * listener set by setListener, together with the adapter position. The count comes from titles
 * alone, so icons and colors need at least as many entries.
 */
package com.galnotra.mate.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnotra.mate.R;

public class MainMenuAdapter extends RecyclerView.Adapter {

    String[] titles;
    int[] icons;
    int[] colors;
    private OnItemClickListener listener;
    /**
     * Used both as the Glide context and as the context handed to each holder.
     */
    Activity activity ;

    public MainMenuAdapter(Activity activity, String[] titles, int[] icons, int[] colors) {
        this.titles = titles;
        this.activity = activity;
        this.icons = icons;
        this.colors = colors;

    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return this.createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast holds because createHolder, the only place holders are built, always returns a
        // MenuViewHolder.
        this.bindHolder((MenuViewHolder)viewHolder, position);
    }

    public interface OnItemClickListener {
        void onMainMenuItemClick(View item, int position);
    }

    public void setListener (OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Not static, so onClick reads the adapter's current listener; a listener set after the rows
     * exist still receives their clicks.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public TextView title;
        private ImageView icon;
        Context context;

        public MenuViewHolder(View itemView, int viewType, Context c)
        {
            super(itemView);
            context = c;
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.textView10);
            icon = (ImageView)itemView.findViewById(R.id.imageView20);
        }


        @Override
        public void onClick(View v)
        {
            // Nothing happens while no listener is set.
            if (listener != null) listener.onMainMenuItemClick(v, getAdapterPosition());
        }

    }

    public void bindHolder(MenuViewHolder holder, int position)
    {
        holder.title.setText(titles[position]);
        holder.title.setBackgroundColor(colors[position]);
        // The scale type is set before the Glide call because Glide reads it when the load starts
        // to decide how to crop.
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(activity).load(icons[position]).into(holder.icon);
    }

    public MenuViewHolder createHolder(ViewGroup parent, int viewType)
    {

        MenuViewHolder vh;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.main_row, parent, false);
        // viewType is passed on, but every row uses main_row and the activity as its context.
        vh = new MenuViewHolder(v, viewType, activity);
        return vh;


    }


}
