/*
 * Runs doInBackground on an executor and posts its result to one shared handler, while finish is
 * the hook that runs onPostExecute. The constructor wraps doInBackground in a FutureTask once.
 * execute and executeOnExecutor store the parameters in the worker before submitting that future,
 * so the worker reads them when it runs. Pool threads are shared by all tasks and sized from the
 * processor count.
 */
package com.briberix.em.util;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自己的AsyncTask：doInBackground在线程池里执行，结果通过InternalHandler回到主线程的onPostExecute。
 * execute()经SerialExecutor按顺序逐个执行，executeOnExecutor可指定执行器。
 */
public abstract class MyAsyncTask<Params, Progress, Result> {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MyAsyncTask #" + count.getAndIncrement());
            // Daemon threads do not keep the JVM alive, and the counter names them #1, #2 and so
            // on.
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * With 4 processors the pool keeps 5 core threads and can grow to 9, but extra threads start
     * only once the 128-slot queue is full. Idle extras end after 1 second. With 9 busy threads
     * and a full queue, ThreadPoolExecutor's default policy rejects further tasks with
     * RejectedExecutionException.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CPU_COUNT + 1, CPU_COUNT * 2 + 1,
            1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), THREAD_FACTORY);

    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static InternalHandler handler;

    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;

    public MyAsyncTask() {
        worker = new WorkerCallable<Params, Result>() {
            @Override
            public Result call() {
                return postResult(doInBackground(params));
            }
        };
        future = new FutureTask<Result>(worker);
    }

    /**
     * The handler is created lazily under the class lock and then reused by every task.
     */
    private static synchronized InternalHandler getHandler() {
        if (handler == null) {
            handler = new InternalHandler();
        }
        return handler;
    }

    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        worker.params = params;
        // A FutureTask runs its callable at most once, so executing the same task again does not
        // call doInBackground a second time.
        executor.execute(future);
        return this;
    }

    private Result postResult(Result result) {
        // Message code 1 carries the task and the result in an AsyncTaskResult. Returning the
        // result as well lets the future hold it.
        getHandler().obtainMessage(1, new AsyncTaskResult<Result>(this, result)).sendToTarget();
        return result;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    void finish(Result result) {
        onPostExecute(result);
    }
}
