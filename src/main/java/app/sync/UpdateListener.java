package app.sync;

/**
 * Told by RadiosUpdater when a sync has finished; BillingViewModel implements it.
 */
public interface UpdateListener {
    /**
     * Takes no arguments, so the listener must read the new state itself.
     */
    void updateLoadState();
}
