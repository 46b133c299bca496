/*
 * Shows a series' seasons as ViewPager tabs and records which episodes are watched. onCreate finds
 * the series row through SerieDao; if seasons are already stored, it builds the pager at once.
 * Either way it starts EpisodeIdLoader under loader id 1, whose result builds the pager only while
 * seasonsLoaded is still false. showError maps load states to an error text and a reload button,
 * which restarts the same loader. onCheckboxClicked saves an episode's status through
 * ControllerHelper, then pushes the new watched limit to every SeasonEpisodesFragment and notifies
 * episodesUri.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.talbevio.mytv.R;
import com.talbevio.mytv.data.SeriesUris;
import com.talbevio.mytv.helpers.AnalyticsHelper;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.http.ToolbarActivity;
import com.talbevio.mytv.http.Utils;
import com.talbevio.mytv.loaders.EpisodeIdLoader;
import com.talbevio.mytv.widget.SlidingTabLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class SerieSeasonsActivity extends ToolbarActivity {

    Context context;

    SeasonPagerAdapter pagerAdapter;

    ViewPager pager;

    ProgressBar progressBar;

    /**
     * From the serieid extra; it is passed to the loader, the pager adapter and
     * updateEpisodeStatus.
     */
    int serieId;
    int tvdbId = -1;
    /**
     * 1-based season number; setupPager opens page currentSeason-1, so season 3 opens the third
     * tab, index 2.
     */
    int currentSeason;
    int seasonsCount;
    String serieTitle;

    SlidingTabLayout tabs = null;

    /**
     * Progress is shown and the error is cleared on loader start only while no pager exists, so a
     * reload over built tabs shows no spinner.
     */
    private LoaderManager.LoaderCallbacks<Integer> seasonsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int i, Bundle bundle) {
            if (!seasonsLoaded){
                setProgressVisible(true);
                showError(1);
            }
            return new EpisodeIdLoader(context, tvdbId, serieId);
        }

        @Override
        public void onLoadFinished(Loader<Integer> cursorLoader, Integer loadResult) {
            setProgressVisible(false);

            // Once the pager is built, later results are ignored, which keeps a restart from
            // rebuilding the tabs. A result of 1 reads the season count from SerieDao again; any
            // other result goes to showError.
            if(!seasonsLoaded) {
                if (loadResult == 1) {
                    int seasonsNum = SerieDao.getLastSeason(context, tvdbId);
                    setupPager(seasonsNum, serieId, tvdbId);
                }else{
                    showError(loadResult);
                }
            }
        }
        @Override
        public void onLoaderReset(Loader<Integer> cursorLoader) {}

    };

    /**
     * Set true only by setupPager; it gates both loader callbacks.
     */
    boolean seasonsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        Intent i = getIntent();

        serieId = i.getIntExtra("com.talbevio.mytv.serieid", -1);
        // Row id of the stored entry. With no matching entry, the screen falls back to season 1
        // and an empty title.
        int rowIdExtra = i.getIntExtra("com.talbevio.mytv.rowid", -1);

        if(serieId ==-1){
            finish();
        }

        setContentView(R.layout.activity_serie_seasons);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        //set on click listener for reload button
        Button reloadButton = (Button) findViewById(R.id.reload_data_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using the same loader id as initLoader replaces the running load instead of
                // adding a second one.
                SerieSeasonsActivity.this.getSupportLoaderManager().restartLoader(1, null, seasonsLoaderCallbacks);
            }
        });


        Serie currentSerie = SerieDao.getSerieByRowId(this, rowIdExtra);

        //A serie Entry is save in DB
        if(currentSerie != null){
            currentSeason = currentSerie.episodeSeason;
            serieTitle = currentSerie.title;
        }else{
            currentSeason = 1;
            serieTitle = "";
        }

        setupToolbar();
        setTitle(serieTitle);

        if(currentSerie != null){

            // An id of -1 means the stored entry has no tvdb id.
            if(currentSerie.id != -1){

                //serie entry exist in DB, we get seasonsCount from it

                tvdbId = currentSerie.id;
                // It keys the season lookup, the loader and openSerieInfo.
                seasonsCount = SerieDao.getLastSeason(context, tvdbId);

                // The pager is built from stored seasons when there are any. Otherwise the
                // connection-fail error shows until the loader, started just below in both cases,
                // reports back.
                if(seasonsCount>0){
                    setupPager(seasonsCount, serieId, tvdbId);
                }else {
                    //no seasons stored yet, the loader tries to get them
                    seasonsLoaded = false;
                    setProgressVisible(false);
                    showError(-1);
                }

                getSupportLoaderManager().initLoader(1, null, seasonsLoaderCallbacks);

            }else {

                //the entry has no tvdb id, so the serie can't be loaded
                setProgressVisible(false);
                showError(1);
                Utils.errorSnackbarFromResId(context, findViewById(android.R.id.content), R.string.serie_not_exist, true).show();

                //if contentResolver have data for this serie we add the tab layout
                seasonsCount = SerieDao.getLastSeason(context, serieId);

                if(seasonsCount > 0){
                    setupPager(seasonsCount, serieId, serieId);
                }
            }
        }

        AdView banner = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        banner.loadAd(request);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_serie_seasons, menu);
        return true;
    }

    /**
     * Marks the seasons as loaded before anything else, so later loader results are ignored. It
     * then clears progress and error, builds the adapter from the season count and both ids,
     * attaches evenly spread tabs, and opens the current season's page.
     */
    private void setupPager(int seasonsNum, int serieId, int episodesSerieId){

        seasonsLoaded = true;

        setProgressVisible(false);
        showError(1);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setVisibility(View.VISIBLE);

        pagerAdapter = new SeasonPagerAdapter(getSupportFragmentManager(), context, seasonsNum, serieId, episodesSerieId);
        pager.setAdapter(pagerAdapter);

        tabs = (SlidingTabLayout) findViewById(R.id.the_tabs);
        tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabs.setSelectedIndicatorColors(ContextCompat.getColor(context, R.color.tab_selected_strip));
        tabs.setDistributeEvenly(true);

        tabs.setViewPager(pager);
        tabs.setVisibility(View.VISIBLE);

        pager.setCurrentItem(currentSeason-1);

    }

    /**
     * -3 shows a series-not-found snackbar and hides the inline error. -2 shows no-episodes
     * without a retry. -1 and 0 show a connection or network message with the reload button. 1
     * hides both. Any other value leaves the views as they are.
     */
    private void showError(int loadState){

        TextView error = (TextView) findViewById(R.id.error_loading_data_text);
        Button button = (Button) findViewById(R.id.reload_data_button);

        switch (loadState){

            case -3:
                Utils.errorSnackbarFromResId(context, findViewById(android.R.id.content), R.string.serie_not_exist, true).show();
                error.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                break;

            case -2:
                error.setText(R.string.no_episodes_available);
                error.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                break;

            case -1:
                error.setText(R.string.connection_fail);
                error.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                break;

            case 0:
                error.setText(R.string.no_network_long);
                error.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                break;

            case 1:
                error.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.action_share:

                AnalyticsHelper.logShareCompleted(this, "act_try_compartir");

                startActivity(ShareActivity.newIntent(this, serieTitle, "act_origen_episodios"));
                return true;

            case R.id.action_info:
                openSerieInfo();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Opened from the info menu item.
     */
    private void openSerieInfo(){
        // tvdbId stays -1 when the series has no tvdb id, and SerieInfoActivity then stops.
        startActivity(SerieInfoActivity.createIntent(this, tvdbId, serieTitle , "act_origen_temporadas"));
    }

    public void onEpisodeTitleClicked(View view){
    }

    private void setProgressVisible(boolean progressVisible){
        int progressVisibility = progressVisible? View.VISIBLE : View.GONE;
        progressBar.setVisibility(progressVisibility);
    }

    /**
     * The checkbox's parent must carry a SeasonEpisodesAdapter.EpisodeViewHolder tag. isChecked
     * already reflects the state after the click.
     */
    public void onCheckboxClicked(View view) {

        final SeasonEpisodesAdapter.EpisodeViewHolder viewHolder = (SeasonEpisodesAdapter.EpisodeViewHolder) ((View)view.getParent()).getTag();

        final int seasonNum = viewHolder.seasonNumber;
        final int episodeNum = viewHolder.episodeNumber;
        final int episodeId = viewHolder.episodeId;

        final boolean wasWatched = viewHolder.checkBox.isChecked();

        AnalyticsHelper.logEpisodeWatched(context, wasWatched, serieTitle);

        // Results -3, -2, -1 and 0 count as failure; any other value is treated as saved.
        int result = ControllerHelper.updateEpisodeStatus(context, wasWatched, episodeId, serieId);

        if(result != -3 && result != -2 && result != -1 && result != 0) {

            // Checking sets the limit to the clicked episode's key; unchecking sets it to the key
            // of the episode before it.
            int lastWatched = wasWatched? Utils.toKey(seasonNum, episodeNum) : Utils.previousKey(seasonNum, episodeNum);

            List<Fragment> fragments = SerieSeasonsActivity.this.getSupportFragmentManager().getFragments();
            for(int iterator = 0; iterator<fragments.size(); iterator++){
                // Every fragment in the manager is cast to SeasonEpisodesFragment, so any other
                // fragment type here would throw ClassCastException.
                SeasonEpisodesFragment f = (SeasonEpisodesFragment) fragments.get(iterator);
                if(f!=null){
                    f.setWatchedLimit(lastWatched);
                }
            }

            // Lets observers of episodesUri reload their data.
            SerieSeasonsActivity.this.getContentResolver().notifyChange(SeriesUris.episodesUri, null);

        }else{
            //restore checkbox state if there was a error
            CheckBox box = (CheckBox) view;
            // The box already shows the new state, so flipping it restores what was there before
            // the failed save.
            box.setChecked(!box.isChecked());

            Utils.errorSnackbar(context, findViewById(android.R.id.content), getString(R.string.error_saving_episode), false).show();
        }
    }

}
