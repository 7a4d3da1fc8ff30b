/*
 * Runs a task's future on a plain thread, checks that nothing is delivered yet, then drains the
 * Robolectric main looper so the queued message calls onPostExecute. One test checks the result,
 * the thread and FINISHED; the other checks that a throwing doInBackground delivers null.
 */
package com.sina.weibo.sdk.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    static class Task extends BackgroundTask<Void, Void, String> {
        final List<Object> posted = new ArrayList<>();
        final boolean fail;
        volatile Thread ranOn;

        Task(boolean fail) {
            this.fail = fail;
        }

        @Override
        protected String doInBackground() {
            ranOn = Thread.currentThread();
            if (fail) {
                throw new IllegalStateException("failed");
            }
            return "result";
        }

        @Override
        protected void onPostExecute(String result) {
            posted.add(result);
            // Records the calling thread so the test can prove delivery happened on the main
            // looper.
            posted.add(Thread.currentThread());
        }
    }

    /**
     * join() returns only after done() has queued its message. At that point posted is still empty
     * and status is still PENDING, which shows that delivery waits for the main looper.
     */
    private Task run(boolean fail) throws InterruptedException {
        Task task = new Task(fail);
        Thread worker = new Thread(task.future);
        worker.start();
        worker.join();
        assertEquals(worker, task.ranOn);
        assertTrue(task.posted.isEmpty());
        assertEquals(BackgroundTask.Status.PENDING, task.status);
        // Runs the queued message, which calls onPostExecute and sets FINISHED.
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void resultReachesOnPostExecuteOnTheMainLooper() throws InterruptedException {
        Task task = run(false);
        assertEquals("result", task.posted.get(0));
        assertEquals(Looper.getMainLooper().getThread(), task.posted.get(1));
        assertEquals(BackgroundTask.Status.FINISHED, task.status);
    }

    @Test
    public void failedWorkPostsNull() throws InterruptedException {
        Task task = run(true);
        // The thrown exception makes get() in done() throw ExecutionException, so null is posted.
        assertNull(task.posted.get(0));
        assertEquals(BackgroundTask.Status.FINISHED, task.status);
    }
}
