package app.util;

import androidx.lifecycle.LiveData;

import support.lifecycle.DataObserver;

/**
 * Observer that detaches itself from its source on the first change and forwards the value.
 */
public final class SelfRemovingLiveObserver implements DataObserver {

    public final LiveData source;
    public final DataObserver observer;

    public SelfRemovingLiveObserver(LiveData source, DataObserver observer) {
        this.source = source;
        this.observer = observer;
    }

    @Override
    public void onChanged(Object args) {
        // Removed first so that any update triggered inside the forwarded callback is not
        // delivered back to this wrapper.
        source.k(this);
        this.observer.onChanged(args);
    }
}
