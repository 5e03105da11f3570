/*
 * Tests that BackgroundRunner, run on its own thread, computes a ResultTask's value on that thread
 * and delivers it through the given main-looper Handler, and that a throwing call delivers
 * nothing.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRunnerTest {

    /**
     * The result and the delivering thread sit in atomic references because one thread writes them
     * and the test thread reads them.
     */
    static class Task extends ResultTask<String> {
        final String value;
        final AtomicReference<String> result = new AtomicReference<>();
        final AtomicReference<Thread> resultThread = new AtomicReference<>();

        Task(String value) {
            this.value = value;
        }

        @Override
        public String call() {
            // A null value makes call throw, which the second test uses to check that a failure
            // never reaches onResult.
            if (value == null) throw new IllegalStateException("no value");
            // The suffix names the computing thread, so "done" computed on the thread named
            // "worker" gives "done on worker".
            return value + " on " + Thread.currentThread().getName();
        }

        @Override
        public void onResult(String r) {
            result.set(r);
            resultThread.set(Thread.currentThread());
        }
    }

    @Test
    public void resultIsComputedOffTheMainThreadAndDeliveredOnIt() throws Exception {
        Task task = new Task("done");
        Thread worker = new Thread(new BackgroundRunner<>(new Handler(Looper.getMainLooper()), task), "worker");
        worker.start();
        worker.join();
        // The worker has finished, yet nothing has arrived, because delivery waits on the paused
        // main looper.
        assertNull(task.result.get());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done on worker", task.result.get());
        assertSame(Looper.getMainLooper().getThread(), task.resultThread.get());
    }

    @Test
    public void failingCallNeverDeliversAResult() throws Exception {
        Task task = new Task(null);
        Thread worker = new Thread(new BackgroundRunner<>(new Handler(Looper.getMainLooper()), task));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The delivering thread is checked rather than the value, since onResult sets both.
        assertNull(task.resultThread.get());
    }
}
