package com.talbevio.mytv.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Caches the last result in mResult so onStartLoading() can redeliver it without loading again.
 * Subclasses produce the data in loadInBackground().
 */
public abstract class DataLoader<T> extends AsyncTaskLoader<T> {

    // Cached result of the last load
    private T mResult;

    public DataLoader(Context context) {
        super(context);
    }

    @Override public void onCanceled(T data) {
        super.onCanceled(data);
        // The load has been canceled, so we should release the resources
        // associated with 'data'.
        releaseResources(data);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            // resource returned is released
            if (data != null) {
                releaseResources(data);
                return;
            }
        }
        T oldData = mResult;
        mResult = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mResult);
        } else {
            // Otherwise load again.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mResult' if needed
        if (mResult != null) {
            releaseResources(mResult);
            mResult = null;
        }
    }

    private void releaseResources(T data) {
        // For a simple List, there is nothing special to do.
        // We let go of the reference and the Garbage Collector
        // will reclaim the memory.
    }
}
