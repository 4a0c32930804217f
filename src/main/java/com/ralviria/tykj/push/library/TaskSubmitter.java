/*
 * Hands a task to the executor owned by JsictService, fetched again on every call. Returns the
 * task's Future, or null when the executor is shut down or the task is null.
 */
package com.ralviria.tykj.push.library;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 把任务提交到JsictService的线程池
 */
public class TaskSubmitter {

    private final JsictService jsictService;

    public TaskSubmitter(JsictService jsictService) {
        this.jsictService = jsictService;
    }

    /**
     * 提交任务，线程池已关闭时返回null
     */
    public Future<?> submit(Runnable task) {
        ExecutorService executorService = jsictService.getExecutorService();
        if (executorService.isTerminated() || executorService.isShutdown() || task == null) {
            return null;
        }
        return executorService.submit(task);
    }
}
