package com.letv.lepaysdk.task;

/**
 * 异步任务回调
 */
public interface TaskListener<T> {

    /**
     * 任务开始前（主线程）
     */
    void onPreExcuete();

    /**
     * 任务结束（主线程）
     */
    void onFinish(TaskResult<T> result);
}
