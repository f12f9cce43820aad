package com.huawei.hiai.nlu.sdk;

/**
 * Receives a result of the NLU service.
 *
 * @param <T> the result's type
 */
public interface OnResultListener<T> {
    void onResult(T result);
}
