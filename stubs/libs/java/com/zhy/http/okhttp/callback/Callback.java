/*
 * Part of the okhttputils replacement (no registry here serves the library): what the app implements
 * to parse an answer on the worker thread and receive it, or the error, on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
