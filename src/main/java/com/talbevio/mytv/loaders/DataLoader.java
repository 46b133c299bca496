package com.talbevio.mytv.loaders;

import android.content.Context;

/**
 * Caches the last result in mResult so r() can redeliver it without loading again. Subclasses
 * produce the data in F().
 */
public abstract class DataLoader<T> extends b.n.b.a<T> {

    // Cached result of the last load
    private T mResult;

    public DataLoader(Context context) {
        super(context);
    }

    @Override public void G(T data) {
        super.G(data);
        // The load has been canceled, so we should release the resources
        // associated with 'data'.
        releaseResources(data);
    }

    @Override
    public void f(T data) {
        if (k()) {
            // resource returned is released
            if (data != null) {
                releaseResources(data);
                return;
            }
        }
        T oldData = mResult;
        mResult = data;

        if (l()) {
            super.f(data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    public void h() {
        super.h();
    }

    @Override
    protected void r() {
        if (mResult != null) {
            // If we currently have a result available, deliver it immediately.
            f(mResult);
        } else {
            // Otherwise load again.
            h();
        }
    }

    @Override
    protected void s() {
        b();
    }

    @Override
    protected void q() {
        // Ensure the loader is stopped
        s();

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
