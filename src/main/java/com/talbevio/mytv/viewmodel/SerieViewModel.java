/*
 * Loads one series' image information on a background thread and exposes it and a loading state
 * through LiveData. loadingState is 0 while loading, 1 after a non-null result and -1 when the
 * lookup returns null.
 */
package com.talbevio.mytv.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.model.MediaItem;

public class SerieViewModel extends AndroidViewModel {

    //Datos
    private MutableLiveData<Integer> loadingState;
    private MutableLiveData<MediaItem> serieResult;

    public SerieViewModel(@NonNull Application application) {
        super(application);
        this.loadingState = new MutableLiveData<>(0);
        this.serieResult = new MutableLiveData<>();
    }

    public void loadSerie(final int serieId, final boolean isSpanish) {

        // Only a stored result stops a reload; after a failure the result is null, so calling
        // again retries.
        if (serieResult.getValue() != null) return;  // Evitar recargas

        // setValue must run on the main thread, so loadSerie has to be called from it; the worker
        // below uses postValue instead.
        loadingState.setValue(0);

        new Thread(new Runnable() {
            @Override
            public void run() {

                MediaItem result = ControllerHelper.getSerieImageInfo(getApplication(), serieId, isSpanish);
                if (result != null) {
                    // The state is posted before the result, so a state observer may run before
                    // serieResult holds the new item.
                    loadingState.postValue(1);
                    serieResult.postValue(result);
                } else {
                    loadingState.postValue(-1);
                    serieResult.postValue(null);
                }
            }
        }).start();
    }

    public LiveData<MediaItem> getSerieResultLiveData() {
        return serieResult;
    }

    public LiveData<Integer> getLoadingState() {
        return loadingState;
    }

    /**
     * Returns null before the first successful load and after a failure.
     */
    public MediaItem getSerieResult() {
        return serieResult.getValue();
    }
}
