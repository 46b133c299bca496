package com.talbevio.mytv.loaders;

import android.content.Context;

import com.talbevio.mytv.helpers.ControllerHelper;

public class EpisodeIdLoader extends DataLoader<Integer> {

    private int season;
    private int episode;

    public EpisodeIdLoader(Context context, int season, int episode) {
        super(context);
        this.season = season;
        this.episode = episode;
    }

    /**
     * A null result leaves nothing cached, so every onStartLoading() call runs forceLoad() again.
     */
    @Override
    public Integer loadInBackground() {
        return ControllerHelper.downloadEpisodes(getContext(), season, episode, true);
    }

}
