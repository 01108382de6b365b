// Stand-in for the okhttputils library (not served): a POST whose body is one string of a given
// media type (e.g. JSON).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private static final MediaType DEFAULT_TYPE = MediaType.parse("text/plain;charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        final String url = this.url;
        final Object tag = this.tag;
        // A null content becomes an empty body here, whereas the library throws an
        // IllegalArgumentException when building.
        final String content = this.content == null ? "" : this.content;
        final MediaType type = this.mediaType == null ? DEFAULT_TYPE : this.mediaType;
        return new RequestCall(new RequestCall.RequestFactory() {
            @Override
            public Request create() {
                return new Request.Builder().url(url).tag(tag).post(RequestBody.create(type, content)).build();
            }
        });
    }
}
