package app.util;

import androidx.lifecycle.LiveData;

import support.lifecycle.DataObserver;

/**
 * Wraps an observer so it receives at most one change before detaching from the source.
 */
public final class SelfRemovingObserver implements DataObserver {
    public final LiveData source;
    public final DataObserver observer;

    public SelfRemovingObserver(LiveData source, DataObserver observer) {
        this.source = source;
        this.observer = observer;
    }

    @Override
    public void onChanged(Object args) {
        // Detaches before forwarding, so a change raised by the wrapped observer cannot reach it
        // again.
        source.k(this);
        observer.onChanged(args);
    }
}
