/*
 * Shows the details of one series, identified by a tvdb id, and lets the user add it to or remove
 * it from the saved list. onCreate reads the id, title and origin label from the extras that
 * createIntent writes, and checks SerieDao for a saved entry to set the starting favorite state.
 * It then observes SerieViewModel: the loading-state LiveData switches between the progress,
 * no-connection and hidden-content views, and each series result is passed to bindSerie. bindSerie
 * fills the text, genre chips, palette-tinted header and the share and favorite buttons.
 * toggleFavorite calls ControllerHelper and flips isFavorite only when that call reports success.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.AnalyticsHelper;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.model.MediaItem;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.http.ToolbarActivity;
import com.talbevio.mytv.http.Utils;
import com.talbevio.mytv.utils.utilsglide.PaletteDrawable;
import com.talbevio.mytv.utils.utilsglide.PaletteGlide;
import com.talbevio.mytv.viewmodel.SerieViewModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.Locale;

public class SerieInfoActivity extends ToolbarActivity {
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;

    /**
     * Comes from the intent, or else from the saved entry's title; it can stay null, in which case
     * bindSerie titles the screen with the loaded name instead.
     */
    String serieTitle;
    /**
     * Set to -1 when the intent has no id, which makes onCreate stop early.
     */
    int tvdbId;
    /**
     * Starts true only when SerieDao already holds this series; afterwards only a successful
     * toggleFavorite changes it.
     */
    boolean isFavorite;
    /**
     * True when the first system locale's language is es or ca; it is passed to every loadSerie
     * call.
     */
    boolean isSpanishLocale;
    /**
     * Label forwarded to ControllerHelper when the series is added from this screen.
     */
    String originTrack;

    Context context;

    SerieViewModel viewModel;



    static {
        // For vector drawables on pre-lollipop.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }



    /**
     * The extra keys here must match the ones onCreate reads; a missing id extra reads back as -1.
     */
    public static Intent createIntent(Context context, int tvdbId, String serieTitle, String originTrack) {
        Intent intent = new Intent(context, SerieInfoActivity.class);

        intent.putExtra("com.talbevio.mytv.tvdbid", tvdbId);
        intent.putExtra("com.talbevio.mytv.serietitle", serieTitle);
        intent.putExtra("com.talbevio.mytv.addorigintrack", originTrack);

        return intent;
    }


    /**
     * Runs on every emission of the result LiveData. A null item returns before any view is
     * touched, so whatever the loading state last showed stays on screen.
     */
    private void bindSerie(Context context, final MediaItem serie) {

        if (serie == null) return;

        setContentVisible(true);

        if(serieTitle == null) {
            setTitle(serie.name);
        }

        // isEnded() true gives the ended status text. Otherwise the on-air text is used.
        String seriestatus = getString(serie.isEnded()? R.string.serie_status_ended : R.string.serie_status_onair);
        // The subtitle is formatted from the network name and the status text chosen above.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setSubtitle(getString(R.string.chanel_status, serie.network, seriestatus));
        }

        TextView synopsisView = (TextView) findViewById(R.id.serie_sinopsis);
        synopsisView.setText(serie.synopsis!=null? serie.synopsis : "");

        // This check must come after setContentVisible(true), which has just made the rating views
        // visible. A rating of zero or less hides them again.
        if(serie.rating > 0) {
            TextView rate = (TextView) findViewById(R.id.serie_rate);
            rate.setText(String.valueOf(serie.rating));
            TextView numRate = (TextView) findViewById(R.id.serie_num_rate);
            numRate.setText(getString(R.string.num_rates, serie.ratingCount));
        }else{
            findViewById(R.id.serie_rate).setVisibility(View.GONE);
            findViewById(R.id.serie_num_rate).setVisibility(View.GONE);
        }

        // Only the first four characters of firstAired are shown; a missing date shows an empty
        // string.
        String year = serie.firstAired!=null? serie.firstAired.substring(0,4) : "";
        TextView additionalInfo = (TextView) findViewById(R.id.serie_additional_info);
        additionalInfo.setText(year);

        //======================
        // categories
        //======================
        ChipGroup cGro = (ChipGroup) findViewById(R.id.serie_category_group);
        // Chips are added only while the group is empty, so repeated emissions do not duplicate
        // genres. Each genre name is trimmed first.
        if(cGro.getChildCount()==0) {
            for (String genre : serie.genres) {
                genre = genre.trim();
                Chip ch = new Chip(cGro.getContext());
                ch.setText(genre);
                cGro.addView(ch);
            }
        }


        //==============================
        // Palette Glide
        //==============================

        if(serie.getBackgroundUrl() != null) {

            final ImageView backdrop = findViewById(R.id.header_image);

            // Glide decodes the image as a PaletteDrawable, so the color palette is available in
            // onResourceReady together with the image.
            PaletteGlide.getGlideRequests(context)
                    .as(PaletteDrawable.class)
                    .load(serie.getBackgroundUrl())
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade()) // smooth the transition
                    .into(new ImageViewTarget<PaletteDrawable>(backdrop) {


                        @Override
                        public void onResourceReady(PaletteDrawable resource, Transition<? super PaletteDrawable> bm) {
                            super.onResourceReady(resource, bm);

                            // Colors are taken from the palette with colorPrimary as the default,
                            // so an image with no matching swatch leaves the toolbar in the theme
                            // color.
                            final int defaultColor = ContextCompat.getColor(context, R.color.colorPrimary);
                            int primaryColor = resource.getPalette().getMutedColor(defaultColor);

                            // fall back to a second palette color when the first one is missing
                            if (primaryColor == defaultColor) {
                                primaryColor = resource.getPalette().getVibrantColor(defaultColor);
                            }

                            toolbar.setBackgroundColor(primaryColor);

                            // A darker shade, made with brightness factor 0.9, is used for the
                            // status bar and for the collapsed scrim. setStatusBarColor exists
                            // only from Lollipop on, hence the version check.
                            int primaryDarkColor = Utils.adjustBrightness(primaryColor, 0.9f);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(primaryDarkColor);
                            }
                            collapsingToolbar.setContentScrimColor(primaryDarkColor);
                        }
                        // Puts the drawable straight into the header view.
                        @Override
                        protected void setResource(PaletteDrawable resource) {
                            backdrop.setImageDrawable(resource);

                        }
                    });
        }

        ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the share attempt, then opens ShareActivity with serieTitle, which may be
                // null if no title was ever known.
                AnalyticsHelper.logShareCompleted(SerieInfoActivity.this, "act_try_compartir");

                startActivity((ShareActivity.newIntent(context, serieTitle, "act_origen_serie_info")));
            }
        });


        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        // Each click asks for the opposite of the current favorite state; the listener is set
        // again on every bind.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite(!isFavorite);
            }
        });
        // The button is synced here because setContentVisible has just shown it without changing
        // its state.
        updateFabState(isFavorite);


    }

    /**
     * Adding passes the view model's current series result; removing only needs tvdbId. A result
     * of 1 counts as success, and any other value keeps isFavorite unchanged and shows an error.
     * The button is refreshed in both cases.
     */
    private void toggleFavorite(boolean setAsFavorite) {

        int result = setAsFavorite?
                ControllerHelper.addEntryFromSerieInfo(context, serieTitle, viewModel.getSerieResult(), "act_a\u00f1adir_desde_detalles", originTrack) :
                ControllerHelper.removeSerie(context, tvdbId, "act_eliminar_desde_detalles");

        if (result == 1) {
            isFavorite = !isFavorite;
        } else {
            Utils.errorSnackbar(context, findViewById(android.R.id.content), getString(R.string.error_saving_serie), false).show();
        }

        updateFabState(isFavorite);

    }

    private void setNoConnectionVisible(boolean visible){

        int visibility = visible ? View.VISIBLE : View.GONE;

        findViewById(R.id.no_connection_text).setVisibility(visibility);
        findViewById(R.id.no_connection_button).setVisibility(visibility);


    }

    /**
     * The selected state mirrors the favorite flag. A favorite shrinks the button to its icon, and
     * a non-favorite extends it to show its label.
     */
    private void updateFabState(boolean isFav){

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setSelected(isFav);
        fab.show();
        if(isFav){
            fab.shrink();
        }else{
            fab.extend();
        }
    }


    private void setProgressVisible(boolean visible){

        int visibility = visible? View.VISIBLE : View.GONE;
        findViewById(R.id.content_progress).setVisibility(visibility);

    }

    /**
     * Shows or hides the share, rating, synopsis, genre and info views and the floating button
     * together; the progress and no-connection views are handled separately.
     */
    private void setContentVisible(boolean visible){

        int visibility = visible ? View.VISIBLE : View.GONE;

        findViewById(R.id.share_button).setVisibility(visibility);
        findViewById(R.id.share_text).setVisibility(visibility);


        findViewById(R.id.serie_rate).setVisibility(visibility);
        findViewById(R.id.out_of_ten).setVisibility(visibility);
        findViewById(R.id.serie_num_rate).setVisibility(visibility);

        findViewById(R.id.serie_sinopsis).setVisibility(visibility);
        findViewById(R.id.serie_category_group).setVisibility(visibility);
        findViewById(R.id.serie_additional_info).setVisibility(visibility);


        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        if(visible){
            fab.show();
        }else{
            fab.hide();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_serie_info);
        toolbar = (Toolbar) findViewById(R.id.the_toolbar);
        setSupportActionBar(toolbar);


        Intent i = getIntent();

        tvdbId = i.getIntExtra("com.talbevio.mytv.tvdbid", -1);
        serieTitle = i.getStringExtra("com.talbevio.mytv.serietitle");
        originTrack = i.getStringExtra("com.talbevio.mytv.addorigintrack");


        isFavorite = false;
        isSpanishLocale = false;

        // With no id, the method returns before the view model exists, so nothing is loaded and no
        // observers are registered.
        if(tvdbId==-1){
            return;
        }

        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(getApplication());
        viewModel  = new ViewModelProvider(this, factory).get(SerieViewModel.class);


        // A saved entry marks the series as a favorite and supplies a title when the intent had
        // none.
        Serie savedSerie = SerieDao.getSerieByTvdbId(context, tvdbId);

        if(savedSerie != null){

            if(serieTitle == null) {
                serieTitle = savedSerie.title;
            }
            isFavorite = true;
        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);

        if(serieTitle!=null){
            setTitle(serieTitle);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // A single space is a placeholder until bindSerie writes the network and status.
            ab.setSubtitle(" ");
        }

        findViewById(R.id.no_connection_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry reads isSpanishLocale at click time, so it sees the value set further
                // down in this method.
                viewModel.loadSerie(tvdbId, isSpanishLocale);
            }
        });

        // Uses the first system locale, not the app's resources configuration.
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        if(locale.getLanguage().equals("es")||locale.getLanguage().equals("ca")){
            isSpanishLocale  = true;
        }

        //Smart Banner
        AdView banner = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                NestedScrollView scroller = (NestedScrollView) findViewById(R.id.content_container);
                int smartBannerHeight = AdSize.SMART_BANNER.getHeightInPixels(SerieInfoActivity.this);
                scroller.setPadding(0, 0, 0, smartBannerHeight);
            }
        });
        banner.loadAd(request);

        viewModel.getSerieResultLiveData().observe(SerieInfoActivity.this, new Observer<MediaItem>() {
            @Override
            public void onChanged(MediaItem tvdbSerieResult) {
                bindSerie(SerieInfoActivity.this, tvdbSerieResult);
            }
        });

        // State 0 hides content and shows progress. State 1 only hides progress and the
        // no-connection views; content becomes visible when bindSerie receives a series. State -1
        // shows the no-connection views. Other values change nothing.
        viewModel.getLoadingState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer loadingState) {
                switch (loadingState){

                    case 0:
                        setContentVisible(false);
                        setNoConnectionVisible(false);
                        setProgressVisible(true);
                        break;

                    case 1:
                        setNoConnectionVisible(false);
                        setProgressVisible(false);
                        break;

                    case -1:
                        setContentVisible(false);
                        setNoConnectionVisible(true);
                        setProgressVisible(false);
                        break;

                }
            }
        });

        // The first load starts after both observers are registered, so no state change is missed.
        viewModel.loadSerie(tvdbId, isSpanishLocale);

    }



}
