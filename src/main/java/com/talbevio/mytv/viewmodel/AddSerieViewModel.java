/*
 * Keeps the search screen's state in two LiveData values. search moves searchState through its
 * codes and fills searchResults from a background thread. setAdded changes one result's agenda
 * membership, and refreshResults checks every result again against the locally stored series. On
 * success, results are posted before state 3 is posted.
 */
package com.talbevio.mytv.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.SerieDao;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.helpers.model.SerieSummary;
import com.talbevio.mytv.http.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search state and results of AddSerieActivity. States: 4 nothing searched yet, 2 searching,
 * 3 results shown, 1 no results, 0 no network, -1 failed request.
 */
public class AddSerieViewModel extends AndroidViewModel {

    public final MutableLiveData<Integer> searchState = new MutableLiveData<>(4);
    public final MutableLiveData<List<SerieSummary>> searchResults = new MutableLiveData<>();

    public AddSerieViewModel(@NonNull Application application) {
        super(application);
    }

    public void search(final String searchText) {
        // Checked on the calling thread first, so an offline device gets state 0 at once without
        // starting a thread.
        if (!Utils.isNetworkConnected(getApplication())) {
            searchState.setValue(0);
            return;
        }
        searchState.setValue(2);
        // The lookup runs off the main thread, which is why only postValue is used inside it;
        // every call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<SerieSummary> series = ControllerHelper.getAgendaSeries(getApplication(), searchText);
                if (series == null) {
                    // A null list means the request did not succeed; the network is checked again
                    // to tell a connection lost during the search (0) from a failed request (-1).
                    searchState.postValue(Utils.isNetworkConnected(getApplication()) ? -1 : 0);
                } else if (series.size() == 0) {
                    // An empty list gives state 1 and leaves searchResults holding whatever it
                    // held before.
                    searchState.postValue(1);
                } else {
                    searchResults.postValue(series);
                    searchState.postValue(3);
                }
            }
        }).start();
    }

    /**
     * Adds the series to the agenda or removes it. On success the item's flag follows and the
     * results are emitted again; returns false when the change failed.
     */
    public boolean setAdded(SerieSummary serie, boolean added) {
        // added true calls addEntryFromSearchResult, false calls removeSerie with serie.serieId;
        // the string arguments pass through as given, and only a result of exactly 1 counts as
        // success.
        int result = added
                ? ControllerHelper.addEntryFromSearchResult(getApplication(), serie,
                        "act_a\u00f1adir_desde_busqueda", "act_origen_busqueda")
                : ControllerHelper.removeSerie(getApplication(), serie.serieId,
                        "act_eliminar_desde_busqueda");
        if (result != 1) return false;
        // setValue below requires the main thread, so setAdded must be called on it.
        serie.inAgenda = added;
        // The item was changed in place and the list object is the same one, so setting it again
        // is what makes observers redraw with the new flag.
        searchResults.setValue(searchResults.getValue());
        return true;
    }

    /**
     * Marks again which results are in the agenda, which may have changed on another screen.
     */
    public void refreshResults(List<SerieSummary> results) {
        // Null, meaning nothing has been searched yet, leaves searchResults untouched.
        if (results == null) return;
        ArrayList<Serie> localSeries = SerieDao.getAllSeries(getApplication());
        for (SerieSummary result : results) {
            result.inAgenda = false;
            // A linear scan per result compares serieId with each stored Serie.id, so r results
            // and s stored series cost r×s comparisons.
            for (Serie localSerie : localSeries) {
                if (result.serieId == localSerie.id) {
                    result.inAgenda = true;
                    break;
                }
            }
        }
        searchResults.setValue(results);
    }
}
