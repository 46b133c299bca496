/*
 * Declares an IntentService whose handling of each intent is only an analytics log call, and a
 * nested broadcast receiver that, for each broadcast, writes an info log, logs an analytics event
 * and asks ControllerHelper to show new-episode notifications.
 */
package com.talbevio.mytv.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbevio.mytv.helpers.AnalyticsHelper;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.http.Utils;

public class MainService extends IntentService {
    public MainService() {
        super("MainService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        AnalyticsHelper.logMigrationReceivers(this, "act_main_service");
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logInfo("ALARMA RECIBIDA");
            AnalyticsHelper.logMigrationReceivers(context, "act_alarma_old");
            ControllerHelper.showNewEpisodeNotifications(context);
        }
    }
}
