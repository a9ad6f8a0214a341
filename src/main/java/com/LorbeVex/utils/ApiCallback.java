package com.LorbeVex.utils;

/**
 * Result of one backend or Google API call: a good reply, a reply that reports an error (null
 * when there was no body), or a transport failure.
 */
public interface ApiCallback<T> {

    void onSuccess(T response);

    void onError(T response);

    void onFailure(Throwable t);
}
