package app.worker;

import androidx.annotation.WorkerThread;

/**
 * 工作线程执行器
 */
@WorkerThread
public interface WorkerExecutor {

    /**
     * 执行任务并返回结果
     *
     * @param task 任务
     * @param <T>  结果类型
     * @return T 对应结果类型
     */
    <T> T runOnWorkerThread(Task<T> task);

    /**
     * 任务
     */
    interface Task<T> {

        /**
         * 执行任务
         *
         * @return T 对应的结果类型
         */
        T execute();
    }
}
