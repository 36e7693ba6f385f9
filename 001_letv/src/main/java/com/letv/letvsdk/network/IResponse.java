package com.letv.letvsdk.network;

/**
 * The SDK service's answer: {"code": "200", "entity": {...}}. Gson fills it.
 */
public class IResponse<T> {

    private String code;
    /**
     * Its type comes from the request's modelType.
     */
    private T entity;

    public String getCode() {
        return code;
    }

    public T getEntity() {
        return entity;
    }
}
