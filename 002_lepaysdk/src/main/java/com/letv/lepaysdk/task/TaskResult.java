package com.letv.lepaysdk.task;

/**
 * 异步任务结果
 * <p>
 * isOk() tells success; getResultCode() is the server's error code of a failure (e.g. 1001),
 * 0 when none was set.
 */
public class TaskResult<T> {

    private T result;
    private boolean ok;
    /**
     * Stays 0 on success and on network failure. Only a server error sets it.
     */
    private int resultCode;
    private String desc;

    public TaskResult() {
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public boolean isOk() {
        return ok;
    }

    /**
     * This overload sets ok. The int overload below sets the error code.
     */
    public void setResultCode(boolean ok) {
        this.ok = ok;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
