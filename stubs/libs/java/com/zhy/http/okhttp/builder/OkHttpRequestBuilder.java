/*
 * Part of the okhttputils replacement (no registry here serves the library): the URL and headers of
 * a request, turned into an okhttp3 request when the call is executed.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    private String url;
    private final List<String> headers = new ArrayList<String>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        // Each call adds a header even when its key was given before, while the library keeps
        // headers in a map, so a repeated key replaces the earlier value.
        headers.add(key);
        headers.add(val);
        return (T) this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /** The okhttp3 request; a null URL, header or form value throws here, on the caller's thread. */
    public Request request() {
        Request.Builder builder = new Request.Builder().url(url);
        for (int i = 0; i < headers.size(); i += 2) {
            builder.addHeader(headers.get(i), headers.get(i + 1));
        }
        RequestBody body = body();
        return body == null ? builder.build() : builder.post(body).build();
    }

    protected abstract RequestBody body();
}
