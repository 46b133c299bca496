/*
 * Tests the episode notifications. DeviceBootReceiver arms a repeating 19:00 alarm, and the alarm
 * receivers of ControllerHelper and MainService post notifications built from followed series
 * whose dates fall tomorrow or yesterday. Rows are seeded with dates from the Utils formatters, so
 * every test stays relative to the day it runs. Posted notifications are read back by id through
 * Robolectric's ShadowNotificationManager. Id 1 holds the "New episodes" summary, while the new
 * series and season announcements use other ids. A last test starts MainService and checks that it
 * logs its start event.
 */
package com.talbevio.mytv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.http.Utils;
import com.talbevio.mytv.service.MainService;
import com.talbevio.mytv.ui.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Context ctx;
    private ShadowAlarmManager alarms;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /**
     * Every row uses TVDB id 1 and goes straight through SerieDao. The rows still coexist, as the
     * notification counts below show, because only title, season, episode and date tell them
     * apart.
     */
    private void follow(String title, int season, int episode, String date) {
        SerieDao.insertSerie(ctx, new Serie(1, title, null, -1, season, episode, "Ep", date, "", false, false,
                false, false));
    }

    /**
     * Joins the title and text extras as "title: text" so one assertion checks both. It
     * dereferences the notification, so callers use it only for ids that were posted and check the
     * others with getNotification for null.
     */
    private String text(int id) {
        Notification n = notifications.getNotification(id);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void bootArmsTheDailyAlarmWhichPostsTheSummary() {
        String tomorrow = Utils.formatTomorrow("yyyyMMdd");
        follow("Harbor Lights", 2, 3, tomorrow);
        follow("Later", 2, 4, Utils.formatToday("yyyyMMdd"));

        new ControllerHelper.DeviceBootReceiver().onReceive(ctx, new Intent(Intent.ACTION_TIME_CHANGED));
        // A time change is not a boot, so the receiver arms nothing.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        new ControllerHelper.DeviceBootReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // peekNextScheduledAlarm leaves the alarm in the list, so it can still be fired further
        // down.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The next 19:00 is at most a day away; the extra hour allows for a day made longer by a
        // clock change.
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
        assertEquals(ControllerHelper.AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        // Firing only sends the broadcast; idling the main looper lets the receiver run and post.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the episode dated tomorrow is announced; the row dated today adds nothing.
        assertEquals(1, notifications.size());
        assertEquals("New episodes: New episode of Harbor Lights", text(1));
        Notification n = notifications.getNotification(1);
        // The notification's channel must already be registered with the manager.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertEquals("New episode of Harbor Lights", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
    }

    @Test
    public void summaryNamesTwoOrMoreSeries() {
        String tomorrow = Utils.formatTomorrow("yyyyMMdd");
        follow("A", 1, 2, tomorrow);
        follow("B", 3, 4, tomorrow);
        new MainService.AlarmReceiver().onReceive(ctx, new Intent());
        // Two series are joined with "and".
        assertEquals("New episodes: New episodes of A and B", text(1));

        follow("C", 1, 5, tomorrow);
        follow("D", 1, 5, tomorrow);
        // The second run replaces notification 1 instead of adding one, and four names are joined
        // with commas and a final "and".
        new MainService.AlarmReceiver().onReceive(ctx, new Intent());
        assertEquals(1, notifications.size());
        assertEquals("New episodes: New episodes of A, B, C and D", text(1));
    }

    @Test
    public void episodeOneAiredYesterdayAnnouncesANewSeriesOrSeason() {
        String yesterday = Utils.formatYesterday("yyyyMMdd");
        // An episode 1 that aired yesterday announces a new series when it is season 1 and a new
        // season otherwise; Midway's episode 5 and the row dated today announce nothing.
        follow("Pilot Town", 1, 1, yesterday);
        follow("Midway", 2, 5, yesterday);
        follow("Back Again", 3, 1, yesterday);
        follow("Not Yet", 1, 1, Utils.formatToday("yyyyMMdd"));

        new ControllerHelper.AlarmReceiver().onReceive(ctx, new Intent());
        // Nothing airs tomorrow, so no summary is posted under id 1.
        assertEquals(2, notifications.size());
        assertNull(notifications.getNotification(1));
        assertEquals("New series: Pilot Town starts", text(3));
        assertNull(notifications.getNotification(4));
        assertEquals("New season: A new season of Back Again starts", text(5));
    }

    @Test
    public void mainServiceLogsItsStart() throws Exception {
        // Builds the IntentService and delivers one start command, which handles its intent
        // asynchronously; the test then waits for the FirebaseAnalytics log line.
        Robolectric.buildIntentService(MainService.class, new Intent()).create().startCommand(0, 1);
        Screens.waitFor(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("act_main_service")));
    }
}
