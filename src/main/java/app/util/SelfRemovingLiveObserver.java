package app.util;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.Observer;

/**
 * Observer that detaches itself from its source on the first change and forwards the value.
 */
public final class SelfRemovingLiveObserver implements Observer {

    public final LiveData source;
    public final Observer observer;

    public SelfRemovingLiveObserver(LiveData source, Observer observer) {
        this.source = source;
        this.observer = observer;
    }

    @Override
    public void onChanged(Object args) {
        // Removed first so that any update triggered inside the forwarded callback is not
        // delivered back to this wrapper.
        source.removeObserver(this);
        this.observer.onChanged(args);
    }
}
