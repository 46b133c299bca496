package com.talbevio.mytv.loaders;

import android.content.Context;

import com.talbevio.mytv.helpers.ControllerHelper;

public class EpisodeIdLoader extends DataLoader<Integer> {

    private int tvdbId;
    private int serieUid;

    public EpisodeIdLoader(Context context, int tvdbId, int serieUid) {
        super(context);
        this.tvdbId = tvdbId;
        this.serieUid = serieUid;
    }

    /**
     * A null result leaves nothing cached, so every onStartLoading() call runs forceLoad() again.
     */
    @Override
    public Integer loadInBackground() {
        return ControllerHelper.downloadEpisodes(getContext(), tvdbId, serieUid, true);
    }

}
