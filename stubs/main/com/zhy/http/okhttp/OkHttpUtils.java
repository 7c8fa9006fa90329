package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the okhttputils library, which no registry here serves: a small replacement over
 * okhttp3 with only the members this SDK calls. Callbacks arrive on the main thread.
 */
public class OkHttpUtils {
    private static OkHttpClient sClient;

    /**
     * Returns nothing here, while okhttputils' initClient returns its shared OkHttpUtils instance.
     */
    public static synchronized void initClient(OkHttpClient client) {
        sClient = client;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
