/*
 * Builds the screen for finding series and adding them to or removing them from the local agenda.
 * It opens with recommended rows from RecommendedRowsProvider in a language picked from the system
 * locales, and a search from the text field or button runs SeriesListLoader and swaps in a result
 * list. Items in both lists carry an inAgenda flag, flipped by their add buttons through
 * ControllerHelper and resynced with SerieDao's stored series in onStart. The show methods switch
 * between four panels so that only one is visible at a time.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.talbevio.mytv.R;
import com.talbevio.mytv.loaders.SeriesListLoader;
import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.RecommendedRowsProvider;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.model.RecommendedRow;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.helpers.model.SerieSummary;
import com.talbevio.mytv.http.ToolbarActivity;
import com.talbevio.mytv.http.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class AddSerieToAgendaActivity extends ToolbarActivity {

    static {
        // Turns on AppCompat's support for vector drawables referenced from other resources only
        // on API 19 and below, where the platform has no vector drawables of its own.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    private ListView searchResultList;
    /**
     * Stays null until buildRecommendedRows runs, and afterwards if the provider returns no rows;
     * refreshRecommendedSelection returns early while it is null.
     */
    private ArrayList<RecommendedRow> recommendedRows = null;
    /**
     * One adapter per recommended row, added in the same loop and order as recommendedRows, so
     * index i in one list matches index i in the other; the refresh and toggle code rely on that.
     */
    private ArrayList<RecyclerView.Adapter>  rowAdapters = new ArrayList<>();
    private ProgressBar progressBar;
    private SearchAdapter<SerieSummary> searchAdapter;
    TextView messageView;
    ScrollView rowsScroll;
    /**
     * Assigned together with searchAdapter in onLoadFinished, so whenever it is non-null the
     * adapter can be notified too.
     */
    ArrayList<SerieSummary> searchResults;
    private Context appContext;

    /**
     * Returns without doing anything for null or blank text. Otherwise it trims the text, hides
     * the keyboard, shows the offline message and stops when there is no network, and else passes
     * the trimmed text to the loader under the key onCreateLoader reads back.
     */
    private void runSearch(View view, String searchText) {
        if (searchText == null) return;
        searchText = searchText.trim();
        if (searchText.equals("")) return;

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (!Utils.isNetworkConnected(appContext)) {
            showMessage(R.string.no_network_long);
            return;
        }
        Bundle args = new Bundle();
        args.putString("searchtxt", searchText);
        // restartLoader rather than initLoader, so each search with loader id 1 drops the previous
        // loader and starts one with the new text instead of handing back an old result.
        LoaderManager.getInstance(this).restartLoader(1, args, searchLoaderCallbacks);
    }

    /**
     * onCreateLoader puts up the progress bar before the loader starts; onLoadFinished picks one
     * of three outcomes from the list it gets.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<SerieSummary>> searchLoaderCallbacks =
        new LoaderManager.LoaderCallbacks<ArrayList<SerieSummary>>() {

        @NonNull
        @Override
        public Loader<ArrayList<SerieSummary>> onCreateLoader(int id, Bundle bundle) {
            showProgress();
            return new SeriesListLoader(appContext, bundle.getString("searchtxt"));
        }

        @Override
        public void onLoadFinished(@NonNull Loader<ArrayList<SerieSummary>> loader,
                                   ArrayList<SerieSummary> serieSummaries) {
            if (serieSummaries == null) {
                // A null list means the load failed; the network is checked again at this point to
                // choose between the offline message and the general connection failure.
                showMessage(!Utils.isNetworkConnected(appContext)
                            ? R.string.no_network_long : R.string.connection_fail);
            } else if (serieSummaries.size() == 0) {
                // An empty list means the search succeeded but matched nothing.
                showMessage(R.string.no_series);
            } else {
                // A fresh adapter is built for each result list; the inAgenda flags on these
                // results are compared with the stored agenda by refreshSearchSelection, which
                // runs from onStart.
                showSearchResults();
                searchResults = serieSummaries;
                searchAdapter = new SearchAdapter<>(appContext,
                    R.layout.list_item_addserietoagenda, searchResults);
                searchResultList.setAdapter(searchAdapter);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<ArrayList<SerieSummary>> loader) {

        }
    };

    /**
     * Shows the recommended panel first, so it stays visible, though empty, when the provider
     * returns no rows. Then it picks the row language and inflates one titled, horizontally
     * scrolling poster row per RecommendedRow into the container.
     */
    private void buildRecommendedRows(Context ctx) {
        showRecommended();
        boolean isEng = true;
        //Categorías en idioma de usuario
        //detecto idioma
        LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        // The first locale, in preference order, whose text contains en/EN or es/ES decides; if
        // none matches, isEng keeps its default of true. For example fr_FR then es_ES gives
        // Spanish rows, while de_DE alone gives English.
        for (int i = 0; i<localeList.size(); i++) {
            String lang = localeList.get(i).toString();
            if (lang.contains("en") || lang.contains("EN")){
                isEng = true;
                break;
            } else if (lang.contains("es") || lang.contains("ES")){
                isEng = false;
                break;
            }
        }
        recommendedRows = RecommendedRowsProvider.getRecommendedRows(ctx, isEng);

        LinearLayout rowsContainer = findViewById(R.id.rrows_container);
        if (recommendedRows == null) return;
        for(int r = 0; r<recommendedRows.size(); r++) {
            RecommendedRow recommendedRow = recommendedRows.get(r);
            ConstraintLayout rowView = (ConstraintLayout) getLayoutInflater()
                                            .inflate(R.layout.item_recommended_row, null);
            ((TextView) rowView.findViewById(R.id.rrow_title)).setText(recommendedRow.title);
            ((TextView) rowView.findViewById(R.id.rrow_subtitle)).setText(recommendedRow.subtitle);

            RecyclerView posterList = rowView.findViewById(R.id.rrow_posters);
            posterList.setHasFixedSize(true);
            posterList.setLayoutManager(new LinearLayoutManager(this,
                                            LinearLayoutManager.HORIZONTAL, false));
            RecommendedRowAdapter adapter = new RecommendedRowAdapter(recommendedRow.series);
            rowAdapters.add(adapter);
            posterList.setAdapter(adapter);
            rowsContainer.addView(rowView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        setContentView(R.layout.activity_add_serie_to_agenda);
        setupToolbar();
        // Called before buildRecommendedRows at the end of onCreate, so the provider gets the
        // fetch request before it is asked for rows.
        RecommendedRowsProvider.fetchRemoteConfig(this);
        final EditText edittext = findViewById(R.id.edit_text);
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search and returns true to consume the
                // event; any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch(v, edittext.getText().toString());
                    return true;
                }
                return false;
            }
        });
        Button searchBtn = findViewById(R.id.search_button);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runSearch(v, edittext.getText().toString());
            }
        });
        // These views must be looked up before buildRecommendedRows runs, because its
        // showRecommended call sets their visibility and would throw a NullPointerException on any
        // unset field.
        searchResultList =  findViewById(R.id.search_result_list);
        rowsScroll = findViewById(R.id.rrows_scrollview_container);
        progressBar = findViewById(R.id.progress);
        messageView = findViewById(R.id.plain_text_msg);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //esconder el teclado
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
        buildRecommendedRows(this);
    }

    /**
     * Runs on every start, the first one included, so inAgenda flags and selected buttons follow
     * SerieDao's stored series after changes made while this screen was hidden. On the first start
     * searchResults is still null, so only the recommended rows are synced.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshSearchSelection(this);
        refreshRecommendedSelection();
    }

    /**
     * Selected means the series is in the agenda; the button is made clickable again on every
     * bind.
     */
    private void setAgendaButtonState(FloatingActionButton fab, boolean isInAgenda) {
        fab.setClickable(true);
        fab.setSelected(isInAgenda);
    }

    /**
     * Each show method makes exactly one of the message text, progress bar, search list and
     * recommended scroll view visible and hides the other three.
     */
    private void showMessage(int plainTextMessageId) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(appContext.getString(plainTextMessageId));
        progressBar.setVisibility(View.GONE);
        searchResultList.setVisibility(View.GONE);
        rowsScroll.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        searchResultList.setVisibility(View.GONE);
        rowsScroll.setVisibility(View.GONE);
    }

    private void showRecommended() {
        rowsScroll.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        searchResultList.setVisibility(View.GONE);
    }

    private void showSearchResults() {
        searchResultList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        rowsScroll.setVisibility(View.GONE);
    }

    /**
     * Shown for any failed add or remove from either list, and for a search row button with no
     * item bound.
     */
    private void showAddError() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.error_at_adding,
                Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(
                ContextCompat.getColor(appContext, R.color.colorPrimary));
        snackbar.show();
    }
    // recorrer las series recomendadas y marcar inAgenda según estén o no en la agenda local
    private void refreshRecommendedSelection(){
        // With no rows, rowAdapters is empty as well, so returning here keeps the index lookup
        // below from running without a matching adapter.
        if (recommendedRows == null) return;

        ArrayList<Serie> localSeries = SerieDao.getAllSeries(appContext);
        for (int i=0; i<recommendedRows.size(); i++) {
            RecommendedRow recommendedRow = recommendedRows.get(i);
            boolean newEntriesFound = false;
            for (int s = 0; s<recommendedRow.series.size(); s++) {
                Serie reqS = recommendedRow.series.get(s);
                // contains uses Serie.equals, which compares ids, or the random uids when either
                // id is -1. wasRemoved equal to inAgenda means flag and storage disagree: inAgenda
                // true with no stored match gives true == true and clears the flag; inAgenda false
                // with a match gives false == false and sets it.
                boolean wasRemoved = !localSeries.contains(reqS);
                if (wasRemoved == reqS.inAgenda) {
                    //el estado en agenda cambió y hay que actualizar
                    reqS.inAgenda = !wasRemoved;
                    newEntriesFound = true;
                }
            }
            // Only rows whose flags changed are redrawn, through the adapter at the same index.
            if (newEntriesFound) {
                rowAdapters.get(i).notifyDataSetChanged();
            }
        }
    }

    /**
     * Recomputes every result's flag from scratch: false, then true once any stored series has an
     * id equal to serieId. The stored list is scanned once per result, so the work grows with
     * results times stored series.
     */
    private void refreshSearchSelection(Context ctx) {
        if (searchResults == null) return;

        ArrayList<Serie> localSeries = SerieDao.getAllSeries(ctx);
        for(int i=0; i<searchResults.size(); i++){
            SerieSummary searchSerie = searchResults.get(i);
            searchSerie.inAgenda = false;
            for (int s = 0; s<localSeries.size(); s++) {
                Serie localSerie = localSeries.get(s);
                if (searchSerie.serieId == localSerie.id) {
                    searchSerie.inAgenda = true;
                    break;
                }
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Reaches the bound item through the holder getView stored as the tag of the row's root, so
     * the clicked view must be a direct child of that root. A row with no item opens nothing;
     * otherwise the detail screen opens with the search origin label.
     */
    public void onTitleClicked(View v) {
        SearchAdapter.SearchViewHolder holder = (SearchAdapter.SearchViewHolder) ((View)v.getParent()).getTag();
        if (holder.item != null) {
            startActivity(SerieInfoActivity.createIntent(this, holder.item.serieId, holder.item.title, "act_origen_busqueda"));
        }
    }

    /**
     * Binds SerieSummary items into rows of the given layout, reusing row views through a holder
     * kept in each view's tag.
     */
    private class SearchAdapter<T> extends ArrayAdapter<SerieSummary> {
        int layoutId;
        public SearchAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<SerieSummary> objects) {
            super(context, resource, objects);
            layoutId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            SearchViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
                holder = new SearchViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SearchViewHolder) convertView.getTag();
            }

            // holder.item is replaced on each bind, so the button listener built once in the
            // holder acts on the item now shown. A null item shows an empty title and an
            // unselected button.
            final SerieSummary serieSummary = getItem(position);
            holder.titleView.setText(serieSummary != null ? serieSummary.title : "");
            holder.item = serieSummary;
            setAgendaButtonState(holder.addButton, serieSummary != null ? serieSummary.inAgenda : false);
            return convertView;
        }

        private class SearchViewHolder {
            private final TextView titleView;
            private SerieSummary item;
            private final FloatingActionButton addButton;

            private SearchViewHolder(View v) {
                titleView = v.findViewById(R.id.text1);
                item = null;
                addButton = v.findViewById(R.id.fab_search_item);
                // Adds the item when it is not in the agenda and removes it otherwise; either call
                // counts as success only when it returns 1. Success flips the flag and redraws the
                // list, while any other result, or no bound item, shows the error snackbar.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean serieWasAdded = false;
                        if (item != null) {
                            if (!item.inAgenda) {
                                serieWasAdded = 1 == ControllerHelper.addEntryFromSearchResult(appContext,
                                                        item, "act_a\u00f1adir_desde_busqueda",
                                                        "act_origen_busqueda");
                            } else {
                                serieWasAdded = 1 == ControllerHelper.removeSerie(appContext,
                                                        item.serieId,
                                                        "act_eliminar_desde_busqueda");
                            }
                            if (serieWasAdded) {
                                item.inAgenda = !item.inAgenda;
                                notifyDataSetChanged();
                            } else {
                                showAddError();
                            }
                        } else {
                            showAddError();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows one row's series as posters; it holds the same list object as its RecommendedRow, so
     * flag changes made through recommendedRows appear after a notify.
     */
    private class RecommendedRowAdapter extends RecyclerView.Adapter<RecommendedRowAdapter.PosterViewHolder> {
        private ArrayList<Serie> series;

        private RecommendedRowAdapter(ArrayList<Serie> series) {
            this.series = series;
        }

        @Override
        public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            ConstraintLayout posterItem = (ConstraintLayout) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_recommended_poster, viewGroup, false);
            return new PosterViewHolder(posterItem);
        }

        @Override
        public void onBindViewHolder(@NonNull PosterViewHolder posterViewHolder, int i) {
            // Stores the bound series in the holder, so the click listeners set once in its
            // constructor act on the poster now shown.
            posterViewHolder.serie = series.get(i);
            posterViewHolder.titleView.setText(posterViewHolder.serie.title);
            // A color of -1, which one Serie constructor always sets, selects the colorGreen_200
            // fallback.
            posterViewHolder.titleView.setBackgroundColor(posterViewHolder.serie.color != -1 ?
                                                posterViewHolder.serie.color : ContextCompat.getColor(appContext, R.color.colorGreen_200));
            posterViewHolder.alternativeTitleView.setText(posterViewHolder.serie.title);
            Glide.with(appContext)
                .load(posterViewHolder.serie.posterUrl)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(posterViewHolder.posterView);
            setAgendaButtonState(posterViewHolder.addButton, posterViewHolder.serie.inAgenda);
        }

        @Override
        public int getItemCount() {
            return series.size();
        }

        private class PosterViewHolder extends RecyclerView.ViewHolder {

            private Serie serie;
            private ImageView posterView;
            private FloatingActionButton addButton;
            private TextView titleView;
            private TextView alternativeTitleView;

            private PosterViewHolder(ConstraintLayout posterItem) {
                super(posterItem);
                posterView = posterItem.findViewById(R.id.image);
                alternativeTitleView = posterItem.findViewById(R.id.image_alternative);
                titleView = posterItem.findViewById(R.id.line1);
                addButton = posterItem.findViewById(R.id.fab);

                // Reads serie at click time, so details open for whatever series onBindViewHolder
                // last stored.
                posterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(SerieInfoActivity.createIntent(appContext, serie.id, serie.title, "act_origen_recomendadas"));
                    }
                });
                // Adds or removes the series by its flag, with success meaning a return of 1. On
                // success every row is searched with indexOf, which matches by Serie.equals, and
                // each copy found has its flag flipped and its row redrawn, so a series shown in
                // several rows stays in step; failure shows the error snackbar.
                addButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean serieWasAdded = false;
                        if (!serie.inAgenda) {
                            serieWasAdded = 1 == ControllerHelper.addEntry(appContext, serie,
                                                "act_a\u00f1adir_desde_recomendadas", "act_origen_recomendadas", false);
                        } else {
                            serieWasAdded = 1 == ControllerHelper.removeSerie(appContext, serie.id,
                                    "act_eliminar_desde_recomendadas");
                        }
                        if (serieWasAdded) {
                            for (int i = 0; i< recommendedRows.size(); i++){
                                int j = recommendedRows.get(i).series.indexOf(serie);
                                if (j != -1) {
                                    recommendedRows.get(i).series.get(j).inAgenda = !recommendedRows.get(i).series.get(j).inAgenda;
                                    rowAdapters.get(i).notifyDataSetChanged();
                                }
                            }
                        } else {
                            showAddError();
                        }
                    }
                } );
                //max width: 42% screen width, max height: 40% screen height (this avoids posters to be excessively big or not fit the screen)
                // h/w = 1.47
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Width in dp is the smaller of 42% of screen width and the width that fits 40% of
                // screen height at a height/width ratio of 1.47, rounded up at each step, never
                // below 123. At 1080x1920 px, density 3: ceil(0.42*360) = 152 and
                // ceil(ceil(0.40*640)/1.47) = 175, so 152 dp, 456 px. At 1920x1080 px the height
                // limit gives 98, so the 123 floor applies: 369 px.
                float dpHeight = displayMetrics.heightPixels;
                float dpWidth  = displayMetrics.widthPixels;
                double maxPosterWidthDp = Math.max(Math.min(Math.ceil(0.42 * (dpWidth / displayMetrics.density)),
                                                            Math.ceil((Math.ceil(0.40 * (dpHeight / displayMetrics.density)) / 1.47))),
                                                            123);//min width 123dp
                posterView.getLayoutParams().width = (int) (maxPosterWidthDp * displayMetrics.density);
            }
        }
    }
}
