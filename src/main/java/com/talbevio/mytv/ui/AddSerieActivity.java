/*
 * Searches for series and lists the results, letting each row open its info screen or change
 * whether the series is in the agenda. Search text reaches submitSearch from either the keyboard's
 * search action or the search button; it is trimmed, blank input is dropped, the keyboard is
 * hidden and the view model runs the search. The view model's searchResults LiveData refills the
 * adapter, and its searchState LiveData chooses whether the list, the progress view or the message
 * text is shown. onCreate must set viewModel before onStart, which hands the current results back
 * for refreshing.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.talbevio.mytv.R;
import com.talbevio.mytv.databinding.AddSerieBinding;
import com.talbevio.mytv.databinding.SerieItemBinding;
import com.talbevio.mytv.helpers.model.SerieSummary;
import com.talbevio.mytv.viewmodel.AddSerieViewModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class AddSerieActivity extends AppCompatActivity {
    AddSerieViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AddSerieBinding binding = AddSerieBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);

        // Scoped to this activity, so the view model and its LiveData survive configuration
        // changes and observers re-register on each onCreate.
        viewModel = new ViewModelProvider(this).get(AddSerieViewModel.class);

        // ONLY FOR THE SOFT KEYBOARD
        binding.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for any other action
                // leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch(v, binding.searchText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        SerieAdapter adapter = new SerieAdapter(this, new ArrayList<SerieSummary>());
        binding.seriesList.setAdapter(adapter);

        binding.searchButton.setOnClickListener(v -> {
            searchFromField(binding, v);
        });

        // Each new result list replaces the adapter contents wholesale rather than merging.
        viewModel.searchResults.observe(this, adapter::replaceItems);

        viewModel.searchState.observe(this, state -> updateState(binding, state));

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Hides any soft keyboard on entry, as submitSearch does after each accepted search.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.searchText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from SerieInfoActivity opened by a row, passing
        // whatever list searchResults holds at that moment.
        viewModel.refreshResults(viewModel.searchResults.getValue());
    }

    private void submitSearch(View view, String searchText) {
        if (searchText == null) {
            return;
        }
        // Trimming first means input of only spaces counts as empty and triggers no search or
        // keyboard change.
        searchText = searchText.trim();
        if (searchText.equals("")) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        viewModel.search(searchText);
    }

    private void searchFromField(AddSerieBinding binding, View view) {
        submitSearch(view, binding.searchText.getText().toString());
    }

    private void updateState(AddSerieBinding binding, Integer state) {
        showStateViews(binding, state);
    }

    /**
     * Inner class so rows can use the activity's inflater, viewModel and snackbar helper.
     */
    private class SerieAdapter extends ArrayAdapter<SerieSummary> {
        public SerieAdapter(Context context, List<SerieSummary> series) {
            // Resource id 0 is passed because getView always inflates its own row binding, so
            // ArrayAdapter's default view creation is never used.
            super(context, 0, series);
        }

        public void replaceItems(List<SerieSummary> series) {
            clear();
            addAll(series);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // New rows store their ViewHolder as the view tag; recycled rows reuse it, so
            // listeners are attached once per view, not per bind.
            if (convertView == null) {
                SerieItemBinding binding = SerieItemBinding.inflate(getLayoutInflater(), parent, false);
                viewHolder = new ViewHolder(binding);
                convertView = binding.getRoot();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reassigned on every bind because recycled rows change items; the click handlers read
            // serie at click time, so they act on the row's current item.
            viewHolder.serie = getItem(position);
            viewHolder.binding.title.setText(viewHolder.serie != null ? viewHolder.serie.title : "");
            setFavouriteSelected(viewHolder.binding.favouriteButton, viewHolder.serie != null && viewHolder.serie.inAgenda);

            return convertView;
        }

        private class ViewHolder {
            SerieItemBinding binding;
            public SerieSummary serie;

            private ViewHolder(SerieItemBinding binding) {
                this.binding = binding;

                binding.title.setOnClickListener(this::openSerieInfoFromTitle);
                binding.poster.setOnClickListener(this::openSerieInfoFromPoster);

                binding.favouriteButton.setOnClickListener(this::toggleFavourite);
            }

            private void openSerieInfoFromPoster(View view) {
                // Poster and title clicks open the same screen with this row's id and title.
                startActivity(SerieInfoActivity.createIntent(AddSerieActivity.this, serie.serieId, serie.title, "act_origen_busqueda"));
            }

            private void openSerieInfoFromTitle(View view) {
                startActivity(SerieInfoActivity.createIntent(AddSerieActivity.this, serie.serieId, serie.title, "act_origen_busqueda"));
            }

            private void toggleFavourite(View view) {
                // The button is not flipped here. It follows serie.inAgenda only when the row is
                // bound again, so a failed change leaves it as it was and shows the error.
                if (!viewModel.setAdded(serie, !serie.inAgenda)) {
                    showAddError();
                }
            }
        }
    }

    private void setFavouriteSelected(FloatingActionButton favouriteButton, boolean selected) {
        // Reset on every bind, so a recycled button is always clickable and its selected state
        // matches the bound item.
        favouriteButton.setClickable(true);
        favouriteButton.setSelected(selected);
    }

    private void showAddError() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.error_at_adding, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Value 2 shows only the progress view and 3 only the list; any other value shows the message
     * text, which is set for 4, 1, 0 and -1, while other values keep the previous text.
     */
    private void showStateViews(AddSerieBinding binding, Integer state) {
        if (state.intValue() == 2) {
            binding.seriesList.setVisibility(View.GONE);
            binding.progress.setVisibility(View.VISIBLE);
            binding.messageText.setVisibility(View.GONE);
        }
        else if (state.intValue() == 3) {
            binding.seriesList.setVisibility(View.VISIBLE);
            binding.progress.setVisibility(View.GONE);
            binding.messageText.setVisibility(View.GONE);
        }
        else {
            binding.seriesList.setVisibility(View.GONE);
            binding.progress.setVisibility(View.GONE);
            binding.messageText.setVisibility(View.VISIBLE);

            switch (state) {
                case 4:
                    binding.messageText.setText(getString(R.string.search_original_title));
                    break;

                case 1:
                    binding.messageText.setText(getString(R.string.no_series));
                    break;

                case 0:
                    binding.messageText.setText(getString(R.string.no_network_long));
                    break;

                case -1:
                    binding.messageText.setText(getString(R.string.connection_fail));
                    break;
            }
        }
    }
}
