package com.LorbeVex.about.remote;

import com.LorbeVex.utils.ApiCallback;

import okhttp3.ResponseBody;

public interface AboutSource {
    /**
     * AboutRepository sends this first argument as the token and reads the language from
     * preferences instead.
     */
    void fetchContent(String lang, ApiCallback<ResponseBody> apiCallback);
}
