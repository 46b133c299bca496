/*
 * Supplies one SeasonEpisodesFragment page per season, numbered from 1. Because getItemPosition
 * reports every page as gone, destroyItem queues each outgoing fragment for removal in a shared
 * transaction. finishUpdate commits and executes that transaction after the superclass has
 * finished its own update.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.talbevio.mytv.R;

public class SeasonPagerAdapter extends FragmentPagerAdapter {

    /**
     * Collects every removal made in one update pass. It is committed and cleared in finishUpdate.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private Context context;
    private int seasonCount;
    private int seriesId;
    private int episodesSeriesId;

    public SeasonPagerAdapter(FragmentManager fm,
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
    public void destroyItem(ViewGroup container, int position, Object object) {
        // POSITION_NONE: the page fragment is removed instead of kept
        if (getItemPosition(object) == POSITION_NONE) {
            // Opened lazily, so passes that remove nothing never start a transaction.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.remove((Fragment) object);
        } else {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (transaction != null) {
            transaction.commit();
            transaction = null;
            // Executing at once makes the removals take effect now rather than on a later turn of
            // the main loop.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public int getCount() {
        return seasonCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is titled as season 1, matching the season number that getItem passes on.
        return context.getString(R.string.season_tab_title, position + 1);
    }

    /**
     * Always returns POSITION_NONE, so destroyItem always removes the fragment itself instead of passing it to
     * the superclass.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment with season position + 1, so with seasonCount 3 the
        // pages hold seasons 1, 2 and 3.
        return SeasonEpisodesFragment.newInstance(seriesId,
                position + 1, episodesSeriesId);
    }

}
