/*
 * Part of the okhttputils replacement (no registry here serves the library): a GET request.
 */
package com.zhy.http.okhttp.builder;

import okhttp3.RequestBody;

/**
 * A GET here has no addParams, while the library's GetBuilder has it and appends the params to the
 * URL as a query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    protected RequestBody body() {
        return null;
    }
}
