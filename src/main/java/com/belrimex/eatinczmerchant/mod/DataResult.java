/*
 * Generic envelope: T is chosen by the caller's type parameter, so one class carries any payload,
 * and every field has a setter.
 */
package com.belrimex.eatinczmerchant.mod;

/**
 * 接口返回的统一结构 {"status":int,"message":String,"data":...}
 */
public class DataResult<T> {
    /**
     * Being an int, it stays 0 when never set.
     */
    private int status;
    private String message;
    /**
     * Erased at runtime, so a deserializer needs the full generic type to build a typed T.
     */
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
