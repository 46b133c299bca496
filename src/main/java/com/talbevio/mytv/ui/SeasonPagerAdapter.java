package com.talbevio.mytv.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.fragment.app.o;

import com.talbevio.mytv.R;

/**
 * One page per season. Position 0 is season 1, for both the tab title and the fragment.
 */
public class SeasonPagerAdapter extends m {

    /**
     * Collects every removal made in one update pass. It is committed and cleared in b.
     */
    private o transaction;
    private androidx.fragment.app.i fragmentManager;
    private Context context;
    private int seasonCount;
    private int seriesId;
    private int episodesSeriesId;

    public SeasonPagerAdapter(androidx.fragment.app.i fm,
                              Context context,
                              int seasonCount,
                              int seriesId,
                              int episodesSeriesId) {
        super(fm);
        fragmentManager = fm;
        this.context = context;
        this.seasonCount = seasonCount;
        this.seriesId = seriesId;
        this.episodesSeriesId = episodesSeriesId;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // -2 is POSITION_NONE: the page fragment is removed instead of kept
        if (d(object) == -2) {
            // Created lazily, so a pass with no removals commits nothing.
            if (transaction == null) {
                transaction = fragmentManager.a();
            }
            transaction.l((Fragment) object);
        } else {
            super.a(container, position, object);
        }
    }

    @Override
    public void b(ViewGroup container) {
        super.b(container);
        if (transaction != null) {
            // Cleared after commit so the next pass starts a new transaction.
            transaction.g();
            transaction = null;
            fragmentManager.c();
        }
    }

    @Override
    public int c() {
        return seasonCount;
    }

    @Override
    public CharSequence e(int position) {
        return context.getString(R.string.season_tab_title, position + 1);
    }

    /**
     * Always returns -2, so a always removes the fragment itself instead of passing it to the
     * superclass.
     */
    @Override
    public int d(Object object) {
        return -2;
    }

    @Override
    public Fragment n(int position) {
        return SeasonEpisodesFragment.newInstance(seriesId,
                position + 1, episodesSeriesId);
    }

}
