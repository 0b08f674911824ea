/*
 * Part of the okhttputils replacement (no registry here serves the library): a POST of form fields,
 * sent form-encoded, or as multipart/form-data once a file is added.
 */
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<String> params = new ArrayList<String>();
    private final List<Object> files = new ArrayList<Object>();

    public PostFormBuilder addParams(String key, String val) {
        params.add(key);
        params.add(val);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(name);
        files.add(filename);
        files.add(file);
        return this;
    }

    @Override
    protected RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < params.size(); i += 2) {
                form.add(params.get(i), params.get(i + 1));
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < params.size(); i += 2) {
            multipart.addFormDataPart(params.get(i), params.get(i + 1));
        }
        for (int i = 0; i < files.size(); i += 3) {
            // Every file is sent as application/octet-stream, while the library guesses the media
            // type from the file name and uses octet-stream only when it finds none.
            multipart.addFormDataPart((String) files.get(i), (String) files.get(i + 1),
                    RequestBody.create(MediaType.parse("application/octet-stream"), (File) files.get(i + 2)));
        }
        return multipart.build();
    }
}
