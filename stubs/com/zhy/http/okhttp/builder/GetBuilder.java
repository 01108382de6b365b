// Stand-in for the okhttputils library (not served): a GET request; params become query parameters.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        final String url = this.url;
        final Object tag = this.tag;
        final Map<String, String> params = new LinkedHashMap<>(this.params);
        return new RequestCall(new RequestCall.RequestFactory() {
            @Override
            public Request create() {
                HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
                if (parsed == null) {
                    throw new IllegalArgumentException("invalid url: " + url);
                }
                HttpUrl.Builder urlBuilder = parsed.newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
                return new Request.Builder().url(urlBuilder.build()).tag(tag).get().build();
            }
        });
    }
}
