/*
 * Drives the series info screen against a server from TvdbStandIn.start() that is started before
 * each test and stopped after it. The tests cover the title, the channel and status subtitle, the
 * synopsis, the rating, the year and genre chips in two languages, the follow button that saves
 * and removes a series, sharing, and the retry path after a failed load. open() waits until either
 * the synopsis has text or the retry button is shown, so every test starts from a finished load,
 * successful or not.
 */
package com.talbevio.mytv.ui;

import static com.talbevio.mytv.ui.Screens.shows;
import static com.talbevio.mytv.ui.Screens.text;
import static com.talbevio.mytv.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.chip.Chip;
import com.talbevio.mytv.R;
import com.talbevio.mytv.TvdbStandIn;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.model.Serie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SerieInfoActivityTest {
    private Context ctx;
    private TvdbStandIn tvdb;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        tvdb = TvdbStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        tvdb.stop();
    }

    /**
     * The title passed may be null; the Catalan and failed-load tests then expect the screen's
     * title to come from the loaded data.
     */
    private SerieInfoActivity open(int tvdbId, String title) throws Exception {
        SerieInfoActivity a = Robolectric.buildActivity(SerieInfoActivity.class,
                SerieInfoActivity.createIntent(ctx, tvdbId, title, "test")).setup().get();
        // The wait covers both outcomes: text in the synopsis means success, and a shown retry
        // button means the load failed.
        waitFor(() -> text(a, R.id.serie_sinopsis).length() > 0 || a.findViewById(R.id.no_connection_button).isShown());
        return a;
    }

    /**
     * Reads from the decor view, so any id in the window is found.
     */
    private static String text(SerieInfoActivity a, int id) {
        return Screens.text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void showsInfoInEnglishAddsRemovesAndShares() throws Exception {
        SerieInfoActivity a = open(900101, "Harbor Lights");
        assertEquals("Harbor Lights", a.getTitle().toString());
        assertEquals(a.getString(R.string.chanel_status, "Northwind TV", a.getString(R.string.serie_status_ended)),
                a.getSupportActionBar().getSubtitle());
        assertEquals("A lighthouse keeper finds letters that tie a fishing town to an old shipwreck.",
                text(a, R.id.serie_sinopsis));
        assertEquals("8", text(a, R.id.serie_rate));
        assertEquals("(1520 votes)", text(a, R.id.serie_num_rate));
        assertEquals("2014", text(a, R.id.serie_additional_info));
        ViewGroup chips = a.findViewById(R.id.serie_category_group);
        // Only the chip at index 1 is checked; it must read Mystery.
        assertEquals("Mystery", ((Chip) chips.getChildAt(1)).getText().toString());
        ImageView backdrop = a.findViewById(R.id.header_image);
        // The backdrop is set after its image has been fetched, so the test waits for a drawable
        // rather than asserting at once.
        waitFor(() -> backdrop.getDrawable() != null);

        View fab = a.findViewById(R.id.fab);
        // The first tap stores the series at once, which is read back straight away, and selects
        // the fab; its episodes arrive later, so the test waits for a last episode before tapping
        // again.
        fab.performClick();
        assertEquals("Harbor Lights", SerieDao.getSerieByTvdbId(ctx, 900101).title);
        assertTrue(fab.isSelected());
        waitFor(() -> SerieDao.getLastEpisode(ctx, 900101) != null);
        // The second tap removes the stored series and clears the fab's selection.
        fab.performClick();
        assertNull(SerieDao.getSerieByTvdbId(ctx, 900101));
        assertFalse(fab.isSelected());

        a.findViewById(R.id.share_button).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "ca")
    public void catalanGetsSpanishAndTheSynopsisFromEnglishWhenMissing() throws Exception {
        SerieInfoActivity a = open(900105, null);
        assertEquals("Estación Órbita", a.getTitle().toString());
        assertEquals("Announced: life aboard a station that nobody remembers launching.", text(a, R.id.serie_sinopsis));
        assertEquals(a.getString(R.string.chanel_status, "Orbit+", a.getString(R.string.serie_status_onair)),
                a.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, a.findViewById(R.id.serie_rate).getVisibility());
        assertEquals("", text(a, R.id.serie_additional_info));
    }

    @Test
    public void emptyNetworkLeavesTheChannelBlank() throws Exception {
        // The default server is stopped first so the new one, serving only this JSON body, can
        // take its place.
        tvdb.stop();
        tvdb = TvdbStandIn.start("{\"series\": [{\"id\": 900106, \"status\": \"Continuing\", \"network\": \"\","
                + " \"seriesName\": {\"en\": \"Quiet Bay\"}, \"overview\": {\"en\": \"A calm town.\"}}]}");
        SerieInfoActivity a = open(900106, "Quiet Bay");
        assertEquals(a.getString(R.string.chanel_status, "", a.getString(R.string.serie_status_onair)),
                a.getSupportActionBar().getSubtitle());
    }

    @Test
    public void failedLoadShowsRetryRetryLoadsAndFailedRemoveShowsError() throws Exception {
        // The series is stored beforehand so that, once the retry succeeds, the fab shows it as
        // followed.
        SerieDao.insertSerie(ctx, new Serie(900102, "The Copper Key", null, "", null, null, -1, false, false));
        // With the server stopped, the first load fails and only the retry view is shown.
        tvdb.stop();
        SerieInfoActivity a = open(900102, null);
        assertTrue(a.findViewById(R.id.no_connection_text).isShown());
        assertFalse(a.findViewById(R.id.serie_sinopsis).isShown());

        // A new server is started before retry is tapped, so the second load succeeds and the
        // retry button is hidden.
        tvdb = TvdbStandIn.start();
        a.findViewById(R.id.no_connection_button).performClick();
        waitFor(() -> text(a, R.id.serie_sinopsis).length() > 0);
        assertEquals("The Copper Key", a.getTitle().toString());
        assertFalse(a.findViewById(R.id.no_connection_button).isShown());

        View fab = a.findViewById(R.id.fab);
        assertTrue(fab.isSelected());
        // The row is deleted behind the screen's back, so the fab's remove fails: the error
        // snackbar appears and the fab stays selected.
        SerieDao.deleteSerie(ctx, SerieDao.getSerieByTvdbId(ctx, 900102).uid, 900102);
        fab.performClick();
        waitFor(() -> shows(a.getWindow().getDecorView(), a.getString(R.string.error_saving_serie)));
        assertTrue(fab.isSelected());
    }
}
