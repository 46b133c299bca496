package com.talbevio.mytv.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.n.a.a;

import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.data.SeriesUris;

/**
 * Shows one season's episodes. The serie id used for the watched limit and the one used for the
 * episode URI arrive separately and may differ.
 */
public class SeasonEpisodesFragment extends Fragment implements a.a_2<Cursor> {

    private SeasonEpisodesAdapter episodesAdapter;
    private int watchedLimit;
    private Uri episodesUri;

    /**
     * These keys must match the ones read in i0.
     */
    public static SeasonEpisodesFragment newInstance(int serieId, int season,
                                                     int episodesSerieId) {

        SeasonEpisodesFragment fragment = new SeasonEpisodesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("serieid", serieId);
        bundle.putInt("season", season);
        bundle.putInt("serieidofepisodes", episodesSerieId);
        fragment.p1(bundle);
        return fragment;
    }

    /**
     * The limit is reapplied before the cursor swap, so every rebound row uses the current value.
     * h does the same with a null cursor.
     */
    @Override
    public void e(b.n.b.c_2<Cursor> loader,Cursor data) {
        episodesAdapter.setWatchedLimit(watchedLimit);
        episodesAdapter.j(data);
    }

    /**
     * episodesAdapter exists only after m0 has run. Calling this earlier throws
     * NullPointerException.
     */
    public void setWatchedLimit(int watchedLimit) {
        this.watchedLimit = watchedLimit;
        episodesAdapter.setWatchedLimit(this.watchedLimit);
    }

    @Override
    public void c0(Bundle savedInstanceState) {
        // Loader id 456 is fixed. f builds the loader from episodesUri, which is set in i0.
        C().c(456, null, this);
        super.c0(savedInstanceState);
    }

    @Override
    public b.n.b.c_2<Cursor> f(int id, Bundle bundle) {
        return SerieDao.episodeLoader(n(), episodesUri);
    }

    @Override
    public void h(b.n.b.c_2<Cursor> loader) {
        episodesAdapter.setWatchedLimit(watchedLimit);
        episodesAdapter.j(null);
    }

    @Override
    public void i0(Bundle savedInstanceState) {
        super.i0(savedInstanceState);
        int serieId = s().getInt("serieid");
        int season = s().getInt("season");
        int episodesSerieId = s().getInt("serieidofepisodes");
        // The watched limit is read once here. Later changes arrive only through setWatchedLimit.
        watchedLimit = ControllerHelper.getEpisodeNumber(n(), serieId);
        episodesUri = SeriesUris.episodeCursorUri(String.valueOf(episodesSerieId),
                String.valueOf(season));
    }

    @Override
    public View m0(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        super.m0(inflater, container, savedInstanceState);
        // The adapter starts with no cursor. Rows appear once the loader hands data to e.
        episodesAdapter = new SeasonEpisodesAdapter(n(), null, 0, watchedLimit);

        View rootView =
                inflater.inflate(R.layout.fragment_serie_seasons, container, false);
        ListView episodesList = rootView.findViewById(R.id.List);
        episodesList.setAdapter(episodesAdapter);
        TextView emptyView = rootView.findViewById(R.id.empty);
        episodesList.setEmptyView(emptyView);
        return rootView;
    }

}
