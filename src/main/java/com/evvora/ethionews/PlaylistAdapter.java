/*
 * Feeds a Playlist's tracks to a list view; count and item lookups treat a null playlist as empty,
 * and setPlaylist swaps the source and asks the list to redraw.
 */
package com.evvora.ethionews;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per track of a playlist, showing its title; the current track is bold.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist) {
        this.context = context;
        this.playlist = playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no playlist the list has zero rows, so getView is not called for any position.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids say nothing about which track a row held
        // before a setPlaylist.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView)convertView;
        // A recycled row is reused as is; only a missing one is inflated.
        if (view == null)
            view = (TextView)LayoutInflater.from(context).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        view.setText(playlist.getItem(position).getTitle());
        // Both typefaces are set because a recycled row may still be bold from an earlier current
        // track.
        view.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
