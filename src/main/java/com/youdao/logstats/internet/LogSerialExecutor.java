/*
 * Runs submitted tasks one at a time, in the order they were submitted. Each task is wrapped so
 * that, whether it finishes or throws, the next queued wrapper is handed to the shared AsyncTask
 * thread pool.
 */
package com.youdao.logstats.internet;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * 串行执行，每个任务结束后才在{@link AsyncTask#THREAD_POOL_EXECUTOR}上调度下一个任务。
 */
public class LogSerialExecutor implements Executor {

    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
    private Runnable mActive;

    public synchronized void execute(final Runnable task) {
        mTasks.offer(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // mActive is null only while no wrapper is pending or running, so only a submission that
        // arrives when the executor is idle starts the chain.
        if (mActive == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        if ((mActive = mTasks.poll()) != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(mActive);
        }
    }
}
