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
 * Runs o() on whichever thread executes the FutureTask S, then hands the result to onPostExecute
 * on the main looper. Q starts at b_2.Z and becomes b_2.ab only after onPostExecute returns.
 */
public abstract class c_2<Params, Progress, Result> {
    Params[] U;
    volatile int Q = b_2.Z;
    int T = 5;
    /**
     * Bound to the main looper, so onPostExecute always runs on the UI thread, whatever thread
     * finished S. Only what == 1 is handled.
     */
    Handler x = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            a_2 taskResult = (a_2) message.obj;
            switch (message.what) {
                case 1:
                    taskResult.X.onPostExecute(taskResult.Y[0]);
                    taskResult.X.Q = b_2.ab;
                    message.obj = null;
                    break;
                default:
                    break;
            }
        }
    };
    final d_2<Params, Result> R = new d_2<Params, Result>() {
        @Override
        public final Result call() {
            // T (5) is applied to the thread running call(), each time it runs.
            Process.setThreadPriority(T);
            return o();
        }
    };
    /**
     * done() also runs after cancellation or failure. get() then throws, result stays null, and
     * onPostExecute still receives null.
     */
    public final FutureTask<Result> S = new FutureTask<Result>(R) {
        @Override
        protected final void done() {
            Result result = null;
            try {
                result = get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                e.printStackTrace();
            }
            // The a_2 wrapper carries the owning task, so the shared handler knows whose
            // onPostExecute to call. The result sits at Y[0].
            Message message = x.obtainMessage(1, new a_2<>(c_2.this,
                    result));
            message.sendToTarget();
        }
    };

    private static final class a_2<Data> {
        final c_2 X;
        final Data[] Y;

        a_2(c_2 task, Data... data) {
            this.X = task;
            this.Y = data;
        }
    }

    protected abstract Result o();

    protected void onPostExecute(Result result) {
    }

    public static final class b_2 {
        public static final int Z;
        public static final int aa;
        public static final int ab;
        private static final int[] ac;

        static {
            Z = 1;
            aa = 2;
            ab = 3;
            ac = new int[]{Z, aa, ab};
        }

        protected b_2() {
        }

        /**
         * Returns a copy, so callers cannot change the shared state array.
         */
        public static int[] p() {
            return ac.clone();
        }
    }

    private abstract static class d_2<Params, Result> implements Callable<Result> {
        Params[] ad;
        int priority = 10;

        private d_2() {
        }
    }

    private abstract class c_3 extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        public c_3(d_2 workerCallable) {
            super(workerCallable);
            c_3 priorityTask = this;
            priorityTask.priority = workerCallable.priority;
        }
    }
}
