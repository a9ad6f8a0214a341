package com.LorbeVex.about.remote;

import com.LorbeVex.utils.ApiCallback;

import h.f0;

public interface AboutSource {
    /**
     * AboutRepository sends this first argument as the token and reads the language from
     * preferences instead.
     */
    void fetchContent(String lang, ApiCallback<f0> apiCallback);
}
