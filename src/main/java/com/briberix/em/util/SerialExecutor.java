/*
 * Runs submitted runnables one at a time, in order. Each is queued inside a ScheduledRunnable, and
 * only the head goes to MyAsyncTask.THREAD_POOL_EXECUTOR; when a wrapper finishes it calls
 * scheduleNext to dispatch the following one.
 */
package com.briberix.em.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

@SuppressWarnings("unchecked")
class SerialExecutor implements Executor {
    final ArrayDeque<Runnable> tasks;
    Runnable activeTask;

    SerialExecutor() {
        tasks = new ArrayDeque<Runnable>();
    }

    @Override
    public synchronized void execute(final Runnable r) {
        tasks.offer(new ScheduledRunnable(this, r));//加入等待队列
        // It starts directly only when nothing is running; otherwise the running task picks it up
        // when it completes.
        if (activeTask == null) {//任务还没有开始
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {//调度等待中的runnable
        // An empty queue leaves activeTask null, so the next execute call restarts dispatch.
        if ((activeTask = tasks.poll()) != null) {//等待中的任务不为空
            MyAsyncTask.THREAD_POOL_EXECUTOR.execute(
                    activeTask);
        }
    }
}
