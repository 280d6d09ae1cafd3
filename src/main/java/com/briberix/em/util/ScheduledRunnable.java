/*
 * Wraps a submitted runnable so that its SerialExecutor dispatches the next queued task once this
 * one ends.
 */
package com.briberix.em.util;

class ScheduledRunnable implements Runnable { //ScheduledRunnable相当于一个控制器
    final Runnable runnable;
    final SerialExecutor executor;
    ScheduledRunnable(final SerialExecutor executor,
                             final Runnable runnable) {
        this.executor = executor;
        this.runnable = runnable;//用于异步处理的runnable
    }

    @Override
    public void run() { //执行当前任务后还要在finally里面执行是否有新的任务
        try {
            runnable.run();//执行用于异步处理的runnable
        } finally {
            executor.scheduleNext();//并且调用scheduleNext执行下一个任务
        }
    }
}
