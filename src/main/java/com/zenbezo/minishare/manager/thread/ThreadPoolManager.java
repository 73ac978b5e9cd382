/*
 * Lazily builds one shared ThreadPoolExecutor and runs submitted Runnables on it. Callers go
 * through execute or execute2, which fetch the pool via getExecutor. Any exception or error thrown
 * while handing the task over is caught and printed. A rejected task is therefore dropped and
 * never rethrown to the caller.
 */
package com.zenbezo.minishare.manager.thread;

import androidx.annotation.NonNull;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>Description: 线程池的管理类</p>
 */
public enum ThreadPoolManager {
    INSTANCE;


    /**
     * Stays null until the first getExecutor call creates the pool, and that pool is reused
     * afterwards.
     */
    public ThreadPoolExecutor executor = null;

    /**
     * 添加任务
     */
    public void execute2(Runnable runnable) {
        try {
            // A SynchronousQueue holds nothing in line. Once every thread up to the maximum is
            // busy, the executor's default rejection throws here, and the catch below prints it
            // and drops the task.
            getExecutor().execute(runnable);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void execute(Runnable runnable) {
        execute2(runnable);
    }

    /**
     * 获取单例的ThreadPoolExecutor
     */
    public ThreadPoolExecutor getExecutor() {
        // 获取cpu个数
        int mCPUCount = Runtime.getRuntime().availableProcessors();
        // Checked once outside the lock and again inside it, so two threads racing on first use
        // build only one pool.
        if (executor == null) {
            synchronized (ThreadPoolManager.class) {
                if (executor == null) {
                    //在这里是非核心线程的时间为30秒
                    int keepAliveTime = 30;
                    // The pool has four core threads and up to three per CPU, with a floor of
                    // four. For example, 1 CPU gives max(4, 3) = 4, and 8 CPUs give max(4, 24) =
                    // 24. Threads above the core four exit after 30 idle seconds.
                    executor = new ThreadPoolExecutor(
                            4,
                            Math.max(4, mCPUCount * 3),
                            keepAliveTime, TimeUnit.SECONDS,
                            //直接提交策略
                            new SynchronousQueue<Runnable>(),
                            //创建新线程设置优先级
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(@NonNull Runnable r) {
                                    return new Thread(r) {
                                        @Override
                                        public void run() {
                                            // Set on the worker thread itself when it starts,
                                            // before the pool runs any task on it, so every task
                                            // runs at background priority.
                                            android.os.Process.setThreadPriority(
                                                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                            super.run();
                                        }
                                    };
                                }
                            });
                }
            }
        }
        return executor;
    }
}
