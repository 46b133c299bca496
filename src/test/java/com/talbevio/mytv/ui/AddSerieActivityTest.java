/*
 * Drives AddSerieActivity through Robolectric against the local TVDB server. It covers searching,
 * following and unfollowing a result with its favourite button, opening series info and the
 * offline message. search() fills the text box and clicks the button. Results arrive
 * asynchronously, so the test waits for a visible change before it asserts.
 */
package com.talbevio.mytv.ui;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevio.mytv.R;
import com.talbevio.mytv.TvdbStandIn;
import com.talbevio.mytv.helpers.SerieDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddSerieActivityTest {
    private TvdbStandIn tvdb;

    @Before
    public void setUp() throws Exception {
        tvdb = TvdbStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        tvdb.stop();
    }

    private static void search(AddSerieActivity a, String text) {
        ((EditText) a.findViewById(R.id.search_text)).setText(text);
        a.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void searchesTogglesAndOpensInfo() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AddSerieActivity a = Robolectric.buildActivity(AddSerieActivity.class).setup().get();
        TextView msg = a.findViewById(R.id.message_text);
        // Before any search the message asks for the original title.
        assertEquals(a.getString(R.string.search_original_title), msg.getText().toString());
        search(a, "zzz");
        waitFor(() -> a.getString(R.string.no_series).contentEquals(msg.getText()));

        search(a, "harbor");
        ListView list = a.findViewById(R.id.series_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Harbor Lights", text(item, R.id.title));
        assertFalse(item.findViewById(R.id.favourite_button).isSelected());

        // The click stores the series before it returns, so the very next line can read it back.
        item.findViewById(R.id.favourite_button).performClick();
        assertEquals("Harbor Lights", SerieDao.getSerieByTvdbId(ctx, 900101).title);
        // Rebinding the same item view through getView refreshes the button's selected state.
        assertTrue(list.getAdapter().getView(0, item, list).findViewById(R.id.favourite_button).isSelected());
        // Waits for the episodes and the poster to be fetched in the background before
        // unfollowing. Concatenating with "" turns a null posterUrl into "null" instead of
        // throwing.
        waitFor(() -> SerieDao.getLastEpisode(ctx, 900101) != null
                && ("" + SerieDao.getSerieByTvdbId(ctx, 900101).posterUrl).startsWith("http"));
        item.findViewById(R.id.favourite_button).performClick();
        assertNull(SerieDao.getSerieByTvdbId(ctx, 900101));
        assertFalse(list.getAdapter().getView(0, item, list).findViewById(R.id.favourite_button).isSelected());

        // A title click starts SerieInfoActivity with the series' TVDB id as an extra.
        item.findViewById(R.id.title).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SerieInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(900101, next.getIntExtra("com.talbevio.mytv.tvdbid", 0));

        Screens.offline(a);
        search(a, "harbor");
        // Offline, the message is set before the click returns, so no wait is needed.
        assertEquals(a.getString(R.string.no_network_long), msg.getText().toString());
    }
}
