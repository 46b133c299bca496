/*
 * Entry activity that sets up crash reporting and analytics, logs a migration event, then at once
 * starts SeriesListActivity and finishes itself, so it never stays on the back stack.
 * onClickMyTVNew makes the same jump on click.
 */
package com.talbevio.mytv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talbevio.mytv.helpers.AnalyticsHelper;
import com.talbevio.mytv.helpers.CrashHelper;
import com.talbevio.mytv.http.ToolbarActivity;
import com.talbevio.mytv.ui.SeriesListActivity;

public class MainActivity extends ToolbarActivity {
    /**
     * Set to this in onCreate, so onClickMyTVNew depends on onCreate having run first.
     */
    Context activity;

    public void onClickMyTVNew(View view) {
        Intent myIntent = new Intent(activity, SeriesListActivity.class);
        startActivity(myIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting and analytics are started before the migration event is logged, so that
        // event is recorded.
        CrashHelper.initCrashlytics(this);

        AnalyticsHelper.enableAnalytics(this);
        AnalyticsHelper.logMigrationMainActivity(this);

        activity = this;
        setContentView(R.layout.activity_main);
        Intent myIntent = new Intent(activity, SeriesListActivity.class);
        startActivity(myIntent);
        finish();
    }

}
