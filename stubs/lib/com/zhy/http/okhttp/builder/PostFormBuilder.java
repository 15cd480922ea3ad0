// Stand-in for the HTTP helper library's PostFormBuilder: url, form fields and headers of one post.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder {
    private String mUrl;
    private Map<String, String> mParams;
    private final Request.Builder mRequest = new Request.Builder();

    public PostFormBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        mParams = params;
        return this;
    }

    /**
     * Repeated header names are all sent here, while the library keeps headers in a map, so there
     * the last value wins.
     */
    public PostFormBuilder addHeader(String name, String value) {
        mRequest.addHeader(name, value);
        return this;
    }

    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(mRequest.url(mUrl).post(form.build()).build());
    }
}
