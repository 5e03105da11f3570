/*
 * One-shot observer wrapper: on its first change it detaches itself from the source LiveData, then
 * passes the value on, so the wrapped observer hears only one change.
 */
package app.util;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.Observer;

public final class SelfRemovingObserver implements Observer {
    public final LiveData source;
    public final Observer observer;

    public SelfRemovingObserver(LiveData source, Observer observer) {
        this.source = source;
        this.observer = observer;
    }

    @Override
    public void onChanged(Object args) {
        source.removeObserver(this);
        observer.onChanged(args);
    }
}
