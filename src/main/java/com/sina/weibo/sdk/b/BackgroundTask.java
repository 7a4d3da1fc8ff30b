package com.sina.weibo.sdk.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs doInBackground() on whichever thread executes the FutureTask future, then hands the result
 * to onPostExecute on the main looper. status starts at Status.PENDING and becomes Status.FINISHED
 * only after onPostExecute returns.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    Params[] params;
    volatile int status = Status.PENDING;
    int threadPriority = 5;
    /**
     * Bound to the main looper, so onPostExecute always runs on the UI thread, whatever thread
     * finished future. Only what == 1 is handled.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            TaskResult taskResult = (TaskResult) message.obj;
            switch (message.what) {
                case 1:
                    taskResult.task.onPostExecute(taskResult.data[0]);
                    taskResult.task.status = Status.FINISHED;
                    message.obj = null;
                    break;
                default:
                    break;
            }
        }
    };
    final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public final Result call() {
            // threadPriority (5) is applied to the thread running call(), each time it runs.
            Process.setThreadPriority(threadPriority);
            return doInBackground();
        }
    };
    /**
     * done() also runs after cancellation or failure. get() then throws, result stays null, and
     * onPostExecute still receives null.
     */
    public final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected final void done() {
            Result result = null;
            try {
                result = get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                e.printStackTrace();
            }
            // The TaskResult wrapper carries the owning task, so the shared handler knows whose
            // onPostExecute to call. The result sits at data[0].
            Message message = handler.obtainMessage(1, new TaskResult<>(BackgroundTask.this,
                    result));
            message.sendToTarget();
        }
    };

    private static final class TaskResult<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    protected abstract Result doInBackground();

    protected void onPostExecute(Result result) {
    }

    public static final class Status {
        public static final int PENDING;
        public static final int RUNNING;
        public static final int FINISHED;
        private static final int[] VALUES;

        static {
            PENDING = 1;
            RUNNING = 2;
            FINISHED = 3;
            VALUES = new int[]{PENDING, RUNNING, FINISHED};
        }

        protected Status() {
        }

        /**
         * Returns a copy, so callers cannot change the shared state array.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
        int priority = 10;

        private WorkerCallable() {
        }
    }

    private abstract class PriorityTask extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        public PriorityTask(WorkerCallable workerCallable) {
            super(workerCallable);
            this.priority = workerCallable.priority;
        }
    }
}
