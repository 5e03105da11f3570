/*
 * A Callable that also receives its own result through onResult once it has been computed.
 */
package app.async;

import java.util.concurrent.Callable;

public abstract class ResultTask<R> implements Callable<R> {

    public abstract void onResult(R r);
}
