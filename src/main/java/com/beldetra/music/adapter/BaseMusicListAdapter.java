/*
 * Binds a list of Music entries to RecyclerView rows that show the name, the singer and a mm:ss
 * duration. onCreateViewHolder inflates a row and wraps it in a ViewCache, which looks up the
 * child views once. onBindViewHolder fills those views and then calls setViewHolder, an empty hook
 * that subclasses override to restyle the row after the base colors are set. Row clicks go to an
 * optional OnItemClickListener with the holder's layout position. The list passed in is kept, not
 * copied, so later changes to it show up in getItemCount and in later binds.
 */
package com.beldetra.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetra.music.R;
import com.beldetra.music.entitys.Music;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BaseMusicListAdapter extends RecyclerView.Adapter {

    private final String TIME_FORMAT = "mm:ss";
    Context mContext;
    List<Music> mMusics;
    private OnItemClickListener mOnItemClickListener;

    public BaseMusicListAdapter(Context mContext, List<Music> mMusics) {
        this.mMusics = mMusics;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the root layout params in the XML are not
        // applied. The next lines set full-width, wrap-content params by hand so the row spans the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.music_list_item,
                null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new ViewCache(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // A new listener is attached on every bind. It reads the layout position when the click
        // happens rather than at bind time, so the position stays right if the row has moved
        // since.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, viewHolder.getLayoutPosition());
                }
            }
        });
        viewHolder.itemView.setTag(viewHolder.getLayoutPosition());
        Music music = mMusics.get(viewHolder.getLayoutPosition());
        ViewCache viewCache = (ViewCache) viewHolder;
        // All three colors are reset on every bind because holders are recycled. A subclass that
        // highlights one row in setViewHolder relies on this reset to clear the highlight when
        // that holder is reused for another row.
        viewCache.titleView.setTextColor(mContext.getResources().getColor(android.R.color.white));
        viewCache.titleView.setText(music.getName());
        viewCache.artistView.setTextColor(mContext.getResources().getColor(
                R.color.music_list_item_artist));
        viewCache.artistView.setText(music.getSinger());
        viewCache.timeView
                .setTextColor(mContext.getResources().getColor(R.color.music_list_item_line));
        // getMp3Time is treated as milliseconds since the epoch in UTC; "mm:ss"
        // wraps after 59:59, so 3,725,000 ms (1:02:05) shows as 02:05.
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        viewCache.timeView.setText(
                timeFormat.format(new Date(music.getMp3Time())));
        // The hook is called last, so overrides see, and can replace, the base text, colors and
        // visibility.
        setViewHolder(viewCache, viewHolder.getLayoutPosition());
    }

    /**
     * Does nothing here. Subclasses override it to apply per-row styling, and the base bind always
     * calls it.
     */
    public void setViewHolder(ViewCache viewCache, int layoutPosition){

    }

    @Override
    public int getItemCount() {
        return mMusics.size();
    }



    /**
     * Holds the row's child views so each lookup runs once per holder. The base bind never touches
     * selectedView or lineView; only subclasses use them.
     */
    public static class ViewCache extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView artistView;
        public TextView timeView;
        public ImageView selectedView;
        public View lineView;

        public ViewCache(View convertView) {
            super(convertView);

            this.titleView = (TextView) convertView.findViewById(R.id.music_list_item_title);
            this.artistView = (TextView) convertView.findViewById(R.id.music_list_item_artist);
            this.timeView = (TextView) convertView.findViewById(R.id.music_list_item_time);
            this.selectedView = (ImageView) convertView.findViewById(R.id.music_list_item_selected);
            this.lineView = convertView.findViewById(R.id.music_list_item_line);
        }
    }

    /**
     * Receives the clicked row view and its layout position at the moment of the click.
     */
    public interface OnItemClickListener{
        void onItemClick(View v,int position);
    }
    
}
