// Stand-in for the okhttputils library (not served): the common part of the request builders
// (tag and url).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.RequestCall;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Object tag;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** The tag {@code OkHttpUtils.cancelTag} cancels by. */
    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public abstract RequestCall build();
}
