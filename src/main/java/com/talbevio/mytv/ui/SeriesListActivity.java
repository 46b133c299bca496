/*
 * Main screen, showing series lists in four tabs. onCreate initializes crash reporting, analytics,
 * ads and remote config defaults before building the layout. It then starts
 * ControllerHelper.runCheckAsync with false and connects a ViewPager backed by
 * SeriesListPagerAdapter to a SlidingTabLayout. The options menu opens other screens or runs
 * runCheckAsync again with true.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.AnalyticsHelper;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.CrashHelper;
import com.talbevio.mytv.helpers.RecommendedRowsProvider;
import com.talbevio.mytv.http.ToolbarActivity;
import com.talbevio.mytv.widget.SlidingTabLayout;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class SeriesListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHelper.initCrashlytics(this);
        AnalyticsHelper.enableAnalytics(this);
        MobileAds.initialize(this, getString(R.string.ADS_APP_ID));
        RecommendedRowsProvider.setRemoteConfigDefaults();
        RecommendedRowsProvider.activateRemoteConfig(this);

        setContentView(R.layout.activity_series_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after setContentView and the toolbar setup; the refresh menu item calls the same
        // method with true.
        ControllerHelper.runCheckAsync(this, false);

        ViewPager pager = findViewById(R.id.view_pager);
        // The adapter creates one SeriesListFragment per tab.
        pager.setAdapter(new SeriesListPagerAdapter(getSupportFragmentManager(), this));
        pager.setVisibility(View.VISIBLE);

        SlidingTabLayout tabs = findViewById(R.id.the_tabs);
        tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.tab_selected_strip));
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
        tabs.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same menu resource is inflated every time, and returning true shows it.
        int menuId = R.menu.menu_series_list_release;

        getMenuInflater().inflate(menuId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent startIntent;
        // Each handled item starts its action and returns true, while any other id falls through
        // to the superclass.
        switch (item.getItemId()) {
            case R.id.action_share:
                AnalyticsHelper.logShareCompleted(this, "act_try_compartir");
                // A null series title makes ShareActivity show its app-wide headline instead of a
                // series one.
                startIntent = ShareActivity.newIntent(this, null,
                        "act_origen_serie_list");
                startActivity(startIntent);
                return true;
            case R.id.action_add_serie:
                startIntent = new Intent(this, AddSerieToAgendaActivity.class);
                startActivity(startIntent);
                return true;
            case R.id.action_refresh:
                // Passes true, where the call in onCreate passes false.
                ControllerHelper.runCheckAsync(this, true);
                return true;
            case R.id.action_migration:
                startIntent = new Intent(this, MigrationInfoActivity.class);
                startActivity(startIntent);
                return true;
            case R.id.action_data_backup:
                startIntent = new Intent(this, DataBackupActivity.class);
                startActivity(startIntent);
                return true;
            case R.id.action_test:
                startIntent = new Intent(this, TestActivity.class);
                startActivity(startIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Only delegates to the superclass, as onStop does.
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pages are built from two parallel lists. The id at a position is passed to
     * SeriesListFragment and the title at the same position labels the tab, so both lists must
     * grow together.
     */
    class SeriesListPagerAdapter extends FragmentPagerAdapter {

        // List ids and tab titles, in tab order
        private ArrayList<Integer> pageIds = new ArrayList<Integer>();
        private ArrayList<String> pageTitles = new ArrayList<String>();

        public SeriesListPagerAdapter(FragmentManager fm, Context context) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab's fragment is
            // resumed, and the others stop at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // Tab order is ids 30, 31, 32 and 33, titled pending-to-see, coming-soon, completed
            // and on-hold.
            pageIds.add(Integer.valueOf(30));
            pageTitles.add(getString(R.string.list_title_pending_to_see));
            pageIds.add(Integer.valueOf(31));
            pageTitles.add(getString(R.string.list_title_comming_soon));
            pageIds.add(Integer.valueOf(32));
            pageTitles.add(context.getString(R.string.list_title_completed));
            pageIds.add(Integer.valueOf(33));
            pageTitles.add(context.getString(R.string.list_title_onhold));
        }

        @Override
        public int getCount() {
            return pageIds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment each time the pager asks, so position 1 yields a fragment for
            // list id 31.
            Fragment fragment =
                    SeriesListFragment.newInstance(pageIds.get(position).intValue());
            return fragment;
        }

    }

}
