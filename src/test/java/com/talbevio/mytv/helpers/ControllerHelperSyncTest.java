/*
 * Tests the background series sync that ControllerHelper.runCheckAsync runs against a local TVDB
 * server started by TvdbStandIn, using Robolectric's application context and shadow AlarmManager.
 * Each test seeds followed series through follow, starts a check and waits for a SyncTimeStore
 * timestamp or a scheduled alarm. It then compares stored rows through row's one-line rendering.
 * setUp starts a new server for every test and tearDown stops it, so no server state carries over
 * between tests.
 */
package com.talbevio.mytv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.talbevio.mytv.TvdbStandIn;
import com.talbevio.mytv.ui.Screens;
import com.talbevio.mytv.helpers.model.Serie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


@RunWith(RobolectricTestRunner.class)
public class ControllerHelperSyncTest {
    private Context ctx;
    /**
     * Robolectric shadow used to read the alarms the sync schedules without waiting for them to
     * fire.
     */
    private ShadowAlarmManager alarms;
    private TvdbStandIn tvdb;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        tvdb = TvdbStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        tvdb.stop();
    }

    /**
     * Inserts the row straight through SerieDao, with title "T" plus the id and episode title
     * "Ep". Callers keep the returned object to read its uid and reload the stored row afterwards.
     */
    private Serie follow(int tvdbId, String imdb, int season, int episode, String date, String poster,
                         boolean ended, boolean watched) {
        Serie serie = new Serie(tvdbId, "T" + tvdbId, imdb, -1, season, episode, "Ep", date, poster, false,
                ended, watched, false);
        SerieDao.insertSerie(ctx, serie);
        return serie;
    }

    /**
     * Flattens every field the sync may change into one string, so a single assertEquals checks
     * them all; a missing IMDb id prints as "null".
     */
    private static String row(Serie s) {
        return s.id + " S" + s.episodeSeason + "E" + s.episodeNum + " " + s.episodeTitle + " " + s.broadcastDate + " ended=" + s.isEnded()
                + " watched=" + s.isWatched() + " " + s.getImdbId();
    }

    @Test
    public void syncMovesEachSeriesToItsEpisodeAndRefreshesIt() throws Exception {
        // Weekly group: a watched ongoing series (ended on TVDB) and an undated one known only by IMDb id.
        Serie harbor = follow(900101, null, 1, 3, "20140316", "", false, true);
        // With TVDB id -1 this row can only be matched through its IMDb id; after the sync it
        // carries 900102, so the sync resolved the TVDB id from it.
        Serie copper = follow(-1, "tt9001020", 1, 1, "", "", false, false);
        // 20-day group: watched, ended, no IMDb id; it has no next episode, so it keeps its current one.
        Serie vecinos = follow(900104, null, 2, 1, "20101004", "http://127.0.0.1/x.jpg", true, true);

        // addEntry returns -1 and adds nothing when the TVDB id is already followed, even under
        // another title.
        assertEquals(-1, ControllerHelper.addEntry(ctx, new Serie(900101, "Again", null, "Ep", null, null, -1,
                false, false), null, null, false));
        // It also returns -1 for a new TVDB id when the uid is already taken by vecinos.
        Serie sameUid = new Serie(900999, "Again", null, "Ep", null, null, -1, false, false);
        sameUid.uid = vecinos.uid;
        assertEquals(-1, ControllerHelper.addEntry(ctx, sameUid, null, null, false));
        assertEquals(3, SerieDao.getAllSeries(ctx).size());

        // The check runs asynchronously, so the test waits until the agenda sync time is recorded
        // before reading any row.
        ControllerHelper.runCheckAsync(ctx, false);
        Screens.waitFor(() -> SyncTimeStore.getLastAgendaSyncTime(ctx) != null);

        // harbor moves from S1E3 to S2E1, picks up ended=true and an IMDb id from the server, and
        // its watched flag is cleared.
        assertEquals("900101 S2E1 Return 20150301 ended=true watched=false tt9001010",
                row(SerieDao.getSerieById(ctx, harbor.uid)));
        assertEquals(tvdb.url + "/banners/posters/900101-2.jpg", SerieDao.getSerieById(ctx, harbor.uid).posterUrl);
        Serie c = SerieDao.getSerieById(ctx, copper.uid);
        assertEquals("900102 S1E1 The Commission 20240912 ended=false watched=false tt9001020", row(c));
        assertEquals(tvdb.url + "/banners/posters/900102-1.jpg", c.posterUrl);
        // With no next episode, vecinos keeps its episode, date and flags, and its IMDb id stays
        // null.
        assertEquals("900104 S2E1 El ascensor 20101004 ended=true watched=true null",
                row(SerieDao.getSerieById(ctx, vecinos.uid)));
        assertEquals("Last Light", SerieDao.getLastEpisode(ctx, 900101).title);
        // An untitled episode gets a generated "Episode season×number" title, the same rule
        // TvdbApiTest shows for episode 1×2.
        assertEquals("Episode 2×3", SerieDao.getLastEpisode(ctx, 900102).title);
        assertNotNull(SyncTimeStore.getNotEndedUpdateTime(ctx));
        assertNotNull(SyncTimeStore.getWatchedAndEndedUpdateTime(ctx));
        // getNextScheduledAlarm also removes the alarm from the shadow's list, so the empty-list
        // check below only sees alarms added by the second run.
        assertNotNull(alarms.getNextScheduledAlarm());

        // A second run within the hour starts nothing, not even the alarm.
        ControllerHelper.runCheckAsync(ctx, false);
        // A fixed pause, because a run that starts nothing leaves no state to wait on.
        Thread.sleep(500);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void offlineSyncOnlyRearmsTheAlarm() throws Exception {
        // The device goes offline before the row exists, so the check never reaches the server.
        Screens.offline(ctx);
        Serie serie = follow(900101, null, 1, 3, "20140316", "", false, true);

        ControllerHelper.runCheckAsync(ctx, true);
        Screens.waitFor(() -> !alarms.getScheduledAlarms().isEmpty());
        // After the alarm appears, the extra pause gives any other work time to show up before the
        // test asserts it is absent.
        Thread.sleep(300);
        assertNull(SyncTimeStore.getLastAgendaSyncTime(ctx));
        assertNull(SyncTimeStore.getNotEndedUpdateTime(ctx));
        // The stored row is unchanged and no last episode was saved.
        assertEquals(row(serie), row(SerieDao.getSerieById(ctx, serie.uid)));
        assertNull(SerieDao.getLastEpisode(ctx, 900101));
    }
}
