package com.LorbeVex.about.remote;

import com.LorbeVex.utils.ApiCallback;

import okhttp3.ResponseBody;

public interface AboutSource {
    /**
     * Takes the page's name; AboutRepository reads the language from preferences.
     */
    void fetchContent(String pageName, ApiCallback<ResponseBody> apiCallback);
}
