/*
 * Tests AddSerieToAgendaActivity: search results marked by follow state, adding and removing from
 * results and from recommended rows, a failed add, opening series info, message states and Spanish
 * row titles. The helpers read the result list by position and check SerieDao; downloaded reports
 * when episodes and a poster have been fetched. setUp starts the local server and loads
 * RecommendedRowsProvider's remote-config defaults before any activity is built.
 */
package com.talbevio.mytv.ui;

import static com.talbevio.mytv.ui.Screens.layout;
import static com.talbevio.mytv.ui.Screens.shows;
import static com.talbevio.mytv.ui.Screens.text;
import static com.talbevio.mytv.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbevio.mytv.R;
import com.talbevio.mytv.TvdbStandIn;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.RecommendedRowsProvider;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.model.Serie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AddSerieToAgendaActivityTest {
    private Context ctx;
    private TvdbStandIn tvdb;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        tvdb = TvdbStandIn.start();
        RecommendedRowsProvider.setRemoteConfigDefaults();
    }

    @After
    public void tearDown() throws Exception {
        tvdb.stop();
    }

    private static void search(AddSerieToAgendaActivity a, String text) {
        ((EditText) a.findViewById(R.id.edit_text)).setText(text);
        a.findViewById(R.id.search_button).performClick();
    }

    /**
     * A null convertView inflates a new view on every call, so each check binds fresh from the
     * adapter; views from an earlier call do not show later changes.
     */
    private static View result(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static boolean marked(ListView list, int i) {
        return result(list, i).findViewById(R.id.fab_search_item).isSelected();
    }

    private boolean downloaded(int tvdbId) {
        Serie s = SerieDao.getSerieByTvdbId(ctx, tvdbId);
        // Concatenating with "" keeps a null posterUrl from throwing; it just fails the http
        // check.
        return SerieDao.getLastEpisode(ctx, tvdbId) != null && ("" + s.posterUrl).startsWith("http");
    }

    @Test
    public void searchMarksAddsRemovesAndOpensInfo() throws Exception {
        // Harbor Lights is followed before the activity starts, so its result is marked on the
        // first bind.
        SerieDao.insertSerie(ctx, new Serie(900101, "Harbor Lights", null, "", null, null, -1, false, false));
        ActivityController<AddSerieToAgendaActivity> c = Robolectric.buildActivity(AddSerieToAgendaActivity.class).setup();
        AddSerieToAgendaActivity a = c.get();
        search(a, "o");
        ListView list = a.findViewById(R.id.search_result_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.append(text(result(list, i), R.id.text1)).append('|');
        assertEquals("Harbor Lights|The Copper Key|Orbit Station|Los vecinos del quinto|", titles.toString());
        assertTrue(marked(list, 0));
        assertFalse(marked(list, 1));

        // The click adds The Copper Key right away; its download is awaited before the second
        // click removes it.
        result(list, 1).findViewById(R.id.fab_search_item).performClick();
        assertEquals("The Copper Key", SerieDao.getSerieByTvdbId(ctx, 900102).title);
        assertTrue(marked(list, 1));
        waitFor(() -> downloaded(900102));
        result(list, 1).findViewById(R.id.fab_search_item).performClick();
        assertNull(SerieDao.getSerieByTvdbId(ctx, 900102));
        assertFalse(marked(list, 1));

        // Inserting Orbit Station directly makes the button's add fail as a duplicate. The error
        // text appears and the mark stays off, because the result list still reflects the state
        // before the insert.
        SerieDao.insertSerie(ctx, new Serie(900105, "Orbit Station", null, "", null, null, -1, false, false));
        result(list, 2).findViewById(R.id.fab_search_item).performClick();
        waitFor(() -> shows(a.getWindow().getDecorView(), a.getString(R.string.error_at_adding)));
        assertFalse(marked(list, 2));

        a.onTitleClicked(result(list, 3).findViewById(R.id.text1));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SerieInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(900104, next.getIntExtra("com.talbevio.mytv.tvdbid", 0));

        // Removing a series outside the activity does not change its marks until it goes through
        // restart and resume.
        ControllerHelper.removeSerie(ctx, 900101, "test");
        c.pause().stop().restart().resume();
        assertFalse(marked(list, 0));
        // After the restart, Harbor Lights is unmarked and the directly inserted Orbit Station is
        // marked.
        assertTrue(marked(list, 2));
    }

    @Test
    public void searchMessages() throws Exception {
        AddSerieToAgendaActivity a = Robolectric.buildActivity(AddSerieToAgendaActivity.class).setup().get();
        TextView msg = a.findViewById(R.id.plain_text_msg);
        search(a, "zzz");
        // An unmatched query shows no_series, and a stopped server shows connection_fail.
        waitFor(() -> a.getString(R.string.no_series).contentEquals(msg.getText()));
        tvdb.stop();
        search(a, "harbor");
        waitFor(() -> a.getString(R.string.connection_fail).contentEquals(msg.getText()));
        Screens.offline(a);
        search(a, "harbor");
        // Offline, the long message is set and shown before the click returns.
        assertEquals(a.getString(R.string.no_network_long), msg.getText().toString());
        assertEquals(View.VISIBLE, msg.getVisibility());
    }

    @Test
    public void recommendedRowsAddRemoveAndOpenInfo() throws Exception {
        ActivityController<AddSerieToAgendaActivity> c = Robolectric.buildActivity(AddSerieToAgendaActivity.class).setup();
        AddSerieToAgendaActivity a = c.get();
        // Lays the activity out so the rows and their poster views can be read by child index.
        layout(a);
        ViewGroup rows = a.findViewById(R.id.rrows_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("Popular now", text(rows.getChildAt(0), R.id.rrow_title));
        RecyclerView popular = rows.getChildAt(0).findViewById(R.id.rrow_posters);
        RecyclerView mystery = rows.getChildAt(1).findViewById(R.id.rrow_posters);
        assertEquals(3, popular.getChildCount());
        assertEquals("Harbor Lights", text(popular.getChildAt(0), R.id.line1));

        popular.getChildAt(0).findViewById(R.id.fab).performClick();
        assertEquals("Harbor Lights", SerieDao.getSerieByTvdbId(ctx, 900101).title);
        waitFor(() -> SerieDao.getLastEpisode(ctx, 900101) != null);
        layout(a);
        assertTrue(popular.getChildAt(0).findViewById(R.id.fab).isSelected());
        // Harbor Lights is also the second poster of the mystery row, and its button is marked
        // there too, so follow state is shared by every row.
        assertTrue(mystery.getChildAt(1).findViewById(R.id.fab).isSelected());
        // Unfollowing from the mystery row clears the mark in the popular row after the next
        // layout.
        mystery.getChildAt(1).findViewById(R.id.fab).performClick();
        assertNull(SerieDao.getSerieByTvdbId(ctx, 900101));
        layout(a);
        assertFalse(popular.getChildAt(0).findViewById(R.id.fab).isSelected());

        ImageView poster = popular.getChildAt(0).findViewById(R.id.image);
        // The poster is clicked only after its image has loaded.
        waitFor(() -> poster.getDrawable() != null);
        poster.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SerieInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(900101, next.getIntExtra("com.talbevio.mytv.tvdbid", 0));

        // A series followed outside the activity shows as marked in both rows after restart and
        // resume.
        SerieDao.insertSerie(ctx, new Serie(900102, "The Copper Key", null, "", null, null, -1, false, false));
        c.pause().stop().restart().resume();
        layout(a);
        assertTrue(popular.getChildAt(1).findViewById(R.id.fab).isSelected());
        assertTrue(mystery.getChildAt(0).findViewById(R.id.fab).isSelected());
    }

    @Test
    @Config(qualifiers = "es")
    public void recommendedRowsInSpanish() throws Exception {
        AddSerieToAgendaActivity a = Robolectric.buildActivity(AddSerieToAgendaActivity.class).setup().get();
        layout(a);
        ViewGroup rows = a.findViewById(R.id.rrows_container);
        assertEquals("Populares", text(rows.getChildAt(0), R.id.rrow_title));
        assertEquals("Misterio", text(rows.getChildAt(1), R.id.rrow_title));
        RecyclerView popular = rows.getChildAt(0).findViewById(R.id.rrow_posters);
        assertEquals("Los vecinos del quinto", text(popular.getChildAt(1), R.id.line1));
    }
}
