/*
 * Robolectric tests of SerieDao and the content provider behind SeriesUris. They cover storing
 * series and episodes, the four schedule tabs, episode ordering and replacement, change
 * notifications, MIME types and unknown URIs. The assertions count rows, so each test relies on
 * starting with empty tables.
 */
package com.talbevio.mytv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;
import org.robolectric.RuntimeEnvironment;

import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.model.Episode;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.http.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SeriesProviderTest {
    private Context ctx;
    private ContentResolver resolver;
    /**
     * The dates are relative to today, so the tab split holds on any day; the yyyyMMdd form
     * matches the broadcast dates used below, such as "20200103".
     */
    private final String yesterday = Utils.formatYesterday("yyyyMMdd");
    private final String tomorrow = Utils.formatTomorrow("yyyyMMdd");

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        resolver = ctx.getContentResolver();
    }

    /** A followed series whose current episode airs on date, as the sync leaves it. */
    private Serie follow(int tvdbId, String title, String date, boolean watched, boolean ended, boolean hidden) {
        Serie serie = new Serie(tvdbId, title, null, "Drama", "HBO", "", -1, ended, true);
        serie.setHidden(hidden);
        SerieDao.insertSerie(ctx, serie);
        // The current episode's id is tvdbId * 10 (70 for series 7), at season 1, episode 2; the
        // watched flag goes into this update.
        SerieDao.updateEpisode(ctx, serie.uid, new Episode(tvdbId * 10, tvdbId, 1, 2, "Ep " + title, date, ""), watched);
        return serie;
    }

    private List<String> titles(int tab) {
        // Calling loadInBackground directly gives the cursor synchronously on the test thread,
        // with no LoaderManager involved.
        Cursor c = ((CursorLoader) SerieDao.createScheduleLoader(ctx, tab, true)).loadInBackground();
        List<String> result = new ArrayList<>();
        while (c.moveToNext()) result.add(c.getString(c.getColumnIndex("serie_title")));
        c.close();
        return result;
    }

    @Test
    public void storesSeriesAndEpisodesAndSortsThemIntoTheFourLists() {
        follow(1, "Pending", yesterday, false, false, false);
        follow(2, "PendingOld", "20000101", false, false, false);
        follow(3, "Completed", yesterday, true, true, false);
        follow(4, "Soon", tomorrow, false, false, false);
        follow(5, "Undated", "", false, false, false);
        follow(6, "WatchedOngoing", yesterday, true, false, false);
        Serie hidden = follow(7, "Hidden", yesterday, false, false, true);

        // From the data: tab 30 gets unwatched series dated in the past; tab 31 the future-dated,
        // the undated and the watched but not ended; tab 32 the watched and ended; tab 33 the
        // hidden one, whatever its date.
        assertEquals(List.of("Pending", "PendingOld"), titles(30));
        assertEquals(List.of("Soon", "Undated", "WatchedOngoing"), titles(31));
        assertEquals(List.of("Completed"), titles(32));
        assertEquals(List.of("Hidden"), titles(33));

        // getSerieById takes the local uid, getSerieByTvdbId the TVDB id and getSerieByRowId the
        // index field; all three must reach the same row.
        Serie stored = SerieDao.getSerieById(ctx, hidden.uid);
        assertEquals(7, stored.id);
        assertEquals("Ep Hidden", SerieDao.getSerieByTvdbId(ctx, 7).episodeTitle);
        assertTrue(stored.isHidden());
        assertEquals(stored.uid, SerieDao.getSerieByRowId(ctx, stored.index).uid);
    }

    @Test
    public void episodesOfOneSeasonComeInEpisodeOrderThroughTheCursorUri() {
        Vector<Episode> episodes = new Vector<>();
        episodes.add(new Episode(103, 77, 1, 3, "Three", "20200103", "20200104"));
        episodes.add(new Episode(101, 77, 1, 1, "One", "20200101", "20200102"));
        episodes.add(new Episode(201, 77, 2, 1, "Two-One", "", ""));
        episodes.add(new Episode(102, 77, 1, 2, "Two", "20200102", "20200103"));
        // insertEpisodes returns how many rows it inserted, here all 4.
        assertEquals(4, SerieDao.insertEpisodes(ctx, episodes));

        // The season filter "1" leaves out the season 2 episode; the episodes were inserted out of
        // order, so "One, Two, Three" shows the query orders by episode number.
        Cursor c = resolver.query(SeriesUris.episodeCursorUri("77", "1"), null, null, null, null);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("episode_title")));
        c.close();
        assertEquals(List.of("One", "Two", "Three"), names);

        // The last episode is the season 2 one; after key (1,2) the next is episode 3, and after
        // key (2,1), the last episode, there is none.
        assertEquals("Two-One", SerieDao.getLastEpisode(ctx, 77).title);
        assertEquals("Three", SerieDao.getNextEpisode(ctx, 77, Utils.toKey(1, 2)).title);
        // Episode 102 is season 1, episode 2, so its uid is Utils.toKey(1, 2), 1002.
        assertEquals(1002, SerieDao.getEpisodeById(ctx, 102).getUid());
        assertNull(SerieDao.getNextEpisode(ctx, 77, Utils.toKey(2, 1)));

        // a second download of the same series replaces its episodes
        Vector<Episode> again = new Vector<>();
        again.add(new Episode(101, 77, 1, 1, "One again", "20200101", "20200102"));
        // The new download holds only one episode, so "One again" becoming the last episode shows
        // the season 2 episode was removed as well.
        SerieDao.insertEpisodes(ctx, again);
        assertEquals("One again", SerieDao.getLastEpisode(ctx, 77).title);
    }

    @Test
    public void updateAndDeleteNotifyOnlyWhenRowsChange() {
        Serie serie = follow(9, "Nine", yesterday, false, false, false);
        // Clears the notifications sent by follow, so only those from the calls below are counted.
        shadowOf(resolver).getNotifiedUris().clear();

        // 123 is assumed to match no row; changing zero rows must send no notification.
        assertEquals(0, SerieDao.setCompleted(ctx, 123, true));
        assertEquals(0, resolver.delete(SeriesUris.seriesUri, "serie_id = ? ", new String[]{"123"}));
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());

        // One changed row sends exactly one notification.
        assertEquals(1, SerieDao.setCompleted(ctx, serie.uid, true));
        assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
        assertTrue(SerieDao.getSerieById(ctx, serie.uid).isEnded());

        SerieDao.deleteSerie(ctx, serie.uid, serie.id);
        assertNull(SerieDao.getSerieById(ctx, serie.uid));
        // The deleted series was the only row, so none remain.
        assertFalse(SerieDao.hasAnySerie(ctx));
        // a delete of the whole table notifies even when it was empty
        shadowOf(resolver).getNotifiedUris().clear();
        resolver.delete(SeriesUris.episodesUri, null, null);
        assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
    }

    @Test
    public void typesAndUnknownUris() {
        assertEquals("vnd.android.cursor.dir/com.talbevio.mytv/serie", resolver.getType(SeriesUris.seriesCursorUri));
        assertEquals("vnd.android.cursor.dir/com.talbevio.mytv/episode", resolver.getType(SeriesUris.episodeCursorUri("1", "2")));
        Uri unknown = Uri.parse("content://com.talbevio.mytv/nothing");
        try {
            // An unknown path throws UnsupportedOperationException instead of returning null.
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Updating episodesUri is unsupported as well.
            resolver.update(SeriesUris.episodesUri, new ContentValues(), null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
