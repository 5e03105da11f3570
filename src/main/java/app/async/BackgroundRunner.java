/*
 * Runs a ResultTask's call() on whatever thread executes this Runnable, then posts the result
 * through the handler so onResult runs on that handler's thread.
 */
package app.async;

import android.os.Handler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BackgroundRunner<R> implements Runnable {
  public final Handler handler;
  public final ResultTask<R> task;

  public BackgroundRunner(Handler handler, ResultTask<R> task) {
    this.handler = handler;
    this.task = task;
  }

  @Override
  public void run() {
    try {
      R result = this.task.call();
      handler.post(new ResultDelivery<>(task, result));
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }
}
