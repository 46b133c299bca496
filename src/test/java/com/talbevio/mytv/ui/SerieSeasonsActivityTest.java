/*
 * Covers the seasons screen: one ViewPager tab per season, each listing episodes with watched
 * checkboxes, opened either from the series grid or from an intent built here. The helpers
 * season() and box() find a season's fragment by its "season" argument and read or reach into its
 * list rows. Ticking a box moves the stored series to a later episode, and unticking moves it
 * back. Episodes are downloaded from the TvdbStandIn server when none are stored, and the error
 * text and reload button shown on failure are checked case by case.
 */
package com.talbevio.mytv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talbevio.mytv.R;
import com.talbevio.mytv.TvdbStandIn;
import com.talbevio.mytv.data.SeriesUris;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.model.Episode;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.http.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SerieSeasonsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private TvdbStandIn tvdb;

    @Before
    public void setUp() throws Exception {
        tvdb = TvdbStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        tvdb.stop();
    }

    /** Each row of a season's tab: title and box, + ticked, - tickable, _ hidden. */
    private static String season(SerieSeasonsActivity a, int season) {
        StringBuilder rows = new StringBuilder();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments for other seasons, and those whose view does not exist yet, add nothing to
            // the string.
            if (f.getArguments().getInt("season") != season || f.getView() == null) continue;
            ListView list = f.getView().findViewById(R.id.List);
            for (int i = 0; i < list.getChildCount(); i++) {
                CheckBox box = list.getChildAt(i).findViewById(R.id.checkbox);
                rows.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())
                        .append(box.getVisibility() != View.VISIBLE || !box.isEnabled() ? "_" : box.isChecked() ? "+" : "-");
            }
        }
        return rows.toString();
    }

    /**
     * Assumes the matching fragment already has a view and the row is laid out; it returns null
     * only when no fragment has that season.
     */
    private static CheckBox box(SerieSeasonsActivity a, int season, int row) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("season") == season) {
                return ((ListView) f.getView().findViewById(R.id.List)).getChildAt(row).findViewById(R.id.checkbox);
            }
        }
        return null;
    }

    @Test
    public void tapInListOpensSeasonsAtCurrentSeasonAndTickingMovesTheSeries() throws Exception {
        Serie serie = new Serie(1000, "Show", null, "Drama", "HBO", "", -1, false, true);
        SerieDao.insertSerie(ctx, serie);
        // Dates relative to today make episode C already aired and episode D still to come,
        // whatever day the test runs.
        String yesterday = Utils.formatYesterday("yyyyMMdd"), tomorrow = Utils.formatTomorrow("yyyyMMdd");
        Vector<Episode> episodes = new Vector<>();
        episodes.add(new Episode(11, 1000, 1, 1, "A", "20200101", "20200102"));
        episodes.add(new Episode(21, 1000, 2, 1, "B", "20210101", "20210102"));
        episodes.add(new Episode(22, 1000, 2, 2, "C", yesterday, yesterday));
        episodes.add(new Episode(23, 1000, 2, 3, "D", tomorrow, tomorrow));
        SerieDao.insertEpisodes(ctx, episodes);
        // Sets episode C, unwatched, as the series' current episode; the expected rows then show A
        // and B ticked, C tickable and D hidden.
        SerieDao.updateEpisode(ctx, serie.uid, episodes.get(2), false);

        SeriesListActivity list = Robolectric.buildActivity(SeriesListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.grid);
        // The grid fills in after a load, so the test waits for its single item before clicking.
        Screens.waitFor(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(SerieSeasonsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(serie.uid, opened.getIntExtra("com.talbevio.mytv.serieid", -1));
        // The list passes two extras: the series uid as serieid and the stored row's index as
        // rowid.
        assertEquals(SerieDao.getSerieById(ctx, serie.uid).index, opened.getIntExtra("com.talbevio.mytv.rowid", -1));

        SerieSeasonsActivity a = Robolectric.buildActivity(SerieSeasonsActivity.class, opened).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("Show", a.getTitle().toString());
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on index 1, season 2, which is the season of the current episode C.
        assertEquals(1, pager.getCurrentItem());
        Screens.waitFor(() -> season(a, 2).equals("B+C-D_") && season(a, 1).equals("A+"));
        // The checkbox's parent is the row view, which also holds the subtitle.
        View row = (View) box(a, 2, 0).getParent();
        // The subtitle joins the season and episode code with the air date, so 20210101 shows as
        // 01/01/2021.
        assertEquals("S02E01 01/01/2021", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());

        // Ticking C moves the series on to episode 3 of season 2; unticking it below moves it back
        // to episode 2.
        box(a, 2, 1).performClick();
        Serie moved = SerieDao.getSerieById(ctx, serie.uid);
        assertEquals(2, moved.episodeSeason);
        assertEquals(3, moved.episodeNum);
        Screens.waitFor(() -> season(a, 2).equals("B+C+D_"));

        box(a, 2, 1).performClick();
        assertEquals(2, SerieDao.getSerieById(ctx, serie.uid).episodeNum);
        Screens.waitFor(() -> season(a, 2).equals("B+C-D_"));

        // A save that finds no series row fails: the box goes back as it was.
        ctx.getContentResolver().delete(SeriesUris.seriesUri, "_id=?", new String[]{"" + moved.index});
        CheckBox failed = box(a, 2, 1);
        failed.performClick();
        // The box returns to unchecked, and the save error is shown in a snackbar.
        assertFalse(failed.isChecked());
        assertEquals(a.getString(R.string.error_saving_episode), snackbar(a));
    }

    /**
     * Stores a series and opens the seasons screen with the same two extras the list would pass.
     * It then waits for the progress view to go, which happens after a load whether it succeeds or
     * fails.
     */
    private SerieSeasonsActivity open(int tvdbId, String title) throws Exception {
        Serie serie = new Serie(tvdbId, title, null, "Drama", "HBO", "", -1, false, true);
        SerieDao.insertSerie(ctx, serie);
        Intent intent = new Intent(ctx, SerieSeasonsActivity.class)
                .putExtra("com.talbevio.mytv.serieid", serie.uid)
                .putExtra("com.talbevio.mytv.rowid", SerieDao.getSerieById(ctx, serie.uid).index);
        SerieSeasonsActivity a = Robolectric.buildActivity(SerieSeasonsActivity.class, intent).setup().get();
        Screens.waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
        return a;
    }

    private static String snackbar(SerieSeasonsActivity a) throws Exception {
        // A snackbar view may appear only after background work, so this waits for it before
        // reading.
        Screens.waitFor(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Error text (0: none) and whether reload shows, with no tabs. */
    private static void assertError(SerieSeasonsActivity a, int text, boolean reload) {
        TextView error = a.findViewById(R.id.error_loading_data_text);
        assertEquals(text != 0, error.getVisibility() == View.VISIBLE);
        if (text != 0) assertEquals(a.getString(text), error.getText().toString());
        assertEquals(reload, a.findViewById(R.id.reload_data_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void downloadsEpisodesWhenNoneStoredShowsErrorsAndReloads() throws Exception {
        // With the server stopped and no stored episodes, the download fails with connection_fail
        // and offers a reload.
        tvdb.stop();
        SerieSeasonsActivity a = open(900101, "Harbor Lights");
        assertError(a, R.string.connection_fail, true);

        tvdb = TvdbStandIn.start();
        a.findViewById(R.id.reload_data_button).performClick();
        // The progress view shows as soon as reload is tapped, before the new load ends.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        Screens.waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.reload_data_button).getVisibility());
        // Season 1 holds three aired, unwatched episodes, so all three boxes can be ticked.
        Screens.waitFor(() -> season(a, 1).equals("The Keeper-Low Tide-Salt Letters-"));

        // The share item passes the series title, and the info item passes the series' tvdbid.
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Harbor Lights", share.getStringExtra("serietitle"));
        shadowOf(a).clickMenuItem(R.id.action_info);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(SerieInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(900101, info.getIntExtra("com.talbevio.mytv.tvdbid", -1));

        // Series 900105 loads but has no episodes, so it shows no_episodes_available without a
        // reload button.
        assertError(open(900105, "Orbit Station"), R.string.no_episodes_available, false);
        SerieSeasonsActivity unknown = open(900999, "Unknown");
        // Series 900999 is unknown: no error text and no reload button, only a serie_not_exist
        // snackbar.
        assertError(unknown, 0, false);
        assertEquals(a.getString(R.string.serie_not_exist), snackbar(unknown));

        // Going offline lasts for the rest of the test, and a series then shows no_network_long
        // with a reload button.
        Screens.offline(ctx);
        assertError(open(900102, "The Copper Key"), R.string.no_network_long, true);
    }
}
