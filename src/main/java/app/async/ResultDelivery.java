/*
 * Runnable that BackgroundRunner posts to a Handler; it hands one already computed result to its
 * task's onResult on the handler's thread.
 */
package app.async;

public class ResultDelivery<R> implements Runnable {
    public final ResultTask<R> task;
    public final R result;

    public ResultDelivery(ResultTask<R> task, R result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        this.task.onResult(this.result);
    }
}
