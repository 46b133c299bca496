/*
 * Tests the main series grid: four tabs for lists 30 to 33, each a SeriesListFragment backed by a
 * cursor, plus the launcher entry, the context menu and the main menu. Series are stored with
 * follow(), which also sets a current episode with a given air date and watched flag; the tests
 * then open the activity, pick a tab with tab() and read the visible texts and colours. Waiting is
 * done with until(), which advances the main looper's clock so delayed work runs. setUp records a
 * recent sync, so opening the list does not start one by itself.
 */
package com.talbevio.mytv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.talbevio.mytv.MainActivity;
import com.talbevio.mytv.R;
import com.talbevio.mytv.TvdbStandIn;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.SyncTimeStore;
import com.talbevio.mytv.helpers.model.Episode;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.http.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SeriesListActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String yesterday = Utils.formatYesterday("yyyyMMdd");

    /** A sync just ran, so opening the list starts none (the startup check is throttled). */
    @Before
    public void setUp() {
        SyncTimeStore.setLastAgendaSyncTime(ctx);
    }

    /**
     * The current episode is always S02E05 with tvdbId * 10 as its own id; follow(7, ...) sets
     * episode 70. The returned series carries the uid that the later lookups use.
     */
    private Serie follow(int tvdbId, String title, String date, boolean watched, String poster) {
        Serie serie = new Serie(tvdbId, title, null, "Drama", "HBO", poster, -1, false, true);
        SerieDao.insertSerie(ctx, serie);
        SerieDao.updateEpisode(ctx, serie.uid, new Episode(tvdbId * 10, tvdbId, 2, 5, "Ep " + title, date, ""), watched);
        return serie;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each advancing the looper clock by 50 ms and sleeping 20 ms of real
        // time; idleFor, unlike idle, also runs tasks posted with a delay.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static SeriesListActivity open() {
        return Robolectric.buildActivity(SeriesListActivity.class).setup().get();
    }

    /** Taps the tab of list 30..33 and returns its fragment once its list has loaded. */
    private static SeriesListFragment tab(SeriesListActivity a, int list) throws InterruptedException {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.the_tabs)).getChildAt(0)).getChildAt(list - 30).performClick();
        // A one-slot array lets the lambda hand the fragment it finds back to this method.
        SeriesListFragment[] found = new SeriesListFragment[1];
        until(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof SeriesListFragment)) continue;
                SeriesListFragment s = (SeriesListFragment) f;
                // A tab counts as loaded only when it is resumed, its adapter has a cursor, and
                // every item is laid out, so texts() then reads the whole grid.
                if (s.listId == list && s.isResumed() && ((CursorAdapter) s.gridView.getAdapter()).getCursor() != null
                        && s.gridView.getChildCount() == s.gridView.getCount()) found[0] = s;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Collects the non-empty texts of shown views in tree order; a hidden view adds nothing, and
     * neither do its children.
     */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (!view.isShown()) return result;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return result;
    }

    private static int background(View gridItem) {
        // Assumes the data box background is a plain ColorDrawable.
        return ((ColorDrawable) gridItem.findViewById(R.id.data_box).getBackground()).getColor();
    }

    /** Long-presses the first series of the grid and picks the context menu item at index. */
    private static void contextMenu(SeriesListFragment f, int index) throws InterruptedException {
        // The long press must be handled; the menu then appears as an AlertDialog list in which
        // index 0 deletes, 1 hides and 2 shows again.
        assertTrue(f.gridView.getChildAt(0).performLongClick());
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Hide", menu.getAdapter().getItem(1).toString());
        menu.clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensTheSeriesListAndSoDoesTheMainButton() throws Exception {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // MainActivity finishes at once and starts the series list.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SeriesListActivity.class.getName(), next.getComponent().getClassName());

        // The main button is the first child of the content view's first child.
        View button = ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        button.performClick();
        assertEquals(SeriesListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // with nothing followed yet, the first tab welcomes the user; its add button opens the search
        SeriesListActivity list = Robolectric.buildActivity(SeriesListActivity.class, next).setup().get();
        // The tab titles come in list order, 30 to 33.
        assertEquals(List.of("To watch", "Coming soon", "Completed", "On hold"),
                texts(((ViewGroup) list.findViewById(R.id.the_tabs)).getChildAt(0)));
        SeriesListFragment first = tab(list, 30);
        assertTrue(texts(first.getView()).contains("Add the series you follow"));
        first.getView().findViewById(R.id.add_serie_button).performClick();
        assertEquals(AddSerieToAgendaActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsShowEachSeriesWithItsEpisodeAndItsPosterColourIsStored() throws Exception {
        TvdbStandIn tvdb = TvdbStandIn.start();
        try {
            // The poster is served by the TvdbStandIn server, so its colour can be worked out and
            // stored.
            Serie pending = follow(900101, "Harbor Lights", yesterday, false, tvdb.url + "/banners/posters/900101-1.jpg");
            follow(3, "Soon", Utils.formatTomorrow("yyyyMMdd"), false, "");
            Serie watched = follow(4, "Watched", yesterday, true, tvdb.url + "/banners/posters/gone.jpg");
            // A colour stored in advance is used as it is for this series' background.
            SerieDao.setImageColor(ctx, watched.uid, 0xff112233);
            SeriesListActivity a = open();

            SeriesListFragment first = tab(a, 30);
            assertEquals(List.of("Harbor Lights", "S02E05", "Ep Harbor Lights"), texts(first.gridView));
            // The colour stays -1 until it has been worked out from the poster, so the test waits
            // for it to change.
            until(() -> SerieDao.getSerieById(ctx, pending.uid).color != -1);
            assertEquals(SerieDao.getSerieById(ctx, pending.uid).color, background(first.gridView.getChildAt(0)));

            GridView grid = tab(a, 31).gridView;
            // The upcoming unwatched series shows the green_200 background, and the watched one
            // shows its stored colour.
            assertEquals(ContextCompat.getColor(ctx, R.color.colorGreen_200), background(grid.getChildAt(0)));
            assertEquals(0xff112233, background(grid.getChildAt(1)));
            // a poster that the server no longer has (404) is cleared
            until(() -> SerieDao.getSerieById(ctx, watched.uid).posterUrl.isEmpty());
            List<String> soon = texts(grid);
            // Text 2 is left out of this comparison because it holds tomorrow's date; it is only
            // checked for its prefix.
            assertEquals(List.of("Soon", "S02E05", "Watched", "Coming soon"), List.of(soon.get(0), soon.get(1), soon.get(3), soon.get(4)));
            assertTrue(soon.get(2), soon.get(2).startsWith("Tomorrow, "));
            // Empty tabs show their own message and an add button.
            assertEquals(List.of("No completed series yet", "Add series"), texts(tab(a, 32).getView()));
            assertEquals(List.of("No series on hold", "Add series"), texts(tab(a, 33).getView()));

            first = tab(a, 30);
            // Tapping the grid item opens the seasons screen with the series uid and its row
            // index.
            first.gridView.performItemClick(first.gridView.getChildAt(0), 0, 0);
            Intent seasons = shadowOf(a).getNextStartedActivity();
            assertEquals(SerieSeasonsActivity.class.getName(), seasons.getComponent().getClassName());
            assertEquals(pending.uid, seasons.getIntExtra("com.talbevio.mytv.serieid", 0));
            assertEquals(SerieDao.getSerieById(ctx, pending.uid).index, seasons.getIntExtra("com.talbevio.mytv.rowid", 0));
        } finally {
            tvdb.stop();
        }
    }

    @Test
    public void deleteAfterOkRemovesSeriesAndEpisodes() throws Exception {
        Serie serie = follow(7, "Seven", yesterday, false, "");
        Vector<Episode> episodes = new Vector<>();
        episodes.add(new Episode(71, 7, 1, 1, "One", yesterday, ""));
        SerieDao.insertEpisodes(ctx, episodes);
        SeriesListFragment f = tab(open(), 30);

        contextMenu(f, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the series is still stored afterwards.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertNotNull(SerieDao.getSerieById(ctx, serie.uid));

        contextMenu(f, 0);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Seven?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming deletes both the series and its episodes.
        assertNull(SerieDao.getSerieById(ctx, serie.uid));
        assertNull(SerieDao.getLastEpisode(ctx, 7));
    }

    @Test
    public void hideMovesTheSeriesOnHoldAndShowBringsItBack() throws Exception {
        follow(8, "Eight", yesterday, false, "");
        // Hide moves the series to the on hold list; a fresh activity is opened to see the lists
        // as stored.
        contextMenu(tab(open(), 30), 1);

        SeriesListActivity a = open();
        assertEquals("No episodes pending. Add series with the + button", texts(tab(a, 30).getView()).get(0));
        SeriesListFragment onHold = tab(a, 33);
        assertEquals("Eight", texts(onHold.gridView).get(0));
        // Show at index 2 brings it back, and a new activity finds it on the first tab again.
        contextMenu(onHold, 2);

        assertEquals("Eight", texts(tab(open(), 30).gridView).get(0));
    }

    @Test
    public void mainMenuOpensEachScreenAndRefreshRunsASync() throws Exception {
        SeriesListActivity a = open();
        // Menu items and the screens they start are kept in two parallel arrays and checked pair
        // by pair.
        int[] items = {R.id.action_share, R.id.action_add_serie, R.id.action_migration, R.id.action_data_backup};
        Class<?>[] screens = {ShareActivity.class, AddSerieToAgendaActivity.class, MigrationInfoActivity.class, DataBackupActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(a).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // No alarm exists before refresh because setUp marked a recent sync.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_refresh));
        until(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Refresh schedules a repeating alarm with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
    }
}
