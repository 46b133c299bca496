/*
 * Binds one season's episode rows from a cursor into list items with a title, a season/episode
 * subtitle with an optional broadcast date, and a checkbox. newView inflates the row and stores an
 * EpisodeViewHolder as its tag, and bindView reads that holder back and fills it. The checkbox
 * state depends on the watched limit, which the owner can replace with setWatchedLimit. It also
 * depends on today's date, which is captured once at construction.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.SyncTimeStore;
import com.talbevio.mytv.http.Utils;

public class SeasonEpisodesAdapter extends CursorAdapter {

    private int watchedLimit;
    private String todayDate;

    public SeasonEpisodesAdapter(Context context, Cursor cursor, int flags, int watchedLimit) {
        super(context, cursor, flags);
        this.watchedLimit = watchedLimit;
        // Computed once, so an adapter kept alive past midnight keeps comparing against the day it
        // was created.
        this.todayDate = Utils.formatToday("yyyyMMdd");
    }

    @Override
    public void bindView(final View view, Context context, final Cursor cursor) {

        final EpisodeViewHolder holder = (EpisodeViewHolder) view.getTag();
        int episodeId = cursor.getInt(1);
        int season = cursor.getInt(3);
        int episode = cursor.getInt(4);
        String title = cursor.getString(5);

        boolean lastSync = SyncTimeStore.isSyncNeeded(context);
        // Which of two columns holds the broadcast date depends on SyncTimeStore.isSyncNeeded,
        // which is checked again on every bind.
        int broadcastDateIndex = (lastSync)? 7 :6;

        String broadcastDate = cursor.getString(broadcastDateIndex); //yyyyMMdd
        holder.titleView.setText(title);
        if (broadcastDate.equals("")) {
            holder.subtitleView.setText(Utils.formatSeasonEpisode(season,episode));
        } else {
            String formattedBroadcastDate = Utils.reformatDate(
                    broadcastDate, "yyyyMMdd", "dd/MM/yyyy");
            // An unparseable date leaves the subtitle as the season/episode text plus a trailing
            // space.
            if (formattedBroadcastDate == null) {
                formattedBroadcastDate = "";
            }
            holder.subtitleView.setText(
                    Utils.formatSeasonEpisode(season, episode) + " " + formattedBroadcastDate);
        }
        holder.episodeId = episodeId;
        holder.seasonNumber = season;
        holder.episodeNumber = episode;

        // Each branch sets checked, enabled and visibility, because a recycled row would otherwise
        // keep the previous episode's checkbox state. The watched test comes first, so an episode
        // at or below the limit stays checkable even without a date. Dates are compared as
        // fixed-width yyyyMMdd strings, which sort in date order, so an episode dated today counts
        // as aired and is enabled.
        if (Utils.toKey(season, episode) <= watchedLimit) {
            // Capítulos vistos
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else if (broadcastDate.equals("")) {
            // Capítulos sin fecha TBA
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(false);
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else if (broadcastDate.compareTo(this.todayDate) <= 0 ) {
            // Capítulos desde hoy al pasado
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // Capítulos futuros
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(false);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.list_item_serieseasons,
                parent,
                false);
        EpisodeViewHolder holder = new EpisodeViewHolder(view);
        view.setTag(holder);
        return view;
    }

    public class EpisodeViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final CheckBox checkBox;
        public int episodeId;
        public int seasonNumber;
        public int episodeNumber;

        public EpisodeViewHolder(View view) {
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }

    /**
     * Changes only the stored limit. Rows already bound keep their checkbox until they are bound
     * again, for example after a cursor swap.
     */
    public void setWatchedLimit(int watchedLimit) {
        this.watchedLimit = watchedLimit;
    }

}
