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

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.data.SeriesUris;

/**
 * Shows one season's episodes. The serie id used for the watched limit and the one used for the
 * episode URI arrive separately and may differ.
 */
public class SeasonEpisodesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SeasonEpisodesAdapter episodesAdapter;
    private int watchedLimit;
    private Uri episodesUri;

    /**
     * These keys must match the ones read in onCreate.
     */
    public static SeasonEpisodesFragment newInstance(int serieId, int season,
                                                     int episodesSerieId) {

        SeasonEpisodesFragment fragment = new SeasonEpisodesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("serieid", serieId);
        bundle.putInt("season", season);
        bundle.putInt("serieidofepisodes", episodesSerieId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The limit is reapplied before the cursor swap, so every rebound row uses the current value.
     * onLoaderReset does the same with a null cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader,Cursor data) {
        episodesAdapter.setWatchedLimit(watchedLimit);
        episodesAdapter.swapCursor(data);
    }

    /**
     * episodesAdapter exists only after onCreateView has run. Calling this earlier throws
     * NullPointerException.
     */
    public void setWatchedLimit(int watchedLimit) {
        this.watchedLimit = watchedLimit;
        episodesAdapter.setWatchedLimit(this.watchedLimit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loader id 456 is fixed. onCreateLoader builds the loader from episodesUri, which is set in
        // onCreate.
        getLoaderManager().initLoader(456, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return SerieDao.episodeLoader(getContext(), episodesUri);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        episodesAdapter.setWatchedLimit(watchedLimit);
        episodesAdapter.swapCursor(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int serieId = getArguments().getInt("serieid");
        int season = getArguments().getInt("season");
        int episodesSerieId = getArguments().getInt("serieidofepisodes");
        // The watched limit is read once here. Later changes arrive only through setWatchedLimit.
        watchedLimit = ControllerHelper.getEpisodeNumber(getContext(), serieId);
        episodesUri = SeriesUris.episodeCursorUri(String.valueOf(episodesSerieId),
                String.valueOf(season));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The adapter starts with no cursor. Rows appear once the loader hands data to onLoadFinished.
        episodesAdapter = new SeasonEpisodesAdapter(getContext(), null, 0, watchedLimit);

        View rootView =
                inflater.inflate(R.layout.fragment_serie_seasons, container, false);
        ListView episodesList = rootView.findViewById(R.id.List);
        episodesList.setAdapter(episodesAdapter);
        TextView emptyView = rootView.findViewById(R.id.empty);
        episodesList.setEmptyView(emptyView);
        return rootView;
    }

}
